/*
 * Colleague profile activity built around a PersonDetail taken from intent extras and a local
 * cache. onCreate resolves the person and fills the name, avatar and department line. It also
 * fills a contacts list whose rows open an email or dial intent. loadDetails then asks the server
 * for the same person and, if it answers, replaces the department and contacts. When no person is
 * found, only the name and avatar from the extras appear, and chat and call are hidden. mPerson
 * and mContacts are shared by the initial fill, the request callback and the click handlers.
 */
package com.melvenix.android.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.network.TaskManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.Properties;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.message.openserver.PersonsByIdsRequest;
import com.dornemex.eas.eclite.message.openserver.PersonsByIdsResponse;
import com.dornemex.eas.eclite.model.LoginContact;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.model.PersonInfo;
import com.dornemex.eas.eclite.support.net.HttpRemoter;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 同事的个人信息（通讯录人员）：头像、姓名、部门职务、电话与邮箱，可发消息或打电话
 */
public class XTUserInfoFragmentActivity extends SwipeBackActivity implements View.OnClickListener {

    /**
     * Null only when neither the extras nor the cache supply a person; onCreate then returns
     * before any handler that reads it is attached.
     */
    private PersonDetail mPerson;
    private List<String> mContacts = new ArrayList<String>();
    private ArrayAdapter<String> mContactsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_xt_userinfo);

        // The intent must carry extras, since getExtras returns null otherwise and the next line
        // would throw.
        Bundle extras = getIntent().getExtras();
        String userId = extras.getString("userId");
        // The instanceof test skips a missing header or one of another type without a
        // ClassCastException.
        if (extras.getSerializable("header") instanceof PersonDetail) {
            mPerson = (PersonDetail) extras.getSerializable("header");
        }
        // Without userId, the userID extra is treated as a weibo user id and the matching contact
        // replaces any header person.
        if (userId == null) {
            // 从微博用户打开：按微博用户ID找通讯录人员
            userId = extras.getString(Properties.userID);
            mPerson = Cache.getPersonByWbUserId(userId);
        }
        // A cached detail for userId, when present, replaces whatever was found above.
        PersonDetail cached = Cache.getPersonDetail(userId);
        if (cached != null) {
            mPerson = cached;
        }

        TextView nameTv = (TextView) findViewById(R.id.userinfo_name);
        ImageView avatarIv = (ImageView) findViewById(R.id.userinfo_avatar);
        if (mPerson == null) {
            nameTv.setText(extras.getString("userName"));
            ImageLoaderUtils.displayImage(this, extras.getString("profileImageURL"), avatarIv, R.drawable.common_img_people);
            findViewById(R.id.userinfo_chat).setVisibility(View.GONE);
            findViewById(R.id.userinfo_call).setVisibility(View.GONE);
            return;
        }
        nameTv.setText(mPerson.name);
        ImageLoaderUtils.displayImage(this, mPerson.photoUrl, avatarIv, R.drawable.common_img_people);
        // Called before mobilePhone, phone and email are read below.
        mPerson.setPersonContactsByType();
        showDetails(mPerson.department, mPerson.jobTitle, mPerson.defaultPhone);
        // Contacts are listed as mobile numbers, then phones, then emails. The default phone is
        // added only when all three are empty.
        mContacts.addAll(mPerson.mobilePhone);
        mContacts.addAll(mPerson.phone);
        mContacts.addAll(mPerson.email);
        if (mContacts.isEmpty() && !TextUtils.isEmpty(mPerson.defaultPhone)) {
            mContacts.add(mPerson.defaultPhone);
        }
        ListView contactsLv = (ListView) findViewById(R.id.userinfo_contacts);
        mContactsAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, mContacts);
        contactsLv.setAdapter(mContactsAdapter);
        contactsLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String contact = mContacts.get(position);
                Uri uri = contact.contains("@") ? Uri.parse("mailto:" + contact) : Uri.parse("tel:" + contact);
                startActivity(new Intent(contact.contains("@") ? Intent.ACTION_SENDTO : Intent.ACTION_DIAL, uri));
            }
        });
        findViewById(R.id.userinfo_chat).setOnClickListener(this);
        findViewById(R.id.userinfo_call).setOnClickListener(this);
        // Runs only for a resolved person, because the request uses mPerson.id.
        loadDetails();
    }

    private void showDetails(String department, String jobTitle, String defaultPhone) {
        // A null department becomes empty, and a job title is appended after a space. For example,
        // "Sales" and "Manager" give "Sales Manager", while a null department with "Manager" gives
        // " Manager".
        String text = department == null ? "" : department;
        if (!TextUtils.isEmpty(jobTitle)) {
            text = text + " " + jobTitle;
        }
        ((TextView) findViewById(R.id.userinfo_department)).setText(text);
        // The call button is enabled only when a default phone exists.
        findViewById(R.id.userinfo_call).setEnabled(!TextUtils.isEmpty(defaultPhone));
    }

    /**
     * 组织架构、群成员等处给的人员只带姓名职务：从服务端取部门与联系方式
     */
    private void loadDetails() {
        final PersonsByIdsRequest request = new PersonsByIdsRequest();
        // The id is sent as a one-element JSON array string, for example ["p1"].
        request.ids = new JSONArray(Collections.singletonList(mPerson.id)).toString();
        TaskManager.runInConcurrentTaskManager(null, new TaskManager.TaskRunnable<Object>() {
            PersonsByIdsResponse response = new PersonsByIdsResponse();

            @Override
            public void run(Object data) throws AbsException {
                // Fills the response field that success reads afterwards.
                HttpRemoter.doRemote(request, response);
            }

            @Override
            public void success(Object data) {
                // Nothing changes if the activity is finishing, the server rejects the request or
                // no person comes back.
                if (isFinishing() || !response.isOk() || response.personInfos.isEmpty()) {
                    return;
                }
                PersonInfo info = response.personInfos.get(0);
                // A server default phone replaces the local one only when non-empty, so the call
                // button keeps the local number otherwise.
                if (!TextUtils.isEmpty(info.defaultPhone)) {
                    mPerson.defaultPhone = info.defaultPhone;
                }
                showDetails(info.department, info.jobTitle, mPerson.defaultPhone);
                // The default phone comes first, then each non-empty contact value once. For
                // example, default "123" with contacts "123" and "a@b" gives ["123", "a@b"].
                List<String> contacts = new ArrayList<String>();
                if (!TextUtils.isEmpty(info.defaultPhone)) {
                    contacts.add(info.defaultPhone);
                }
                if (info.getAllContacts() != null) {
                    for (LoginContact c : info.getAllContacts()) {
                        if (!TextUtils.isEmpty(c.value) && !contacts.contains(c.value)) {
                            contacts.add(c.value);
                        }
                    }
                }
                // An empty server result keeps the list built locally in onCreate.
                if (!contacts.isEmpty()) {
                    mContacts.clear();
                    mContacts.addAll(contacts);
                    mContactsAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void fail(Object data, AbsException e) {
            }
        });
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        mTitleBar.setTopTitle(R.string.userinfo_title);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.userinfo_chat) {
            // Both buttons act on mPerson; the listeners are attached only after a person was
            // resolved.
            ActivityIntentTools.gotoChatActivity(this, mPerson);
        } else if (v.getId() == R.id.userinfo_call) {
            startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mPerson.defaultPhone)));
        }
    }
}
