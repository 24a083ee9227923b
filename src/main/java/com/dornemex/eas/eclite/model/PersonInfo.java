/*
 * Holds the signed-in user's profile, read from one JSON object by the constructor. Scalar fields
 * use opt* reads, so a missing key gives "" or 0 instead of throwing. Contacts are split by type
 * into login contacts and other contacts, and part-time jobs go through ParttimeJob.
 * getAllContacts merges the two contact lists, and parserToPerson copies the main fields into a
 * new PersonDetail.
 */
package com.dornemex.eas.eclite.model;

import com.dornemex.eas.eclite.ui.utils.MD5;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PersonInfo implements Serializable{

	public String birthday;

	public String phone;

	public String fullPinyinCode;

	public String lastUpdateTime;

	public String eid;

	public String phones;

	public int gender;

	public String firstPinyin;

	public String officePhone2;

	public String officePhone1;

	public String orgInfoId;

	public String emails;

	public String weights;

	public String email;

	public String activeTime;

	public int isAdmin;

	public String wbNetworkId;

	public String oId;

	public int orgUserType;

	public String openId;

	public String id;

	public String name;

	public String jobTitle;

	public String department;
	
	public String photoId;
	
	public String photoUrl;

	public String defaultPhone;

	public String fullPinyin;
	
	public int	status  = 0;
	
	/**用戶所在的org id**/
	public String orgId;
	/**网络版用户id(只有已开通网络版的用户才有用户id)**/
	public String wbUserId;
	/**用户所在org的ename**/
	public String eName;
	
	public List<LoginContact> mLoginContacts;
	public List<LoginContact> mOtherContacts;
	public List<ParttimeJob> mParttimeJobs;
	
	public PersonInfo(){}
	public PersonInfo(JSONObject json){
		birthday = json.optString("birthday");
		phone = json.optString("phone");
		fullPinyinCode = json.optString("fullPinyinCode");
		lastUpdateTime = json.optString("lastUpdateTime");
		eid = json.optString("eid");
		phones = json.optString("phones");
		gender = json.optInt("gender");
		firstPinyin = json.optString("firstPinyin");
		officePhone2 = json.optString("officePhone2");
		officePhone1 = json.optString("officePhone1");
		orgInfoId = json.optString("orgInfoId");
		emails = json.optString("emails");
		weights = json.optString("weights");
		email = json.optString("email");
		activeTime = json.optString("activeTime");
		isAdmin = json.optInt("isAdmin");
		wbNetworkId = json.optString("wbNetworkId");
		oId = json.optString("oId");
		orgUserType = json.optInt("orgUserType");
		openId = json.optString("openId");
		id = json.optString("id");
		name = json.optString("name");
		jobTitle = json.optString("jobTitle");
		department = json.optString("department");
		photoId = json.optString("photoId");
		photoUrl = json.optString("photoUrl");
		defaultPhone = json.optString("defaultPhone");
		fullPinyin = json.optString("fullPinyin");
		status = json.optInt("status");
		orgId = json.optString("orgId");
		eName = json.optString("eName");
		// Both contact lists are created only when "contact" is an array. Otherwise they stay
		// null, which getAllContacts has to handle.
		JSONArray cArr = json.optJSONArray("contact"), pArr=json.optJSONArray("parttimejob");
		if(cArr != null)
		{
			mLoginContacts = new ArrayList<LoginContact>();
			mOtherContacts = new ArrayList<LoginContact>();
			for(int i=0, count=cArr.length(); i<count; i++){
				JSONObject cItem = cArr.optJSONObject(i);
				// Elements that are not objects, and entries for which LoginContact.parse returns
				// null, are skipped.
				if(cItem != null)
				{
					LoginContact contact = LoginContact.parse(cItem);
					if(contact != null)
					{
						// Only type "O" goes to the other list. Every other type, including null,
						// counts as a login contact.
						if("O".equals(contact.type))
							mOtherContacts.add(contact);
						else
							mLoginContacts.add(contact);
					}
				}
			}
		}
		// mParttimeJobs stays null when "parttimejob" is absent or not an array.
		if(pArr != null)
		{
			mParttimeJobs = ParttimeJob.getParttimejobFromJson(pArr);
		}
		wbUserId= json.optString("wbUserId");
	}
	
	/**
	 * Returns mLoginContacts itself when the other list is empty or null, and returns
	 * mOtherContacts itself (possibly null) when the login list is empty or null. When both have
	 * entries it builds a new list with the login contacts first, so [a] plus [b] gives [a, b].
	 * Changing a returned single list changes the field.
	 */
	public List<LoginContact> getAllContacts(){
		List<LoginContact> result = mLoginContacts;
		if(mLoginContacts == null || mLoginContacts.isEmpty())
			result = mOtherContacts;
		else if(mOtherContacts != null && !mOtherContacts.isEmpty()){
			result = new ArrayList<LoginContact>(mLoginContacts);
			result.addAll(mOtherContacts);
		}
		return result;
	}
	/**
	 * 将当前用户信息转换为PersonDetail
	 * @param psn
	 * @return
	 */
	public PersonDetail parserToPerson(PersonDetail psn){
		// Always a new object. psn only supplies status, and text fields are trimmed, with null
		// becoming "".
		PersonDetail p = new PersonDetail();
		p.id = this.id;
		p.name = (this.name!=null? this.name.trim() : "");
		p.pinyin = this.fullPinyin;
		p.defaultPhone = (this.defaultPhone!=null ? this.defaultPhone.trim() : "");
		p.department = (this.department!=null ? this.department.trim() : "");
		p.jobTitle = (this.jobTitle!=null ? this.jobTitle.trim() : "");
		p.photoUrl = this.photoUrl;
		// isAdmin is copied as is into manager.
		p.manager = this.isAdmin;
		p.wbUserId = this.wbUserId;
		if(this.photoUrl!=null){
			// photoId is derived from photoUrl only when it is non-null. Otherwise it keeps
			// PersonDetail's default.
			p.photoId = MD5.toMD5(this.photoUrl);
		}
		if(psn != null){
			p.status = psn.status;
		}
		return p;
	}
}
