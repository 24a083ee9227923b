/*
 * Loads the locally stored custom emotion records and uploads local image files, and reports each
 * outcome to registered clients through BaseModel's notifyAllClients. Each operation posts an
 * UpdateType with positional arguments, and notifyClient unpacks those arguments into the matching
 * ICallback method, so the argument order in every notifyAllClients call must match the casts
 * there. Counting and existence checks query EmotionDataHelper and return on the calling thread.
 * Listing runs as a concurrent task, and uploading queues one request per file.
 */
package com.melvenix.android.ui.model;

import android.os.Message;

import ch.boye.httpclientandroidlib.util.TextUtils;

import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.dao.EmotionDataHelper;
import com.melvenix.android.data.dataitem.CustomEmotionDataItem;
import com.melvenix.android.data.dataitem.IEmotionDataItem;
import com.melvenix.android.domain.EmotionDBEntity;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.network.GJHttpCallBack;
import com.melvenix.android.network.HttpManager;
import com.melvenix.android.network.TaskManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.packet.HttpClientMultipartUploadPacket;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import oauth.signpost.http.HttpParameters;

/**
 * 新增/编辑模块的业务逻辑处理层
 */
public class EmotionEditModel extends
		BaseModel<EmotionEditModel.ICallback, EmotionEditModel.UpdateType> {

	@Override
	protected void notifyClient(ICallback iCallback, UpdateType updateType,
			Object... args) {
		// Arguments are cast by position. List success expects a List of IEmotionDataItem and then
		// a String base URL, and upload success expects two Strings. A mismatch fails at runtime
		// with ClassCastException.
		switch (updateType) {
		case GET_EMOTION_ITEM_LIST_SUCCESS:
			iCallback.onGetEmotionItemListSuccess((List<IEmotionDataItem>) args[0], (String)args[1]);
			break;
		case GET_EMOTION_ITEM_LIST_FAIL:
			iCallback.onGetEmotionItemListFail();
			break;
		case UPLOAD_FILE_TO_SERVER_SUCCESS:
			iCallback.onUploadFileToServerSuccess((String) args[0], (String) args[1]);
			break;
		case UPLOAD_FILE_TO_SERVER_FAIL:
			iCallback.onUploadFileToServerFail();
			break;
		}
	}

	@Override
	protected void handleMsg(Message msg) {
	}
	
	/**
	 * 描述：获取自定义表情的记录数
	 *
	 * @return
	 */
	public int getCustomEmotionItemCount() {
		// Counts only rows stored under pack key "0", which is the same key isEmotionExist and
		// getCustomEmotionItemList pass, so the count, the existence check and the list all see
		// the same set of rows.
		EmotionDataHelper dataHelper = new EmotionDataHelper(MelvenixApplication.getContext());
		return dataHelper.queryCountByEmotionPack("0", null);
	}
	
	/**
	 * 描述：根据FileId检查当前文件在数据库中存在与否
	 *
	 * @param fileId
	 * @return
	 */
	public boolean isEmotionExist(String fileId) {
		EmotionDataHelper dataHelper = new EmotionDataHelper(MelvenixApplication.getContext());
		return dataHelper.queryEmotionExistByPack(fileId, "0", null);
	}

	/**
	 * 描述：获取自定义表情列表
	 *
	 */
	public void getCustomEmotionItemList() {
		// The anonymous task holds the list and the base URL as fields so that run, which fills
		// them, and success, which reports them, share that state. Each call creates a new task
		// and a new list, so results from repeated calls never mix.
		TaskManager.runInConcurrentTaskManager(null, new TaskManager.TaskRunnable() {
			List<IEmotionDataItem> dataItems = new ArrayList<IEmotionDataItem>();
			String baseUrl = "";
			@Override
			public void success(Object obj) {
				notifyAllClients(UpdateType.GET_EMOTION_ITEM_LIST_SUCCESS, dataItems, baseUrl);
			}

			@Override
			public void run(Object obj) throws AbsException {
				// The base URL is fetched with an empty id and reported to clients alongside the
				// list rather than being stored in the items.
				baseUrl = ImageLoaderUtils.getDocumentPicUrl("", null);
				EmotionDataHelper dataHelper = new EmotionDataHelper(MelvenixApplication.getContext());
				List<EmotionDBEntity> emotionDBEntityList = dataHelper.queryAllByEmotionPack("0", null);
				// A null query result leaves the list empty and still ends in a success
				// notification with zero items, not a failure.
				if (emotionDBEntityList != null) {
					for (EmotionDBEntity db : emotionDBEntityList) {
						dataItems.add(new CustomEmotionDataItem(db));
					}
				}
			}

			// Clients get no arguments here, so the AbsException that ended run is not passed on.
			@Override
			public void fail(Object obj, AbsException ae) {
				notifyAllClients(UpdateType.GET_EMOTION_ITEM_LIST_FAIL);
			}
		});
	}



	/**
	 * 描述：收集路径非空且存在的本地图片文件，逐个上传到服务器
	 *
	 * @param filePaths
	 */
	public void uploadFile(List<String> filePaths) {
		// A null list throws NullPointerException. Blank paths and paths to missing files are
		// skipped without notice, so an empty or fully filtered list sends no request and notifies
		// no client.
		List<File> files = new ArrayList<File>();
		for (String filePath : filePaths) {
			if (!TextUtils.isEmpty(filePath)) {
				File file = new File(filePath);
				if (file.exists()) {
					files.add(file);
				}
			}
		}
		for (final File file : files) {
			HttpParameters.FileParameter fileParameter = new HttpParameters.FileParameter();
			// The MIME type depends only on the extension, compared case-insensitively.
			// "Smile.GIF" gives image/gif, while "a.png" or a name with no extension falls back to
			// image/jpeg.
			fileParameter.fileType = file.getName().toLowerCase().endsWith(".gif") ? "image/gif" : "image/jpeg";
			fileParameter.path = file.getPath();
			fileParameter.name = file.getName();
			// Each file becomes its own upload request, so clients receive one success or failure
			// notification per file. On success they get the file name, captured through the final
			// loop variable, and the id read from the packet's mID.
			HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(new HttpClientMultipartUploadPacket(fileParameter, ""),
					MelvenixApplication.getContext(), new GJHttpCallBack<HttpClientMultipartUploadPacket>() {
						@Override
						public void onSuccess(int requestId, HttpClientMultipartUploadPacket packet) {
							notifyAllClients(UpdateType.UPLOAD_FILE_TO_SERVER_SUCCESS, file.getName(), packet.mID);
						}

						@Override
						public void onFail(int requestId, HttpClientMultipartUploadPacket packet, AbsException e) {
							notifyAllClients(UpdateType.UPLOAD_FILE_TO_SERVER_FAIL);
						}
					});
		}
	}

	/**
	 * 各种调用类型
	 */
	public enum UpdateType {
		GET_EMOTION_ITEM_LIST_SUCCESS,
		GET_EMOTION_ITEM_LIST_FAIL,
		UPLOAD_FILE_TO_SERVER_SUCCESS,
		UPLOAD_FILE_TO_SERVER_FAIL
	}

	/**
	 * 调用接口
	 */
	public interface ICallback {
		/**
		 * 获取表情品列表成功
		 * @param result 表情品列表数据
         * @param baseUrl 表情品图片基础地址
         */
		void onGetEmotionItemListSuccess(List<IEmotionDataItem> result, String baseUrl);
		/**
		 * 获取表情品列表失败
		 */
		void onGetEmotionItemListFail();

		/**
		 * 上传表情品到服务器成功
         * @param filePath 本地表情品文件路径
         * @param fileId 文件ID
         */
		void onUploadFileToServerSuccess(String filePath, String fileId);

		/**
		 * 上传表情品到服务器失败
		 */
		void onUploadFileToServerFail();
	}
}
