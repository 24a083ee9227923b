/*
 * Shows a recommend screen that loads a server-rendered QR code image and, when its layout is
 * tapped, opens an SMS composer prefilled with recommendation text. onCreate inflates the layout,
 * binds the views, fills in values and then attaches the click handler. That order matters because
 * the value and event steps use the bound views. The SMS text and share address come from online
 * configuration parameters, with defaults when a parameter is missing. Two helpers can also build
 * a QR bitmap locally and draw an icon in its centre; the builder needs the pixel size that is set
 * while values are filled in.
 */
package com.melvenix.android.ui.fragment;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.melvenix.android.config.MelvenixConfiguration;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.ContactOperationUtils;
import com.melvenix.android.util.StringUtils;
import com.melvenix.android.util.TrackUtil;
import com.melvenix.android.util.Utils;
import com.melvenix.client.R;
import com.umeng.analytics.MobclickAgent;

import java.util.Hashtable;

/**
 * 短信推荐Activity
 */
public class SmsRecommendFragmentActivity extends SwipeBackActivity {
    /**
     * Fallback share address, used when the online parameter shareUrl has no text.
     */
    private final String DEFAULT_APP_SITE = "http://app.example/13EL";
    /**
     * Fallback SMS text, used when the online parameter sms has no text.
     */
    private final String DEFAULT_RECOMMEND_CONTENT = "";
    private String smsAppSite = "";

    /**
     * Built once per instance from the configured server address; it asks the server for a 160 by
     * 160 QR image of the download path.
     */
    private String qrCodeUrl = MelvenixConfiguration.getMelveNixIp() + "/public/qrcode?height=160&width=160&path=/public/download";
    private ImageView QR_image, logo_image;
    private RelativeLayout sms_recommend_layout;
    /**
     * Target QR size in pixels. It stays 0 until intViewsValue converts 200dp, so createQRImage
     * should only run after onCreate.
     */
    private int QR_WIDTH = 0, QR_HEIGHT = 0;
    private String smsRecommedContent = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_fag_sms_recommend);

        initFindViews();

        intViewsValue();

        initViewsEvent();
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        getTitleBar().setTopTitle(getString(R.string.recommend));
        getTitleBar().setRightBtnStatus(View.INVISIBLE);
    }

    private void initFindViews() {
        QR_image = (ImageView) findViewById(R.id.QR_image);
        logo_image = (ImageView) findViewById(R.id.logo_image);
        sms_recommend_layout = (RelativeLayout) findViewById(R.id.sms_recommend_layout);
    }

    private void intViewsValue() {
        // Both sides use the same dp value, so a locally built code is square.
        QR_WIDTH = Utils.dip2px(this, 200);
        QR_HEIGHT = Utils.dip2px(this, 200);

        MobclickAgent.updateOnlineConfig(this);
        smsRecommedContent = MobclickAgent.getConfigParams(this, "sms");
        // A value without text is replaced by the default, and the same happens for the share
        // address below.
        if (!StringUtils.hasText(smsRecommedContent)) {
            smsRecommedContent = DEFAULT_RECOMMEND_CONTENT;
        }
        smsAppSite = MobclickAgent.getConfigParams(this, "shareUrl");
        if (!StringUtils.hasText(smsAppSite)) {
            smsAppSite = DEFAULT_APP_SITE;
        }

        // The remote image is shown in QR_image, with app_icon_qr as the placeholder resource.
        ImageLoaderUtils.displayImage(getApplicationContext(), qrCodeUrl, QR_image, R.drawable.app_icon_qr, true, 0);
    }

    private void initViewsEvent() {
        sms_recommend_layout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {// 打开发短信界面
                // Sends the text resolved in intViewsValue, then records the recommend_sendmessage
                // tracking event.
                ContactOperationUtils.sendSmsBussinessContent(SmsRecommendFragmentActivity.this, smsRecommedContent);
                TrackUtil.traceEvent(SmsRecommendFragmentActivity.this, "recommend_sendmessage");
            }
        });
    }

    /**
     * 创建二维码
     */
    public Bitmap createQRImage(String url) {
        try {
            // Null or empty input returns null without trying to encode.
            if (url == null || "".equals(url) || url.length() < 1) {
                return null;
            }
            Bitmap bitmap = null;
            Hashtable<EncodeHintType, Object> hst = new Hashtable<EncodeHintType, Object>();
            hst.put(EncodeHintType.CHARACTER_SET, "utf-8"); // 设置字符编码
            // Level H lets about 30 percent of the modules be recovered, which leaves room for a
            // centred icon such as the one drawLogoQRImage draws.
            hst.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);// 设置纠错等级
            QRCodeWriter writer = new QRCodeWriter();
            // The matrix is requested at the full target size, so it includes the quiet-zone
            // margin scaled to pixels.
            BitMatrix m = writer.encode(url, BarcodeFormat.QR_CODE,
                    QR_WIDTH, QR_HEIGHT, hst);

            // read bitMatrix to set pixels
            int[] pixels = new int[QR_WIDTH * QR_HEIGHT];

            boolean begin = true;
            int firstX = 0, firstY = 0;
            int QR_COLOR = 0xFF000000;
            // Scans row by row: x is the row and y the column, so m.get(y, x) reads column y of
            // row x, and the pixel goes to index x * QR_WIDTH + y. Light modules stay 0, which is
            // fully transparent in ARGB.
            for (int x = 0; x < QR_HEIGHT; x++) {
                for (int y = 0; y < QR_WIDTH; y++) {
                    if (m.get(y, x)) {
                        pixels[x * QR_WIDTH + y] = QR_COLOR;
                        // The first dark pixel of this scan is the top-left corner of the symbol,
                        // so firstX and firstY hold the left and top margins.
                        if (begin) {
                            begin = false;
                            firstX = y;
                            firstY = x;
                        }
                    }
                }
            }
            bitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT,
                    Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH,
                    QR_HEIGHT);

            // Crops equal margins from both sides, treating the symbol as centred. Example: a 600
            // by 600 bitmap whose first dark pixel is at (36, 36) becomes a 528 by 528 crop
            // starting at (36, 36). With no margin, the full bitmap is returned.
            if (firstX > 0 && firstY > 0) {
                // 居中
                int newW = QR_WIDTH - firstX * 2;
                int newH = QR_HEIGHT - firstY * 2;
                bitmap = Bitmap.createBitmap(bitmap, firstX, firstY, newW, newH);
            }
            return bitmap;
        } catch (WriterException e) {
            // An encoding failure is logged, and the method returns null.
            e.printStackTrace();
        }
        return null;
    }

	/**
     * 此方法实现在二维码中间放置一个小图标
     */
	private Bitmap drawLogoQRImage(Bitmap bitmap, int resid)
	{
	    // A null source, such as a failed createQRImage result, gives null.
	    if(bitmap == null){
	        return null;
	    }

	    // 创建一个新的和SRC长度宽度一样的位图
	    Bitmap newb = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
	            Bitmap.Config.ARGB_8888);
	    // 获取图片资源
	    Bitmap qrIcon = ((BitmapDrawable) getResources().getDrawable(resid)).getBitmap();
	    //获取原二维码图片的宽高
	    int sourceWidth = bitmap.getWidth();
	    int sourceHeight = bitmap.getHeight();

	    // 图标区域取原图的1/5，居中放置
	    int logow = sourceWidth/5;
	    int logoh = sourceHeight/5;
	    int ax = (sourceWidth - logow)/2;
	    int ay = (sourceHeight - logoh)/2;

	    Canvas canvas = new Canvas(newb);
	    // The code is drawn first so that the icon covers its middle.
	    canvas.drawBitmap(bitmap, 0, 0, null); // 画入原二维码位图

	    canvas.drawBitmap(qrIcon, ax, ay, null); // 画入图标

	    canvas.save(Canvas.ALL_SAVE_FLAG);// 保存画布
	    canvas.restore();

	    return newb;
	}

}
