/*
 * Static helpers that build image URL strings and start Glide loads into ImageViews or callbacks,
 * choosing placeholders, error images, cross-fades, disk-cache policies and crop, circle or
 * rounded-corner transformations. Most display methods first call checkInitImageLoader, which on
 * its first run registers an OkHttp client with Glide whose network interceptor moves a token from
 * the URL into a header and wraps responses for progress reporting. They then pass the caller's
 * Context through checkContext and return early when that yields null. URL helpers such as
 * getPersonAvatar and getResizeUrl build request strings by appending size or path parts. A few
 * methods block on a Glide future and belong off the main thread, and listener interfaces declared
 * here carry results back to callers.
 */
package com.melvenix.android.image;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.config.MelvenixConfiguration;
import com.melvenix.android.glide.common.DispatchingProgressListener;
import com.melvenix.android.glide.common.GlideImageLoader;
import com.melvenix.android.glide.common.OkHttpProgressResponseBody;
import com.melvenix.android.glide.common.ProgressTarget;
import com.melvenix.android.glide.common.ResponseProgressListener;
import com.melvenix.android.glide.compat.FileNameGenerator;
import com.melvenix.android.glide.compat.ImageLoadingListener;
import com.melvenix.android.glide.compat.Md5FileNameGenerator;
import com.melvenix.android.glide.compat.StorageUtils;
import com.melvenix.android.glide.transformations.CropCircleTransformation;
import com.melvenix.android.glide.transformations.RoundedCornersTransformation;
import com.melvenix.android.glide.transformations.RoundedPercentageTransformation;
import com.melvenix.android.glide.transformations.V8AppIconStyleTransformation;
import com.melvenix.android.network.TaskManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.util.FileUtils;
import com.melvenix.android.util.VerifyTools;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.ui.utils.AndroidUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutionException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 对ImageLoader的工具封装
 */
public class ImageLoaderUtils {
    private static final String TAG = "ImageLoaderUtils";

    /**
     * Dimension resources are resolved once, when the class is first initialised, through the
     * application context; getDimension returns pixels, which are truncated to int here.
     */
    public static final int COMMON_RADIX = (int) AndroidUtils.appCtx().getResources().getDimension(R.dimen.common_corners_radius);
    public static final int MSG_BUBBLE_RADIX_BIG = (int) AndroidUtils.appCtx().getResources().getDimension(R.dimen.msg_bubble_corners_radius_big);
    public static final int MSG_BUBBLE_RADIX_SMALL = (int) AndroidUtils.appCtx().getResources().getDimension(R.dimen.msg_bubble_corners_radius_small);
    /**
     * Passed to RoundedCornersTransformation as a raw pixel radius; unlike the resource-based
     * radii above, it is not scaled by screen density.
     */
    public static final int CIRCLE_RADIX = 22;

    /**
     * Cross-fade length in milliseconds, used by the fade branches that take no duration argument.
     */
    public static final int FADE_DURING = 300;
    /**
     * Default percentage that the four-argument displayCornerByPercentage hands on.
     */
    public static final float COMMON_PERCENTAGE = 3.9285715f;

    public static final String IMAGE_DIR_NAME = "Images";
    public static final String VOICE_DIR_NAME = "Voices";
    public static final String VIDEO_DIR_NAME = "Videos";
    public static final String ATTACHMENT_DIR_NAME = "Attachment";
    public static final String WATERMARK_DIR_NAME = "WaterMark";
    // URLs不能容忍不安全的字符，如空格和<>。
    protected static final String ALLOWED_URI_CHARS = "@#&=*+-_.,:!?()/~'%";

    /**
     * Creates the named folder, including missing parents, inside StorageUtils' cache directory;
     * an existing folder is left alone and the mkdirs result is not checked.
     */
    public static void createLocalFile(Context context, String appCacheName) {
        File appCacheDir = new File(StorageUtils.getCacheDirectory(context), appCacheName);
        if (!appCacheDir.exists()) {
            appCacheDir.mkdirs();
        }
    }

    /**
     * Returns the cache sub-folder, creating it first when absent; the same File object is
     * returned whether or not creation succeeded.
     */
    public static File getLocalFile(Context context, String appCacheName) {
        File appCacheDir = new File(StorageUtils.getCacheDirectory(context), appCacheName);
        if (!appCacheDir.exists()) {
            createLocalFile(context, appCacheName);
        }

        return appCacheDir;
    }

    /**
     * Moves file into FileUtils.IMAGE_PATH under the MD5 hash of imageUri, so the same URI always
     * maps to the same file name. renameTo reports failure by returning false, which is not
     * checked; only thrown exceptions are printed.
     */
    public static void saveFileInDiskCache(String imageUri, File file) {
        try {
            String profileImageUrl = FileUtils.getMD5Hash(imageUri);
            File nFile = new File(FileUtils.IMAGE_PATH, profileImageUrl);
            file.renameTo(nFile);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends "&spec=80" unconditionally, so the input is expected to already carry a query
     * string: "a?id=1" becomes "a?id=1&spec=80". Null or empty input is returned unchanged.
     */
    public static String getResizeUrl(String url) {
        String resizeUrl = url;
        if (!VerifyTools.isEmpty(url)) {
            resizeUrl = url + "&spec=80";
        }
        return resizeUrl;
    }

    public static String getPersonAvatarUrl(String userId) {
        String url = null;
        if (VerifyTools.isEmpty(userId)) {
            //Do nothing
        } else {
            url = MelvenixConfiguration.ip + "/space/c/photo/load?userId=" + userId;
            if (!url.startsWith("http://")) {
                url = "http://" + url;
            }
        }
        return url;
    }

    /**
     * Chooses between the person's raw photoUrl and a 180-size variant by bit 2 of hasOpened.
     * hasOpened = 5 (binary 101) gives 5 >> 2 & 1 = 1, so the raw URL is kept; hasOpened = 3 gives
     * 0, and a negative value skips the test, and both produce getResizeUrl(url, 180). A null
     * person yields null.
     */
    public static String getPersonAvatar(PersonDetail person) {
        String url = null;
        if (person == null) {
        } else {
            url = person!=null?person.photoUrl:null;
            boolean isPortrait = false;
            if (person.hasOpened >= 0) {
                isPortrait = (person.hasOpened >> 2 & 1) == 1;
            }
            String portaitUrl = getResizeUrl(url, 180);
            url = isPortrait ? url : portaitUrl;
        }
        return url;
    }

    /**
     * Adds spec as a query parameter and picks the separator by whether a '?' is already present:
     * "a.png" with 180 becomes "a.png?spec=180", and "a?x=1" becomes "a?x=1&spec=180". Null or
     * empty URLs pass through unchanged.
     */
    public static String getResizeUrl(String url, int spec) {
        String resizeUrl = url;
        if (!VerifyTools.isEmpty(url)) {
            if (url.contains("?")) {
                resizeUrl = url + "&spec=" + spec;
            } else {
                resizeUrl = url + "?spec=" + spec;
            }
        }

        return resizeUrl;
    }

    /**
     * Public accounts take the first participant's photo, so their participant list must hold at
     * least one entry. Other groups prefer photoUrl and fall back to headerUrl when it is empty,
     * and a null group gets a fixed default image address.
     */
    public static String getGroupAvatar(Group group) {
        String url = null;
        if (group != null) {
            if (group.isPublicAccount()) {
                url = group.paticipant.get(0).photoUrl;
            } else {
                if (!VerifyTools.isEmpty(group.photoUrl)) {
                    url = group.photoUrl;
                } else {
                    url = group.headerUrl;
                }
            }
        } else {
            url = "http://im.vendor.example/xuntong/images/app/XT-10000.png";
        }

        return url;
    }

    /**
     * Returns null when fileId is null. Otherwise it returns the base path plus fileId, with "?"
     * and size appended only when size is non-empty: fileId "abc" and size "w=100" give
     * ".../microblog/filesvr/abc?w=100".
     */
    public static String getDocumentPicUrl(String fileId, String size) {
        String url = MelvenixConfiguration.getMelveNixIp() + "/microblog/filesvr/";
        if (fileId != null) {
            fileId = VerifyTools.isEmpty(size) ? url + fileId : (url + fileId + "?" + size);
        }
        return fileId;
    }

    /**
     * Defaults fade to true, so this overload takes the cross-fading path, where GIFs can animate,
     * with defaultResId as both placeholder and error image.
     */
    public static void displayImage(Context context, String imageUri, ImageView imageView, int defaultResId) {
        displayImage(context, imageUri, imageView, defaultResId, true);
    }

    /**
     * 加载时跳过内存缓存
     *
     * @param context
     * @param imageUri
     * @param imageView
     * @param defaultResId
     */
    public static void displayImageNoDiskConsideExif(Context context, String imageUri, ImageView imageView, int defaultResId) {
        checkInitImageLoader();

        context = checkContext(context);
        if (context == null) {
            return;
        }

        // Disk caching of source and result stays on, but skipMemoryCache makes every call decode
        // again instead of reusing an in-memory bitmap.
        Glide.with(context).load(imageUri).diskCacheStrategy(DiskCacheStrategy.ALL)
                .skipMemoryCache(true).placeholder(defaultResId).into(imageView);
    }

    /**
     * Hands the drawable to imageView through a SimpleTarget rather than binding the view as the
     * target. A SimpleTarget built without a size requests the image at its own dimensions, not
     * the view's.
     */
    public static void displayImageWithSource(Context context, String imageUri, final ImageView imageView, int defaultResId){
        checkInitImageLoader();

        context = checkContext(context);
        if (context == null) {
            return;
        }

        Glide.with(context).load(imageUri).crossFade().diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(defaultResId)
                .into(new SimpleTarget<GlideDrawable>() {
                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                        imageView.setImageDrawable(resource);
                    }
                });
    }

    /**
     * Normalises the Context before any Glide call. A null context becomes the application context
     * and is logged as an error. An Activity or FragmentActivity that is finishing, or destroyed
     * on API 17+, becomes null so callers return without loading, and any other Context is
     * returned as is.
     */
    private static Context checkContext(Context context) {
        if (context != null) {
            // FragmentActivity is itself an Activity, and both branches apply the same
            // finishing/destroyed test.
            if (context instanceof FragmentActivity) {
                FragmentActivity fragmentActivity = (FragmentActivity) context;
                // isDestroyed exists only from API 17, so older devices rely on isFinishing alone.
                if (fragmentActivity.isFinishing() || (Build.VERSION.SDK_INT >= 17 && fragmentActivity.isDestroyed())) {
                    context = null;
                }
            } else if (context instanceof Activity){
                Activity activity = (Activity) context;
                if (activity.isFinishing() || (Build.VERSION.SDK_INT >= 17 && activity.isDestroyed())) {
                    context = null;
                }
            }
        } else {
            Log.e(TAG, "checkContext::context == null");
            context = MelvenixApplication.getContext();
        }
        return context;
    }

    /**
     * Defaults fade to false, so images load as still bitmaps with no cross-fade.
     */
    public static void displayImage(Context context, String imageUri, ImageView imageView, int defaultStartResId, int defaultFailedResId) {
        displayImage(context, imageUri, imageView, defaultStartResId, defaultFailedResId, false);
    }

    /**
     * fade picks the request type. The drawable request can cross-fade over FADE_DURING ms and
     * lets GIFs animate, while asBitmap decodes one still frame and cannot cross-fade. Both
     * branches cache source and transformed results on disk.
     */
    public static void displayImage(Context context, String imageUri, ImageView imageView, int defaultStartResId, int defaultFailedResId, boolean fade){
        checkInitImageLoader();

        context = checkContext(context);
        if (context == null) {
            return;
        }

        if (fade) {
            Glide.with(context).load(imageUri)
                    .error(defaultFailedResId).crossFade(FADE_DURING).placeholder(defaultStartResId).diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);
        } else {
            Glide.with(context).load(imageUri)
                    .asBitmap().diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(defaultStartResId)
                    .error(defaultFailedResId).into(imageView);
        }
    }

    /**
     * Always takes the asBitmap path, so a GIF shows only one still frame.
     */
    public static void displayImageWithoutGif(Context context, String imageUri, ImageView imageView, int defaultStartResId, int defaultFailedResId) {
        checkInitImageLoader();

        context = checkContext(context);
        if (context == null) {
            return;
        }

        Glide.with(context).load(imageUri)
                .asBitmap().diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(defaultStartResId)
                .error(defaultFailedResId).into(imageView);
    }

    /**
     * One resource serves as both placeholder and error image.
     */
    public static void displayImage(Context context, String imageUri, ImageView imageView, int defaultResId, boolean fade){
        checkInitImageLoader();
        displayImage(context, imageUri, imageView, defaultResId, defaultResId, fade);
    }

    /**
     * Goes straight to the still-bitmap loader with one resource for placeholder and error image.
     */
    public static void displayImageWithoutGif(Context context, String imageUri, ImageView imageView, int defaultResId, boolean fade){
        checkInitImageLoader();
        displayImageWithoutGif(context, imageUri, imageView, defaultResId, defaultResId);
    }

    /**
     * 加载图片，无缓存，渐变动画
     *
     * @param context
     * @param imageUri
     * @param imageView
     * @param defaultResId
     * @param duration
     * @param listener
     */
    public static void displayImageFadeNoCache(final Context context, final String imageUri, final ImageView imageView, int defaultResId, int duration, final ImageLoadingListener listener) {
        checkInitImageLoader();

        final Context tmpContext = checkContext(context);
        if (tmpContext == null) {
            return;
        }

        // DiskCacheStrategy.NONE together with skipMemoryCache means the image is fetched and
        // decoded on every call. Both callbacks return false, so Glide still applies the error
        // drawable or sets the image. listener must be non-null, and onLoadingComplete receives
        // null for the bitmap because this request yields a drawable.
        Glide.with(tmpContext).load(imageUri).error(defaultResId).crossFade(duration)
                .placeholder(defaultResId).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        listener.onLoadingFailed(imageUri, imageView);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        listener.onLoadingComplete(imageUri, imageView, null);
                        return false;
                    }
                })
                .into(imageView);
    }

    /**
     * 带状态的加载
     *
     * @param context
     * @param imageUri
     * @param imageView
     * @param defaultStartResId
     * @param defaultFailedResId
     * @param listener
     */
    public static void displayImage(Context context, final String imageUri, final ImageView imageView, int defaultStartResId, int defaultFailedResId, ImageLoadingListener listener) {
        checkInitImageLoader();
        final ImageLoadingListener listeners = listener;
        // listener must be non-null. onLoadingStarted is called before the context check, so when
        // checkContext returns null the listener sees a start with no later callback.
        listeners.onLoadingStarted(imageUri, imageView);

        context = checkContext(context);
        if (context == null) {
            return;
        }

        // Loads a still bitmap; the wrapped listener receives the decoded Bitmap on success.
        Glide.with(context).load(imageUri).asBitmap().diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(defaultStartResId)
                .error(defaultFailedResId).listener(toRequestListener(imageUri, imageView, listeners)).into(imageView);
    }

    /**
     * 把 Glide 的加载结果交给 ImageLoadingListener（可以为空）
     */
    private static RequestListener<String, Bitmap> toRequestListener(final String imageUri, final ImageView imageView, final ImageLoadingListener listener) {
        // Both callbacks return false, so Glide still shows the error drawable or sets the bitmap
        // as it would without a listener; a null listener is tolerated.
        return new RequestListener<String, Bitmap>() {
            @Override
            public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                if (listener != null) {
                    listener.onLoadingFailed(imageUri, imageView);
                }
                return false;
            }

            @Override
            public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                if (listener != null) {
                    listener.onLoadingComplete(imageUri, imageView, resource);
                }
                return false;
            }
        };
    }

    public static void displayImage(Context context, String imageUri, ImageView imageView, int defaultResId, ImageLoadingListener listener) {
        checkInitImageLoader();
        // One resource serves as both placeholder and error image.
        displayImage(context, imageUri, imageView, defaultResId, defaultResId, listener);
    }

    /**
     * 带状态的圆角加载
     *
     * @param context
     * @param imageUri
     * @param imageView
     * @param defaultStartResId
     * @param defaultFailedResId
     * @param listener
     */
    public static void displayImageWithRadix(final Context context, final String imageUri, final ImageView imageView, int defaultStartResId, int defaultFailedResId, ImageLoadingListener listener, int radix) {
        checkInitImageLoader();
        final ImageLoadingListener listeners = listener;
        // As in the plain listener overload, listener must be non-null and is told of the start
        // before the context is checked.
        listeners.onLoadingStarted(imageUri, imageView);

        Context tmpContext = checkContext(context);
        if (tmpContext == null) {
            return;
        }

        // transform runs CenterCrop first, so the corners are rounded on the cropped bitmap that
        // fills the view, with radix as the radius in pixels.
        Glide.with(tmpContext).load(imageUri).asBitmap().diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(defaultStartResId)
                .error(defaultFailedResId).transform(new CenterCrop(tmpContext), new RoundedCornersTransformation(tmpContext, radix, 0))
                .listener(toRequestListener(imageUri, imageView, listeners)).into(imageView);
    }

    /**
     * Shows the placeholder under beforeScaleType and switches the view to afterScaleType only
     * once a bitmap arrives; on failure the error image stays under beforeScaleType.
     */
    public static void displayImage(Context context, String imageUri, final ImageView imageView,
                                    int defaultResId, final ImageView.ScaleType beforeScaleType, final ImageView.ScaleType afterScaleType) {
        checkInitImageLoader();
        context = checkContext(context);
        if (context == null) {
            return;
        }

        // Set before the request starts so the placeholder is drawn with it.
        imageView.setScaleType(beforeScaleType);
        Glide.with(context).load(imageUri)
                .asBitmap().diskCacheStrategy(DiskCacheStrategy.ALL)
                .listener(new RequestListener<String, Bitmap>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        // Changed before returning false, so the new scale type is already in
                        // place when Glide then sets the bitmap.
                        imageView.setScaleType(afterScaleType);
                        return false;
                    }
                })
                .placeholder(defaultResId)
                .error(defaultResId)
                .into(imageView);
    }

    /**
     * Applies only the rounded-corner transformation. Because bitmapTransform sets the
     * transformation explicitly, Glide does not add the crop it would otherwise derive from the
     * view's scale type. isTran adds a FADE_DURING cross-fade.
     */
    public static void displayImage(Context context, String imageUri, ImageView imageView, int defaultResId, boolean isTran, final int radix) {
        checkInitImageLoader();

        context = checkContext(context);
        if (context == null) {
            return;
        }

        Transformation<Bitmap> transformation = new RoundedCornersTransformation(MelvenixApplication.getContext(), radix, 0);
        if (isTran) {
            Glide.with(context).load(imageUri).diskCacheStrategy(DiskCacheStrategy.ALL).bitmapTransform(transformation).placeholder(defaultResId).error(defaultResId).crossFade(FADE_DURING).into(imageView);
        } else {
            Glide.with(context).load(imageUri).diskCacheStrategy(DiskCacheStrategy.ALL).bitmapTransform(transformation).placeholder(defaultResId).error(defaultResId).into(imageView);
        }
    }

    /***
     * 加载公共头像控件，统一显示样式
     *
     * @param context
     * @param imageUri
     * @param imageView
     * @param defaultResId
     */
    public static void displayCommonSelectedImage(Context context, String imageUri, ImageView imageView, int defaultResId, RoundedCornersTransformation.CornerType cornerType) {
        // Crops to fill and then rounds with COMMON_RADIX; cornerType is passed to the
        // transformation to select the corners.
        checkInitImageLoader();

        context = checkContext(context);
        if (context == null) {
            return;
        }

        Glide.with(context).load(imageUri)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(defaultResId)
                .bitmapTransform(new CenterCrop(MelvenixApplication.getContext()), new RoundedCornersTransformation(MelvenixApplication.getContext(), COMMON_RADIX, 0, cornerType))
                .into(imageView);
    }

    /**
     * Guards the one-time setup in checkInitImageLoader; volatile makes the flag written on one
     * thread visible to others.
     */
    private static volatile boolean bInit = false;

    /**
     * On its first call, builds an OkHttp client with a network interceptor and registers it with
     * Glide as the loader from GlideUrl to InputStream, so later network loads go through it.
     * Later calls see bInit set and return at once.
     */
    private static void checkInitImageLoader() {
        if (!bInit) {
            bInit = true;

            ResponseProgressListener listener = new DispatchingProgressListener();
            // 将URL末尾携带的token移到请求头中，并包装响应体以分发下载进度
            Interceptor interceptor = new Interceptor() {

                @Override
                public Response intercept(Chain chain) throws IOException {
                    // Every network request passes through here; requests without the token marker
                    // are sent unchanged apart from the body wrapping below.
                    Request request_ = chain.request();
                    Request.Builder builder = request_.newBuilder();
                    // For a URL ending in "?id=1" followed by the marker and "abc", the cut is at
                    // the last occurrence of the marker. The token becomes "abc", and the request
                    // goes to the URL ending in "?id=1" with header openToken: abc. An empty token
                    // still strips the marker but adds no header.
                    if (request_.url() != null && request_.url().toString().contains("&theAndroidMelvenixOpenTokenForEmpServer=")) {
                        int index = request_.url().toString().lastIndexOf("&theAndroidMelvenixOpenTokenForEmpServer=");
                        String token = request_.url().toString().substring(index + "&theAndroidMelvenixOpenTokenForEmpServer=".length());
                        String url = request_.url().toString().substring(0, index);
                        if (!TextUtils.isEmpty(token)) {
                            builder.header("openToken", token);
                        }
                        // The shortened URL is re-encoded with ALLOWED_URI_CHARS, so characters
                        // such as spaces become percent escapes before new URL parses it.
                        String encodeUrl = Uri.encode(url, ALLOWED_URI_CHARS);
                        builder.url(new URL(encodeUrl));
                    }
                    // The body is wrapped so bytes read are reported to the shared
                    // DispatchingProgressListener, keyed by request_.url(), the incoming URL with
                    // any token suffix still attached.
                    Response response = chain.proceed(builder.build());
                    ResponseBody responseBody = new OkHttpProgressResponseBody(request_.url(),
                            response.body(), listener);
                    Response response1 = response.newBuilder().body(responseBody).build();
                    return response1;
                }
            };

            // addNetworkInterceptor runs the interceptor only for requests that reach the network,
            // not for responses OkHttp serves from its own cache.
            OkHttpClient client = new OkHttpClient.Builder()
                    .addNetworkInterceptor(interceptor)
                    .build();
            // Registration goes to the Glide instance of the application, so it is global and
            // applies to every later GlideUrl load.
            Glide.get(MelvenixApplication.getInstance()).register(GlideUrl.class, InputStream.class,
                    new OkHttpUrlLoader.Factory(client));
        }
    }

    /**
     * 清除缓存
     */
    public static void clearImageLoaderMemoryCache() {
        // Glide requires clearMemory to be called on the main thread.
        Glide.get(MelvenixApplication.getContext()).clearMemory();
    }

    /**
     * Loads the bitmap on a TaskManager worker and reports it only through listener. run blocks on
     * a full-size Glide future and stores the result in mBitmap, which success then reads. A Glide
     * failure is caught inside run and leaves mBitmap null, so it reaches onError("") through
     * success rather than fail.
     */
    public static Bitmap findBitmapByUri(String imageUri, final ILoadBitmapListener listener) {
        TaskManager.runInConcurrentTaskManager(null, new TaskManager.TaskRunnable<Object>() {
            // Shared between run and success of this single runnable instance.
            Bitmap mBitmap = null;

            @Override
            public void success(Object whatever) {
                if (mBitmap != null && listener != null)
                    listener.onSuccess(mBitmap);
                else if (listener != null)
                    listener.onError("");
            }

            @Override
            public void run(Object whatever) throws AbsException {
                // SIZE_ORIGINAL on both axes decodes at the image's own dimensions, so a large
                // image costs its full pixel memory.
                FutureTarget<Bitmap> futureTarget = Glide.with(MelvenixApplication.getContext()).load(imageUri)
                        .asBitmap().diskCacheStrategy(DiskCacheStrategy.ALL).into(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
                try {
                    mBitmap = futureTarget.get();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void fail(Object whatever, AbsException e) {
                if (listener != null)
                    listener.onError("");
            }
        });
        return null;
    }

    /**
     * 返回硬盘缓存文件名称的实现类
     *
     * @return
     */
    public static FileNameGenerator diskCacheFileNameGenerator() {
        // A new generator is created on every call.
        return new Md5FileNameGenerator();
    }

    /**
     * 从硬盘缓存中找结果
     *
     * @param imageUri
     * @return true or false
     */
    public static boolean isExistedInDiskCache(String imageUri) {
        // Uses the application instance, so no activity lifecycle is involved.
        return GlideImageLoader.isCachedInDisk(MelvenixApplication.getInstance(), imageUri);
    }

    public static File getFileInDiskCache(String imageUri) {
        return GlideImageLoader.findInDiskCache(MelvenixApplication.getContext(), imageUri);
    }

    /**
     * Loads a drawable resource id. fade chooses the cross-fading drawable request or a still
     * bitmap, with defaultResId as placeholder and error image.
     */
    public static void displayDrawableImage(Context context, int drawableId, final ImageView imageView, int defaultResId, boolean fade) {
        checkInitImageLoader();

        context = checkContext(context);
        if (context == null) {
            return;
        }

        if (fade) {
            Glide.with(context).load(drawableId)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .crossFade(FADE_DURING)
                    .placeholder(defaultResId)
                    .error(defaultResId).into(imageView);
        } else {
            Glide.with(context).load(drawableId)
                    .asBitmap().diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(defaultResId)
                    .error(defaultResId).into(imageView);
        }
    }

    /**
     * Loads a local file, centre-crops it and cuts it to a circle; new File throws
     * NullPointerException when filePath is null.
     */
    public static void displayFileImage(Context context, String filePath, final ImageView imageView, int defaultResId, boolean fade) {
        checkInitImageLoader();

        context = checkContext(context);
        if (context == null) {
            return;
        }

        if (fade) {
            Glide.with(context).load(new File(filePath))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .crossFade(FADE_DURING)
                    .placeholder(defaultResId)
                    .error(defaultResId).bitmapTransform(new CenterCrop(context), new CropCircleTransformation(context)).into(imageView);
        } else {
            Glide.with(context).load(new File(filePath))
                    .diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(defaultResId)
                    .error(defaultResId).bitmapTransform(new CenterCrop(context), new CropCircleTransformation(context)).into(imageView);
        }
    }

    /**
     * Scales backgroundImage to a quarter of the screen width, keeping its aspect ratio, by
     * drawing a centred source rectangle into a new ARGB_8888 bitmap; the image width must be
     * non-zero. Example: a 1080 px screen and a 400x300 image give mItemW 270 and mItemH
     * 270*300/400 = 202. Since 400*202 = 80800 is not greater than 300*270 = 81000, h becomes
     * 400*202/270 = 299, so the source covers rows 0 to 299 across the full width.
     */
    public Bitmap getScaleBitmap(Activity context, Bitmap backgroundImage) {
        int w = backgroundImage.getWidth();
        int h = backgroundImage.getHeight();
        int mItemW = context.getResources().getDisplayMetrics().widthPixels / 4;//屏幕宽度的1/4
        int mItemH = mItemW * h / w; //背景的加载图进行等比例拉伸
        Rect Rctdst = new Rect(0, 0, mItemW, mItemW * h / w); //目标图片的宽高
        Rect RctSrc = new Rect(0, 0, w, h);
        w = RctSrc.right - RctSrc.left;
        h = RctSrc.bottom - RctSrc.top;
        // Compares aspect ratios by cross-multiplying, which avoids float division, and trims the
        // relatively wider side so the source rectangle takes the mItemW:mItemH shape.
        if (w * mItemH > h * mItemW) {
            w = h * mItemW / mItemH;
        } else {
            h = w * mItemH / mItemW;
        }
        // Centres the trimmed rectangle inside the original image.
        RctSrc.top = (backgroundImage.getHeight() - h) / 2;
        RctSrc.left = (backgroundImage.getWidth() - w) / 2;
        RctSrc.right = RctSrc.left + w;
        RctSrc.bottom = RctSrc.top + h;
        Bitmap b = null;

        // b stays null only when createBitmap itself throws OutOfMemoryError; an error while
        // drawing returns the already allocated bitmap.
        try {
            b = Bitmap.createBitmap(mItemW, mItemH, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(b);
            Paint mPaint = new Paint();
            mPaint.setAntiAlias(true);
            mPaint.setFilterBitmap(true);
            canvas.drawBitmap(backgroundImage, RctSrc, Rctdst, mPaint);
        } catch (OutOfMemoryError e) {
            // 内存不足时返回已创建的位图（可能为null）
        }
        return b;
    }

    /**
     * Centre-crops and then rounds corners to radix pixels, with one resource for placeholder and
     * error image.
     */
    public static void displayImageWithRadix(Context context, String imageUri, ImageView imageView, int defaultResId, int radix) {
        checkInitImageLoader();

        Context tmpContext = checkContext(context);
        if (tmpContext == null) {
            return;
        }

        Glide.with(tmpContext).load(imageUri)
                .diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(defaultResId)
                .error(defaultResId).bitmapTransform(new CenterCrop(tmpContext), new RoundedCornersTransformation(tmpContext, radix, 0)).into(imageView);
    }

    public static void displayCommonRadixAvatar(Context context, String imageUri, ImageView imageView, int defaultResId) {
        checkInitImageLoader();
        // COMMON_RADIX comes from the dimension resource read at class initialisation.
        displayImageWithRadix(context, imageUri, imageView, defaultResId, COMMON_RADIX);
    }

    public static void displayDrawableCommonRadixAvatar(Context context, int imageUri, ImageView imageView, int defaultResId) {
        checkInitImageLoader();
        displayDrawableImageWithRadix(context, imageUri, imageView, defaultResId, COMMON_RADIX);
    }

    public static void displayCircleRadixAvatar(Context context, String imageUri, ImageView imageView, int defaultResId) {
        checkInitImageLoader();
        // Rounds corners with the fixed CIRCLE_RADIX; no circle crop is applied.
        displayImageWithRadix(context, imageUri, imageView, defaultResId, CIRCLE_RADIX);
    }

    public static void displayCommonRadixAvatar(Context context, String imageUri, ImageView imageView) {
        checkInitImageLoader();
        // Falls back to common_img_people as placeholder and error image.
        displayCommonRadixAvatar(context, imageUri, imageView, R.drawable.common_img_people);
    }

    /**
     * Rounds the corners of a resource image without a preceding crop and sets no error image.
     */
    public static void displayDrawableImageWithRadix(Context context, int drawableId, ImageView imageView, int defaultResId, int radix) {
        checkInitImageLoader();
        Context tmpContext = checkContext(context);
        if (tmpContext == null) {
            return;
        }

        Glide.with(tmpContext).load(drawableId)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .bitmapTransform(new RoundedCornersTransformation(tmpContext, radix, 0))
                .placeholder(defaultResId).into(imageView);
    }

    public static void displayCommonRadixDrawable(Context context, int drawableId, ImageView imageView, int defaultResId) {
        displayDrawableImageWithRadix(context, drawableId, imageView, defaultResId, COMMON_RADIX);
    }

    public static void displayCircleRadixDrawable(Context context, int drawableId, ImageView imageView, int defaultResId) {
        displayDrawableImageWithRadix(context, drawableId, imageView, defaultResId, COMMON_RADIX);
    }

    public static void removeCacheByUrl(String imageUrl) {
        if (TextUtils.isEmpty(imageUrl))
        {}
    }

    /**
     * The Activity, Fragment and Context overloads default fade to false. The Activity forms
     * resolve to the Context overload, since no five-argument Activity version exists, while the
     * Fragment forms reach the fragment-aware version.
     */
    public static void displayImageCircle(Activity context, String imageUri, ImageView imageView, int defaultResId) {
        displayImageCircle(context, imageUri, imageView, defaultResId, false);
    }

    public static void displayImageCircle(Fragment context, String imageUri, ImageView imageView, int defaultResId) {
        displayImageCircle(context, imageUri, imageView, defaultResId, false);
    }

    public static void displayImageCircle(Context context, String imageUri, ImageView imageView, int defaultResId) {
        displayImageCircle(context, imageUri, imageView, defaultResId, false);
    }

    public static void displayImageCircle(Activity context, String imageUri, ImageView imageView) {
        // Uses common_img_people as placeholder and error image.
        displayImageCircle(context, imageUri, imageView, R.drawable.common_img_people, false);
    }

    public static void displayImageCircle(Fragment context, String imageUri, ImageView imageView) {
        displayImageCircle(context, imageUri, imageView, R.drawable.common_img_people, false);
    }

    public static void displayImageCircle(Context context, String imageUri, ImageView imageView) {
        displayImageCircle(context, imageUri, imageView, R.drawable.common_img_people, false);
    }

    /**
     * CenterCrop runs before the circle crop, so a non-square image is cut to a centred square
     * before it becomes a circle; fade adds a FADE_DURING cross-fade.
     */
    public static void displayImageCircle(Context context, String imageUri, ImageView imageView, int defaultResId, boolean fade) {
        checkInitImageLoader();

        context = checkContext(context);
        if (context == null) {
            return;
        }

        if (fade) {
            Glide.with(context).load(imageUri)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(defaultResId)
                    .error(defaultResId).crossFade(FADE_DURING).bitmapTransform(new CenterCrop(context), new CropCircleTransformation(context)).into(imageView);
        } else {
            Glide.with(context).load(imageUri)
                    .diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(defaultResId)
                    .error(defaultResId).bitmapTransform(new CenterCrop(context), new CropCircleTransformation(context)).into(imageView);
        }
    }

    /**
     * 处理circle的fragment
     *
     * @param context
     * @param imageUri
     * @param imageView
     * @param defaultResId
     * @param fade
     */
    public static void displayImageCircle(Fragment context, String imageUri, ImageView imageView, int defaultResId, boolean fade) {
        checkInitImageLoader();
        // Binds the load to the fragment's lifecycle through Glide.with(fragment) and loads
        // nothing while the fragment is detached. isDetached needs API 13, so nothing loads below
        // it. The transformations are built from getActivity().
        if (Build.VERSION.SDK_INT >= 13 && !context.isDetached()) {
            if (fade) {
                Glide.with(context).load(imageUri)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(defaultResId)
                        .error(defaultResId).crossFade(FADE_DURING).bitmapTransform(new CenterCrop(context.getActivity()), new CropCircleTransformation(context.getActivity())).into(imageView);
            } else {
                Glide.with(context).load(imageUri)
                        .diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(defaultResId)
                        .error(defaultResId).bitmapTransform(new CenterCrop(context.getActivity()), new CropCircleTransformation(context.getActivity())).into(imageView);
            }
        }
    }

    /**
     * Loads a drawable resource, centre-crops it and cuts it to a circle, with the same fade
     * handling as displayImageCircle.
     */
    public static void displayDrawable(Context context, int drawableId, ImageView imageView, int defaultResId, boolean fade) {
        checkInitImageLoader();

        context = checkContext(context);
        if (context == null) {
            return;
        }

        if (fade) {
            Glide.with(context).load(drawableId)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(defaultResId)
                    .error(defaultResId).crossFade(FADE_DURING).bitmapTransform(new CenterCrop(context), new CropCircleTransformation(context)).into(imageView);
        } else {
            Glide.with(context).load(drawableId)
                    .diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(defaultResId)
                    .error(defaultResId).bitmapTransform(new CenterCrop(context), new CropCircleTransformation(context)).into(imageView);
        }
    }

    public static void displayDrawable(Fragment context, int drawableId, ImageView imageView, int defaultResId, boolean fade) {
        // Fragment counterpart that loads nothing when the fragment is detached or below API 13;
        // it skips checkInitImageLoader, whose OkHttp loader is not involved when loading a
        // resource id.
        if (Build.VERSION.SDK_INT >= 13 && !context.isDetached()) {
            if (fade) {
                Glide.with(context).load(drawableId)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(defaultResId)
                        .error(defaultResId).crossFade(FADE_DURING).bitmapTransform(new CenterCrop(context.getActivity()), new CropCircleTransformation(context.getActivity())).into(imageView);
            } else {
                Glide.with(context).load(drawableId)
                        .diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(defaultResId)
                        .error(defaultResId).bitmapTransform(new CenterCrop(context.getActivity()), new CropCircleTransformation(context.getActivity())).into(imageView);
            }
        }
    }

    public static void displayCornerByPercentage(Context context, String imageUri, ImageView imageView, int defaultResId) {
        // One resource serves as placeholder and error image, with no fade, at COMMON_PERCENTAGE.
        displayCornerByPercentage(context, imageUri, imageView, defaultResId, defaultResId, false, ImageLoaderUtils.COMMON_PERCENTAGE);
    }

    /**
     * 显示圆角
     *
     * @param context
     * @param imageUri
     * @param imageView
     * @param defaultResId
     * @param fade
     * @param percentage
     */
    public static void displayCornerByPercentage(Context context, String imageUri, ImageView imageView, int defaultResId, int errorResId, boolean fade, float percentage) {
        checkInitImageLoader();

        context = checkContext(context);
        if (context == null) {
            return;
        }

        // FitCenter keeps the whole image within the target size before
        // RoundedPercentageTransformation runs with 0; errorResId is shown on failure.
        if (fade) {
            Glide.with(context).load(imageUri)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(defaultResId)
                    .error(errorResId).crossFade(FADE_DURING).bitmapTransform(new FitCenter(context), new RoundedPercentageTransformation(context, 0)).into(imageView);
        } else {
            Glide.with(context).load(imageUri)
                    .diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(defaultResId)
                    .error(errorResId).bitmapTransform(new FitCenter(context), new RoundedPercentageTransformation(context, 0)).into(imageView);
        }
    }

    /***
     * 带下载进度回调的加载
     *
     * @param context
     * @param imageUri
     * @param defaultResId
     */
    public static void displayImage(Context context, final String imageUri, int defaultResId, final ILoadProgressListener listener) {
        checkInitImageLoader();

        context = checkContext(context);
        if (context == null) {
            return;
        }

        // Reports download progress through listener by way of ProgressTarget. The fit-centred
        // Bitmap is handed to listener.onResourceReady and is not set on any view.
        ProgressTarget<String, Bitmap> target = new ProgressTarget<String, Bitmap>(
                new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        if (listener != null) {
                            listener.onResourceReady(resource, glideAnimation);
                        }
                    }
                }) {
            @Override
            protected void onConnecting() {
                if (listener != null) {
                    listener.onConnecting();
                }
            }

            @Override
            protected void onDownloading(long bytesRead, long expectedLength) {
                // Example: 512 of 2048 bytes logs "25.0%".
                String formatStr = String.format("%.1f%%", 100f * bytesRead / expectedLength);
                Log.d("ProgressLog", "formatStr = " + formatStr);
                if (listener != null) {
                    listener.onDownloading(bytesRead, expectedLength);
                }
            }

            @Override
            public float getGranualityPercentage() {
                return 0.1f;
            }

            @Override
            protected void onDownloaded() {
                if (listener != null) {
                    listener.onDownloaded();
                }
            }

            @Override
            protected void onDelivered() {
                if (listener != null) {
                    listener.onDelivered();
                }
            }
        };
        // Set before into, so the target already holds the URL when the request begins.
        target.setModel(imageUri);
        // SOURCE caches only the original bytes. fallback is shown only when imageUri is null, and
        // no placeholder or error image is set.
        Glide.with(context)
                .load(imageUri)
                .asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .fitCenter()
                .fallback(defaultResId)
                .into(target);
    }

    /**
     * isAnimated false uses asBitmap and shows a GIF's first frame as a still image; both branches
     * cache only the source data.
     */
    public static void displayGif(Context context, boolean isAnimated, String imageUrl, ImageView imageView) {

        checkInitImageLoader();

        context = checkContext(context);
        if (context == null) {
            return;
        }

        if (isAnimated) {
            Glide.with(context).load(imageUrl)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE).into(imageView);
        } else {
            Glide.with(context).load(imageUrl)
                    .asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE).into(imageView);
        }
    }

    /**
     * Same as the four-argument form, except errorResId is shown as the placeholder while loading;
     * no error drawable is set.
     */
    public static void displayGif(final Context context, final boolean isAnimated, final String imageUrl, final ImageView imageView, final int errorResId) {

        checkInitImageLoader();

        final Context tmpContext = checkContext(context);
        if (tmpContext == null) {
            return;
        }

        if (isAnimated) {
            Glide.with(tmpContext).load(imageUrl)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE).placeholder(errorResId).into(imageView);
        } else {
            Glide.with(tmpContext).load(imageUrl)
                    .asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE).placeholder(errorResId).into(imageView);
        }
    }

    /**
     * Loads a still bitmap and applies the given transformations in the order passed, replacing
     * the default crop.
     */
    public static void displayImage(Context context, String imageUrl, final ImageView imageView, int defaultResId, final Transformation<Bitmap>... transformations) {
        checkInitImageLoader();

        context = checkContext(context);
        if (context == null) {
            return;
        }

        Glide.with(context).load(imageUrl)
                .asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.common_img_place_pic) //占位图
                .error(R.drawable.common_img_place_pic)
                .transform(transformations)
                .into(imageView);
    }

    /***
     * 取图片大小的时机，放在onResourceReady回调中
     */
    public interface OnMeasureViewListener {
        /**
         * picWidth and picHeight are the intrinsic size of the loaded image; viewWidth and
         * viewHeight are the layout size just assigned to the view.
         */
        void onMeasureDone(int picWidth, int picHeight, int viewWidth, int viewHeight);
    }

    /***
     * 根据下载图片的大小，确定控件大小。
     *
     * @param context        在activity中，请传入activity,整个应用的生命周期中
     * @param imageUrl
     * @param imageView
     * @param fixHeight      控件的高度是否固定
     * @param onMeasureLayer
     */
    public static void measureViewByImageSource(Context context, String imageUrl, ImageView imageView, boolean fixHeight, final OnMeasureViewListener onMeasureLayer) {
        // Loads at original size and resizes the view to the image's aspect ratio, keeping
        // whichever layout dimension fixHeight names. For a 400x300 image, fixHeight with height
        // 200 gives width 200*400/300 = 266, and otherwise width 300 gives height 225. The kept
        // dimension must be a concrete pixel value, because MATCH_PARENT and WRAP_CONTENT are
        // negative constants.
        final ImageView tempImageView = imageView;
        final boolean tempFixHeight = fixHeight;
        Glide.with(context).load(imageUrl)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                .into(new SimpleTarget<GlideDrawable>() {
                    @Override
                    public void onResourceReady(final GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                        int width = resource.getIntrinsicWidth();
                        int height = resource.getIntrinsicHeight();
                        ViewGroup.LayoutParams layoutParams = tempImageView.getLayoutParams();
                        int realWidth = 0;
                        int realHeight = 0;
                        if (tempFixHeight) {
                            realWidth = (int) (layoutParams.height * width * 1.0f / height);
                            realHeight = layoutParams.height;
                        } else {
                            realWidth = layoutParams.width;
                            realHeight = (int) (layoutParams.width * height * 1.0f / width);
                        }

                        layoutParams.width = realWidth;
                        layoutParams.height = realHeight;
                        tempImageView.setLayoutParams(layoutParams);
                        tempImageView.layout(0, 0, 0, 0);

                        if (onMeasureLayer != null) {
                            onMeasureLayer.onMeasureDone(width, height, realWidth, realHeight);
                        }
                    }
                });
    }

    public interface IImageByteFoundedListener {
        /**
         * Receives the encoded bytes produced by getImageBytesByUrl.
         */
        void onFindBytes(byte[] imageBytes);
    }

    /***
     * 通过图片url，获取图片字节
     *
     * @param context
     * @param imageUrl
     * @param listener
     */
    public static void getImageBytesByUrl(Context context, String imageUrl, final IImageByteFoundedListener listener) {
        // Requests the bitmap at 120x120 and encodes it to a byte array through toBytes. The bytes
        // arrive on the listener; on failure no callback fires, because SimpleTarget's failure
        // hook does nothing.
        Glide.with(context).load(imageUrl)
                .asBitmap()
                .toBytes()
                .override(120, 120)
                .into(new SimpleTarget<byte[]>() {
                    @Override
                    public void onResourceReady(byte[] resource, GlideAnimation<? super byte[]> glideAnimation) {

                        if (listener != null) {
                            listener.onFindBytes(resource);
                        }
                    }
                });
    }

    public static void putBitmapInMemoryCache(String imageUri, Bitmap bmp) {

    }

    /**
     * 加载不使用磁盘缓存的圆角图片
     *
     * @param context
     * @param imageUri
     * @param imageView
     * @param defaultResId
     * @param listener
     */
    public static void displayImageNoCache(Context context, final String imageUri, final ImageView imageView, int defaultResId, ImageLoadingListener listener) {
        checkInitImageLoader();

        context = checkContext(context);
        if (context == null) {
            return;
        }

        // Rounds corners by a fixed 20 px and skips the disk cache but still uses the memory
        // cache; listener may be null.
        Transformation<Bitmap> transformation = new RoundedCornersTransformation(MelvenixApplication.getContext(), 20, 0);
        Glide.with(context).load(imageUri).asBitmap().diskCacheStrategy(DiskCacheStrategy.NONE)
                .transform(transformation)
                .placeholder(defaultResId)
                .error(defaultResId).listener(toRequestListener(imageUri, imageView, listener)).into(imageView);
    }

    /***
     * 下载图片，但不显示
     *
     * @param context
     * @param imageUri
     * @return 返回缓存文件
     */
    public static File downloadOnly(Context context, String imageUri) {
        // Blocks until the original-size file is in Glide's disk cache and returns it, or null
        // when interrupted or when the download fails. Glide's future rejects get on the main
        // thread, so call this from a background thread.
        FutureTarget<File> cacheFile = Glide.with(context).load(imageUri).downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
        try {
            return cacheFile.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        return null;
    }

    /***
     * 直接下载大图
     *
     * @param context
     * @param imageUri
     * @param listener
     */
    public static void downloadOnly(Context context, final String imageUri, final ILoadBitmapListener listener) {
        checkInitImageLoader();

        context = checkContext(context);
        if (context == null) {
            return;
        }

        // Downloads through a ProgressTarget and hands the fit-centred Bitmap to
        // listener.onSuccess, or reports onError("onLoadFailed"); progress is only logged here.
        ProgressTarget<String, Bitmap> target = new ProgressTarget<String, Bitmap>(
                new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        if (listener != null) {
                            listener.onSuccess(resource);
                        }
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        if (listener != null) {
                            listener.onError("onLoadFailed");
                        }
                    }

                }) {
            @Override
            protected void onConnecting() {
            }

            @Override
            protected void onDownloading(long bytesRead, long expectedLength) {
                String formatStr = String.format("%.1f%%", 100f * bytesRead / expectedLength);
                Log.d("ProgressLog", "formatStr = " + formatStr);
            }

            @Override
            public float getGranualityPercentage() {
                return 0.1f;
            }

            @Override
            protected void onDownloaded() {
            }

            @Override
            protected void onDelivered() {
            }
        };
        // Set before into, as in the progress-reporting displayImage.
        target.setModel(imageUri);
        Glide.with(context)
                .load(imageUri)
                .asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .fitCenter()
                .into(target);
    }

    /**
     * Each call wraps context in a new ReqManager.
     */
    public static ReqManager with(Context context) {
        return new ReqManager(context);
    }

    /**
     * Result callback for findBitmapByUri and the listener form of downloadOnly.
     */
    public interface ILoadBitmapListener {
        void onSuccess(Bitmap bmp);

        void onError(String err);
    }

    /**
     * Receives the ProgressTarget callbacks that the progress-reporting displayImage forwards,
     * each call guarded against a null listener.
     */
    public interface ILoadProgressListener {
        void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation);

        void onConnecting();

        void onDownloading(long bytesRead, long expectedLength);

        void progress(int percent);

        void onDownloaded();

        void onDelivered();
    }

    /**
     * Fit-centres the image and then applies the app-icon style transformation with the white mask
     * drawable. failResId shows on failure, and fade adds a FADE_DURING cross-fade. The
     * transformation receives the caller's context, not the checked one.
     */
    public static void displayV8AppIconStyle(Context context, String imageUri, ImageView imageView, int defaultResId, int failResId, boolean fade) {
        checkInitImageLoader();
        Context tmpContext = checkContext(context);
        if (tmpContext == null) {
            return;
        }
        if (fade) {
            Glide.with(tmpContext).load(imageUri)
                    .diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(defaultResId)
                    .error(failResId).crossFade(FADE_DURING)
                    .bitmapTransform(new FitCenter(tmpContext),
                            new V8AppIconStyleTransformation(context, R.drawable.icon_v8_app_mask_white))
                    .into(imageView);
        } else {
            Glide.with(tmpContext).load(imageUri)
                    .diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(defaultResId)
                    .error(failResId)
                    .bitmapTransform(new FitCenter(tmpContext),
                            new V8AppIconStyleTransformation(context, R.drawable.icon_v8_app_mask_white))
                    .into(imageView);
        }
    }

    /**
     * Resource-id counterpart of the URL version, with the same transformation and fade handling.
     */
    public static void displayV8AppIconStyle(Context context, int resoureId, ImageView imageView, int defaultResId, int failResId, boolean fade) {
        checkInitImageLoader();
        Context tmpContext = checkContext(context);
        if (tmpContext == null) {
            return;
        }
        if (fade) {
            Glide.with(tmpContext).load(resoureId)
                    .diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(defaultResId)
                    .error(failResId).crossFade(FADE_DURING)
                    .bitmapTransform(new FitCenter(tmpContext),
                            new V8AppIconStyleTransformation(context, R.drawable.icon_v8_app_mask_white))
                    .into(imageView);

        } else {
            Glide.with(tmpContext).load(resoureId)
                    .diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(defaultResId)
                    .error(failResId)
                    .bitmapTransform(new FitCenter(tmpContext),
                            new V8AppIconStyleTransformation(context, R.drawable.icon_v8_app_mask_white))
                    .into(imageView);
        }
    }

}
