/*
 * Tracks locally added apps per portal through StoreManager's generic persistence of the nested
 * LocalAppCacheData record, looked up by appId. insert adds a record or refreshes its updateTime,
 * and for a new record also passes a status code to PortalAppCacheItem.update. clean deletes the
 * record and passes a second status code the same way. The remaining methods count, list or delete
 * records, returning 0 or an empty list when an exception is caught.
 */
package com.dornemex.eas.eclite.cache;

import com.dornemex.eas.eclite.commons.store.Store;
import com.dornemex.eas.eclite.commons.store.StoreManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class LocalAppCacheItem{
	/**
	 * The yyyy-MM-dd HH:mm:ss pattern sorts as text in time order, which lets getPortalApp order
	 * by updateTime directly.
	 */
	private static SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
	
	/**
	 * Passed as the first argument to each StoreManager call in this class to select the
	 * LocalAppCacheData record type.
	 */
	public static final Store DUMY = new LocalAppCacheData();

	public static class LocalAppCacheData extends Store{

		private static final long serialVersionUID = 5806909333873254563L;
		
		public Integer appId;
		public String updateTime;
		
		public Integer portalType;
		
	}
	
	public static int getLocalAppAppSize(){
		int count = 0;
		try{
			count = StoreManager
					.count("SELECT count(1) c FROM LocalAppCacheData", null);
		}catch(Exception e){
			e.printStackTrace();
		}
		return count;
	}
	
	public static List<String> getLocalAppid(Integer portalType){
		List<String> rtn = new LinkedList<String>();
		try {
			List<Store> pc = StoreManager.findByConditions(DUMY,"portalType=?",
					new String[] { portalType+"" },null);
			for(Store store : pc){
				LocalAppCacheData cache = (LocalAppCacheData) store;
				// String.valueOf on a null appId gives the text "null" rather than throwing.
				final String appid = String.valueOf(cache.appId);
				rtn.add(appid);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rtn;
	}
	
	public static List<String> getPortalApp(){
		List<String> rtn = new LinkedList<String>();
		try {
			// Oldest updateTime first, so the app added or refreshed longest ago leads the list.
			List<Store> pc = StoreManager.findAll(DUMY,"updateTime asc");
			for(Store store : pc){
				LocalAppCacheData cache = (LocalAppCacheData) store;
				final String appid = String.valueOf(cache.appId);
				rtn.add(appid);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rtn;
	}
	
	public static void insert(Integer appid, Integer portalType){
		LocalAppCacheData cache = null;
		try {
			List<Store> pc = StoreManager.findByConditions(DUMY,"appId=?",
					new String[] { appid+"" });
			// Only the first match is used; a lookup error is ignored, so it leads to a new record
			// being stored.
			if (pc != null && pc.size() >=1)
				cache = (LocalAppCacheData) pc.get(0);
		} catch (Exception e) {
		}
		
		if(cache == null){
			cache = new LocalAppCacheData();
			cache.appId = appid;
			cache.portalType = portalType;
			cache.updateTime = simpleDateFormat.format(new Date());
			try {
				cache.store();
				List<String> list = new ArrayList<String>();
				list.add(String.valueOf(appid));
				// portalType 1 passes status 3 and any other value passes 4; for example
				// portalType 2 gives 4.
				PortalAppCacheItem.update(list, portalType==1?3:4);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		else{
			try {
				// An existing record only gets a fresh updateTime; its stored portalType stays as
				// first saved, whatever value is passed now.
				cache.updateTime = simpleDateFormat.format(new Date());
				cache.update();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}
	
	public static void clean(Integer appid,Integer portalType){
		try {
			// Deletes by appId alone, so the record goes whatever its portalType.
			StoreManager.deleteByCondition(DUMY,"appId = "+appid);
			List<String> list = new ArrayList<String>();
			list.add(String.valueOf(appid));
			// portalType 3 passes status 1 and any other value passes 2; for example 4 gives 2.
			PortalAppCacheItem.update(list, portalType==3?1:2);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void deleteAll(){
		try {
			StoreManager.deleteAll(DUMY);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Private constructor, so the class is used only through its static members.
	 */
	private LocalAppCacheItem(){}
}
