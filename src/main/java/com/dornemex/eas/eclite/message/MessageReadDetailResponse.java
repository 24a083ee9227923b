package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageReadDetailResponse extends Response {

   private List<String> unreadUsers = new ArrayList<String>();

   private List<String> readUsers = new ArrayList<String>();

   private int unreadUserCount = 0;

   @Override
   protected void decodeBody(JSONObject bodyJSON) throws Exception {
      if (bodyJSON.has("data") && !bodyJSON.isNull("data")) {
         JSONObject data = bodyJSON.getJSONObject("data");
         unreadUserCount = data.optInt("unreadUserCount");
         if(unreadUserCount > 0){
            JSONArray unreads = data.getJSONArray("unreadUsers");
            JSONArray reads = data.getJSONArray("readUsers");
            for (int i = 0; i < unreads.length(); i++) {
               unreadUsers.add(unreads.getString(i));
            }

            for (int i = 0; i < reads.length(); i++) {
               readUsers.add(reads.getString(i));
            }
         }
      }
   }

   public List<String> getUnreadUsers() {
      return unreadUsers;
   }

   public void setUnreadUsers(List<String> unreadUsers) {
      this.unreadUsers = unreadUsers;
   }

   public List<String> getReadUsers() {
      return readUsers;
   }

   public void setReadUsers(List<String> readUsers) {
      this.readUsers = readUsers;
   }

   public int getUnreadUserCount() {
      return unreadUserCount;
   }

   public void setUnreadUserCount(int unreadUserCount) {
      this.unreadUserCount = unreadUserCount;
   }
}
