package com.melvenix.android.ui.activity;

import android.os.Bundle;
import android.view.View;

import com.melvenix.android.config.RuntimeConfig;
import com.melvenix.android.network.GJHttpCallBack;
import com.melvenix.android.network.HttpClientKDCommonPostPacket;
import com.melvenix.android.network.HttpManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.RegisterFlowUtil;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.client.R;

/**
 * 退出工作圈（非公司圈）：确认后退出当前工作圈并注销登录
 */
public class QuitWorkPlaceActivity extends SwipeBackActivity implements View.OnClickListener {

    private View mQuitBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_quit_workplace);
        mQuitBtn = findViewById(R.id.quit_workplace_btn);
        mQuitBtn.setOnClickListener(this);
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        mTitleBar.setTopTitle(R.string.quit_workplace_title);
        mTitleBar.setRightBtnStatus(View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        mQuitBtn.setEnabled(false);
        HttpClientKDCommonPostPacket packet = new HttpClientKDCommonPostPacket(true);
        packet.mInterfaceUrl = "/network/quit.json";
        packet.mHttpParameters.put("network_id", RuntimeConfig.getNetwork());
        HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(packet, this,
                new GJHttpCallBack<HttpClientKDCommonPostPacket>() {
                    @Override
                    public void onSuccess(int id, HttpClientKDCommonPostPacket resultPacket) {
                        RegisterFlowUtil.getInstance().userLogout(QuitWorkPlaceActivity.this);
                        finish();
                    }

                    @Override
                    public void onFail(int id, HttpClientKDCommonPostPacket errorPacket, AbsException err) {
                        mQuitBtn.setEnabled(true);
                        ToastUtils.showMessage(QuitWorkPlaceActivity.this, getString(R.string.occuer_error));
                    }
                });
    }
}
