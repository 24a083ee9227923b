/*
 * Decodes a conversation search reply with Gson instead of the org.json decodeBody path. decode
 * rejects the message if the base class already reports an exception. It then registers
 * deserializers for this class, SearchInfo, Group and RecMessageItem, parses the UTF-8 text into a
 * new instance and copies that instance's state onto this one. The inner deserializer carries
 * searchType into the new instance and stamps it on every SearchInfo it adds.
 */
package com.dornemex.eas.eclite.message;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.melvenix.android.domain.SearchInfo;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.dornemex.eas.eclite.model.desrializer.GroupDeserializerFromJson;
import com.dornemex.eas.eclite.model.desrializer.JsonObjectUtils;
import com.dornemex.eas.eclite.model.desrializer.RecMessageItemDeserializerFromJson;
import com.dornemex.eas.eclite.model.desrializer.SearchInfoDeserializerFromJson;
import com.dornemex.eas.eclite.support.net.MessageException;
import com.dornemex.eas.eclite.support.net.Response;
import com.dornemex.eas.eclite.ui.utils.LogUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SearchFromWebResponse extends Response{

	public boolean hasMore = false;
	public List<SearchInfo> searchInfos = new ArrayList<SearchInfo>() ;
	private int count ;
	private String updateTime ;
	private int unreadTotal ;
	private int searchType = 4 ;
	private int limitCount = 0 ;


	public SearchFromWebResponse(int searchType, int limitCount){
		this.searchType = searchType ;
		this.limitCount = limitCount ;
	}

	@Override
	public void decode(byte[] msgBytes) throws Exception {
		// The check runs before the bytes are read, so an errored response is never parsed.
		if (isException()) {
			throw new MessageException("消息错误：" + error);
		}
		String msgString = new String(msgBytes, "UTF-8");
		LogUtil.i("HttpRemoter", "返回消息(" + this.getClass().getSimpleName() + "):" + msgString);

		GsonBuilder gsonBldr = new GsonBuilder();
		// The inner deserializer is a non-static inner class, so it is created from this instance;
		// it receives the same searchType and limitCount.
		gsonBldr.registerTypeAdapter(SearchFromWebResponse.class, new SearchFromWebResponseDeserializerFromJson(searchType,limitCount));
		gsonBldr.registerTypeAdapter(SearchInfo.class, new SearchInfoDeserializerFromJson());
		gsonBldr.registerTypeAdapter(Group.class, new GroupDeserializerFromJson());
		gsonBldr.registerTypeAdapter(RecMessageItem.class, new RecMessageItemDeserializerFromJson());

		SearchFromWebResponse glResp = null;
		// Gson returns a separate object, which is why the fields are copied onto this instance
		// below.
		glResp = gsonBldr.create().fromJson(msgString, SearchFromWebResponse.class);

		this.count 			= glResp.count;
		this.updateTime 	= glResp.updateTime;
		this.unreadTotal 	= glResp.unreadTotal;
		this.hasMore = glResp.hasMore;
		// The list is taken by reference, not copied.
		this. searchInfos = glResp.searchInfos;
		this.error = glResp.error;
		this.errorCode = glResp.errorCode;
		this.success = glResp.success;
	}

	/**
	 * Left empty because the overriding decode parses the whole message itself and never calls it.
	 */
	@Override
	protected void decodeBody(JSONObject bodyJSON) throws Exception {
	}

	public class SearchFromWebResponseDeserializerFromJson implements JsonDeserializer<SearchFromWebResponse>{

		private int searchType = 4 ;
		private int limitCount = 0 ;
		public SearchFromWebResponseDeserializerFromJson(int searchType,int limitCount){
			this.searchType = searchType ;
			this.limitCount = limitCount ;
		}

		@Override
		public SearchFromWebResponse deserialize(JsonElement json, Type typeOfT,
				JsonDeserializationContext context) throws JsonParseException {

			SearchFromWebResponse glp = new SearchFromWebResponse(searchType,limitCount);

			JsonObject jObject = json.getAsJsonObject() ;
			// Each header field is read only when the guard passes, so a missing key leaves the
			// new instance's default in place.
			if(JsonObjectUtils.isValueNotNull(jObject, "success")){
				glp.success = jObject.get("success").getAsBoolean();
			}
			if(jObject.has("error") && !jObject.get("error").isJsonNull()){
				glp.error = jObject.get("error").getAsString();
			}
			if(JsonObjectUtils.isValueNotNull(jObject, "errorCode")){
				glp.errorCode = jObject.get("errorCode").getAsInt();
			}
			// For example, {"success":false} with no error key ends with the fixed fallback
			// message in error.
			if(!glp.success && glp.error == null){
				glp.error = "服务器返回未知错误！";
			}

			if(JsonObjectUtils.isValueNotNull(jObject, "data")){
				JsonElement data = jObject.get("data");
				if(!data.isJsonNull()){
					 JsonObject jdata = data.getAsJsonObject();
					 if(JsonObjectUtils.isValueNotNull(jdata, "count")){
						 glp.count = jdata.get("count").getAsInt();
					 }
					 if(JsonObjectUtils.isValueNotNull(jdata, "hasMore")){
						 glp.hasMore = jdata.get("hasMore").getAsBoolean();
					 }
					 // Replaced with an empty list whenever data is present, so a data object
					 // without list gives zero results rather than null.
					 glp.searchInfos = new ArrayList<SearchInfo>();
					 if(JsonObjectUtils.isValueNotNull(jdata, "list") && !jdata.get("list").isJsonNull()){
						 JsonArray ja = jdata.get("list").getAsJsonArray();
						 if(!ja.isJsonNull()){
							 for(int i=0 ;i<ja.size(); i++){
								 // Elements go through the context, so the registered
								 // SearchInfoDeserializerFromJson builds them. Null results are
								 // dropped, and kept ones get this request's searchType.
								 SearchInfo searchInfo = context.deserialize(ja.get(i), SearchInfo.class);
								 if(searchInfo != null){
									 searchInfo.searchType = searchType ;
									 glp.searchInfos.add(searchInfo) ;
								 }
							 }
						 }
				 	}
				}
			}

			return glp ;
		}

	}
}
