/*
 * Models a contact, light app or public account. parse builds it from server JSON, or takes it
 * from Cache when the JSON only carries an id. status and hasOpened are bit fields that the is…
 * methods read. setPersonContactsByType splits the generic contacts list into mobile, landline and
 * email lists.
 */
package com.dornemex.eas.eclite.model;

import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.controller.HeaderController;
import com.dornemex.eas.eclite.support.net.Response;
import com.dornemex.eas.eclite.ui.utils.MD5;
import com.dornemex.eas.eclite.ui.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述联系人的各种数据模型
 */
public class PersonDetail extends HeaderController.Header {
	private static final long serialVersionUID = 1L;
	public String id;
	public String name;
	public String pinyin;
	public String[] pinyins;
	public String firstPinyin;
	public String sortLetter;
	public String defaultPhone;
	public String defaultEmail;
	public String department;
	public String jobTitle;
	public String identity_postion;
	public String lastUseTime;
	public int gender;
	public int status;
	public int orgUserType;
	public int partnerType;
	public int groupPosition;
	public int childPosition;
	/** 0_1 是否已开通轻应用 */
	public int hasOpened;
	/** 轻应用，公共帐号是否可见 */
	public int share = 1;
	/** 轻应用，公共帐号是否收起它下面的菜单 */
	public int fold = 0;
	/** 是否是创建者 */
	public int manager = 0;
	
	public int reply = 1;
	public List<XtMenu> menu = new ArrayList<XtMenu>();
	public String menuStr;
	
	public List<Contact> contacts = new ArrayList<Contact>();
	
	/** 是否订阅，轻应用，公共帐号, 0代表订阅；1代表取消订阅；*/
	public int subscribe;

	/** 是否允许提醒，轻应用，公共帐号 */
	public boolean remind;
	/** 是否允许取消订阅 */
	public int canUnsubscribe;
	public String note;
	public String oid;
	public String orgId;
	/** 手机号 */
	public List<String> mobilePhone = new ArrayList<String>();
	/** 座机号 */
	public List<String> phone = new ArrayList<String>();
	public List<String> email = new ArrayList<String>();
	
	public List<Department> depts = new ArrayList<Department>();
	/**是否兼职**/
	public boolean isPartTimeJob = false;
	/** 部门主管 */
	public boolean isDeptLeader = false;
	/**排序**/
	public String stort ="";
	/**是否是常显示的字母，比如：组织，常用，置顶*/
	public boolean isFirstAlphabet = false;
	/** 网络版用户id(只有已开通网络版的用户才有用户id) */
	public String wbUserId;
	/** 状态 0-已禁用 1-已准入 2-已申请 3-已拒绝 */
	public int state = 2;
	/** 本地填加的假用户 */
	public boolean isFake = false;
	public boolean isNotShowJob = false;

	/**
	 * 按联系人类型，分置contacts中的信息
	 */
	public void setPersonContactsByType() {

		// Clearing first lets repeated calls rebuild the lists without duplicates.
		mobilePhone.clear();
		phone.clear();
		email.clear();

		// Type 1 is mobile, 2 is landline and 3 is email. Contacts of any other type are left out.
		for (Contact c : contacts) {
			if (c.type == 3) {
				email.add(c.value);
			} else if (c.type == 1) {
				mobilePhone.add(c.value);
			} else if (c.type == 2) {
				phone.add(c.value);
			}
		}
	}

	public static PersonDetail parse(JSONObject json) throws Exception {
		PersonDetail rtn = null;
		// JSON with an id but no name is treated as a reference: the person comes from
		// Cache.getPersonDetail and only its pinyin is cleared, and nothing else is read from
		// json.
		if (json.has("id") && !json.has("name")) {
			String personId = Response.getString(json, "id");
			rtn = Cache.getPersonDetail(personId);
			rtn.pinyin = "";
		} else {
			rtn = new PersonDetail();
			rtn.share = json.optBoolean("share",true) ? 1 : 0;
			rtn.id = Response.getString(json, "id");
			rtn.name = Response.getString(json, "name");
			rtn.pinyin = Response.getString(json, "fullPinyin");
			
			rtn.defaultPhone = Response.getString(json, "defaultPhone");
			rtn.department = Response.getString(json, "department");
			rtn.jobTitle = Response.getString(json, "jobTitle");

			rtn.gender = 0;
			// Stays 0 when gender is missing or not numeric, because the parse failure is
			// swallowed.
			try {
				rtn.gender = Integer.parseInt(Response.getString(json, "gender"));
			} catch (Exception e) {
				
			}
			
			rtn.photoUrl = Response.getString(json, "photoUrl");
			rtn.photoId = Response.getString(json, "photoId");
			
			// Replaces the photoId just read with the MD5 of photoUrl, or with "" when photoUrl is
			// blank.
			rtn.photoId = StringUtils.isStickBlank(rtn.photoUrl) ? ""
					: MD5.toMD5(rtn.photoUrl);

			rtn.hasOpened = Response.getBoolean(json, "hasOpened") ? 1 : 0;

			// Defaults to 2 when "state" is missing or null.
			if (json.has("state") && !json.isNull("state")) {
				rtn.state = Response.getInt(json, "state");
			} else {
				rtn.state = 2;
			}

			// Overrides the hasOpened read above. For example, status 11 (binary 1011) gives
			// hasOpened 5 (101), so hasOpened() and isPublicAccount() are true, isAcitived() is
			// true, and isFavorited() is false because bit 2 of 11 is 0.
			if (json.has("status")) {
				int status = Response.getInt(json, "status");
				if (status == 0) {
					rtn.hasOpened = -1;
				} else {
					rtn.hasOpened = status >> 1;
				}
			}
			rtn.status = Response.getInt(json, "status");
			rtn.menuStr = Response.getString(json, "menu");
			// menuStr keeps the raw value, while menu receives each parsed entry in array order.
			if(json.has("menu") && !json.isNull("menu")){
				JSONArray menu = json.getJSONArray("menu");
				for(int i=0; i<menu.length(); i++){
					rtn.menu.add(XtMenu.parse(menu.getJSONObject(i)));
				}
			}
			if(json.has("subscribe")) {
				// 0_1 0代表订阅；1代表取消订阅；
				rtn.subscribe = Response.getBoolean(json, "subscribe") ? 0 : 1;
			}
			if(json.has("fold")){
				rtn.fold = Response.getBoolean(json, "fold") ? 1 : 0;
			}
			if(json.has("manager")){
				rtn.manager = Response.getBoolean(json, "manager") ? 1 : 0;
			}
			// Must come after hasOpened is set, because isPublicAccount reads it. For accounts
			// that are not public, isAdmin replaces any "manager" value.
			if(json.has("isAdmin") && !rtn.isPublicAccount()) {
				rtn.manager = json.optInt("isAdmin",0);
			}
			rtn.remind = Response.getBoolean(json, "remind");
			rtn.reply = Response.getBoolean(json, "reply") ? 1 : 0;
			rtn.canUnsubscribe = Response.getBoolean(json, "canUnsubscribe") ? 1 : 0;
			rtn.note = Response.getString(json, "note");
			rtn.wbUserId = Response.getString(json, "wbUserId");
			rtn.partnerType = Response.getInt(json, "partnerType");
			rtn.oid = json.optString("oid");
			rtn.orgId = json.optString("orgId");
		}

		return rtn;
	}
	
	/**
	 * Takes the person from Cache by personId and overwrites photoUrl and jobTitle. The leader and
	 * part-time flags are only ever set to true here, never reset.
	 */
	public static PersonDetail parseOrgPerson(JSONObject json) throws Exception {
		PersonDetail pd = Cache.getPersonDetail(json.optString("personId"));
		pd.photoUrl = json.optString("photoUrl");
		pd.jobTitle = json.optString("job");
		if(json.optString("orgUserType").equals("1"))
			pd.isDeptLeader = true;
		if(json.optString("isPartJob").equals("1"))
			pd.isPartTimeJob = true;
		return pd;
	}

	public boolean hasOpened(){
		// Tests bit 0 of hasOpened.
		return (hasOpened&1)==1;
	}

	/**是否是公共账号**/
	public boolean isPublicAccount() {
		// The hasOpened>=0 check excludes the -1 marker, and bit 2 marks a public account.
		return hasOpened>=0 && ((hasOpened>>2)&0x1)==1;
	}

	public boolean isAcitived(){
		return (status&0x1)==1;
	}

	/**是否允许分享**/
	public boolean isCanShare(){
		// Accounts that are not public can always be shared. For public accounts, share comes from
		// "share" in parse, which defaults to true.
		if(isPublicAccount()){
			return share==1;
		} else {
			return true;
		}
	}

	@Override
	public boolean equals(Object ext) {
		// Two PersonDetail objects are equal when their ids are equal. Other fields are not
		// compared.
		if (ext instanceof PersonDetail) {
			return id.equals(((PersonDetail) ext).id);
		} else
			return super.equals(ext);
	}

	public boolean isFavorited() {
		// Tests bit 2 of status. For example, status 4 gives true and status 3 gives false.
		int i = (status >> 2) & 0x1;// 第3位 是否收藏标志
		if (i == 1) {
			return true;
		} else {
			return false;
		}
	}

}
