/*
 * Lists enterprise apps and marks the ones already added. On view creation it reads the added IDs
 * and a cached JSON app list on a background task, and it also requests the full list from the
 * cloud. When that request succeeds it simply runs loadLocalApps again, so what is shown always
 * comes from the cache key, never from the response object. The two lists are shared with the
 * adapter by reference and are refilled in place on the task's success callback. The search entry
 * starts a search screen through the host activity.
 */
package com.dornemex.eas.eclite.ui.portal;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.melvenix.android.dao.XTAppChooseDaoHelper;
import com.melvenix.android.network.TaskManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.ui.KDBaseFragment;
import com.melvenix.android.ui.adapter.XTApplicationAdapter;
import com.melvenix.android.ui.fragment.XTApplicationFragment;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.PortalModel;
import com.dornemex.eas.eclite.support.net.NetInterface;
import com.dornemex.eas.eclite.support.net.Response;
import com.dornemex.eas.eclite.ui.async.AsynCallback;
import com.dornemex.emp.net.message.mcloud.AppAcquireRequest;
import com.dornemex.emp.net.message.mcloud.AppAcquireResponse;
import com.dornemex.emp.shell.module.ShellContextParamsModule;
import com.dornemex.emp.shell.module.ShellSPConfigModule;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用中心的企业应用列表：先显示缓存的可添加应用，再从云端刷新；已添加的应用标为已添加
 */
public class EnterpriseAppFragment extends KDBaseFragment implements View.OnClickListener {

    /**
     * The adapter holds this same instance, so it must be cleared and refilled, never reassigned.
     */
    private List<PortalModel> mPortalModels = new ArrayList<PortalModel>();
    /**
     * Shared with the adapter in the same way as mPortalModels.
     */
    private List<String> mLocalAddedAppIds = new ArrayList<String>();
    private XTAppChooseDaoHelper mAppChooseDaoHelper;
    private XTApplicationAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fag_enterprise_app, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAppChooseDaoHelper = new XTAppChooseDaoHelper("");
        mAdapter = new XTApplicationAdapter(getActivity(), mPortalModels, mLocalAddedAppIds, mAppChooseDaoHelper, false);
        ((ListView) view.findViewById(R.id.enterprise_app_list)).setAdapter(mAdapter);
        view.findViewById(R.id.enterprise_app_search).setOnClickListener(this);
        loadLocalApps();
        remoteAppList();
    }

    @Override
    public void onClick(View v) {
        // 结果由AddAppActivity（请求码1）处理
        getActivity().startActivityForResult(new Intent(getActivity(), ApplicationAllSearchActivity.class), 1);
    }

    /**
     * 读取已添加的应用与缓存的可添加应用
     */
    private void loadLocalApps() {
        TaskManager.runInConcurrentTaskManager(null, new TaskManager.TaskRunnable<Object>() {
            // These task fields carry data from run to success. apps stays null when the cache is
            // empty or unparsable.
            List<String> addedIds;
            List<PortalModel> apps;

            @Override
            public void run(Object data) throws AbsException {
                addedIds = mAppChooseDaoHelper.queryAllAppID();
                // The document helper ID is added to the list, so that entry always counts as
                // added even though it is not in the table.
                addedIds.add(XTApplicationFragment.DOCUMENT_HELPER_ID);
                // The cache key is scoped by open_eid, so each enterprise has its own cached list.
                String localApps = ShellSPConfigModule.getInstance().fetchString(Me.get().open_eid, "app_can_added_key");
                if (localApps != null && localApps.length() > 0) {
                    try {
                        apps = AppAcquireResponse.decodeAppJson(new JSONArray(localApps));
                    } catch (Exception e) {
                        apps = null;
                    }
                }
            }

            @Override
            public void success(Object data) {
                // The task can finish after the fragment is detached, and in that case nothing is
                // touched.
                if (getActivity() == null) {
                    return;
                }
                mLocalAddedAppIds.clear();
                mLocalAddedAppIds.addAll(addedIds);
                mPortalModels.clear();
                // With no cached apps the list ends up empty, while the added IDs are still
                // refreshed.
                if (apps != null) {
                    mPortalModels.addAll(apps);
                }
                mAdapter.setLocalAddedAppIds(mLocalAddedAppIds);
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void fail(Object data, AbsException exception) {
            }
        });
    }

    /**
     * 从云端取企业应用（结果同时写入缓存）
     */
    private void remoteAppList() {
        AppAcquireRequest request = new AppAcquireRequest();
        request.setAppType(AppAcquireRequest.APP_TYPE_ALL);
        request.setMID(Me.get().open_eid);
        request.setUserName(ShellContextParamsModule.getInstance().getCurUserName());
        AppAcquireResponse response = new AppAcquireResponse();
        response.setApp_type(AppAcquireRequest.APP_TYPE_ALL);
        response.setFirst(false);
        NetInterface.doSimpleHttpRemoter(request, response, new AsynCallback<Response>() {
            @Override
            public void callback(Response r) {
                // A failed request changes nothing, so the cached list stays on screen.
                if (r.isOk() && getActivity() != null) {
                    loadLocalApps();
                }
            }
        });
    }
}
