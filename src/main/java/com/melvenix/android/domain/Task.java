/*
 * Builds a task from a server JSON reply. Each constructor first checks the reply's success flag
 * and throws WeiboException with the reply's errormsg when the flag is false or absent. It then
 * fills the fields from the nested "task" object, or from "detail" when "task" holds no object.
 * constructJson copies the plain fields, parses three date strings with one fixed pattern, and
 * walks the executors and attachment arrays. While walking executors it also picks out the
 * finishing user and the directing user, so finishUser and leader come from that list rather than
 * from their own keys.
 */
package com.melvenix.android.domain;

import com.melvenix.android.exception.WeiboException;
import com.melvenix.android.util.JSONUtil;
import com.melvenix.android.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Task implements Serializable {
	private static final long serialVersionUID = 5254440125474428243L;
	public String id;
	/**
	 * 表示任务的来源
	 */
	public Integer sourceType;
	/**
	 * 任务的微博id
	 */
	public String microblogId;
	/**
	 * 任务在微博上待查看的评论Id
	 */
	public String commentId;
	/**
	 * 任务来源消息Id
	 */	
	public String messageId;
	/**
	 * 谁能查看该任务
	 */
	public String visibility;
	/**
	 * 群组的id
	 */
	public String groupId;
	/**
	 * 群组的名称
	 */
	public String groupName;
	/**
	 * 任务的内容
	 */
	public String content;
	public String statusId;
	/**
	 * 附件列表
	 */
	public List<Attachment> attachemts = new ArrayList<Attachment>();
	/**
	 * 创建任务的用户
	 */
	public User createUser;
	/**
	 * 任务完成的用户
	 */
	public User finishUser;
	/**
	 * 任务的领导
	 */
	public User leader;
	/**
	 * 任务的状态
	 */
	public int status;
	/**
	 * 任务创建日期
	 */
	public Date createDate;
	/**
	 * 任务期望的完成日期
	 */
	public Date needFinishDate;
	/**
	 * 任务的完成日期
	 */
	public Date finishDate;
	public boolean notifyBySMS = false;
	public String createUserId;
	public String finishUserId;
	/**
	 * 任务的直接负责人
	 */
	public String directorId;

	public String origThreadId;
	public String origUserName;
	public String origContent;

	/**
	 * 任务负责人的名称
	 */
	public String directorName;

	/**
	 * 执行人
	 */
	public List<Executor> executors = new ArrayList<Executor>();

	public boolean hasViewDetailPermission = false;

	public Task() {
	}

	/**
	 * Parses the text first; a syntax error is rethrown as WeiboException whose message ends with
	 * the whole raw reply. If neither "task" nor "detail" holds an object, the fields keep their
	 * defaults and no error is raised.
	 */
	public Task(String jsonString) throws WeiboException {
		try {
			JSONObject json = new JSONObject(jsonString);

			boolean success = json.optBoolean("success");
			if(!success) {
				String errormsg = json.optString("errormsg");
				throw new WeiboException(errormsg);
			}

			if(json.optJSONObject("task")!=null)
				this.constructJson(json.optJSONObject("task"));
			else if(json.optJSONObject("detail")!=null)
				this.constructJson(json.optJSONObject("detail"));

		} catch (JSONException e) {
			throw new WeiboException(e.getMessage() + ":" + jsonString, e);
		}
	}
	
	/**
	 * Runs the same checks as the string constructor, on a reply that is already parsed.
	 */
	public Task(JSONObject json) throws WeiboException {
		boolean success = json.optBoolean("success");
		if (!success) {
			String errormsg = json.optString("errormsg");
			throw new WeiboException(errormsg);
		}
		if (json.optJSONObject("task") != null)
			this.constructJson(json.optJSONObject("task"));
		else if (json.optJSONObject("detail") != null)
			this.constructJson(json.optJSONObject("detail"));
	}
	
	private void constructJson(JSONObject json) throws WeiboException{
		// The id is read from the key taskNewId; missing string keys become empty strings through
		// optString, and a missing status becomes 0.
		this.id = json.optString("taskNewId");
		this.status = json.optInt("status");
		this.content = json.optString("content");
		this.statusId = json.optString("statusId");
		this.needFinishDate = JSONUtil.parseDate(json.optString("needFinishDate"), "EEE MMM dd HH:mm:ss.SSS z yyyy");
		this.finishDate = JSONUtil.parseDate(json.optString("finishDate"), "EEE MMM dd HH:mm:ss.SSS z yyyy");
		
		// isNull is true both for an absent key and for JSON null, so sourceType stays null in
		// either case instead of the 0 that optInt would give.
		if(json.isNull("sourceType"))
			this.sourceType = null;
		else
			this.sourceType = json.optInt("sourceType");
		
		this.microblogId = json.optString("microblogId");
		this.commentId = json.optString("commentId");
		this.messageId = json.optString("messageId");
		this.visibility = json.optString("visibility");
		this.groupId = json.optString("groupId");
		this.groupName = json.optString("groupName");
		this.createUser=new User(json.optJSONObject("createUser"));
		this.createDate = JSONUtil.parseDate(json.optString("createDate"), "EEE MMM dd HH:mm:ss.SSS z yyyy");
		
		if(!StringUtils.hasText(json.optString("needFinishDate")))
			this.needFinishDate = createDate;
		
		this.notifyBySMS = json.optBoolean("notifyBySMS");
		
		this.directorId = json.optString("directorId");
		this.directorName = json.optString("directorName");
		
		this.origThreadId = json.optString("orig_thread_id");
		this.origUserName = json.optString("orig_userName");
		this.origContent = json.optString("orig_content");
		this.hasViewDetailPermission = json.optBoolean("hasViewDetailPermission");
		
		//finishUser
		if(!json.isNull("executors")){
			// When several executors carry isFinish or isDirector, the last one in array order
			// wins for finishUser or leader, and every executor is still added to executors.
			JSONArray executorsJson = json.optJSONArray("executors");
			if (executorsJson != null && executorsJson.length() > 0) {
				for (int i = 0; i < executorsJson.length(); i++) {
					// A non-object element gives null here, which yields an Executor with no user
					// and both flags false.
					Executor e = new Executor( executorsJson.optJSONObject(i));
					
					if(e.isFinish)
						finishUser = e.user;
					if(e.isDirector)
						leader = e.user;
					
					this.executors.add(e);
				}
			}
			}
		if(!json.isNull("attachment")){
			JSONArray attachmentJson = json.optJSONArray("attachment");
			if (attachmentJson != null && attachmentJson.length() > 0) {
				for (int i = 0; i < attachmentJson.length(); i++) {
					this.attachemts.add(new Attachment( attachmentJson.optJSONObject(i)));
				}
			}
		}
	}
	
	/**
	 * One entry of a task's executors array: the user plus whether that user finished the task and
	 * whether they direct it; a null JSON object leaves everything at defaults.
	 */
	public static class Executor implements Serializable {
		private static final long serialVersionUID = -8948436290288676166L;
		public User user;
		public boolean isFinish=false;
		public boolean isDirector=false;
		
		public Executor(){}
		
		public Executor(JSONObject json) throws WeiboException{
			if(json!=null)
				this.parseJson(json);
		}
		
		private void parseJson(JSONObject json) throws WeiboException{
			this.user=new User(json.optJSONObject("user"));
			this.isFinish = json.optBoolean("isFinish");
			this.isDirector = json.optBoolean("isDirector");
		}
	}

}
