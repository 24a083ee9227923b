/*
 * Shows the user's conversation groups, loaded through a cursor loader, and lets the user pick a
 * target for content delivered in the host activity's intent. onCreateView reads the launch
 * extras, builds the list with a header (file assistant, new chat, group list, search) and a
 * loading footer, then starts the loader, wires the click handlers, creates the presenter and may
 * add a multi-select title button. A chosen group goes to the presenter when the content came from
 * outside, to the light-app share helper when an appId was supplied, or to the chat message share
 * dialogs otherwise. Several navigations reuse and change the host activity's own intent, so
 * extras written earlier travel with it.
 */
package com.melvenix.android.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.melvenix.android.dailog.ShareChatMsgUtil;
import com.melvenix.android.dao.XTMessageDataHelper;
import com.melvenix.android.ui.KDBaseFragment;
import com.melvenix.android.ui.abstractview.IForwardingSelectView;
import com.melvenix.android.ui.activity.ForwardingSelectActivity;
import com.melvenix.android.ui.activity.SearchCommonActivity;
import com.melvenix.android.ui.adapter.XTGroupCursorAdapter;
import com.melvenix.android.ui.view.LoadingFooter;
import com.melvenix.android.ui.view.TitleBar;
import com.melvenix.android.ui.viewmodel.ForwardingSelectPresenter;
import com.melvenix.android.ui.viewmodel.IForwardingSelectPresenter;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.PersonContactSelectUtil;
import com.melvenix.android.util.SchemeUtil;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.ui.DialogShareChoiceActivity;
import com.dornemex.eas.eclite.ui.GroupSelectListActivity;
import com.dornemex.eas.eclite.ui.PersonContactsSelectActivity;
import com.dornemex.eas.eclite.ui.utils.StringUtils;

/**
 * 消息转发选择页面的fragment
 */
public class ForwardingSelectFragment extends KDBaseFragment implements LoaderManager.LoaderCallbacks<Cursor>, IForwardingSelectView {

    /**
     * Host activity's launch intent, cached by initIntentData; initView and
     * gotoGroupSelectActivity write extras into it, and it is handed to the presenter.
     */
    Intent intent;
    /**
     * Intent read from the "forward_intent" extra and passed to the person picker when the
     * multi-select title button is pressed.
     */
    private Intent forwardIntent;
    private String selectedGroupid;
    /**
     * Stays empty unless the extras carry "appId"; a non-blank value routes selections through the
     * light-app share path and keeps the multi-select button off.
     */
    private String appid = "";

    private ListView listView;
    private XTGroupCursorAdapter groupAdapter;
    private View mHeaderLayout;
    private View mSearchLayout;
    private LoadingFooter mLoadingFooter;

    /**
     * First read from "intent_extra_extfriend", then recomputed in initView when appid is blank
     * and written back into the intent.
     */
    private boolean isShowExtGroup = false;

    /**
     * onActivityResult acts only on this request code; REQ_TO_IMPORTGTOUP reaches a case that does
     * nothing.
     */
    public final int REQ_TO_SEARCHGROUP = 1;
    public final int REQ_TO_IMPORTGTOUP = 2;

    private boolean isShowWarning = false;
    private Bundle data;
    /**
     * Set through initOutIntentData; when true, picks go to the presenter and the search screen is
     * started for a result.
     */
    private boolean isFromOutIntent = false;
    private IForwardingSelectPresenter presenter;

    private boolean isShowMulitBtn = false;

    private XTMessageDataHelper mDataHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order matters: initIntentData must fill appid and intent before initView reads them,
        // initView must create mLoadingFooter, the adapter and mDataHelper before startLoadData,
        // and the header must exist before initListener binds to it.
        View contentView = inflater.inflate(R.layout.fag_forwarding_select, container, false);
        initIntentData();
        initView(inflater, contentView);
        startLoadData();
        initListener();
        initPresenter();
        initMultiChoose();
        return contentView;
    }

    private void initIntentData() {
        // With no host activity, intent and data stay null and appid keeps its empty default.
        if (mActivity == null) {
            return;
        }
        intent = mActivity.getIntent();
        data = intent.getExtras();
        // Without extras every flag keeps its default and no share data is prepared.
        if (null != data) {
            isShowExtGroup = intent.getBooleanExtra("intent_extra_extfriend", false);
            appid = data.getString("appId");
            isShowWarning = data.getBoolean("is_show_forward_warning", false);
            forwardIntent = intent.getParcelableExtra("forward_intent");
            initShareData();
        }
    }

    /**
     * isShowMulitBtn is true only when initView saw a blank appid; the button then opens person
     * selection with forwardIntent.
     */
    private void initMultiChoose() {
        if (isShowMulitBtn) {
            getTitleBar().setRightBtnText(getResources().getString(R.string.multiple));
            getTitleBar().setTopRightClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PersonContactSelectUtil.gotoPersonSelectFromForward(mActivity, forwardIntent);
                }
            });
        }
    }

    /**
     * Returns null when the host is not a ForwardingSelectActivity.
     */
    public TitleBar getTitleBar() {
        if (mActivity != null && mActivity instanceof ForwardingSelectActivity) {
            return ((ForwardingSelectActivity) mActivity).getTitleBar();
        }
        return null;
    }

    private void initShareData() {
        // Scheme verification runs only for shares that carry an app id.
        if (!StringUtils.isBlank(appid)) {
            SchemeUtil.isNeedVerifyScheme(mActivity);
        }
    }

    private void initView(LayoutInflater inflater, View contentView) {
        // 初始化数据帮助者
        mDataHelper = new XTMessageDataHelper(mActivity, 6, null);
        // For a blank appid, multi-select is offered and external groups are shown unless
        // "forward_group_qrcode" is set; e.g. appid "" with that flag true gives isShowMulitBtn
        // true and isShowExtGroup false.
        isShowMulitBtn = false;
        if (StringUtils.isBlank(appid)) {
            isShowMulitBtn = true;
            isShowExtGroup = true;
            if (mActivity.getIntent().getBooleanExtra("forward_group_qrcode", false)) {
                isShowExtGroup = false;
            }
            // Written back so screens later launched with this same intent see the decided value.
            intent.putExtra("intent_extra_extfriend", isShowExtGroup);
        }

        groupAdapter = new XTGroupCursorAdapter(mActivity);
        listView = (ListView) contentView.findViewById(R.id.person_list_view);
        mLoadingFooter = new LoadingFooter(mActivity);
        // Footer and header are added before setAdapter, which older Android versions require;
        // neither is selectable.
        listView.addFooterView(mLoadingFooter.getView(), null, false);
        mHeaderLayout = inflater.inflate(R.layout.fag_forwarding_select_header, null);
        listView.addHeaderView(mHeaderLayout, null, false);
        listView.setAdapter(groupAdapter);
        // Runs after the list exists; it jumps straight to the share dialog only when a group id
        // is already chosen.
        autoChoose();
    }

    public void autoChoose() {
        if (null != data && !TextUtils.isEmpty(selectedGroupid) && mActivity != null) {
            gotoDialogShareActivityByGroupId(mActivity, selectedGroupid);
        }
    }

    /**
     * Reuses the host intent, adds the group id, retargets it to DialogShareChoiceActivity and
     * starts it, then finishes the host activity with a fade transition.
     */
    private void gotoDialogShareActivityByGroupId(Activity activity, final String groupId) {
        Intent intent = activity.getIntent();
        intent.putExtra("groupId", groupId);
        intent.setClass(mActivity, DialogShareChoiceActivity.class);
        activity.startActivityForResult(intent, REQ_TO_SEARCHGROUP);
        activity.overridePendingTransition(com.melvenix.lib.R.anim.fade_in, com.melvenix.lib.R.anim.fade_out);
        mActivity.finish();
    }

    private void gotoDialogShareActivityByPersonId(Activity activity, String userId, String groupId) {
        Intent intent = activity.getIntent();
        intent.setClass(activity, DialogShareChoiceActivity.class);
        activity.startActivityForResult(intent, REQ_TO_SEARCHGROUP);
        activity.overridePendingTransition(com.melvenix.lib.R.anim.fade_in, com.melvenix.lib.R.anim.fade_out);
        mActivity.finish();
    }

    private void startLoadData() {
        // Loader id 0 with no arguments; onCreateLoader supplies the cursor and the footer shows
        // loading until onLoadFinished.
        getLoaderManager().initLoader(0, null, this);
        mLoadingFooter.setState(LoadingFooter.State.Loading);
    }

    private void initListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mActivity != null) {
                    // List positions include the header view, so the header count is subtracted;
                    // with one header, position 1 maps to adapter item 0.
                    Group g = (Group) groupAdapter.getItem(position - listView.getHeaderViewsCount());
                    // Priority for list taps is outside content first, then an appId share, then
                    // the chat message dialogs.
                    if (isFromOutIntent) {
                        presenter.sendFileToGroup(g);
                    } else {
                        if (!StringUtils.isBlank(appid))
                            ActivityIntentTools.shareFromLightApp(mActivity, g);
                        else {
                            // When the merge dialog is not shown (it returns false), the
                            // single-message dialog is used instead.
                            if (!ShareChatMsgUtil.showMergeMsgDialog(g, mActivity)) {
                                //使用默认
                                ShareChatMsgUtil.showSingleMsgDialog(g, mActivity);
                            }
                        }
                    }
                }
            }
        });

        //发送文件给文件传输助手
        mHeaderLayout.findViewById(R.id.message_lxr_filehelper_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mActivity != null) {
                    // The single-chat group for this fixed user id is looked up in Cache; a toast
                    // is shown if no group id or no loaded group is found.
                    String userId = "XT-0060b6fb-b5e9-4764-a36d-e3be66276586";
                    String groupId = Cache.getSingleGroupid(userId);
                    if (groupId == null) {
                        ToastUtils.showMessage(mActivity, getResources().getString(R.string.can_not_use_file_assistant));
                    } else {
                        Group g = Cache.loadGroup(groupId);
                        if (g == null) {
                            ToastUtils.showMessage(mActivity, getResources().getString(R.string.can_not_use_file_assistant));
                        } else {
                            // Unlike list taps, an appId share is checked here before the
                            // outside-content flag.
                            if (!StringUtils.isBlank(appid)) {
                                ActivityIntentTools.shareFromLightApp(mActivity, g);
                            } else if (isFromOutIntent) {
                                presenter.sendFileToGroup(g);
                            } else {
                                if (!ShareChatMsgUtil.showMergeMsgDialog(g, mActivity)) {
                                    ShareChatMsgUtil.showSingleMsgDialog(g, mActivity);
                                }
                            }
                        }
                    }
                }
            }
        });


        mHeaderLayout.findViewById(R.id.create_new_chat_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mActivity != null) {
                    // Changes the host intent in place, marking it as a single (non-multi) forward
                    // from chatting, then opens the contact picker.
                    Intent intent = mActivity.getIntent();
                    intent.setClass(mActivity, PersonContactsSelectActivity.class);
                    intent.putExtra("share_to_other", true);
                    intent.putExtra("forward_msg", false);
                    intent.putExtra("is_from_forward", true);
                    intent.putExtra("forward_multi_mode", false);
                    intent.putExtra("intent_extra_from_chatting", true);
                    ActivityIntentTools.gotoPersonContactSelectAct(mActivity, intent);
                }
            }
        });


        mHeaderLayout.findViewById(R.id.group_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mActivity != null) {
                    gotoGroupSelectActivity(mActivity);
                }
            }
        });

        // The search entry sits inside the list header, so it scrolls with the list.
        mSearchLayout = mHeaderLayout.findViewById(R.id.search_header);
        TextView searchText = (TextView) mSearchLayout.findViewById(R.id.txtSearchedit);
        searchText.setHint(getResources().getString(R.string.search_contacts_group));

        mSearchLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mActivity != null) {
                    Intent intent = mActivity.getIntent();
                    intent.setClass(mActivity, SearchCommonActivity.class);
                    intent.putExtra("forward_multi_mode", true);
                    intent.putExtra("BUNDLE_SEARCH_ALL", false);
                    intent.putExtra("BUNDLE_SEARCH_CONTACT", true);
                    intent.putExtra("BUNDLE_SEARCH_GROUP", true);
                    // Only the outside-content flow needs the pick back; starting from the
                    // fragment delivers the result to this fragment's onActivityResult.
                    if (isFromOutIntent) {
                        startActivityForResult(intent, REQ_TO_SEARCHGROUP);
                    } else {
                        mActivity.startActivity(intent);
                    }
                    mActivity.overridePendingTransition(com.melvenix.lib.R.anim.fade_in, com.melvenix.lib.R.anim.fade_out);
                }
            }
        });
    }

    /**
     * 跳到群聊界面
     *
     * @param activity
     */
    public void gotoGroupSelectActivity(Activity activity) {
        // The person-select flag is the inverse of "createVoice", which defaults to false, so it
        // is normally true.
        intent.putExtra("intent_is_from_person_select", !activity.getIntent().getBooleanExtra("createVoice", false));
        intent.putExtra("appId", appid);
        intent.putExtra("forward_multi_mode", false);
        intent.putExtra("forward_msg", true);
        intent.putExtra("is_from_forward", true);
        intent.setClass(activity, GroupSelectListActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A search result with RESULT_OK is sent as a group when a "group" extra exists, else as a
        // person when a "userId" extra exists; other results are ignored.
        switch (requestCode) {
            case REQ_TO_SEARCHGROUP:
                // 外部分享时在搜索里选中的群或人
                if (resultCode == Activity.RESULT_OK && data != null) {
                    if (data.getSerializableExtra("group") != null) {
                        presenter.sendFileToGroup((Group) data.getSerializableExtra("group"));
                    } else if (data.getStringExtra("userId") != null) {
                        presenter.sendFileToPerson(data.getStringExtra("userId"));
                    }
                }
                break;
            case REQ_TO_IMPORTGTOUP:
                break;
            default:
                break;
        }
    }

	/* (non-Javadoc)
     * @see android.support.v4.app.LoaderManager.LoaderCallbacks#onCreateLoader(int, android.os.Bundle)
	 */

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The loader comes from the data helper built in initView, so initView must run before the
        // loader starts.
        return mDataHelper.getCursorLoader();
    }

	/* (non-Javadoc)
     * @see android.support.v4.app.LoaderManager.LoaderCallbacks#onLoadFinished(android.support.v4.content.Loader, java.lang.Object)
	 */

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The footer switches to TheEnd for a null or non-empty cursor; an empty cursor (count 0)
        // leaves it in Loading while the adapter still gets the cursor.
        if (data == null) {
            mLoadingFooter.setState(LoadingFooter.State.TheEnd);
        } else {
            if (data.getCount() > 0) {
                mLoadingFooter.setState(LoadingFooter.State.TheEnd);
            }
            groupAdapter.changeCursor(data);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's cursor so no reference to the reset loader's data remains.
        groupAdapter.changeCursor(null);
    }

    @Override
    public void initOutIntentData(boolean isFromOutIntent) {
        // isFromOutIntent stays false until this is called on the view.
        this.isFromOutIntent = isFromOutIntent;
    }

    /**
     * The presenter gets the same intent and activity, registers this fragment as its view, then
     * reads the outside-intent data.
     */
    private void initPresenter() {
        presenter = new ForwardingSelectPresenter(intent, mActivity);
        presenter.setView(this);
        presenter.getDataFromOutsideIntent();
    }

}
