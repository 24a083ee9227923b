/*
 * Shows the name, version, description and logo of one PortalModel passed in the intent extra
 * "portal". When the app's id is already in the local added-apps store, the add button is disabled
 * with a different label; otherwise a click inserts the model in the background. After the insert
 * it returns RESULT_OK with the app id in "app_id" and closes.
 */
package com.dornemex.eas.eclite.ui.portal;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvenix.android.dao.XTAppChooseDaoHelper;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.AsyncTaskUtils;
import com.melvenix.android.util.StringUtils;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.model.PortalModel;
import com.dornemex.eas.eclite.ui.image.lib.ImageUitls;

/**
 * 功  能：应用中心上的应用描述的界面
 */

public class AppDetailActivity extends SwipeBackActivity {

    //应用名字文字信息
    private TextView portal_app_title_txt;
    //应用的版本的文字信息
    private TextView portal_ver_txt;
    //应用的描述文字信息
    private TextView portal_app_detail_con;
    //应用的图标
    private ImageView detail_app_img;
    //添加应用按钮
    private Button add_app_btn;
    //已添加应用的数据库操作
    private XTAppChooseDaoHelper appChooseDaoHelper;
    //封装的Model信息
    private PortalModel portalModel;

    //图片加载的状态信息
    private ImageUitls.ImageStatus status = ImageUitls.ImageStatus.IMAGELOGO;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_app_details_layout);
        //初始化
        appChooseDaoHelper = new XTAppChooseDaoHelper("");

        //初始化控件
        initFindViews();
        //初始化数据
        initViewsValue();
        //初始化事件
        initViewsEvent();
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        //设置标题头的属性信息
        getTitleBar().setTopTitle(R.string.appinfo_detail);
        //隐藏右侧按钮
        getTitleBar().setRightBtnStatus(View.INVISIBLE);
    }

    //初始化控件信息
    private void initFindViews() {
        portal_app_title_txt = (TextView) findViewById(com.dornemex.eas.eclite.ui.R.id.portal_app_title_txt);
        portal_ver_txt = (TextView) findViewById(com.dornemex.eas.eclite.ui.R.id.portal_ver_txt);
        portal_app_detail_con = (TextView) findViewById(com.dornemex.eas.eclite.ui.R.id.portal_app_detail_con);
        detail_app_img = (ImageView) findViewById(com.dornemex.eas.eclite.ui.R.id.detail_app_img);
        add_app_btn = (Button) findViewById(com.dornemex.eas.eclite.ui.R.id.add_app_btn);
    }

    //初始化数据
    private void initViewsValue() {
        //获取PortalModel
        portalModel = (PortalModel) getIntent().getExtras().getSerializable("portal");
        // Without a model the fields keep their layout defaults, and the add button's click check
        // skips the insert.
        if (portalModel != null) {
            setPortModelDetails();
            // The image status is set on the model before its logo is loaded, with a placeholder
            // drawable shown meanwhile.
            portalModel.imageStatus = status;
            ImageLoaderUtils.displayImage(getApplicationContext(), portalModel.getAppLogo(), detail_app_img, R.drawable.app_img_app_normal, false, 20);
        }
    }

    //初始化监听器
    private void initViewsEvent() {
        add_app_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The insert only runs when there is a model and the text form of its app id has
                // text.
                if (portalModel != null && StringUtils.hasText(String.valueOf(portalModel.getAppId()))) {
                    addAppToDatabase(portalModel);
                }
            }
        });
    }

    //将应用添加到数据库
    private void addAppToDatabase(final PortalModel portalModel) {

        // The insert runs off the main thread; onPostExecute then runs on the UI thread, so the
        // result is set and the screen closed only after the insert returns.
        AsyncTaskUtils.executeAsyncTask(new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                appChooseDaoHelper.bulkInsert(portalModel);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                Intent intent = new Intent();
                // The id is sent back as a string, so the caller receives the new app's id.
                intent.putExtra("app_id", String.valueOf(portalModel.getAppId()));
                setResult(RESULT_OK, intent);

                finish();
            }
        }, new Void[0]);


    }

    private void setPortModelDetails() {
        String name = portalModel.getAppName();
        String version = portalModel.getAppClientVersion();
        String detail = portalModel.getAppNote();
        // A missing value or the literal text "null" is shown as empty, and the same rule is
        // applied to version and description.
        if (StringUtils.hasText(name) && !("null".equals(name))) {
            portal_app_title_txt.setText(name);
        } else {
            portal_app_title_txt.setText("");
        }
        if (StringUtils.hasText(version) && !("null".equals(version))) {
            portal_ver_txt.setText(version);
        } else {
            portal_ver_txt.setText("");
        }
        if (StringUtils.hasText(detail) && !("null".equals(detail))) {
            portal_app_detail_con.setText(detail);
        } else {
            portal_app_detail_con.setText("");
        }
        // Looks the app up by its id in string form; any stored row means it was already added, so
        // the button is locked.
        PortalModel item = appChooseDaoHelper.query(String.valueOf(portalModel.getAppId()));
        if (item != null) {
            add_app_btn.setText(R.string.btn_add1);
            add_app_btn.setEnabled(false);
            add_app_btn.setBackgroundResource(R.drawable.app_btn_add_disable);
        } else {
            add_app_btn.setText(R.string.btn_add);
            add_app_btn.setEnabled(true);
            add_app_btn.setBackgroundResource(R.drawable.selector_app_btn_view);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
