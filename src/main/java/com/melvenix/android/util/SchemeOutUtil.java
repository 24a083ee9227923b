/*
 * Opens the new-status screen with whatever extras the caller put in the Bundle, first turning an
 * inline Base64 image into a file on external storage.
 */
package com.melvenix.android.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.melvenix.android.ui.activity.StatusNewActivity;

import java.io.File;

/**
 * 把会话、轻应用里的内容带到应用内的其他功能（如发动态）
 */
public class SchemeOutUtil {

    public enum SharedEnum {
        /** 分享到动态 */
        SHARE
    }

    /**
     * pars 可含 content（文字）、imageData（Base64 图片）、pictures、attachments、attachmentsNames
     */
    public static void gotoCommon(Activity activity, Bundle pars, SharedEnum type) {
        switch (type) {
            case SHARE:
                Intent intent = new Intent(activity, StatusNewActivity.class);
                intent.putExtras(pars);
                // When an image is present the intent becomes an ACTION_SEND with a file Uri in
                // EXTRA_STREAM, and the Base64 extra is removed so the large string does not
                // travel with it.
                String imageData = pars.getString("imageData");
                if (!StringUtils.isBlank(imageData)) {
                    // 图片以“外部分享图片”的方式交给发动态界面
                    File image = new File(FileUtils.SDCARD_IMAGE_STORE_DIR, Utils.getPhotoFileName());
                    try {
                        org.apache.commons.io.FileUtils.writeByteArrayToFile(image,
                                com.dornemex.eas.eclite.ui.utils.Base64.decode(imageData));
                        intent.setAction(Intent.ACTION_SEND);
                        intent.setType("image/jpeg");
                        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(image));
                        intent.removeExtra("imageData");
                    } catch (Exception e) {
                        KLog.e("SchemeOutUtil", "save share image failed", e);
                    }
                }
                activity.startActivity(intent);
                break;
            default:
                break;
        }
    }
}
