/*
 * Static image helpers that decode bitmaps from files, byte arrays or HTTP responses, and store
 * them as PNG files or raw bytes under cache directories. getFielName picks the directory and
 * suffix from an AsynImageSupport's ImageStatus, and saveImage and cache both write to that path.
 * getNewBitmap and getZoomBitmap rescale a bitmap to the screen width; getNewBitmap then crops it
 * to a capped height. zoomBitmap and cutBitmap record their source bitmaps in a shared
 * soft-reference list, and those sources are recycled only when cleanUnusedBitmapCache is called.
 * The rest maps file extensions to icon resources, image checks or folder type codes.
 */
package com.dornemex.eas.eclite.ui.image.lib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.DisplayMetrics;

import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.client.HttpClient;
import ch.boye.httpclientandroidlib.client.methods.HttpGet;
import ch.boye.httpclientandroidlib.util.EntityUtils;

import com.melvenix.android.data.BaseType;
import com.melvenix.android.network.TaskManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.packet.account.AccountBusinessPacket;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.commons.ECContextParameter;
import com.dornemex.eas.eclite.support.net.HttpRemoter;
import com.dornemex.eas.eclite.ui.utils.DensityUtil;
import com.dornemex.eas.eclite.ui.utils.LogUtil;
import com.dornemex.eas.eclite.ui.utils.StringUtils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.lang.ref.SoftReference;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class ImageUitls {
    public static final String TAG = ImageUitls.class.getSimpleName();

	
	/**
	 * Description 根据路径读取图片
	 * 
	 * @param path
	 * @return
	 */
	public static Bitmap getBitmapByPath(String path) {
		// Passing null options makes decodeStream use its default decoding settings.
		return getBitmapByPath(path, null);		
	}
	
	/**
	 * Description 根据路径读取图片
	 * 
	 * @param path
	 * @param options
	 * @return
	 */
	public static Bitmap getBitmapByPath(String path, BitmapFactory.Options options) {
		FileInputStream is = null;
		Bitmap mBitmap = null;
		try {
			is = new FileInputStream(new File(path));
			// decodeStream returns null for data it cannot decode; a missing file or an
			// OutOfMemoryError is printed and also yields null.
			mBitmap = BitmapFactory.decodeStream(is, null, options);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} finally {
			try {
				// When the file could not be opened, is is still null here, and the
				// NullPointerException from close is swallowed by the empty catch.
				is.close();
			} catch (Exception e) {
			}
		}
		return mBitmap;
	}
	
	
	/**
	 * Description 保存图片文件
	 * 
	 * @param asp
	 * @param bt
	 * @throws IOException
	 */     
    public static void saveImage(AsynImageSupport asp, Bitmap bt) throws IOException{
        // A null bitmap or a null imageUrl returns without writing anything, so callers cannot
        // tell a skip from a save.
        if(bt == null)
            return;
        if(asp.imageUrl == null)
            return;
        String saveImagePath = getFielName(asp);	
        // Only statuses other than NEWS and NEWSITEM reach disk here, at the path computed by
        // getFielName.
        if(ImageStatus.NEWS != asp.imageStatus && ImageStatus.NEWSITEM != asp.imageStatus ){
            ImageUitls.saveImageToSD(saveImagePath, bt, 100);
        }
    }
    
	/**
	 * Description 保存图片文件
	 * 
	 * @param path
	 * @param bm
	 * @param quality
	 * 	PNG格式下忽略
	 * @throws IOException
	 */
	public static void saveImageToSD(String path, Bitmap bm, int quality)
			throws IOException {
		if(bm != null){
			// The parent directory is everything before the last separator, so path must contain a
			// separator or substring(0, -1) throws StringIndexOutOfBoundsException.
			File f = new File(path.substring(0, path.lastIndexOf(File.separator)));
			if (!f.exists()) {
				f.mkdirs();
			}
			BufferedOutputStream bos = new BufferedOutputStream(
					new FileOutputStream(path));
			// Output is always PNG, whatever extension the path has.
			bm.compress(Bitmap.CompressFormat.PNG, quality, bos);
			bos.flush();
			bos.close();
		}
	}
		
	
    private static HttpClient httpclient;
    
	/**
	 * @method_name: getHttpClient
	 * @method_description: 取对象
	 * @return:HttpClient
	 */	
	public static HttpClient getHttpClient(){
    	// The static field takes precedence when set; otherwise each call asks HttpRemoter for the
    	// cloud remoter's client.
    	if (httpclient != null){
    		return httpclient;
    	}
    	return HttpRemoter.getCloudRemoter().getHttpClient();
	}

	/**
	 * @method_name: getNetBitmap
	 * @method_description: 获取网络图片
	 * @return:Bitmap
	 */
	public static Bitmap getNetBitmap(String url) {
		// This local variable shadows the static field of the same name.
		HttpClient httpclient = getHttpClient();
		Bitmap mBitmap = null;
		try {
			URI logoURI = new URI(url);
			HttpGet get = new HttpGet(logoURI);
			HttpResponse response = httpclient.execute(get);
			// On any status other than 200 the request is aborted rather than consumed, and the
			// caller receives null.
			if(response.getStatusLine().getStatusCode() != 200){
				get.abort();
				return null;
			}
			  // The whole body is buffered in memory before decoding; any exception, including a
			  // malformed URI, is logged and leaves the result null.
			  byte[] result = EntityUtils.toByteArray(response.getEntity());
			  mBitmap = BitmapFactory.decodeByteArray(result, 0, result.length);
		} catch (Exception e) {
			LogUtil.e(TAG, "exception:" + e.getMessage());
		}
		return mBitmap;
	}
    
    /**
	 * @method_name: getBitmapFromByte
	 * @method_description: 字节数组转换成bitmap
	 * @return:Bitmap
	 */
	public static Bitmap getBitmapFromByte(byte[] temp){
		// A null array gives null, and bytes that are not an image also give null from
		// decodeByteArray.
		return temp != null ? BitmapFactory.decodeByteArray(temp, 0, temp.length) : null;
	}
	
	/**
	 * @method_name: cache
	 * @method_description: 将图片数据写入缓存文件
	 * @return:
	 */
	public static void cache(AsynImageSupport asp, byte[] result) {
		try {
			// Unlike saveImage, this writes the raw bytes for every status, including NEWS and
			// NEWSITEM; failures are only logged.
			String saveImagePath = getFielName(asp);	
			File logoFile = new File(saveImagePath);
			// Commons IO creates missing parent directories before writing.
			FileUtils.writeByteArrayToFile(logoFile, result);	
		} catch (Exception e) {
			LogUtil.e(TAG, "exception:" + e.getMessage());
		}
	}
	
	/**
	 * @method_name: saveNetBitmap
	 * @method_description: 后台下载网络图片并保存到指定路径
	 * @return:
	 */
	public static void saveNetBitmap(final String url, final String saveImagePath) {
		// Runs in the background under the key saveImagePath + "tmp"; success and fail are empty,
		// so the caller is not told whether the download succeeded.
		TaskManager.runInConcurrentTaskManager(saveImagePath + "tmp", new TaskManager.TaskRunnable<String>() {
		    
		    @Override
		    public void success(String tmp) {
		    }
		    
		    @Override
		    public void run(String tmp) throws AbsException {
		   
		        // This uses the EMP server remoter's client, not getHttpClient.
		        HttpClient httpclient = HttpRemoter.getEMPServerRemoter().getHttpClient();
		        try {
		            URI logoURI = new URI(url);
		            HttpGet get = new HttpGet(logoURI);
		            
		            HttpResponse response = httpclient.execute(get);
                    // A non-200 response is aborted and its connection released, and nothing is
                    // written.
                    if (response.getStatusLine().getStatusCode() != 200) {
		                get.abort();
		                get.releaseConnection();
		                
		                return;
		            }
		            byte[] result = EntityUtils.toByteArray(response.getEntity());
		            
		            File file = new File(tmp);
                    // Parent directories are created, and any leftover file at the temporary path
                    // is deleted before the new bytes are written.
                    file.getParentFile().mkdirs();
		            if (file.exists()) {
		                file.delete();
		            }
		            
		            new File(tmp).createNewFile();
		            BufferedOutputStream fos = new BufferedOutputStream(new FileOutputStream(tmp));
		            fos.write(result);
		            fos.close();
		            // The file is written under the temporary name first and only then passed,
		            // with the final path, to renameDowloadedFile.
		            AccountBusinessPacket.renameDowloadedFile(tmp, saveImagePath);
		        } catch (Exception e) {
		            LogUtil.e(TAG, "exception:" + e.getMessage());
		        }
		    }
		    
		    @Override
		    public void fail(String tmp, AbsException exceptionArg) {
		        
		    }
		});
	}
	
	
	/**
	 * 将bitmap压缩为不超过512KB的JPEG数据，并回收原图
	 * @param bm
	 * @return
	 */
	public static byte[] bitmap2bytes(Bitmap bm) {
		ByteArrayOutputStream baos; 
		try{
 			baos = new ByteArrayOutputStream(); 		
 			bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);		
 			int options = 100; 		
 			// The check uses integer KB, so the loop runs only while the size is at least 513 ×
 			// 1024 = 525312 bytes.
 			while ( baos.size()/1024 > 512) {	
 				 			    
 				baos.reset();
 				// Trace of qualities tried: 100 initially, then 100 again, 90, 80 and on down to
 				// 10, then 0. After the pass at 0 the loop breaks even if the data is still over
 				// the limit.
 				bm.compress(Bitmap.CompressFormat.JPEG, options, baos);		
 				if(options>9) //质量不降到0以下
 					options -= 10;
 				else
 					break;
 			}	
 			// The input is recycled on success, so callers must not use bm afterwards; if compress
 			// throws first, null is returned and bm stays unrecycled.
 			bm.recycle();	
		}catch(Exception e){
			LogUtil.e(TAG, "exception:" + e.getMessage());
			return null;
		}
		return baos.toByteArray();
	}
	
	/**
	 * Description 获取文件名称
	 * 
	 * @param asp
	 * @return
	 */
	public static String getFielName(AsynImageSupport asp) {
		boolean isLogo = ImageStatus.IMAGELOGO == asp.imageStatus ? true : false;
		boolean isNewsItem = ImageStatus.NEWSITEM == asp.imageStatus ? true : false;
		boolean isNews = ImageStatus.NEWS == asp.imageStatus ? true : false;
		boolean isThumb = ImageStatus.THUMBDATA == asp.imageStatus ? true : false;
		// IMAGELOGO goes to the logo directory, NEWS to the news directory, and every other
		// status, NEWSITEM included, to the share directory. The suffix is .it, .ns, .lg or .si
		// for NEWSITEM, NEWS, IMAGELOGO or THUMBDATA, and nothing for IMAGEDATA or null. Example:
		// imageID "abc" with THUMBDATA gives cachePathShareImage + "abc.si".
		return (isLogo ? Cache.cachePathAppLogo : isNews ? Cache.cachePath : Cache.cachePathShareImage) + (isNewsItem ? asp.imageID + ".it" : isNews ? asp.imageID + ".ns" : isLogo ? asp.imageID + ".lg" : isThumb ? asp.imageID + ".si" : asp.imageID);
	}
	
	
	
	/***
	 * 获取imageurl
	 * 
	 * @param asp
	 * @return String
	 */
	public static String getImageUrl(AsynImageSupport asp) {
		boolean isNewsItem = ImageStatus.NEWSITEM == asp.imageStatus ? true : false;
		// Only NEWSITEM URLs get the ".it" suffix, matching the suffix getFielName gives its file
		// names.
		return isNewsItem ? asp.imageUrl + ".it" : asp.imageUrl;
	}
		
	
	/**
	 * 按比例缩放bitmap
	 * @param context
	 * @param bitmap
	 * @param scale
	 * @return
	 * @throws Exception
	 */
	public static Bitmap zoomBitmap(Context context, Bitmap bitmap, float scale) throws Exception {
		Bitmap newbmp = null;
		if (bitmap != null) {
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			Matrix matrix = new Matrix();
			matrix.postScale(scale, scale); // 长和宽放大缩小的比例
			// With filtering on, the source is not recycled here but recorded for
			// cleanUnusedBitmapCache. Android may return the source itself for an identity
			// transform, which getZoomBitmap checks for; a null input returns null.
			newbmp = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
			putBitmapInManager(bitmap);
		}
		
		return newbmp;
	}
	
	/**
	 * 获取伸缩因子
	 * @param context
	 * @param wth
	 * @param bitmapWidth
	 * @return
	 * @throws Exception
	 */
	public static float getScale(Context context, int wth, int bitmapWidth) throws Exception {
	    
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Example: screen width 1080 px with wth 144 leaves 936, and a bitmap 468 px wide gives a
		// scale of 2.0. Float division means a bitmapWidth of 0 yields Infinity or NaN instead of
		// throwing.
		int width = dm.widthPixels - wth;
		float scale = ((float)width)/bitmapWidth;
		return scale;
	}

	
	/**
	 * Description 获取新的Bitmap
	 * 
	 * @param status
	 * @param context
	 * @param bitmap
	 * @return
	 */
	public static Bitmap getNewBitmap(ImageStatus status, Context context, Bitmap bitmap) {
	    Bitmap newBitmap = null;
		try {
			float scale ;
			// NEWS keeps a 48dp margin and IMAGEDATA a 64dp margin from the screen width; every
			// other status scales to a fixed 73dp width.
			if(status == ImageStatus.NEWS){
			    scale= ImageUitls.getScale(context, DensityUtil.dip2px(context, 48), bitmap.getWidth());
			}else if(status == ImageStatus.IMAGEDATA ){
			    scale= ImageUitls.getScale(context, DensityUtil.dip2px(context, 64), bitmap.getWidth());
			}else{
			    scale= (float)DensityUtil.dip2px(context, 73)/bitmap.getWidth();
			}
			// A scale within 1% of 1 returns null, not the input, so callers must keep using the
			// original bitmap in that case.
			if(!(0.99 <= scale && scale<=1.01f)){
			    bitmap = ImageUitls.zoomBitmap(context, bitmap, scale);
			} else {
			    return newBitmap;
			}
			int height = bitmap.getHeight();
			// The crop keeps the full scaled width and the top part of the height, capped at 180dp
			// for NEWS and IMAGEDATA and 80dp otherwise. Example: at density 3 a NEWS bitmap 1000
			// px tall is cut to 540 px.
			android.graphics.Rect src = new android.graphics.Rect(0, 0, bitmap.getWidth(), Math.min(height, DensityUtil.dip2px(context, status == ImageStatus.NEWS ? 180 : (status == ImageStatus.IMAGEDATA ? 180 : 80))));
			newBitmap = ImageUitls.cutBitmap(bitmap, src);
		} catch (Throwable e) {
			LogUtil.e("ImageUitls", "exception:" + e.getMessage());
		}
		
		return newBitmap;
	}
	
	public static Bitmap getZoomBitmap(Context context, Bitmap bitmap){
	    Bitmap newBitmap = null;
		try {
			// A margin of 0 scales the bitmap to the full screen width.
			float scale = ImageUitls.getScale(context, 0, bitmap.getWidth());
			newBitmap = ImageUitls.zoomBitmap(context, bitmap, scale);
			// The original is recycled at once unless zoomBitmap returned the same instance.
			// zoomBitmap has already recorded it, and cleanUnusedBitmapCache later skips it
			// because it checks isRecycled.
			if(newBitmap != bitmap){
				bitmap.recycle();
			}
		} catch (Throwable e) {
			e.printStackTrace();
			newBitmap = null;
		}
		return newBitmap;
	}
	
	/**
	 * Description 根据文件路径的扩展名判断是否为图片
	 * 
	 * @param path
	 * @return
	 */
	@SuppressLint("DefaultLocale") 
    public static boolean getMIMEType(String path) {

		String end = getFileName(path);
		// Without a dot, lastIndexOf gives -1, so the whole file name is used as the extension.
		end = end.substring(end.lastIndexOf(".") + 1, end.length())
				.toLowerCase();
		// The contains checks also accept names such as "a.jpg?size=2" or "mypng", because the
		// text after the last dot only has to contain one of the five extensions. A blank path
		// gives "" and returns false.
		return end.equals("jpg") || end.equals("gif") || end.equals("png")
				|| end.equals("jpeg") || end.equals("bmp") || end.contains("jpg") || end.contains("gif")
			|| end.contains("png") || end.contains("jpeg") || end.contains("bmp");
	}
	
	/**
	 * Description 获取文件名
	 * 
	 * @param path
	 * @return
	 */
	public static String getFileName(String path) {
		// A path without a separator is returned whole.
		return StringUtils.isBlank(path) ? "" : path
				.substring(path.lastIndexOf(File.separator) + 1);
	}

	/**
	 * Description 判断是否为http/https地址
	 * 
	 * @param path
	 * @return
	 */
	public static boolean formatURL(String path) {
	    // The prefix match is case-sensitive, and a null path throws NullPointerException.
	    return path.startsWith("http://") || path.startsWith("https://");
	}
	
		
	/**
	 * 获取文件大小
	 * 
	 * @param path
	 * @return
	 */
	public static long getFileSize(String path) {
		long size = 0;
		File file = new File(path);
		// A missing file reports size 0, the same as an empty file.
		if(file != null && file.exists()){
			size = file.length();
		}
		return size;
	}
	
	/**
	 * 切割图片
	 * 
	 * @param mBitmap 原图
	 * @param mRect 切割区域
	 * @return
	 */
	public static Bitmap cutBitmap(Bitmap mBitmap, android.graphics.Rect mRect) 
	{
		int width = mRect.width();
		int height = mRect.height();
		// The new bitmap is exactly the rect's size, so drawing the rect into dstRect copies
		// pixels 1:1. The source is recorded for later recycling, not recycled here.
		Bitmap croppedImage = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(croppedImage);
		android.graphics.Rect dstRect = new android.graphics.Rect(0, 0, width, height);
		canvas.drawBitmap(mBitmap, mRect, dstRect, null);
		putBitmapInManager(mBitmap);
	
		return croppedImage;
	}
	
	@SuppressLint("DefaultLocale") 
    public static boolean isImageByExt(String ext){
		boolean flag = false;
		
		if(!StringUtils.isBlank(ext)){
		    String[] extArr = new String[]{"png","jpg","gif","bmp","ico","jpeg","dib","jfif","jpe","tif","tiff"};
		    int length = extArr.length;
		    for(int i=0;i<length;i++){
		        // Matches the bare extension exactly and ignores case, so "PNG" matches but ".png"
		        // does not.
		        if(extArr[i].equals(ext.toLowerCase())){
		            flag = true;
		            break;
		        }
		    }
		}
		return flag;
	}

	/**
     *  通过文件名判断文件类型获取文件的图标
     *  
     * @param extArg 后缀名
     * @param bigOrSmall 大图标或者还是小图标
     * @return
     */
    public static int getFileIconRes(String extArg, boolean bigOrSmall) {
        int icon = R.drawable.file_img_weizhi_big_normal;
        if (!StringUtils.isBlank(extArg)) {
            String ext = extArg.toLowerCase();
            // Uses endsWith, so a full file name such as "report.DOCX" works once lowercased; the
            // first matching branch wins and anything unmatched keeps the unknown-file icon.
            if(ext.endsWith("docx") || ext.endsWith("doc")){ 
                icon = bigOrSmall ? R.drawable.file_img_word_big_normal : R.drawable.file_img_word_big_normal;                     
            }else if(ext.endsWith("ppt") || ext.endsWith("pptx")){ 
                icon = bigOrSmall ? R.drawable.file_img_ppt_big_normal : R.drawable.file_img_ppt_big_normal;                    
            }else if(ext.endsWith("xls") || ext.endsWith("xlsx")){ 
                icon = bigOrSmall ? R.drawable.file_img_xls_big_normal : R.drawable.file_img_xls_big_normal;                  
            }else if(ext.endsWith("zip") || ext.endsWith("rar") || ext.equalsIgnoreCase("7z")){ 
                icon = bigOrSmall ? R.drawable.file_img_zip_big_normal : R.drawable.file_img_zip_big_normal;                
            }else if(ext.endsWith("pdf")){ 
                icon = R.drawable.file_img_pdf_big_normal;              
            }else if(ext.endsWith("gif") || ext.endsWith("png") || ext.endsWith("jpg") || ext.endsWith("bmp") || ext.endsWith("jpeg")){ 
                icon = R.drawable.file_img_jpg_big_normal;                      
            }else if(ext.endsWith("txt")){ 
                icon = bigOrSmall ? R.drawable.file_img_txt_big_normal : R.drawable.file_img_txt_big_normal;                   
            }else if(ext.endsWith("wmv") || ext.endsWith("mp4") || ext.endsWith("rmvb") || ext.endsWith("avi") 
            		|| ext.endsWith("wma") || ext.endsWith("3gp")){ 
                // Example: "movie.mp4" matches no earlier branch and gets the video icon.
                icon = R.drawable.file_icon_img_video;
            }else if(ext.endsWith("mp3") || ext.endsWith("wav") || ext.endsWith("ogg")){ 
                icon = R.drawable.file_icon_img_music;
            }
        }
        return icon;
    }
	
	
	 /**
     *  通过文件名判断文件类型获取文件的图标
     *  
     * @param extArg 后缀名
     * @param bigOrSmall 大图标或者还是小图标
     * @param isEncrypt 是否加密
     * @return
     */
    public static int getFileIconRes(String extArg, boolean bigOrSmall,boolean isEncrypt) {
        // Every branch below overwrites this initial value: a blank extension gets the unknown
        // icon and an unmatched one the weizhi icon.
        int icon = R.drawable.file_icon_doc_big_lock;
        if (StringUtils.isBlank(extArg)) {
            icon = bigOrSmall ? R.drawable.file_icon_unknow_big : R.drawable.file_icon_unknow_big;
        } else {
            String ext = extArg.toLowerCase();
            if (ext.endsWith("docx") || ext.endsWith("doc")) {
                if(bigOrSmall){
                    // isEncrypt changes the icon only for doc, ppt, xls and pdf types; the other
                    // types ignore it.
                    icon = isEncrypt?R.drawable.file_icon_doc_big_lock:R.drawable.file_icon_doc_big;                    
                }else{
                    icon = isEncrypt?R.drawable.file_icon_doc_big_lock:R.drawable.file_icon_doc_big;  
                }
            } else if (ext.endsWith("ppt") || ext.endsWith("pptx")) {
                icon = bigOrSmall ? (isEncrypt?R.drawable.file_icon_ppt_big_lock:R.drawable.file_icon_ppt_big) : (isEncrypt?R.drawable.file_icon_ppt_big_lock:R.drawable.file_icon_ppt_big);
            } else if (ext.endsWith("xls") || ext.endsWith("xlsx")) {
                icon = bigOrSmall ? (isEncrypt?R.drawable.file_icon_xls_big_lock:R.drawable.file_icon_xls_big) : (isEncrypt?R.drawable.file_icon_xls_big_lock:R.drawable.file_icon_xls_big);
            } else if (ext.endsWith("zip") || ext.endsWith("rar") || ext.equalsIgnoreCase("7z")) {
                icon = bigOrSmall ? R.drawable.file_icon_zip_big : R.drawable.file_icon_zip_big;
            } else if (ext.endsWith("pdf")) {
                icon = bigOrSmall ? (isEncrypt?R.drawable.file_icon_pdf_big_lock:R.drawable.file_icon_pdf_big) : (isEncrypt?R.drawable.file_icon_pdf_big_lock:R.drawable.file_icon_pdf_big);
            } else if (ext.endsWith("gif") || ext.endsWith("png") || ext.endsWith("jpg") || ext.endsWith("bmp") || ext.endsWith("jpeg")) {
                icon = bigOrSmall ? R.drawable.file_img_jpg_big_normal : R.drawable.file_img_jpg_big_normal;
            } else if (ext.endsWith("txt")) {
                icon = bigOrSmall ? R.drawable.file_img_txt_big_normal : R.drawable.file_img_txt_big_normal;
            } else if(ext.endsWith("wmv") || ext.endsWith("mp4") || ext.endsWith("rmvb") || ext.endsWith("avi") 
            		|| ext.endsWith("wma") || ext.endsWith("3gp")){ 
                icon = R.drawable.file_icon_img_video;
            }else if(ext.endsWith("mp3") || ext.endsWith("wav") || ext.endsWith("ogg")){ 
                icon = R.drawable.file_icon_img_music;
            }else{
                icon = bigOrSmall ? R.drawable.file_img_weizhi_big_normal : R.drawable.file_img_weizhi_big_normal;
            }
        }
        
        
        return icon;
    }
	
    /**
     * 根据suffix判断文件类型
     * @param ext
     * @param context
     * @return
     */
    public static String getFolderType(String ext,Context context) {
        // The four string arrays are reloaded from resources on every call.
        List<String> document_list = Arrays.asList(context.getResources().getStringArray(com.dornemex.eas.eclite.ui.R.array.documentType));
        List<String> picture_list = Arrays.asList(context.getResources().getStringArray(com.dornemex.eas.eclite.ui.R.array.pictureType));
        List<String> music_list = Arrays.asList(context.getResources().getStringArray(com.dornemex.eas.eclite.ui.R.array.musicType));
        List<String> video_list = Arrays.asList(context.getResources().getStringArray(com.dornemex.eas.eclite.ui.R.array.videoType));
        
        String type="0";
        // The match is exact and case-sensitive, and documents are checked first, so an extension
        // listed both as a document and as a picture yields "1". No match, or a null ext, yields
        // "0".
        if (document_list.contains(ext)) { // 文档
            type = FolderTypes.DOCUMENT.value();
        } else {
            if (picture_list.contains(ext)) {// 图片
                type = FolderTypes.PICTRUE.value();
            } else if (music_list.contains(ext)) {// 音乐
                type = FolderTypes.MUSIC.value();
            } else if (video_list.contains(ext)) {// 视频
                type = FolderTypes.VIDEO.value();
            }
        }
        return type;
    }
    
    /**
     * The status decides the cache directory and file suffix in getFielName, whether saveImage
     * writes to disk, and the target size in getNewBitmap.
     */
    public enum ImageStatus {
        NEWS,
        NEWSITEM,
        THUMBDATA, 		// 分享图
        IMAGEDATA,
        IMAGELOGO		// Logo
    }
    /** 
     * 文件夹类型枚举 
     */  
    public enum FolderTypes {  
    	/** 文档  */
        DOCUMENT("1"),  
        /** 图片  */
        PICTRUE("2"),  
        /** 音乐  */
        MUSIC("3"),  
        /** 视频  */
        VIDEO("4");  
        
        private String _value;  
        private FolderTypes(String Value) {  
            this._value = Value;  
        }  
  
        /**
         * Returns the code "1" to "4" stored for each constant; getFolderType returns "0" when no
         * constant applies.
         */
        public String value() {  
            return _value;  
        }  
    }
    
    /**
     * imageID becomes the cache file name, imageStatus picks its directory and suffix, and a null
     * imageUrl makes saveImage skip writing.
     */
    public static abstract class  AsynImageSupport  extends BaseType implements Serializable{ 
        private static final long serialVersionUID = 1L;
        public String imageID;
    	public String imageUrl;
    	public ImageStatus imageStatus;
    }
    
    public static class Cache {
        /**
         * Each path ends with a separator, so getFielName appends imageID directly.
         */
        public static String cachePath = ECContextParameter.IMAGE_PATH + File.separator + "news" + File.separator;
        public static String cachePathAppLogo = ECContextParameter.IMAGE_PATH + File.separator + "logo" + File.separator;
        public static String cachePathShareImage = ECContextParameter.IMAGE_PATH + File.separator +  "share" + File.separator;
        
        private static void ensureCachePath(){
            File fNews = new File(cachePath);
            if (!fNews.exists()){
                fNews.mkdirs();
            }
            File fAppLogo = new File(cachePathAppLogo);
            if (!fAppLogo.exists()){
            	fAppLogo.mkdirs();
            }
            File fShareImage = new File(cachePathShareImage);
            if (!fShareImage.exists()){
            	fShareImage.mkdirs();
            }
        }
        
        static {
            // The directories are created once, when Cache is first initialized; they are not
            // recreated here if they are later deleted.
            ensureCachePath();
        }
        
    }
    
    
    /** bmp 信息管理类 begin */
	private static List<SoftReference<Bitmap>> mBitmapCache = new ArrayList<SoftReference<Bitmap>>();
	
	/**
	 * Recycles every bitmap that is still reachable and not yet recycled, then empties the list.
	 * Any view still drawing one of these bitmaps will fail after this call.
	 */
	public static void cleanUnusedBitmapCache () {
		for(SoftReference<Bitmap> bm : mBitmapCache) {
			if (null != bm.get() && !bm.get().isRecycled()) {
				bm.get().recycle();
				bm.clear();
			}
		}
		mBitmapCache.clear();
	}
	/**
	 * 记录待回收的bitmap，由cleanUnusedBitmapCache统一回收
	 * @param bm 原bmp信息
	 */
	private static void putBitmapInManager(Bitmap bm) {
		// Null is ignored and duplicates are allowed; a duplicate entry is skipped at cleanup
		// because it is already recycled by then.
		if (null != bm)
			mBitmapCache.add(new SoftReference<Bitmap>(bm));
	}
	/** bmp 信息管理类 end */
    
	
}
