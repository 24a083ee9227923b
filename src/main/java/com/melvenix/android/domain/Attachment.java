/*
 * Metadata for a file attachment: id, name, type, URLs, sizes, times, download count, source and
 * local path. It is built from API JSON, from Gson JSON in cursor rows, or from a Parcel. The
 * cursor factories overlay values taken from separate columns onto the stored JSON. writeToParcel
 * and CREATOR must handle the fields in exactly the same order and with the same types.
 */
package com.melvenix.android.domain;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.melvenix.android.data.BaseType;

import java.io.Serializable;

import org.json.JSONObject;

public class Attachment extends BaseType implements Parcelable,Serializable {
	public String getThumbUrl() {
		return thumbUrl;
	}

	public void setThumbUrl(String thumbUrl) {
		this.thumbUrl = thumbUrl;
	}

	public long getFileTime() {
		return fileTime;
	}

	public void setFileTime(long fileTime) {
		this.fileTime = fileTime;
	}

	//文件ID
	private String fileId;
	//文件名
	private String fileName;
	//内容类型
	private String contentType;
	//地址
	private String url;
	//图片地址
	private String thumbUrl;
	//文件时间
	private long fileTime;
	//下载次数
	private int downCount;
	//微博ID
	private String timeline_id;
	//特殊来源
	private String from;
	//本地路径
	private String localPath;
	//所属网络
	private String network;
	//文件大小
	private long fileSize;
	//时间
	private long uploadTime;
	//下载时间
	private String downloadTime;

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileId() {
		return fileId;
	}

	public void setFileId(String fileId) {
		this.fileId = fileId;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public long getUploadTime() {
		return uploadTime;
	}

	public void setUploadTime(long uploadTime) {
		this.uploadTime = uploadTime;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public int getDownCount() {
		return downCount;
	}

	public void setDownCount(int downCount) {
		this.downCount = downCount;
	}

	public String getTimeline_id() {
		return timeline_id;
	}

	public void setTimeline_id(String timeline_id) {
		this.timeline_id = timeline_id;
	}
	
	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}
	
	public String getLocalPath() {
		return localPath;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}
	
	public String getNetwork() {
		return network;
	}

	public void setNetwork(String network) {
		this.network = network;
	}

	public String getDownloadTime() {
		return downloadTime;
	}

	public void setDownloadTime(String downloadTime) {
		this.downloadTime = downloadTime;
	}

	/**
	 * Only the API fields are read here. The JSON key "downloadCount" fills downCount, while
	 * thumbUrl, fileTime, timeline_id, from, localPath, network and downloadTime keep their
	 * defaults.
	 */
	public Attachment(JSONObject json) {
		fileId = json.optString("fileId");
		fileName = json.optString("fileName");
		contentType = json.optString("contentType");
		url = json.optString("url");
		downCount = json.optInt("downloadCount");
		fileSize = json.optLong("fileSize");

		// uploadTime arrives as text. The literal text "null" or an empty value becomes 0;
		// anything else is parsed as a long, for example "1500000000000". Text that is not numeric
		// throws NumberFormatException out of the constructor.
		if (!json.optString("uploadTime").equals("null") && !json.optString("uploadTime").equals("")) {
			uploadTime = Long.parseLong(json.optString("uploadTime"));
		} else {
			uploadTime = 0;
		}
	}

	public Attachment() {

	}

	@Override
	public int describeContents() {
		// Reports that the parcel holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This write order is the parcel layout. createFromParcel reads fileName, fileId, url,
		// contentType, downCount, fileSize, uploadTime, localPath, network, thumbUrl, fileTime,
		// timeline_id, from and downloadTime in the same sequence, so a new field must be added at
		// the same position in both places.
		dest.writeString(fileName);
		dest.writeString(fileId);
		dest.writeString(url);
		dest.writeString(contentType);

		// downCount is written as an int and fileSize and uploadTime as longs, and they must be
		// read back with the matching types. A mismatch shifts every later read.
		dest.writeInt(downCount);
		dest.writeLong(fileSize);
		dest.writeLong(uploadTime);
		dest.writeString(localPath);
		dest.writeString(network);
		dest.writeString(thumbUrl);
		dest.writeLong(fileTime);
		dest.writeString(timeline_id);
		dest.writeString(from);
		dest.writeString(downloadTime);
	}

	/**
	 * Android looks up this static field, by the name CREATOR, to rebuild Attachment instances
	 * from a Parcel.
	 */
	public static final Parcelable.Creator<Attachment> CREATOR = new Creator<Attachment>() {
		@Override
		public Attachment[] newArray(int size) {
			return new Attachment[size];
		}

		@Override
		public Attachment createFromParcel(Parcel source) {
			// Starts from the empty constructor and restores each field through its setter, in
			// write order.
			Attachment attachment = new Attachment();
			attachment.setFileName(source.readString());
			attachment.setFileId(source.readString());
			attachment.setUrl(source.readString());
			attachment.setContentType(source.readString());

			attachment.setDownCount(source.readInt());
			attachment.setFileSize(source.readLong());
			attachment.setUploadTime(source.readLong());
			attachment.setLocalPath(source.readString());
			attachment.setNetwork(source.readString());
			attachment.setThumbUrl(source.readString());
			attachment.setFileTime(source.readLong());
			attachment.setTimeline_id(source.readString());
			attachment.setFrom(source.readString());
			attachment.setDownloadTime(source.readString());
			return attachment;
		}
	};

	/**
	 * Gson maps JSON keys to the private field names, so the key here is "downCount", not the
	 * API's "downloadCount".
	 */
	public static Attachment fromJson(String json) {
		Gson gson = new Gson();
		Attachment attachment = gson.fromJson(json, Attachment.class);
		return attachment;
	}

	/**
	 * The "downloadTime" column replaces whatever downloadTime the stored JSON held.
	 */
	public static Attachment fromDocumentCursor(Cursor cursor) {
		String json = cursor.getString(cursor.getColumnIndex("json"));
		Gson gson = new Gson();
		Attachment attachment = gson.fromJson(json, Attachment.class);
		String downloadTime = cursor.getString(cursor.getColumnIndex("downloadTime"));
		attachment.setDownloadTime(downloadTime);
		return attachment;
	}

	/**
	 * The values from the timelineId, realName and comeFrom columns replace the JSON values for
	 * timeline_id, localPath and from. The local path is taken from the realName column.
	 */
	public static Attachment fromAttachmentCursor(Cursor cursor) {
        String json = cursor.getString(cursor.getColumnIndex("json"));
		Gson gson = new Gson();
		Attachment attachment = gson.fromJson(json, Attachment.class);
        String timeline_id = cursor.getString(cursor.getColumnIndex("timelineId"));
		String localPath = cursor.getString(cursor.getColumnIndex("realName"));
        String from = cursor.getString(cursor.getColumnIndex("comeFrom"));
        String downloadTime = cursor.getString(cursor.getColumnIndex("downloadTime"));
        attachment.setTimeline_id(timeline_id);
        attachment.setLocalPath(localPath);
        attachment.setFrom(from);
		attachment.setDownloadTime(downloadTime);
		return attachment;
	}
}
