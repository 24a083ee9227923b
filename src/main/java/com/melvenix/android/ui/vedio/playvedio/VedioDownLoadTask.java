/*
 * Downloads one file over HTTP POST into a temporary path, reporting start, progress, success and
 * failure through a Handler to an optional TaskProgressCallback. run() executes on a pool thread
 * and sends message codes that handleMessage turns into callback calls on the Handler's thread.
 * Progress reaching 100% triggers renaming the temp file to its final name. killTask sets a flag,
 * checked after each chunk, that aborts the download and deletes the partial file.
 */
package com.melvenix.android.ui.vedio.playvedio;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import ch.boye.httpclientandroidlib.HttpEntity;
import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.client.methods.HttpPost;
import ch.boye.httpclientandroidlib.entity.StringEntity;

import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.domain.KdDocInfos;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.download.ProgressData;
import com.dornemex.eas.eclite.support.net.HttpRemoter;
import com.dornemex.emp.shell.module.ShellSPConfigModule;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

import util.Util;

public class VedioDownLoadTask implements Runnable {
	private static final int FAILD = 0;
	private static final int SUCCESS = 1;
	private static final int PROGRESS = 2;
	private static final int START = 3;
	private ProgressData.ProgressDataBuilder builder;
	TaskProgressCallback taskProgressCallback;

	public KdDocInfos fileInfos;
	private String actionPath;
	private Context context;
	private boolean isCuntinue = true;
	public interface TaskProgressCallback {
		public void onProgressUpdated(int progress, KdDocInfos kdDocInfos);

		public void publishSuccess();

		public void publishError(String fileId, String errorMsg);

		public void publishStart(KdDocInfos kdDocInfo);
	}

	/**
	 * Created with the no-argument constructor, so it binds to the Looper of the thread that
	 * builds the task; that thread must have one, and all callbacks run there.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case START:
				if (taskProgressCallback != null) {
					taskProgressCallback.publishStart(fileInfos);
				}
				break;
			case PROGRESS:
				// Reads the shared builder when the message is handled, so it reports the latest
				// byte count rather than the count at the time the message was sent.
				publishProgress(builder.create());
				break;
			case SUCCESS:
				if (taskProgressCallback != null) {
					taskProgressCallback.publishSuccess();
				}
				break;
			case FAILD:
				if (taskProgressCallback != null) {
					taskProgressCallback.publishError(fileInfos.fileID,
							"download faild!");
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	public VedioDownLoadTask(KdDocInfos fileInfos, String _actionPath,
			Context context) {
		this.fileInfos = fileInfos;
		this.actionPath = _actionPath;
		this.context = context;
	}

	@Override
	public void run() {
		// START is posted before the request, so the callback hears of the task even if the
		// request fails.
		handler.sendEmptyMessage(START);
		builder = new ProgressData.ProgressDataBuilder();
		JSONObject jsonObject = new JSONObject();
		InputStream inStream = null;
		FileOutputStream fos = null;
		String path = VedioFileManagerDIR.getKdFileTmpPath(fileInfos);
		String sendURL = actionPath;

		HttpPost post = new HttpPost(sendURL);
		try {

			// The openToken header is omitted for files flagged isQing.
			if (!fileInfos.isQing) {
				post.addHeader("openToken", HttpRemoter.openToken);
			}
			post.setHeader("Content-Type", "application/json");
			// Identity encoding keeps the entity length equal to the bytes written, which the
			// progress percentage depends on.
			post.setHeader("Accept-Encoding", "identity");
			jsonObject.put("fileId", fileInfos.fileID);
			jsonObject.put("networkId", UserPrefs.getNetworkId());
			post.setEntity(new StringEntity(jsonObject.toString(), "UTF-8"));
			HttpResponse res = HttpRemoter.getOpenRemoter().getHttpClient()
					.execute(post);
			HttpEntity httpEntity = res.getEntity();

			// A missing body or a non-200 status fails without creating or touching the temp file.
			if (httpEntity == null
					|| res.getStatusLine().getStatusCode() != 200) {
				handler.sendEmptyMessage(FAILD);
				return;
			}

			// Parent directories are created, any old temp file is deleted, and a new empty one is
			// created.
			File file_ = new File(path);
			file_.getParentFile().mkdirs();
			if (file_.exists()) {
				file_.delete();
			}
			new File(path).createNewFile();
			inStream = httpEntity.getContent();
			fos = new FileOutputStream(path);
			byte[] buff_ = new byte[1 * 1024 * 1024];
			byte[] swap_ = new byte[1 * 1024 * 1024];
			long totalSize = httpEntity.getContentLength(), cur = 0;
			// An unknown (-1) or zero content length shows a toast and becomes a failure through
			// the catch block, which deletes the temp file.
			if (totalSize <= 0) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						ToastUtils.showMessage(context,
								R.string.file_error_not_download);
					}
				});
				throw new IOException();
			}
			int len = 0;
			while ((len = inStream.read(buff_)) != -1) {
				// When the shell config's open mode is on and the path is not a picture, each byte
				// is written bitwise inverted, e.g. 0x0F becomes 0xF0; otherwise bytes are written
				// as read.
				if (ShellSPConfigModule.getInstance().getWpsOpenMode()
						&& !Util.isPicture(path)) {
					// store the bytes inverted
					for (int i = 0; i < len; ++i) {
						swap_[i] = (byte) ~buff_[i];
					}
					fos.write(swap_, 0, len);

				} else {
					fos.write(buff_, 0, len);
				}
				cur += len;
				builder.set(cur, totalSize);
				handler.sendEmptyMessage(PROGRESS);
				// Each chunk of up to 1 MiB is followed by a 150 ms pause, and the stop flag is
				// checked only after that.
				Thread.sleep(150);
				if (!isCuntinue) {
					throw new Exception();
				}
			}
			handler.sendEmptyMessage(SUCCESS);
		} catch (Exception e) {
			e.printStackTrace();
			if (new File(path).exists()) {
				new File(path).delete();
			}
			handler.sendEmptyMessage(FAILD);
		} finally {
			// Aborting and releasing the request frees the connection on every path before the
			// streams are closed.
			try {
				post.abort();
				post.releaseConnection();
				if (fos != null)
					fos.close();
				if (inStream != null)
					inStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void publishProgress(ProgressData progressData) {
		// The percentage uses truncating integer division: 524288 of 1048576 bytes gives 50, and
		// only a complete download gives 100.
		int publishProgress = (int) (progressData.getCurrent() * 100 / progressData
				.getTotal());
		if (taskProgressCallback != null) {
			taskProgressCallback.onProgressUpdated(publishProgress, fileInfos);
		}

		// Reaching 100 moves the .tmp file to its final id-and-extension name; this runs in
		// handler order ahead of the SUCCESS message, so the rename is attempted before
		// publishSuccess.
		if (publishProgress == 100) {
			VedioFileManagerDIR.renameKdDowloadedFile(fileInfos);
		}
	}

	public void setTaskProgressCallback(
			TaskProgressCallback taskProgressCallback) {
		this.taskProgressCallback = taskProgressCallback;
	}
	/**
	 * Takes effect only at the next chunk boundary inside run().
	 */
	public void killTask(){
		isCuntinue = false;
	}
}
