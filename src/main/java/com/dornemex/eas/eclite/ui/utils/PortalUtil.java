/*
 * Lists installed apps whose package names contain fixed substrings, launches an app by package
 * name, checks whether a package is installed, and tests purchase and auth bit flags. One instance
 * is created lazily, and each getInstance call replaces the static Context that the instance
 * methods use. getInstance must therefore run first, and startApp needs that Context to be an
 * Activity.
 */
package com.dornemex.eas.eclite.ui.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.dornemex.eas.eclite.model.PortalModel;
import com.dornemex.emp.shell.module.ShellContextParamsModule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PortalUtil {
    /**
     * Bit masks: isGoumai tests bit 0 and isAuth tests bit 1. For example, mod 3 sets both, and
     * mod 2 sets auth only.
     */
    public static final int auth = 2;
    public static final int goumai = 1;

    public static boolean isGoumai(int mod) {
        return (mod & goumai) != 0;
    }

    public static boolean isAuth(int mod) {
        return (mod & auth) != 0;
    }

    public static PortalUtil ur = null;
    private static Context context;
    private static ShellContextParamsModule shellContext = ShellContextParamsModule.getInstance();
    public static HashMap<String, String> hashMapApp = new HashMap<String, String>();
    /**
     * The instance is created once with no locking, but the context is overwritten on every call.
     */
    public static PortalUtil getInstance(Context ct) {
        context = ct;
        if (ur == null)
        	ur = new PortalUtil();

        return ur;
    }

    private PortalUtil() {

    }
    
    public static int index = 0;
    
    public ArrayList<HashMap<String, Object>> getAllKingdee() {
		ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String,Object>>();
    	PackageManager pm = context.getPackageManager();
    	// GET_UNINSTALLED_PACKAGES also returns packages that were uninstalled but kept their
    	// data.
    	List<PackageInfo> packs = pm.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
    	for (PackageInfo pi : packs) {
		    if (pi.packageName.contains("kingdee")) {
		    	HashMap<String, Object> map = new HashMap<String, Object>();
		        map.put("appName", pi.applicationInfo.loadLabel(pm));
		        map.put("packageName", pi.packageName);
		        items.add(map);
		    }
		}
    	return items;
    }

    
    public HashMap<String, String> getAllKingdee1() {
    	PackageManager pm = context.getPackageManager();
    	List<PackageInfo> packs = pm.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
    	HashMap<String, String> map = new HashMap<String, String>(); 
    	for (PackageInfo pi : packs) {
    		if (pi.packageName.contains("kingdee")||pi.packageName.contains("melvenix")) { 
    			// The key is the app label with spaces removed. Two apps with the same label leave
    			// only the later one.
    			map.put(pi.applicationInfo.loadLabel(pm).toString().trim().replace(" ", ""), pi.packageName);
    		}
    	} 
    	return map;
    }
    
    
    
    public void startApp(Bundle data,String packageName){
    	try {
    		// StringUtils here is not imported, so it is this package's class. A blank name
    		// launches nothing, and any exception, including a non-Activity context, is caught and
    		// logged.
    		if( !StringUtils.isBlank(packageName)){
        		PackageManager pm = context.getPackageManager();
        		Intent i= pm.getLaunchIntentForPackage(packageName);
        		if(data!=null){
            		i.putExtras(data);
        		}
        		if(i!=null){
            		((Activity)context).startActivity(i);
        		}
        	}
		} catch (Exception e) {
			LogUtil.e("PortalUtil", "startApp: "+e.getMessage());
		}
    }
    
    public static ArrayList<PortalModel> getList(ArrayList<PortalModel> pm){
    	PortalModel temp;
    	// An adjacent-swap pass moves entries whose isAppGoumai is false toward the end of the
    	// list, in place. For example, [false, true] becomes [true, false]. The same list object
    	// is returned.
    	for(int i=0;i<pm.size();i++){
    		for(int j=0;j<pm.size()-i-1;j++){
    			if(!pm.get(j).isAppGoumai()){
    				temp=pm.get(j+1);
    				pm.set(j+1, pm.get(j));
    				pm.set(j, temp);
    			}
    			
    		}
    	}
    	return pm;
    }


	/**
	 * @param packageName 包名
	 * @return 是否安装了
	 */
	public boolean isAppInstalled(String packageName) {
		PackageInfo packageInfo = null;
		try {
			// An unknown package throws NameNotFoundException, which leaves packageInfo null and
			// gives false.
			packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {

		}

		if (packageInfo == null) {
			return false;
		} else {
			return true;
		}
	}
                           
	public void startActivity(String packageName, int appType) {
		Bundle data = new Bundle();
		// appType is not read. An empty Bundle is passed, so no extras are added to the launch.
		startApp(data,packageName);
	}
}
