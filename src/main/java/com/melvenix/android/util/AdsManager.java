/*
 * Fetches advertisement lists from the server, caches them as JSON files and ad pictures in a
 * shared "ads" directory, and announces ads to the app through BusProvider. getAdFromNet drives
 * the flow. On a reply it either deletes the cached list and posts an empty ad for that location,
 * or writes the first list to disk with saveAdDataFile, then posts matching ads or downloads the
 * launch picture. getAdDataFromFile and isAdFileLoaded read that list file back, while
 * getAdPictureFile and saveAdPicture share one naming scheme for picture files. Every path is
 * built from SAVE_DIR, which the static block creates when the class loads, and delAllAd clears
 * its files.
 */
package com.melvenix.android.util;

import android.content.Context;

import ch.boye.httpclientandroidlib.util.ByteArrayBuffer;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvenix.android.glide.compat.Md5FileNameGenerator;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.network.GJHttpCallBack;
import com.melvenix.android.network.HttpClientKDCommonPostPacket;
import com.melvenix.android.network.HttpManager;
import com.melvenix.android.network.TaskManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.packet.account.AccountBusinessPacket;
import com.dornemex.eas.eclite.model.CommonAd;
import com.dornemex.eas.eclite.model.CommonAdList;
import com.dornemex.eas.eclite.ui.image.lib.ImageUitls;
import com.dornemex.eas.eclite.ui.utils.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.json.JSONArray;

public class AdsManager {
    public static final String AD_MODULE_LAUNCH = "index";
    public static final String AD_MODULE_APP = "application";
    /**
     * Suffix of each list file; for location "index" the file is SAVE_DIR + "index_ads.tmp".
     */
    private static final String SAVE_AD_FILE = "_ads.tmp";

    /**
     * Ends with a separator so file names can be appended by plain string concatenation.
     */
    private static final String SAVE_DIR = ImageLoaderUtils.getLocalFile(AndroidUtils.appCtx(), "ads").getAbsolutePath() + File.separator;

    static {
        // Creates the directory once, at class load, so later writes need not check for it.
        new File(SAVE_DIR).mkdirs();
    }

    /**
     * 通过接口获取广告数据
     *
     * @param ctx
     * @param location
     */
    public static void getAdFromNet(Context ctx, final String location) {
        HttpClientKDCommonPostPacket packet = AccountBusinessPacket.getAds(location);
        HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(packet, ctx, new GJHttpCallBack<HttpClientKDCommonPostPacket>() {
            @Override
            public void onSuccess(int Id, HttpClientKDCommonPostPacket packet) {

                // A reply without a "data" array leaves the cached file and all listeners
                // untouched.
                JSONArray jsonArray = packet.mJsonObject.optJSONArray("data");
                if(jsonArray ==null){
                    return;
                }
                List<CommonAdList> ads= CommonAdList.getAdList(jsonArray);
                // An empty or null list means the server has no ads for this location, so the
                // cached file is removed and an ad carrying only the location is posted so
                // listeners can react to the absence.
                if(ads==null||ads.isEmpty()){
                    //广告无了,把广告文件删除
                    File f = new File(SAVE_DIR+location+SAVE_AD_FILE);
                    f.delete();
                    CommonAd ad=new CommonAd();
                    ad.location=location;
                    BusProvider.postOnMain(ad);
                }else{
                    // Only the first list is written, and its file is named by that list's module
                    // field rather than by the requested location.
                    saveAdDataFile(ads);
                }
                if(ads==null||ads.isEmpty()){
                    return;
                }
                CommonAdList adlist=ads.get(0);
                if(adlist==null||adlist.ads==null){
                    return;
                }

                // Only the first list's ads whose location equals the requested one are handled.
                for(CommonAd ad:adlist.ads){
                    if(location.equals(ad.location)){
                        // Launch ads are not posted at once. Each matching one with a non-blank
                        // picture url has its picture downloaded to the path getAdPictureFile
                        // would give, and is posted right after that download call, only when the
                        // file was absent. There is no break, so every matching launch ad is
                        // processed.
                        if(AD_MODULE_LAUNCH.equals(location)){
                            //另开,判断是否下载启动页图片
                            String imgUrl = ad.pictureUrl;
                            if (!StringUtils.isStickBlank(imgUrl)) {
                                String path = new Md5FileNameGenerator().generate(imgUrl);
                                path = SAVE_DIR + path + location;
                                if (!new File(path).exists()) {
                                    ImageUitls.saveNetBitmap(ad.pictureUrl, path);
                                    BusProvider.postOnMain(ad);
                                }
                            }
                        }else{
                            // Other modules post just the first matching ad and stop.
                            BusProvider.postOnMain(ad);
                            break;
                        }
                    }
                }


            }

            @Override
            public void onFail(int Id, HttpClientKDCommonPostPacket packet, AbsException exception) {
                // Failures are only logged; the cached file stays as it was.
                LogUtil.e("download ads", exception.getMsg());
            }
        });
    }

    /**
     * True only when the list file for the location exists and holds at least one byte; a
     * zero-length file counts as not loaded.
     */
    public static boolean isAdFileLoaded(final String location) {
        File f = new File(SAVE_DIR + location + SAVE_AD_FILE);
        return f.exists() && f.length() > 0;
    }

    /**
     * 获取广告数据
     *
     * @param location
     * @return
     */
    public static CommonAdList getAdDataFromFile(final String location) {
        File f = new File(SAVE_DIR + location + SAVE_AD_FILE);
        FileInputStream fis = null;
        ByteArrayBuffer content = null;
        try {
            if (!f.exists()) {
                return null;
            } else {
                fis = new FileInputStream(f);
                // Reads in 256-byte chunks into a buffer that starts at 10 KB and grows; read
                // returns -1 at end of file, which ends the loop.
                byte[] buf = new byte[256];
                int len = 0;
                content = new ByteArrayBuffer(10 * 1024);
                while ((len = fis.read(buf)) >= 0) {
                    content.append(buf, 0, len);
                }
            }
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Read errors are ignored, so whatever bytes were gathered are still parsed; a missing
        // file, an empty file or JSON that Gson cannot map yields null.
        if (content != null && !content.isEmpty()) {
            try {
                String str = new String(content.toByteArray(), "UTF-8");
                return new Gson().fromJson(str, new TypeToken<CommonAdList>() {
                }.getType());
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 保存广告数据
     *
     * @param lstData
     */
    private static void saveAdDataFile(final List<CommonAdList> lstData) {

        // Null or empty input, a null first entry, or a first entry whose ads are null writes
        // nothing.
        if (lstData == null || lstData.isEmpty()) {
            return;
        }
        CommonAdList data = lstData.get(0);
        if(data==null){
            return;
        }
        FileOutputStream fos = null;
        if (data.ads != null) {
            try {
                File f = new File(SAVE_DIR + data.module + SAVE_AD_FILE);
                // Opening without append replaces any earlier content stored for that module.
                fos = new FileOutputStream(f);
                String content = new Gson().toJson(data);
                byte[] draw = content.getBytes("UTF-8");
                fos.write(draw);
                // Returning here still runs the finally block, which closes the stream; write
                // errors are swallowed silently.
                return;
            } catch (FileNotFoundException e) {
            } catch (UnsupportedEncodingException e) {
            } catch (IOException e) {
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * The path is SAVE_DIR, then the name Md5FileNameGenerator gives for the url, then the
     * location, the same scheme used by saveAdPicture and the launch download.
     */
    public static String getAdPictureFile(String url, String location) {
        String path = new Md5FileNameGenerator().generate(url);
        path = SAVE_DIR + path + location;
        return path;
    }


    public static void saveAdPicture(final String url, final String location) {
        // Runs off the calling thread; the success and fail callbacks do nothing.
        TaskManager.runInConcurrentTaskManager(null, new TaskManager.TaskRunnable<Object>() {
            @Override
            public void run(Object result) throws AbsException {
                String path = new Md5FileNameGenerator().generate(url);
                path = SAVE_DIR + path + location;
                // The source is the copy ImageLoaderUtils already holds in its disk cache; without
                // one nothing is saved.
                File f = ImageLoaderUtils.getFileInDiskCache(url);
                if (f != null && f.exists()) {
                    File dest = new File(path);
                    // Copies only when the target is absent, and deletes the cached source only
                    // after a successful copy, so one copy of the picture remains.
                    if (!dest.exists() && FileUtils.copyFile(f, dest)) {
                        //复制成功,把原图片删除,保存一份就可以了.
                        f.delete();
                    }
                }
            }

            @Override
            public void success(Object result) {

            }

            @Override
            public void fail(Object result, AbsException e) {

            }
        });

    }

    public static void delAllAd() {

        // Runs in the background and removes only plain files directly inside SAVE_DIR;
        // subdirectories and the directory itself stay, so later saves need no new mkdirs.
        TaskManager.runInConcurrentTaskManager(null, new TaskManager.TaskRunnable<Object>() {
            @Override
            public void run(Object result) throws AbsException {
                File f = new File(SAVE_DIR);
                if (f.exists() && f.isDirectory()) {
                    File files[] = f.listFiles();
                    for (File ff : files) {
                        if (ff.isFile()) {
                            ff.delete();
                        }
                    }
                }
            }
            @Override
            public void success(Object result) {
            }
            @Override
            public void fail(Object result, AbsException e) {

            }
        });
    }

}
