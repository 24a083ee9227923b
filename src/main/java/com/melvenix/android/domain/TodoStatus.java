package com.melvenix.android.domain;

import android.content.Intent;

import com.melvenix.android.util.AndroidUtils;
import com.dornemex.eas.eclite.cache.TodoMsgStatusCacheItem;
import com.dornemex.eas.eclite.model.RecMessageTodoItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TodoStatus implements Serializable
{
    private static final long serialVersionUID = -3123056183948168265L;
    /**
     * Copied from the reply's queryTime; 0 when absent.
     */
    public long queryTime;
    /**
     * Starts empty from the constructor; it is public, so callers may replace it, even with null.
     */
    public List<RecMessageTodoItem> mMsgStatusList;

    public TodoStatus()
    {
        mMsgStatusList = new ArrayList<RecMessageTodoItem>();
    }
    
    public void saveInDb() {
    	if(mMsgStatusList == null || mMsgStatusList.isEmpty()) return;
    	
    	for(RecMessageTodoItem item : mMsgStatusList) {
    		TodoMsgStatusCacheItem.insertOrUpdate(item);
    	}
    	AndroidUtils.appCtx().sendBroadcast(new Intent("todomsg_unread_status_note"));
    }

    /**
     * Returns null for a null argument; otherwise it returns an object, whose list is empty when
     * neither block is present.
     */
    public static TodoStatus getTodoStatusList(JSONObject jsonArray)
    {
    	if (jsonArray != null)
	    {
	        TodoStatus todoStatus = new TodoStatus();
	        todoStatus.queryTime = jsonArray.optLong("queryTime");
			// 公共号
	        JSONObject jsonTemp = jsonArray.optJSONObject("pubacc");
	        if (jsonTemp != null)
	        {
	            // Read and unRead ids are appended with no check, so an id listed in both arrays
	            // yields two entries.
	            JSONArray jsonArrayTemp = jsonTemp.optJSONArray("read");
	            if (jsonArrayTemp != null && jsonArrayTemp.length() > 0)   //已阅
	            {
	                for (int i = 0; i < jsonArrayTemp.length(); i++)
	                {
	                    RecMessageTodoItem item = new RecMessageTodoItem();
	                    // optString(i) reads each element as text, so numeric ids are stored in
	                    // their string form.
	                    item.msgId = jsonArrayTemp.optString(i);
	                    item.msgFrom = "pubacc";
	                    todoStatus.mMsgStatusList.add(item);
	                }
	            }
	            
	            jsonArrayTemp = jsonTemp.optJSONArray("unRead");
	            if (jsonArrayTemp != null && jsonArrayTemp.length() > 0)     //未阅
	            {
	                for (int i = 0; i < jsonArrayTemp.length(); i++)
	                {
	                    RecMessageTodoItem item = new RecMessageTodoItem();
	                    item.msgId = jsonArrayTemp.optString(i);
	                    item.msgFrom = "pubacc";
	                    todoStatus.mMsgStatusList.add(item);
	                }
	            }
	            
	            jsonArrayTemp = jsonTemp.optJSONArray("done");
	            if (jsonArrayTemp != null && jsonArrayTemp.length() > 0)       //已办
	            {
	                for (int i = 0; i < jsonArrayTemp.length(); i++)
	                {
	                    RecMessageTodoItem item = new RecMessageTodoItem();
	                    item.msgId = jsonArrayTemp.optString(i);
	                    item.msgFrom = "pubacc";
	                    // done and unDone ids are added only when equals finds no match among the
	                    // entries collected so far. For example, read ["m1"] then done ["m1","m2"]
	                    // adds only m2, provided equals matches the two m1 items.
	                    boolean hasExsit = false;
	                    // The scan does not stop at the first match; each candidate is compared
	                    // with every entry already in the list.
	                    for (RecMessageTodoItem s : todoStatus.mMsgStatusList)
	                    {
	                        if (s.equals(item))
	                        	hasExsit = true;
	                    }
	                    if (!hasExsit)
	                    	todoStatus.mMsgStatusList.add(item) ;
	                    
	                }
	            }
	            
	            jsonArrayTemp = jsonTemp.optJSONArray("unDone");
	            if (jsonArrayTemp != null && jsonArrayTemp.length() > 0)     //未办
	            {
	                for (int i = 0; i < jsonArrayTemp.length(); i++)
	                {
	                    RecMessageTodoItem item = new RecMessageTodoItem();
	                    item.msgId = jsonArrayTemp.optString(i);
	                    item.msgFrom = "pubacc";
	                    boolean hasExsit = false;
	                    for (RecMessageTodoItem s : todoStatus.mMsgStatusList)
	                    {
	                        if (s.equals(item))
	                        {
	                            hasExsit = true;
	                        }
	                    }
	                    if (!hasExsit)
	                    	todoStatus.mMsgStatusList.add(item);
	                    
	                }
	            }
	        }

			// 其他
	        jsonTemp = jsonArray.optJSONObject("other");
	        // The same four passes run here with items tagged other; the duplicate scans here also
	        // cover the pubacc items added above, and whether those can match depends on
	        // RecMessageTodoItem.equals.
	        if (jsonTemp != null)
	        {
	            JSONArray jsonArrayTemp = jsonTemp.optJSONArray("read");
	            if (jsonArrayTemp != null && jsonArrayTemp.length() > 0)   //已阅
	            {
	                for (int i = 0; i < jsonArrayTemp.length(); i++)
	                {
	                    RecMessageTodoItem item = new RecMessageTodoItem();
	                    item.msgId = jsonArrayTemp.optString(i);
	                    item.msgFrom = "other";
	                    todoStatus.mMsgStatusList.add(item);
	                }
	            }
	            
	            jsonArrayTemp = jsonTemp.optJSONArray("unRead");
	            if (jsonArrayTemp != null && jsonArrayTemp.length() > 0)     //未阅
	            {
	                for (int i = 0; i < jsonArrayTemp.length(); i++)
	                {
	                    RecMessageTodoItem item = new RecMessageTodoItem();
	                    item.msgId = jsonArrayTemp.optString(i);
	                    item.msgFrom = "other";
	                    todoStatus.mMsgStatusList.add(item);
	                }
	            }

	            jsonArrayTemp = jsonTemp.optJSONArray("done");
	            if (jsonArrayTemp != null && jsonArrayTemp.length() > 0)       //已办
	            {
	                for (int i = 0; i < jsonArrayTemp.length(); i++)
	                {
	                    RecMessageTodoItem item = new RecMessageTodoItem();
	                    item.msgId = jsonArrayTemp.optString(i);
	                    item.msgFrom = "other";
	                    boolean hasExsit = false;
	                    for (RecMessageTodoItem s : todoStatus.mMsgStatusList)
	                    {
	                        if (s.equals(item))
	                        	hasExsit = true;
	                    }
	                    if (!hasExsit)
	                    	todoStatus.mMsgStatusList.add(item);
	                    
	                }
	            }
	            
	            jsonArrayTemp = jsonTemp.optJSONArray("unDone");
	            if (jsonArrayTemp != null && jsonArrayTemp.length() > 0)     //未办
	            {
	                for (int i = 0; i < jsonArrayTemp.length(); i++)
	                {
	                    RecMessageTodoItem item = new RecMessageTodoItem();
	                    item.msgId = jsonArrayTemp.optString(i);
	                    item.msgFrom = "other";
	                    boolean hasExsit = false;
	                    for (RecMessageTodoItem s : todoStatus.mMsgStatusList)
	                    {
	                        if (s.equals(item))
	                        	hasExsit = true;
	                    }
	                    if (!hasExsit)
	                    	todoStatus.mMsgStatusList.add(item);
	                    
	                }
	            }
	        }
	        
	        return todoStatus;
	    }
    	return null;

    }
}
