package com.dornemex.emp.net.message.mcloud;

import com.melvenix.android.domain.TodoStatus;
import com.melvenix.android.network.TaskManager;
import com.melvenix.android.network.exception.AbsException;
import com.dornemex.eas.eclite.support.net.Response;

import org.json.JSONObject;

/**
 * 来文提醒列表消息响应。
 */
public class TodoStatusListResponse extends Response{
	
	public TodoStatus statuses;

	@Override
	protected void decodeBody(JSONObject bodyJSON) throws Exception {
		if(bodyJSON != null){
			JSONObject obj = bodyJSON.optJSONObject("data");
			statuses = TodoStatus.getTodoStatusList(obj);
		}
		// The save runs only when parsing gave a non-null result; a null body or a null parse
		// result skips it.
		if(statuses != null){
			saveData();
		}
	}
	
	
	
	private void saveData(){
		// The database write happens in the task's run method, and a failure reaches fail, which
		// does nothing, so it is not reported back to the caller.
		TaskManager.runInSerialTaskManager(null, new TaskManager.TaskRunnable<Object>() {
			@Override
			public void run(Object tag) throws AbsException {
				statuses.saveInDb();
			}
			@Override
			public void success(Object tag) {
				//没有渲染需求
			}
			@Override
			public void fail(Object tag, AbsException e) {
				//没有渲染需求
			}
		});
	}

}
