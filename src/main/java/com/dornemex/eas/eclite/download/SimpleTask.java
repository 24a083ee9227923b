/*
 * Downloads one cloud document to its temp path and reports byte progress through the task
 * callbacks. A blank fileID means a GET of the direct download URL. Otherwise it POSTs JSON
 * carrying the file id and network id to the server address plus actionPath, with a token header.
 * The body is streamed in 20 KB chunks, and setting isStop from doCancleTask ends the copy early.
 */
package com.dornemex.eas.eclite.download;

import android.content.Context;

import com.melvenix.android.config.MelvenixConfiguration;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.domain.KdDocInfos;
import com.melvenix.android.packet.account.AccountBusinessPacket;
import com.dornemex.eas.eclite.support.net.HttpRemoter;
import com.dornemex.eas.eclite.support.net.okHttp.HttpRequest;
import com.dornemex.eas.eclite.support.net.okHttp.HttpResponse;
import com.dornemex.eas.eclite.support.net.okHttp.OkHttpModle;
import com.dornemex.eas.eclite.ui.utils.StringUtils;
import com.dornemex.emp.shell.module.ShellSPConfigModule;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import util.Util;

public class SimpleTask extends Task {
    private volatile boolean isStop = false;
    private Context context;
    private String actionPath;

    public SimpleTask(KdDocInfos fileInfos, String taskKey, Context context) {
	super(fileInfos, taskKey);
	this.context = context;
    }

    public SimpleTask(KdDocInfos fileInfos, String taskKey, String actionPath,
	    Context context) {
	super(fileInfos, taskKey);
	this.actionPath = actionPath;
	this.context = context;
    }

    /**
     * Only raises the flag; the copy loop in downloadFileFromCloud checks it after each read.
     */
    @Override
    protected void doCancleTask() {
	isStop = true;
    }

    /**
     * Expects the KdDocInfos passed to the constructor as the task params; the returned empty
     * string is the task result.
     */
    @Override
    protected Object doInBackground(Object params) {
	downloadFileFromCloud((KdDocInfos) params);
	return "";
    }

    public void downloadFileFromCloud(final KdDocInfos fileInfos) {
	ProgressData.ProgressDataBuilder builder = new ProgressData.ProgressDataBuilder();
	String path = AccountBusinessPacket.getKdFileTmpPath(fileInfos);
	// Each override checks the same condition, a blank fileID, so URL, method and body stay
	// consistent. The JSON body is built only for the POST case, and form data is never supplied.
	HttpRequest httpRequest = new HttpRequest() {
	    @Override
	    public String getUrl() {
		return StringUtils.isBlank(fileInfos.fileID) ? fileInfos.fileDownloadUrl : MelvenixConfiguration.getMelveNixIp() + actionPath;
	    }

	    @Override
	    public Methed getMethed() {
		return StringUtils.isBlank(fileInfos.fileID) ? Methed.GET	 : Methed.POST;
	    }

	    @Override
	    public FORM_JSON getPostWay() {
		return HttpRequest.FORM_JSON.JSON;
	    }

	    @Override
	    public String getJsonDate() {
		JSONObject jsonObject = null;
		try {
		    jsonObject = new JSONObject();
		    jsonObject.put("fileId", fileInfos.fileID);
		    jsonObject.put("networkId", UserPrefs.getNetworkId());
		} catch (JSONException e) {
		    e.printStackTrace();
		}
		return jsonObject == null ? "" : jsonObject.toString();
	    }

	    @Override
	    public Map<String, String> getFormDate() {
		return null;
	    }
	};

	try {
	    // The client is a shared singleton, so headers are reset before the agent, and the token
	    // when needed, are added for this request.
	    OkHttpModle.getSingleton().clearHeads();
	    OkHttpModle.getSingleton().addHeads("User-Agent",
		    HttpRemoter.genUserAgentHeader());

	    if (!StringUtils.isBlank(fileInfos.fileID)) {
		OkHttpModle.getSingleton().addHeads("openToken",
			HttpRemoter.openToken);
	    }
	    HttpResponse httpResponse = new HttpResponse();
	    OkHttpModle.getSingleton().downLoadFiel(httpRequest, httpResponse);
	    // Anything other than a stream with status 200 is reported as an error, and no file is
	    // written.
	    if (httpResponse.fileStream != null
		    && httpResponse.code == 200) {
		File file = new File(path);
		// Creates missing parent directories, then replaces any stale file at the same path.
		file.getParentFile().mkdirs();
		if (file.exists()) {
		    file.delete();
		}
		new File(path).createNewFile();
		InputStream inputStream = httpResponse.fileStream;
		FileOutputStream fos = new FileOutputStream(path);
		byte[] buffer = new byte[1024 * 20];
		byte[] oBuff = new byte[1024 * 20];
		// A length of zero or less means the server gave no usable size, which switches progress
		// reporting to the single final update below.
		long fileLength = httpResponse.contentLenght;
		long readLength = 0;
		int count = 0;
		// Stops at end of stream or once cancelled. Pause handling is delegated to judgeNeedPause
		// on each chunk.
		while (((count = inputStream.read(buffer)) != -1) && !isStop) {
		    judgeNeedPause();
		    // non-picture files are stored bit-inverted in this mode
		    if (ShellSPConfigModule.getInstance().getWpsOpenMode()
		            && (!Util.isPicture(path))) {
		        for (int i = 0; i < count; i++) {
		            oBuff[i] = (byte) (~buffer[i]);
		        }
		        fos.write(oBuff, 0, count);
		    } else {
		        fos.write(buffer, 0, count);
		    }
		    readLength += count;
		    // With a known length of 50000 and full 20480-byte reads, updates report 20480, 40960
		    // and then 50000 of 50000.
		    if (fileLength > 0) {
			builder.set(readLength, fileLength);
			publishProgress(builder.create());
		    }
		}

		// Only when the stream really ended, not on cancellation, and only when the size was
		// unknown: it reports a synthetic 100 of 100.
		if (count == -1 && fileLength <= 0) {
		    builder.set((long) 100, (long) 100);
		    publishProgress(builder.create());
		}

		fos.close();
		inputStream.close();
	    } else {
		publishError("download faild!");
	    }

	} catch (Exception e) {
	    e.printStackTrace();
	    // Removes any partial file, so a failed download leaves nothing at the temp path.
	    if (new File(path).exists()) {
		new File(path).delete();
	    }
	    publishError("download faild!");
	}
    }
}
