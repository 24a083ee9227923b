/*
 * Confirms a web login after a scanned QR code, whose text arrives as the "result" extra. When
 * that text is a portal URL, the title, prompt and button text change. Confirm sends a show
 * message to mHandler, and a worker thread then builds form parameters and passes them with the
 * scanned text to ScanCaptureUtil.getSuccessful. After that call returns, the thread posts a
 * dismiss message and closes the screen. Portal codes send the user id with an MD5 token; other
 * codes send a DES-encrypted, Base64 customer number with the open token.
 */
package com.google.zxing.preview;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import ch.boye.httpclientandroidlib.NameValuePair;
import ch.boye.httpclientandroidlib.message.BasicNameValuePair;

import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.support.lib.DialogFactory;
import com.dornemex.eas.eclite.support.net.HttpRemoter;
import com.dornemex.eas.eclite.ui.utils.AndroidUtils;
import com.dornemex.eas.eclite.ui.utils.Base64;
import com.dornemex.eas.eclite.ui.utils.DESUtils;
import com.dornemex.eas.eclite.ui.utils.LogUtil;
import com.dornemex.eas.eclite.ui.utils.MD5;
import com.dornemex.eas.eclite.ui.utils.ScanCaptureUtil;
import com.dornemex.emp.shell.module.ShellContextParamsModule;

import java.util.LinkedList;
import java.util.List;

/**
 * 二维码扫描后的网页版登录确认界面
 */
public class ScanActivity extends SwipeBackActivity {
    private ImageView scan_background;
    private Button web_pager_submit;
    private Button web_pager_cancel;
    private TextView web_pager_text;

    /**
     * Message codes for mHandler; worker threads send these instead of touching the dialog
     * themselves.
     */
    static final int OPERATION_DIALOG_SHOW = 0x10;
    static final int OPERATION_DIALOG_DISMISS = 0x11;

    private ProgressDialog loadingDialog = null;

    /**
     * A single static instance shared by every ScanActivity, used only for the customer number.
     */
    private static ShellContextParamsModule shellContext = ShellContextParamsModule.getInstance();

    private int identity = 0;
    /**
     * Scanned text taken from the launching intent and read by both submit paths.
     */
    private String result;

    /**
     * Created during activity construction, so it handles messages on the main thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case OPERATION_DIALOG_SHOW:
                        // The dialog is built lazily, and it is nulled on dismiss so that a later
                        // show builds a fresh one.
                        if (loadingDialog == null) {
                            loadingDialog = DialogFactory.getProgressDlg(ScanActivity.this, AndroidUtils.s(R.string.gzit_loading_dialog_content));
                        }
                        loadingDialog.show();
                        break;
                    case OPERATION_DIALOG_DISMISS:
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                            loadingDialog = null;
                        }
                        break;
                }
            } catch (Exception e) {
                // Any dialog error is only logged so that the handler keeps running.
                LogUtil.d(getClass().getName(), "Handler Exception");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qr_scan_web_page);
        initControls();
    }


    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        mTitleBar.setTopTitle("登录云之家网页版");
        mTitleBar.setRightBtnStatus(View.INVISIBLE);
        mTitleBar.setTopLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initControls() {
        scan_background = (ImageView) findViewById(R.id.scan_background);
        web_pager_submit = (Button) findViewById(R.id.web_pager_submit);
        web_pager_cancel = (Button) findViewById(R.id.web_pager_cancel);
        web_pager_text = (TextView) findViewById(R.id.web_pager_text);

        // A null extra counts as non-portal, because isPortalQrCode returns false for null.
        result = getIntent().getStringExtra("result");
        if (isPortalQrCode(result)) {
            mTitleBar.setTopTitle("登录SamplePortal");
            web_pager_text.setText(getResources().getString(R.string.scan_web_pager_mykingdee_txt));
            web_pager_submit.setText(R.string.scan_web_pager_submit_kingdee);
        }

        web_pager_submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    /**显示Dialog**/
                    mHandler.obtainMessage(OPERATION_DIALOG_SHOW).sendToTarget();
                    if (isPortalQrCode(result)) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                List<NameValuePair> nvps = new LinkedList<NameValuePair>();
                                nvps.add(new BasicNameValuePair("client", "xt"));
                                String u = Me.get().oId;
                                nvps.add(new BasicNameValuePair("userName", u));
                                String theKey = "xt";
                                String theSecret = "YOUR_SECRET";
                                // The token source is the user id, then the key, then the secret,
                                // with no separators; for a user id u1 the input starts with u1
                                // followed by xt. The MD5 hex result is lowercased.
                                String theSrc = String.format("%s%s%s", u, theKey, theSecret);
                                String theToken = MD5.toMD5(theSrc).toLowerCase();
                                nvps.add(new BasicNameValuePair("token", theToken));
                                nvps.add(new BasicNameValuePair("dc", "1"));
                                // Called on this worker thread; dismiss and finish run only after
                                // it returns.
                                ScanCaptureUtil.getSuccessful(result, nvps);
                                mHandler.obtainMessage(OPERATION_DIALOG_DISMISS).sendToTarget();
                                finish();
                            }
                        }).start();
                    } else {
                        // Computed on the UI thread before the worker starts, so an encoding or
                        // encryption failure goes to the catch below and no request is sent.
                        final String cust3gNo = Base64.encode(DESUtils.encrypt(shellContext.getCurCust3gNo().getBytes("UTF-8"), "YOUR_KEY"));
                        final String token = HttpRemoter.openToken;
                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                // Gives this worker thread its own Looper, which Android requires
                                // before a Handler is created on that thread.
                                Looper.prepare();
                                List<NameValuePair> nvps = new LinkedList<NameValuePair>();
                                nvps.add(new BasicNameValuePair("type", "2"));
                                nvps.add(new BasicNameValuePair("3gNo", cust3gNo));
                                nvps.add(new BasicNameValuePair("token", token));
                                ScanCaptureUtil.getSuccessful(result, nvps);
                                mHandler.obtainMessage(OPERATION_DIALOG_DISMISS).sendToTarget();
                                finish();
                            }

                        }).start();
                    }

                } catch (Exception e) {
                    LogUtil.e("ScanActivity", e.getMessage(), e);
                }
            }
        });

        web_pager_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Returns true only when the host equals the portal host, ignoring case, and the path begins
     * with /qrcode. For example, that host with path /qrcode/x gives true, and with path /login
     * gives false.
     */
    private static boolean isPortalQrCode(String url) {
        if (url == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String path = uri.getPath();
        return "login.sample-portal.example".equalsIgnoreCase(uri.getHost())
                && path != null && path.startsWith("/qrcode");
    }

    /**
     * Every close, whether from a button, back or a worker thread, plays the slide-out-to-right
     * animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops queued dialog messages so that none are handled after the activity is gone.
        if (mHandler != null) {
            mHandler.removeMessages(OPERATION_DIALOG_DISMISS);
            mHandler.removeMessages(OPERATION_DIALOG_SHOW);
        }
    }

}
