package com.melvenix.android.domain;

import android.database.Cursor;
import android.support.v4.util.LruCache;

import com.google.gson.Gson;
import com.melvenix.android.data.BaseType;
import com.melvenix.android.exception.WeiboException;
import com.melvenix.android.util.JSONUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TodoMessage extends BaseType implements Serializable {
	public TodoMessage() {
	}

	public TodoMessage(JSONObject json) throws WeiboException {
		this.constructJson(json);
		
		addToCache(this);
	}
	
	private static final long serialVersionUID = 1990211509418392756L;
	
	/**
	 * 缓存20个待办
	 */
	private static final int MAX_CACHE_SIZE = 20;
	
	/**
	 * With LruCache's default sizeOf each entry counts as one, so the cache holds at most 20 items
	 * and putting a 21st evicts the least recently used.
	 */
	public static final LruCache<String, TodoMessage> LRUCACHE = 
									new LruCache<String, TodoMessage>(MAX_CACHE_SIZE);

	private String todoId = "";
	private String networkId = "";
	/**
	 * 待办来源，有两类pubacc(公共号)/other(其他)
	 */
	private String fromType = "";
	/**
	 * 来源ID
	 */
	private String fromId = "";
	/**
	 * 标题
	 */
	private String title = "";
	/**
	 * 内容头
	 */
	private String contentHead = "";
	/**
	 * 内容主体
	 */
	private String content = "";
	/**
	 * continueNextTime-继续执行，hasSend-发送消息
	 * clickOK-点击确定后的转向,可以是显示发送邮件的所见即所得页，也可以是发送邮件时的系统停留提示，
	 * OK表示可以转向
	 */
	private String connectType = "";
	private Date createDate;
	private Date updateDate;
	/**
	 * 此条待办在此时此刻应该显示在手机待办列表的位置
	 */
	private Date actDate;
	/**
	 * 接收人
	 */
	private String toUserId = "";
	/**
	 * 发送人
	 */
	private String fromUserId = "";
	private User to_user;
	private User from_user;
	/**
	 * 任务状态
	 */
	private String taskStatus = "";
	/**
	 * 任务评论数
	 */
	private int taskCommentCount = 0;
	/**
	 * 操作名称
	 */
	private String actName = "";
	private String params = "";
	/**
	 * 审批Url
	 */
	private String url = "";
	/**
	 * 微博信息
	 */
	private Status status;
	/**
	 * 操作
	 */
	private List<Action> actions;

	/**
	 * A null object leaves every field at its initializer: strings stay empty, and dates, users,
	 * status and actions stay null.
	 */
	private void constructJson(JSONObject json) throws WeiboException {
		if (json == null)
			return;

		this.todoId = json.optString("todoId");
		this.networkId = json.optString("networkId");
		this.fromType = json.optString("fromType");

		this.createDate = JSONUtil.parseDate(
				json.optString("createDate"),
				"EEE MMM dd HH:mm:ss.SSS z yyyy");
		// This is parsed with the same pattern as createDate; if it comes back null it is replaced
		// by createDate just below, so updateDate is null only when createDate is too.
		this.updateDate = JSONUtil.parseDate(
				json.optString("updateDate"),
				"EEE MMM dd HH:mm:ss.SSS z yyyy");
		this.actDate = JSONUtil.parseDate(
				json.optString("actDate"),
				"EEE MMM dd HH:mm:ss.SSS z yyyy");
		// 冗错处理
		if (this.updateDate == null)
			this.updateDate = this.createDate;

		this.fromId = json.optString("fromId");
		this.title = json.optString("title");
		this.content = json.optString("content");
		this.contentHead = json.optString("contentHead");
		this.connectType = json.optString("connectType");
		this.toUserId = json.optString("toUserId");
		this.fromUserId = json.optString("fromUserId");
		this.actName = json.optString("actName");

		// The JSON key status feeds two fields: its text form goes to taskStatus here, and its
		// object form is parsed into the nested Status a few lines down. When it holds a plain
		// string, that second read gets null from optJSONObject.
		this.taskStatus = json.optString("status");
		this.setTaskStatus(this.taskStatus);
		this.taskCommentCount = json.optInt("taskCommentCount", 0);
		this.status = new Status(json.optJSONObject("status"));
		this.from_user = new User(json.optJSONObject("fromUser"));
		this.to_user = new User(json.optJSONObject("toUser"));
		JSONObject urlJson = json.optJSONObject("url");
		// params and url are copied only when the url object holds them with non-null values;
		// otherwise both keep their empty defaults.
		if(urlJson != null) 
		{
			if(!urlJson.isNull("params"))
			{
				this.params = urlJson.optString("params");
			}
			if(!urlJson.isNull("url"))
			{
				this.url = urlJson.optString("url");
			}
		}
		this.actions = new ArrayList<Action>();
		JSONArray actionsJson = json.optJSONArray("action");
		if (actionsJson != null && actionsJson.length() > 0) {
			for (int i = 0; i < actionsJson.length(); i++) {
				this.actions.add(new Action(actionsJson.optJSONObject(i)));
			}
		}
	}

	public String getTodoId() {
		return todoId;
	}

	public void setTodoId(String todoId) {
		this.todoId = todoId;
	}

	public String getNetworkId() {
		return networkId;
	}

	public void setNetworkId(String networkId) {
		this.networkId = networkId;
	}

	public String getFromType() {
		return fromType;
	}

	public void setFromType(String fromType) {
		this.fromType = fromType;
	}

	public String getFromId() {
		return fromId;
	}

	public void setFromId(String fromId) {
		this.fromId = fromId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContentHead() {
		return contentHead;
	}

	public void setContentHead(String contentHead) {
		this.contentHead = contentHead;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getConnectType() {
		return connectType;
	}

	public void setConnectType(String connectType) {
		this.connectType = connectType;
	}

	public String getToUserId() {
		return toUserId;
	}

	public void setToUserId(String toUserId) {
		this.toUserId = toUserId;
	}

	public String getFromUserId() {
		return fromUserId;
	}

	public void setFromUserId(String fromUserId) {
		this.fromUserId = fromUserId;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public Date getUpdateDate() {
		return updateDate;
	}

	public void setUpdateDate(Date updateDate) {
		this.updateDate = updateDate;
	}

	public Date getActDate() {
		return actDate;
	}

	public void setActDate(Date actDate) {
		this.actDate = actDate;
	}

	public String getTaskStatus() {
		return taskStatus;
	}

	public void setTaskStatus(String taskStatus) {
		this.taskStatus = taskStatus;
	}

	public String getActName() {
		return actName;
	}

	public void setActName(String actName) {
		this.actName = actName;
	}

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	public User getFrom_user() {
		return from_user;
	}

	public void setFrom_user(User from_user) {
		this.from_user = from_user;
	}

	public User getTo_user() {
		return to_user;
	}

	public void setTo_user(User to_user) {
		this.to_user = to_user;
	}

	public List<Action> getActions() {
		return actions;
	}

	public void setActions(List<Action> actions) {
		this.actions = actions;
	}
	
	public String getParams() {
		return params;
	}

	public void setParams(String params) {
		this.params = params;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
	
	public int getTaskCommentCount() {
		return taskCommentCount;
	}

	public void setTaskCommentCount(int taskCommentCount) {
		this.taskCommentCount = taskCommentCount;
	}
	
	/**
	 * Gson fills fields straight from matching JSON names without calling constructJson, so the
	 * updateDate fallback does not apply and the result is not cached.
	 */
	public static TodoMessage fromJson(String json) {
		return new Gson().fromJson(json, TodoMessage.class);
	}
	
	public static TodoMessage fromCursor(Cursor cursor) {
		String id = cursor.getString(cursor.getColumnIndex("id"));
		TodoMessage todo = getFromCache(id);
		if(todo == null) {	
			todo = new Gson().fromJson(cursor.getString(cursor.getColumnIndex("json")),
					TodoMessage.class);
			addToCache(todo);
		} 
		
		return todo;
	}
	
	private static void addToCache(TodoMessage todo) {
		LRUCACHE.put(todo.getTodoId(), todo);
	}
	
	private static TodoMessage getFromCache(String id) {
		return LRUCACHE.get(id);
	}
}
