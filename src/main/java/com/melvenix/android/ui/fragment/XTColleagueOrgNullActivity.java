/*
 * Shows guidance when the organisation has no structure yet, with content chosen by the IsAdmin
 * extra, which counts as true when absent. onCreate reads the flag, finds the views, fills them
 * and then wires the button, so the fields must be found before the other two steps run. Admins
 * see the management panel, whose button opens group management; others see only the personal
 * guidance text, and the button is hidden.
 */
package com.melvenix.android.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.AppOperationsUtil;
import com.melvenix.client.R;
import com.dornemex.xuntong.lightapp.runtime.LightAppJump;

public class XTColleagueOrgNullActivity extends SwipeBackActivity {

    public static final String BUNDLE_ISADMIN = "IsAdmin"; // 点击通信录查看企业人员是否管理员

    private LinearLayout ly_include;// 通信录引导
    private LinearLayout ly_manage;// 引导管理

    private TextView tv_manage_title;// 管理号
    private Button btn_manage_set;// 创建企业，管理企业按钮 展示
    private TextView tv_manage_ts;// 引导标题
    private TextView tv_manage_content;// 引导内容

    private TextView tv_person_content;// 个人引导

    private Activity that;

    private boolean isAdmin;

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.colleague_org_null_include_layout);
        that = this;
        // Expects the launching intent to carry extras; a missing flag counts as admin.
        isAdmin = getIntent().getExtras().getBoolean(BUNDLE_ISADMIN, true);
        initFindViews();
        initViewsValue();
        initViewsEvent();
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        getTitleBar().setTopTitle(getString(R.string.zuzhi));
        getTitleBar().setRightBtnText(getString(R.string.close));
        // Back simply closes; the right button closes with RESULT_OK so the caller can tell the
        // two apart.
        getTitleBar().setTopLeftClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        getTitleBar().setTopRightClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    public void initFindViews() {
        tv_person_content = (TextView) findViewById(R.id.tv_person_content);
        tv_manage_title = (TextView) findViewById(R.id.tv_manage_title);
        tv_manage_ts = (TextView) findViewById(R.id.tv_manage_ts);
        tv_manage_content = (TextView) findViewById(R.id.tv_manage_content);
        btn_manage_set = (Button) findViewById(R.id.btn_manage_set);
        ly_manage = (LinearLayout) findViewById(R.id.ly_manage);
        ly_include = (LinearLayout) findViewById(R.id.ly_include);
    }

    public void initViewsEvent() {

        btn_manage_set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Non-admins close the screen instead, though initViewsValue hides the button for
                // them.
                if (isAdmin) {
                    LightAppJump.gotoGroupManage(that);
                } else {
                    finish();
                }
            }
        });

    }

    public void initViewsValue() {
        ly_include.setBackgroundColor(getResources().getColor(R.color.common_all_bg));

        StringBuilder sbMag = new StringBuilder();

        // Admin branch: the management panel and its button are shown, while the hint and the note
        // content are hidden.
        if (isAdmin) {
            tv_person_content.setVisibility(View.GONE);
            ly_manage.setVisibility(View.VISIBLE);

            tv_manage_ts.setVisibility(View.GONE);
            btn_manage_set.setText(getResources().getString(R.string.colleague_org_str_btn));
            sbMag.append(getString(R.string.note11));
            // Html.fromHtml renders markup in the string resource before it is set.
            tv_manage_content.setText(Html.fromHtml(sbMag.toString()));
            tv_manage_content.setVisibility(View.GONE);
        } else {
            tv_person_content.setVisibility(View.VISIBLE);
            ly_manage.setVisibility(View.GONE);
            sbMag.append(getString(R.string.note12));
            // The guidance text and the "通知管理员" label are handed to AppOperationsUtil to set up
            // tv_person_content.
            AppOperationsUtil.init(that, tv_person_content,
                    SpannableString.valueOf(Html.fromHtml(sbMag.toString())), "通知管理员");
            btn_manage_set.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
