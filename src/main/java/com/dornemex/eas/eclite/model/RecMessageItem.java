package com.dornemex.eas.eclite.model;

import android.text.TextUtils;

import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.util.VerifyTools;
import com.dornemex.eas.eclite.cache.GroupCacheItem;
import com.dornemex.eas.eclite.support.net.Response;
import com.dornemex.eas.eclite.ui.utils.StringUtils;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RecMessageItem implements Serializable {

    private static final long serialVersionUID = -8729135065071879174L;
    // 提醒标记，@功能
    public int notifyType   = 0;
    /**
     * Possible notifyType values; parse stores whatever integer the param object holds, or 0 when
     * the key is missing.
     */
    public static final int NOTIFY_TYPE_MENTION = 0x01;
    public static final int NOTIFY_TYPE_TASK    = 0x02;
    public static final int NOTIFY_TYPE_APP     = 0x03;
    public String msgId;
    public String fromUserId;
    public String groupId;
    public String nickname;
    public String sendTime = "";
    public String content;

    public int msgLen;
    /**
     * 0 makes isLeftShow() return true; parse copies the integer straight from the JSON.
     */
    public int direction;
    public String notifyDesc;//消息提醒
    public int status;
    // bgType 聊天背景
    public String bgType = "0";

    public String oriPath = "";

    /**
     * Filled by a MessageAttach parser only when the JSON has a non-null "param"; otherwise it
     * stays null, and the ifCan… checks then rely on msgType alone.
     */
    public List<MessageAttach> param;
    
    /**
     * Stays 1 unless parse finds a non-blank notifyDesc, in which case it copies status.
     */
    public int notifyStatus = 1;
    // 重要消息
    public boolean important = false;
    // 1是原图
    public String isOriginalPic = "";
    /**
     * Raw text of the param object; parseBg reads bgType back out of it.
     */
    public String paramJson;
    public int msgType;

    public int selectItem;
    public int isGif;

    public String sourceMsgId;

    public String todoStatus ;
    /**
     * Created with every instance, so parse can write into it without a null check.
     */
    public RecMessageTodoItem mTodoStatusItem = new RecMessageTodoItem();
    public String replyMsgId;                //回复消息Id
    public int unReadUserCount = 0;            // 未读人数
    public String replyPersonName;            //回复人的姓名
    public String replySummary;                //回复的内容
    public  boolean msgType_disk_file_share =false ;
    public boolean isImg = false;
    //经纬度

    public double latitude;
    public double longitude;

    public boolean isCanShareFlag = false;

    public boolean isSelf() {
        return Me.get().id.equals(fromUserId);
    }

    public boolean isOriginal() {
        return "1".equals(isOriginalPic);

    }

    @Override
    public String toString() {
        return "msgId:" + msgId + " status:" + status;
    }

    public boolean isLeftShow() {
        return direction == 0;
    }

    /**
     * False for types 3 and 7, and for type 10 whose first attachment has emojiType "original";
     * every other type, including unknown ones, is relayable.
     */
    public boolean ifCanRelay() {
        if (msgType == 3 || msgType == 7)
            return false;
        if (msgType == 10 && param != null && !param.isEmpty()) {
            if ("original".equals(param.get(0).emojiType)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Only types 2, 6, 8 and 10 qualify. For example, type 10 whose first attachment has emojiType
     * "original" returns false, while type 6 with a null param returns true.
     */
    public boolean ifCanShare() {
        if (!(
                msgType == 8 ||
                        msgType == 10 ||
                        msgType == 2 ||
                        msgType == 6)) return false;
        if (param != null && !param.isEmpty()) {
            if ("original".equals(param.get(0).emojiType)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Same "original" exclusion as ifCanShare, but over types 5, 8 and 10.
     */
    public boolean ifOnlyShareToStatus() {
        if (!(msgType == 8 || msgType == 10 || msgType == 5)) return false;
        if (param != null && !param.isEmpty()) {
            if ("original".equals(param.get(0).emojiType)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Types 4, 8 and 20 qualify unless the first attachment's emojiType is "original".
     */
    public boolean ifFileCollection() {
        if (msgType == 8 || msgType == 4 || msgType == 20) {
            if (param != null && !param.isEmpty()
                    && "original".equals(param.get(0).emojiType)) {
                return false;
            }
            return true;
        }

        return false;
    }
    /**
     * True only for type 9 whose first attachment's type is "favorite"; an empty list gives false.
     */
    public boolean ifFavoriteMsg() {
        if (msgType == 9 && param != null && !param.isEmpty()) {
            return "favorite".equals(param.get(0).type);
        }
        return false;
    }

    /**
     * groupId is left null here, so ifCanMark() later looks the group up with a null id.
     */
    public static RecMessageItem parse(JSONObject obj) throws Exception {
        RecMessageItem rec = new RecMessageItem();
        rec.msgId = Response.getString(obj, "msgId");
        rec.fromUserId = Response.getString(obj, "fromUserId");
        rec.nickname = Response.getString(obj, "nickname");
        rec.sendTime = Response.getString(obj, "sendTime");
        rec.content = Response.getString(obj, "content");
        rec.isOriginalPic = Response.getString(obj, "isOriginalPic");
        rec.msgLen = Response.getInt(obj, "msgLen");
        rec.msgType = Response.getInt(obj, "msgType");
        rec.todoStatus = Response.getString(obj, "todoStatus");
        rec.mTodoStatusItem.readStatus = Response.getInt(obj, "status");
        rec.mTodoStatusItem.todoStatus = Response.getString(obj, "todoStatus");
        rec.status = Response.getInt(obj, "status");
        rec.direction = Response.getInt(obj, "direction");
        rec.sourceMsgId = obj.optString("sourceMsgId");

        if (StringUtils.isStickBlank(rec.sourceMsgId)) {
            rec.mTodoStatusItem.msgId = rec.msgId;
            rec.mTodoStatusItem.msgFrom = RecMessageTodoItem.FROM_OTHER;
        } else {
            rec.mTodoStatusItem.msgId = rec.sourceMsgId;
            rec.mTodoStatusItem.msgFrom = RecMessageTodoItem.FROM_PUBACC;
        }
        if (obj.has("param") && !obj.isNull("param")) {
            rec.paramJson = obj.optJSONObject("param").toString();
            rec.notifyDesc = obj.optJSONObject("param").optString("notifyDesc");
            rec.notifyType = obj.optJSONObject("param").optInt("notifyType");
            // Example: notifyDesc "x" and status 0 give notifyStatus 0; a blank notifyDesc gives 1
            // whatever status is.
            rec.notifyStatus = StringUtils.isBlank(rec.notifyDesc)? 1 : rec.status;
            rec.important = obj.optJSONObject("param").optBoolean("important", false);
            rec.replyMsgId = obj.optJSONObject("param").optString("replyMsgId");
            rec.replySummary = obj.optJSONObject("param").optString("replySummary");
            rec.replyPersonName = obj.optJSONObject("param").optString("replyPersonName");
            JSONObject jObjParam = obj.optJSONObject("param");
            // optDouble returns NaN when a coordinate key is missing; without any param object
            // both fields stay 0.0.
            rec.latitude = jObjParam.optDouble("latitude");
            rec.longitude = jObjParam.optDouble("longitude");
            rec.addressName = obj.optJSONObject("param").optString("addressName");
            if (obj.has("bgType") && obj.isNull("bgType")) {
                rec.bgType = obj.getString("bgType");
            } else {
                rec.bgType = "0";
            }

            // Types 2 and 4 share parseText, and types 8, 10 and 20 share parseShareFile, which
            // also receives rec. Any other type goes to the generic MessageAttach.parse.
            if (rec.msgType == 6) {
                JSONObject objJo = obj.getJSONObject("param");
                rec.param = MessageAttach.parseNews(objJo);
            }else if(rec.msgType == 7){
                JSONObject objJo = obj.getJSONObject("param");
                rec.param = MessageAttach.parseShare(objJo);

            }else if(rec.msgType == 2){
                JSONObject objJo = obj.getJSONObject("param");
                rec.param = MessageAttach.parseText( objJo);

            } else if (rec.msgType == 4){
                JSONObject objJo = obj.getJSONObject("param");
                rec.param = MessageAttach.parseText( objJo);

            }else if (rec.msgType == 10 ||rec.msgType ==  8){
                JSONObject objJo = obj.getJSONObject("param");
                rec.param = MessageAttach.parseShareFile( objJo,rec);

            }else if (rec.msgType ==  20){
                JSONObject objJo = obj.getJSONObject("param");
                rec.param = MessageAttach.parseShareFile( objJo,rec);

            }
            else {
                rec.param = MessageAttach.parse(obj.getJSONObject("param"));
            }
        }

        // Overwrites the bgType chosen above with the value found in paramJson, or "0".
        parseBg(rec);
        return rec;
    }

    /**
     * Same as parse(JSONObject), but it sets groupId and reads the param fields through one cached
     * JSONObject.
     */
    public static RecMessageItem parse(JSONObject obj, String groupId) throws Exception {

    	RecMessageItem rec = new RecMessageItem();
    	rec.groupId = groupId;
    	rec.msgId = Response.getString(obj, "msgId");
    	rec.fromUserId = Response.getString(obj, "fromUserId");
    	rec.nickname = Response.getString(obj, "nickname");
    	rec.sendTime = Response.getString(obj, "sendTime");
        rec.content = Response.getString(obj, "content");
    	rec.isOriginalPic = Response.getString(obj, "isOriginalPic");
    	rec.msgLen = Response.getInt(obj, "msgLen");

    	rec.msgType = Response.getInt(obj, "msgType");
    	rec.todoStatus = Response.getString(obj, "todoStatus");
    	rec.mTodoStatusItem.readStatus = Response.getInt(obj, "status");
        rec.mTodoStatusItem.todoStatus = Response.getString(obj, "todoStatus");
    	rec.status = Response.getInt(obj, "status");
        rec.direction = Response.getInt(obj, "direction");
        rec.sourceMsgId = obj.optString("sourceMsgId");
        if (StringUtils.isStickBlank(rec.sourceMsgId)) {
            rec.mTodoStatusItem.msgId = rec.msgId;
            rec.mTodoStatusItem.msgFrom = RecMessageTodoItem.FROM_OTHER;
        } else {
            rec.mTodoStatusItem.msgId = rec.sourceMsgId;
            rec.mTodoStatusItem.msgFrom = RecMessageTodoItem.FROM_PUBACC;
        }
    	if (obj.has("param") && !obj.isNull("param")) {
    	    JSONObject job = obj.optJSONObject("param");
            rec.replyPersonName = job.optString("replyPersonName");
            rec.replyMsgId = job.optString("replyMsgId");
            rec.replySummary = job.optString("replySummary");
            rec.addressName = job.optString("addressName");
            rec.latitude = job.optDouble("latitude");
            rec.longitude = job.optDouble("longitude");

            rec.paramJson = job.toString();
    	    rec.notifyDesc = job.optString("notifyDesc");
            rec.notifyType = job.optInt("notifyType");
            rec.notifyStatus = StringUtils.isBlank(rec.notifyDesc)? 1 : rec.status;

    	    rec.important = job.optBoolean("important",false);
    	    if (obj.optJSONObject("param").has("bgType") && !obj.optJSONObject("param").isNull("bgType")) {
                rec.bgType = job.getString("bgType");
    	    } else {
    	        rec.bgType = "0";
    	    }

    		if (rec.msgType == 6) {
    			rec.param = MessageAttach.parseNews(job);
    		} else if (rec.msgType == 7) {
    			rec.param = MessageAttach.parseShare(job);
    		} else if (rec.msgType == 2) {
                rec.param = MessageAttach.parseText(job);
            }else if (rec.msgType == 4) {
                rec.param = MessageAttach.parseText(job);
            }
            else if (rec.msgType == 10 ||rec.msgType ==  8){
                rec.param = MessageAttach.parseShareFile(job, rec);
            } else if (rec.msgType ==  20){
                rec.param = MessageAttach.parseShareFile(job, rec);
            }
    		else {
                rec.param = MessageAttach.parse(obj.getJSONObject("param"));
            }
    	}

        parseBg(rec);
        return rec;
    }

    /**
     * Starts from "0" and replaces it only with a non-null "bgType" found in paramJson. Malformed
     * JSON prints a stack trace and leaves "0".
     */
    public static void parseBg(RecMessageItem msg){
        msg.bgType = "0";
        if (msg.paramJson != null && msg.paramJson != ""){
            try {
                JSONObject o = new JSONObject(msg.paramJson);
                if (o.has("bgType") && !o.isNull("bgType")) {
                    msg.bgType = o.getString("bgType");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void copy(RecMessageItem rmi) {
        msgId = rmi.msgId;
        fromUserId = rmi.fromUserId;
        if (!StringUtils.isBlank(rmi.sendTime))
            sendTime = rmi.sendTime;
        msgLen = rmi.msgLen;
        msgType = rmi.msgType;
        content = rmi.content;
        status = rmi.status;
        direction = rmi.direction;
        important = rmi.important;
        paramJson = rmi.paramJson;
        param = rmi.param;

    }

    /**
     * 新闻消息，重设指定位置分享内容的图片信息
     */
    public static RecMessageItem resetNewsImage(RecMessageItem recMsg, Group group, int pos) {
    	// pos must be below the list size, or get throws IndexOutOfBoundsException. Only an
    	// attachment with an empty imageUrl receives the group avatar, and the same object is
    	// written back at pos.
    	if (null != recMsg && null != group) {
			List<MessageAttach> attaches = recMsg.param;
			if (null != attaches && !attaches.isEmpty()) {
				MessageAttach attach = attaches.get(pos);
				if (null != attach && VerifyTools.isEmpty(attach.imageUrl)) {
					attach.imageUrl = ImageLoaderUtils.getGroupAvatar(group);
					attaches.set(pos, attach);
				}
			}
		}

    	return recMsg;
    }

    /**
     * 新闻消息，只重设第一条分享内容的图片信息
     */
    public static RecMessageItem resetNewsImage(RecMessageItem recMsg, Group group) {
        // Same fill as the positional overload, fixed to index 0.
        if (null != recMsg && null != group) {
            List<MessageAttach> attaches = recMsg.param;
            if (null != attaches && !attaches.isEmpty()) {
                MessageAttach attach = attaches.get(0);
                if (null != attach && VerifyTools.isEmpty(attach.imageUrl)) {
                    attach.imageUrl = ImageLoaderUtils.getGroupAvatar(group);
                    attaches.set(0, attach);
                }
            }
        }

        return recMsg;
    }

    public boolean isImg() {
        return isImg;
    }

    public void setIsImg(boolean isImg) {
        this.isImg = isImg;
    }

    /**
     * Two items are equal when their msgIds match; TextUtils.equals also treats two null ids as
     * equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof RecMessageItem)) {
            return false;
        }
        RecMessageItem other = (RecMessageItem) obj;
        if (!TextUtils.equals(msgId, other.msgId)) {
            return false;
        }
        return true;
    }

    /**
     * Loads the group by groupId. A public-account group that is not stick-first forbids marking.
     * Otherwise types 2, 4, 6, 7 and 8 can be marked, except type 8 whose first attachment has
     * emojiType "original".
     */
    public boolean ifCanMark() {
        Group group = GroupCacheItem.loadGroup(groupId, null);
        if (group != null && group.isPublicAccount()) {
            if (!group.isStickFirst()) {
                return false;
            }
        }
        if ((msgType == 2
                || msgType == 7
                || msgType == 4
                || msgType == 8
                || msgType == 6)) {
            if (msgType == 8 && param != null && !param.isEmpty()) {
                if ("original".equals(param.get(0).emojiType)) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }
    /**
     * Same rules as ifCanMark(), but a supplied group skips the cache lookup; null falls back to
     * it.
     */
    public boolean ifCanMark(Group group) {
        if (group == null) {
            group = GroupCacheItem.loadGroup(groupId, null);
        }
        if (group != null && group.isPublicAccount()) {
            if (!group.isStickFirst()) {
                return false;
            }
        }
        if ((msgType == 2
                || msgType == 7
                || msgType == 4
                || msgType == 8
                || msgType == 6)) {
            if (msgType == 8 && param != null && !param.isEmpty()) {
                if ("original".equals(param.get(0).emojiType)) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }
    /**
     * Returns the raw content, without the reply prefix that getMsgContentForShowing adds.
     */
    public String getSendReplySummary() {
        return content;
    }

    public String getReplyHint() {
        return "回复@" + nickname;
    }

    /**
     * parse stores an empty string when replyMsgId is absent, so only a real id makes this true.
     */
    public boolean isReplyMsg() {
        return !TextUtils.isEmpty(replyMsgId);
    }

    //地址
    public  String addressName = "";

    
    /**
     * For a reply, it prefixes the sender: name "N" and content "ok" give "回复@N：ok". A null
     * replyPersonName is replaced by "**" and stored back into the field.
     */
    public String getMsgContentForShowing() {
        String content;
        if (isReplyMsg()){
            StringBuilder sb = new StringBuilder();
            if (replyPersonName == null){
                replyPersonName = "**";
            }
            if (replyPersonName != null){
                sb.append("回复@").append(replyPersonName).append("：");
            }
            sb.append(this.content);
            content = sb.toString();
        }else{
            content = this.content;
        }
        return content;
    }

    /**
     * Shows the quoted part instead of this message's text: name "N" and summary "a\nb" give
     * "N：ab". The regex removes line feeds, and a null summary leaves only "N：".
     */
    public String getMsgReplyForShowing() {
        String content;
        if (isReplyMsg()){
            StringBuilder sb = new StringBuilder();
            if (replyPersonName == null){
                replyPersonName = "**";
            }
            if (replyPersonName != null){
                sb.append(replyPersonName).append("：");
            }
            if ((replySummary != null)){
                sb.append(replySummary.replaceAll("\\n",""));
            }
            content = sb.toString();
        }else{
            content = this.content;
        }
        return content;
    }
}
