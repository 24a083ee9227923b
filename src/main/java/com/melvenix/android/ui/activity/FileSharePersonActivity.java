/*
 * Shows, in a paged grid, the people the server reports for one shared file, each flagged as
 * having opened it or not. onCreate reads the file descriptor from the intent and requests page 0,
 * and scrolling to the bottom requests the next page while the footer is neither Loading nor
 * TheEnd. Each response is parsed into the list field, appended to personDetails and handed to the
 * adapter, which keeps its own growing copy for display. The footer state acts as the paging
 * guard: Loading while a request is out, TheEnd when a page comes back short or the request fails,
 * Idle otherwise. Tapping a person opens their profile, except for blank or "XT-"/"EXT_" ids and
 * people flagged as not opened.
 */
package com.melvenix.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvenix.android.config.RuntimeConfig;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.domain.KdDocInfos;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.network.GJHttpCallBack;
import com.melvenix.android.network.HttpClientKDCommonPostPacket;
import com.melvenix.android.network.HttpManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.packet.account.AccountBusinessPacket;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.baseview.impl.MyScrollView;
import com.melvenix.android.ui.fragment.XTUserInfoFragmentActivity;
import com.melvenix.android.ui.view.LoadingFooter;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.TrackUtil;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.controller.HeaderController;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.ui.utils.StringUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileSharePersonActivity extends SwipeBackActivity {

    /**
     * Extra key under which the KdDocInfos to show is passed; onCreate reads it from the extras
     * bundle with getSerializable.
     */
    public static String FILEINFOKEY = "fileinfokey";

    /**
     * Holds only the page being parsed, because it is cleared at the start of every request.
     */
    public ArrayList<PersonDetail> list = new ArrayList<PersonDetail>();

    private GridView participantView;

    /**
     * Everyone loaded so far; its size sets the next page number.
     */
    private List<PersonDetail> personDetails;

    private LinearLayout layout;

    private MyScrollView scrollView;

    private FileSharePersonAdapter participantAdapter;
    /**
     * Sent to the server as the page size, and also the end-of-data threshold: a page with fewer
     * than 80 entries stops paging.
     */
    private static int PAGESIZE = 80;

    private LoadingFooter mLoadingFooter;
    private KdDocInfos fileInfos;

    /**
     * Opens the profile screen with the person passed as the header extra. It returns early for a
     * blank id, a null header, ids starting "XT-" or "EXT_", and a PersonDetail with a negative
     * hasOpened, which the parser sets for anyone reported as not having opened the file. The two
     * tracking events fire only when the screen actually opens.
     */
    private void gotoPersonInfoActivity(String snsId, HeaderController.Header header) {

        if (StringUtils.isBlank(snsId) || header == null || snsId.startsWith("XT-") || snsId.startsWith("EXT_")) {
            return;
        } else if (header instanceof PersonDetail) {
            PersonDetail detail = (PersonDetail) header;
            if (detail.hasOpened < 0) {
                return;
            }
        }

        Intent xtGroupInfoIntent = new Intent();
        xtGroupInfoIntent.setClass(FileSharePersonActivity.this, XTUserInfoFragmentActivity.class);
        xtGroupInfoIntent.putExtra("userId", snsId);
        xtGroupInfoIntent.putExtra("header", header);
        startActivity(xtGroupInfoIntent);
        FileSharePersonActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);// 设置进入动画
        TrackUtil.traceEvent(FileSharePersonActivity.this, "contact_personinfo");
        TrackUtil.traceEvent(FileSharePersonActivity.this, "contact_total");
    }

    private void initUI() {
        participantView = (GridView) findViewById(R.id.fileshare_persons_grid);
        scrollView = (MyScrollView) findViewById(R.id.fileshare_persons_sc);
        layout = (LinearLayout) findViewById(R.id.fileshare_persons_ll);

        mLoadingFooter = new LoadingFooter(FileSharePersonActivity.this);
        // The loading footer is added after the grid inside the scrolling content.
        layout.addView(mLoadingFooter.getView());

        scrollView.setMyScrollListener(new MyScrollView.ScrollListener() {
            @Override
            public void onScrollToBottom(View view) {
                // Loading blocks a duplicate request while one is in flight, and TheEnd stops
                // paging for good.
                if (RuntimeConfig.isNetworkAvailable() && mLoadingFooter.getState() != LoadingFooter.State.Loading && mLoadingFooter.getState() != LoadingFooter.State.TheEnd) {
                    try {
                        // The page number comes from the count already loaded: with 160 people
                        // loaded this asks for 160 / 80 + 1 = 3.
                        getFileSharePersonReadedData(personDetails.size() / PAGESIZE + 1);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        participantAdapter = new FileSharePersonAdapter(personDetails);
        participantView.setAdapter(participantAdapter);
        participantView.setOnItemClickListener(participantListViewOnItemClick);

    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        mTitleBar.setTopTitle(getString(R.string.read_list));
        mTitleBar.setRightBtnStatus(View.INVISIBLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_fileshare_person);
        personDetails = new ArrayList<PersonDetail>();
        fileInfos = (KdDocInfos) getIntent().getExtras().getSerializable(FILEINFOKEY);
        initUI();
        try {
            // The first request asks for page 0, and any exception from it is swallowed.
            getFileSharePersonReadedData(0);
        } catch (Exception e) {
        }

    }

    /**
     * 获取文件已读人信息
     *
     * @throws JSONException
     */
    private void getFileSharePersonReadedData(int page) throws JSONException {
        if (fileInfos != null) {
            // The footer switches to Loading before the request goes out, so scrolling to the
            // bottom cannot start another one meanwhile.
            list.clear();
            mLoadingFooter.setState(LoadingFooter.State.Loading);
            // Asks for one page of PAGESIZE people for this file, identified by network id, group
            // id, file id and message id.
            HttpClientKDCommonPostPacket pa = AccountBusinessPacket.getFileShareAllPersonRequest(UserPrefs.getNetworkId(), fileInfos.groupId, fileInfos.fileID,
                    fileInfos.msgId, true, page, PAGESIZE);
            HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(pa, this, new GJHttpCallBack<HttpClientKDCommonPostPacket>() {
                @Override
                public void onSuccess(int Id, HttpClientKDCommonPostPacket packet) {
                    // A null JSON body leaves the footer in Loading, which also blocks further
                    // paging.
                    if (packet.mJsonObject != null) {
                        JSONObject bodyJSON = packet.mJsonObject;
                        // A missing or null "data" array yields an empty page, which sets TheEnd
                        // below.
                        if (bodyJSON.has("data") && !bodyJSON.isNull("data")) {
                            JSONArray users = bodyJSON.optJSONArray("data");
                            for (int i = 0; i < users.length(); i++) {
                                try {
                                    PersonDetail p = new PersonDetail();
                                    JSONObject user = users.getJSONObject(i);
                                    p.name = user.optString("name");
                                    p.wbUserId = user.optString("userId");
                                    p.id = user.optString("personId");
                                    p.photoUrl = user.optString("photoUrl");
                                    // hasOpened defaults to true when absent and is stored as 1 or
                                    // -1; getView and gotoPersonInfoActivity both test for the
                                    // negative value.
                                    p.hasOpened = user.optBoolean("hasOpened", true) ? 1 : -1;
                                    list.add(p);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // A page of 80 leaves the footer Idle so the next scroll loads more; a
                        // page of 79 sets TheEnd.
                        if (list.size() < PAGESIZE) {
                            mLoadingFooter.setState(LoadingFooter.State.TheEnd);
                        } else {
                            mLoadingFooter.setState(LoadingFooter.State.Idle);
                        }
                        // The same page goes into personDetails, which drives the next page
                        // number, and into the adapter's list, which the grid shows.
                        personDetails.addAll(list);
                        participantAdapter.init(list);

                    }

                }

                @Override
                public void onFail(int Id, HttpClientKDCommonPostPacket packet, AbsException error) {
                    // After a failure the footer is TheEnd, so no more pages are requested on this
                    // screen.
                    mLoadingFooter.setState(LoadingFooter.State.TheEnd);
                    ToastUtils.showMessage(FileSharePersonActivity.this, getString(R.string.fail_to_accept_send_person_info));

                }
            });
        }
    }

    private AdapterView.OnItemClickListener participantListViewOnItemClick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            // Looks the person up in the adapter's list, which is in grid order.
            PersonDetail mPersonInfo = (PersonDetail) participantAdapter.getItem(position);
            if (mPersonInfo != null) {
                gotoPersonInfoActivity(mPersonInfo.id, mPersonInfo);
            }
        }
    };

    /**
     * Grid adapter over its own linked list of people: init appends a whole page and addItem
     * appends a single person, and each then redraws.
     */
    class FileSharePersonAdapter extends BaseAdapter {

        List<PersonDetail> persons = new LinkedList<PersonDetail>();

        FileSharePersonAdapter(List<PersonDetail> persons) {
        }

        public void addItem(PersonDetail person) {
            if (persons == null) {
                persons = new LinkedList<PersonDetail>();
            }
            persons.add(person);
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return persons.size();
        }

        @Override
        public Object getItem(int location) {
            return persons.get(location);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;

            // Holder pattern: the child views are looked up once per inflated cell and reused
            // through the view tag.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                viewHolder = new ViewHolder();

                // Reuses the chat participant cell, whose delete button is hidden below for every
                // row of this list.
                convertView = inflater.inflate(R.layout.fag_xtchat_setting_participant, null);

                viewHolder.photo = (ImageView) convertView.findViewById(R.id.photo);
                viewHolder.available = (ImageView) convertView.findViewById(R.id.person_available);
                // 姓名
                viewHolder.personName = (TextView) convertView.findViewById(R.id.personName);
                // 已删除
                viewHolder.personDelete = convertView.findViewById(R.id.person_deleted);

                viewHolder.deleteBtn = (Button) convertView.findViewById(R.id.deleteBtn);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            PersonDetail person = persons.get(position);
            // A null entry is drawn with a blank name instead of failing.
            if (person == null) {
                person = new PersonDetail();
                person.name = "";
            }
            viewHolder.personName.setText(person.name);
            viewHolder.deleteBtn.setVisibility(View.GONE);

            // People flagged -1 get the deleted marker shown and the availability icon hidden.
            if (person.hasOpened == -1) {
                viewHolder.available.setVisibility(View.GONE);
                viewHolder.personDelete.setVisibility(View.VISIBLE);
            } else {
                viewHolder.personDelete.setVisibility(View.GONE);
            }
            String url = ImageLoaderUtils.getResizeUrl(person.photoUrl, 180);

            ImageLoaderUtils.displayCommonRadixAvatar(parent.getContext(), url, viewHolder.photo);

            return convertView;
        }

        public void init(List<PersonDetail> persons) {
            this.persons.addAll(persons);
            this.notifyDataSetChanged();
        }

        class ViewHolder {
            ImageView photo;
            ImageView available;
            TextView personName;
            Button deleteBtn;
            View personDelete;
        }
    }

}
