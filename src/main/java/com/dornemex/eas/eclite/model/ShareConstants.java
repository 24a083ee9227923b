/*
 * Shared constants for share requests: two enums give each share type and share target a fixed
 * string code through value(), and the string fields name the keys used in share payloads and
 * extras.
 */
package com.dornemex.eas.eclite.model;

public class ShareConstants {
    /**
     * Each type carries a numeric string code; for example, NEWS.value() returns "3".
     */
    public enum ShareTypes {
        /**
         * 1-文本 Text
         */
        TEXT("1"),
        /**
         * 2-图片 Image
         */
        IMAGE("2"),
        /**
         * 3-图文 News
         */
        NEWS("3"),
        /**
         * 4-轻应用 LightApp
         */
        LIGHT_APP("4");

        private String _value;

        ShareTypes(String value) {
            _value = value;
        }

        public String value() {
            return _value;
        }
    }

    /**
     * Target scope of a share, with lowercase string codes.
     */
    public static enum SharedObject {
        ALL("all"),
        GROUP("group"),
        PERSON("person");

        private String _value;

        private SharedObject(String value) {
            _value = value;
        }

        public String value() {
            return _value;
        }
    }

    /**
     * Keys such as title, thumbData, thumbUrl, appName, webpageUrl and content match those
     * SendMessageItem writes into share params. selectedGroupId maps to "shareGroupId" and
     * clienttime to "clientTime".
     */
    public static final String content = "content";
    public static final String title = "title";
    public static final String shareType = "shareType";
    public static final String sharedObject = "sharedObject";
    public static final String thumbData = "thumbData";
    public static final String thumbUrl = "thumbUrl";
    public static final String webpageUrl = "webpageUrl";
    public static final String lightAppId = "lightAppId";
    public static final String selectedGroupId = "shareGroupId";
    public static final String unreadMonitor = "unreadMonitor";
    public static final String text = "text";
    public static final String homeShare = "homeShare";
    public static final String theme = "theme";
    public static final String callbackUrl = "callbackUrl";
    public static final String appId = "appId";
    public static final String appName = "appName";
    public static final String EffectiveDuration = "effectiveDuration";
    public static final String clienttime = "clientTime";
    public static final String imageData = "imageData";
    public static final String pubAccId = "pubAccId";
    public static final String cellContent = "cellContent";

    /**
     * These keys repeat some values above; for example, MELVENIX_CONTENT equals content and
     * MELVENIX_WEBPAGEURL equals webpageUrl.
     */
    public static final String MELVENIX_CONTENT = "content";
    public static final String MELVENIX_IMAGEDATA = "imageData";
    public static final String MELVENIX_ATTACHMENTS = "attachments";
    public static final String MELVENIX_ATTACHMENTS_NAMES= "attachmentsNames";
    public static final String MELVENIX_WEBPAGEURL = "webpageUrl";
    public static final String MELVENIX_LOCATION = "location";
    public static final String MELVENIX_PICTURES = "pictures";
}
