/*
 * Keeps one logo file per customer 3G number in the app data directory, named <3G no>_<update
 * time>.logo. startTask takes the stored update time from the existing file name and sends it with
 * a CustomerLogoDownloadRequest. On an OK response with a non-blank Base64 logo, it writes the
 * decoded bytes under the new name and deletes the other files with the same prefix. readLogo
 * decodes the first matching file into a Bitmap. The file methods are synchronized on the single
 * instance, so writes, reads and name lookups do not interleave.
 */
package com.dornemex.emp.shell.module;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import ch.boye.httpclientandroidlib.androidextra.Base64;

import com.dornemex.eas.eclite.commons.adapter.CommonsFileFilter;
import com.dornemex.eas.eclite.support.net.NetInterface;
import com.dornemex.eas.eclite.support.net.Response;
import com.dornemex.eas.eclite.ui.async.AsynCallback;
import com.dornemex.eas.eclite.ui.utils.LogUtil;
import com.dornemex.eas.eclite.ui.utils.StringUtils;
import com.dornemex.emp.net.message.mcloud.CustomerLogoDownloadRequest;
import com.dornemex.emp.net.message.mcloud.CustomerLogoDownloadResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 描述：分组架构-LOGO组件模块
 */
public class ShellLogoModule {
	
	public static final String TAG = "ShellLogoModule";
	
	//LOGO 后缀
	public static final String LOGO_NAME_SUFFIX=".logo";
	
	private static ShellLogoModule instance = new ShellLogoModule();
	
	/**
	 * Captured once when the class loads; each call then reads the current 3G number and data
	 * directory from it.
	 */
	private static ShellContextParamsModule shellContext = ShellContextParamsModule.getInstance();
	
	/**
	 * Ignores the context and returns the singleton.
	 */
	public ShellLogoModule initContext(Context context){
		//TODO 有待放置一些上下文内容
		return instance;
	}
	
	public static ShellLogoModule getInstance(){
		return instance;
	}
	
	private ShellLogoModule(){
		
	}
	
	/**
	 * 开启执行LOGO模块
	 */
	public void startTask(){
		
		String cust3gNo = shellContext.getCurCust3gNo();
		
		String lastUpdateTime = getLogoName(cust3gNo);
		
		// 以本地logo文件的更新时间请求服务器
		CustomerLogoDownloadRequest req = new CustomerLogoDownloadRequest();
		req.setCust3gNo(cust3gNo);
		// getLogoName returns null for a blank 3G number and "" when no time is found; both are
		// sent as "".
		req.setLastUpdateTime(lastUpdateTime==null?"":lastUpdateTime);
		
		NetInterface.doSimpleHttpRemoter(req, new CustomerLogoDownloadResponse(), new AsynCallback<Response>(){
			
			@Override
			public void callback(Response r) {
				
				// Non-OK responses and blank logos leave the current file in place.
				if(r.isOk()){
					CustomerLogoDownloadResponse resp = (CustomerLogoDownloadResponse)r;
				
					// LOGO为空时不保存
					try{
						if(!StringUtils.isStickBlank(resp.getLogo())){
							writeLogo(Base64.decode(resp.getLogo(),Base64.DEFAULT),resp.getUpdateTime());
						}
					}catch(Exception e){
						LogUtil.e(TAG,"LOGO保存失败,原因："+e.getMessage());
					}
				}
				
			}
			
		});

		
	}
	
	public synchronized void writeLogo(byte[] datas,String lastUpdateTime){
		OutputStream fos = null;
		try{
			// For example, 3G number "8800" and update time "12345" give "8800_12345.logo".
			String logoFileName= shellContext.getCurCust3gNo()+"_"+lastUpdateTime+LOGO_NAME_SUFFIX;
			File logoFile = new File(shellContext.getAppDataDir() +File.separator+logoFileName);
			if(logoFile.exists()){
				logoFile.delete();
			}
			fos = new FileOutputStream(logoFile);
			fos.write(datas);
			fos.flush();
			// After the new file is written, every file that CommonsFileFilter accepts for the
			// "<3G no>_" prefix, other than the new one, is deleted.
			File[] oldFiles = new File(shellContext.getAppDataDir()).listFiles(new CommonsFileFilter(shellContext.getCurCust3gNo()+"_"));
			if(oldFiles!=null){
				for(File oldFile : oldFiles){
					if(!oldFile.getName().equals(logoFileName)){
						oldFile.delete();
					}
				}
			}
			
		}catch(Exception e){
			e.printStackTrace();
			
		}finally{
			// The stream is closed on both the success and the failure paths.
			if(fos!=null){
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public synchronized Bitmap readLogo(String cust3gNo){
		
		// A blank 3G number returns null without touching the disk.
		if(StringUtils.isStickBlank(cust3gNo)){
			return null;
		}
		
		Bitmap bitmap = null;
		try{
			File fDir = new File(shellContext.getAppDataDir());
			File[] files = fDir.listFiles(new CommonsFileFilter(cust3gNo+"_"));
			if(files==null||files.length==0)
				return null;
			// Only the first listed file is decoded, and decodeFile returns null for data that is
			// not an image.
			bitmap = BitmapFactory.decodeFile(files[0].getAbsolutePath());
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return bitmap;
	}
	
	/**
	 * 从硬盘中读取更新logo的时间
	 * @param cust3gNo 客户3G号
	 * @return
	 */
	public synchronized String getLogoName(String cust3gNo){
		String filename = null;
		
		if(StringUtils.isStickBlank(cust3gNo)){
			return null;
		}
		
		
		String logoDir = shellContext.getAppDataDir();
		File fDir = new File(logoDir);
		// A listing that fails returns null from listFiles and leaves filename null; an empty
		// listing passes null to parseLogoTime, which gives "".
		File[] files = fDir.listFiles(new CommonsFileFilter(cust3gNo+"_"));
		if(files!=null){
			if(files.length>0){
				filename = files[0].getName();
			}
			filename = parseLogoTime(filename);
		}
		
		return filename;
	}
	
	public String parseLogoTime(String logoName){
		String fileName = "";
		if(logoName != null){
			// Takes the digits after the first underscore that is followed by digits:
			// "8800_12345.logo" gives "12345", and a name with no such underscore gives "".
			Pattern p = Pattern.compile("_(\\d+)");
	        Matcher m = p.matcher(logoName);
	        if(m.find()){
	        	fileName = m.group(1);
	        }
		}
		
        return fileName;
	}
	
}
