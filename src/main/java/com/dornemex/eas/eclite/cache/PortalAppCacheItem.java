/*
 * Stores portal application records in the local AppCacheData table and reads them back as
 * PortalModel objects. Every read method queries StoreManager with the shared DUMY prototype,
 * copies each matching row field by field into a new PortalModel, then calls makeAsynImageSupport
 * to fill the image fields. insert goes the other way, turning a PortalModel into a row; update
 * moves rows to a new portalType; clean and deleteAll remove rows. Storage calls are wrapped in
 * try/catch blocks that print the stack trace, so a failing query yields an empty list, null or
 * zero rather than an exception.
 */
package com.dornemex.eas.eclite.cache;

import com.dornemex.eas.eclite.commons.store.Store;
import com.dornemex.eas.eclite.commons.store.StoreManager;
import com.dornemex.eas.eclite.model.PortalModel;
import com.dornemex.eas.eclite.ui.utils.MD5;
import com.dornemex.eas.eclite.ui.utils.PortalUtil;
import com.dornemex.eas.eclite.ui.utils.StringUtils;

import java.util.LinkedList;
import java.util.List;

/**
 * 
 *  Portal的应用Cache
 * 
 *
 */
public class PortalAppCacheItem {
	
	/**
	 * One row of the AppCacheData table; the queries below filter on its appId, appName and
	 * portalType fields, and appStatus is kept raw here but turned into two flags whenever a row
	 * is read.
	 */
	public static class AppCacheData extends Store {
		
		private static final long serialVersionUID = 5806909333873254563L;
		
		public Integer appId;
		public Integer appType;
		public Integer appClientId;
		public String appName;
		public String packageName;
		public String appLogo;
		public Integer appStatus;
		public String appClientSchema;
		public String appDldURL;
		public String webURL;
		public String appNote;
		public String appClientVersion;
		public Integer portalType; //自定义的标识
	}
	
	/**
	 * Empty instance passed to every StoreManager find and delete call in this class to name the
	 * record type; it carries no field values of its own.
	 */
	public static final Store DUMY=new AppCacheData();
	
	/**
	 * 根据portalType类型获取
	 */
    public static List<PortalModel> getPortalAppAll(int portalType){
    	 
    	List<PortalModel> rtn = new LinkedList<PortalModel>();
    	
    	try {
    		// Condition arguments are strings, so portalType is concatenated into one, e.g. 3
    		// becomes "3".
    		List<Store> pc=StoreManager.findByConditions(DUMY,"portalType=?",new String[]{""+portalType},null);
    		
			for(Store store:pc) {
				AppCacheData cache=(AppCacheData)store;
				
				PortalModel protalModel = new PortalModel();
				// appId is an Integer in the row but a String in the model; insert converts it
				// back with Integer.parseInt.
				protalModel.setAppId(cache.appId.toString());
				protalModel.setAppType(cache.appType);
				
				protalModel.setAppClientId(cache.appClientId);
				
				protalModel.setAppName(cache.appName);
				
				protalModel.setPackageName(cache.packageName);
				
				protalModel.setAppLogo(cache.appLogo);
				
				// The raw appStatus is not copied onto the model; PortalUtil.isGoumai and
				// PortalUtil.isAuth each derive a separate flag from it.
				protalModel.setAppGoumai(PortalUtil.isGoumai(cache.appStatus));
				protalModel.setAppAuth(PortalUtil.isAuth(cache.appStatus));
				
				protalModel.setAppClientSchema(cache.appClientSchema);
				
				protalModel.setAppDldURL(cache.appDldURL);
				
				protalModel.setWebURL(cache.webURL);
				
				protalModel.setAppNote(cache.appNote);
				
				protalModel.setAppClientVersion(cache.appClientVersion);
				
				protalModel.setPortalType(cache.portalType);
				
				// Must run after appLogo is set, because it reads the logo from the model.
				makeAsynImageSupport(protalModel);
				
				rtn.add(protalModel);
			}
		}catch(Exception e) {
			// If a row fails partway through the loop, rtn is still returned holding the models
			// built before the failure.
			e.printStackTrace();
		}
    	
    	return rtn;
    }
    /**
     * 获取 AppCacheData表中记录的数量
     */
    public static int getPortalAppAllSize(){
	   	
    	int size = 0;
    	
    	try {
			// Counts every row whatever its portalType; the result stays 0 if the query throws.
			size = StoreManager.count("SELECT count(1) c FROM AppCacheData", null);
		}catch(Exception e) {
			e.printStackTrace();
		}
    	
    	return size;
    }
    /**
     * 根据protalType类型获取 AppCacheData表中记录的数量
     */
    public static int getPortalAppSize(int portalType){
    	
    	int size = 0;
    	
    	try {
    		// Same count, restricted to one portalType bound as a string argument.
    		size = StoreManager.count("SELECT count(1) c FROM AppCacheData where portalType=?", new String[]{""+portalType});
    	}catch(Exception e) {
    		e.printStackTrace();
    	}
    	
    	return size;
    }
    
    
    /**
     * 获取应用appid 的内容
     */
    public static List<PortalModel> getPortalApp(List<String> appid){	   	
    	List<PortalModel> rtn = new LinkedList<PortalModel>();
    	
    	int len=appid.size();
    	// An empty id list returns at once, which avoids building an empty "in ()" clause.
    	if(len==0){
    		return rtn;
    	}
    	
    	try {
    	   String where="(";
			// Builds one placeholder per id, e.g. three ids give "(?,?,?)", and the ids themselves
			// are bound as the arguments.
			for(int i=0;i<len;i++) {
				if(i>0) {
					where+=",";
				}
				where+="?";
			}
			where+=")";
    		
			// Results are not reordered to match appid, and an id with no row simply produces no
			// model.
			List<Store> pc=StoreManager.findByConditions(DUMY,"appId in "+where,appid.toArray(new String[len]),null);
			for(Store store:pc) {
				AppCacheData cache=(AppCacheData)store;
				
				PortalModel protalModel = new PortalModel();
				protalModel.setAppId(cache.appId.toString());
				protalModel.setAppType(cache.appType);
				
				protalModel.setAppClientId(cache.appClientId);
				
				protalModel.setAppName(cache.appName);
				
				protalModel.setPackageName(cache.packageName);
				
				protalModel.setAppLogo(cache.appLogo);
				
				protalModel.setAppGoumai(PortalUtil.isGoumai(cache.appStatus));
				protalModel.setAppAuth(PortalUtil.isAuth(cache.appStatus));
				
				protalModel.setAppClientSchema(cache.appClientSchema);
				
				protalModel.setAppDldURL(cache.appDldURL);
				
				protalModel.setWebURL(cache.webURL);
				
				protalModel.setAppNote(cache.appNote);
				
				protalModel.setAppClientVersion(cache.appClientVersion);
				
				protalModel.setPortalType(cache.portalType);
				
				makeAsynImageSupport(protalModel);
				
				rtn.add(protalModel);
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
    	
    	return rtn;
    }
    
    /**
     * Same as the list form of getPortalApp but matches on appName; a name shared by several rows
     * yields one model per row.
     */
    public static List<PortalModel> getAuthApp(List<String> appName){	   	
    	List<PortalModel> rtn = new LinkedList<PortalModel>();
    	
    	int len=appName.size();
    	if(len==0){
    		return rtn;
    	}
    	
    	try {
    	   String where="(";
			for(int i=0;i<len;i++) {
				if(i>0) {
					where+=",";
				}
				where+="?";
			}
			where+=")";
    		
			List<Store> pc=StoreManager.findByConditions(DUMY,"appName in "+where,appName.toArray(new String[len]),null);
			for(Store store:pc) {
				AppCacheData cache=(AppCacheData)store;
				
				PortalModel protalModel = new PortalModel();
				protalModel.setAppId(cache.appId.toString());
				protalModel.setAppType(cache.appType);
				
				protalModel.setAppClientId(cache.appClientId);
				
				protalModel.setAppName(cache.appName);
				
				protalModel.setPackageName(cache.packageName);
				
				protalModel.setAppLogo(cache.appLogo);
				
				protalModel.setAppGoumai(PortalUtil.isGoumai(cache.appStatus));
				protalModel.setAppAuth(PortalUtil.isAuth(cache.appStatus));
				
				protalModel.setAppClientSchema(cache.appClientSchema);
				
				protalModel.setAppDldURL(cache.appDldURL);
				
				protalModel.setWebURL(cache.webURL);
				
				protalModel.setAppNote(cache.appNote);
				
				protalModel.setAppClientVersion(cache.appClientVersion);
				
				protalModel.setPortalType(cache.portalType);
				
				makeAsynImageSupport(protalModel);
				
				rtn.add(protalModel);
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
    	
    	return rtn;
    }
    
    /**
     * 获取应用appid 的内容  PortalModel
     */
    public static PortalModel getPortalApp(String appid){
    	PortalModel protalModel = null;
    	 
    	try {
			List<Store> pc=StoreManager.findByConditions(DUMY,"appId=?",new String[]{appid},null);

			// Returns null when no row matches or the query fails; if several rows match, only the
			// first is used.
			if(pc!=null && pc.size()>0) {
				
				AppCacheData cache = (AppCacheData)pc.get(0);
				
			    protalModel = new PortalModel();
				protalModel.setAppId(cache.appId.toString());
				protalModel.setAppType(cache.appType);
				
				protalModel.setAppClientId(cache.appClientId);
				
				protalModel.setAppName(cache.appName);
				
				protalModel.setPackageName(cache.packageName);
				
				protalModel.setAppLogo(cache.appLogo);
				
				protalModel.setAppGoumai(PortalUtil.isGoumai(cache.appStatus));
				protalModel.setAppAuth(PortalUtil.isAuth(cache.appStatus));
				
				protalModel.setAppClientSchema(cache.appClientSchema);
				
				protalModel.setAppDldURL(cache.appDldURL);
				
				protalModel.setWebURL(cache.webURL);
				
				protalModel.setAppNote(cache.appNote);
				
				protalModel.setAppClientVersion(cache.appClientVersion);
				
				protalModel.setPortalType(cache.portalType);
				
				makeAsynImageSupport(protalModel);
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
    	
    	return protalModel;
    }
    
    
    /**
     * Looks up a single app by exact name, returning the first matching row as a model, or null
     * when none matches or the query fails.
     */
    public static PortalModel getAppName(String appName){
    	PortalModel protalModel = null;
    	 
    	try {
			List<Store> pc=StoreManager.findByConditions(DUMY,"appName=?",new String[]{appName},null);

			if(pc!=null && pc.size()>0) {
				
				AppCacheData cache = (AppCacheData)pc.get(0);
				
			    protalModel = new PortalModel();
				protalModel.setAppId(cache.appId.toString());
				protalModel.setAppType(cache.appType);
				
				protalModel.setAppClientId(cache.appClientId);
				
				protalModel.setAppName(cache.appName);
				
				protalModel.setPackageName(cache.packageName);
				
				protalModel.setAppLogo(cache.appLogo);
				
				protalModel.setAppGoumai(PortalUtil.isGoumai(cache.appStatus));
				protalModel.setAppAuth(PortalUtil.isAuth(cache.appStatus));
				
				protalModel.setAppClientSchema(cache.appClientSchema);
				
				protalModel.setAppDldURL(cache.appDldURL);
				
				protalModel.setWebURL(cache.webURL);
				
				protalModel.setAppNote(cache.appNote);
				
				protalModel.setAppClientVersion(cache.appClientVersion);
				
				protalModel.setPortalType(cache.portalType);
				
				makeAsynImageSupport(protalModel);
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
    	
    	return protalModel;
    }

    
    /**
     * 插入应用
     */
    public static void insert(PortalModel p){    	
    	AppCacheData cache = new AppCacheData();
    	
    	// parseInt runs outside the try, so a non-numeric appId throws NumberFormatException to
    	// the caller and nothing is stored.
    	cache.appId = Integer.parseInt(p.getAppId());
    	
    	cache.appType = p.getAppType();
    	
    	cache.appClientId = p.getAppClientId();
    	
    	cache.appName = p.getAppName();
    	
    	cache.packageName = p.getPackageName();
    	
    	cache.appLogo = p.getAppLogo();
    	
    	// Stored raw; the read methods turn it into the two flags through PortalUtil.
    	cache.appStatus = p.getAppStatus(); 
    	
    	cache.appClientSchema = p.getAppClientSchema();
    	
    	cache.appDldURL = p.getAppDldURL();
    	
    	cache.webURL = p.getWebURL();
    	
    	cache.appNote = p.getAppNote();
    	
    	cache.appClientVersion = p.getAppClientVersion();
    	
    	cache.portalType = p.getPortalType();
    	
    	try {
			cache.store();
		}catch(Exception e) {
			e.printStackTrace();
		}
    }
    

   
    /**
     * Gives every row whose appId is in the list the new portalType and saves each one with
     * update(); other fields are untouched, and an empty list does nothing.
     */
    public static void update(List<String> appid,Integer portalType){   	
    	int len=appid.size();
    	if(len==0){
    		return;
    	}
    	
    	try {
		   String where="(";
			for(int i=0;i<len;i++) {
				if(i>0) {
					where+=",";
				}
				where+="?";
			}
			where+=")";
		
			List<Store> pc=StoreManager.findByConditions(DUMY,"appId in "+where,appid.toArray(new String[len]),null);
			for(Store store:pc) {
				AppCacheData cache=(AppCacheData)store;
				if(cache != null) {
					cache.portalType=portalType;
					cache.update();
				}
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
    }
    
    
    /**
     * 清空里面类型是portalType的所有数据
     */
    public static void clean(Integer portalType){	    	
    	try {
			// portalType is written into the condition text, e.g. 2 gives "portalType = 2".
			StoreManager.deleteByCondition(DUMY,"portalType = "+portalType);
		}catch(Exception e) {
			e.printStackTrace();
		}
    }
    
    
    /**
     * 清空表
     */
    public static void deleteAll() {
		try {
			StoreManager.deleteAll(DUMY);
		}catch(Exception e) {
			e.printStackTrace();
		} 
    }
    
    /**
     * When the logo is non-blank, imageID becomes the MD5 of the logo string and imageUrl the logo
     * itself; a blank logo leaves both fields as they were.
     */
    private static void makeAsynImageSupport(PortalModel pm){
    	 if(!StringUtils.isBlank(pm.getAppLogo())){
    		 pm.imageID = MD5.toMD5(pm.getAppLogo());
    		 pm.imageUrl = pm.getAppLogo();
    	 }
     }

    /**
     * Only static methods are offered, so instances are not created.
     */
    private PortalAppCacheItem(){}
}
