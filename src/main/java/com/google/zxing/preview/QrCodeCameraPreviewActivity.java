/*
 * Runs the QR scanning screen, which shows a live camera preview under a viewfinder overlay. It
 * first reads an optional source type from the intent. It then initialises CameraManager with a
 * DealWithQrCode built from that type and with the current display rotation. The camera opens on
 * resume once the preview surface exists, either directly or from surfaceCreated, and it is
 * stopped and closed on pause. A title-bar menu lets the user pick one stored image instead, and
 * that image's path goes to QrCodeTaskManager for decoding behind a loading dialog. A button
 * toggles the flashlight and keeps its icon, label and isOpenFlashlight in step.
 */
package com.google.zxing.preview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.camera.CameraManager;
import com.google.zxing.camera.DealWithQrCode;
import com.google.zxing.manager.QrCodeTaskManager;
import com.google.zxing.qrinterface.IQrCodeResultCallBack;
import com.melvenix.android.dailog.StatusPopUpWindow;
import com.melvenix.android.domain.ImageUrl;
import com.melvenix.android.glide.common.GlideImageLoader;
import com.melvenix.android.network.TaskManager;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.activity.MultiImageChooseActivity;
import com.melvenix.android.util.LoadingDialog;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.TrackUtil;
import com.melvenix.android.util.Utils;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.ui.utils.AndroidUtils;
import com.dornemex.eas.eclite.ui.utils.StringUtils;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 二维码扫描页面
 */
public class QrCodeCameraPreviewActivity extends SwipeBackActivity implements
        SurfaceHolder.Callback {
    /**
     * Intent extra key read by initDatas; its value decides whether the menu button shows and is
     * handed to the decoders.
     */
    public static final String INTENT_IS_FROM_TYPE_KEY = "intent_is_from_type_key";
    /**
     * When isFromType equals this value, initTitleBar hides the pop-up menu button.
     */
    public static final String IS_FROM_LIGHTAPP = "is_from_lightapp";//来源轻应用 默认均为空
    private QrCodeForegroundPreview viewfinderView;
    /**
     * Set in surfaceCreated and cleared in surfaceDestroyed; start() uses it to choose between
     * opening the camera at once and waiting for the surface callback.
     */
    private boolean hasSurface; // 表示surface是否已被创建

    /**
     * Request code for the image picker, matched again in onActivityResult.
     */
    private final int GOTO_CHOOSE_IMAGE = 1;//扫描图片请求码

    /**
     * Holds the last state applied successfully; a tap asks for its opposite, and the flag changes
     * only if the flashlight call did not throw.
     */
    private boolean isOpenFlashlight;//闪光灯是否开启
    private ImageView iv_qrcode_light_open;
    private TextView tv_qrcode_light_text;
    private String QRImageText;//local二维码 显示值

    private String isFromType;//来源类型 默认为空

    private boolean isQRImage = false;
    private int mJudgeTaskId = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The window feature has to be requested before any content view is set.
        requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        super.onCreate(savedInstanceState);
        // Runs first so that isFromType is known when DealWithQrCode is built.
        initDatas();
        DealWithQrCode deal = new DealWithQrCode(this, isFromType);
        // CameraManager is initialised before the layout is inflated, because the viewfinder view
        // reads its framing rect from CameraManager.get().
        CameraManager.init(getApplication(), deal, getCameraDisplayOrientation());
        setContentView(R.layout.qr_code_scan);
        initView();
        // No surface exists yet, so the camera is opened later by start() or surfaceCreated.
        hasSurface = false;
    }

    /**
     * 预览窗口旋转角度
     */
    private int getCameraDisplayOrientation() {
        // Maps the rotation constant to degrees; for example, ROTATION_90 gives 90, and any
        // unlisted value leaves 0.
        int rotation = getWindowManager().getDefaultDisplay().getRotation();
        int rotate = 0;
        switch (rotation) {
            case Surface.ROTATION_0:
                rotate = 0;
                break;
            case Surface.ROTATION_90:
                rotate = 90;
                break;
            case Surface.ROTATION_180:
                rotate = 180;
                break;
            case Surface.ROTATION_270:
                rotate = 270;
                break;
        }
        return rotate;
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        mTitleBar.setTopTitle(getResources().getString(R.string.scan_title));
        mTitleBar.setRightBtnStatus(View.INVISIBLE);
        // A null isFromType also lands here, because equals(null) is false; the button is hidden
        // only for the light-app source.
        if (StringUtils.isStickBlank(isFromType) || !IS_FROM_LIGHTAPP.equals(isFromType)) {
            mTitleBar.setPopUpBtnStatus(View.VISIBLE);
        } else {
            mTitleBar.setPopUpBtnStatus(View.GONE);
        }
        mTitleBar.setPopUpBtnIcon(R.drawable.selector_nav_btn_more);
        mTitleBar.setTopPopClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTitleBar.getPopUpWindow().showwindow(mTitleBar.getPopUpBtn());
            }
        });

        // Insertion order fixes the menu order; the single entry maps the local-image string id to
        // a null value.
        LinkedHashMap<Integer, Integer> itemmap = new LinkedHashMap<Integer, Integer>();
        itemmap.put(R.string.image_from_local, null);
        mTitleBar.getPopUpWindow().setItem(this, itemmap, new StatusPopUpWindow.StatusPopUpWindowItemClickListener<Integer>() {
            @Override
            public void onitemclick(Integer titleid) {
                mTitleBar.getPopUpWindow().dismiss();
                switch (titleid) {
                    case R.string.image_from_local:
                        openMultiImageChoose(QrCodeCameraPreviewActivity.this, GOTO_CHOOSE_IMAGE);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * The parameter named resultCode is used as the request code. Without an SD card, the method
     * only shows a toast and starts nothing.
     */
    public static void openMultiImageChoose(Activity act, int resultCode) {
        /**是否有SDcard **/
        boolean sdcard = Utils.chekSDCardExist();
        if (!sdcard) {
            ToastUtils.showMessage(act, act.getResources().getString(
                    R.string.no_sdcard_info), 1);
        } else {
            Intent intent = new Intent();
            // A max of 1 makes the picker single-select, which lets onActivityResult read only the
            // first entry.
            int max = 1;//单选
            intent.putExtra("max", max);
            intent.putExtra("is_qr_code", true);
            intent.setClass(act,
                    MultiImageChooseActivity.class);
            act.startActivityForResult(intent, resultCode);
        }
    }

    /**
     * 初始化view
     */
    private void initView() {
        viewfinderView = (QrCodeForegroundPreview) findViewById(R.id.viewfinder_view);
        iv_qrcode_light_open = (ImageView) findViewById(R.id.iv_qrcode_light_open);
        tv_qrcode_light_text = (TextView) findViewById(R.id.tv_qrcode_light_text);
        iv_qrcode_light_open.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Requests the opposite of the current stored state.
                doOpenFlashlight(!isOpenFlashlight);
            }
        });
    }

    //控制闪光灯
    private void doOpenFlashlight(boolean open) {
        try {
            // flashHandler takes no argument, so `open` only chooses the icon and label. While the
            // flashlight is on, the close icon and text are shown. If the call throws, the UI and
            // isOpenFlashlight stay unchanged and a toast is shown.
            CameraManager.get().flashHandler();
            if (open) {
                iv_qrcode_light_open.setImageResource(R.drawable.qrcode_scan_light_close);
                tv_qrcode_light_text.setText(getResources().getString(R.string.qrcode_scan_light_close));
            } else {
                iv_qrcode_light_open.setImageResource(R.drawable.qrcode_scan_light_open);
                tv_qrcode_light_text.setText(getResources().getString(R.string.qrcode_scan_light_open));
            }
            TrackUtil.traceEvent(QrCodeCameraPreviewActivity.this, "scan_flashlight", open ? "打开" : "关闭");
            isOpenFlashlight = open;
        } catch (Exception e) {
            ToastUtils.showMessage(QrCodeCameraPreviewActivity.this, AndroidUtils.s(R.string.qrcode_scan_open_flashlight_error));
        }
    }

    private void initDatas() {
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // Without extras, isFromType stays null.
        if (extras != null) {
            isFromType = extras.getString(INTENT_IS_FROM_TYPE_KEY);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with stop() in onPause, so the camera is held only while the screen is in the
        // foreground.
        start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        stop();

        // Cancels the engine task whose id is stored in mJudgeTaskId, which starts at -1.
        TaskManager.getInstance().getConcurrentEngineManager().cancelById(mJudgeTaskId, true);
    }

    private void start() {
        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        // If the surface still exists, the camera is reopened directly. Otherwise this activity
        // registers for the callback and surfaceCreated opens the camera.
        if (hasSurface) {
            initCamera(surfaceHolder);
        } else {
            surfaceHolder.addCallback(this);
            // Push buffers are the surface type that camera preview needs on older Android
            // versions.
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
    }

    private void stop() {
        // Failures are only logged, so onPause still completes when the camera was never opened.
        try {
            CameraManager.get().stopPreview();
            CameraManager.get().closeDriver();
        } catch (Exception e) {
            Log.e(getClass().getCanonicalName(),
                    "QrCodeCameraPreviewActivity.stop()");
        }
    }

    private void initCamera(SurfaceHolder surfaceHolder) {
        try {
            // The driver must be bound to the surface before preview starts; a frame and autofocus
            // are then requested, and the overlay is redrawn. Any exception shows a toast and
            // closes the screen.
            CameraManager.get().openDriver(surfaceHolder);
            CameraManager.get().startPreview();
            CameraManager.get().requestPreviewFrame();
            CameraManager.get().requestAutoFocus();
            viewfinderView.drawViewfinder();
        } catch (Exception e) {
            AndroidUtils.toastLong("打开摄像头失败");
            Log.e(getClass().getCanonicalName(), e.getMessage(), e);
            finish();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The guard keeps a repeated callback from opening the camera a second time.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared so that the next start() waits for a new surface instead of opening on a dead
        // one.
        hasSurface = false;
    }

    /**
     * Public hook that lets callers outside this activity redraw the overlay.
     */
    public void drawViewfinder() {
        viewfinderView.drawViewfinder();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Data is read only for RESULT_OK, so a cancelled picker does nothing.
        if (resultCode == Activity.RESULT_OK) {//是否选择，没选择就不会继续
            switch (requestCode) {
                case GOTO_CHOOSE_IMAGE:
                    Bundle bundle = data.getExtras();
                    List<ImageUrl> urls = (List<ImageUrl>) bundle
                            .get("result");
                    // Uses the first thumbnail path; if no such file exists, the Glide disk cache
                    // is searched for the same url.
                    File f = new File(urls.get(0).getThumbUrl());
                    if (f == null || !f.exists()) {
                        f = GlideImageLoader.findInDiskCache(QrCodeCameraPreviewActivity.this, urls.get(0).getThumbUrl());
                    }
                    scanQrImageFromLocal(f.getAbsolutePath());
                    break;
                default:
                    break;
            }
        }
    }

    private void scanQrImageFromLocal(String urlImage) {
        // The dialog is dismissed in both callbacks, so it stays up until the decode reports back.
        LoadingDialog.getInstance().showLoading(QrCodeCameraPreviewActivity.this, "正在识别二维码...");
        // Passes operation type 3, the image path and isFromType. On success the only local step
        // is dismissing the dialog; on failure a toast is also shown.
        QrCodeTaskManager.getCurrentOperType(QrCodeCameraPreviewActivity.this, 3, urlImage, isFromType).startOperateQrCode(new IQrCodeResultCallBack() {
            @Override
            public void onResultSuccess(int requestId, Object object) {
                LoadingDialog.getInstance().dismissLoading();
            }

            @Override
            public void onResultFail(String error) {
                LoadingDialog.getInstance().dismissLoading();
                ToastUtils.showMessage(QrCodeCameraPreviewActivity.this, "二维码识别失败");

            }
        });
    }

}
