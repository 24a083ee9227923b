/*
 * Builds file paths under the stored-video directory, finds an existing copy by id or by name,
 * moves a finished .tmp download to its final name, and formats byte counts for display. The
 * directory string is joined to names by plain concatenation, without adding a separator.
 */
package com.melvenix.android.ui.vedio.playvedio;

import com.melvenix.android.domain.KdDocInfos;
import com.melvenix.android.util.FileUtils;

import java.io.File;

public class VedioFileManagerDIR {
	
	public static final String VEDIO_PATH = FileUtils.STORED_VIDEO_PATH;
	private static String getVedioPathById(KdDocInfos fileInfos) {
		String name = fileInfos.fileID;
		return VEDIO_PATH + name + "." + fileInfos.fileExt;
	}
	/**
	 * Falls back to fileName when fileID is null, as getKdFileTmpPath does, so a rename pairs the
	 * same base name; a null info gives null.
	 */
	private static String getKdFilePath(KdDocInfos info) {
		String name;
		if (info == null)
			return null;
		name = info.fileID;
		if (name == null)
			name = info.fileName;
		return VEDIO_PATH + name + "." + info.fileExt;
	}
	/**
	 * Uses fileName as is, with no extension appended.
	 */
	private static String getVedioPathByName(KdDocInfos fileInfos) {
		String name = fileInfos.fileName;
		return VEDIO_PATH + name;
	}
	
	
	private static void renameDowloadedFile(String originalPath,String filePath){
		if (originalPath != null && filePath != null) {
			File originalFile = new File(originalPath);
			File reNamedFile = new File(filePath);
			originalFile.renameTo(reNamedFile);// 重命名
		}
	}
	
	/**
	 * Picks the largest unit not above size, and drops decimals above 100 MB or 100 KB: 1536 gives
	 * "1.5 KB", 157286400 gives "150 MB", 500 gives "500 B". The output uses the default locale's
	 * decimal sign.
	 */
	public static String convertFileSize(long size) {
		long kb = 1024;
		long mb = kb * 1024;
		long gb = mb * 1024;
		if (size >= gb) {
			return String.format("%.1f GB", (float) size / gb);
		} else if (size >= mb) {
			float f = (float) size / mb;
			return String.format(f > 100 ? "%.0f MB" : "%.1f MB", f);
		} else if (size >= kb) {
			float f = (float) size / kb;
			return String.format(f > 100 ? "%.0f KB" : "%.1f KB", f);
		} else
			return String.format("%d B", size);
	}
	
	public static String getVedioPath(KdDocInfos fileInfos){
		File fileById = new File(VedioFileManagerDIR.getVedioPathById(fileInfos));
		File fileByName = new File(VedioFileManagerDIR.getVedioPathByName(fileInfos));
		// The id-based path wins when both files exist; the result is null when neither does.
		if(fileById.exists()){
			return fileById.getPath();
		}else if(fileByName.exists()){
			return fileByName.getPath();
		}
		return null;
	}
	
	public static boolean isFileExist(KdDocInfos fileInfos){
		File fileById = new File(VedioFileManagerDIR.getVedioPathById(fileInfos));
		File fileByName = new File(VedioFileManagerDIR.getVedioPathByName(fileInfos));
		if(fileById.exists() || fileByName.exists()){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Same base name as the final path but with ".tmp" in place of the extension, e.g. id "a1"
	 * gives VEDIO_PATH + "a1.tmp".
	 */
	public static String getKdFileTmpPath(KdDocInfos info) {
		String name;
		if (info == null)
			return null;
		name = info.fileID;
		if (name == null)
			name = info.fileName;
		return VEDIO_PATH + name + ".tmp";
	}
	
	/**
	 * A null info is ignored, and renameDowloadedFile also skips null paths.
	 */
	public static void renameKdDowloadedFile(KdDocInfos fileInfos){
		if(fileInfos !=null){
			String originalPath = getKdFileTmpPath(fileInfos);
			String filePath = getKdFilePath(fileInfos);
			renameDowloadedFile(originalPath, filePath);
		}
	}
}
