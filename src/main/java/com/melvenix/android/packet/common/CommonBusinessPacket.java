/*
 * Builds request packets for a server API covering invitations, inbox messages, feedback,
 * attendance sign-ins and check points, push device registration, reminders and application lists.
 * Each static factory creates a new packet object, puts its arguments into the packet's parameter
 * map as strings, and in most cases sets a fixed relative interface path. Nothing is sent here:
 * the caller receives the packet and is responsible for executing it. No state is kept between
 * calls, so the factories can be used in any order. Several groups of factories share one endpoint
 * and differ only in which parameters they add, such as the sign overloads and picSign.
 */
package com.melvenix.android.packet.common;

import android.text.TextUtils;

import com.melvenix.android.config.RuntimeConfig;
import com.melvenix.android.domain.DeviceToken;
import com.melvenix.android.domain.Sign;
import com.melvenix.android.network.HttpClientKDCommonGetPacket;
import com.melvenix.android.network.HttpClientKDCommonPostPacket;
import com.melvenix.android.network.HttpClientKDOutSideGetLeastVersionInfoPacket;
import com.melvenix.android.packet.HttpClientSendOfflinePostPacket;
import com.melvenix.android.util.StringUtils;
import com.melvenix.android.util.URLEncodeUtils;
import com.dornemex.eas.eclite.ui.utils.DateUtil;

import java.util.Date;

/**
 * Holds only static factories. Each returned packet is independent, so callers may change it
 * further before sending without affecting other requests.
 */
public class CommonBusinessPacket {

    /**
     * The private constructor blocks instantiation, so the class can only be used through its
     * static methods.
     */
    private CommonBusinessPacket() {
    }

    /**
     * Delegates to the seven-argument overload with a null dynamic_param, so no dynamic_param key
     * is added. Unlike the four-argument overload, type, invite_phone and invite_name are added
     * only when they are non-empty, and platform is added as well.
     */
    public static HttpClientKDCommonGetPacket getInviteUrl(String openId, String eid, String type
            , String source_type, String invite_phone, String invite_name) {
        return getInviteUrl(openId, eid, type, source_type, invite_phone, invite_name, null);

    }

    /**
     * Puts all four values into the map without checking them, so an empty or null type is passed
     * on as given. This overload adds no platform key, unlike the other two overloads that call
     * the same short-link path.
     */
    public static HttpClientKDCommonGetPacket getInviteUrl(String openId, String eid, String type, String source_type) {
        HttpClientKDCommonGetPacket packet = new HttpClientKDCommonGetPacket();
        packet.mHttpParameters.put("openid", openId);
        packet.mHttpParameters.put("eid", eid);
        packet.mHttpParameters.put("type", type);
        packet.mHttpParameters.put("source_type", source_type);
        packet.mInterfaceUrl = "/invite/getShortLink.json";
        packet.setRemoveNetworkType(true);
        return packet;
    }

    public static HttpClientKDCommonGetPacket getInviteUrl(String openId, String eid, String type
            , String source_type, String invite_phone, String invite_name, String dynamic_param) {
        HttpClientKDCommonGetPacket packet = new HttpClientKDCommonGetPacket();
        packet.mHttpParameters.put("openid", openId);
        packet.mHttpParameters.put("eid", eid);
        // TextUtils.isEmpty is true for both null and a zero-length string, so either one leaves
        // the type key out of the request entirely.
        if (!TextUtils.isEmpty(type)) packet.mHttpParameters.put("type", type);
        packet.mHttpParameters.put("source_type", source_type);
        if (!TextUtils.isEmpty(invite_phone))
            packet.mHttpParameters.put("invite_phone", invite_phone);
        if (!TextUtils.isEmpty(invite_name))
            packet.mHttpParameters.put("invite_name", invite_name);
        // Only dynamic_param is URL-encoded before it is stored, so a value containing characters
        // such as & or = cannot break up the query. The other optional values are stored without
        // encoding.
        if (!TextUtils.isEmpty(dynamic_param))
            packet.mHttpParameters.put("dynamic_param", URLEncodeUtils.encodeURL(dynamic_param));
        // The literal platform value is added after the optional keys, so every request from this
        // overload sends it.
        packet.mHttpParameters.put("platform", "Android");
        packet.mInterfaceUrl = "/invite/getShortLink.json";
        packet.setRemoveNetworkType(true);
        return packet;
    }

    /**
     * Sends the ticket together with the opener's ids to the add path of the invite API.
     * setRemoveNetworkType(true) is also set here, as it is in all three getInviteUrl overloads.
     */
    public static HttpClientKDCommonGetPacket getQrcodeUrl(String openId, String eid,
                                                           String type, String ticket) {
        HttpClientKDCommonGetPacket packet = new HttpClientKDCommonGetPacket();
        packet.mHttpParameters.put("openid", openId);
        packet.mHttpParameters.put("eid", eid);
        packet.mHttpParameters.put("type", type);
        packet.mHttpParameters.put("ticket", ticket);
        packet.mInterfaceUrl = "/invite/add.json";
        packet.setRemoveNetworkType(true);
        return packet;
    }


    /**
     * 获得待办列表刷新
     *
     * @param type
     * @param since_time
     * @return
     */

    public static HttpClientKDCommonGetPacket getInboxRefreshList(String type, Long since_time) {
        HttpClientKDCommonGetPacket packet = new HttpClientKDCommonGetPacket();
        packet.mHttpParameters.put("type", type);
        // since_time is a boxed Long, so String.valueOf resolves to the Object overload. A null
        // argument becomes the literal text "null" rather than throwing an exception.
        packet.mHttpParameters.put("since_time", String.valueOf(since_time));
        packet.mInterfaceUrl = "/inbox/messages.json";
        return packet;
    }

    /**
     * 获得待办列表更多
     *
     * @param type
     * @param max_time
     * @return
     */

    public static HttpClientKDCommonGetPacket getInboxMoreList(String type, Long max_time) {
        // Uses the same messages path as getInboxRefreshList but sends max_time in place of
        // since_time. The server therefore tells the two directions apart only by which key is
        // present.
        HttpClientKDCommonGetPacket packet = new HttpClientKDCommonGetPacket();
        packet.mHttpParameters.put("type", type);
        // As with since_time, a null max_time is converted to the text "null".
        packet.mHttpParameters.put("max_time", String.valueOf(max_time));
        packet.mInterfaceUrl = "/inbox/messages.json";
        return packet;
    }

    /**
     * 反馈
     *
     * @param title
     * @param content
     * @return
     */
    public static HttpClientKDCommonPostPacket feedback(String title, String content, String subtype) {
        HttpClientKDCommonPostPacket packet = new HttpClientKDCommonPostPacket(true);
        packet.mHttpParameters.put("title", title);
        packet.mHttpParameters.put("content", content);
        // subType is sent only when StringUtils.hasText accepts subtype. Title and content are
        // always put into the map, whatever their values.
        if (StringUtils.hasText(subtype))
            packet.mHttpParameters.put("subType", subtype);
        packet.mInterfaceUrl = "/users/feedback.json";
        return packet;
    }

    /**
     * 获得最新的版本信息
     *
     * @return
     */
    public static HttpClientKDOutSideGetLeastVersionInfoPacket getLastestVersionInfo() {
        // Returns the packet without setting any parameters or path on it, so that packet type
        // must supply its own target.
        HttpClientKDOutSideGetLeastVersionInfoPacket packet = new HttpClientKDOutSideGetLeastVersionInfoPacket();
        return packet;
    }

    /**
     * 获得签到地址列表
     *
     * @return
     */
    public static HttpClientKDCommonGetPacket getSignsList() {
        HttpClientKDCommonGetPacket packet = new HttpClientKDCommonGetPacket();
        packet.mInterfaceUrl = "/attendance/list_sign.json";
        return packet;
    }

    /**
     * Takes no arguments. It reads the check_has_set_point path, which sign-in screens can query
     * before posting a sign.
     */
    public static HttpClientKDCommonGetPacket isSettedSignLocation() {
        HttpClientKDCommonGetPacket packet = new HttpClientKDCommonGetPacket();
        packet.mInterfaceUrl = "/attendance/check_has_set_point.json";
        return packet;
    }

    /**
     * 签到
     *
     * @param latitude
     * @param longitude
     * @param org_latitude
     * @param org_longitude
     * @param featurename
     * @return
     */
    public static HttpClientKDCommonPostPacket sign(double latitude, double longitude,
                                                    double org_latitude, double org_longitude, String featurename) {
        // The doubles are converted with String.valueOf, so 31.2 is sent as "31.2". Both the
        // adjusted and the org_ coordinates are sent, leaving the server to decide which pair to
        // use.
        HttpClientKDCommonPostPacket packet = new HttpClientKDCommonPostPacket(true);
        packet.mHttpParameters.put("latitude", String.valueOf(latitude));
        packet.mHttpParameters.put("longitude", String.valueOf(longitude));
        packet.mHttpParameters.put("org_latitude", String.valueOf(org_latitude));
        packet.mHttpParameters.put("org_longitude", String.valueOf(org_longitude));
        packet.mHttpParameters.put("featurename", featurename);
        packet.mInterfaceUrl = "/attendance/sign.json";
        return packet;
    }

    /**
     * wifi签到
     *
     * @param latitude
     * @param longitude
     * @param org_latitude
     * @param org_longitude
     * @param featurename
     * @return
     */
    public static HttpClientKDCommonPostPacket sign(double latitude, double longitude,
                                                    double org_latitude, double org_longitude, String featurename, String ssid, String bssid, String clockInType) {
        // This overload adds three keys, ssid, bssid and clockInType, to the five sent by the
        // plain sign overload. Both post to the same sign path.
        HttpClientKDCommonPostPacket packet = new HttpClientKDCommonPostPacket(true);
        packet.mHttpParameters.put("latitude", String.valueOf(latitude));
        packet.mHttpParameters.put("longitude", String.valueOf(longitude));
        packet.mHttpParameters.put("org_latitude", String.valueOf(org_latitude));
        packet.mHttpParameters.put("org_longitude", String.valueOf(org_longitude));
        packet.mHttpParameters.put("featurename", featurename);
        packet.mHttpParameters.put("ssid", ssid);
        packet.mHttpParameters.put("bssid", bssid);
        packet.mHttpParameters.put("clockInType", clockInType);
        packet.mInterfaceUrl = "/attendance/sign.json";
        return packet;
    }


    /**
     * 删除签到
     *
     * @param id
     * @return
     */
    public static HttpClientKDCommonPostPacket delSign(String id) {
        // Only the record id is sent. The server identifies the sign record from this id alone.
        HttpClientKDCommonPostPacket packet = new HttpClientKDCommonPostPacket(true);
        packet.mHttpParameters.put("id", id);
        packet.mInterfaceUrl = "/attendance/del_sign.json";
        return packet;
    }

    /**
     * 更新签到
     *
     * @param id
     * @param latitude
     * @param longitude
     * @param org_latitude
     * @param org_longitude
     * @param featurename
     * @param remark
     * @param detail_address
     * @return
     */
    public static HttpClientKDCommonPostPacket updateSign(String id, double latitude, double longitude,
                                                          double org_latitude, double org_longitude, String featurename, String remark, String detail_address) {
        // featurenamedetail holds detail_address, and remark is sent as given. This overload has
        // no clockInType key, unlike the nine-argument updateSign.
        HttpClientKDCommonPostPacket packet = new HttpClientKDCommonPostPacket(true);
        packet.mHttpParameters.put("id", id);
        packet.mHttpParameters.put("latitude", String.valueOf(latitude));
        packet.mHttpParameters.put("longitude", String.valueOf(longitude));
        packet.mHttpParameters.put("org_latitude", String.valueOf(org_latitude));
        packet.mHttpParameters.put("org_longitude", String.valueOf(org_longitude));
        packet.mHttpParameters.put("featurename", featurename);
        packet.mHttpParameters.put("featurenamedetail", detail_address);
        packet.mHttpParameters.put("remark", remark);
        packet.mInterfaceUrl = "/attendance/update_sign.json";
        return packet;
    }

    /**
     * 获取考勤点
     *
     * @param page_index
     * @param limit
     * @return
     */
    public static HttpClientKDCommonGetPacket getCheckPoint(int page_index, int limit) {
        // Page number and size are appended to the path as a query string instead of going into
        // the parameter map. For example, page_index 2 and limit 20 give
        // "/attendance/listAttendanceSets.json?page_index=2&limit=20".
        HttpClientKDCommonGetPacket packet = new HttpClientKDCommonGetPacket();
        packet.mInterfaceUrl = "/attendance/listAttendanceSets.json?page_index=" + page_index + "&limit=" + limit;
        return packet;
    }

    /**
     * "/attendance/saveOrUpdateAttendSet.json"
     * 增加或更新考勤点 HttpParameters:
     * attendSetID:x,positions:featureName|detailAddress|longitude|latitude|offset,
     * attendanceTimes:startWorkBegin|startWorkEnd|endWorkBegin|endWorkEnd|range
     */
    public static HttpClientKDCommonPostPacket addOrUpdateCheckPoint(String attendSetId, String
            addressDetail, String featureName, double mLat, double mLon, int offset, String startWorkBegin, String startWorkEnd, String endWorkBegin,
                                                                     String endWorkEnd, int range, String wifis, String featureNameRemark) {
        HttpClientKDCommonPostPacket packet = new HttpClientKDCommonPostPacket(true);
        // attendSetID is left out when attendSetId is blank. The javadoc describes the endpoint as
        // save-or-update, so a blank id is the save case and an id is the update case.
        if (!StringUtils.isBlank(attendSetId)) {
            packet.mHttpParameters.put("attendSetID", attendSetId);
        }
        if (!StringUtils.isBlank(wifis)) {
            packet.mHttpParameters.put("wifis", wifis);
        }
        if (!StringUtils.isBlank(featureNameRemark)) {
            packet.mHttpParameters.put("alias", featureNameRemark);
        }
        // The fields are joined with "|" in the order name, address, longitude, latitude, offset,
        // and longitude comes before latitude. For example, "HQ", "Road 1", mLon 120.5, mLat 30.2
        // and offset 200 give "HQ|Road 1|120.5|30.2|200". A "|" inside the name or address would
        // shift the fields.
        packet.mHttpParameters.put("positions", featureName + "|" + addressDetail + "|" + mLon + "|" + mLat + "|" + offset);
        // The four work times and the range are joined the same way. For example,
        // "08:30","09:00","17:30","18:00" and range 30 give "08:30|09:00|17:30|18:00|30".
        packet.mHttpParameters.put("attendanceTimes", startWorkBegin + "|" + startWorkEnd + "|" + endWorkBegin + "|" + endWorkEnd + "|" + range);
        packet.mInterfaceUrl = "/attendance/saveOrUpdateAttendSet.json";
        return packet;
    }

    /**
     * 添加或编辑考勤点发送通知
     */
    public static HttpClientKDCommonPostPacket sendMessgaeSetCheckPoint(String positionName, String addRess) {
        // Sends only the place name and address, under the keys positionName and address, to the
        // notify endpoint used after a check point is added or edited.
        HttpClientKDCommonPostPacket packet = new HttpClientKDCommonPostPacket(true);
        packet.mHttpParameters.put("positionName", positionName);
        packet.mHttpParameters.put("address", addRess);
        packet.mInterfaceUrl = "/attendance/notifyNetworkAfterAddAttendSet.json";
        return packet;
    }


    /**
     * 删除考勤点
     */
    public static HttpClientKDCommonPostPacket deleteCheckPoint(String attendSetId) {
        // Uses the key attendSetID, with a capital ID, matching addOrUpdateCheckPoint.
        HttpClientKDCommonPostPacket packet = new HttpClientKDCommonPostPacket(true);
        packet.mHttpParameters.put("attendSetID", attendSetId);
        packet.mInterfaceUrl = "/attendance/delAttendanceSet.json";
        return packet;
    }

    /**
     * 根据ID获取考勤点
     */
    public static HttpClientKDCommonPostPacket getCheckPointById(String attendSetId) {
        // A POST packet even though it fetches data. Note the key here is attendSetId, with a
        // lower-case d, unlike the delete and save calls.
        HttpClientKDCommonPostPacket packet = new HttpClientKDCommonPostPacket(true);
        packet.mInterfaceUrl = "/attendance/findAttendSet4Edit.json";
        packet.mHttpParameters.put("attendSetId", attendSetId);
        return packet;
    }

    /**
     * 更新签到
     *
     * @param id
     * @param latitude
     * @param longitude
     * @param org_latitude
     * @param org_longitude
     * @param featurename
     * @param remark
     * @param detail_address
     * @return
     */
    public static HttpClientKDCommonPostPacket updateSign(String id, double latitude, double longitude,
                                                          double org_latitude, double org_longitude, String featurename, String remark, String detail_address, String clockInType) {
        // Same as the eight-argument updateSign, plus clockInType. Both write to the update_sign
        // path.
        HttpClientKDCommonPostPacket packet = new HttpClientKDCommonPostPacket(true);
        packet.mHttpParameters.put("id", id);
        packet.mHttpParameters.put("latitude", String.valueOf(latitude));
        packet.mHttpParameters.put("longitude", String.valueOf(longitude));
        packet.mHttpParameters.put("org_latitude", String.valueOf(org_latitude));
        packet.mHttpParameters.put("org_longitude", String.valueOf(org_longitude));
        packet.mHttpParameters.put("featurename", featurename);
        packet.mHttpParameters.put("featurenamedetail", detail_address);
        packet.mHttpParameters.put("remark", remark);
        packet.mHttpParameters.put("clockInType", clockInType);
        packet.mInterfaceUrl = "/attendance/update_sign.json";
        return packet;
    }

    /**
     * Posts to the same sign path as the sign overloads but adds remark, featurenamedetail and the
     * photo reference. It sends no ssid or bssid.
     */
    public static HttpClientKDCommonPostPacket picSign(double latitude, double longitude,
                                                       double org_latitude, double org_longitude, String featurename, String remark, String detail_address, String clockInType, String photeId) {
        HttpClientKDCommonPostPacket packet = new HttpClientKDCommonPostPacket(true);
        packet.mHttpParameters.put("latitude", String.valueOf(latitude));
        packet.mHttpParameters.put("longitude", String.valueOf(longitude));
        packet.mHttpParameters.put("org_latitude", String.valueOf(org_latitude));
        packet.mHttpParameters.put("org_longitude", String.valueOf(org_longitude));
        packet.mHttpParameters.put("featurename", featurename);
        packet.mHttpParameters.put("featurenamedetail", detail_address);
        packet.mHttpParameters.put("remark", remark);
        packet.mHttpParameters.put("clockInType", clockInType);
        // The argument is named photeId, but the key sent is photoId.
        packet.mHttpParameters.put("photoId", photeId);
        packet.mInterfaceUrl = "/attendance/sign.json";
        return packet;
    }

    /**
     * 获取WIFI签到列表
     *
     * @return
     */
    public static HttpClientKDCommonGetPacket getNetworkList() {
        HttpClientKDCommonGetPacket packet = new HttpClientKDCommonGetPacket();
        packet.mInterfaceUrl = "/network/tree_list.json";
        return packet;
    }

    /**
     * Lists every attendance group, while getAttendancedGroup reads only the groups already chosen
     * for the user.
     */
    public static HttpClientKDCommonGetPacket getAttendanceGroup() { // 获取所有考勤集合
        HttpClientKDCommonGetPacket packet = new HttpClientKDCommonGetPacket();
        packet.mInterfaceUrl = "/attendance/list_group.json";
        return packet;
    }

    public static HttpClientKDCommonGetPacket getAttendancedGroup() { // 获取已经配置的考勤组
        HttpClientKDCommonGetPacket packet = new HttpClientKDCommonGetPacket();
        packet.mInterfaceUrl = "/attendance/user_selected_groups.json";
        return packet;
    }

    /**
     * groups is passed through as one string. Its format is whatever the caller builds, and
     * nothing here splits or checks it.
     */
    public static HttpClientKDCommonPostPacket updateAttendanceGroup(String groups) { // 修改考勤组
        HttpClientKDCommonPostPacket packet = new HttpClientKDCommonPostPacket(true);
        packet.mInterfaceUrl = "/attendance/update/user_group.json";
        packet.mHttpParameters.put("groups", groups);
        return packet;
    }

    public static HttpClientKDCommonPostPacket deleteAttendancedGroup(String group) { // 删除考勤组
        HttpClientKDCommonPostPacket packet = new HttpClientKDCommonPostPacket(true);
        packet.mInterfaceUrl = "/attendance/delete/user_group.json";
        packet.mHttpParameters.put("group", group);
        return packet;
    }

    /**
     * deviceToken must be non-null, because all of its getters are called directly. alert, sound,
     * badge and product go through String.valueOf, so their values are sent as text.
     */
    public static HttpClientKDCommonPostPacket storeDeviceToken(DeviceToken deviceToken) {
        HttpClientKDCommonPostPacket packet = new HttpClientKDCommonPostPacket(true);
        packet.mInterfaceUrl = "/client/store_device.json";
        packet.mHttpParameters.put("alert", String.valueOf(deviceToken.getAlert()));
        packet.mHttpParameters.put("sound", String.valueOf(deviceToken.getSound()));
        packet.mHttpParameters.put("badge", String.valueOf(deviceToken.getBadge()));
        packet.mHttpParameters.put("device_token", deviceToken.getAppDeviceToken());
        packet.mHttpParameters.put("app_version", deviceToken.getAppVersion());
        packet.mHttpParameters.put("app_buildno", deviceToken.getAppBuildno());
        packet.mHttpParameters.put("product", String.valueOf(deviceToken.getProduct()));
        return packet;
    }

    /**
     * Sends no device token value. Only the fixed product parameter goes with the remove request.
     */
    public static HttpClientKDCommonPostPacket removeDeviceToken() {
        HttpClientKDCommonPostPacket packet = new HttpClientKDCommonPostPacket(true);
        packet.mInterfaceUrl = "/client/remove_device.json";
        packet.mHttpParameters.put("product", "true");
        return packet;
    }

    /**
     * mobileType is put into the map unchecked, whatever its value, including null.
     */
    public static HttpClientKDCommonGetPacket getUserApplicationList(String mobileType) { // 获取我的应用列表
        HttpClientKDCommonGetPacket packet = new HttpClientKDCommonGetPacket();
        packet.mInterfaceUrl = "/client/user_applications.json";
        packet.mHttpParameters.put("mobileType", mobileType);
        return packet;
    }


    /**
     * The target_key parameter picks which application's invoke URL the server returns.
     */
    public static HttpClientKDCommonGetPacket getApplicationAuth(String target_key) {
        HttpClientKDCommonGetPacket packet = new HttpClientKDCommonGetPacket();
        packet.mInterfaceUrl = "/client/fire_invoke_url.json";
        packet.mHttpParameters.put("target_key", target_key);
        return packet;
    }


    /**
     * 检查当前wifi是否已经设置过
     */
    public static HttpClientKDCommonGetPacket isSettedWifiSign() {
        HttpClientKDCommonGetPacket packet = new HttpClientKDCommonGetPacket();
        packet.mInterfaceUrl = "/attendance/isWiFiClockInAvaliable.json";
        return packet;
    }

    /**
     * 向后台反馈签到内容
     */
    public static HttpClientKDCommonPostPacket sendMbshareAndContent(String singinId, String content, String mbShare) {
        // Adds text and share data to a sign that already exists, identified by singinId. The key
        // is spelled exactly as the server reads it.
        HttpClientKDCommonPostPacket packet = new HttpClientKDCommonPostPacket(true);
        packet.mHttpParameters.put("singinId", singinId);
        packet.mHttpParameters.put("content", content);
        packet.mHttpParameters.put("mbShare", mbShare);
        packet.mInterfaceUrl = "/attendance/updateClockIn.json";
        return packet;
    }

    /**
     * 签到提示网络管理员
     */
    public static HttpClientKDCommonPostPacket signNotifyNetworkAdmin(double lat, double lon, String address, String postName) {
        // Sends the current coordinates and place name when no check point is set. positionName
        // carries postName and address carries address.
        HttpClientKDCommonPostPacket packet = new HttpClientKDCommonPostPacket(true);
        packet.mInterfaceUrl = "/attendance/notifyAdminAsNoAttendSet.json";
        packet.mHttpParameters.put("latitude", String.valueOf(lat));
        packet.mHttpParameters.put("longitude", String.valueOf(lon));
        packet.mHttpParameters.put("positionName", postName);
        packet.mHttpParameters.put("address", address);
        return packet;
    }

    /**
     * 找到wifi设置考勤点后签到通知管理员
     */
    public static HttpClientKDCommonPostPacket signNotifyNetworkA(String ssid, String attendName) {
        // Sends the Wi-Fi name and attendance name after a Wi-Fi has been linked to a check point.
        HttpClientKDCommonPostPacket packet = new HttpClientKDCommonPostPacket(true);
        packet.mHttpParameters.put("ssid", ssid);
        packet.mHttpParameters.put("attendName", attendName);
        packet.mInterfaceUrl = "/attendance/notifyNetworkAfterRelation.json";
        return packet;
    }


    /**
     * Builds the whole share request into the path as a query string, so nothing goes into the
     * parameter map. The branch type is cleared with setBranchType(null).
     */
    public static HttpClientKDCommonGetPacket getSignShareUrl(Sign newSign) {
        HttpClientKDCommonGetPacket packet = new HttpClientKDCommonGetPacket();
        packet.setRemoveNetworkType(true);
        packet.setBranchType(null);
        // newSign.datetime is treated as epoch milliseconds by the Date constructor, then
        // formatted with DateUtil's default time pattern.
        String time = DateUtil.dateTime2String(new Date(newSign.datetime), DateUtil.DEFAULT_TIME_FORMAT);
        String address = newSign.featureName;
        double longtitude = newSign.longitude;
        double latitude = newSign.latitude;
        // Reads the current user's name from RuntimeConfig. If getUser() returns null, this line
        // throws a NullPointerException.
        String username = RuntimeConfig.getUser().name;
        // time, address and username are URL-encoded, and String.valueOf turns a null address or
        // name into the text "null" first. Coordinates are formatted with %s, for example 120.5
        // becomes "120.5". The title is a fixed literal and is not encoded.
        String url = String.format("/lightapp/rest/att/getShareLink?title=%s&time=%s&address=%s&longitude=%s&latitude=%s&username=%s",
                "云之家签到分享", URLEncodeUtils.encodeURL(time), URLEncodeUtils.encodeURL(String.valueOf(address)), longtitude, latitude, URLEncodeUtils.encodeURL(String.valueOf(username)));
        packet.mInterfaceUrl = url;
        packet.setRemoveNetworkType(true);
        return packet;
    }

    /**
     * Builds an offline-send packet and not a common POST packet. The path comes from mInterface,
     * so the caller chooses the endpoint.
     */
    public static HttpClientSendOfflinePostPacket importSign(double latitude, double longitude,
                                                             double org_latitude, double org_longitude, String featurename, String ssid,
                                                             String bssid, String clockInType, long clockInTime, String mInterface, String detail_address, String id) {
        HttpClientSendOfflinePostPacket packet = new HttpClientSendOfflinePostPacket(true);
        packet.mHttpParameters.put("latitude", String.valueOf(latitude));
        packet.mHttpParameters.put("longitude", String.valueOf(longitude));
        packet.mHttpParameters.put("org_latitude", String.valueOf(org_latitude));
        packet.mHttpParameters.put("org_longitude", String.valueOf(org_longitude));
        packet.mHttpParameters.put("featurename", featurename);
        packet.mHttpParameters.put("ssid", ssid);
        packet.mHttpParameters.put("bssid", bssid);
        packet.mHttpParameters.put("clockInType", clockInType);
        // clockInTime is a primitive long, so it is sent as its decimal digits, for example 1000
        // becomes "1000".
        packet.mHttpParameters.put("clockInTime", String.valueOf(clockInTime));//签到时间
        packet.mHttpParameters.put("featurenamedetail", detail_address);
        // The id key is added only when id is non-null. An empty string is still sent as an empty
        // id.
        if (id != null)
            packet.mHttpParameters.put("id", id);
        packet.mInterfaceUrl = mInterface;
        return packet;
    }


    /**
     * daysRemind and days are parallel arrays: days[i] is used as the parameter key and
     * daysRemind[i] sets its value. days must be at least as long as daysRemind, or the loop
     * throws ArrayIndexOutOfBoundsException. For example, days {"mon","tue"} with {true,false}
     * sends mon=true and tue=false.
     */
    public static HttpClientKDCommonPostPacket setStartremindWork(boolean startIsRemind, boolean endIsRemind, String startWorkRemind, String endWorkRemind, boolean[] daysRemind, String[] days) {

        HttpClientKDCommonPostPacket packet = new HttpClientKDCommonPostPacket(true);
        // Booleans are written as the literals "true" or "false" rather than passed through
        // String.valueOf, which gives the same text.
        if (startIsRemind)
            packet.mHttpParameters.put("startIsRemind", "true");
        else
            packet.mHttpParameters.put("startIsRemind", "false");
        if (endIsRemind)
            packet.mHttpParameters.put("endIsRemind", "true");
        else
            packet.mHttpParameters.put("endIsRemind", "false");
        // If the same name appears twice in days, the later entry overwrites the earlier one in
        // the map. A day key equal to a fixed key written after the loop, such as startWorkRemind,
        // would itself be overwritten.
        for (int i = 0; i < daysRemind.length; i++) {
            if (daysRemind[i])
                packet.mHttpParameters.put(days[i], "true");
            else
                packet.mHttpParameters.put(days[i], "false");
        }
        packet.mHttpParameters.put("startWorkRemind", startWorkRemind);
        packet.mHttpParameters.put("endWorkRemind", endWorkRemind);
        packet.mInterfaceUrl = "/attendance/set/clockin_remind.json";
        return packet;
    }


    /**
     * Reads the reminder settings written by setStartremindWork from the matching get path.
     */
    public static HttpClientKDCommonGetPacket getWorkRemind() {
        HttpClientKDCommonGetPacket packet = new HttpClientKDCommonGetPacket();
        packet.mInterfaceUrl = "/attendance/get/clockin_remind.json";
        return packet;
    }


    /**
     * Takes no arguments, so the device identity must come from whatever the packet or its
     * transport adds.
     */
    public static HttpClientKDCommonGetPacket bindDeviceId() {
        HttpClientKDCommonGetPacket packet = new HttpClientKDCommonGetPacket();
        packet.mInterfaceUrl = "/attendance/mobile/bindingDevice.json";
        return packet;
    }


}
