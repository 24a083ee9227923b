/*
 * Shows a list of portal apps, each row with an icon, a name and one button whose label and action
 * depend on whether the app's id is in the locally added id list. Tapping a row opens a
 * public-info screen for apps of type 5 and an app detail screen for the rest. Tapping the button
 * launches an added app if its package is installed, and otherwise shows an alert. For an app not
 * yet added, it stores the app through the helper on a background task, then returns its id to the
 * caller as RESULT_OK and finishes the host activity. Every click path casts mContext to Activity,
 * so the adapter must be built with an Activity.
 */
package com.melvenix.android.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvenix.android.dao.XTAppChooseDaoHelper;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.AppOperationsUtil;
import com.melvenix.android.util.AsyncTaskUtils;
import com.melvenix.android.util.StringUtils;
import com.melvenix.android.util.TrackUtil;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.model.PortalModel;
import com.dornemex.eas.eclite.ui.utils.PortalUtil;

import java.util.List;

public class XTApplicationAdapter extends BaseAdapter {
    private Context mContext;
    private List<PortalModel> mPortalModel;
    /**
     * Ids are matched as the text String.valueOf gives for getAppId, so 42 must be stored as "42";
     * a null list counts as nothing added.
     */
    private List<String> mLocalAddedAppIds;
    private XTAppChooseDaoHelper helper;
    /**
     * Only picks which tracking event name an add tap records.
     */
    private boolean isfromSearchActivity;

    public XTApplicationAdapter(Context context, List<PortalModel> portalModel, List<String> localAddedAppIds, XTAppChooseDaoHelper helper, boolean isfromSearchActivity) {
        mContext = context;
        mPortalModel = portalModel;
        mLocalAddedAppIds = localAddedAppIds;
        this.helper = helper;
        this.isfromSearchActivity = isfromSearchActivity;
    }

    /**
     * Only swaps the reference, so the caller must call notifyDataSetChanged for the list to
     * redraw.
     */
    public void setPortalModels(List<PortalModel> portalModel) {
        this.mPortalModel = portalModel;
    }

    public void setLocalAddedAppIds(List<String> localAddedAppIds) {
        this.mLocalAddedAppIds = localAddedAppIds;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows, so the list then never asks getView for a row.
        return null != mPortalModel ? mPortalModel.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return null != mPortalModel ? mPortalModel.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not stay with an app when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final PortalModel portalModel = mPortalModel.get(position);
        final String appId = String.valueOf(portalModel.getAppId());
        PortalModelHolder portalModelHolder;
        // A recycled row already carries its holder in its tag, so the findViewById lookups run
        // once per inflated row.
        if (null == convertView) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.act_application_list_item, null);
            portalModelHolder = new PortalModelHolder();
            portalModelHolder.app_name = (TextView) convertView.findViewById(R.id.app_name);
            portalModelHolder.app_icon = (ImageView) convertView.findViewById(R.id.app_icon);
            portalModelHolder.list_add_app_btn = (Button) convertView.findViewById(R.id.list_add_app_btn);
            convertView.setTag(portalModelHolder);
        } else {
            portalModelHolder = (PortalModelHolder) convertView.getTag();
        }
        setPortalModelItem(portalModelHolder, portalModel);
        // Both listeners are set again on every bind because a recycled row may now show a
        // different app; they capture this bind's final portalModel and appId.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (portalModel.getAppType() == 5) {
                    AppOperationsUtil.gotoPublicInfoActivity((Activity) mContext, portalModel.getPid());
                } else {
                    ActivityIntentTools.gotoAppDetailActivity((Activity) mContext, portalModel);
                }
            }
        });

        // The label is reset on each bind so a recycled button does not keep the previous row's
        // label.
        if (null != mLocalAddedAppIds && mLocalAddedAppIds.contains(appId)) {
            portalModelHolder.list_add_app_btn.setText(R.string.open);
        } else {
            portalModelHolder.list_add_app_btn.setText(R.string.add);
        }
        portalModelHolder.list_add_app_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (null != portalModel && StringUtils.hasText(appId)) {
                    if (mLocalAddedAppIds != null && mLocalAddedAppIds.contains(appId)) {
                        // An added app opens only when it has a package name and that package is
                        // installed; otherwise the alert is shown instead.
                        if (StringUtils.hasText(portalModel.getPackageName())
                                && PortalUtil.getInstance(mContext).isAppInstalled(portalModel.getPackageName())) {
                            PortalUtil.getInstance(mContext).startActivity(portalModel.getPackageName(), portalModel.getAppType());
                        } else {
                            AppOperationsUtil.showAlter((Activity) mContext, portalModel);
                        }
                    } else {
                        //添加按钮
                        if (portalModel.getAppType() == 5) {
                            AppOperationsUtil.gotoPublicChatActivity((Activity) mContext,
                                    portalModel.getPid(), 2, new AppOperationsUtil.Callback() {

                                        @Override
                                        public void onSuccess(PersonDetail item) {
                                            addAppToDatabase(portalModel);
                                        }
                                    });

                        } else {
                            addAppToDatabase(portalModel);
                        }
                        // The tracking event fires right after the add tap, before the background
                        // insert has finished.
                        if (isfromSearchActivity) {
                            TrackUtil.traceEvent(mContext, "app_addby_search");
                        } else {
                            TrackUtil.traceEvent(mContext, "app_addby_list");
                        }
                    }
                }
            }
        });
        return convertView;
    }


    /**
     * bulkInsert runs in doInBackground, off the main thread. onPostExecute runs on the main
     * thread, so setting the result and finishing the activity happens only after the insert
     * returns; app id 42 comes back as the extra "42".
     */
    private void addAppToDatabase(final PortalModel portalModel) {
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                helper.bulkInsert(portalModel);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                Intent intent = new Intent();
                intent.putExtra("app_id", String.valueOf(portalModel.getAppId()));
                ((Activity) mContext).setResult(Activity.RESULT_OK, intent);
                ((Activity) mContext).finish();
            }
        };
        AsyncTaskUtils.executeAsyncTask(task);
    }

    private void setPortalModelItem(PortalModelHolder portalModelHolder, PortalModel portalModel) {
        String name = portalModel.getAppName();
        // The logo loads without caching, and the app placeholder drawable stands in until it
        // arrives or if it fails.
        ImageLoaderUtils.displayImageNoCache(mContext, portalModel.getAppLogo(), portalModelHolder.app_icon, R.drawable.app_img_app_normal, null);
        portalModelHolder.app_name.setText(name);
    }

    /**
     * Caches a row's three views so rebinding a recycled row skips the view lookups.
     */
    private class PortalModelHolder {
        private TextView app_name;
        private ImageView app_icon;
        private Button list_add_app_btn;
    }
}
