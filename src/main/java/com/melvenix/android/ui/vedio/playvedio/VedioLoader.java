/*
 * Keeps one app-wide registry of video downloads. loadVedio binds a view holder to a file ID and,
 * unless that ID is empty or already downloading, hands a download task to VedioDownLoadEngin. The
 * static map from file ID to holder and the list of in-flight IDs are shared by every caller and
 * by the task callbacks. The callbacks look the holder up again on each event, so they reach
 * whichever holder is bound at that moment. A background poller started with the singleton stops
 * the engine's tasks and clears all this state once the activity from the latest loadVedio call is
 * destroyed.
 */
package com.melvenix.android.ui.vedio.playvedio;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.melvenix.android.domain.KdDocInfos;
import com.melvenix.android.ui.vedio.ui.TagViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 
 * Description:
 * app全局的视频下载！
 * 
 */

public class VedioLoader {
	private static Map<String, TagViewHolder> videMaps = new HashMap<String, TagViewHolder>();
	private static List<String> vedioDownLoadings = new ArrayList<String>();
	private static VedioLoader instance = null;
	private static Activity activity;
	private VedioLoader() {
		// This runs only when the singleton is first created, so only one poller thread exists.
		// The thread loops for the life of the process.
		new Thread(new ActivityLifeManager()).start();
	}
	class ActivityLifeManager implements Runnable{

		@Override
		public void run() {
			while (true) {
				//activity 为空的情况，acitivity在被收回之后会被设置成null
				if(activity!=null) {
					// Checked every 300 ms; only the activity from the most recent loadVedio call
					// is watched.
					if(activity.isDestroyed()) {
							VedioDownLoadEngin.getInstance().shutdownNowTask();
							videMaps.clear();
							vedioDownLoadings.clear();
							activity = null;
					}
				}
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
	private static synchronized void syncInit() {
		if (instance == null) {
			instance = new VedioLoader();
		}
	}
	public static VedioLoader getInstance() {
		if (instance == null) {
			syncInit();
		}
		return instance;
	}

	public void loadVedio(String url, KdDocInfos fileInfos,
			TagViewHolder holder, Context context, LoaderListener loaderListener) {
		activity = (Activity) context;
		// The holder is tagged and mapped before the duplicate check, so a holder rebound to a
		// file that is already downloading still gets that download's later callbacks.
		holder.setTag(fileInfos.fileID);
		videMaps.put(fileInfos.fileID, holder);
		if (TextUtils.isEmpty(fileInfos.fileID)
				|| vedioDownLoadings.contains(fileInfos.fileID))
			return;
		vedioDownLoadings.add(fileInfos.fileID);
		startLoad(url, fileInfos, context, loaderListener);
	}

	public void addViewMap(String id, TagViewHolder viewTag) {
		viewTag.setTag(id);
		videMaps.put(id, viewTag);
	}

	public TagViewHolder getViewHolder(String id) {
		return videMaps.get(id);
	}

	public List<String> getVedioDownLoadings() {
		return vedioDownLoadings;
	}

	private static void startLoad(String url, KdDocInfos fileInfos,
			Context context, LoaderListener loaderListener) {

		VedioDownLoadTask downloadTask = new VedioDownLoadTask(fileInfos, url,
				context);
		downloadTask.setTaskProgressCallback(new VedioDownLoadTask.TaskProgressCallback() {
			String id = "";

			@Override
			public void publishStart(KdDocInfos fileInfo) {
				TagViewHolder view = videMaps.get(fileInfo.fileID);
				// The tag check drops the event when this holder has since been tagged with
				// another file ID.
				if (view != null && fileInfo.fileID.equals(view.getTag())) {
					if (loaderListener != null) {
						loaderListener.onStart(view);
					}
				}
			}

			@Override
			public void onProgressUpdated(int percentProgress,
					KdDocInfos fileInfo) {
				id = fileInfo.fileID;
				TagViewHolder view = videMaps.get(fileInfo.fileID);
				if (view != null && fileInfo.fileID.equals(view.getTag())) {
					if (loaderListener != null) {
						loaderListener.onProgress(view, percentProgress);
					}
				}
			}

			@Override
			public void publishError(String fileId, String errorMsg) {
				id = fileId;
				vedioDownLoadings.remove(id);
				if (videMaps.get(id) != null) {
					if (loaderListener != null) {
						loaderListener.onFaild(videMaps.get(id), errorMsg);
					}
				}
			}

			@Override
			public void publishSuccess() {
				// publishSuccess gets no file info, so it uses the ID kept from the last progress
				// or error callback.
				vedioDownLoadings.remove(id);
				if (videMaps.get(id) != null) {
					if (loaderListener != null) {
						loaderListener.onFinish(videMaps.get(id));
					}
				}
			}
		});
		VedioDownLoadEngin.getInstance().executeTask(downloadTask);

	}

	public interface LoaderListener {
		void onStart(TagViewHolder holder);

		void onFaild(TagViewHolder holder, String msg);

		void onProgress(TagViewHolder holder, int progress);

		void onFinish(TagViewHolder holder);
	}

}
