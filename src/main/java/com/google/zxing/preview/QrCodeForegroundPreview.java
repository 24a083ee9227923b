package com.google.zxing.preview;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.WindowManager;

import com.google.zxing.camera.CameraManager;
import com.melvenix.android.util.Utils;
import com.melvenix.client.R;

/**
 * This view is overlaid on top of the camera preview. It adds the viewfinder
 * rectangle and partial transparency outside it, as well as the laser scanner
 * animation and result points.
 */
public class QrCodeForegroundPreview extends QrCodeForegroundView{

    private Context context;//上下文


    // This constructor is used when the class is built from an XML resource.
    public QrCodeForegroundPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    //扫除区域 掩码颜色
    @Override
    protected int getMaskColor() {
        return resources.getColor(R.color.popup_bg);
    }

    //扫除区域 结果颜色，类似于解码后 二维码区域闪一下 (本控件未处理)
    @Override
    protected int getResultColor() {
        return resources.getColor(R.color.result_view);
    }

    //角框线条颜色
    @Override
    protected int getFrameLineColor() {
        return resources.getColor(R.color.primary_light_fc6);
    }

    //角框线条粗细
    @Override
    protected int getCornerWidth() {
        // Corner lines are 1 pixel thick.
        return 1;//给1个像素
    }

    //角框角的实际高度
    @Override
    protected int getCornerHeight() {
        // The corner height equals the whole frame height, so corner lines run along the full
        // sides.
        return getPreviewFramingRect().height();
    }

    //扫描线上下走动 停留时间
    @Override
    protected long getInvaliteTime() {
        // Delay in milliseconds between scan-line redraws.
        return 20L;
    }

    //扫描线的颜色
    @Override
    protected int getPointColor() {
        return resources.getColor(R.color.possible_result_points);
    }

    @Override
    protected Rect getPreviewFramingRect() {
        return CameraManager.get().getPreviewFramingRect();
    }

    //扫描二维码 算法选择
    @Override
    protected String getScanType(){
        return "zxing";
    }

    //提示文字 字体颜色
    @Override
    protected int getScanTextColor(){
        return getResources().getColor(R.color.primary_light_fc6);
    }

    //提示文字 内容
    @Override
    protected String getScanText() {
        return resources.getString(R.string.scan_tip);
    }

    //提示文字 左边距
    @Override
    protected int getScanTextLeft() {
        WindowManager windowManager = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
        int width = windowManager.getDefaultDisplay().getWidth();
        // Half the display width, e.g. 540 on a 1080 px wide screen.
        return width /2;
    }

    //提示文字 字号
    @Override
    protected int getScanTextSize() {
        return (int)resources.getDimension(R.dimen.common_font_fs4);
    }

    //提示文字 上边距
    @Override
    protected int getScanTextTop() {
        // 30 dp below the frame bottom, e.g. 90 px at density 3.
        return getPreviewFramingRect().bottom + Utils.dip2px(context,30);
    }

    //是否支持 图标控件 三角 论方
    @Override
    protected boolean isSupportResultPoint() {
        // No result points are drawn.
        return false;
    }

    //0-255
    @Override
    protected int getOpaque() {
        // 255 is fully opaque.
        return 255;
    }

}
