/*
 * Shows the app screen: a grid of built-in shortcuts, the user's saved apps and a trailing add
 * button, with up to three recommended apps listed below it. Saved and recommended apps are cached
 * through two DAO helpers. Startup draws from that cache, then asks the server for default apps,
 * writes them to the database, reloads, fetches the user's app list and the recommendation list,
 * and redraws. Long-pressing a user app puts the adapter in delete mode; a delete goes to the
 * server first, and only on success does a handler message remove it from the grid and the
 * database. The adapter keeps its own copy of the list, so every change to portalModels must be
 * pushed in with setDatas and notifyDataSetChanged.
 */
package com.melvenix.android.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.preview.QrCodeCameraPreviewActivity;
import com.melvenix.android.dailog.TipsApplicationMyFileDialog;
import com.melvenix.android.dao.XTAppChooseDaoHelper;
import com.melvenix.android.dao.XTAppRecommendDaoHelper;
import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.event.MCloudParamLastUpdateTimeChangeEvent;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.network.TaskManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.ui.KDBaseFragment;
import com.melvenix.android.ui.activity.MobileCheckInActivity;
import com.melvenix.android.ui.activity.MobileSignUsingHintActivity;
import com.melvenix.android.ui.activity.MyFileActivity;
import com.melvenix.android.ui.activity.TodoActivity;
import com.melvenix.android.ui.view.BadgeView;
import com.melvenix.android.ui.view.TitleBar;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.AppOperationsUtil;
import com.melvenix.android.util.AsyncTaskUtils;
import com.melvenix.android.util.Base64;
import com.melvenix.android.util.BusProvider;
import com.melvenix.android.util.DebugTool;
import com.melvenix.android.util.NetworkUtils;
import com.melvenix.android.util.RegisterFlowUtil;
import com.melvenix.android.util.TrackUtil;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.message.AppAddToUserRequest;
import com.dornemex.eas.eclite.message.AppDelFromUserRequest;
import com.dornemex.eas.eclite.message.AppQueryUserListRequest;
import com.dornemex.eas.eclite.message.AppQueryUserListResponse;
import com.dornemex.eas.eclite.message.openserver.OpenResponse;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.PortalModel;
import com.dornemex.eas.eclite.support.net.NetInterface;
import com.dornemex.eas.eclite.support.net.Response;
import com.dornemex.eas.eclite.ui.PublicSubscriptionActivity;
import com.dornemex.eas.eclite.ui.async.AsynCallback;
import com.dornemex.eas.eclite.ui.image.lib.ImageUitls;
import com.dornemex.eas.eclite.ui.portal.AddAppActivity;
import com.dornemex.eas.eclite.ui.portal.AppDetailActivity;
import com.dornemex.eas.eclite.ui.portal.ApplicationAllSearchActivity;
import com.dornemex.eas.eclite.ui.utils.DESUtils;
import com.dornemex.eas.eclite.ui.utils.PortalUtil;
import com.dornemex.eas.eclite.ui.utils.StringUtils;
import com.dornemex.emp.net.message.mcloud.AppAcquireRequest;
import com.dornemex.emp.net.message.mcloud.AppAcquireResponse;
import com.dornemex.emp.net.message.mcloud.DefaultLightAppRequest;
import com.dornemex.emp.net.message.mcloud.DefaultLightAppResponse;
import com.dornemex.emp.shell.module.AppSPConfigModule;
import com.dornemex.emp.shell.module.ShellContextParamsModule;
import com.dornemex.emp.shell.module.ShellSPConfigModule;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 小兔中应用
 */
public class XTApplicationFragment extends KDBaseFragment implements View.OnClickListener {

    /**
     * Intent extra key under which a returning detail or add screen passes the chosen app id;
     * onActivityResult reads it to look the app up in the local database.
     */
    public static final String APP_ID = "app_id";

    
    /**
     * Caps the recommendation rows built by addRecommandAppView; apps already on the grid are
     * skipped before they count toward this limit.
     */
    private final int MAX_RECOMMEND_APPS = 3;

    private View convertView;

    private GridView profile_gridview;
    /**
     * Working list of grid entries: title apps, then apps from the local database, then the add
     * button once refreshGridView has run. isDefaultAppsInLocal replaces the whole list with a
     * fresh query result, and the adapter only sees changes after setDatas copies them in.
     */
    private List<PortalModel> portalModels = new ArrayList<PortalModel>();
    /**
     * Recommended apps from the cache or the server; addRecommandAppView filters them against
     * portalModels before showing anything.
     */
    private List<PortalModel> recommendPortalModels;
    /**
     * Built-in shortcuts read from resource arrays by initTitleApps; refreshGridView puts them at
     * the front of the grid.
     */
    private List<PortalModel> titlePotalModels;
    private List<PortalModel> portalModelsTemp = new ArrayList<PortalModel>();

    /**
     * Assigned to each user app model as it is bound in getView, before its logo is loaded.
     */
    private ImageUitls.ImageStatus status = ImageUitls.ImageStatus.IMAGELOGO;
    private LocalAppGridAdapter adapter;

    private LinearLayout recommend_apps_layout;
    private LinearLayout recommend_loading_layout;
    private TextView recomend_app_num;

    public static final float COMMON_PERCENTAGE = 3.9285715f;

    /**
     * 10000 marks the usable screen height as not yet measured; initBlankHeight replaces it on
     * first use and keeps the measured value afterwards.
     */
    private int BLANK_HEIGHT = 10000;
    /**
     * Pixel height of one grid cell, where 0 means unknown. getView records it from a laid-out
     * cell and saves it to prefs, and getTitleAppLayoutHeight falls back to the saved value.
     */
    private int singleAppLayoutHeight = 0;
    private XTAppChooseDaoHelper portalModelHelper;
    private XTAppRecommendDaoHelper recommendDaoHelper;

    private TipsApplicationMyFileDialog mTipsApplicationMyFileDialog = null;

    private static ShellContextParamsModule shellContext = ShellContextParamsModule.getInstance();
    /**
     * App picked for removal. delApp sets it before the server call and deletLocalAppData reads it
     * when the success message arrives, so it must stay set across that round trip.
     */
    PortalModel deleteitem;

    /**
     * Static flag that is true from onResume until onDestroy.
     */
    public static boolean isRun = false;
    public static final String DOCUMENT_HELPER_ID = "XT-0060b6fb-b5e9-4764-a36d-e3be66276586";

    /**
     * Messages sent here run on the looper of the thread that created the fragment, so the delete
     * callback posts message 2 instead of editing the grid itself.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 2:
                    deletLocalAppData();
                    break;
            }
        }
    };

    private LinearLayout ll_recommend_app_num;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without attaching to the container; the fragment manager adds it.
        convertView = inflater.inflate(R.layout.fag_app_local_main, container, false);
        // Both DAO helpers are created here, before onActivityCreated queries them.
        portalModelHelper = new XTAppChooseDaoHelper("");
        recommendDaoHelper = new XTAppRecommendDaoHelper("");
        return convertView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        profile_gridview = (GridView) view.findViewById(R.id.user_main_gridview);
        ll_recommend_app_num = (LinearLayout) view.findViewById(R.id.ll_recomend_app_num);
        recommend_apps_layout = (LinearLayout) view.findViewById(R.id.recommend_apps_layout);
        recommend_loading_layout = (LinearLayout) view.findViewById(R.id.recommend_loading_layout);
        recomend_app_num = (TextView) view.findViewById(R.id.recomend_app_num);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Fresh lists on each activity creation, so a re-created view does not inherit entries
        // from a previous pass.
        portalModels = new ArrayList<PortalModel>();
        recommendPortalModels = new ArrayList<PortalModel>();
        titlePotalModels = new ArrayList<PortalModel>();

        // initControl must run first: it builds the title apps and the adapter that
        // refreshGridView and the touch listener rely on.
        initControl();
        initViewsEvent();

        // Cached data is shown first. The grid is only rebuilt when the database already holds
        // apps, and cached recommendations are only drawn in that case too.
        if (isDefaultAppsInLocal())
        {
            refreshGridView();
            
            if(isRecommendAppsInLocal())
            {
                addRecommandAppView(recommendPortalModels);
            }
        }
        // With a connection the server is asked for default apps whatever the cache held, and its
        // reply rebuilds the grid again.
        if (NetworkUtils.isNetConnect(mActivity))
        {
            remoteGetDefaultLightApp();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        isRun = true;
        // Subscribes to the event bus; the registration lasts until onDestroy.
        BusProvider.register(this);
    }
    
    /** 添加Eventbus */
    @Subscribe
    public void onMCloudParamLastupdateTimeEvent(MCloudParamLastUpdateTimeChangeEvent changeEvent) {
        // A change in the cloud parameter timestamp starts the same default-app download chain as
        // startup.
        remoteGetDefaultLightApp();
    }
    
    
    
    /**
     * Runs on the handler after the server confirmed a delete. It removes the first entry whose
     * app id matches deleteitem, decides whether delete mode continues, pushes the list to the
     * adapter, and only then deletes the row from the database in the background.
     */
    private void deletLocalAppData() {

        String appId = deleteitem.getAppId();

        Iterator<PortalModel> i = portalModels.iterator();
        while (i.hasNext())
        {
            PortalModel model = i.next();
            // A null entry ends the method at once, leaving the grid, delete mode and database
            // unchanged.
            if (model == null)
            {
                return;
            }
            if (appId != null && appId.equals(model.getAppId()))
            {
                // The list is changed outside the iterator, so the loop must break right away;
                // another call to next() would throw ConcurrentModificationException.
                portalModels.remove(model);
                break;
            }
        }

        // Delete mode continues while any deletable app remains: one with no default drawable and
        // portal type 1, the same test getView uses for the delete button. Title apps and the add
        // button carry a default drawable, so they never count.
        boolean isAllDefaultAppLeft = true;
        Iterator<PortalModel> i2 = portalModels.iterator();
        while (i2.hasNext())
        {
            PortalModel model = i2.next();
            if (model.getDefaultDrawableId() == null && model.getPortalType().intValue() == 1)
            {
                // 有非默认应用
                isAllDefaultAppLeft = false;
                break;
            }
        }

        // true代表显示加号 非默认的应用全部删除
        if (isAllDefaultAppLeft)
        {
            adapter.setDelete(false);
        }
        else
        {
            adapter.setDelete(true);
        }

        // Example: 3 title apps, 2 user apps and the add button. Deleting one user app leaves 5
        // entries with one deletable, so delete mode stays and the list is pushed. Once no
        // deletable app remains, delete mode ends and addBtn pushes the list instead.
        if (adapter.isDelete() && portalModels.size() != titlePotalModels.size())
        {
            adapter.setDatas(portalModels);
            adapter.notifyDataSetChanged();
        }
        else
        {
            adapter.setDelete(false);
            addBtn();
        }
        refreshSurfaceLayout();

        // The database delete comes last, and its completion redraws the recommendations, so the
        // removed app can be offered there again.
        deleteAppInDatabase(deleteitem);
    }

    /**
     * Fetches the server's list of apps attached to the user, stores them in the database, reloads
     * the whole grid from the database and redraws the recommendations so newly attached apps drop
     * out of them.
     */
    private void remoteAppToUser(final int portalType) {
        AppQueryUserListRequest listApp = new AppQueryUserListRequest();
        AppQueryUserListResponse res = new AppQueryUserListResponse();
        NetInterface.doSimpleHttpRemoter(listApp, res, new AsynCallback<Response>() {
            @Override
            public void callback(Response r) {
                if (r.isOk()) {
                    AppQueryUserListResponse re = (AppQueryUserListResponse) r;

                    List<PortalModel> listPortalModel = re.getPortalModels();

                    portalModelHelper.insertAppointedAppsWithOutType(listPortalModel, portalModelHelper);
                    List<PortalModel> items = portalModelHelper.queryAll();
                    DebugTool.info("XTApplicationFragment", "" + items.size());
                    // The list is cleared and refilled rather than replaced, then refreshGridView
                    // prepends the title apps and appends the add button to it.
                    portalModels.clear();
                    portalModels.addAll(items);
                   
                    refreshGridView();
                    
                    if(recommendPortalModels!=null){
                        addRecommandAppView(recommendPortalModels);
                    }

                }
            }
        });
    }
    
    
    /**
     * Loads cached recommendations into recommendPortalModels as a side effect and reports whether
     * there were any.
     */
    private boolean isRecommendAppsInLocal()
    { 
        List<PortalModel> dataInDatabase = recommendDaoHelper.queryAll();
        if (dataInDatabase.size()==0)
        {
            return false;
        }
        else
        {
            updateNewReccommedApps(dataInDatabase);
            return true;
        }
     }

    @Override
    public void onShowRepeat(final Activity activity) {
        if (recommend_apps_layout.getChildCount() <= 0) {
            remoteAppList(1, false);
        }

    }

    /**
     * Replaces portalModels with the database content, so the title apps added by initControl are
     * no longer in this field until refreshGridView adds them back.
     */
    private boolean isDefaultAppsInLocal()
    { 
        portalModels = portalModelHelper.queryAll();
        if (portalModels.size() == 0)
        {
            return false;
        }
        else
        {
            return true;
        }
     }

    @Override
    public void onShowInParentActivity(final Activity activity) {

        TrackUtil.traceEvent(activity, "bottombar_app");
        // The host must be HomeMainFragmentActivity or the cast throws. The title bar's right
        // button gets an icon but stays hidden on this tab.
        HomeMainFragmentActivity parent = ((HomeMainFragmentActivity) activity);
        TitleBar mTitleBar = parent.getTitleBar();
        mTitleBar.setRightBtnIcon(R.drawable.selector_common_btn_create);
        mTitleBar.setRightBtnStatus(View.INVISIBLE);
    }

    private void initViewsEvent() {

        // Tapping the background layout leaves delete mode through the fragment's onClick.
        convertView.findViewById(R.id.main_app_grlayout).setOnClickListener(this);

        profile_gridview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, final MotionEvent event) {

                // When the grid gets a finger-down in delete mode, delete mode ends and the event
                // is consumed; otherwise the grid handles the touch as usual.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        if (adapter != null) {
                            if (adapter.isDelete()) {
                                reloadAndNotify();
                                return true;
                            }
                        }
                }
                return v.onTouchEvent(event);
            }
        });
    }

    /**
     * Leaves delete mode and pushes portalModels back into the adapter. It locks the fragment, the
     * same lock as addRecommandAppView and initFirstShowingViews.
     */
    private synchronized void reloadAndNotify() {
        adapter.setDelete(false);
        adapter.setDatas(portalModels);
        adapter.notifyDataSetChanged();
        refreshSurfaceLayout();
    }

    /**
     * Expects portalModels to hold only database apps: it puts the title apps in front and appends
     * a synthetic add button. Callers reload or clear portalModels before calling it.
     */
    private void refreshGridView() {
        // 增加小兔中内置应用
        portalModels.addAll(0, titlePotalModels);
        // 增加"增加"按钮
        PortalModel model = new PortalModel();
        // The add button is a model with a drawable id and the add_application label; getView
        // recognises it by the label plus a non-null drawable id, and onClick by the drawable id.
        model.setAppName(mActivity.getString(R.string.add_application));
        model.setDefaultDrawableId(String.valueOf(R.drawable.app_img_tianjia_normal));
        portalModels.add(model);
        // Every rebuild leaves delete mode.
        adapter.setDelete(false);
        adapter.setDatas(portalModels);
        adapter.notifyDataSetChanged();

    }

    private void initControl() {

        initTitleApps();
        
        // Copies the title apps into the list then handed to the adapter, so the grid has built-in
        // shortcuts before any database data arrives.
        addFirstTitleApps(titlePotalModels);
        // The adapter keeps a reference to this list object; later setDatas calls clear it and
        // copy other lists into it.
        adapter = new LocalAppGridAdapter(mActivity, portalModels);
        profile_gridview.setAdapter(adapter);
    }

    private void initTitleApps() {
        // Partner type 1 uses the _new resource arrays and only flags the file shortcut as new;
        // other partner types can flag both the task and the file shortcut.
        if (ShellSPConfigModule.getInstance().getPartnerType() != 1) {
            // 设置默认应用
            String[] titleAppNames = mActivity.getResources().getStringArray(R.array.app_title_fixedapps);
            // Names and drawables are parallel arrays read at the same index; the name count
            // drives the loop, so the drawable array needs at least as many entries.
            TypedArray typedArray = mActivity.getResources().obtainTypedArray(R.array.app_title_drawableIds);
            boolean isTaskNew = AppPrefs.getIsAppTaskNew();
            boolean isFileNew = AppPrefs.getIsAppFileNew();
            for (int i = 0; i < titleAppNames.length; i++) {
                PortalModel publicAccountModel = new PortalModel();
                publicAccountModel.setAppName(titleAppNames[i]);

                // The drawable resource id, stored as a string, is what marks the model as
                // built-in and selects its action in onClick.
                publicAccountModel.setDefaultDrawableId(String.valueOf(typedArray.getResourceId(i, 0)));
                if (typedArray.getResourceId(i, 0) == R.drawable.app_img_daiban_normal) {
                    // The new badge is set only while the pref is true; opening the shortcut
                    // clears the pref.
                    if (isTaskNew) {
                        publicAccountModel.setIsNewApp(isTaskNew);
                    }
                }
                if (typedArray.getResourceId(i, 0) == R.drawable.app_img_file_assistance_normal) {
                    // 控制上线提示
                    if (isFileNew) {
                        publicAccountModel.setIsNewApp(isFileNew);
                    }
                }
                titlePotalModels.add(publicAccountModel);
            }
            // recycle hands the TypedArray back to the system, so it must not be read after this.
            typedArray.recycle();
        } else {
            // 设置默认应用
            String[] titleAppNames = mActivity.getResources().getStringArray(R.array.app_title_fixedapps_new);

            TypedArray typedArray = mActivity.getResources().obtainTypedArray(R.array.app_title_drawableIds_new);
            boolean isFileNew = AppPrefs.getIsAppFileNew();
            for (int i = 0; i < titleAppNames.length; i++) {
                PortalModel publicAccountModel = new PortalModel();
                publicAccountModel.setAppName(titleAppNames[i]);

                publicAccountModel.setDefaultDrawableId(String.valueOf(typedArray.getResourceId(i, 0)));
                if (typedArray.getResourceId(i, 0) == R.drawable.app_img_file_assistance_normal) {
                    // 控制上线提示
                    if (isFileNew) {
                        publicAccountModel.setIsNewApp(isFileNew);
                    }
                }
                titlePotalModels.add(publicAccountModel);
            }
            typedArray.recycle();
        }
    }

    private void addFirstTitleApps(List<PortalModel> titleApps)
    {
        for (PortalModel titleApp : titleApps) {
            portalModels.add(titleApp);
        }
    }

    /**
     * Appends the database apps to portalModels without clearing it, then requests the
     * recommendation list, all under the fragment's lock.
     */
    private void initFirstShowingViews()
    {
        synchronized (this)
        {
            List<PortalModel> items = portalModelHelper.queryAll();

            DebugTool.info("XTApplicationFragment", "" + items.size());
            portalModels.addAll(items);

            remoteAppList(1, false);
        }
    }

    /**
     * Reloads portalModels from the database inside the task's run, then rebuilds the grid and
     * redraws recommendations in success.
     */
    private void remoteGetPortalList(final PortalModel portalModel) {
        TaskManager.runInConcurrentTaskManager(null, new TaskManager.TaskRunnable<Object>() {
            @Override
            public void success(Object data) {
                refreshGridView();
                updateRecommendLayout(portalModel, 1);
            }

            @Override
            public void run(Object data) throws AbsException {
                List<PortalModel> items = portalModelHelper.queryAll();
                portalModels.clear();
                portalModels.addAll(items);
            }

            // A failed reload leaves the grid as it was.
            @Override
            public void fail(Object data, AbsException exception) {

            }
        });
    }

    private void updateRecommendLayout(PortalModel portalModel, int style) {
        if (style == 0) {
            addRecommandAppView(recommendPortalModels);
        } else {
            addRecommandAppView(recommendPortalModels);
        }

    }
    
    /**
     * Clears and refills the existing list so every holder of recommendPortalModels sees the new
     * content.
     */
    private void updateNewReccommedApps(List<PortalModel> datasInDatabase)
    { 
        recommendPortalModels.clear();
        recommendPortalModels.addAll(datasInDatabase);
     }

    /**
     * Rebuilds the recommendation area from scratch. An app is skipped when portalModels contains
     * it by equals or holds an entry with the same non-null app id; the first three that remain
     * become rows. Example: five recommendations with the second already on the grid give rows for
     * the first, third and fourth.
     */
    private synchronized void addRecommandAppView(List<PortalModel> recommendApps) {
        recommend_apps_layout.removeAllViews();
        int addedCount = 0;
        for (int i = 0; i < recommendApps.size(); i++) {

            final PortalModel item = recommendApps.get(i);

            if (item != null && !portalModels.contains(item)) {

                // 判断数据库应用列表中是否有cloud应用
                boolean contain = false;
                for (PortalModel app : portalModels) {
                    if (app.getAppId() != null && item.getAppId() != null
                            && app.getAppId().equals(item.getAppId())) {
                        contain = true;
                        break;
                    }
                }
              
                if (!contain) {
                    
                    // 显示推荐应用
                    View view = LayoutInflater.from(mActivity).inflate(R.layout.act_recommend_app_item, null, false);
                    ImageView recommend_app_icon = (ImageView) view.findViewById(R.id.recommend_app_icon);
                    TextView recommend_app_name = (TextView) view.findViewById(R.id.recommend_app_name);
                    TextView recommend_app_content = (TextView) view.findViewById(R.id.recommend_app_content);
                    TextView view_app_btn = (TextView) view.findViewById(R.id.view_app_btn);

                    ImageLoaderUtils.displayV8AppIconStyle(getActivity(), item.getAppLogo(),
                            recommend_app_icon, R.drawable.common_img_userpic_normal,
                            R.drawable.common_img_userpic_normal, true);
                    recommend_app_name.setText(item.getAppName());
                    recommend_app_content.setText(item.getAppNote());
                    view_app_btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The button's tag keeps the time of the last open. A missing tag
                            // reads as 0, which always opens; after that an open needs more than
                            // 1000 ms since the last one. Example: opened at 5000, a tap at 5600
                            // is ignored and one at 6200 opens again.
                            long time = System.currentTimeMillis();
                            String lastTime_ = "";
                            if (v.getTag() == null) {
                                lastTime_ = "0";
                            } else {
                                lastTime_ = v.getTag().toString();
                            }
                            long lastTime = 0;
                            try {
                                lastTime = Long.parseLong(lastTime_);
                            } catch (Exception e) {

                            }
                            if (lastTime != 0) {
                                if (time - lastTime > 1000) {
                                    Intent intent = new Intent();
                                    intent.putExtra("portal", item);
                                    intent.setClass(mActivity, AppDetailActivity.class);
                                    // Request code 1 routes the detail screen's result through
                                    // onActivityResult, which registers the app when RESULT_OK
                                    // comes back.
                                    startActivityForResult(intent, 1);
                                    TrackUtil.traceEvent(mActivity, "app_recommend_open");
                                    v.setTag(time);
                                }
                            } else {
                                Intent intent = new Intent();
                                intent.putExtra("portal", item);
                                intent.setClass(mActivity, AppDetailActivity.class);
                                startActivityForResult(intent, 1);
                                TrackUtil.traceEvent(mActivity, "app_recommend_open");
                                v.setTag(time);

                            }

                        }
                    });
                    recommend_apps_layout.addView(view);
                    addedCount++;
                    if (addedCount >= MAX_RECOMMEND_APPS) {
                        break;
                    }
                }

            }
        }

        // Header and count are hidden when no row was added; otherwise the label reads the
        // recommended-apps string followed by the count in parentheses, such as (2).
        if (addedCount < 1) {
            recomend_app_num.setVisibility(View.GONE);
            ll_recommend_app_num.setVisibility(View.GONE);
        } else {
            recomend_app_num.setVisibility(View.VISIBLE);
            ll_recommend_app_num.setVisibility(View.VISIBLE);
            recomend_app_num.setText(mActivity.getResources().getString(R.string.tuijianyingyong)
                    + '(' + addedCount + ')');
        }

        refreshSurfaceLayout();
    }

    private int recommendHeight = 0;

    /**
     * dp100 converted to pixels for the current density, for example 300 at a density of 3.
     */
    private int getSingleRecommendViewHeight() {

        recommendHeight = (int) mActivity.getResources().getDimension(R.dimen.dp100);

        return recommendHeight;
    }

    /**
     * Uses the height saved in prefs while no cell has been measured in this instance.
     */
    private int getTitleAppLayoutHeight() {
        if (singleAppLayoutHeight == 0) {
            singleAppLayoutHeight = (int) AppPrefs.getAppSingleLayoutHeight();
        }

        return singleAppLayoutHeight;

    }

    /**
     * Usable height below the title bar, computed once: screen height minus status bar, title bar
     * and footer. One recommendation row is then subtracted. Example: 1920 - 72 - 144 - 150 =
     * 1554, and 1554 - 300 = 1254.
     */
    private int initBlankHeight() {
        if (BLANK_HEIGHT == 10000) {
            DisplayMetrics metric = new DisplayMetrics();
            mActivity.getWindowManager().getDefaultDisplay().getMetrics(metric);
            int screenHeight = metric.heightPixels; // 屏幕高度（像素）

            int statusBarHeight = ActivityIntentTools.getWindowStatusBarHeight(mActivity);
            int titleBarHeight = ActivityIntentTools.getTitleBarHeight(mActivity);
            // The footer height comes from the host, which must be HomeMainFragmentActivity.
            int footerHeight = ((HomeMainFragmentActivity) mActivity).getFooterViewHeight();
            BLANK_HEIGHT = screenHeight - statusBarHeight - titleBarHeight - footerHeight;
        }

        int singleRecommendViewHeight = getSingleRecommendViewHeight();

        return (BLANK_HEIGHT - singleRecommendViewHeight);
    }

    private void refreshSurfaceLayout() {

        int recommendViewHeight = initBlankHeight();
        int adapterCount = adapter.getCount();
        int adapterViewHeight = 0;
        if ((adapterCount % 4) != 0) {
            int line = adapterCount / 4 + 1;
            adapterViewHeight = line * getTitleAppLayoutHeight();
        } else {
            int line = adapterCount / 4;
            adapterViewHeight = line * getTitleAppLayoutHeight();
        }

        // Every grid or recommendation update passes through here, so the first one ends the
        // loading indicator and shows the recommendation area.
        recommend_loading_layout.setVisibility(View.GONE);
        recommend_apps_layout.setVisibility(View.VISIBLE);
    }

    /**
     * Grid adapter. It binds title apps, user apps and the add button, switches between normal and
     * delete mode, and handles taps through its own onClick, which reads the model from the cell's
     * tag.
     */
    private class LocalAppGridAdapter extends BaseAdapter implements View.OnClickListener {

        private Context mContext;

        /**
         * Delete mode shows delete buttons on user apps and hides the add button.
         */
        private boolean isDelete = false;

        private List<PortalModel> mPortalModels;

        private List<PortalModel> mSortModels1;

        private List<PortalModel> mSortModels2;

        public LocalAppGridAdapter(Context context, List<PortalModel> mPortalModels) {
            this.mContext = context;
            this.mPortalModels = mPortalModels;
            this.mSortModels1 = new ArrayList<PortalModel>();
            this.mSortModels2 = new ArrayList<PortalModel>();
        }

        /**
         * Clears the adapter's own list, then copies datas into it, so datas must be a different
         * list object; the caller then calls notifyDataSetChanged.
         */
        public void setDatas(List<PortalModel> datas) {
            this.mPortalModels.clear();
            this.mPortalModels.addAll(datas);
        }

        @Override
        public int getCount() {
            return mPortalModels != null ? mPortalModels.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return mPortalModels != null ? (PortalModel) mPortalModels.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            final PortalModel item = mPortalModels.get(position);

            ViewHolder viewHolder;
            // Views are looked up once per inflated cell and reused through the tag when the grid
            // recycles the cell.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.local_apps_grid_item, null);
                viewHolder = new ViewHolder();
                viewHolder.app_log_iv = (ImageView) convertView.findViewById(R.id.ic_app_ico);
                viewHolder.app_name_tv = (TextView) convertView.findViewById(R.id.ic_app_name);
                viewHolder.local_del_btn = (ImageView) convertView.findViewById(R.id.local_del_btn);
                viewHolder.app_layout = (FrameLayout) convertView.findViewById(R.id.iv_app_layout);
                viewHolder.app_icon_layout = (LinearLayout) convertView.findViewById(R.id.app_icon_layout);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            BadgeView badgeView;
            // One BadgeView per cell, kept in the icon layout's tag so a recycled cell reuses it
            // instead of attaching another.
            Object object = viewHolder.app_icon_layout.getTag();
            if (object == null) {
                badgeView = new BadgeView(mContext, viewHolder.app_icon_layout);
                badgeView.setBadgePosition(2);

                viewHolder.app_icon_layout.setTag(badgeView);
            } else {
                badgeView = (BadgeView) object;
            }

            if (item.isNewApp()) {
                badgeView.show(R.drawable.common_img_new_app_normal);
            } else {
                badgeView.hide();
            }

            // A freshly inflated cell reports height 0 before layout, so the check repeats on each
            // bind until a laid-out cell gives a real height, which is then kept and saved.
            if (singleAppLayoutHeight == 0) {
                singleAppLayoutHeight = convertView.getHeight();
                AppPrefs.setAppSingleLayoutHeight(singleAppLayoutHeight);
            }
            // The cell's click handler reads the model back from this tag.
            viewHolder.app_layout.setTag(item);
            if (item == null) {
                return convertView;
            }

            // Visibility and long-click are reset on every bind because a recycled cell may still
            // carry settings from another app.
            viewHolder.app_name_tv.setVisibility(View.VISIBLE);
            viewHolder.local_del_btn.setVisibility(View.GONE);
            // 内置应用不能长按删除
            viewHolder.app_layout.setOnLongClickListener(null);
            if (isDelete()) {
                // Only user apps, with no default drawable and portal type 1, get a delete button.
                if (item.getDefaultDrawableId() == null && item.getPortalType().intValue() == 1) {
                    viewHolder.local_del_btn.setVisibility(View.VISIBLE);
                    viewHolder.local_del_btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            delApp(item);
                        }
                    });
                }
            }
            // In delete mode the add button's cell is hidden; it is recognised by a drawable id
            // plus the add_application label.
            if (isDelete() && item.getDefaultDrawableId() != null
                    && getString(R.string.add_application).equals(item.getAppName())) {
                convertView.setVisibility(View.GONE);
            } else {
                convertView.setVisibility(View.VISIBLE);
            }

            // The add button sets its drawable directly, other title apps load their drawable
            // through the image loader, and user apps load their logo URL with a fallback
            // drawable.
            if (item.getDefaultDrawableId() != null) {
                if (getString(R.string.add_application).equals(item.getAppName())) {
                    viewHolder.app_log_iv.setImageResource(Integer.parseInt(item.getDefaultDrawableId()));
                } else {
                    ImageLoaderUtils.displayV8AppIconStyle(mActivity,
                            Integer.parseInt(item.getDefaultDrawableId()), viewHolder.app_log_iv,R.drawable.app_img_app_normal_v8,R.drawable.app_img_app_normal_v8 ,true);
                }
            } else {
                item.imageStatus = status;

                ImageLoaderUtils.displayV8AppIconStyle(mActivity, item.getAppLogo(),
                        viewHolder.app_log_iv, R.drawable.app_img_app_normal_v8,R.drawable.app_img_app_normal_v8,true);
            }

            viewHolder.app_name_tv.setText(item.getAppName());

            if (item.getDefaultDrawableId() == null && item.getPortalType().intValue() == 1) {
                // Long-pressing a user app puts the whole grid in delete mode. Returning false
                // leaves the press unconsumed, so the click handler may still run; its delete-mode
                // checks keep a user app from opening.
                viewHolder.app_layout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View arg0) {
                        setDelete(true);
                        adapter.setDatas(portalModels);
                        adapter.notifyDataSetChanged();
                        refreshSurfaceLayout();
                        return false;
                    }
                });
            }

            viewHolder.app_layout.setOnClickListener(this);
            return convertView;
        }

        class ViewHolder {
            ImageView app_log_iv;

            ImageView local_del_btn;

            TextView app_name_tv;

            FrameLayout app_layout;

            LinearLayout app_icon_layout;
        }

        public boolean isDelete() {
            return isDelete;
        }

        public void setDelete(boolean isDelete) {
            this.isDelete = isDelete;
        }

        @Override
        public void onClick(View v) {
            PortalModel portalModel = (PortalModel) v.getTag();
            // Models without a default drawable are user apps; title apps and the add button go to
            // the drawable switch below.
            if (portalModel != null && portalModel.getDefaultDrawableId() == null) {
                // 其他应用
                if (!StringUtils.isBlank(portalModel.getPackageName()) && !isDelete()) {

                    // For one specific customer number and app name the tap does nothing.
                    if ("10000".equals(shellContext.getCurCust3gNo())
                            && "讯通".equals(portalModel.getAppName())) {
                        return;
                    }

                    // An installed app is opened through its client URI scheme; one that is not
                    // installed gets AppOperationsUtil.showAlter instead.
                    if (PortalUtil.getInstance(mActivity).isAppInstalled(portalModel.getPackageName())) {// 如果已安装该应用
                        String appClientSchema = portalModel.getAppClientSchema();
                        Uri uri = Uri.parse(appClientSchema);
                        Intent localIntent = new Intent();
                        localIntent.setData(uri);
                        Bundle localBundle = new Bundle();
                        String openId = UserPrefs.getOpenId();
                        String userId = UserPrefs.getUser().id;
                        String wbToken = UserPrefs.getToken();
                        String XTToken = AppSPConfigModule.getInstance().fetchString("openToken");
                        String wbTokenSecret = UserPrefs.getTokenSecret();
                        // Open id, user id, token, open token and token secret are joined by
                        // commas, DES-encrypted and Base64-encoded into the allLoginMsg extra. If
                        // encoding throws, the intent goes out without that extra.
                        String allLoginMsg = openId + "," + userId + "," + wbToken + "," + XTToken + ","
                                + wbTokenSecret;
                        try {
                            String tokenForOtherAppRow = Base64.encode(DESUtils.encrypt(
                                    allLoginMsg.getBytes("UTF-8"), "DES_KEY_PLACEHOLDER"));
                            localBundle.putString("allLoginMsg", tokenForOtherAppRow);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        localIntent.putExtras(localBundle);
                        // If starting by URI throws, the app is launched by package name with the
                        // same bundle.
                        try {
                            mActivity.startActivity(localIntent);
                        } catch (Exception e) {
                            PortalUtil.getInstance(mActivity).startApp(localBundle, portalModel.getPackageName());
                        }
                    } else {
                        AppOperationsUtil.showAlter(mActivity, portalModel);
                    }
                } else {
                    // Apps without a package name also get the alert, except in delete mode.
                    if (!isDelete())
                    {
                        AppOperationsUtil.showAlter(mActivity, portalModel);
                    }
                }
                if ("一呼百应".equals(portalModel.getAppName())) {
                    TrackUtil.traceEvent(mActivity, "app_mass_response_open");
                }

                TrackUtil.traceEvent(mActivity, "app_open");
            } else {
                // Title apps and the add button carry a drawable resource id, and that id picks
                // the action.
                int drawableId = Integer.parseInt(portalModel.getDefaultDrawableId());
                Intent intent = new Intent();
                switch (drawableId) {
                    // 内置应用处理
                    case R.drawable.app_img_daiban_normal:
                        // Tasks and check-in need the connection check; a failed check returns
                        // before the new badge is cleared.
                        if (!RegisterFlowUtil.getInstance().checkIfMelveNixConnected(mActivity, true)) {
                            return;
                        }
                        ActivityIntentTools.gotoActivityNotFinish(mActivity, TodoActivity.class);
                        TrackUtil.traceEvent(mActivity, "app_tasks_open");
                        AppPrefs.setIsAppTaskNew(false);
                        break;
                    case R.drawable.app_img_qiandao_normal:
                        if (!RegisterFlowUtil.getInstance().checkIfMelveNixConnected(mActivity, true)) {
                            return;
                        }
                        // 第一次进签到先看使用提示，提示页再进签到
                        intent.setClass(mActivity, UserPrefs.ms_isFirstLogin() ? MobileCheckInActivity.class : MobileSignUsingHintActivity.class);
                        UserPrefs.ms_setFirstLogin(true);
                        startActivity(intent);
                        TrackUtil.traceEvent(mActivity, "app_signin_open");
                        break;
                    case R.drawable.message_img_public_normal:
                        intent.setClass(mActivity, PublicSubscriptionActivity.class);
                        startActivity(intent);
                        break;
                    case R.drawable.app_scan:
                        startActivity(new Intent(mActivity, QrCodeCameraPreviewActivity.class));
                        break;
                    case R.drawable.college_img_public_normal:
                        gotoPublicSubscriptionActivity();
                        break;
                    case R.drawable.inbox_btn_document_press:
                        Intent intentFile = new Intent(mActivity, MyFileActivity.class);
                        intentFile.putExtra("titleName", getString(R.string.wodewenjian));
                        startActivity(intentFile);

                        TrackUtil.traceEvent(mActivity, "app_myfile");
                        AppPrefs.setIsAppFileNew(false);
                        break;
                    case R.drawable.app_img_tianjia_normal:
                        gotoAddAppActivity();
                        break;
                    case R.drawable.app_img_saoyisao_normal:
                        intent.setClass(mActivity, QrCodeCameraPreviewActivity.class);
                        startActivity(intent);
                        TrackUtil.traceEvent(mActivity, "shortcut_scan_open", "应用打开");
                        break;
                    default:
                        break;
                }
                // Clears the new badge after any title-app tap that did not return early.
                deleteNewApp(portalModel);
            }
        }

    }

    /**
     * Pushes portalModels, which already ends with the add button, back into the adapter.
     */
    private void addBtn() {

        adapter.setDatas(portalModels);
        adapter.notifyDataSetChanged();

    }

    /**
     * Records the app in deleteitem for the handler, then asks the server to detach it; local
     * state changes only after the server agrees.
     */
    private void delApp(PortalModel item) {
        deleteitem = item;

        if (null != portalModels)
        {
            remoteDelAppFromUser(item);
        }
    }

    private void remoteDelAppFromUser(final PortalModel item) {
        AppDelFromUserRequest addApp = new AppDelFromUserRequest();
        addApp.setAppIds(item.getAppId());

        // Apps of type 101 send an extra flag with the request.
        if (item.getAppType() == 101) {
            addApp.setIsyunapp("1");
        }

        NetInterface.doSimpleHttpRemoter(addApp, new OpenResponse(), new AsynCallback<Response>() {
            @Override
            public void callback(Response r) {
                if (r.isOk()) {

                    // Message 2 makes the handler run deletLocalAppData with deleteitem.
                    handler.sendEmptyMessage(2);
                    Toast.makeText(getActivity(), getString(R.string.yuanchengshanchuyichenggong), Toast.LENGTH_LONG)
                            .show();
                } else {
                    Toast.makeText(getActivity(), getString(R.string.yiluoyichangshanchushibai), Toast.LENGTH_LONG)
                            .show();
                }
            }
        });

    }

  

    /**
     * Deletes only user apps from the database on a background thread, then redraws
     * recommendations on the UI thread, so a removed app can be recommended again.
     */
    private void deleteAppInDatabase(final PortalModel portalModel) {
        AsyncTaskUtils.executeAsyncTask(new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                if (portalModel.getDefaultDrawableId() == null && portalModel.getPortalType().intValue() == 1)
                {
                    portalModelHelper.delete(portalModel);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                updateRecommendLayout(portalModel, 0);
            }
        });
    }

    private void gotoAddAppActivity() {
        Intent intent = new Intent();
        intent.setClass(mActivity, AddAppActivity.class);
        startActivityForResult(intent, 1);
    }

    /**
     * Opens app search with request code 1, so a chosen app comes back through onActivityResult.
     */
    private void gotoSearchAppActivity() {

        Intent intent = new Intent();
        intent.setClass(mActivity, ApplicationAllSearchActivity.class);
        startActivityForResult(intent, 1);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isRun = false;
        BusProvider.unregister(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                // -1 is Activity.RESULT_OK. The returned id is looked up locally; a found app is
                // registered with the server, and in every case the grid is reloaded from the
                // database.
                if (-1 == resultCode) {
                    String appId = data.getStringExtra(APP_ID);

                    PortalModel item = portalModelHelper.query(appId);
                    if (item != null) {
                        remoteAddAppToUser(item);
                    }
                    remoteGetPortalList(item);
                    // An app with a package that is not installed gets an install prompt unless
                    // its type is 2, 4 or 5.
                    if ((item != null) && !StringUtils.isBlank(item.getPackageName())
                            && !PortalUtil.getInstance(mActivity).isAppInstalled(item.getPackageName())) {
                        if ( (item.getAppType() != 2)&&(item.getAppType() != 4) && (item.getAppType() != 5)) {
                            AppOperationsUtil.showInstallDialog(mActivity, item);
                        }
                    }
                } else {
                    // 应用中心（云应用商店）添加的应用已记在本地，不带结果返回：重新载入
                    remoteGetPortalList(null);
                }

                break;
        }
    }

    @Override
    public void onClick(View v) {

        int vId = v.getId();
        switch (vId) {

            case R.id.main_app_grlayout:
                if (adapter != null) {
                    if (adapter.isDelete()) {
                        reloadAndNotify();
                    }
                }
                break;
        }

    }

    /**
     * Back press first leaves delete mode; only outside it does the host move the task to the
     * background.
     */
    public void onBackPress() {

        if (adapter != null && adapter.isDelete()) {
            reloadAndNotify();
        } else {
            ((HomeMainFragmentActivity) mActivity).moveTaskToBack();
        }
    }

    private void gotoPublicSubscriptionActivity() {
        Intent intent = new Intent();
        intent.setClass(mActivity, PublicSubscriptionActivity.class);
        startActivity(intent);
    }

    /**
     * Replaces the first portalModels entry whose default drawable id matches, which is the title
     * app with that drawable; user apps have no drawable id and never match.
     */
    private void updateNewApp(PortalModel portalModel) {
        String appDrawableId = portalModel.getDefaultDrawableId();
        if (appDrawableId != null) {
            for (int i = 0; i < portalModels.size(); i++) {
                String defaultDrawableId_ = portalModels.get(i).getDefaultDrawableId();
                if (appDrawableId.equals(defaultDrawableId_)) {
                    portalModels.set(i, portalModel);
                    break;
                }
            }
        }
    }

    /**
     * 调用 APP 消失新应用；
     * 
     * @param portalModel
     */
    private void deleteNewApp(PortalModel portalModel) {
        // The adapter's list holds the same model objects, so clearing the flag is enough for
        // notifyDataSetChanged to hide the badge.
        if (portalModel != null) {
            if (portalModel.isNewApp()) {
                portalModel.setIsNewApp(false);
                updateNewApp(portalModel);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Starts the load chain: default apps from the server are written to the database with portal
     * type 0, then the grid and recommendations are rebuilt.
     */
    public void remoteGetDefaultLightApp() {
        DefaultLightAppRequest defaultLightAppRequest = new DefaultLightAppRequest();
        defaultLightAppRequest.setMID(Me.get().open_eid);
        defaultLightAppRequest.setUserName(shellContext.getCurUserName());
        NetInterface.doSimpleHttpRemoter(defaultLightAppRequest, new DefaultLightAppResponse(),
                new AsynCallback<Response>() {
                    @Override
                    public void callback(Response r) {
                        if (r.isOk()) {
                            DefaultLightAppResponse resp = (DefaultLightAppResponse) r;

                            final List<PortalModel> datalist = resp.getApps();

                            addDefaultAppsToDatabase(datalist, 0);
                        }
                    }
                });
    }

    /**
     * app_type 1 fetches recommendations, stores them in the recommendation table, copies them to
     * recommendPortalModels and draws them. app_type 0 marks the first local install for the
     * current customer number and rebuilds from the database.
     */
    private void remoteAppList(final int app_type,boolean isPortalAppFirst) {
        AppAcquireRequest appAcquireRequest = new AppAcquireRequest();
        appAcquireRequest.setAppType(app_type);
        appAcquireRequest.setMID(Me.get().open_eid);
        appAcquireRequest.setUserName(shellContext.getCurUserName());
        AppAcquireResponse acquireResponse = new AppAcquireResponse();
        acquireResponse.setApp_type(app_type);
        if (isPortalAppFirst)
        {
            acquireResponse.setFirst(isPortalAppFirst);
        }
        NetInterface.doSimpleHttpRemoter(appAcquireRequest, new AppAcquireResponse(), new AsynCallback<Response>() {
            @Override
            public void callback(final Response r) {
                if (r.isOk()) {
                    if (app_type == 0) {
                        ShellSPConfigModule
                                .getInstance()
                                .putBoolean(
                                        ShellContextParamsModule.getInstance().getCurCust3gNo(),
                                        "installed_app_first_local", true);
                        PortalUtil.index = 1;
                        initFirstShowingViews();
                    } else if (app_type == 1) {
                        AppAcquireResponse resp = (AppAcquireResponse) r;
                        List<PortalModel> datalist = resp.getApps();
                        recommendDaoHelper.bulkInsert(datalist);
                        updateNewReccommedApps(datalist);
                        addRecommandAppView(recommendPortalModels);
                    }
                }
            }
        });

    }

    /**
     * 添加从服务端拉取的应用到数据库
     * 
     * @param portalModels
     * @param portalType
     */
    private void addDefaultAppsToDatabase(final List<PortalModel> portalModels, final int portalType) {
        // The insert runs on a background thread and onPostExecute on the UI thread after it, so
        // initFirstShowingViews already sees the new rows.
        AsyncTaskUtils.executeAsyncTask(new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                portalModelHelper.insertAppointedApps(portalModels, portalType);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                initFirstShowingViews();
                if (NetworkUtils.isNetConnect(mActivity)) {
                    // The user's own app list is then fetched, which reloads the grid a second
                    // time.
                    remoteAppToUser(portalType);
                }
            }
        });
    }

    /**
     * Shows the file tips dialog once: the pref is cleared before showing, and the dialog is
     * created on first need and reused.
     */
    private void checkShowShareTips() {
        if (AppPrefs.getIsNeedShowMyFileTips()) {
            AppPrefs.setIsNeedShowMyFileTips(false);

            if (mTipsApplicationMyFileDialog == null) {
                mTipsApplicationMyFileDialog = new TipsApplicationMyFileDialog(mActivity);
            }
            mTipsApplicationMyFileDialog.show();
        }
    }

    /**
     * Registers the app with the user's account on the server; the response does not change local
     * state.
     */
    private void remoteAddAppToUser(PortalModel item) {
        AppAddToUserRequest addApp = new AppAddToUserRequest();
        addApp.setAppIds(item.getAppId());

        NetInterface.doSimpleHttpRemoter(addApp, new OpenResponse(), new AsynCallback<Response>() {
            @Override
            public void callback(Response r) {
                if (!r.isOk()) {

                }
            }
        });

    }
}
