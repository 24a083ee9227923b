/*
 * Requests an invitation link for the current user's company and shows it as a QR code along with
 * a time text. onCreate fills the company name and passes the approval flag from the intent to
 * loadInviteUrl. loadInviteUrl queues a GET packet whose success callback reads "data.url" and
 * "data.timeline" from the JSON body and encodes the url into a bitmap. A missing body, a false or
 * absent "success" flag, a network failure or a QR encoding error all end in the same toast.
 */
package com.dornemex.eas.eclite.ui.invites;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.melvenix.android.network.GJHttpCallBack;
import com.melvenix.android.network.HttpClientKDCommonGetPacket;
import com.melvenix.android.network.HttpManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.packet.common.CommonBusinessPacket;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.emp.shell.module.ShellContextParamsModule;

import org.json.JSONObject;

/**
 * 二维码邀请：取得邀请地址并显示成二维码，同事扫码加入
 */
public class InvitesQrcodeActivity extends SwipeBackActivity {

    /**
     * Sent as the request's source type, passed as is.
     */
    private static final String SOURCE_TYPE_QRCODE = "4";
    /**
     * Width and height in pixels requested from the QR writer.
     */
    private static final int QRCODE_SIZE = 480;

    private ImageView mQrcodeIv;
    private TextView mTimeTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_invites_qrcode);
        mQrcodeIv = (ImageView) findViewById(R.id.invites_qrcode_image);
        mTimeTv = (TextView) findViewById(R.id.invites_qrcode_time);
        ((TextView) findViewById(R.id.invites_qrcode_company)).setText(getResources().getString(
                R.string.invite_link_company, ShellContextParamsModule.getInstance().getCurCustName()));
        loadInviteUrl(getIntent().getStringExtra(InvitesColleaguesActivity.KEY_ISINVITATION_APPROVE));
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        mTitleBar.setTopTitle(R.string.invite_qrcode_title);
        // This screen has no right-hand title action, so that button is hidden.
        mTitleBar.setRightBtnStatus(View.INVISIBLE);
    }

    private void loadInviteUrl(String isInvitationApprove) {
        HttpClientKDCommonGetPacket packet = CommonBusinessPacket.getInviteUrl(Me.get().openId, Me.get().open_eid,
                isInvitationApprove, SOURCE_TYPE_QRCODE);
        HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(packet, this,
                new GJHttpCallBack<HttpClientKDCommonGetPacket>() {
                    @Override
                    public void onSuccess(int id, HttpClientKDCommonGetPacket packet) {
                        JSONObject json = packet.mJsonObject;
                        // A null body or missing "data" counts as failure. optBoolean defaults to
                        // false, so an absent "success" flag fails too.
                        JSONObject data = json == null ? null : json.optJSONObject("data");
                        if (data == null || !json.optBoolean("success")) {
                            onFailed();
                            return;
                        }
                        // The time text is set before encoding, so it stays visible even if
                        // encoding fails.
                        mTimeTv.setText(data.optString("timeline"));
                        try {
                            mQrcodeIv.setImageBitmap(createQrcode(data.optString("url")));
                        } catch (WriterException e) {
                            onFailed();
                        }
                    }

                    @Override
                    public void onFail(int id, HttpClientKDCommonGetPacket packet, AbsException e) {
                        onFailed();
                    }
                });
    }

    private void onFailed() {
        ToastUtils.showMessage(this, getString(R.string.faild_get_link_invitation));
    }

    private static Bitmap createQrcode(String content) throws WriterException {
        // The QR modules are scaled into a matrix of the requested size, quiet margin included.
        BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, QRCODE_SIZE, QRCODE_SIZE);
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        // Row-major buffer: pixel (x, y) sits at y*width+x; for example (2, 1) in a 480-wide
        // matrix is index 482.
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        // RGB_565 is enough because the image holds only black and white with no alpha.
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.RGB_565);
    }
}
