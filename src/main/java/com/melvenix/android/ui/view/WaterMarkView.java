/*
 * An ImageView that shows a bitmap of the user's phone number repeated on a 45-degree grid.
 * setWaterMarkBackground reuses a cached PNG when the stored watermark content equals the current
 * phone number and the file exists; otherwise it renders a new bitmap at the measured size, shows
 * it, and hands a copy to CreateWaterMarkImage, whose thread writes the PNG and then records the
 * phone number as the watermark content. Rendering takes its size from onMeasure, so a measure
 * pass must come first; Bitmap.createBitmap throws for a zero width or height.
 */
package com.melvenix.android.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.util.FileUtils;
import com.melvenix.client.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 水印
 */
public class WaterMarkView extends ImageView {


    private Paint paint;
    private int measuredHeight;
    private int measuredWidth;
    private Bitmap waterMarkBitmap;
    private Context context;
    private File waterMarkImg;
    private int paintWidth;
    private int paintHeight;
    private boolean isRendering;

    public WaterMarkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Base paint; setWaterMarkBackground replaces its text size before drawing.
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(getResources().getColor(R.color.ltgray));
        paint.setTextSize(80);
        paint.setAlpha(100);

        // Created up front so the background writer can open the file without a missing parent
        // directory.
        File WaterMarkDir = new File(FileUtils.IMAGE_WATERMARK_PATH);
        if (!WaterMarkDir.isDirectory()) {
            WaterMarkDir.mkdirs();
        }

        String WaterMarkImageName = "loginWaterMarkImg.png";
        // Cache file read on the reuse path and written by the background thread.
        waterMarkImg = new File(WaterMarkDir, WaterMarkImageName);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.view.View#onMeasure(int, int)
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // These values replace what super measured and become the size of the rendered watermark
        // bitmap.
        measuredHeight = measureHeight(heightMeasureSpec);
        measuredWidth = measureWidth(widthMeasureSpec);
        setMeasuredDimension(measuredWidth, measuredHeight);
        paintHeight = measuredHeight;
        paintWidth = measuredWidth;
    }

    public void setWaterMarkBackground() throws IOException {

        // The cache counts only if it was written for the current phone number; after a number
        // change the else branch renders afresh.
        if (UserPrefs.getWaterMarkContent().equals(UserPrefs.getPhoneNumber()) && waterMarkImg.exists()) {
            if (waterMarkBitmap == null || waterMarkBitmap.isRecycled()) {
                // 解码图片时内存不足则忽略
                try {
                    waterMarkBitmap = BitmapFactory.decodeFile(waterMarkImg.getPath());
                } catch (OutOfMemoryError e) {
                	
                }
            }
            this.setScaleType(ScaleType.CENTER);
            this.setImageBitmap(waterMarkBitmap);
            // Set only on the cached path; the render path leaves the flag as it was.
            isRendering = true;
        } else {
            int testSizs;
            int textPading;
            int heighPading;
            // Example: paintHeight 1200 gives text size 70, a 200 px gap between copies and a 300
            // px row step; 800 gives 40, 80 and 130.
            if (paintHeight > 1000) {
                testSizs = 70;
                textPading = 200;
                heighPading = 300;
            } else {
                testSizs = 40;
                textPading = 80;
                heighPading = 130;
            }

            paint.setTextSize(testSizs);

            // ARGB_4444 keeps an alpha channel, so the area between the ltgray, alpha-100 text
            // stays transparent.
            Bitmap whiteBgBitmap = Bitmap.createBitmap(paintWidth, paintHeight, Bitmap.Config.ARGB_4444);
            paint.getFontMetrics();
            float textWidth = paint.measureText(UserPrefs.getPhoneNumber());

            Canvas canvas = new Canvas(whiteBgBitmap);
            canvas.save();
            // Text drawn until restore is rotated 45 degrees about the bitmap centre.
            canvas.rotate(45, paintWidth / 2, paintHeight / 2);

            for (int i = 0; i < 8; i++) {
                for (int j = 0; j < 8; j++) {
                    // Copy (i, j) sits at x = -100 + (gap + textWidth) * j and y = 100 + rowStep *
                    // i; with textWidth 300 and the large settings, j = 2 gives x = 900 and i = 3
                    // gives y = 1000.
                    canvas.drawText(UserPrefs.getPhoneNumber(), -100 + (textPading + textWidth) * j, 100 + heighPading * i, paint);
                }
            }

            canvas.restore();
            new BitmapDrawable(context.getResources(), whiteBgBitmap);
            this.setScaleType(ScaleType.CENTER);
            this.setImageBitmap(whiteBgBitmap);

            // The background thread compresses and then recycles its own copy, so the bitmap shown
            // in the view is never recycled by it.
            Bitmap saveBitmap = whiteBgBitmap.copy(whiteBgBitmap.getConfig(), false);
            if (saveBitmap != null) {
                CreateWaterMarkImage create = new CreateWaterMarkImage(saveBitmap, waterMarkImg);
                create.startCreateWaterMark();
            }
        }

    }


    public boolean isRendering() {
        return isRendering;
    }

    /**
     * Frees the decoded cache bitmap alone; the bitmap rendered on the other path is not held in
     * this field.
     */
    public void recycle() {
        if (waterMarkBitmap != null && !waterMarkBitmap.isRecycled()) {
            waterMarkBitmap.recycle();
        }
    }

    /**
     * AT_MOST and EXACTLY both take the spec size; UNSPECIFIED falls back to 500.
     */
    private int measureHeight(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        result = 500;

        if (specMode == MeasureSpec.AT_MOST) {
            result = specSize;
        } else if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        }
        return result;
    }

    /**
     * Same rule as measureHeight: the spec size, or 500 when UNSPECIFIED.
     */
    private int measureWidth(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        result = 500;
        if (specMode == MeasureSpec.AT_MOST) {
            result = specSize;
        } else if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        }
        return result;
    }

    /**
     * Takes ownership of the bitmap it is given, writes it to the cache file off the UI thread and
     * recycles it when finished.
     */
    class CreateWaterMarkImage {
        Bitmap whiteBgBitmap;
        File waterMarkImg;

        public CreateWaterMarkImage(Bitmap whiteBgBitmap, File waterMarkImg) {
            this.whiteBgBitmap = whiteBgBitmap;
            this.waterMarkImg = waterMarkImg;
        }

        public void startCreateWaterMark() {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        FileOutputStream baos;
                        baos = new FileOutputStream(waterMarkImg);
                        whiteBgBitmap.compress(Bitmap.CompressFormat.PNG, 25, baos);
                        baos.close();
                        // Reached only after the write and close succeed, so a failed save leaves
                        // the content mismatched and the next call renders again.
                        UserPrefs.setWaterMarkContent(UserPrefs.getPhoneNumber());
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // Runs on success and after either caught exception, since both catch blocks
                    // fall through to it.
                    whiteBgBitmap.recycle();
                }
            }).start();
        }
    }

}
