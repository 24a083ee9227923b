/*
 * Leaves a workplace after asking the server whether the user must first hand over admin rights. A
 * click disables the button and sends that check. A true result opens a person picker whose chosen
 * ids go along with the quit request; otherwise the plain quit request is sent. Each failure and a
 * cancelled picker re-enable the button, so it stays disabled only while a request or the picker
 * is pending. A successful quit switches to the first COMPANY network.
 */
package com.melvenix.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.melvenix.android.domain.Network;
import com.melvenix.android.network.GJHttpCallBack;
import com.melvenix.android.network.HttpClientKDCommonGetPacket;
import com.melvenix.android.network.HttpClientKDCommonPostPacket;
import com.melvenix.android.network.HttpManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.packet.account.AccountBusinessPacket;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.fragment.NetworkAllFragment;
import com.melvenix.android.util.PersonContactSelectUtil;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.client.R;

/**
 * 退出工作圈（非公司圈）：确认后先问是否要转让管理权，要时选下一任管理员再退出；退出后回到本公司
 */
public class QuitWorkPlaceActivity extends SwipeBackActivity implements View.OnClickListener {

    /**
     * Request code for the person picker, matched in onActivityResult.
     */
    private static final int REQ_NEXT_ADMIN = 1;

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
        // Disabled first so repeated taps cannot start parallel checks. The failure paths and a
        // cancelled picker turn it back on.
        mQuitBtn.setEnabled(false);
        HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(AccountBusinessPacket.jodgeNeedSetAdmin(), this,
                new GJHttpCallBack<HttpClientKDCommonGetPacket>() {
                    @Override
                    public void onSuccess(int id, HttpClientKDCommonGetPacket resultPacket) {
                        // optBoolean gives false when "result" is absent, so a missing field leads
                        // to a plain quit.
                        if (resultPacket.mJsonObject.optBoolean("result")) {
                            // 管理员退出：先选下一任管理员
                            ToastUtils.showMessage(QuitWorkPlaceActivity.this, getString(R.string.chat_setting_change_manager));
                            // The picker's answer comes back through onActivityResult under
                            // REQ_NEXT_ADMIN.
                            PersonContactSelectUtil.gotoPersonSelectDefault(QuitWorkPlaceActivity.this, false, REQ_NEXT_ADMIN);
                        } else {
                            quit(AccountBusinessPacket.quitWorkplace());
                        }
                    }

                    @Override
                    public void onFail(int id, HttpClientKDCommonGetPacket errorPacket, AbsException err) {
                        mQuitBtn.setEnabled(true);
                        ToastUtils.showMessage(QuitWorkPlaceActivity.this, getString(R.string.occuer_error));
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes are left to the superclass.
        if (requestCode != REQ_NEXT_ADMIN) {
            return;
        }
        if (resultCode == RESULT_OK) {
            // The picked ids are joined with commas; for example, ids a1 and b2 become "a1,b2".
            quit(AccountBusinessPacket.quitWorkplaceAndSetAdmins(TextUtils.join(",", data.getStringArrayExtra("personId"))));
        } else {
            // Backing out of the picker keeps the user in the workplace and makes the button
            // usable again.
            mQuitBtn.setEnabled(true);
        }
    }

    /**
     * Shared by the plain quit and the quit-with-new-admins requests, so both get the same success
     * and failure handling.
     */
    private void quit(HttpClientKDCommonPostPacket packet) {
        HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(packet, this,
                new GJHttpCallBack<HttpClientKDCommonPostPacket>() {
                    @Override
                    public void onSuccess(int id, HttpClientKDCommonPostPacket resultPacket) {
                        // 回到本公司，与侧滑菜单里的切换一样
                        NetworkAllFragment.swtichNetwork(QuitWorkPlaceActivity.this, Network.getNetwroks("COMPANY").get(0));
                    }

                    @Override
                    public void onFail(int id, HttpClientKDCommonPostPacket errorPacket, AbsException err) {
                        mQuitBtn.setEnabled(true);
                        ToastUtils.showMessage(QuitWorkPlaceActivity.this, getString(R.string.occuer_error));
                    }
                });
    }
}
