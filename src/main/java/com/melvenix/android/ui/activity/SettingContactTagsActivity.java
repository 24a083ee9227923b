/*
 * Lets the user pick a contact tag and returns it to the caller. A header shows up to four
 * built-in tags whose labels depend on EXTRA_SETTING_MODE. Below it a ListView shows custom tags
 * held in the static SettingFragment.mContactTagList. Choosing a header entry, a list entry or a
 * newly typed tag puts it in EXTRA_TAG with RESULT_OK and finishes. The overridden finish() writes
 * the list back to the static field. An incoming EXTRA_TAG marks the current choice: built-in tags
 * show their check icon, and other tags are passed to the adapter.
 */
package com.melvenix.android.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.adapter.SettingContactTagAdapter;
import com.melvenix.android.ui.fragment.SettingFragment;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.Utils;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.support.lib.DialogFactory;
import com.dornemex.eas.eclite.ui.utils.AndroidUtils;

import java.util.ArrayList;
import java.util.List;

public class SettingContactTagsActivity extends SwipeBackActivity implements View.OnClickListener {

    /**
     * When SettingFragment.mContactTagList is non-null, this is that same list instance, so
     * additions here show up there at once. Otherwise a new list is created and finish() publishes
     * it.
     */
    private List<String> orgPersons;
    private ListView mTagListview;
    private LinearLayout mHeaderLayout;
    /**
     * This key carries the current tag in the starting Intent and the chosen tag in the result
     * Intent.
     */
    public static final String EXTRA_TAG = "extra_contact_tag";
    /**
     * Mode values: "E" shows two header tags, "O" shows four, and any other value, including null,
     * shows three.
     */
    public static final String EXTRA_SETTING_MODE = "extra_contact_mode";
    private String mContactType;

    private View mFirstView;
    private View mSecondView;
    private View mThirdView;
    private View mForthView;
    private View mAddTagView;
    private ImageView mFirstIv;
    private ImageView mSecondIv;
    private ImageView mThirdIv;
    private ImageView mForthIv;
    private TextView mFirstTv;
    private TextView mSecondTv;
    private TextView mThirdTv;
    private TextView mForthTv;
    private SettingContactTagAdapter mTagsAdapter;
    /**
     * Holds the trimmed text from the add-tag dialog's positive button.
     */
    private String mAddedTag;
    /**
     * Built lazily on the first add-tag click and reused afterwards. After a cancel, the same
     * EditText keeps its text.
     */
    AlertDialog dialog;

    @Override
    public void finish() {
        // The list is assigned before super.finish(), so every exit path in this class that calls
        // finish() hands the list back, including the title bar's left button.
        SettingFragment.mContactTagList=orgPersons;
        super.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xt_nav_org_last);
        if(SettingFragment.mContactTagList!=null){
            orgPersons =SettingFragment.mContactTagList;
        }else{
            orgPersons = new ArrayList<>();
        }
        // The adapter must exist before initViews, because setTheChosen forwards custom tags to
        // it. In the other order, the null check there would silently drop the highlight.
        mTagsAdapter = new SettingContactTagAdapter(this, orgPersons);
        mTagListview = (ListView) findViewById(R.id.org_last_listview);
        mHeaderLayout = (LinearLayout) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.act_colleague_contact_tag_header, null);
        initViews();
        // The header is added before setAdapter, which older ListView versions require.
        mTagListview.addHeaderView(mHeaderLayout);
        mTagListview.setAdapter(mTagsAdapter);
        initViewEvents();
    }

    private void initViews() {
        mFirstView = mHeaderLayout.findViewById(R.id.rl_first);
        mSecondView = mHeaderLayout.findViewById(R.id.rl_second);
        mThirdView = mHeaderLayout.findViewById(R.id.rl_third);
        mForthView = mHeaderLayout.findViewById(R.id.rl_forth);
        mAddTagView = mHeaderLayout.findViewById(R.id.rl_add_tag);
        mFirstIv = (ImageView) mHeaderLayout.findViewById(R.id.iv_first);
        mSecondIv = (ImageView) mHeaderLayout.findViewById(R.id.iv_second);
        mThirdIv = (ImageView) mHeaderLayout.findViewById(R.id.iv_third);
        mForthIv = (ImageView) mHeaderLayout.findViewById(R.id.iv_forth);
        mFirstTv = (TextView) mHeaderLayout.findViewById(R.id.tv_first);
        mSecondTv = (TextView) mHeaderLayout.findViewById(R.id.tv_second);
        mThirdTv = (TextView) mHeaderLayout.findViewById(R.id.tv_third);
        mForthTv = (TextView) mHeaderLayout.findViewById(R.id.tv_forth);

        // 设置选中标记
        String tag = getIntent().getStringExtra(EXTRA_TAG);
        // setTheChosen compares against string resources, not the header labels, so it does not
        // depend on the mode set just below.
        if (!TextUtils.isEmpty(tag)) {
            setTheChosen(tag);
        }
        mContactType = getIntent().getStringExtra(EXTRA_SETTING_MODE);
        // Example: mode "O" sets all four labels (wechat, qq, birthday, address). Mode "E" hides
        // the third and fourth rows.
        if ("E".equals(mContactType)) {
            mFirstTv.setText(R.string.contact_tag_gzyj);
            mSecondTv.setText(R.string.contact_tag_gryj);
            mThirdView.setVisibility(View.GONE);
            mForthView.setVisibility(View.GONE);
        } else if ("O".equals(mContactType)) {
            mFirstTv.setText(R.string.contact_tag_wechat);
            mSecondTv.setText(R.string.contact_tag_qq);
            mThirdTv.setText(R.string.contact_tag_birthday);
            mForthTv.setText(R.string.contact_tag_address);
        } else {
            mFirstTv.setText(R.string.contact_tag_cysj);
            mSecondTv.setText(R.string.contact_tag_bggh);
            mThirdTv.setText(R.string.contact_tag_jtdh);
            mForthView.setVisibility(View.GONE);
        }
    }

    private void initViewEvents() {
        mFirstView.setOnClickListener(this);
        mSecondView.setOnClickListener(this);
        mThirdView.setOnClickListener(this);
        mForthView.setOnClickListener(this);
        mAddTagView.setOnClickListener(this);
        mTagListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position includes header rows. With one header, a tap at position 1 maps to
                // orgPersons.get(0).
                if (view != mHeaderLayout) {
                    String tag = orgPersons.get(position - mTagListview.getHeaderViewsCount());
                    Intent intent = new Intent();

                    intent.putExtra(EXTRA_TAG, tag);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_first: {
                Intent intent = new Intent();
                // The result is the displayed localized label. That is the same text setTheChosen
                // compares against when the screen is opened again.
                String tag = mFirstTv.getText().toString();
                intent.putExtra(EXTRA_TAG, tag);
                setResult(Activity.RESULT_OK, intent);
                finish();
                break;
            }
            case R.id.rl_second: {
                Intent intent = new Intent();
                String tag = mSecondTv.getText().toString();
                intent.putExtra(EXTRA_TAG, tag);
                setResult(Activity.RESULT_OK, intent);
                finish();
                break;
            }
            case R.id.rl_third: {
                Intent intent = new Intent();
                String tag = mThirdTv.getText().toString();
                intent.putExtra(EXTRA_TAG, tag);
                setResult(Activity.RESULT_OK, intent);
                finish();
                break;
            }
            case R.id.rl_forth: {
                Intent intent = new Intent();
                String tag = mForthTv.getText().toString();
                intent.putExtra(EXTRA_TAG, tag);
                setResult(Activity.RESULT_OK, intent);
                finish();
                break;
            }
            case R.id.rl_add_tag:
                showUpdateTitleDialog();
                break;
            default:
                break;
        }
    }

    private void showUpdateTitleDialog() {
        if (dialog == null) {
            Log.e("showUpdateTitleDialog", "showUpdateTitleDialog");
            final EditText editText = new EditText(this);
            dialog = new AlertDialog.Builder(this)
                    .setTitle(getResources().getString(R.string.input_label_name))
                    .setView(editText)
                    .setPositiveButton(getResources().getString(R.string.sure), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The text is trimmed, so whitespace-only input becomes empty and goes
                            // to the invalid-name alert.
                            mAddedTag = editText.getText().toString().trim();
                            dialog.dismiss();
                            ActivityUtils.hideInputManager(SettingContactTagsActivity.this);
                            if (Utils.isEmptyString(mAddedTag)) {
                                showNameInvalidDialog();
                            } else {
                                // The tag is appended as typed, even if the list already holds the
                                // same text. The activity then finishes, and the overridden
                                // finish() hands the grown list back.
                                orgPersons.add(mAddedTag);
                                mTagsAdapter.notifyDataSetChanged();
                                Intent intent = new Intent();
                                intent.putExtra(EXTRA_TAG, mAddedTag);
                                setResult(Activity.RESULT_OK, intent);
                                finish();
                            }
                        }
                    })
                    .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityUtils.hideInputManager(SettingContactTagsActivity.this);
                            dialog.dismiss();
                        }
                    })
                    .create();
        }

        dialog.show();
    }

    private void showNameInvalidDialog() {
        // Both buttons only dismiss. The message reuses the input_label_name prompt followed by a
        // full-width period.
        DialogFactory.showAlert(SettingContactTagsActivity.this, getResources().getString(R.string.tip), getResources().getString(R.string.input_label_name) + "。",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                        paramDialogInterface.dismiss();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                        paramDialogInterface.dismiss();
                    }
                });
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        getTitleBar().setTopTitle(getResources().getString(R.string.label));
        // Routing the left button through finish() keeps the static list write-back on this exit
        // path too.
        getTitleBar().setTopLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        getTitleBar().setRightBtnStatus(View.INVISIBLE);
    }


    /**
     * The first match wins, checking the first, then second, third and fourth rows. Example: a tag
     * equal to the contact_tag_qq string shows mSecondIv. Text matching no built-in tag is treated
     * as custom and goes to the adapter.
     */
    private void setTheChosen(String tag) {
        if (tag.equals(AndroidUtils.s(this, R.string.contact_tag_cysj))
                || tag.equals(AndroidUtils.s(this, R.string.contact_tag_gzyj))
                || tag.equals(AndroidUtils.s(this, R.string.contact_tag_wechat))) {
            mFirstIv.setVisibility(View.VISIBLE);
        } else if (tag.equals(AndroidUtils.s(this, R.string.contact_tag_bggh))
                || tag.equals(AndroidUtils.s(this, R.string.contact_tag_gryj))
                || tag.equals(AndroidUtils.s(this, R.string.contact_tag_qq))) {
            mSecondIv.setVisibility(View.VISIBLE);
        } else if (tag.equals(AndroidUtils.s(this, R.string.contact_tag_jtdh))
                || tag.equals(AndroidUtils.s(this, R.string.contact_tag_birthday))) {
            mThirdIv.setVisibility(View.VISIBLE);
        } else if (tag.equals(AndroidUtils.s(this, R.string.contact_tag_address))) {
            mForthIv.setVisibility(View.VISIBLE);
        } else {
            if (mTagsAdapter != null) {
                mTagsAdapter.setChosenTag(tag);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
