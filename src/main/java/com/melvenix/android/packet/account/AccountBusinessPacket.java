/*
 * Builds ready-to-send request packets for account, registration, team, friendship, document,
 * advertising and message-mark endpoints, and works out local paths for downloaded attachments.
 * Each static factory creates a GET or POST packet, fills in form parameters or a JSON body, sets
 * the endpoint path and returns the packet unsent. The JSON-body factories also attach Accept,
 * Content-Type and opentoken headers, then call setBranchType(null) and setRemoveNetworkType(true)
 * before returning. Downloads need calls in a set order: downloadFile targets the .tmp path from
 * getKdFileTmpPath, and renameKdDowloadedFile must run afterwards to move that file to the path
 * from getKdFilePath. Both paths hash the same document key. The class holds no state.
 */
package com.melvenix.android.packet.account;

import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.config.MelvenixConfiguration;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.domain.KdDocInfos;
import com.melvenix.android.network.HttpClientKDCommonGetPacket;
import com.melvenix.android.network.HttpClientKDCommonPostPacket;
import com.melvenix.android.network.HttpClientKDDowmLoadPacket;
import com.melvenix.android.util.FileEncryptAndDecrypt;
import com.melvenix.android.util.FileUtils;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.ui.utils.MD5;
import com.dornemex.emp.shell.module.AppSPConfigModule;
import com.dornemex.emp.shell.module.ShellSPConfigModule;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

import oauth.signpost.http.HttpParameters;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only static factories and path helpers live here. There are no fields, and the private
 * constructor below blocks instantiation, so every call depends only on its arguments and on
 * global singletons such as UserPrefs, Me and AppSPConfigModule.
 */
public class AccountBusinessPacket {
	/* private构造方法 */
	private AccountBusinessPacket() {
	}

    /**
     * Builds the POST for the user's document list. docBoxId and filter are optional, while the
     * paging and sorting values are always sent as decimal strings.
     */
    public static HttpClientKDCommonPostPacket getFileList(String docBoxId, String filter,
			int sort, boolean desc, int pageSize, int pageIndex, String networkId) {
		
		HttpClientKDCommonPostPacket packet = new HttpClientKDCommonPostPacket(true);
		
		// A null docBoxId or filter leaves that key out of the request entirely; it is not sent as
		// an empty value.
		if (docBoxId != null) {
			packet.mHttpParameters.put("docBoxId", docBoxId);
		}
		
		if (filter != null) {
			packet.mHttpParameters.put("filter", filter);
		}

		// networkId is added with no null check, unlike the two optional keys above.
		packet.mHttpParameters.put("networkId", networkId);
		// sort, pageSize and pageIndex become decimal text, and desc becomes "true" or "false".
		// For example, sort 1, desc true and pageSize 50 send "1", "true" and "50".
		packet.mHttpParameters.put("sort", String.valueOf(sort));
		packet.mHttpParameters.put("desc", String.valueOf(desc));
		packet.mHttpParameters.put("pageSize", String.valueOf(pageSize));
		packet.mHttpParameters.put("pageIndex", String.valueOf(pageIndex));

		packet.mInterfaceUrl = "/docrest/doc/user/myDocs.json";
        
        return packet;
    }
    
    /**
     * Convenience overload with fixed paging and sorting: sort 1, descending, 50 items per page,
     * page index 0. The result matches getFileList(docBoxId, filter, 1, true, 50, 0, networkId).
     */
    public static HttpClientKDCommonPostPacket getFileList(String docBoxId, String filter, String networkId) {
    	return getFileList(docBoxId, filter, 1, true, 50, 0, networkId);
    }
	
	/**
	 * Moves a finished download from its temporary path to its final path. When the WPS open mode
	 * flag is set, it then calls FileEncryptAndDecrypt.appendMethodA on the moved file with this
	 * app's package name.
	 */
	public static void renameDowloadedFile(String originalPath, String filePath) {
		// If either path is null, the method returns without touching the file system.
		if (originalPath == null || filePath == null) return;
		
		File oldFile = new File(originalPath);
		File newFile = new File(filePath);
		
		// The boolean that renameTo returns is not read. Whether the next step runs is decided
		// only by the existence check below.
		oldFile.renameTo(newFile);
		
		// This check passes whenever a file is present at filePath, whether the rename just put it
		// there or it was already there.
		if (newFile.exists()) {
			// appendMethodA is only called when the shell config reports WPS open mode. Otherwise
			// the moved file is left as is.
			if (ShellSPConfigModule.getInstance().getWpsOpenMode()) {
				FileEncryptAndDecrypt.appendMethodA(filePath, MelvenixApplication.getContext().getPackageName());
			}
		}
	}
	

	/**
	 * Applies renameDowloadedFile to one document. A null fileInfos does nothing.
	 */
	public static void renameKdDowloadedFile(KdDocInfos fileInfos) {
		if (fileInfos != null) {
			// Both paths come from the same fileInfos, so they share the same hashed base name and
			// differ only in extension.
			String originalPath = getKdFileTmpPath(fileInfos);
			String filePath = getKdFilePath(fileInfos);
			renameDowloadedFile(originalPath, filePath);
		}
		
	}

	/**
	 * Returns the temporary download path for a document: the attachment directory, the MD5 of a
	 * document key, then ".tmp". A null input returns null.
	 */
	public static String getKdFileTmpPath(KdDocInfos fileInfos) {
		if (fileInfos == null)
			return null;

		String documentId = null;
		// Two kinds of key are used. For isQing documents the key is fileName followed directly by
		// fileDownloadUrl. For all other documents the key is fileID alone.
		if (fileInfos.isQing) {
			// The leading "" forces string concatenation, so a null fileName or fileDownloadUrl
			// becomes the text "null" instead of failing. For example, fileName "a.doc" with
			// fileDownloadUrl "u1" gives the key "a.docu1".
			documentId = "" + fileInfos.fileName + fileInfos.fileDownloadUrl;
		} else {
			documentId = fileInfos.fileID;
		}
		// Result shape: FileUtils.ATTACHMENT_PATH + md5(key) + ".tmp". Because the name depends
		// only on the key, repeated downloads of the same document reuse the same temporary file
		// name.
		return FileUtils.ATTACHMENT_PATH + MD5.toMD5(documentId) + ".tmp";
	}
	
	/**
	 * Returns the final local path of a document. This path must use the same key derivation as
	 * getKdFileTmpPath so that the rename in renameKdDowloadedFile moves the right file. Change
	 * the two methods together.
	 */
	public static String getKdFilePath(KdDocInfos fileInfos) {
		if (fileInfos == null) return null;
		
		String documentId = null;
		if (fileInfos.isQing) {
			documentId = "" + fileInfos.fileName + fileInfos.fileDownloadUrl;
		} else {
			documentId = fileInfos.fileID;
		}
		// The final path swaps ".tmp" for "." plus fileExt. A null fileExt produces the literal
		// suffix ".null" through string concatenation.
		return FileUtils.ATTACHMENT_PATH + MD5.toMD5(documentId) + "." + fileInfos.fileExt;
	}

	/**
	 * Builds the download packet for a document's file-server URL, with the document's temporary
	 * path as the target. A null fileInfos returns null, so callers must check for null before
	 * using the result.
	 */
	public static HttpClientKDDowmLoadPacket downloadFile(KdDocInfos fileInfos) {

		if(fileInfos == null){
			return null;
		}
		
		String url = null;
		try {
			// Both segments are URL-encoded as UTF-8. For example, network id "n1" and file id "a
			// b" give "/n1/filesvr/a+b", because URLEncoder turns a space into "+".
			url = String.format("/%s/filesvr/%s", URLEncoder.encode(UserPrefs.getNetworkId(), "UTF-8"), 
					URLEncoder.encode(fileInfos.fileID, "UTF-8"));
		} catch (Exception e) {
			// Any exception here, including the NullPointerException that URLEncoder.encode throws
			// for a null network id or fileID, leaves url as null. That null is still passed to
			// the packet constructor below.
			e.printStackTrace();
		}

		// The download lands on the .tmp path, so the file only appears under its final name once
		// renameKdDowloadedFile has been called.
		String targetFilePath = getKdFileTmpPath(fileInfos);
		return new HttpClientKDDowmLoadPacket(url, targetFilePath);
	}
    
    /**
     * GET that adds a document to the user's documents. docBoxId is optional and omitted when
     * null.
     */
    public static HttpClientKDCommonGetPacket addFile(String docBoxId, String docId) {
    	HttpClientKDCommonGetPacket packet = new HttpClientKDCommonGetPacket();

		if (docBoxId != null) {
			packet.mHttpParameters.put("docBoxId", docBoxId);
		}

		// docId is always sent, with no null check.
		packet.mHttpParameters.put("docId", docId);

		packet.mInterfaceUrl = "/document/myDoc/add.json";
        
        return packet;
    }
	
    /**
     * 添加文档收藏
     * @param docId
     * @return
     */
	public static HttpClientKDCommonPostPacket collectionFile(String docId) {
		
		// The docId argument is sent under the key "fileId", not "docId".
		HttpClientKDCommonPostPacket packet = new HttpClientKDCommonPostPacket(true);
		
		packet.mHttpParameters.put("fileId", docId);
		
		packet.mInterfaceUrl = "/docrest/doc/user/stowfile.json";
		
		return packet;
	}
	
	
    /** 通过邮箱找回密码 */
	public static HttpClientKDCommonPostPacket emailFindPwd(String email) {
    	
    	HttpClientKDCommonPostPacket packet = new HttpClientKDCommonPostPacket(true);
    	packet.mHttpParameters.put("email", email); // Url 对应的属性名为 email
		// "source" carries the app's consumer key. Every public password-recovery and registration
		// request in this class sends it.
		packet.mHttpParameters.put("source", MelvenixConfiguration.CONSUMER_KEY);
        packet.mInterfaceUrl = "/public/email-find-passwd.json";
        
        return packet;
    }
    
    /** 通过手机找回密码 */
    public static HttpClientKDCommonPostPacket phoneFindPwd(String phone) {
    	
    	HttpClientKDCommonPostPacket packet = new HttpClientKDCommonPostPacket(true);
    	// The phone number is sent under the key "mobile".
    	packet.mHttpParameters.put("mobile", phone);
		packet.mHttpParameters.put("source", MelvenixConfiguration.CONSUMER_KEY);
    	
    	packet.mInterfaceUrl = "/public/mobile-find-passwd.json";
        
        return packet;
    }
	
    /** 校验手机找回密码的验证码 */
    public static HttpClientKDCommonPostPacket phoneFindPwdVaildateCode(String vCode, String serial) {
    	
    	// Sends the code the user typed together with the serial value. resetPwd sends a field
    	// with the same name, serial, alongside the new password and a token.
    	HttpClientKDCommonPostPacket packet = new HttpClientKDCommonPostPacket(true);
    	packet.mHttpParameters.put("vcode", vCode);
    	packet.mHttpParameters.put("serial", serial);
		packet.mHttpParameters.put("source", MelvenixConfiguration.CONSUMER_KEY);
    	
    	packet.mInterfaceUrl = "/public/validate-code.json";
        
        return packet;
    }
    
    /**  重置密码*/
    public static HttpClientKDCommonPostPacket resetPwd(String newPwd, String serial, String token) {
    	
    	// Sends the new password in plain form, without hashing, along with serial and token.
    	HttpClientKDCommonPostPacket packet = new HttpClientKDCommonPostPacket(true);
    	
    	packet.mHttpParameters.put("password", newPwd);
    	packet.mHttpParameters.put("serial", serial);
    	packet.mHttpParameters.put("token", token);
		packet.mHttpParameters.put("source", MelvenixConfiguration.CONSUMER_KEY);
    	
    	packet.mInterfaceUrl = "/public/reset-passwd.json";
        
        return packet;
    }
    
    /** 手机注册*/
    public static HttpClientKDCommonPostPacket phoneRegister(String phone) {
    	// Starts phone registration with the number and consumer key only.
    	HttpClientKDCommonPostPacket packet = new HttpClientKDCommonPostPacket(true);
    	
    	packet.mHttpParameters.put("mobile", phone);
		packet.mHttpParameters.put("source", MelvenixConfiguration.CONSUMER_KEY);
    	
    	packet.mInterfaceUrl = "/public/apply-regist.json";
        
        return packet;
    }
    
    /** 手机注册，校验验证码 */    
    public static HttpClientKDCommonPostPacket phoneRegisterVaildateCode(String vCode, String serial, String activationId) {
    	HttpClientKDCommonPostPacket packet = new HttpClientKDCommonPostPacket(true);
    	
    	packet.mHttpParameters.put("vcode", vCode);
    	// The activation id is sent under the key "x". createTeam uses the same key for its
    	// activation id.
    	packet.mHttpParameters.put("x", activationId);
    	packet.mHttpParameters.put("serial", serial);
		packet.mHttpParameters.put("source", MelvenixConfiguration.CONSUMER_KEY);
    	
    	packet.mInterfaceUrl = "/public/regist.json";
        
        return packet;
    }
    
    /** 手机注册成功，创建团队*/
    public static HttpClientKDCommonPostPacket createTeam(String activationId, String teamName, String teamMembers, String recommenderEmail) {
    	HttpClientKDCommonPostPacket packet = new HttpClientKDCommonPostPacket(true);
    	
    	// activationId, teamMembers and recommenderEmail are each left out when null. teamName is
    	// always sent.
    	if (activationId != null) {
			packet.mHttpParameters.put("x", activationId);
    	}
		packet.mHttpParameters.put("teamName", teamName);
		if (teamMembers != null) {
			packet.mHttpParameters.put("teamMembers", teamMembers);
		}
		
		if (recommenderEmail != null) {
			packet.mHttpParameters.put("recommenderEmail", recommenderEmail);
		}
	
		packet.mInterfaceUrl = "/team/create.json";
        
        return packet;
    }
    
    /**  团队认证 申请加入团队*/
    public static HttpClientKDCommonPostPacket applyJoinTeam(String teamId, String comment) {
    	// Sends teamId and comment to the join-application endpoint. cancelApplyJoinTeam sends the
    	// same two keys to a different path.
    	HttpClientKDCommonPostPacket packet = new HttpClientKDCommonPostPacket(true);
    	
    	packet.mHttpParameters.put("teamId", teamId);
		packet.mHttpParameters.put("comment", comment);
    	
    	packet.mInterfaceUrl = "/team/apply-join-team.json";

        return packet;
    }
    
    /**
     * 获取已申请加入 teams 列表
     *
     * @return
     */
    public static HttpClientKDCommonGetPacket applyingJoinTeams() {
    	// A parameterless GET that lists the teams the user has applied to join.
    	HttpClientKDCommonGetPacket packet = new HttpClientKDCommonGetPacket();
    	
    	packet.mInterfaceUrl = "/team/list/applying-join-teams.json";
        
        return packet;
    }
    
    /**
     * 添加指定用户（关注，即当前用户为 source，user_id 指定的用户为 target）
     * 
     * @param user_id
     * @return
     */
    public static HttpClientKDCommonPostPacket createFriendship(String user_id) {
        // Setting the URL before the parameter is harmless here, because both are only read when
        // the packet is sent.
        HttpClientKDCommonPostPacket packet = new HttpClientKDCommonPostPacket(true);

        packet.mInterfaceUrl = "/friendships/create.json";
        packet.mHttpParameters.put("user_id", user_id);

        return packet;
    }
    
    /**
     * 删除指定用户（取消关注，即当前用户为 source，user_id 指定的用户为 target）
     * 
     * @param user_id
     * @return
     */
    public static HttpClientKDCommonPostPacket destroyFriendship(String user_id) {
        HttpClientKDCommonPostPacket packet = new HttpClientKDCommonPostPacket(true);

        packet.mInterfaceUrl = "/friendships/destroy.json";
        packet.mHttpParameters.put("user_id", user_id);

        return packet;
    }
    
    /**
     * 获取指定用户的关注列表状态（即当前用户为 source，user_id 指定的用户为 target）
     * 
     * @param user_id
     * @param count
     * @param page
     * @return
     */
    public static HttpClientKDCommonGetPacket getFriendsStatuses(String user_id, int count, int page) {
        HttpClientKDCommonGetPacket packet = new HttpClientKDCommonGetPacket();

        packet.mInterfaceUrl = "/statuses/friends.json";
        packet.mHttpParameters.put("user_id", user_id);
	    // The page argument is sent under the key "cursor", not "page". Both numbers go as decimal
	    // strings.
	    packet.mHttpParameters.put("cursor", String.valueOf(page));
	    packet.mHttpParameters.put("count", String.valueOf(count));

        return packet;
    }
    
    /**
     * 获取指定用户的粉丝列表（即当前用户为 target，user_id 指定的用户为 source）
     * 
     * @param user_id
     * @param count
     * @param page
     * @return
     */
    public static HttpClientKDCommonGetPacket getFollowersStatuses(String user_id, int count, int page) {
        HttpClientKDCommonGetPacket packet = new HttpClientKDCommonGetPacket();

        packet.mInterfaceUrl = "/statuses/followers.json";
        packet.mHttpParameters.put("user_id", user_id);
	    // Same shape as getFriendsStatuses: page is sent as "cursor" and count as "count", but the
	    // endpoint is followers instead of friends.
	    packet.mHttpParameters.put("cursor", String.valueOf(page));
	    packet.mHttpParameters.put("count", String.valueOf(count));

        return packet;
    }
    
    
    /**
     * 判断两个用户是否存在关注与被关注的关系
     * 
     * userA 关注 userB
     * @param userA
     * @param userB
     * @return
     */
    public static HttpClientKDCommonGetPacket existsFriendship(String userA, String userB) {
        HttpClientKDCommonGetPacket packet = new HttpClientKDCommonGetPacket();

        packet.mInterfaceUrl = "/friendships/exists.json";
        // The argument order matters. userA is sent as user_a and userB as user_b, and the
        // method's javadoc reads this as "A follows B".
        packet.mHttpParameters.put("user_a", userA);
        packet.mHttpParameters.put("user_b", userB);

        return packet;
    }
	
	public static HttpClientKDCommonPostPacket validate_email_password(String email, String password) {
        // Built with the flag false, like active_user and register. Most other POST packets in
        // this class pass true.
        HttpClientKDCommonPostPacket packet = new HttpClientKDCommonPostPacket(false);
        
        packet.mInterfaceUrl = "/admin/register_via_mailaccount.json";
        packet.mHttpParameters.put("email", email);
        packet.mHttpParameters.put("password", password);
		packet.mHttpParameters.put("source", MelvenixConfiguration.CONSUMER_KEY);
        
        return packet;
    }
	
	public static HttpClientKDCommonPostPacket active_user(
			String code, String name,
			String job_title, String department, 
			String password, String network_name,
			String network_short_name) {
		HttpClientKDCommonPostPacket packet = new HttpClientKDCommonPostPacket(false);
		packet.mInterfaceUrl = "/admin/active_user.json";
		// All seven fields are put with no null checks. The password is sent as given.
		packet.mHttpParameters.put("source", MelvenixConfiguration.CONSUMER_KEY);
        packet.mHttpParameters.put("code", code);
        packet.mHttpParameters.put("name", name);
        packet.mHttpParameters.put("job_title", job_title);
        packet.mHttpParameters.put("department", department);
        packet.mHttpParameters.put("password", password);
        packet.mHttpParameters.put("network_name", network_name);
        packet.mHttpParameters.put("network_short_name", network_short_name);
        return packet;
	}
	
	public static HttpClientKDCommonGetPacket validate_email_code(String code) {
		// A GET that looks up information for a registration code. It carries the consumer key as
		// "source".
		HttpClientKDCommonGetPacket packet = new HttpClientKDCommonGetPacket();
		packet.mInterfaceUrl = "/admin/register_code_info.json";
		packet.mHttpParameters.put("source", MelvenixConfiguration.CONSUMER_KEY);
        packet.mHttpParameters.put("code", code);
        return packet;
	}
	
	public static HttpClientKDCommonPostPacket register(String email) {
        // Starts email registration with only the email and the consumer key.
        HttpClientKDCommonPostPacket packet = new HttpClientKDCommonPostPacket(false); 
        packet.mInterfaceUrl = "/admin/register.json";
        packet.mHttpParameters.put("source", MelvenixConfiguration.CONSUMER_KEY);
        packet.mHttpParameters.put("email", email);
        return packet;
    }
	
	/**
	 * Puts the user id in the path, not in a parameter. For example, "a b" gives
	 * "/users/show/a+b.json".
	 */
	public static HttpClientKDCommonGetPacket showUser(String user_id) {
        HttpClientKDCommonGetPacket packet = new HttpClientKDCommonGetPacket();

        try {
            // A null user_id makes URLEncoder.encode throw a NullPointerException. This catch only
            // handles UnsupportedEncodingException, so that exception propagates to the caller.
            packet.mInterfaceUrl = String.format("/users/show/%s.json", URLEncoder.encode(
                    user_id, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // When this branch runs, mInterfaceUrl is never assigned and keeps whatever value the
            // packet started with.
            e.printStackTrace();
        }
        
        return packet;
    }
	
	public static HttpClientKDCommonGetPacket verifyCredentials(String domainName) {
        HttpClientKDCommonGetPacket packet = new HttpClientKDCommonGetPacket();
        // domainName is inserted without URL encoding. For example, "acme" gives
        // "/acme/account/verify_credentials.json", and null gives
        // "/null/account/verify_credentials.json".
        packet.mInterfaceUrl = String.format("/%s/account/verify_credentials.json", domainName);
        return packet;
    }
	
	public static HttpClientKDCommonPostPacket updateProfile(String name, String email, 
			String url, String location, String description) {
        HttpClientKDCommonPostPacket packet = new HttpClientKDCommonPostPacket(true);
        packet.mInterfaceUrl = "/account/update_profile.json";
        packet.mHttpParameters.put("name", name);
        packet.mHttpParameters.put("email", email);
        packet.mHttpParameters.put("url", url);
        packet.mHttpParameters.put("location", location);
        packet.mHttpParameters.put("description", description);
        return packet;
    }
	
	public static HttpClientKDCommonPostPacket updateProfileImage(HttpParameters.FileParameter fileParameter) {
        // Uses the two-argument constructor (false, true), as updateProfileFile does for its file
        // upload.
        HttpClientKDCommonPostPacket packet = new HttpClientKDCommonPostPacket(false, true);
        packet.mInterfaceUrl = "/account/update_profile_image.json";
        // Overwrites the key on the caller's own FileParameter object with "image" before
        // registering it. The caller sees this change after the call returns.
        fileParameter.key = "image";
        packet.mHttpParameters.putFile(fileParameter.key, fileParameter);
        return packet;
    }
	
	public static HttpClientKDCommonPostPacket updateProfileFile(HttpParameters.FileParameter fileParameter) {
        HttpClientKDCommonPostPacket packet = new HttpClientKDCommonPostPacket(false, true);
        packet.mInterfaceUrl = "/multipart/upload/xtfile.json";
        // Uses the same pattern as updateProfileImage, but the caller's parameter key becomes
        // "pic" and the target is the multipart upload path.
        fileParameter.key = "pic";
        packet.mHttpParameters.putFile(fileParameter.key, fileParameter);
        return packet;
    }
	
	/**
	 * All numeric arguments are sent as decimal strings, next to the query text "q".
	 */
	public static HttpClientKDCommonGetPacket searchUsers(String q, int sort, int page, int count) {
        HttpClientKDCommonGetPacket packet = new HttpClientKDCommonGetPacket();
        packet.mInterfaceUrl = "/users/search.json";
        packet.mHttpParameters.put("q", q);
        packet.mHttpParameters.put("sort", String.valueOf(sort));
        packet.mHttpParameters.put("page", String.valueOf(page));
        packet.mHttpParameters.put("count", String.valueOf(count));
        return packet;
    }
	
	public static HttpClientKDCommonGetPacket getNearestUserMetion() {
		HttpClientKDCommonGetPacket packet = new HttpClientKDCommonGetPacket();
        packet.mInterfaceUrl = "/privatemessage/recentContacts4mention.json";
        return packet;
	}
	
	public static HttpClientKDCommonGetPacket getNearestUserPM() {
		HttpClientKDCommonGetPacket packet = new HttpClientKDCommonGetPacket();
        packet.mInterfaceUrl = "/privatemessage/recentContacts.json";
        return packet;
	}
	
	/**
	 * Team search is sent as a POST with key, page and count. The numbers become decimal strings.
	 */
	public static HttpClientKDCommonPostPacket getSearchTeamsList(String key, int page, int count) {
        HttpClientKDCommonPostPacket packet = new HttpClientKDCommonPostPacket(true);
        packet.mInterfaceUrl = "/team/search.json";
        packet.mHttpParameters.put("key", key);
        packet.mHttpParameters.put("page", String.valueOf(page));
        packet.mHttpParameters.put("count", String.valueOf(count));
        return packet;
    }
	
	public static HttpClientKDCommonGetPacket getInvitedTeamsList() {
		HttpClientKDCommonGetPacket packet = new HttpClientKDCommonGetPacket();
	    // A parameterless GET for the teams that have invited the current user.
	    packet.mInterfaceUrl = "/team/list/inviteed-teams.json";
	    return packet;
	}
	
	public static HttpClientKDCommonPostPacket handleInvited(String teamId, int type) {
		HttpClientKDCommonPostPacket packet = new HttpClientKDCommonPostPacket(true);
		packet.mInterfaceUrl = "/team/accept-inviteing.json";
        packet.mHttpParameters.put("teamId", teamId);
        // type is sent as a decimal string. Which values mean accept or decline is not defined in
        // this class.
        packet.mHttpParameters.put("type", String.valueOf(type));
        return packet;
	}
	
	public static HttpClientKDCommonPostPacket cancelApplyJoinTeam(String teamId, String comment) {
		HttpClientKDCommonPostPacket packet = new HttpClientKDCommonPostPacket(true);
		packet.mInterfaceUrl = "/team/cancel-applying.json";
        packet.mHttpParameters.put("teamId", teamId);
        packet.mHttpParameters.put("comment", comment);
        return packet;
	}
	
	/**
	 * The password goes under the key "passwd", the same key checkUser uses.
	 */
	public static HttpClientKDCommonPostPacket setPwd(String passwd) {
		HttpClientKDCommonPostPacket packet = new HttpClientKDCommonPostPacket(true);
		packet.mInterfaceUrl = "/users/set_passwd.json";
        packet.mHttpParameters.put("passwd", passwd);
        return packet;
	}
	
	public static HttpClientKDCommonGetPacket checkIfHasPwd() {
		HttpClientKDCommonGetPacket packet = new HttpClientKDCommonGetPacket();
	    packet.mInterfaceUrl = "/users/check_has_set_password.json";
	    return packet;
	}
	
	public static HttpClientKDCommonGetPacket getTeamInvitedList() {
		HttpClientKDCommonGetPacket packet = new HttpClientKDCommonGetPacket();
	    packet.mInterfaceUrl = "/users/list_invites.json";
	    return packet;
	}
	
	public static HttpClientKDCommonPostPacket sendInvite(String teamId, String teamMembers) {
		// teamMembers is passed as a single string, exactly as given.
		HttpClientKDCommonPostPacket packet = new HttpClientKDCommonPostPacket(true);
		packet.mInterfaceUrl = "/team/invite.json";
        packet.mHttpParameters.put("teamId", teamId);
        packet.mHttpParameters.put("teamMembers", teamMembers);
        return packet;
	}
	
    /** 账户认证 */
	public static HttpClientKDCommonPostPacket checkUser(String userName, String passwd) {

		// Sends the user name and password as form parameters to the client authentication
		// endpoint.
		HttpClientKDCommonPostPacket packet = new HttpClientKDCommonPostPacket(true);

		packet.mHttpParameters.put("userName", userName);
		packet.mHttpParameters.put("passwd", passwd);
		packet.mInterfaceUrl = "/users/check_client_authenticate.json";
		return packet;
	}
	
	/** 员工主动退出工作圈 */
	public static HttpClientKDCommonPostPacket quitWorkplace() {
		// Uses the same endpoint as quitWorkplaceAndSetAdmins. The two packets differ only in
		// whether adminUserIds is present.
		HttpClientKDCommonPostPacket packet = new HttpClientKDCommonPostPacket(true);
		packet.mInterfaceUrl = "/team/sign-out.json";
		return packet;
	}

	/** 管理员主动退出工作圈 */
	public static HttpClientKDCommonPostPacket quitWorkplaceAndSetAdmins(String adminIDs) {
		HttpClientKDCommonPostPacket packet = new HttpClientKDCommonPostPacket(true);
		// adminIDs is sent as one string under adminUserIds, exactly as given.
		packet.mHttpParameters.put("adminUserIds", adminIDs);
		packet.mInterfaceUrl = "/team/sign-out.json";
		return packet;
	}

	/** 判断指定管理员退出是否需要转让管理权 */
	public static HttpClientKDCommonGetPacket jodgeNeedSetAdmin() {
		// A parameterless GET for the check on whether leaving requires handing over admin rights.
		HttpClientKDCommonGetPacket packet = new HttpClientKDCommonGetPacket();
		packet.mInterfaceUrl = "/team/isNeedNextAdmin.json";
		return packet;
	}

	/* 获取指定Token的用户 */
	public static HttpClientKDCommonGetPacket getInviterUserByToken(String userToken) {
		HttpClientKDCommonGetPacket packet = new HttpClientKDCommonGetPacket();
		// This endpoint has no ".json" suffix, unlike most paths in this class, and the token is
		// sent as a GET parameter.
		packet.mInterfaceUrl = "/invite/c/getUserByToken";
		packet.mHttpParameters.put("token", userToken);

		// The same two setter calls appear at the end of each JSON-body factory below.
		packet.setBranchType(null);
		packet.setRemoveNetworkType(true);
		return packet;
	}
	
	/**
	 * 文档接口        最近文件数据请求
	 * 
	 * @param networkId
	 * @param groupId
	 * @param desc
	 * @return
	 */
	public static HttpClientKDCommonPostPacket getrecentFileRequest(String networkId,String groupId,boolean desc) {
		// Sends its arguments as a JSON body through setParametersJson instead of form parameters.
		// groupId is sent as "threadId".
		HttpClientKDCommonPostPacket packet = new HttpClientKDCommonPostPacket(true);
		packet.mInterfaceUrl = "/docrest/doc/user/servendayfile";
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("networkId", networkId);
			jsonObject.put("threadId", groupId);
			// desc goes into the JSON as a boolean, not as the text "true".
			jsonObject.put("desc", desc);
		} catch (JSONException e) {
			// org.json only throws here for a null key or a non-finite number. The literal keys
			// and the string and boolean values used above do neither.
			e.printStackTrace();
		}
		packet.setParametersJson(jsonObject.toString());
		
		HashMap<String, String> heads = new HashMap<String, String>();
		heads.put("Accept", "application/json");
		heads.put("Content-Type", "application/json;charset=UTF-8");
		// The open token is read from app settings when the packet is built. A packet built before
		// the token changes keeps the old value.
		heads.put("opentoken", AppSPConfigModule.getInstance().fetchString("openToken"));
		packet.setHeads(heads);
		
		packet.setBranchType(null);
		packet.setRemoveNetworkType(true);
		return packet;
	}
	
	/**
	 * 文档接口        按类型的数据请求
	 * 
	 * @param networkId
	 * @param groupId
	 * @param pageIndex
	 * @param pageSize
	 * @param desc
	 * @param qryType
	 * @return
	 */
	public static HttpClientKDCommonPostPacket getrecentFileByTypeRequest(String networkId,String groupId,int pageIndex,int pageSize,boolean desc,int qryType) {
		HttpClientKDCommonPostPacket packet = new HttpClientKDCommonPostPacket(true);
		packet.mInterfaceUrl = "/docrest/doc/user/listmessagefile";
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("networkId", networkId);
			jsonObject.put("threadId", groupId);
			jsonObject.put("desc", desc);
			// These three values go into the JSON as strings. For example, pageIndex 2 becomes
			// "2", not 2. getFileSharePersonDetailRequest sends the same kind of fields as JSON
			// numbers instead.
			jsonObject.put("pageIndex", pageIndex+"");
			jsonObject.put("pageSize", pageSize+"");
			jsonObject.put("qryType", qryType+"");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		packet.setParametersJson(jsonObject.toString());
		
		HashMap<String, String> heads = new HashMap<String, String>();
		heads.put("Accept", "application/json");
		heads.put("Content-Type", "application/json;charset=UTF-8");
		heads.put("opentoken", AppSPConfigModule.getInstance().fetchString("openToken"));
		packet.setHeads(heads);
		
		packet.setBranchType(null);
		packet.setRemoveNetworkType(true);
		return packet;
	}
	
	/*
	 * 广告
	 */
	public static HttpClientKDCommonPostPacket getAds(String lication) {
		HttpClientKDCommonPostPacket packet = new HttpClientKDCommonPostPacket(true);
		packet.mInterfaceUrl = "/adware/rest/ad/ads.json";
		// openid and eid are read from the current Me instance when the packet is built. The
		// location argument is sent as "location".
		packet.mHttpParameters.put("openid",Me.get().openId);
		packet.mHttpParameters.put("eid",Me.get().open_eid);
		packet.mHttpParameters.put("location",lication);
		packet.setRemoveNetworkType(true);
		packet.setBranchType(null);
		return packet;
		
	}
	
	/**文件浏览状态查询
	 * @param networkId  networkId
	 * @param threadId 圈子id
	 * @param messageId 资源id
	 * @param fileId 文件id
	 * @param userId 当前人id
	 * @param operateType
	 * @return
	 */
	public static HttpClientKDCommonPostPacket getSendFileDetailRequest(String networkId, String threadId, String messageId,
			String fileId, String userId,int operateType) {
		HttpClientKDCommonPostPacket packet = new HttpClientKDCommonPostPacket(true);
		// The JSON body carries the ids of the network, thread, message, file and user, plus the
		// operation type.
		packet.mInterfaceUrl = "/docrest/doc/user/markdocmessgae";
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("networkId", networkId);
			jsonObject.put("threadId", threadId);
			jsonObject.put("messageId", messageId);
			jsonObject.put("fileId", fileId);
			jsonObject.put("userId", userId);
			// operateType goes into the JSON as a number.
			jsonObject.put("operateType", operateType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		packet.setParametersJson(jsonObject.toString());
		
		HashMap<String, String> heads = new HashMap<String, String>();
		heads.put("Accept", "application/json");
		heads.put("Content-Type", "application/json;charset=UTF-8");
		heads.put("opentoken", AppSPConfigModule.getInstance().fetchString("openToken"));
		packet.setHeads(heads);
		
		packet.setBranchType(null);
		packet.setRemoveNetworkType(true);
		return packet;
	}
	
	/**文件分享人员查询-个人
	 * @param networkId  networkId
	 * @param threadId 圈子id
	 * @param messageId 消息id
	 * @param fileId 文件id
	 * @param dedicatorId 用户id
	 * @param pageIndex 当前条数
	 * @param pageSize 页大小
	 * @param desc 是否降序
	 * @return
	 */
	public static HttpClientKDCommonPostPacket getFileSharePersonDetailRequest(String networkId, String threadId,
			String messageId,String fileId, String dedicatorId, int pageIndex, int pageSize,
			boolean desc) {
		HttpClientKDCommonPostPacket packet = new HttpClientKDCommonPostPacket(true);
		packet.mInterfaceUrl = "/docrest/doc/user/finddetailinfo";
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("networkId", networkId);
			// dedicatorId is placed in the body as given, next to the thread, message and file
			// ids.
			jsonObject.put("dedicatorId", dedicatorId);
			jsonObject.put("threadId", threadId);
			jsonObject.put("messageId", messageId);
			jsonObject.put("fileId", fileId);
			// pageIndex and pageSize are JSON numbers here, and desc is a JSON boolean.
			jsonObject.put("pageIndex", pageIndex);
			jsonObject.put("pageSize", pageSize);
			jsonObject.put("desc", desc);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		packet.setParametersJson(jsonObject.toString());
		
		HashMap<String, String> heads = new HashMap<String, String>();
		heads.put("Accept", "application/json");
		heads.put("Content-Type", "application/json;charset=UTF-8");
		heads.put("opentoken", AppSPConfigModule.getInstance().fetchString("openToken"));
		packet.setHeads(heads);
		
		packet.setBranchType(null);
		packet.setRemoveNetworkType(true);
		return packet;
	}
	
	/**文档转发
	 * @param networkId  networkId
	 * @param threadId 圈子id
	 * @param messageId  消息id
	 * @param fileId 资源id
	 * @param fthreadIds  群id，用，号分隔
	 * @return
	 */
	public static HttpClientKDCommonPostPacket getForwardDocRequest(String networkId, String threadId, String messageId,
			String fileId, String fthreadIds) {
		HttpClientKDCommonPostPacket packet = new HttpClientKDCommonPostPacket(true);
		packet.mInterfaceUrl = "/docrest/doc/user/forwardoc";
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("networkId", networkId);
			jsonObject.put("threadId", threadId);
			jsonObject.put("fileId", fileId);
			// fthreadIds is passed as one string. The javadoc describes it as comma-separated
			// group ids, and the string is not split here.
			jsonObject.put("fthreadIds", fthreadIds);
			jsonObject.put("messageId", messageId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		packet.setParametersJson(jsonObject.toString());
		
		HashMap<String, String> heads = new HashMap<String, String>();
		heads.put("Accept", "application/json");
		heads.put("Content-Type", "application/json;charset=UTF-8");
		heads.put("opentoken", AppSPConfigModule.getInstance().fetchString("openToken"));
		packet.setHeads(heads);
		
		packet.setBranchType(null);
		packet.setRemoveNetworkType(true);
		return packet;
	}
	
	/**文件分享人员查询-全部
	 * @param networkId  networkId
	 * @param groupId 圈子id
	 * @param fileID  资源id
	 * @param msgId 消息id
	 * @param b  是否降序
	 * @param pageIndex 当前页条数
	 * @param PAGESIZE 页大小
	 * @return
	 */
	public static HttpClientKDCommonPostPacket getFileShareAllPersonRequest(String networkId, String groupId,
			String fileID, String msgId, boolean b, int pageIndex, int PAGESIZE) {
		HttpClientKDCommonPostPacket packet = new HttpClientKDCommonPostPacket(true);
		packet.mInterfaceUrl = "/docrest/doc/user/showallreadusers";
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("networkId", networkId);
			// groupId is sent as "threadId", msgId as "messageId", b as "desc" and PAGESIZE as
			// "pageSize".
			jsonObject.put("threadId", groupId);
			jsonObject.put("messageId", msgId);
			jsonObject.put("fileId", fileID);
			jsonObject.put("pageIndex", pageIndex);
			jsonObject.put("pageSize", PAGESIZE);
			jsonObject.put("desc", b);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		packet.setParametersJson(jsonObject.toString());
		
		HashMap<String, String> heads = new HashMap<String, String>();
		heads.put("Accept", "application/json");
		heads.put("Content-Type", "application/json;charset=UTF-8");
		heads.put("opentoken", AppSPConfigModule.getInstance().fetchString("openToken"));
		packet.setHeads(heads);
		
		packet.setBranchType(null);
		packet.setRemoveNetworkType(true);
		return packet;
	}
	
	public static HttpClientKDCommonPostPacket noteHasLogin() {
		HttpClientKDCommonPostPacket packet = new HttpClientKDCommonPostPacket(true);
		// A parameterless POST to the wake endpoint.
		packet.mInterfaceUrl = "/users/wake.json";
		return packet;
	}
	
	/**
	 * 服务号一打开提高积分后台统计接口
	 * @param pubId
	 * @return
	 */
	public static HttpClientKDCommonPostPacket pubOpen(String pubId) {
		HttpClientKDCommonPostPacket packet = new HttpClientKDCommonPostPacket(true);
		packet.mInterfaceUrl = "/infocollect/pub_open.json";
		// The public account id is sent under the snake_case key pub_id.
		packet.mHttpParameters.put("pub_id", pubId);
		return packet;
	}
	
	/**
	 * 服务号消息一打开提高积分后台统计接口
	 * @param pubId
	 * @param msgId
	 * @return
	 */
	public static HttpClientKDCommonPostPacket pubMsgRead(String pubId,String msgId) {
		HttpClientKDCommonPostPacket packet = new HttpClientKDCommonPostPacket(true);
		packet.mInterfaceUrl = "/infocollect/pub_msg_read.json";
		// Sends pub_id and msg_id together for the read statistic.
		packet.mHttpParameters.put("pub_id", pubId);
		packet.mHttpParameters.put("msg_id", msgId);
		return packet;
	}
	
	/**
	 * @param  pagesize   条目数
	 * @param  direction 方向
	 * @param  tagId     加载下一页需要传上次加载的id
	 * **/
	public static HttpClientKDCommonPostPacket getMarkList(int pagesize , int direction , String tagId) {
		HttpClientKDCommonPostPacket packet = new HttpClientKDCommonPostPacket(true);
		// setBranchType is called again with null before the packet is returned. That later call
		// is the one a maintainer must change to alter the branch type.
		packet.setBranchType("");
		packet.mInterfaceUrl = "/msgassist/message/mark/list.json";
		JSONObject jsonObject = new JSONObject();
		try {
			// All three values are sent as strings. String.valueOf on a null tagId gives the text
			// "null", so a first request without a previous id sends "id":"null".
			jsonObject.put("pagesize", String.valueOf(pagesize));
			jsonObject.put("direction", String.valueOf(direction));
			jsonObject.put("id", String.valueOf(tagId));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		packet.setParametersJson(jsonObject.toString());
		
		HashMap<String, String> heads = new HashMap<String, String>();
		heads.put("Accept", "application/json");
		heads.put("Content-Type", "application/json;charset=UTF-8");
		heads.put("opentoken", AppSPConfigModule.getInstance().fetchString("openToken"));
		// Mark requests also send the current person's id from Me in the X-Requested-personId
		// header.
		heads.put("X-Requested-personId", Me.get().id);
		packet.setHeads(heads);
		
		packet.setBranchType(null);
		packet.setRemoveNetworkType(true);
		return packet;
	}
	
	public static HttpClientKDCommonPostPacket deleteMark(String tagId) {
		HttpClientKDCommonPostPacket packet = new HttpClientKDCommonPostPacket(true);
		packet.setBranchType("");
		packet.mInterfaceUrl = "/msgassist/message/mark/delete.json";
		JSONObject jsonObject = new JSONObject();
		try {
			// As in getMarkList, a null tagId is sent as the string "null".
			jsonObject.put("id", String.valueOf(tagId));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		packet.setParametersJson(jsonObject.toString());
		
		HashMap<String, String> heads = new HashMap<String, String>();
		heads.put("Accept", "application/json");
		heads.put("Content-Type", "application/json;charset=UTF-8");
		heads.put("opentoken", AppSPConfigModule.getInstance().fetchString("openToken"));
		heads.put("X-Requested-personId", Me.get().id);
		packet.setHeads(heads);
		
		packet.setBranchType(null);
		packet.setRemoveNetworkType(true);
		return packet;
		
	}
	
	/**
	 * @param messageId  根据消息的 consumeBusId 确定
	 * @param groupId   群聊ID
	 * @param todoId   待办事件或审批ID，强相关，传了此值一定有 appId，不能有其它可以为空的值
	 * @param appId  消息、待办事件及邮件等的appId值
	 * @param markType 为 -1 时不传
	 * @param fileId 文件id
	 * **/
	public static HttpClientKDCommonPostPacket createMark(String messageId , String groupId , String todoId , String appId , int markType , String fileId) {
		// The body is {"params":{...}} plus an optional markType at the top level.
		HttpClientKDCommonPostPacket packet = new HttpClientKDCommonPostPacket(true);
		packet.setBranchType("");
		packet.mInterfaceUrl = "/msgassist/message/mark/create.json";
		JSONObject jsonObject = new JSONObject();
		try {
			JSONObject params = new JSONObject();
			// putOpt skips null values, so absent ids are left out of params. For example,
			// messageId "m1" and groupId "g1" with everything else null give
			// {"params":{"messageId":"m1","groupId":"g1"}}.
			params.putOpt("messageId", messageId); // 表示消息，param里面还有其他的字段
			params.putOpt("groupId", groupId); // param里面的其他字段
			params.putOpt("todoId", todoId); // param里面的其他字段
			params.putOpt("appId", appId); // param里面的其他字段
			params.putOpt("fileId", fileId); // param里面的其他字段
			jsonObject.putOpt("params", params);
			// -1 works as a sentinel: markType is then left out of the body entirely. Any other
			// value, including 0, is sent as a JSON number.
			if (markType != -1) {
				jsonObject.putOpt("markType" , markType ); //不传会默认消息
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		packet.setParametersJson(jsonObject.toString());
		
		HashMap<String, String> heads = new HashMap<String, String>();
		heads.put("Accept", "application/json");
		heads.put("Content-Type", "application/json;charset=UTF-8");
		heads.put("opentoken", AppSPConfigModule.getInstance().fetchString("openToken"));
		heads.put("X-Requested-personId", Me.get().id);
		packet.setHeads(heads);
		
		packet.setBranchType(null);
		packet.setRemoveNetworkType(true);
		return packet;
		
	}
		
	/**
	 * 创建待办标签
	 * **/
	public static HttpClientKDCommonPostPacket createTodoMark(String title , String text , String uri , String messageId , String groupId , String todoId , String appId , int markType , String icon) {
		// Posts to the same endpoint as createMark. params adds title, text, uri and icon but
		// carries no fileId. Null fields are skipped by putOpt, and markType -1 is left out.
		HttpClientKDCommonPostPacket packet = new HttpClientKDCommonPostPacket(true);
		packet.setBranchType("");
		packet.mInterfaceUrl = "/msgassist/message/mark/create.json";
		JSONObject jsonObject = new JSONObject();
		try {
			JSONObject params = new JSONObject();
			params.putOpt("messageId", messageId); // 表示消息，param里面还有其他的字段
			params.putOpt("groupId", groupId); // param里面的其他字段
			params.putOpt("todoId", todoId); // param里面的其他字段
			params.putOpt("appId", appId); // param里面的其他字段
			params.putOpt("title", title); // param里面的其他字段
			params.putOpt("text", text); // param里面的其他字段
			params.putOpt("uri", uri); // param里面的其他字段
			params.putOpt("icon", icon); // param里面的其他字段
			jsonObject.putOpt("params", params);
			if (markType != -1) {
				jsonObject.putOpt("markType" , markType ); //不传会默认消息
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		packet.setParametersJson(jsonObject.toString());
		
		HashMap<String, String> heads = new HashMap<String, String>();
		heads.put("Accept", "application/json");
		heads.put("Content-Type", "application/json;charset=UTF-8");
		heads.put("opentoken", AppSPConfigModule.getInstance().fetchString("openToken"));
		heads.put("X-Requested-personId", Me.get().id);
		packet.setHeads(heads);
		
		packet.setBranchType(null);
		packet.setRemoveNetworkType(true);
		return packet;
		
	}
	
	/**
	 * 创建合并转发消息列表接口
	 * **/
	public static HttpClientKDCommonPostPacket createMergeMsgs(String groupId , List<String> msgIds) {
		HttpClientKDCommonPostPacket packet = new HttpClientKDCommonPostPacket(true);
		packet.setBranchType("");
		packet.mInterfaceUrl = "/msgassist/message/merge/create.json";
		
		JSONObject params = new JSONObject();
		try {
			// mergeId is sent as an empty string when creating a merge.
			params.put("mergeId", "");
			// The id list becomes a JSON array in list order. For example, ["a","b"] gives
			// "mergeMsgIds":["a","b"].
			params.put("mergeMsgIds", new JSONArray(msgIds));
			params.put("groupId", groupId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		packet.setParametersJson(params.toString());
		
		HashMap<String, String> heads = new HashMap<String, String>();
		heads.put("Accept", "application/json");
		heads.put("Content-Type", "application/json;charset=UTF-8");
		heads.put("opentoken", AppSPConfigModule.getInstance().fetchString("openToken"));
		heads.put("X-Requested-personId", Me.get().id);
		packet.setHeads(heads);
		
		packet.setBranchType(null);
		packet.setRemoveNetworkType(true);
		return packet;
		
	}
	
	/**
	 * 查询消息转发记录
	 * **/
	public static HttpClientKDCommonPostPacket getMergeMsgsRecords(String mergeId) {
		HttpClientKDCommonPostPacket packet = new HttpClientKDCommonPostPacket(true);
		packet.setBranchType("");
		packet.mInterfaceUrl = "/msgassist/message/merge/get.json";
		
		JSONObject params = new JSONObject();
		try {
			// Only mergeId is sent. put, unlike putOpt, drops the key when the value is null, so a
			// null mergeId gives the body {}.
			params.put("mergeId", mergeId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		packet.setParametersJson(params.toString());
		
		HashMap<String, String> heads = new HashMap<String, String>();
		heads.put("Accept", "application/json");
		heads.put("Content-Type", "application/json;charset=UTF-8");
		heads.put("opentoken", AppSPConfigModule.getInstance().fetchString("openToken"));
		heads.put("X-Requested-personId", Me.get().id);
		packet.setHeads(heads);
		
		packet.setBranchType(null);
		packet.setRemoveNetworkType(true);
		return packet;
		
	}
}
