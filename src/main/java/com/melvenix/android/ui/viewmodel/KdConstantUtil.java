/*
 * Groups fixed keys in nested holders: intent extra keys for passing data between activities, JSON
 * field names for server requests, one extra key and two request codes. Callers use these
 * constants instead of literals, so changing a value changes the key that every user of the
 * constant writes or reads.
 */
package com.melvenix.android.ui.viewmodel;

public class KdConstantUtil {

    /**
     * Activity间或者Activity内的静态常量数据。
     */
    public static class ConstantKeyStr {
        //Activity间数据传递KEY
        public static final String FromApplication = "fromApplication";//是否从分享界面进入聊天层页面面
        public static final String TitleName = "titleName";//Activity之间传递的页面标题
        public static final String CallStatus = "mCallStatus";//改变语音按钮状态
    }

    /**
     * Net2Service Json后台通讯关键字数据。
     */
    public static class JsonInfoStr {
        /**
         * The values are the exact, case-sensitive field names and often differ from the constant
         * names; for example, SignId is "id", ManagetOId is "managerOId" and FeatureName is the
         * all-lowercase "featurename".
         */
        public static final String USER_ID = "userId";
        public static final String TYPE = "type";//消息的类型
        public static final String SignId = "id";
        public static final String CHUNK_SIZE = "chunkSize";//大小
        public static final String MESSAGE_ID = "messageId";
        public static final String PAGE_INDEX = "pageIndex";//page index
        public static final String FILE_EXT = "fileExt";
        public static final String SORT = "sort";
        public static final String OPEN_TOKEN = "openToken";
        public static final String LENGTH = "length";
        public static final String PAGE_SIZE = "pageSize";
        public static final String FILE = "file";
        public static final String IS_ENCRYPTED = "isEncrypted";
        public static final String FILE_ID = "fileId";
        public static final String OPERATE_TYPE = "operateType";//操作的类型，根据ＩＤ修改，根据对外名称，根据对内名称
        public static final String PhotoId = "photoId";
        public static final String FILE_NAME = "fileName";
        public static final String UPLOAD_DATE = "uploadDate";
        public static final String QRY_TYPE = "qryType";//查询的类型
        public static final String FeatureName = "featurename";//签到地点名称
        public static final String FeatureNameDetail = "featurenamedetail";//签到地址
        public static final String ManagetOId = "managerOId";
        public static final String Latitude = "latitude";//纬度
        public static final String Longitude = "longitude";//经度
        public static final String OrgLatitude = "org_latitude";//偏移纬度
        public static final String OrgLongitude = "org_longitude";//偏移经度
        public static final String Ssid = "ssid";
        public static final String Bssid = "bssid";
        public static final String ClockInTime = "clockInTime";
        public static final String ClockInType = "clockInType";
        public static final String DESC = "desc";
        public static final String DOC_INFOS = "docInfos";
        public static final String DOCBOX_ID = "docBoxId";
        public static final String NETWORK_ID = "networkId";
        public static final String THREAD_ID = "threadId";
        public static final String Remark = "remark";//备注
        public static final String DEDICATOR_ID = "dedicatorId";//Cube返回Id
    }

    public static class EXTRAS {
        public static final String CONTACT_TAG = "extra_contact_tag";
    }

    /**
     * Two distinct codes, 100 and 101; a caller that uses both as request codes can tell the
     * replies apart only while they stay different.
     */
    public static class REQUEST_CODES {
        public static final int TO_CONTACT_TAGS = 100;
        public static final int TO_PERSON_INFO = 101;
    }
}
