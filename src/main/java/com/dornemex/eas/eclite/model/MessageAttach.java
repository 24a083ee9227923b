/*
 * Parses a chat message's JSON payload into a list of attachment records. parseMessageAttach reads
 * the item's msgType and hands the JSON to one matching parser, or to the generic parse for any
 * other type. The parsers reuse the same generic fields (type, name, value, title, picUrl,
 * webpageUrl) with a different meaning for each message kind, so a field's meaning depends on
 * which parser filled it. parseNews, parseShare and parseText pass each record through
 * makeAsynImageSupport, which fills the inherited image id and url that image loading reads.
 * parseShareFile also changes the RecMessageItem it is given.
 */
package com.dornemex.eas.eclite.model;

import android.text.TextUtils;

import com.dornemex.eas.eclite.support.net.Response;
import com.dornemex.eas.eclite.ui.image.lib.ImageUitls;
import com.dornemex.eas.eclite.ui.utils.MD5;
import com.dornemex.eas.eclite.ui.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageAttach extends ImageUitls.AsynImageSupport{
	private static final long serialVersionUID = 1L;
	/**
	 * The only constant compared in this class is MSGMODEL_FOR_APP, which parseNews checks against
	 * the list's "model" string to decide whether to read buttons.
	 */
	public static final String MSGMODEL_ONLY_TEXT = "1"; //默认值 纯文本消息
	public static final String MSGMODEL_SINGLE_TEXT_IMG = "2"; // 单图文类型消息
	public static final String MSGMODELE_MULTI_TEXT_IMG = "3"; // 多图文类型消息
	public static final String MSGMODEL_FOR_APP = "4"; // 应用消息
	/**附件ID*/
	public String fileId;
	/**应用消息Types*/
	public String type;
	/**
	 * Meaning varies by parser: the attach item's "name" key in parse, the "text" key in
	 * parseNews, the app name in parseShare and parseText, and the file name in parseShareFile.
	 */
	public String name;
	/**应用消息Name*/
	public String value;
	/** 跳轉url */
	public String webpageUrl;
	/** 图片地址 */
	public String picUrl;

	public String appid;
	public String title;
	public String content;
	public String emojiType;
	public boolean todoNotify = false;
	public List<ModelButton> buttons;
	public String dateTime;
	// -----------------------------多图文新加字段---------------------------------//
	public String file_id;
	/**消息有效期 int 秒级别*/
	public int effectiveDuration;
	/** 服务器下发的消息类型 */
	public int msgType;
	/**
	 * Filled only by parseShareFile, from the "videoTimeLength" key.
	 */
	public int vedioTimeLength;//视频时长
	public String vediothumbnail;//视频缩略图
	/** 是否开启閱後即焚，文件加密 */
	public boolean isEncrypted = false;
//	-----------------回复--------------------------
	public String replyMsgId;
	public String replyPersonName;
	public String replySummary;
//	---------------合并消息--------------------
	public String mergeId;// 合并消息id

	@Override
	public String toString() {
        StringBuilder builder = new StringBuilder();
		builder.append("type:");
        builder.append(type);
        builder.append(" name:");
        builder.append(name);
        builder.append(" value:");
        builder.append(value);
        return builder.toString();
	}

	/** 是否原生emoji， ’original‘表示原生*/
	public boolean isOriginalEmoji() {
		// equalsIgnoreCase returns false for a null argument, so a null emojiType gives false,
		// while "ORIGINAL" gives true.
		return "original".equalsIgnoreCase(emojiType);
	}

	/**
	 * Output order is an optional billId record, then one record for each attach item whose name
	 * or value is not blank, then one trailing record that is always added. For example,
	 * {"billId":"b","attach":[{"name":"","value":""},{"name":"k","value":"v"}]} yields three
	 * records: billId, attach k/v, and the trailing record.
	 */
	public static List<MessageAttach> parse(JSONObject o) throws Exception {
		List<MessageAttach> rtn = new ArrayList<MessageAttach>();

		String billId = Response.getString(o, "billId");
		if(!TextUtils.isEmpty(billId)){
			MessageAttach ma = new MessageAttach();
			ma.type = "billId";
			ma.name = "billId";
			ma.value = billId;
			rtn.add(ma);
		}
		// An explicit JSON null is skipped. A non-array "attach" makes getJSONArray throw, and
		// parseMessageAttach turns that into an empty list.
		if (o.has("attach") && !o.isNull("attach")) {
			JSONArray attach = o.getJSONArray("attach");
			MessageAttach ma;

			String type, name, value,appid;
			int len = attach.length();

			for (int i = 0; i < len; i++) {
				JSONObject item = attach.getJSONObject(i);
				// The locals are shifted: type holds the item's "name" key and name holds its
				// "value" key, and these end up in ma.name and ma.value.
				type = Response.getString(item, "name");
				name = Response.getString(item, "value");
				appid = Response.getString(item, "appid");
				// An item is dropped only when both keys are blank. One non-blank key is enough to
				// keep it.
				if (StringUtils.isBlank(type) && StringUtils.isBlank(name)) {
					continue;
				}

				ma = new MessageAttach();
				ma.type = "attach";
				ma.name = type;
				ma.value = name;
				ma.appid = appid;
				rtn.add(ma);
			}

		}
		// Always added, even when none of these keys exist. optString then gives "" and optInt
		// gives 0.
		MessageAttach ma = new MessageAttach();
		ma.webpageUrl = o.optString("webpageUrl");
		ma.title = o.optString("title");
		ma.content = o.optString("content");
		ma.type = o.optString("type");
		ma.name = o.optString("name");
		ma.file_id = o.optString("file_id");
		ma.effectiveDuration = o.optInt("effectiveDuration");
		ma.msgType = o.optInt("msgType");
		rtn.add(ma);
		return rtn;
	}

	/**
	 *  群消息发送的内容为图文消息模式，以List 存储所有图文消息
	 * @param json 群消息发送附件内容
	 * @return 
	 * @throws Exception
	 */
	public static List<MessageAttach> parseNews(JSONObject json) throws Exception {
		
		// Returns an empty list when "list" is missing or null. Otherwise "model" is read once
		// from the top level and stamped on every record.
		List<MessageAttach> rtn = new ArrayList<MessageAttach>();
		if (json.has("list") && !json.isNull("list")) {
			String model = Response.getString(json, "model");
			JSONArray attach = json.getJSONArray("list");
			MessageAttach ma;
			String title,date,type, name, value,picUrl,appid;
			int len = attach.length();

			for (int i = 0; i < len; i++) {
				JSONObject item = attach.getJSONObject(i);
				title = Response.getString(item, "title");
				date = Response.getString(item, "date");
				// The keys map as text→name, url→value and name→picUrl, which is not the order the
				// key names suggest.
				type = Response.getString(item, "text");
				name = Response.getString(item, "url");
				picUrl = Response.getString(item, "name");
				appid = Response.getString(item, "appid");
				// An item whose text and url are both blank is skipped, even if it has a title or
				// picture.
				if (StringUtils.isBlank(type) && StringUtils.isBlank(name)) {
					continue;
				}

				ma = new MessageAttach();
				ma.type = model;
				ma.name = type;
				ma.value = name;
				ma.picUrl = picUrl;
				ma.title = title;
				ma.dateTime = date;
				ma.appid = appid;
				// Read from the outer object, so every record in one list gets the same value.
				ma.todoNotify = json.optBoolean("todoNotify",false);

				// Must run after picUrl is set, since it derives the image id and url from it.
				makeAsynImageSupport(ma);

				//  应用消息 parse button
				if (model != null && model.equals(MSGMODEL_FOR_APP)) {
					JSONArray button = Response.getJSONArray(item,"button");
					if (button != null && button.length() > 0) {
						List<ModelButton> bs = new ArrayList<ModelButton>(button.length());
						ModelButton b;

						for (int j = 0; j < button.length(); j++) {
							b = ModelButton.parse(button.getJSONObject(j));
							bs.add(b);
						}

						ma.buttons = bs;
					}
				}

				rtn.add(ma);
			}

		}

		return rtn;
	}

	/**
	 * Always returns exactly one record. appId goes to type, appName to name, content to value and
	 * thumbUrl to picUrl.
	 */
	public static List<MessageAttach> parseShare(JSONObject json) throws Exception {
		
		List<MessageAttach> rtn = new ArrayList<MessageAttach>();

		MessageAttach ma = new MessageAttach();
		String appId,appName,title,content,thumbUrl,webpageUrl,appid,lightAppid;
		appId = Response.getString(json, "appId");
		appName = Response.getString(json, "appName");
		title = Response.getString(json, "title");
		content = Response.getString(json, "content");
		thumbUrl = Response.getString(json, "thumbUrl");
		webpageUrl = Response.getString(json, "webpageUrl");
		appid = Response.getString(json, "appid");
		lightAppid = Response.getString(json, "lightAppId");
		ma.type = appId;
		ma.name = appName;
		ma.title = title;
		ma.value = content;
		ma.picUrl = thumbUrl;
		ma.webpageUrl = webpageUrl;
		ma.appid = appid;
		// lightAppId 不为空时优先使用
		if(!StringUtils.isBlank(lightAppid)){
			ma.appid=lightAppid;
		}
		makeAsynImageSupport(ma);
		rtn.add(ma);

		return rtn;
	}
	/**
	 *  普通文本消息，存储消息的回复消息字段
	 */
	public static List<MessageAttach> parseText(JSONObject json) throws Exception {
		
		List<MessageAttach> rtn = new ArrayList<MessageAttach>();

		MessageAttach ma = new MessageAttach();
		String appId,appName,webpageUrl,EffectiveDuration,datetime;
		appId = Response.getString(json, "appId");
		appName = Response.getString(json, "appName");
		webpageUrl = Response.getString(json, "webpageUrl");
		EffectiveDuration = Response.getString(json, "effectiveDuration");
		// When effectiveDuration is blank, "size" is used instead. Either value is kept as a
		// string in value, not in the int field effectiveDuration.
		if(StringUtils.isBlank(EffectiveDuration)){
			EffectiveDuration = Response.getString(json, "size");
		}
		datetime = Response.getString(json, "clientTime");
		ma.type = appId;
		ma.name = appName;
		ma.webpageUrl = webpageUrl;
		ma.value = EffectiveDuration;
		ma.dateTime = datetime;
		makeAsynImageSupport(ma);
		// optString gives "" for a missing key, so messages that are not replies get empty reply
		// fields.
		ma.replyMsgId = json.optString("replyMsgId");
		ma.replySummary = json.optString("replySummary");
		ma.replyPersonName = json.optString("replyPersonName");
		rtn.add(ma);

		return rtn;
	}
	
	/**
	 * 解析图片文件的数据json数据
	 * @param json 发送图片，普通文件json数据
	 * @param item 封装好的消息体
	 * @return
	 * @throws Exception
	 */
	public static List<MessageAttach> parseShareFile(JSONObject json,
			RecMessageItem item) throws Exception {
		
		// Mapping: ext→type, size→value, skey→title, and file_id→picUrl (not fileId).
		List<MessageAttach> rtn = new ArrayList<MessageAttach>();
		MessageAttach ma = new MessageAttach();

		ma.name = Response.getString(json, "name");
		ma.type = Response.getString(json, "ext");
		ma.value = Response.getString(json, "size");
		ma.title = Response.getString(json, "skey");
		ma.picUrl = Response.getString(json, "file_id");
		ma.vediothumbnail = Response.getString(json, "videoThumbnail");
		ma.vedioTimeLength = Response.getInt(json, "videoTimeLength");
		
		// fileId is set only for a non-empty value and otherwise keeps its prior value, which is
		// null on a new object.
		if(!TextUtils.isEmpty(Response.getString(json, "fileId"))){
			ma.fileId = Response.getString(json, "fileId");
		}
		
		ma.dateTime = Response.getString(json, "mtime");
		ma.emojiType = Response.getString(json, "emojiType");
		ma.isEncrypted = Response.getBoolean(json, "isEncrypted");
		// Side effect on the caller's item: an ext of exactly "gif" marks it as a GIF.
		if("gif".equals(ma.type)){
			item.isGif = 1;
		}
		// Every msgType except 20 is rewritten to 8. An item dispatched here with type 10
		// therefore comes back as 8.
		if (item.msgType != 20) {//群@消息不影响
			item.msgType = 8;//经过解析变成文件消息类型
		}
		ma.webpageUrl = "1";
		rtn.add(ma);

		return rtn;
	}

	/** 返回自定义表情json中的emojiType属性 */
	public static String parseEmojiType(String emotionJson) {
		if (emotionJson == null) return null;

		String emojiType = "";
		try {
			JSONObject jsonObject = new JSONObject(emotionJson);
			if (jsonObject != null) {
				emojiType = jsonObject.optString("emojiType", "");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return emojiType;
	}
	
	/**
	 * imageID is the MD5 of the url, so records with the same picture url share an id. A blank
	 * picUrl leaves both inherited fields untouched.
	 */
	private static void makeAsynImageSupport(MessageAttach ma) {
		if (!StringUtils.isBlank(ma.picUrl)) {
			ma.imageID = MD5.toMD5(ma.picUrl);
			ma.imageUrl = ma.picUrl;
		}
	}

	/**
	 * 按消息类型解析json数据到MessageAttach中
	 * 
	 * @param json 消息函数值
	 * @param item 消息实体
	 * @return 返回集合数组
	 */
	public static List<MessageAttach> parseMessageAttach(String json,
			RecMessageItem item) {
		// A null or empty string returns an empty list without reading item. Otherwise item must
		// be non-null, since its msgType is read.
		List<MessageAttach> attachs = new ArrayList<MessageAttach>();
		if (TextUtils.isEmpty(json)) {
			return attachs;
		}
		try {

			JSONObject jObj = new JSONObject(json);
			// Dispatch: 6 goes to news, 7 to share, 2 and 4 to text, 8 and 10 to file, 16 to
			// merged messages, and any other type to the generic parse.
			if(item.msgType == 6){
				attachs = parseNews(jObj);
			}else if(item.msgType == 7){
				attachs = parseShare(jObj);
			}else if(item.msgType == 2){//文本只有回复功能
				attachs = parseText(jObj);
			}else if (item.msgType == 4) {
				attachs = parseText(jObj);
			} else if(item.msgType == 10 || item.msgType == 8){
				attachs = parseShareFile(jObj, item);
			}else if(item.msgType == 16){
				attachs = parseMergeMsg(jObj);
			}
			else {
				attachs = parse(jObj);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return attachs;
	}
	
	/** 解析合并消息的数据*/
	public static List<MessageAttach> parseMergeMsg(JSONObject json) throws Exception {
		// Always one record, holding only mergeId, title and content.
		List<MessageAttach> rtn = new ArrayList<MessageAttach>();
		MessageAttach ma = new MessageAttach();
		ma.mergeId = Response.getString(json, "mergeId");
		ma.title = Response.getString(json, "title");
		ma.content = Response.getString(json, "content");
		rtn.add(ma);

		return rtn;
	}
}
