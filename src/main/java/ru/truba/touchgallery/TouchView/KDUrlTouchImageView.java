/*
 * Shows one image from a URL or local path inside a RelativeLayout, with a circular
 * download-progress overlay on top. GIFs are loaded through Glide into a plain ImageView and
 * animated. Other images are downloaded through Glide into its disk cache, and the cached file is
 * then shown in a SubsamplingScaleImageView for pan and zoom. MyProgressTarget turns download
 * bytes into a 0–1 fraction for the overlay, and the Glide request listeners hide the overlay on
 * success or failure. A tap finishes the hosting Activity, and a long press reports
 * onItemLongClick(0). init must run before loadImage because loadImage uses the views it creates,
 * and only the three-argument constructor calls init.
 */
package ru.truba.touchgallery.TouchView;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.melvenix.android.glide.common.GlideImageLoader;
import com.melvenix.android.glide.common.ProgressTarget;
import com.melvenix.lib.R;

import java.io.File;

import ru.truba.touchgallery.bean.ImageInfo;

/**
 * url图片支持大图预览
 * gif支持逐帧播放
 */
public class KDUrlTouchImageView extends RelativeLayout implements View.OnLongClickListener, View.OnClickListener {

    private static final String MIMETYPE_GIF = "image/gif";
    protected ImageView mImageView;
    private SubsamplingScaleImageView mSubImageView;
    /**
     * Stays false when no content type was given, so such images take the non-GIF path.
     */
    private boolean isGifImage = false;
    private long totalSize = 0;
    private long downloadSize = 0;
    public boolean imageCacheDisk = false;
    final float MAX_SCALE = 4.0f;//大图最大放大倍数
    final float MIN_SCALE = 0.5f;//大图最小放大倍数
    final float DOUBLE_TAP_ZOOM_OUT_SCALE = 1f;//双击大图的缩小倍数
    final float DOUBEL_TAP_ZOOM_IN_SCALE = 2f;//双击大图的放大倍数
    private String mImageUrl;
    protected Context mContext;
    protected LayoutInflater inflater;
    protected ViewGroup view;
    private String mContentType;
    private LinearLayout mProgressLayout;
    private CircleProgress mCircleProgress;
    private TextView mProgressText;
    private ItemClickListener mItemClickListener;
    private final int MSG_LONG_CLICK = 0x01;//长按事件
    /**
     * Runs on the main looper, so a delayed long-press message calls the listener on the UI
     * thread.
     */
    private Handler mUIHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LONG_CLICK:
                    if (mItemClickListener != null) {
                        // Fires only if the 1000 ms message was not removed by an up, cancel or
                        // large move first.
                        mItemClickListener.onItemLongClick(0);
                    }
                    break;
            }
        }
    };

    /**
     * 接管touch事件，用于手指移动屏幕时取消长按事件
     */
    private OnTouchListener mTouchListener = new OnTouchListener() {
        private float downX = 0, downY = 0;
        private float moveX = 0, moveY = 0;
        // Doubles the platform slop so that small finger jitter does not cancel the long press.
        private final float TOUCH_SLOP = 2 * ViewConfiguration.get(getContext()).getScaledTouchSlop();

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getX();
                    downY = event.getY();
                    moveX = event.getX();
                    moveY = event.getY();
                    // Starts the long-press timer; the message fires after 1000 ms unless a later
                    // event removes it.
                    mUIHandler.sendEmptyMessageDelayed(MSG_LONG_CLICK, 1000);
                    break;
                case MotionEvent.ACTION_UP:
                    mUIHandler.removeMessages(MSG_LONG_CLICK);
                    break;
                case MotionEvent.ACTION_MOVE:
                    moveX = event.getX();
                    moveY = event.getY();
                    // Compares squared distances, which avoids a square root. For example, a
                    // scaled slop of 8 gives a threshold of 16 px, or 256 when squared, so a 10 px
                    // by 13 px move (269) cancels the press.
                    if (((moveX - downX) * (moveX - downX) + (moveY - downY) * (moveY - downY)) > (TOUCH_SLOP * TOUCH_SLOP)) {
                        mUIHandler.removeMessages(MSG_LONG_CLICK);
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    mUIHandler.removeMessages(MSG_LONG_CLICK);
                    break;
            }
            // Returns false so the SubsamplingScaleImageView still receives every event for its
            // own panning, zooming and click handling.
            return false;
        }
    };

    public ItemClickListener getItemClickListener() {
        return mItemClickListener;
    }

    public void setItemClickListener(ItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    public ImageView getImageView() {
        return mImageView;
    }

    public KDUrlTouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KDUrlTouchImageView(Context context) {
        super(context);
    }

    /**
     * This is the only constructor that sets the context, URL and content type and then builds the
     * child views.
     */
    public KDUrlTouchImageView(Context context, ImageInfo imageInfo, ViewGroup view) {
        super(context);
        mContext = context;
        this.view = view;
        this.inflater = LayoutInflater.from(context);
        mContentType = imageInfo.mContentType;
        mImageUrl = imageInfo.mUrl;
        init();
    }

    protected void init() {
        if (mContentType != null) {
            isGifImage = mContentType.equals(MIMETYPE_GIF);
        }
        mSubImageView = new SubsamplingScaleImageView(mContext);
        // The scaling view never gets this class as its long-click listener, so its long press
        // comes only from this touch listener and the handler.
        mSubImageView.setOnTouchListener(mTouchListener);
        if (isGifImage) {
            mImageView = new ImageView(mContext);
        } else {
            mImageView = new TouchImageView(mContext);
        }
        mImageView.setOnLongClickListener(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        mImageView.setLayoutParams(params);
        mImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // Both children are added at index 0, so the scaling view ends up beneath the ImageView.
        // The progress layout, appended last, is drawn above both.
        addView(mImageView, 0);
        mSubImageView.setLayoutParams(params);
        addView(mSubImageView, 0);
        // Hidden until loadImage finds a GIF; non-GIF images appear only in the scaling view.
        mImageView.setVisibility(GONE);
        mImageView.setOnClickListener(this);
        mSubImageView.setOnClickListener(this);
        mSubImageView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_CROP);
        mSubImageView.setDoubleTapZoomStyle(SubsamplingScaleImageView.ZOOM_FOCUS_FIXED);

        mSubImageView.setOnImageEventListener(new SubsamplingScaleImageView.OnImageEventListener() {
            @Override
            public void onReady() {
                // Source sizes are in image pixels and view sizes are in screen pixels, so each
                // scale is relative to fit-to-width.
                int sWidth = mSubImageView.getSWidth();
                int sHeight = mSubImageView.getSHeight();
                int vWidth = mSubImageView.getWidth();
                int vHeight = mSubImageView.getHeight();
                PointF vTarget = mSubImageView.getCenter();

                // Worked example: a 1080 px wide view and a 2160 px wide image give a start scale
                // of 0.5, a maximum of 2.0 and a minimum of 0.25.
                mSubImageView.setScaleAndCenter(vWidth * 1.0f / sWidth, new PointF(0, 0));
                mSubImageView.setDoubleTapZoomScale(vWidth * DOUBLE_TAP_ZOOM_OUT_SCALE / sWidth);
                mSubImageView.setDoubleTapZoomScale(vWidth * DOUBEL_TAP_ZOOM_IN_SCALE / sWidth);
                mSubImageView.setMaxScale(vWidth * MAX_SCALE / sWidth);
                mSubImageView.setMinScale(vWidth * MIN_SCALE / sWidth);
            }

            @Override
            public void onImageLoaded() {

            }

            @Override
            public void onPreviewLoadError(Exception e) {

            }

            @Override
            public void onImageLoadError(Exception e) {

            }

            @Override
            public void onTileLoadError(Exception e) {

            }
        });

        mProgressLayout = (LinearLayout) inflater.inflate(
                R.layout.download_progress_bar_cycle, view, false);
        mProgressLayout.setBackgroundColor(
                Color.TRANSPARENT);
        mCircleProgress = (CircleProgress) mProgressLayout.findViewById(R.id.downloadCricle);
        mCircleProgress.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        progressParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        mProgressLayout.setLayoutParams(progressParams);
        mProgressText = (TextView) mProgressLayout
                .findViewById(R.id.progresstext);
        mProgressText.setText("Loading...");
        addView(mProgressLayout);
    }

    public void setImageBitmap(Bitmap bitmap) {
        // Skips recycled bitmaps, because an ImageView cannot draw them.
        if (bitmap != null && !bitmap.isRecycled()) {
            mImageView.setImageBitmap(bitmap);
        }
    }

    public void loadImage() {
        if (mImageUrl != null) {
            if (mImageUrl.startsWith("/")) {
                mImageUrl = String.format("file://%s", mImageUrl);
            }
        }

        // The overlay stays visible until one of the request listeners below hides it.
        mProgressLayout.setVisibility(View.VISIBLE);

        if (isGifImage) {
            mImageView.setVisibility(VISIBLE);
            mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            final ProgressTarget<String, GifDrawable> target = new MyProgressTarget<>(new SimpleTarget<GifDrawable>() {
                @Override
                public void onResourceReady(GifDrawable resource, GlideAnimation<? super GifDrawable> glideAnimation) {
                    mImageView.setImageDrawable(resource);
                    resource.start();
                }
            }, new Listener() {
                @Override
                public void onLoading(float percent) {
                    // Converts the 0–1 fraction to degrees for the circle; for example, 0.25
                    // becomes 90.
                    mCircleProgress.setProgress((int) (percent * 360));
                }
            });
            target.setModel(mImageUrl);
            // Returning false from both listener methods lets Glide go on to deliver the result or
            // failure to the target. The fallback drawable is used when the URL is null.
            Glide.with(mContext).load(mImageUrl).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).fitCenter().listener(new RequestListener<String, GifDrawable>() {

                @Override
                public boolean onException(Exception e, String model, Target<GifDrawable> target, boolean isFirstResource) {
                    mProgressLayout.setVisibility(View.GONE);
                    return false;
                }

                @Override
                public boolean onResourceReady(GifDrawable resource, String model, Target<GifDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    mProgressLayout.setVisibility(View.GONE);
                    return false;
                }
            }).fallback(R.drawable.no_photo).into(target);

        } else {
            final ProgressTarget<String, Bitmap> target = new MyProgressTarget<>(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    // The decoded bitmap is not used. The image is shown from the cached source
                    // file so that it can be tiled at full resolution, and nothing is shown if no
                    // cached file is found.
                    File file = GlideImageLoader.findInDiskCache(mContext, mImageUrl);
                    if (file != null) {
                        String path = file.getAbsolutePath();
                        ImageSource imageSource = ImageSource.uri(path);
                        mSubImageView.setImage(imageSource);
                    }
                }
            }, new Listener() {
                @Override
                public void onLoading(float percent) {
                    mCircleProgress.setProgress((int) (percent * 360));
                }
            });
            target.setModel(mImageUrl);
            // The SOURCE disk strategy stores the original download, which is the file the target
            // above looks up once the bitmap is ready.
            Glide.with(mContext).load(mImageUrl).asBitmap().diskCacheStrategy(DiskCacheStrategy.SOURCE).fitCenter().listener(new RequestListener<String, Bitmap>() {
                @Override
                public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                    mProgressLayout.setVisibility(View.GONE);
                    return false;
                }

                @Override
                public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    mProgressLayout.setVisibility(View.GONE);
                    return false;
                }
            }).fallback(R.drawable.no_photo).into(target);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning true consumes the long press, so no click follows it.
        if (mItemClickListener != null && (mSubImageView == v || mImageView == v)) {
            mItemClickListener.onItemLongClick(0);
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        if (v == mImageView || v == mSubImageView) {
            // Finishing applies only when the context is an Activity; with any other context, a
            // tap does nothing.
            if (mContext instanceof Activity) {
                ((Activity) mContext).finish();
            }
        }
    }

    /**
     * 外部调用下载原图成功后，展示原图
     *
     * @param url 原图的url
     */
    public void setOriginalUrl(String url) {
        // Shows the image only if it is already in Glide's disk cache; otherwise the current image
        // is kept.
        File file = GlideImageLoader.findInDiskCache(mContext, url);
        if (file != null) {
            String path = file.getAbsolutePath();
            ImageSource imageSource = ImageSource.uri(path);
            if (mSubImageView != null) {
                mSubImageView.setImage(imageSource);
            }
        }
    }

    /**
     * Wraps the real Glide target and forwards progress to a Listener as a fraction.
     */
    private class MyProgressTarget<Z> extends ProgressTarget<String, Z> {
        private Listener listener;

        public MyProgressTarget(Target<Z> target, Listener listener) {
            super(target);
            this.listener = listener;
        }

        @Override
        public float getGranualityPercentage() {
            return 0.1f;
        }

        @Override
        protected void onConnecting() {

        }

        @Override
        protected void onDownloading(long bytesRead, long expectedLength) {
            if (listener != null)
                listener.onLoading(bytesRead * 1.0f / expectedLength);
        }

        @Override
        protected void onDownloaded() {

        }

        @Override
        protected void onDelivered() {
            if (listener != null)
                listener.onLoading(1.0f);

        }
    }

    /**
     * Receives the download progress as a fraction from 0 to 1, where 1 means the resource was
     * delivered.
     */
    public interface Listener {
        /**
         * 进度返回的回调
         */
        void onLoading(float percent);
    }
}
