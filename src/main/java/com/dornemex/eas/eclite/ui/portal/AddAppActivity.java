/*
 * Hosts the app centre: on creation it puts the enterprise app fragment into the container, and
 * when an app store URL is configured the title bar switches between enterprise and cloud
 * fragments. A second flow works on views looked up in initControl. A remote request supplies
 * category names, a background task gathers locally added app ids, then cached app JSON is parsed
 * and grouped by category into map. Categories with no apps are dropped and a tab strip is built,
 * and tabs and the next button pick which list the adapter shows. The search box opens a search
 * screen whose OK result is passed straight back.
 */
package com.dornemex.eas.eclite.ui.portal;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvenix.android.dao.XTAppChooseDaoHelper;
import com.melvenix.android.network.TaskManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.ui.KDBaseFragment;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.adapter.XTApplicationAdapter;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.PortalModel;
import com.dornemex.eas.eclite.model.SortedTypes;
import com.dornemex.eas.eclite.support.net.NetInterface;
import com.dornemex.eas.eclite.support.net.Response;
import com.dornemex.eas.eclite.ui.EContactApplication;
import com.dornemex.eas.eclite.ui.async.AsynCallback;
import com.dornemex.eas.eclite.ui.utils.PortalUtil;
import com.dornemex.eas.eclite.ui.utils.StringUtils;
import com.dornemex.emp.net.message.mcloud.AppAcquireRequest;
import com.dornemex.emp.net.message.mcloud.AppAcquireResponse;
import com.dornemex.emp.shell.module.ShellContextParamsModule;
import com.dornemex.emp.shell.module.ShellSPConfigModule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

/**
 * 应用中心
 */
public class AddAppActivity extends SwipeBackActivity implements View.OnClickListener {

    public static final String PORTALMODELS = "portalmodels";
    /**
     * Shared across instances; supplies the current user name for the remote app request.
     */
    private static ShellContextParamsModule shellContext = ShellContextParamsModule.getInstance();
    // 定义数据源
    private List<PortalModel> mPortalModels = new ArrayList<PortalModel>();
    /**
     * Used by the adapter and by initPortalList to read the ids of apps already added locally.
     */
    private XTAppChooseDaoHelper appChooseDaoHelper;
    private XTApplicationAdapter mApplicationAdapter;
    private ListView mPortalModelListView;
    private List<String> localAddedAppIds = new ArrayList<String>();
    // 应用中心 企业/云
    public static final int ENTERPRISE_TYPE = 0, CLOUD_TYPE = 1;
    // 应用分类，筛选
    private RelativeLayout appClassification;
    private HorizontalScrollView scrollView;
    private LinearLayout appType;
    private List<SortedTypes> types;
    private Button btnNext;
    private View blankView;
    private boolean isfromSearchActivity = false;
    private int scrollPosition = 0;
    private FragmentTransaction ft;
    /**
     * Fragment currently in the container; the back handler checks whether it is the cloud
     * fragment.
     */
    KDBaseFragment fragment = null;

    /**
     * Label of the "all" tab, loaded from resources in onCreate; tab text is compared with it to
     * tell the all tab from a category tab.
     */
    private static String ALL = "";
    /**
     * Measured width of each tab, in the same order as the children of appType; summed in onClick
     * to decide how far to scroll.
     */
    private ArrayList<Integer> widths = new ArrayList<Integer>();
    /**
     * Index of the selected tab among appType's children, where 0 is the all tab and i is
     * types.get(i - 1).
     */
    private int typePosition = 0;

    // 存放每个类别的应用列表
    private HashMap<String, ArrayList<PortalModel>> map = new HashMap<String, ArrayList<PortalModel>>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_app_layout);
        // Must run before any tab is built or compared, because setTypeView and the click handlers
        // match text against ALL.
        ALL = getResources().getString(R.string.all_flag);

        selectAppType(ENTERPRISE_TYPE);
    }

    /**
     * Replaces the container's content with a new fragment of the chosen type; any other value
     * keeps the previous fragment object and commits it again.
     */
    private void selectAppType(int type) {
        if (type == ENTERPRISE_TYPE) {
            fragment = new EnterpriseAppFragment();
        } else if (type == CLOUD_TYPE) {
            fragment = new CloudAppFragment();
        }
        ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.application_add, fragment);
        ft.commit();
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        String url = ShellSPConfigModule.getInstance().getAppStoreUrl();
        // With no store URL the screen shows only a plain title, and no enterprise/cloud switcher
        // or custom back handling is set up.
        if (StringUtils.isBlank(url)) {
            getTitleBar().setTopTitle(R.string.app_central);
        } else {
            getTitleBar().setLeftBtnIconAndText(R.drawable.selector_nav_btn_back_dark, getResources().getString(R.string.btn_back));
            getTitleBar().setTitleGone();

            getTitleBar().setAppTypeVisiable(View.VISIBLE);
            getTitleBar().setRightBtnStatus(View.INVISIBLE);

            getTitleBar().setAppSelectPicture(0);
            getTitleBar().setEnterpriseAppClickLister(new android.view.View.OnClickListener() {
                public void onClick(android.view.View v) {
                    getTitleBar().setAppSelectPicture(0);
                    selectAppType(ENTERPRISE_TYPE);
                }
            });
            getTitleBar().setCloudAppClickListener(new android.view.View.OnClickListener() {
                public void onClick(android.view.View v) {
                    getTitleBar().setAppSelectPicture(1);
                    selectAppType(CLOUD_TYPE);
                }
            });
            getTitleBar().setTopLeftClickListener(new android.view.View.OnClickListener() {
                public void onClick(android.view.View v) {
                    // The cloud fragment gets the first chance to handle back; only when its
                    // back() returns false does the activity close.
                    if (fragment instanceof CloudAppFragment) {
                        if (!((CloudAppFragment) fragment).back()) {
                            finish();
                        }
                    } else {
                        finish();
                    }

                }
            });
        }
    }

    private void initControl() {
        appClassification = (RelativeLayout) this.findViewById(R.id.application_classification);
        scrollView = (HorizontalScrollView) this.findViewById(R.id.app_scrollview);
        appType = (LinearLayout) this.findViewById(R.id.application_type);
        btnNext = (Button) this.findViewById(R.id.application_choose);
        blankView = this.findViewById(R.id.app_blank);
        mPortalModelListView = (ListView) this.findViewById(R.id.application_list);
        TextView searchText = (TextView) this.findViewById(com.dornemex.eas.eclite.ui.R.id.txtSearchedit);
        searchText.setHint(R.string.search_app_hint);
        searchText.setOnClickListener(this);
        // The adapter is given mPortalModels, which filterApps later clears and refills in place
        // before notifying it.
        mApplicationAdapter = new XTApplicationAdapter(this, mPortalModels, localAddedAppIds, appChooseDaoHelper, isfromSearchActivity);
        mPortalModelListView.setAdapter(mApplicationAdapter);
        btnNext.setOnClickListener(this);
    }

    private void remoteAppList() {
        final AppAcquireRequest appAcquireRequest = new AppAcquireRequest();
        appAcquireRequest.setAppType(0);
        appAcquireRequest.setMID(Me.get().open_eid);
        appAcquireRequest.setUserName(shellContext.getCurUserName());

        final AppAcquireResponse acquireResponse = new AppAcquireResponse();
        acquireResponse.setApp_type(0);
        acquireResponse.setFirst(false);
        // The response object passed in is read inside the callback, so getSortedTypes reflects
        // what the remoter filled in; failed responses leave types unchanged.
        NetInterface.doSimpleHttpRemoter(appAcquireRequest, acquireResponse, new AsynCallback<Response>() {
            public void callback(Response r) {

                if (r.isOk()) {
                    // The previous category list is emptied before types is pointed at the new
                    // list from the response.
                    if (types != null && types.size() > 0) {
                        types.clear();
                    }
                    types = acquireResponse.getSortedTypes();
                    PortalUtil.index = 1;
                    // Categories must be set before initPortalList, because deleteNoDataLabel
                    // filters types against the loaded apps.
                    initPortalList();
                }
            }
        });
    }

    private void setTypeView(final List<SortedTypes> list) {
        // Views are inflated and changed on the UI thread; this method is reached through
        // filterApps from a task callback.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                appClassification.setVisibility(View.VISIBLE);
                // Builds one more tab than there are categories: index 0 is the all tab and index
                // i shows list.get(i - 1), so 3 categories give 4 tabs.
                for (int i = 0; i <= list.size(); i++) {
                    View view = LayoutInflater.from(AddAppActivity.this).inflate(R.layout.app_type_item, null);
                    final TextView tv = (TextView) view.findViewById(R.id.app_tv_type);
                    final View line = (View) view.findViewById(R.id.app_tv_bottom_view);
                    if (i == 0) {
                        //初始化 全部
                        tv.setTextColor(getResources().getColor(R.color.app_tv_color_backgroud));
                        line.setVisibility(View.VISIBLE);
                        tv.setText(ALL);
                    } else {
                        tv.setTextColor(getResources().getColor(R.color.app_tv_color));
                        tv.setText(list.get(i - 1).getAppName());
                    }

                    appType.addView(view, i);
                    // Measured with UNSPECIFIED specs to get the tab's natural width before
                    // layout, so widths can be filled as the tabs are added.
                    view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                    widths.add(view.getMeasuredWidth());

                    tv.setOnClickListener(new View.OnClickListener() {

                        //监听切换的条目
                        @Override
                        public void onClick(View v) {

                            // Resets every tab to unselected and finds the clicked tab's index:
                            // matching against types.get(i - 1) works because child i holds
                            // category i - 1.
                            for (int i = 0; i < appType.getChildCount(); i++) {
                                View view = appType.getChildAt(i);
                                TextView tv1 = (TextView) view.findViewById(R.id.app_tv_type);
                                View line1 = (View) view.findViewById(R.id.app_tv_bottom_view);

                                tv1.setTextColor(getResources().getColor(R.color.app_tv_color));//改变textView颜色
                                line1.setVisibility(View.INVISIBLE);

                                // A click on the all tab sets typePosition to 0, so the next
                                // button then moves on to tab 1.
                                if (ALL.equals(tv.getText().toString().trim())) {
                                    typePosition = 0;
                                } else if (i > 0 && tv.getText().toString().trim().equals(types.get(i - 1).getAppName().trim())) {
                                    typePosition = i;
                                }

                            }

                            tv.setTextColor(getResources().getColor(R.color.app_tv_color_backgroud));
                            line.setVisibility(View.VISIBLE);
                            // The clicked tab is highlighted after the reset loop, so only it ends
                            // up marked.
                            appTypeClassification(tv.getText().toString().trim());
                        }
                    });
                }
            }
        });
    }

    /**
     * Rebuilds the app list from the JSON cached under the user's open_eid. The list is cleared
     * first, so a missing value or a parse failure leaves it empty, and the exception is only
     * printed.
     */
    private void filterApps() {
        mPortalModels.clear();
        List<PortalModel> portalModels = new ArrayList<PortalModel>();

        // 获取本地应用列表并更新列表
        String local_apps = ShellSPConfigModule.getInstance().fetchString(Me.get().open_eid, "app_can_added_key");
        if (com.melvenix.android.util.StringUtils.hasText(local_apps)) {
            try {
                JSONArray apps = new JSONArray(local_apps);
                portalModels = AppAcquireResponse.decodeAppJson(apps);
                if (portalModels != null) {
                    mPortalModels.addAll(portalModels);
                }
                // Runs after the apps are loaded, because it groups mPortalModels by category and
                // drops empty categories before the tabs are built.
                deleteNoDataLabel();
                mApplicationAdapter.setLocalAddedAppIds(localAddedAppIds);
                mApplicationAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void deleteNoDataLabel() {
        // Needs both apps and categories; otherwise no grouping happens and no tabs are built.
        if (mPortalModels == null || mPortalModels.size() == 0 || types == null || types.size() == 0) {
            return;
        }
        for (int i = 0; i < types.size(); i++) {
            boolean isNodata = true;
            for (int y = 0; y < mPortalModels.size(); y++) {
                ArrayList<String> array = mPortalModels.get(y).getAppClasses();
                if (array == null || array.size() == 0) {
                    continue;
                }
                // Category names are trimmed before matching, and matching apps are appended to
                // any list map already holds for that name.
                if (array.contains(types.get(i).getAppName().trim())) {
                    isNodata = false;
                    ArrayList<PortalModel> list = map.get(types.get(i).getAppName().trim());
                    if (list == null) {
                        list = new ArrayList<PortalModel>();
                    }
                    list.add(mPortalModels.get(y));
                    map.put(types.get(i).getAppName().trim(), list);
                }
            }
            if (isNodata) {
                // Removing shifts later entries left, so i is stepped back to check the new
                // occupant of this index: with [A, B, C] and B empty, B is removed, i goes to 0,
                // and the next pass checks C at index 1.
                types.remove(i);
                i--;
            }
        }
        if (types != null && types.size() > 0) {
            setTypeView(types);
        }
    }

    private void appTypeClassification(String type) {
        // The all label shows the full list; any other name shows the apps grouped under it in
        // map.
        if (type.equals(ALL)) {
            mApplicationAdapter.setPortalModels(mPortalModels);
        } else {
            ArrayList<PortalModel> typeList = map.get(type);
            mApplicationAdapter.setPortalModels(typeList);
        }
        mApplicationAdapter.notifyDataSetChanged();
    }

    /**
     * Reads the added-app ids off the main thread, then success() calls filterApps; fail() does
     * nothing, so the list is not refreshed on failure.
     */
    private synchronized void initPortalList() {
        TaskManager.runInConcurrentTaskManager(null, new TaskManager.TaskRunnable<Object>() {

            @Override
            public void fail(Object data, AbsException exception) {

            }

            @Override
            public void run(Object data) throws AbsException {
                localAddedAppIds = appChooseDaoHelper.queryAllAppID();
                // A fixed app id is appended to the queried ids, so it reaches the adapter
                // together with them.
                localAddedAppIds.add("XT-0060b6fb-b5e9-4764-a36d-e3be66276586");
            }

            @Override
            public void success(Object data) {
                filterApps();
            }

        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        EContactApplication.activityPaused();
    }

    @Override
    protected void onResume() {
        super.onResume();
        EContactApplication.activityResumed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 请求成功后返回
        switch (requestCode) {
            case 1:
                // Request code 1 is the search screen launched from onClick; an OK result is
                // handed on to this activity's caller with the same data, and the screen closes.
                if (RESULT_OK == resultCode) {
                    setResult(RESULT_OK, data);
                    finish();
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
            case R.id.application_choose:

                // The next button moves the selection one tab to the right and wraps to the all
                // tab after the last one.
                typePosition++;
                int tempWidth = 0;
                scrollPosition = scrollView.getScrollX();
                if (typePosition < appType.getChildCount()) {
                    for (int i = 0; i < appType.getChildCount(); i++) {
                        View view = appType.getChildAt(i);
                        TextView tv = (TextView) view.findViewById(R.id.app_tv_type);
                        final View line = (View) view.findViewById(R.id.app_tv_bottom_view);
                        tv.setTextColor(getResources().getColor(R.color.app_tv_color));//改变textView颜色
                        line.setVisibility(View.INVISIBLE);

                        if (typePosition == i) {
                            tv.setTextColor(getResources().getColor(R.color.app_tv_color_backgroud));
                            line.setVisibility(View.VISIBLE);
                            appTypeClassification(tv.getText().toString().trim());
                        }

                        if (i <= typePosition) {
                            // tempWidth becomes the right edge of the selected tab, the sum of
                            // widths 0..typePosition.
                            tempWidth += widths.get(i);
                        }

                    }


                    // The visible strip is appClassification's width minus the button and blank
                    // view. If the selected tab's right edge passes the visible right edge, the
                    // strip scrolls to line them up: widths [80, 100, 120], typePosition 2 and a
                    // visible width of 250 at scroll 0 give 300 > 250, so scrollTo(50).
                    if (tempWidth > scrollPosition + appClassification.getWidth() - btnNext.getWidth() - blankView.getWidth()) {
                        scrollView.scrollTo(tempWidth - (appClassification.getWidth() - btnNext.getWidth() - blankView.getWidth()), 0);
                    }

                } else {
                    // Past the last tab the selection returns to the all tab and the strip scrolls
                    // back to its start.
                    typePosition = 0;
                    for (int i = 0; i < appType.getChildCount(); i++) {
                        View view = appType.getChildAt(i);
                        TextView tv = (TextView) view.findViewById(R.id.app_tv_type);
                        final View line = (View) view.findViewById(R.id.app_tv_bottom_view);
                        tv.setTextColor(getResources().getColor(R.color.app_tv_color));//改变textView颜色
                        line.setVisibility(View.INVISIBLE);

                        if (typePosition == i) {
                            tv.setTextColor(getResources().getColor(R.color.app_tv_color_backgroud));
                            line.setVisibility(View.VISIBLE);
                            appTypeClassification(tv.getText().toString().trim());
                        }
                        scrollView.scrollTo(0, 0);
                        tempWidth += widths.get(i);

                    }
                }
                break;
            case com.dornemex.eas.eclite.ui.R.id.txtSearchedit:
                Intent intent = new Intent(this, ApplicationAllSearchActivity.class);
                // The request code 1 is what onActivityResult checks for.
                startActivityForResult(intent, 1);
                break;
            default:
                break;
        }
    }


}
