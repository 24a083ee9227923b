/*
 * Builds a public account from a JSON object, reading its id, name, photo URL and member id list,
 * and answers whether a given id is among its members. The photo id is derived from the photo URL
 * rather than taken from the JSON, so two accounts with the same URL get the same photo id.
 */
package com.dornemex.eas.eclite.model.publicaccount;

import com.dornemex.eas.eclite.controller.HeaderController;
import com.dornemex.eas.eclite.support.net.Response;
import com.dornemex.eas.eclite.ui.utils.MD5;
import com.dornemex.eas.eclite.ui.utils.StringUtils;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @ClassName: PublicAccount
 * @Description: 公众号对象
 * 
 */
public class PublicAccount extends HeaderController.Header {

	private static final long serialVersionUID = 1L;

	private String publicId;
	private String name;
	private List<String> memberIds;

	public static PublicAccount parse(JSONObject o) throws Exception {
		PublicAccount rtn = new PublicAccount();
		rtn.publicId = Response.getString(o, "publicId");
		rtn.name = Response.getString(o, "name");
		rtn.photoUrl = Response.getString(o, "photoUrl");
		rtn.photoId = Response.getString(o, "photoId");
		// photoId 以 photoUrl 的 MD5 为准
		rtn.photoId = StringUtils.isStickBlank(rtn.photoUrl) ? "" : MD5.toMD5(rtn.photoUrl);
		// getJSONArray throws when "memberIds" is missing or is not an array, so parse fails with
		// an exception rather than returning an account with no members.
		JSONArray jsonArray = o.getJSONArray("memberIds");
		rtn.memberIds = new LinkedList<String>();
		int len = jsonArray.length();
		for (int i = 0; i < len; i++) {
			rtn.memberIds.add(jsonArray.getString(i));
		}
		return rtn;
	}

	public String getPublicId() {
		return publicId;
	}

	public String getName() {
		return name;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public String getPhotoId() {
		return photoId;
	}

	public List<String> getMemberIds() {
		return memberIds;
	}

	/**
	 * Linear lookup in the LinkedList built by parse, so it relies on the instance having come
	 * from parse.
	 */
	public boolean isInMember(String id) {
		return memberIds.contains(id);
	}
}
