/*
 * Shows the user's recent documents in a list fetched from the server's showmydoc endpoint. Header
 * rows open the document helper chat or the upload, download and favorites category screens. A
 * successful fetch is cached in a local table on a background thread, and a failed fetch falls
 * back to reading that cache. modeFlag switches between preview mode (tapping a row opens the
 * file) and send mode (under the "选择文件" title, tapping toggles a check and the send button returns
 * the checked files). Under the "选择文件播放" title (mBwpsShare) only ppt files are requested, and
 * picking one returns a local path or forwards the result of a download preview.
 */
package com.melvenix.android.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvenix.android.config.MelvenixConfiguration;
import com.melvenix.android.dao.MyFileRecentDaoHelper;
import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.domain.KdDirOrFile;
import com.melvenix.android.domain.KdDocInfos;
import com.melvenix.android.network.TaskManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.ui.MelveNixFragmentActivity2;
import com.melvenix.android.ui.adapter.KdFileListAdatper;
import com.melvenix.android.ui.view.LoadingFooter;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.AppOperationsUtil;
import com.melvenix.android.util.AsyncTaskUtils;
import com.melvenix.android.util.TrackUtil;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.message.openserver.MyFileRequest;
import com.dornemex.eas.eclite.message.openserver.MyFileResponse;
import com.dornemex.eas.eclite.ui.FilePreviewActivity;
import com.dornemex.eas.eclite.ui.FileShareActivity;
import com.dornemex.eas.eclite.ui.utils.DocFileUtil;
import com.dornemex.eas.eclite.ui.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class MyFileActivity extends MelveNixFragmentActivity2 {

	/**
	 * Request code for the category screens outside the ppt flow; an OK result's "fileList" extra
	 * is copied into this activity's own result.
	 */
	public static final int REQUESTCODE = 100;
	public static final String DOCUMENT_HELPER_ID = "XT-0060b6fb-b5e9-4764-a36d-e3be66276586";
	/**
	 * Request code for the ppt flow; any OK result under it is handed straight back to this
	 * activity's caller.
	 */
	private static final int REQ_SHAREFILE_INFO = 4;
	private ListView listview;
	private KdFileListAdatper fileListAdapter;
	private RelativeLayout fileToPc;
	private RelativeLayout fileUpLoad;
	private RelativeLayout fileDownLoad;
	private RelativeLayout fileCollection;
	private LoadingFooter mLoadingFooter;
	private boolean modeFlag;// true为预览模式，false为发送模式
	private String titleName = "";
	private TextView btn_send;
	private LinearLayout linear_send;
	private LinearLayout linear_norecent_myfile;
	/**
	 * Written by the worker in initRecentFile's run and read later in its success callback.
	 */
	private MyFileResponse resp;
	/**
	 * Backing list of the adapter; because of the header view, list position p maps to index p - 1
	 * here.
	 */
	private List<KdDirOrFile> dirOrFiles = new ArrayList<KdDirOrFile>();
	private MyFileRecentDaoHelper myfiledaohelper;
	/**
	 * Reused buffer of the non-null file infos from a fetch, cleared before each refill and then
	 * passed to the cache.
	 */
	private List<KdDocInfos> list_fielInfos = new ArrayList<KdDocInfos>();

	/**
	 * Replaced wholesale by the cache query in getRecentData.
	 */
	private List<KdDocInfos> list_saved_fileInfos = new ArrayList<KdDocInfos>();
	private boolean mBwpsShare;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The steps run in dependency order: views must exist before listeners are attached, and
		// the DAO helper must exist before the fetch, whose failure path queries it.
		setContentView(R.layout.act_myfile);
		initActionBar(this);
		initViews();
		initDB();
		initViewsEvent();
		initRecentFile();
	}

	public void initViews() {
		View headview = LayoutInflater.from(this).inflate(R.layout.myfile_listheadr, null);
		fileToPc = (RelativeLayout) headview.findViewById(R.id.myfile_topc);
		fileUpLoad = (RelativeLayout) headview.findViewById(R.id.myfile_upload);
		fileDownLoad = (RelativeLayout) headview.findViewById(R.id.myfile_download);
		fileCollection = (RelativeLayout) headview.findViewById(R.id.myfile_collection);
		linear_norecent_myfile = (LinearLayout) headview.findViewById(R.id.myfile_norecent_layout);
		listview = (ListView) findViewById(R.id.myfile_recent_list);
		btn_send = (TextView) findViewById(R.id.myfile_sendFileBtn);
		linear_send = (LinearLayout) findViewById(R.id.myfile_linear_sendfile);
		// Added with isSelectable false, so the header takes no clicks but still occupies list
		// position 0.
		listview.addHeaderView(headview, null, false);
		mLoadingFooter = new LoadingFooter(this);
		listview.addFooterView(mLoadingFooter.getView(), null, false);
		// titleName must already be set when this runs; the choose-file and play titles hide the
		// PC transfer row and create the adapter with its flag set to true.
		if (getResources().getString(R.string.choose_file).equals(titleName)
				|| "选择文件播放".equals(titleName)) {
			fileToPc.setVisibility(View.GONE);
			fileListAdapter = new KdFileListAdatper(this, dirOrFiles, true);
		} else {
			fileListAdapter = new KdFileListAdatper(this, dirOrFiles, false);
		}
		listview.setAdapter(fileListAdapter);
	}

	private void initDB() {
		myfiledaohelper = new MyFileRecentDaoHelper("");
	}

	/**
	 * Writes the list under the given type on a background thread and sets the AppPrefs saved flag
	 * only after the save call returns.
	 */
	private void saveRecentDatas(final List<KdDocInfos> list_fileInfos, final String filetype) {
		AsyncTaskUtils.executeAsyncTask(new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				myfiledaohelper.saveKdFileInfos(list_fileInfos, filetype);
				AppPrefs.setIsMyFileSaved(true);
				return null;
			}
		});
	}

	/**
	 * Fallback used when the network fetch fails: reads every cached row on a worker and shows the
	 * result on success.
	 */
	private void getRecentData() {
		TaskManager.runInConcurrentTaskManager(null, new TaskManager.TaskRunnable<Object>() {

			@Override
			public void fail(Object data, AbsException exception) {
			}

			@Override
			public void run(Object data) throws AbsException {
				list_saved_fileInfos = myfiledaohelper.queryAll();
			}

			@Override
			public void success(Object data) {
				List<KdDirOrFile> list = new ArrayList<KdDirOrFile>();
				// Rows whose info is null are skipped, so the displayed count can be lower than
				// the number of cached rows.
				for (int i = 0; i < list_saved_fileInfos.size(); i++) {
					KdDirOrFile dirOrfile = new KdDirOrFile();
					dirOrfile.fileInfo = list_saved_fileInfos.get(i);
					if (dirOrfile.fileInfo != null) {
						list.add(dirOrfile);
					}
				}
				// Appends to whatever dirOrFiles already holds; if the combined list is empty, the
				// no-recent hint is shown instead of refreshing the list.
				dirOrFiles.addAll(list);
				if (!dirOrFiles.isEmpty()) {
					fileListAdapter.notifyDataSetChanged();
				} else {
					linear_norecent_myfile.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	private void initViewsEvent() {
		fileToPc.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				gotoDocumentHelper();
				TrackUtil.traceEvent(MyFileActivity.this,"myfile_extrans");
			}
		});
		fileUpLoad.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				gotoMyFileOperationClassifyActivity(getResources().getString(R.string.my_upload));
				TrackUtil.traceEvent(MyFileActivity.this,"app_dochelper_myupload");
			}
		});
		fileDownLoad.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				gotoMyFileOperationClassifyActivity(getResources().getString(R.string.my_download));
				TrackUtil.traceEvent(MyFileActivity.this,"myfile_download");
			}
		});
		fileCollection.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				gotoMyFileOperationClassifyActivity(getResources().getString(R.string.my_favorites));
				TrackUtil.traceEvent(MyFileActivity.this,"myfile_favorite");
			}
		});

		btn_send.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				shareAllSelectFile();
			}
		});
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position 0 is the list header
				if (position - 1 >= 0) {
					// Checks toggle only under the exact "选择文件" title in send mode, for example a
					// tap at position 3 toggles index 2. Every other tap opens a preview of that
					// row.
					if ("选择文件".equals(titleName) && !modeFlag) {
						setCheckList(view, position - 1);
					} else {
						gotoFilePreviewActivity(dirOrFiles.get(position - 1));
					}
				}
			}
		});
	}

	private void initRecentFile() {
		// The footer stays in the loading state until either callback sets it to TheEnd.
		mLoadingFooter.setState(LoadingFooter.State.Loading);
		TaskManager.runInConcurrentTaskManager(null, new TaskManager.TaskRunnable<Object>() {

			@Override
			public void fail(Object data, AbsException exception) {
				linear_norecent_myfile.setVisibility(View.VISIBLE);
				mLoadingFooter.setState(LoadingFooter.State.TheEnd);
				// Shows the hint and then tries the local cache, which can fill the list and
				// refresh it.
				getRecentData();
			}

			@Override
			public void run(Object data) throws AbsException {
				MyFileRequest request = new MyFileRequest(MelvenixConfiguration.ip,
						"/docrest/doc/user/showmydoc");
				try {
					// Requests only the first page of up to 50 recent items, with the desc flag
					// set and limited to the current network.
					request.setPageIndex(0);
					request.setPageSize(50);
					request.setNetworkId(UserPrefs.getNetworkId());
					request.setType("recent");
					request.setDesc(true);
					if (mBwpsShare) {// 只获取ppt文件
						request.setFileExt("ppt");
					}
					// If a JSONException is thrown here it is only printed, resp keeps its earlier
					// value, and success then checks that value.
					resp = ActivityIntentTools.operationFile(MyFileActivity.this, request);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void success(Object data) {
				// A missing response or a not-OK response shows the hint and leaves the current
				// list unchanged.
				if (resp != null && resp.isOk()) {
					if (resp.dirOrFiles != null && !resp.dirOrFiles.isEmpty()) {
						linear_norecent_myfile.setVisibility(View.GONE);
						dirOrFiles.clear();
						dirOrFiles.addAll(resp.dirOrFiles);
						fileListAdapter.notifyDataSetChanged();
						// Filtered ppt-only results are not cached, so the cache holds only
						// unfiltered recent lists.
						if (!mBwpsShare) {
							list_fielInfos.clear();
							for (int i = 0; i < dirOrFiles.size(); i++) {
								KdDocInfos fileInfo = dirOrFiles.get(i).fileInfo;
								if (fileInfo != null) {
									list_fielInfos.add(fileInfo);
								}
							}
							saveRecentDatas(list_fielInfos, "recent");
						}
					} else {
						linear_norecent_myfile.setVisibility(View.VISIBLE);
					}
				} else {
					// 请求失败，系统错误
					linear_norecent_myfile.setVisibility(View.VISIBLE);
				}
				mLoadingFooter.setState(LoadingFooter.State.TheEnd);
			}
		});
	}

	private void gotoDocumentHelper() {
		AppOperationsUtil.gotoPublicChatActivity(this, DOCUMENT_HELPER_ID, 1);
	}

	private void setCheckList(View view, int position) {
		// The check state lives in the icon's tag as a Boolean, and a missing tag counts as
		// unchecked.
		KdFileListAdatper.FileListViewHolder viewHolder = (KdFileListAdatper.FileListViewHolder) view.getTag();
		Object obj = viewHolder.ivFileCheck.getTag();
		boolean isCheck = false;
		if (null != obj) {
			isCheck = (Boolean) obj;
		}
		if (!isCheck) {
			// Indices are stored as strings, for example index 2 is stored as "2", so removal
			// matches by string equality.
			fileListAdapter.getCheckList().add(String.valueOf(position));
		} else {
			fileListAdapter.getCheckList().remove(String.valueOf(position));
		}
		// The icon and tag are flipped together so that the next tap reads the new state.
		viewHolder.ivFileCheck.setImageResource(isCheck ? R.drawable.file_select_uncheck
				: R.drawable.file_select_check);
		viewHolder.ivFileCheck.setTag(!isCheck);
	}

	public void gotoMyFileOperationClassifyActivity(String titleNames) {
		Intent intent = new Intent(this, FileShareActivity.class);
		// The category screen gets its own title plus this screen's title as "top_title".
		intent.putExtra("titleName", titleNames);
		intent.putExtra("top_title", titleName);
		// The check list and send button are shown there only when this screen is in send mode.
		if (modeFlag) {
			intent.putExtra("isShowCheckList", false);
			intent.putExtra("isShowSendBtn", false);
		} else {
			intent.putExtra("isShowCheckList", true);
			intent.putExtra("isShowSendBtn", true);
		}
		// The request code chosen here decides how onActivityResult forwards the child's result.
		if (mBwpsShare) {
			startActivityForResult(intent, REQ_SHAREFILE_INFO);
		} else {
			startActivityForResult(intent, REQUESTCODE);
		}
	}

	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		mTitleBar.setTitleBgColorAndStyle(R.color.file_common, false, true);
		mTitleBar.setSystemStatusBg(this);
		Intent intent = getIntent();
		if (null != intent) {
			// A data URI containing the "file800901" marker selects the fixed string title; any
			// other launch reads the "titleName" extra.
			if (intent.getData() != null
					&& !StringUtils.isBlank(intent.getData().toString())
					&& intent.getData().toString()
							.contains("file800901")) {
				titleName = getResources().getString(R.string.wodewenjian);
			} else {
				titleName = intent.getExtras().getString("titleName");
			}
		} else {
			titleName = "";
		}
		// This check, made once here, sets the ppt-only behaviour used by the fetch, the row taps
		// and the category launches.
		mBwpsShare = "选择文件播放".equals(titleName);
		mTitleBar.setTopTitle(titleName);
		mTitleBar.setRightBtnText(getResources().getString(R.string.preview_mode));
		mTitleBar.setTopRightClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Switching to preview hides the send bar and the checks; switching back restores
				// both, and notifyDataSetChanged redraws the rows.
				if (!modeFlag) {
					mTitleBar.setRightBtnText(getResources().getString(R.string.send_mode));
					modeFlag = true;
					linear_send.setVisibility(View.GONE);
					fileListAdapter.setShowCheck(false);
				} else {
					mTitleBar.setRightBtnText(getResources().getString(R.string.preview_mode));
					modeFlag = false;
					linear_send.setVisibility(View.VISIBLE);
					fileListAdapter.setShowCheck(true);
				}
				fileListAdapter.notifyDataSetChanged();
			}
		});
		// For any title other than choose_file the mode button is hidden and preview mode is
		// forced, so send mode is reachable only under choose_file, where it is the starting mode.
		if (!getResources().getString(R.string.choose_file).equals(titleName)) {
			mTitleBar.setRightBtnStatus(View.INVISIBLE);
			modeFlag = true;
		}
	}

	public void shareAllSelectFile() {
		Intent sharePic = new Intent();
		List<String> temp = fileListAdapter.getCheckList();
		List<KdDirOrFile> result = new ArrayList<KdDirOrFile>();
		KdDirOrFile file;
		int size = temp.size();
		// Each stored string is parsed back into an index, so ["0","2"] returns the first and
		// third rows in the order they were checked.
		for (int i = 0; i < size; i++) {
			file = dirOrFiles.get(Integer.parseInt(temp.get(i)));
			result.add(file);
		}
		// The cast works because ArrayList is Serializable; the caller receives the list under
		// "fileList".
		sharePic.putExtra("fileList", (Serializable) result);
		setResult(RESULT_OK, sharePic);
		finish();
	}

	private void gotoFilePreviewActivity(KdDirOrFile item) {
		if (item != null) {
			if (mBwpsShare) {
				// If a local copy exists its path is returned at once. Otherwise a preview with
				// startDownload set is launched under the ppt request code so that its OK result
				// is forwarded.
				String path = DocFileUtil.checkFileExisted(item);
				if (path != null) {
					Intent intent = new Intent();
					intent.putExtra("extra_share_file", path);
					setResult(RESULT_OK, intent);
					finish();
				} else {
					Intent i = new Intent(this, FilePreviewActivity.class);
					i.putExtra("previewfile", item.fileInfo);
					i.putExtra("titleName", titleName);
					i.putExtra("startDownload", true);
					startActivityForResult(i, REQ_SHAREFILE_INFO);
				}
			} else {
				// A plain preview that produces no result for this screen.
				Intent i = new Intent(this, FilePreviewActivity.class);
				i.putExtra("previewfile", item.fileInfo);
				startActivity(i);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Non-OK results are ignored, so cancelling a child screen leaves this screen open.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQ_SHAREFILE_INFO:
				setResult(RESULT_OK, data);
				finish();
				break;
			case REQUESTCODE:
				if (resultCode == RESULT_OK) {
					Intent sharePic = new Intent();
					// Null data leaves this screen open with no result set.
					if (null != data) {
						sharePic.putExtra("fileList",
								(Serializable) data.getExtras().get("fileList"));
						setResult(RESULT_OK, sharePic);
						finish();
					}
				}
				break;
			}
		}
	}
}
