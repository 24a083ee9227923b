/*
 * Shows one task's discussion screen. It loads the task by id, renders it in a list header, and
 * lists its comments as chat-style sessions that the user can extend with text, photos and videos.
 * Server comment pages and locally stored drafts are merged into mAllCommonSessionMap, and
 * addCommentData sorts that map and regroups it into the list builder's time-keyed TreeMap.
 * Outgoing messages are saved as drafts and shown at once, then posted; on success the session is
 * re-keyed under the server comment id, and on failure it is marked for resend. The task must be
 * loaded first, because initViewValue creates the session map and wires the input buttons.
 */
package com.melvenix.android.ui.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.manager.QrCodeTaskManager;
import com.google.zxing.qrinterface.IQrCodeResultCallBack;
import com.melvenix.android.config.RuntimeConfig;
import com.melvenix.android.dailog.DialogBottom;
import com.melvenix.android.dao.StatusDraftHelper;
import com.melvenix.android.dao.WorkDataHelper;
import com.melvenix.android.data.Category;
import com.melvenix.android.domain.Attachment;
import com.melvenix.android.domain.Comment;
import com.melvenix.android.domain.CommonSession;
import com.melvenix.android.domain.Draft;
import com.melvenix.android.domain.ImageUrl;
import com.melvenix.android.domain.Paging;
import com.melvenix.android.domain.StatusAttachment;
import com.melvenix.android.domain.Task;
import com.melvenix.android.exception.WeiboException;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.image.ImageUtils;
import com.melvenix.android.localTask.GJBaseTaskPacket;
import com.melvenix.android.network.GJHttpCallBack;
import com.melvenix.android.network.GJHttpEngineManager;
import com.melvenix.android.network.HttpClientKDCommonGetPacket;
import com.melvenix.android.network.HttpClientKDCommonPostPacket;
import com.melvenix.android.network.HttpManager;
import com.melvenix.android.network.TaskManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.packet.HttpClientMultipartUploadPacket;
import com.melvenix.android.packet.HttpClientUpdateCommentPacket;
import com.melvenix.android.packet.status.StatusBusinessPacket;
import com.melvenix.android.packet.task.TaskBusinessPacket;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.activity.MultiImagesFrameActivity;
import com.melvenix.android.ui.activity.StatusNewActivity;
import com.melvenix.android.ui.activity.TimelineMoreAttachmentsActivity;
import com.melvenix.android.ui.adapter.SessionAdapter;
import com.melvenix.android.ui.view.ExpressionView;
import com.melvenix.android.ui.view.HighLightTextView;
import com.melvenix.android.ui.view.MultExpressionView;
import com.melvenix.android.ui.view.SessionListBuilder;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.ExpressionUtil;
import com.melvenix.android.util.FileUtils;
import com.melvenix.android.util.StringUtils;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.Utils;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.ui.image.lib.ImageUitls;
import com.dornemex.eas.eclite.ui.utils.Base64;
import com.dornemex.eas.eclite.ui.utils.DateUtil;
import com.dornemex.eas.eclite.ui.utils.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.TreeMap;

import oauth.signpost.http.HttpParameters;

import org.json.JSONArray;

import ru.truba.touchgallery.bean.Picture;

/**
 * An Activity despite its name. It implements the session adapter's row callbacks, the list
 * builder's paging callbacks (loadNewMsg, loadOldMsg, initMsgListData) and the click handler for
 * the header and input-bar buttons.
 */
public class DiscussTaskFragment extends SwipeBackActivity implements
		SessionAdapter.OnSessionEventListener, SessionListBuilder.SessionListBuilderEvent, View.OnClickListener {
	/**
	 * Intent extra keys. initDatas reads them, and the title bar writes them when it opens the
	 * edit and detail screens, so callers and those screens must use the same strings.
	 */
	public static final String DISCUSSTASKFRAGMENT_TASKID_KEY = "task_id";
	public static final String DISCUSSTASKFRAGMENT_TODOID_KEY = "todo_id";
	public static final String DISCUSSTASKFRAGMENT_TODO_TYPE_KEY = "todo_type";
	public static final String DISCUSSTASKFRAGMENT_TASK_KEY = "task";
	public static final String DISCUSSTASKFRAGMENT_CATEGORY_KEY = "category";
	public static final String DISCUSSTASKFRAGMENT_COMMENT_COUNT_KEY = "comment_count";

	/**
	 * Request codes that onActivityResult switches on. Each screen started for a result needs its
	 * own value, or its result would run the wrong branch.
	 */
	public static final int ACTIVITY_REQUEST_CODE_TAKEPHOTO = 1;
	public static final int ACTIVITY_REQUEST_CODE_FILTERPHOTO = 2;
	public static final int ACTIVITY_REQUEST_CODE_MULTIIMGS = 3;
	public static final int ACTIVITY_REQUEST_CODE_MAKEVIDEO = 4;
	public static final int ACTIVITY_REQUEST_CODE_ATPERSONS = 5;
	public static final int ACTIVITY_REQUEST_CODE_TOPIC = 6;
	public static final int ACTIVITY_REQUEST_CODE_LOCATION = 7;
	public static final int ACTIVITY_REQUEST_CODE_TASK = 110;

	public SessionListBuilder mSessionListBuilder;
	/**
	 * Holds every session shown, keyed by server id when the session has one and by its local id
	 * otherwise. It stays null until initViewValue runs, and every list grouping is rebuilt from
	 * its contents.
	 */
	public HashMap<String, CommonSession> mAllCommonSessionMap;
	/**
	 * Target file for a camera capture. It is set just before the camera opens and read again when
	 * the result arrives, so it must survive until onActivityResult.
	 */
	public File mTakePhotoFile;
	private EditText etMsgContent;
	private MultExpressionView mExpressionView;

	/**
	 * Stays empty or null when no id is supplied, and then getTask is never called.
	 */
	private String mTaskID = "";
	private String mTodoID = "";
	private Category mCategory;

	private WorkDataHelper mWorkDataHelper;
	private Task mTask;
	private HttpClientKDCommonPostPacket packet;

	private HighLightTextView work_content;// 任务内容
	private TextView work_comments;// 回复
	private TextView work_creater;// 创建人
	private TextView work_time;// 时间
	private ProgressDialog mProgressDialog;
	private ImageView iv_is_done;
	/**
	 * Whether the current user's part of the task is finished. It is seeded from the category in
	 * initDatas, overwritten by isDone() from the task's executors, and flipped only after a
	 * finish or unfinish request succeeds.
	 */
	private boolean isDone = false;
	/**
	 * True when the current user created or leads the task, as CanEdit computes it. It decides
	 * which screen the title-bar button opens.
	 */
	private boolean canEdit = false;
	/**
	 * Comment count passed in by the caller. The header shows it until the loaded list replaces
	 * it.
	 */
	private int mTodoCommentCount = 0;
	/**
	 * Engine taken from the HTTP manager's serial-engine getter. The task fetch, comment loads and
	 * message sends are queued on it, while finish and unfinish use the concurrent engine.
	 */
	private GJHttpEngineManager mGjHttpSerialEngineManager = HttpManager
			.getInstance().getSerialEngineManager();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// setContentView must come before initView, which finds views by id. initView must come
		// before initDatas, which writes into the header views and creates nothing itself.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.discuss_task);
		initView();
		initDatas();
	}

	@Override
	protected void onDestroy() {
		// Releases the list builder and the function panel, both created in initView.
		mSessionListBuilder.recycle();
		mExpressionView.recycle();
		super.onDestroy();
	}

	/**
	 * Records at finger-down whether the newest row was visible. When the keyboard then opens, the
	 * list scrolls to the bottom only if the user was already there.
	 */
	private boolean mTouchBeforeVisiable = false;

	private void initView() {
		etMsgContent = (EditText) this.findViewById(R.id.discuss_task_textContent);
		etMsgContent.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					mTouchBeforeVisiable = mSessionListBuilder
							.isLastItemVisiable();
				}
				// Returning the view's own handling keeps normal cursor and focus behaviour; this
				// listener only observes the touch.
				return v.onTouchEvent(event);
			}
		});

		ListView lvSessionListView = (ListView) this
				.findViewById(R.id.discuss_task_lv_messages);

		// The header holds the task content, creator, time, reply count and done toggle. It is
		// inflated without a parent and handed to the list builder as its only header, which is
		// why its children are found through view rather than the activity.
		View view = LayoutInflater.from(this).inflate(
				R.layout.discuss_task_header, null);

		lvSessionListView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 隐藏软键盘
				ActivityUtils.hideInputManager(DiscussTaskFragment.this);
				// 隐藏功能面板
				mExpressionView.hide();
				// Delegating keeps list scrolling working after the keyboard and panel are
				// dismissed.
				return v.onTouchEvent(event);
			}
		});

		work_content = (HighLightTextView) view.findViewById(R.id.discuss_task_header_workContent);

		work_creater = (TextView) view
				.findViewById(R.id.discuss_task_header_workCreater);
		work_time = (TextView) view
				.findViewById(R.id.discuss_task_header_workTime);
		work_comments = (TextView) view.findViewById(R.id.discuss_task_header_workComments);
		iv_is_done = (ImageView) view.findViewById(R.id.iv_is_done);
		final ArrayList<View> headers = new ArrayList<View>(1);
		headers.add(view);

		// The builder owns the ListView and the time-keyed message TreeMap. This activity is
		// passed both as the adapter's event listener and as the builder's paging listener.
		mSessionListBuilder = new SessionListBuilder(this, lvSessionListView,
				headers, this, this);

		// Keys are string resource ids and values are drawable ids, and insertion order fixes the
		// panel's order: image, camera, face. The click handler below compares its position
		// argument against these same string ids, so keys here and cases there must match.
		LinkedHashMap data = new LinkedHashMap();
		data.put(R.string.multexpression_item_image,
				R.drawable.selector_dm_btn_picture);
		data.put(R.string.multexpression_item_camera,
				R.drawable.selector_dm_btn_photo);
		data.put(R.string.multexpression_item_face,
				R.drawable.selector_dm_btn_face);
		mExpressionView = new MultExpressionView(this, etMsgContent,
				findViewById(R.id.discuss_task_root), data);
		mExpressionView.showOnlyCharacterEmotion(true);

		mExpressionView
				.setOnFunctionItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int postion, long arg3) {
						switch (postion) {
						case R.string.multexpression_item_image:
							StatusNewActivity.openSystemPhotoChoose(
									DiscussTaskFragment.this,
									ACTIVITY_REQUEST_CODE_MULTIIMGS);
							mExpressionView.hide();
							break;
						case R.string.multexpression_item_camera:
							// Makes sure the image directory exists before the camera writes into
							// it. The file is named by the current time in milliseconds, as
							// <millis>.jpg, so each capture gets a fresh name.
							File file = new File(
									FileUtils.SDCARD_IMAGE_STORE_DIR);
							if (!file.isDirectory()) {
								file.mkdirs();
							}
							mTakePhotoFile = new File(String.format("%s%s.jpg",
									FileUtils.SDCARD_IMAGE_STORE_DIR,
									String.valueOf(System.currentTimeMillis())));

							StatusNewActivity
									.openCameraCapture(
											DiscussTaskFragment.this,
											ACTIVITY_REQUEST_CODE_TAKEPHOTO,
											mTakePhotoFile);
							mExpressionView.hide();
							break;
						case R.string.multexpression_item_face:
							// The face item swaps the panel to the expression grid instead of
							// hiding it.
							mExpressionView.showExpression();
							break;
						case R.string.multexpression_item_video:
							StatusNewActivity.openMakeVideo(
									DiscussTaskFragment.this,
									ACTIVITY_REQUEST_CODE_MAKEVIDEO);
							mExpressionView.hide();
							break;
						default:
							break;
						}
					}
				});

		mExpressionView
				.setOnExpressionStatusChangeListener(new ExpressionView.OnExpressionStatusChangeListener() {

					@Override
					public void onInputManagerChange(boolean open) {
						// Scrolls only when the keyboard opens and the user had the last row
						// visible at touch-down, so someone reading older messages is not pulled
						// to the bottom.
						if (open && mTouchBeforeVisiable) {
							mSessionListBuilder.localBottom(true);
						}
					}

					@Override
					public void onChange(boolean open) {

					}
				});
	}

	/**
	 * Counts every session in the map, including unsent and failed local drafts, not only server
	 * comments. The map must already exist.
	 */
	private void updateCommentNum() {
		String bookTest = String.format(this.getResources().getString(
				R.string.replay_number), mAllCommonSessionMap.size());
		work_comments.setText(bookTest);
	}

	private void initDatas() {
		// The intent extra is tried first, and a link URI is the fallback.
		mTaskID = getIntent().getStringExtra(DISCUSSTASKFRAGMENT_TASKID_KEY);
		if (mTaskID == null) {
			Uri uri = this.getIntent().getData();
			if (uri != null) {
				String host = uri.getHost();
				if ("todo".equals(host)) {
					mTaskID = uri.getQueryParameter("id");
				}
			}
		}
		mTodoID = getIntent().getStringExtra(DISCUSSTASKFRAGMENT_TODOID_KEY);
		mTodoCommentCount = getIntent().getIntExtra(
				DISCUSSTASKFRAGMENT_COMMENT_COUNT_KEY, 0);
		mCategory = (Category) getIntent().getSerializableExtra(
				DISCUSSTASKFRAGMENT_CATEGORY_KEY);
		// A missing category falls back to the undone category, so isDone starts false.
		// WorkDataHelper is then bound to whichever category results.
		if (mCategory == null) {
			mCategory = Category.Todo.UNDO;
		}
		if (Category.Todo.DONE.equals(mCategory)) {
			isDone = true;
		} else {
			isDone = false;
		}

		mWorkDataHelper = new WorkDataHelper(this, mCategory);

		// Shows the caller-supplied count until comments load.
		String bookTest = String.format(this.getResources().getString(
				R.string.replay_number), mTodoCommentCount);
		work_comments.setText(bookTest);
		iv_is_done.setImageResource(isDone ? R.drawable.file_img_tick_down
				: R.drawable.file_img_tick_normal);
		// Without an id, nothing loads and the header keeps its defaults. The input buttons are
		// never wired either, because initListener runs only from initViewValue.
		if (StringUtils.hasText(mTaskID)) {
			getTask();
		}
	}

	/**
	 * Runs after the task arrives from the server, and again when the edit or detail screen
	 * returns an updated task. Each run replaces mAllCommonSessionMap with an empty map before the
	 * list is reinitialised, so old sessions are dropped and loaded again.
	 */
	private void initViewValue() {
		if (mTask != null) {
			initListener();
			// The regex lazily matches bracketed tokens without whitespace, such as "[smile]".
			// "[a][b]" yields two tokens, and each becomes an expression span.
			SpannableString spannableString = ExpressionUtil
					.getExpressionString(this, mTask.content,
							"\\[\\S*?\\]");
			work_content.setText(spannableString, null, null);
			work_creater.setText(mTask.createUser.screenName);
			iv_is_done
					.setImageResource(isDone ? R.drawable.file_img_tick_down
							: R.drawable.file_img_tick_normal);

			work_time.setText(Utils.getRelativeDateUnYear(mTask.createDate));

			// Must exist before initMsgListData, because draft loading and page merges write into
			// this map.
			mAllCommonSessionMap = new HashMap<String, CommonSession>();
			mSessionListBuilder.initMsgListData();
			updateCommentNum();
			initTitleBar();
		}

	}

	@Override
	protected void initListener() {
		// The panel's delete key sends a backspace key event, so it removes text at the cursor the
		// same way the keyboard does.
		mExpressionView.setDeleteOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ActivityUtils.simulateKey(KeyEvent.KEYCODE_DEL);
			}
		});

		// Wiring the attachment, send and done buttons here rather than in initView keeps them
		// inert until mTask exists, since their handlers read mTask.
		this.findViewById(R.id.discuss_task_attachment).setOnClickListener(
				DiscussTaskFragment.this);
		this.findViewById(R.id.discuss_task_send).setOnClickListener(
				DiscussTaskFragment.this);
		this.findViewById(R.id.iv_is_done).setOnClickListener(
				DiscussTaskFragment.this);
	}

	@Override
	protected void initTitleBar() {
		super.initTitleBar();

		mTitleBar.setTopTitle(getString(R.string.task_discuss));
		mTitleBar.setRightBtnText(getString(R.string.content));
		// Both branches use the same request code, so any task returned from either screen
		// refreshes this one through onActivityResult.
		mTitleBar.setTopRightClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (canEdit) {
					Intent intent = new Intent(DiscussTaskFragment.this,
							CreateTaskFragment.class);
					intent.putExtra(DISCUSSTASKFRAGMENT_TODOID_KEY, mTodoID);
					intent.putExtra(DISCUSSTASKFRAGMENT_CATEGORY_KEY, mCategory);
					intent.putExtra(DISCUSSTASKFRAGMENT_TASK_KEY, mTask);
					startActivityForResult(intent, ACTIVITY_REQUEST_CODE_TASK);
				} else {
					Intent intent = new Intent(DiscussTaskFragment.this,
							DetailTaskFragment.class);
					intent.putExtra(DISCUSSTASKFRAGMENT_TASK_KEY, mTask);
					startActivityForResult(intent, ACTIVITY_REQUEST_CODE_TASK);
				}
			}
		});

	}

	@Override
	public void onBackPressed() {
		// Back closes the function panel first and leaves the screen only when the panel is
		// already hidden.
		if (mExpressionView.isShow()) {
			mExpressionView.hide();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.discuss_task_attachment:
			// Hides the keyboard, then toggles the function panel; while the panel shows, this
			// button hides its expression part.
			ActivityUtils.hideInputManager(this);
			if (mExpressionView.isShow()) {
				mExpressionView.hideExpression();
			} else {
				mExpressionView.show();
			}
			break;
		case R.id.discuss_task_send:
			// Blank text is rejected with a toast. Otherwise the message is shown locally before
			// it is sent.
			if (Utils.isEmptyString(etMsgContent.getText().toString())) {
				ToastUtils.showMessage(this,
						this.getString(R.string.doc_content_is_empty),
						Toast.LENGTH_SHORT);
			} else {
				// Builds the session, converts it to a draft and saves it locally before sending.
				// The session is then already in the map when the send callbacks look it up by
				// creation time.
				CommonSession session = SessionListBuilder
						.createDefaultSessionText(etMsgContent.getText()
								.toString(), mTask.statusId);

				Draft draft = Draft.sessionConvertToDraft(session);

				saveDefaultSessionData(draft, session);

				sendTextStatus(draft);
				etMsgContent.getText().clear();
				// Posting delays the scroll until the list has laid out the newly added row.
				mSessionListBuilder.lvSessionListView.post(new Runnable() {

					@Override
					public void run() {
						mSessionListBuilder.localBottom(true);
					}
				});
			}
			break;
		case R.id.iv_is_done:
			// The toggle asks the server for the opposite state; the icon and isDone change only
			// in the success callback.
			if (isDone) {
				update2UnFinish();
			} else {
				update2Finish();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Adds a new outgoing session to the map and stores its draft in the database. The draft's id
	 * comes from the insert's return value, cast to int. addCommentData then receives the same
	 * session again; the map already holds it, so the call mostly regroups the list.
	 */
	private void saveDefaultSessionData(Draft draft, CommonSession session) {

		// Locks the builder's tree map, the same lock addCommentData holds, because comment pages
		// are merged into the map on worker threads.
		synchronized (mSessionListBuilder.mSessionMessagesTreeMap) {
			mAllCommonSessionMap.put(session.mId, session);
		}

		ArrayList<CommonSession> list = new ArrayList<CommonSession>(1);
		list.add(session);

		StatusDraftHelper draftHelper = new StatusDraftHelper();
		draft.setId((int) draftHelper.bulkInsert(draft));

		addCommentData(null, list, true);
		updateCommentNum();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case ACTIVITY_REQUEST_CODE_TAKEPHOTO:
				// The photo is processed on the concurrent task engine. doTask moves the capture
				// into the album and gets a suitable path on a worker thread, then onSuccess opens
				// the photo filter with that single image.
				mProgressDialog = new ProgressDialog(this);
				mProgressDialog.show();
				ImageUrl url = new ImageUrl(mTakePhotoFile.getAbsolutePath());
				TaskManager.getInstance().getConcurrentEngineManager()
						.putHttpEngine(new GJBaseTaskPacket<ImageUrl>(url) {

							@Override
							public void onSuccess(int Id, ImageUrl data) {
								mProgressDialog.dismiss();
								ArrayList<StatusAttachment> attachments = new ArrayList<StatusAttachment>(
										1);
								attachments.add(data);
								StatusNewActivity.openPhotoFilter(
										DiscussTaskFragment.this, attachments,
										ACTIVITY_REQUEST_CODE_FILTERPHOTO, 0);
							}

							@Override
							public void onFail(int Id, ImageUrl data,
									AbsException exception) {
								ToastUtils.showMessage(
										DiscussTaskFragment.this,
										R.string.image_processing_failed,
										Toast.LENGTH_LONG);
							}

							@Override
							public void doTask(ImageUrl data, Context context)
									throws AbsException {
								String sourceFile = ImageUtils
										.moveToMyAlbum(
												DiscussTaskFragment.this
														.getApplicationContext(),
												mTakePhotoFile
														.getAbsolutePath());
								String path_temp_img = ImageUtils
										.getSuitablePath(sourceFile);
								data.setOriginalUrl(path_temp_img);
							}
						}, getApplicationContext());

				break;
			case ACTIVITY_REQUEST_CODE_FILTERPHOTO:
				// The filter returns its edited list under the "sl" extra. Only the first
				// attachment is sent, as a photo message.
				final Serializable obj = data.getSerializableExtra("sl");
				if (obj != null) {

					final ArrayList<StatusAttachment> modfyArrayList = (ArrayList<StatusAttachment>) obj;

					if (modfyArrayList.size() > 0) {
						CommonSession session = SessionListBuilder
								.createDefaultSessionPhoto(modfyArrayList.get(0)
										.getOriginalUrl(), mTask.statusId);

						Draft draft = Draft.sessionConvertToDraft(session);

						saveDefaultSessionData(draft, session);

						sendFileStatus(draft, "image/jpeg");
						mSessionListBuilder.localBottom(true);
					}
				}
				break;
			case ACTIVITY_REQUEST_CODE_MULTIIMGS:
				mProgressDialog = new ProgressDialog(this);
				mProgressDialog.show();
				// A gallery pick returns a content URI. The worker resolves it to a file path,
				// then the result opens the filter just as a camera photo does.
				final String myImageUrl = data.getData().toString();
				TaskManager.getInstance().getConcurrentEngineManager()
						.putHttpEngine(new GJBaseTaskPacket<StringBuffer>(
								new StringBuffer()) {

							@Override
							public void onSuccess(int Id, StringBuffer data) {
								mProgressDialog.dismiss();
								final ArrayList<StatusAttachment> arrayList = new ArrayList<StatusAttachment>(
										1);
								ImageUrl imageUrl = new ImageUrl(
										data.toString());
								imageUrl.setType(StatusAttachment.AttachmentType.IMAGE);
								arrayList.add(imageUrl);
								StatusNewActivity.openPhotoFilter(
										DiscussTaskFragment.this, arrayList,
										ACTIVITY_REQUEST_CODE_FILTERPHOTO, 0);
							}

							@Override
							public void onFail(int Id, StringBuffer data,
									AbsException exception) {
								mProgressDialog.dismiss();
								ToastUtils.showMessage(
										DiscussTaskFragment.this,
										R.string.image_processing_failed,
										Toast.LENGTH_LONG);
							}

							@Override
							public void doTask(StringBuffer data,
									Context context) throws AbsException {
								Uri uri = Uri.parse(myImageUrl);
								String[] proj = { MediaStore.Images.Media.DATA };
								// Reads only the first row; the media store DATA column holds the
								// file path that getSuitablePath converts.
								Cursor actualimagecursor = DiscussTaskFragment.this
										.managedQuery(uri, proj, null, null,
												null);
								int actual_image_column_index = actualimagecursor
										.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
								actualimagecursor.moveToFirst();
								String img_path = actualimagecursor
										.getString(actual_image_column_index);
								String path_temp_img = ImageUtils
										.getSuitablePath(img_path);
								data.append(path_temp_img);
							}
						}, getApplicationContext());
				break;
			case ACTIVITY_REQUEST_CODE_MAKEVIDEO:
				mProgressDialog = new ProgressDialog(this);
				mProgressDialog.show();
				// The recorder returns the file path under THE_PATH_OF_VIDEO. The size is read
				// from disk before the thumbnail is made on a worker thread.
				final String orgUrl = data
						.getStringExtra("THE_PATH_OF_VIDEO");
				StatusAttachment attachment = new StatusAttachment(orgUrl);
				attachment.setSize(new File(orgUrl).length());
				attachment.setType(StatusAttachment.AttachmentType.VIDEO);
				TaskManager.getInstance().getConcurrentEngineManager()
						.putHttpEngine(new GJBaseTaskPacket<StatusAttachment>(
								attachment) {

							@Override
							public void onSuccess(int Id,
									StatusAttachment data) {
								mProgressDialog.dismiss();
								CommonSession session = SessionListBuilder
										.createDefaultSessionVideo(data
												.getOriginalUrl(),
												data.getThumbUrl(),
												mTask.statusId);

								Draft draft = Draft
										.sessionConvertToDraft(session);

								saveDefaultSessionData(draft, session);

								sendVideoStatus(draft);
								mSessionListBuilder.localBottom(true);
							}

							@Override
							public void onFail(int Id, StatusAttachment data,
									AbsException exception) {
								ToastUtils.showMessage(
										DiscussTaskFragment.this,
										R.string.video_processing_failed,
										Toast.LENGTH_LONG);
							}

							@Override
							public void doTask(StatusAttachment data,
									Context context) throws AbsException {
								Bitmap thumb = ImageUtils.createVideoThumbnail(
										data.getOriginalUrl(),
										MediaStore.Video.Thumbnails.MINI_KIND);

								// A missing thumbnail fails the task, so onFail shows the error
								// and no message is created.
								if (thumb == null) {
									throw new AbsException(
											"createVideoThumbnail fail!");
								}
								// The thumbnail is written beside the video by swapping the
								// extension, so /v/clip.mp4 becomes /v/clip.jpg. It is saved as
								// JPEG at quality 90, and the bitmap is recycled in finally
								// whether or not the write succeeds.
								String videoAttachedPatch = data
										.getOriginalUrl();
								videoAttachedPatch = videoAttachedPatch
										.replace(".mp4", ".jpg");
								data.setThumbUrl(videoAttachedPatch);
								try {
									FileOutputStream fos = new FileOutputStream(
											new File(videoAttachedPatch));
									thumb.compress(
											Bitmap.CompressFormat.JPEG, 90, fos);
									fos.close();
								} catch (Exception e) {
									throw new AbsException(e);
								} finally {
									thumb.recycle();
								}
							}
						}, getApplicationContext());
				break;
			case ACTIVITY_REQUEST_CODE_TASK:
				// The edit or detail screen hands back the task, possibly changed, and
				// initViewValue reloads the header and comments from it.
				mTask = (Task) data
						.getSerializableExtra(DISCUSSTASKFRAGMENT_TASK_KEY);
				initViewValue();
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Fetches the task on the serial engine behind a progress dialog that can't be dismissed by
	 * touching outside. On success it builds the Task, computes isDone and canEdit, then fills the
	 * view, in that order because initViewValue reads isDone for the tick icon. A failed request
	 * shows a toast and closes the screen.
	 */
	private void getTask() {
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage(getString(R.string.accepting_task));
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.show();
		HttpClientKDCommonGetPacket packet = TaskBusinessPacket
				.getTask(mTaskID);

		mGjHttpSerialEngineManager.putHttpEngine(packet, this,
				new GJHttpCallBack<HttpClientKDCommonGetPacket>() {

					@Override
					public void onSuccess(int Id,
							HttpClientKDCommonGetPacket packet) {
						if (mProgressDialog != null
								&& mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}

						try {
							mTask = new Task(packet.mJsonObject);
							isDone();
							CanEdit();
							initViewValue();
						} catch (WeiboException e) {
							e.printStackTrace();
							// A blank message, or the literal text "null", is treated as a deleted
							// task and shows the deletion tip. Any other message is shown as it
							// is.
							if (StringUtils.isBlank(e.getMsg())
									|| e.getMsg().equalsIgnoreCase("null")) {
								ToastUtils.showMessage(getApplicationContext(),
										R.string.task_delete_tip,
										Toast.LENGTH_SHORT);
							} else {
								ToastUtils.showMessage(getApplicationContext(),
										e.getMsg(), Toast.LENGTH_SHORT);
							}
						}

					}

					@Override
					public void onFail(int Id,
							HttpClientKDCommonGetPacket packet,
							AbsException exception) {
						if (mProgressDialog != null
								&& mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
						ToastUtils.showMessage(getApplicationContext(),
								R.string.no_connection, Toast.LENGTH_SHORT);
						DiscussTaskFragment.this.finish();
					}
				});
		return;
	}

	/**
	 * Newest comments are always page 1 with 20 per page.
	 */
	private Paging newCommentPage() {
		return new Paging(1, 20);
	}

	/**
	 * Page size 20 must match the divisor in getVailPage and the hasMore test in loadOldMsg.
	 */
	private Paging oldCommentPage(int page) {
		return new Paging(page, 20);
	}

	/**
	 * Merges server comments and local sessions into mAllCommonSessionMap, then rebuilds the
	 * builder's TreeMap from the whole map. Each session is keyed by its service id, or by its
	 * local id when that is empty, so fetching the same comment again replaces it rather than
	 * duplicating it. The newData flag is not read here.
	 */
	private void addCommentData(List<Comment> list,
			ArrayList<CommonSession> list2, boolean newData) {

		synchronized (mSessionListBuilder.mSessionMessagesTreeMap) {
			TreeMap<Long, ArrayList<CommonSession>> treeMap = mSessionListBuilder.mSessionMessagesTreeMap;
			// Existing group lists are cleared and queued for reuse, so a rebuild does not
			// allocate a new list for every group.
			LinkedList<ArrayList<CommonSession>> cacheLinkedList = new LinkedList<ArrayList<CommonSession>>();
			ArrayList<CommonSession> tempArrayList = null;
			Long[] keys = new Long[treeMap.size()];
			treeMap.keySet().toArray(keys);
			for (int i = 0; i < keys.length; i++) {
				tempArrayList = treeMap.remove(keys[i]);
				tempArrayList.clear();
				cacheLinkedList.add(tempArrayList);
			}
			treeMap.clear();

			if (list != null && list.size() > 0) {
				for (int i = 0; i < list.size(); i++) {
					CommonSession commonSession = list.get(i).convertToSession(
							null);
					mAllCommonSessionMap
							.put(Utils.isEmptyString(commonSession.mServiceID) ? commonSession.mId
									: commonSession.mServiceID, commonSession);
				}
			}
			if (list2 != null && list2.size() > 0) {
				for (int i = 0; i < list2.size(); i++) {
					CommonSession commonSession = list2.get(i);
					mAllCommonSessionMap
							.put(Utils.isEmptyString(commonSession.mServiceID) ? commonSession.mId
									: commonSession.mServiceID, commonSession);
				}
			}

			// The full map is regrouped on every call, not only the new items.
			ArrayList<CommonSession> allCommonSession = new ArrayList<CommonSession>(
					this.mAllCommonSessionMap.values());

			// Sorts oldest first by creation time in milliseconds.
			Collections.sort(allCommonSession, new Comparator<CommonSession>() {
				Date lDate = new Date();
				Date rDate = new Date();

				@Override
				public int compare(CommonSession lhs, CommonSession rhs) {
					lDate.setTime(lhs.mCreate);
					rDate.setTime(rhs.mCreate);

					return lDate.compareTo(rDate);
				}
			});

			// sessions more than ten minutes apart start a new time group
			Long time = Long.MAX_VALUE;
			long tempTime;
			// Walks from newest to oldest, comparing each session with the first (newest) session
			// of the current group. For times 10:00, 10:05 and 10:20: 10:20 opens a group keyed
			// 10:20; 10:05 is 15 minutes away and opens a group keyed 10:05; 10:00 is 5 minutes
			// from 10:05 and joins it. The first comparison is against Long.MAX_VALUE, so the
			// newest session always opens a group.
			for (int i = allCommonSession.size() - 1; i >= 0; i--) {

				CommonSession commonSession = allCommonSession.get(i);
				tempTime = commonSession.mCreate;
				if (Math.abs(tempTime - time) > 600000) {
					// Reuses a cleared list when one is left and creates one otherwise.
					tempArrayList = cacheLinkedList.poll();
					if (tempArrayList == null) {
						tempArrayList = new ArrayList<CommonSession>();
					}
					treeMap.put(tempTime, tempArrayList);
					time = tempTime;
				}
				// Inserting at index 0 keeps each group in ascending time order even though the
				// loop runs backwards.
				tempArrayList.add(0, commonSession);
			}
		}
	}

	/**
	 * Returns the next older page to request. Only sessions with a service id are counted, so
	 * local drafts don't shift paging. For example, 45 server comments give 45 / 20 + 1 = 3, and
	 * 40 give 3 as well, so an exact multiple asks for the following page.
	 */
	public int getVailPage() {
		Collection<CommonSession> c = this.mAllCommonSessionMap.values();
		int total = 0;
		for (CommonSession session : c) {
			if (!Utils.isEmptyString(session.mServiceID)) {
				total++;
			}
		}

		return total / 20 + 1;
	}

	@Override
	public void loadNewMsg() {
		loadNewMsg(false);
	}

	@Override
	public void loadOldMsg() {
		loadOldMsg(false);
	}

	/**
	 * The builder's first load starts with drafts and the newest page, through loadOldMsg(true).
	 */
	@Override
	public void initMsgListData() {
		loadOldMsg(true);
	}

	/**
	 * Carries the response JSON to the worker in obj, and carries a flag back to success in sign.
	 */
	private class Holder {
		Object obj;
		boolean sign;
	}

	/**
	 * Fetches the newest page and merges it on a worker thread. sign becomes true only when the
	 * merge grew the map and the last row was visible beforehand. In that case success ends the
	 * refresh through finishRefreshlocalBottom, passing true except on the first load. Otherwise
	 * it ends the refresh without that call.
	 */
	public void loadNewMsg(final boolean firstInit) {
		final HttpClientKDCommonGetPacket packet = StatusBusinessPacket
				.getComments(mTask.statusId, newCommentPage());
		mGjHttpSerialEngineManager.putHttpEngine(packet,
				getApplicationContext(),
				new GJHttpCallBack<HttpClientKDCommonGetPacket>() {

					@Override
					public void onSuccess(int Id,
							HttpClientKDCommonGetPacket packet) {
						Holder holder = new Holder();
						holder.obj = packet.mJsonArray;
						TaskManager.runInConcurrentTaskManager(holder,
								new TaskManager.TaskRunnable<Holder>() {

									@Override
									public void success(Holder data) {
										if (data.sign) {
											mSessionListBuilder
													.finishRefreshlocalBottom(firstInit ? false
															: true);
										} else {
											mSessionListBuilder
													.finishRefresh(false, false);
										}
										updateCommentNum();
									}

									@Override
									public void run(Holder data)
											throws AbsException {
										try {
											List<Comment> comments = Comment
													.constructComments((JSONArray) data.obj);
											if (comments != null
													&& comments.size() > 0) {
												int oldSize = mAllCommonSessionMap
														.size();
												boolean lastvisiable = mSessionListBuilder
														.isLastItemVisiable();
												addCommentData(comments, null,
														true);
												// Comparing sizes detects new comments; comments
												// fetched again replace existing keys and leave the
												// size unchanged.
												if (oldSize != mAllCommonSessionMap
														.size()) {
													data.sign = lastvisiable;
												}
											}
										} catch (WeiboException e) {
											throw e;
										}
									}

									@Override
									public void fail(Holder data,
											AbsException exception) {
										mSessionListBuilder.finishRefresh(
												false, false);
									}
								});
					}

					@Override
					public void onFail(int Id,
							HttpClientKDCommonGetPacket packet,
							AbsException exception) {
						mSessionListBuilder.finishRefresh(false, false);
					}
				});
	}

	/**
	 * On the first load, stored drafts for this task are merged before the newest page is
	 * requested, so unsent messages appear at once, and then the builder starts listening. Later
	 * calls fetch the page after those already held, and a null task just ends the refresh.
	 */
	public void loadOldMsg(final boolean firstInit) {

		mSessionListBuilder.beginRefresh();
		if (firstInit) {
			StatusDraftHelper statusDraftHelper = new StatusDraftHelper();
			List<Draft> drafts = statusDraftHelper
					.queryAllByStatusId(mTask.statusId);

			// queryAllByStatusId must return a list, not null, for this size check.
			if (drafts.size() > 0) {
				ArrayList<CommonSession> list = new ArrayList<CommonSession>(
						drafts.size());
				for (int i = 0; i < drafts.size(); i++) {
					list.add(drafts.get(i).convertToSession(null));
				}
				addCommentData(null, list, false);
				updateCommentNum();
			}
			loadNewMsg(true);
			mSessionListBuilder.startListenData();
		} else if (mTask == null) {
			mSessionListBuilder.finishRefresh(true, false);
		} else {
			HttpClientKDCommonGetPacket packet = StatusBusinessPacket
					.getComments(mTask.statusId, oldCommentPage(getVailPage()));
			mGjHttpSerialEngineManager.putHttpEngine(packet,
					getApplicationContext(),
					new GJHttpCallBack<HttpClientKDCommonGetPacket>() {

						@Override
						public void onSuccess(int Id,
								HttpClientKDCommonGetPacket packet) {
							Holder holder = new Holder();
							holder.obj = packet.mJsonArray;
							holder.sign = firstInit;
							TaskManager.runInConcurrentTaskManager(holder,
									new TaskManager.TaskRunnable<Holder>() {

										@Override
										public void success(Holder data) {
											if (firstInit) {
												mSessionListBuilder
														.finishRefresh(true,
																false);
											} else {
												mSessionListBuilder
														.finishRefresh(false,
																true);
											}
											updateCommentNum();
										}

										@Override
										public void run(Holder data)
												throws AbsException {
											try {
												List<Comment> comments = Comment
														.constructComments((JSONArray) data.obj);
												// A full page of 20 means more may exist. Fewer
												// turns hasMore off; for example, 12 returned gives
												// false.
												if (comments.size() > 0) {
													addCommentData(comments,
															null, false);
												}
												mSessionListBuilder
														.setHasMore(comments
																.size() == 20);
											} catch (WeiboException e) {
												throw e;
											}
										}

										@Override
										public void fail(Holder data,
												AbsException exception) {

										}
									});
						}

						@Override
						public void onFail(int Id,
								HttpClientKDCommonGetPacket packet,
								AbsException exception) {
							mSessionListBuilder.finishRefresh(true, false);
						}
					});
		}

	}

	@Override
	public void onHeadClickListener(View view, final CommonSession session) {
		// Tapping an avatar opens that user's profile.
		ActivityIntentTools.gotoUserInfoActivity(this, session.mUser);
	}

	@Override
	public void onAdditionContentClickListener(View view,
			final CommonSession session) {
		// Offers resend and cancel for failed messages (state 3); other states do nothing on this
		// tap.
		if (session.mMsgState == 3) {// fail message
			DialogBottom bottom = new DialogBottom(this);
			ArrayList<String> items = new ArrayList<String>();
			items.add(0, this.getString(R.string.resend));
			items.add(1, this.getString(R.string.cancel));
			bottom.initItems(items, new DialogBottom.DialogBottomItemListener() {

				@Override
				public void onItemClick(int position) {
					if (position == 0) {
						// Sessions whose mAttachmentType has bit 2 or 0x20 set are not resent.
						// Otherwise bit 0x10 resends as a JPEG file upload, bit 8 as a video, and,
						// with bit 4 also clear, as plain text. For example, 0x10 passes both
						// checks and takes the image branch. Each branch sets state 1 before
						// sending and refreshes the adapter.
						if ((session.mAttachmentType & 2) <= 0
								&& (session.mAttachmentType & 0x20) <= 0) {
							if ((session.mAttachmentType & 0x10) > 0) {
								session.mMsgState = 1;
								sendFileStatus(
										Draft.sessionConvertToDraft(session),
										"image/jpeg");
								mSessionListBuilder.mSessionAdapter
										.notifyDataChanged();
							} else if ((session.mAttachmentType & 8) > 0) {
								session.mMsgState = 1;
								sendVideoStatus(Draft
										.sessionConvertToDraft(session));
								mSessionListBuilder.mSessionAdapter
										.notifyDataChanged();
							} else if ((session.mAttachmentType & 4) <= 0) {
								session.mMsgState = 1;
								sendTextStatus(Draft
										.sessionConvertToDraft(session));
								mSessionListBuilder.mSessionAdapter
										.notifyDataChanged();
							}
						}
					}
				}
			});

		}
	}

	@Override
	public void onMainContentClickListener(View view, CommonSession session) {
	}

	/**
	 * A long press on a failed message offers delete. A text message without bits 2 and 8 offers
	 * copy when it has no photos, or starts a QR check of its first photo when it has one. The
	 * method returns true only in these two cases, which consumes the long press.
	 */
	@Override
	public boolean onMainContentLongClickListener(View view,
			final CommonSession session) {
		boolean result = false;
		if (session.mMsgState == 3) {// fail message
			result = true;
			DialogBottom bottom = new DialogBottom(this);
			ArrayList<String> items = new ArrayList<String>();
			items.add(0, this.getString(R.string.delete));
			items.add(1, this.getString(R.string.cancel));
			bottom.initItems(items, new DialogBottom.DialogBottomItemListener() {

				@Override
				public void onItemClick(int position) {
					if (position == 0) {
						// Removes the session from the map, then refreshes the reply count and the
						// list.
						mAllCommonSessionMap.remove(session.mId);
						updateCommentNum();
						mSessionListBuilder.mSessionAdapter
								.notifyDataSetChanged();
					}
				}
			});
		} else if ((session.mAttachmentType & 2) == 0
				&& (session.mAttachmentType & 8) == 0
				&& session.mText != null) {
			result = true;
			DialogBottom bottom = new DialogBottom(this);
			ArrayList<String> items = new ArrayList<String>();
			if (session.mPhotos == null) {
				items.add(0, this.getString(R.string.copy_doc_content));
				items.add(1, this.getString(R.string.cancel));
				bottom.initItems(items, new DialogBottom.DialogBottomItemListener() {

					@Override
					public void onItemClick(int position) {
						if (position == 0) {
							ActivityUtils.copyText(getApplicationContext(),
									session.mText);
						}
					}
				});
			}

			// The QR check uses the first photo's middle-size picture URL.
			if (session.mPhotos != null && session.mPhotos.get(0) != null) {
				judgeQrCodeImage(session.mPhotos.get(0).bmiddle_pic, session);
			}
		}

		return result;
	}

	/**
	 * Needs external storage in the "mounted" state; otherwise it shows a toast. It copies the
	 * image into DCIM/Camera under saveName and asks the media scanner to index it when the copy
	 * succeeds. It then asks the QR code manager, with operation type 4, to read the saved path.
	 */
	private void saveImage(String saveName, File file) {
		if (!"mounted".equals(Environment
				.getExternalStorageState())) {
			ToastUtils.showMessage(this, "检测到sd卡不存在或只读，无法保存图片");
		} else {
			// With saveName "x.png" the target is <external storage>/DCIM/Camera/x.png.
			File toCamera = new File(Environment.getExternalStorageDirectory()
					+ File.separator + "DCIM" + File.separator + "Camera"
					+ File.separator, saveName);
			boolean success = FileUtils.copyFile(file.getAbsolutePath(),
					toCamera.getAbsolutePath(), true);
			if (success) {
				ImageUtils.scanMediaFile(this, toCamera);
			}
			final String value = toCamera.getAbsolutePath();
			final int what = 4;// 操作类型
			QrCodeTaskManager.getCurrentOperType(this, what, value)
					.startOperateQrCode(new IQrCodeResultCallBack() {

						@Override
						public void onResultSuccess(int operateType,
								Object data) {
							// A non-blank result is kept in QRImageText and offered in a bottom
							// dialog. Choosing its first item passes the text to
							// decodeTheQrImageText; a blank result shows nothing.
							if (!com.dornemex.eas.eclite.ui.utils.StringUtils.isStickBlank(data.toString())) {
								QRImageText = data.toString();

								DialogBottom bottom = new DialogBottom(
										DiscussTaskFragment.this);
								ArrayList<String> items = new ArrayList<String>();
								items.add(0,
										getString(R.string.btn_dialog_qrcode));
								items.add(1, getString(R.string.cancel));
								bottom.initItems(items,
										new DialogBottom.DialogBottomItemListener() {

											@Override
											public void onItemClick(int position) {
												if (position == 0) {
													if (!com.dornemex.eas.eclite.ui.utils.StringUtils
															.isStickBlank(QRImageText)) {
														decodeTheQrImageText(QRImageText);
													}
												}
											}
										});
							}
						}

						@Override
						public void onResultFail(String data) {
							LogUtil.d("QRcodeImageF" + data);
						}
					});
		}
	}

	// 解码识别结果
	private String QRImageText;

	/**
	 * 对拿到的二维码文本进行处理
	 * 
	 * @Param qrdoceText
	 */
	private void decodeTheQrImageText(String qrdoceText) {
		// Passes the text to operation type 2. Only failure gives feedback, as a toast.
		QrCodeTaskManager.getCurrentOperType(this,
				2, qrdoceText)
				.startOperateQrCode(new IQrCodeResultCallBack() {

					@Override
					public void onResultSuccess(int operateType, Object data) {
						// 暂不处理识别到的码
					}

					@Override
					public void onResultFail(String data) {

						ToastUtils.showMessage(DiscussTaskFragment.this,
								getResources()
										.getString(R.string.code_analysis_failed));
					}
				});

	}

	/**
	 * Prefix of inline PNG data URIs. onError strips it to get the Base64 payload.
	 */
	private final static String BASE64_IMAGE_HEADER = "data:image/png;base64,";
	/**
	 * The session whose photo is under a QR check; judgeQrCodeImage sets it.
	 */
	CommonSession sessions;

	/**
	 * Downloads the image into the image loader's disk cache, then saves the cached file under a
	 * timestamped .png name. If loading fails and the URL is an inline PNG data URI, the payload
	 * is decoded, written to the app-logo cache directory under the same kind of name, and saved
	 * from there. Decode or write errors are only printed.
	 */
	private void downloadImage(final String url) {
		ImageLoaderUtils.downloadOnly(getApplicationContext(), url,
				new ImageLoaderUtils.ILoadBitmapListener() {

					@Override
					public void onSuccess(Bitmap bitmap) {
						File image = ImageLoaderUtils.getFileInDiskCache(url);
						if (image != null && image.exists()) {
							String fileName = String.format("%s.png",
									DateUtil.getCurrentDateTimeAsString());
							saveImage(fileName, image);
						}
					}

					@Override
					public void onError(String error) {
						if (url != null) {

							if (url.startsWith(BASE64_IMAGE_HEADER)) {
								try {
									String fileName = String.format("%s.png",
											DateUtil.getCurrentDateTimeAsString());
									byte[] imageData = Base64.decode(url.replace(
											BASE64_IMAGE_HEADER, ""));
									String filePath = ImageUitls.Cache.cachePathAppLogo
											+ fileName;
									File temp = new File(filePath);
									org.apache.commons.io.FileUtils.writeByteArrayToFile(temp, imageData);
									saveImage(fileName, temp);
								} catch (Exception e) {
									e.printStackTrace();
								}

							}
						}
					}
				});
	}

	/**
	 * 对扫描图片进行处理
	 * 
	 * @Param filePath 文件路径
	 */
	private void judgeQrCodeImage(String filePath, CommonSession session) {
		// The download is asynchronous; sessions is assigned right after it starts.
		downloadImage(filePath);
		this.sessions = session;
	}

	@Override
	public void onMainContentPhotoClickListener(View view, CommonSession session) {
		// Opens the image viewer at index 0 with the session's photo list.
		Intent intent = new Intent(this.getApplicationContext(),
				MultiImagesFrameActivity.class);
		intent.putExtra("click_positon", 0);
		intent.putExtra("pictures", session.mPhotos);
		startActivity(intent);
	}

	@Override
	public void onMainContentFileClickListener(View view,
			final CommonSession session) {
		Intent intent = new Intent(this.getApplicationContext(),
				TimelineMoreAttachmentsActivity.class);
		// Passes the comment's service id and the task's status id, with the session's attachment
		// list.
		intent.putExtra("timeline_id",
				session.mServiceID);
		intent.putExtra(
				"comefrom",
				this.mTask.statusId);
		intent.putParcelableArrayListExtra(
				"attachment", session.mAttachments);
		this.startActivity(intent);
	}

	@Override
	public void onMainContentVideoClickListener(View view,
			final CommonSession session) {
		// Plays the first attachment, so a video session needs at least one.
		ActivityIntentTools.gotoPlayVideoActivity(this,
				session.mAttachments.get(0), mTask.statusId, null);
	}

	/**
	 * Marks the local session as failed (state 3), looking it up by the draft's creation time as a
	 * string. The session must be stored under that key for the lookup to find it.
	 */
	protected void saveWhensendFail(Draft mTag) {
		mAllCommonSessionMap.get(mTag.getCreateAt() + "").mMsgState = 3;
		mSessionListBuilder.mSessionAdapter.notifyDataSetChanged();
	}

	/**
	 * When a comment is sent, this deletes the stored draft and removes the local session keyed by
	 * creation time. It re-adds the session under the server comment id with state 2 and the
	 * server time, building one from the comment if no local session is found. addCommentData with
	 * no new items then regroups, since the server time can move the message into another group.
	 */
	protected void doWithsendSuccess(Draft mTag, Comment mComment) {
		StatusDraftHelper draftHelper = new StatusDraftHelper();
		draftHelper.deleteByTime(mTask.statusId, mTag);
		CommonSession commonSession = mAllCommonSessionMap.remove(mTag
				.getCreateAt() + "");
		if (commonSession == null) {
			commonSession = mComment.convertToSession(null);
		} else {
			commonSession.mId = mComment.id;
			commonSession.mMsgState = 2;
		}
		commonSession.mCreate = mComment.getCreatedAt();
		mAllCommonSessionMap.put(mComment.id, commonSession);
		addCommentData(null, null, true);
		mSessionListBuilder.mSessionAdapter.notifyDataSetChanged();
	}

	/**
	 * A text send is a single request. The draft rides along in mTag so the callbacks know which
	 * local session to update.
	 */
	private void sendTextStatus(final Draft draft) {
		HttpClientUpdateCommentPacket updatePacket = new HttpClientUpdateCommentPacket();
		updatePacket.mTag = draft;
		updatePacket.mText = draft.getContent();
		updatePacket.mFoward = false;
		updatePacket.mStatusID = draft.getStatusId();
		mGjHttpSerialEngineManager.putHttpEngine(updatePacket.getHeadPacket(),
				getApplicationContext(),
				new GJHttpCallBack<HttpClientUpdateCommentPacket>() {

					@Override
					public void onSuccess(int Id,
							HttpClientUpdateCommentPacket packet) {
						if (packet.mComment != null) {
							doWithsendSuccess((Draft) packet.mTag,
									packet.mComment);
						}
					}

					@Override
					public void onFail(int Id,
							HttpClientUpdateCommentPacket packet,
							AbsException exception) {
						saveWhensendFail((Draft) packet.mTag);
					}
				});
	}

	/**
	 * Builds a chain of multipart uploads ahead of the comment post. For each video attachment it
	 * adds a thumbnail upload when the attachment has no ID and a video upload when it has no
	 * service id, links the thumbnail before the video, and links them after the previous packet.
	 * The comment packet goes last, and the chain's head is queued on the serial engine.
	 */
	private void sendVideoStatus(Draft draft) {
		HttpClientMultipartUploadPacket prePacket = null;
		HttpClientMultipartUploadPacket videoUploadPacket = null;
		HttpClientMultipartUploadPacket thumbUploadPacket = null;
		// Empty content gets the shared default video text.
		if (Utils.isEmptyString(draft.getContent())) {
			draft.setContent(StatusNewActivity.STATUS_SHARE_VIDEO_DEFAULT_TEXT);
		}

		ArrayList<String> hadUploadAttachments = new ArrayList<String>();
		for (int i = 0; i < draft.getVideoAttachments().size(); i++) {
			StatusAttachment attachment = draft.getVideoAttachments().get(i);

			if (Utils.isEmptyString(attachment.getID())) {
				HttpParameters.FileParameter parameter = new HttpParameters.FileParameter();
				parameter.fileType = "image/jpeg";
				parameter.path = attachment.getThumbUrl();
				thumbUploadPacket = new HttpClientMultipartUploadPacket(
						parameter);
			} else {
				hadUploadAttachments.add(attachment.getID());
			}

			if (Utils.isEmptyString(attachment.getServiceID())) {
				HttpParameters.FileParameter parameter = new HttpParameters.FileParameter();
				parameter.fileType = "video/mp4";
				parameter.path = attachment.getOriginalUrl();
				videoUploadPacket = new HttpClientMultipartUploadPacket(
						parameter);
			} else {
				hadUploadAttachments.add(attachment.getServiceID());
			}

			// With a single new video, the chain becomes thumbnail, then video, then the comment
			// packet; already-uploaded parts are skipped and only their ids go in
			// hadUploadAttachments.
			if (thumbUploadPacket == null) {
				thumbUploadPacket = videoUploadPacket;
			} else if (videoUploadPacket != null) {
				thumbUploadPacket.next(videoUploadPacket);
			}
			if (prePacket != null && thumbUploadPacket != null) {
				prePacket.next(thumbUploadPacket);
			}
			prePacket = videoUploadPacket != null ? videoUploadPacket
					: thumbUploadPacket;
		}

		HttpClientUpdateCommentPacket updatePacket = new HttpClientUpdateCommentPacket();
		updatePacket.mTag = draft;
		updatePacket.mAttachments = draft.getVideoAttachments();
		updatePacket.mText = draft.getContent();
		updatePacket.mFoward = false;
		updatePacket.mStatusID = draft.getStatusId();
		updatePacket.mUploadIDs = hadUploadAttachments;
		// When nothing needs uploading, the comment packet builds its file ids from the ids
		// already known instead of waiting on uploads.
		if (prePacket != null) {
			prePacket.next(updatePacket);
		} else {
			updatePacket.createFileIds();
		}
		mGjHttpSerialEngineManager.putHttpEngine(updatePacket.getHeadPacket(),
				getApplicationContext(),
				new GJHttpCallBack<HttpClientUpdateCommentPacket>() {

					@Override
					public void onSuccess(int Id,
							HttpClientUpdateCommentPacket packet) {
						// On success the local video file is renamed after the server file id, so
						// /v/clip.mp4 with file id F1 becomes /v/F1.mp4. The thumbnail is cached
						// under the server picture URL, and the session's first attachment is
						// replaced with the server one before doWithsendSuccess re-keys it.
						if (packet.mComment != null) {
							ArrayList<StatusAttachment> attachments = ((Draft) packet
									.mTag).getVideoAttachments();
							Picture picture = packet.mComment.pictures.get(0);
							Attachment videoattAttachment = packet.mComment.attachments
									.get(0);
							StatusAttachment statusAttachment = attachments
									.get(0);
							String orgPath = statusAttachment.getOriginalUrl();
							CharSequence orgName = orgPath.subSequence(
									orgPath.lastIndexOf("/") + 1,
									orgPath.lastIndexOf("."));
							String newPath = orgPath.replace(orgName,
									videoattAttachment.getFileId());

							File orgFile = new File(orgPath);
							orgFile.renameTo(new File(newPath));
							ImageUtils.saveCacheFile(
									statusAttachment.getThumbUrl(),
									picture.original_pic, null, null);
							CommonSession session = mAllCommonSessionMap
									.get(((Draft) packet.mTag)
											.getCreateAt() + "");
							if (session != null) {
								session.mAttachments
										.set(0, videoattAttachment);
							}
							doWithsendSuccess((Draft) packet.mTag,
									packet.mComment);
						}
					}

					@Override
					public void onFail(int Id,
							HttpClientUpdateCommentPacket packet,
							AbsException exception) {
						// On failure the packet's attachments go to
						// StatusNewActivity.saveDraftVideoIfFail, and then the session is marked
						// failed.
						StatusNewActivity.saveDraftVideoIfFail(packet,
								packet.mAttachments);
						saveWhensendFail((Draft) packet.mTag);
					}
				});
	}

	/**
	 * Chains uploads for photos (image/jpeg) or, for any other type, for the draft's video
	 * attachment list. Only attachments without a service id are uploaded, in list order, and the
	 * comment packet follows the last upload. Empty content gets the photo default text for JPEG
	 * and the voice default text otherwise.
	 */
	private void sendFileStatus(Draft draft, final String fileType) {
		HttpClientMultipartUploadPacket prePacket = null;
		if (Utils.isEmptyString(draft.getContent())) {
			if (fileType.equals("image/jpeg")) {
				draft.setContent(StatusNewActivity.STATUS_SHARE_PHOTO_DEFAULT_TEXT);
			} else {
				draft.setContent(StatusNewActivity.STATUS_SHARE_VOICE_DEFAULT_TEXT);
			}
		}

		ArrayList<String> hadUploadAttachments = new ArrayList<String>();
		ArrayList<?> attachments = fileType.equals("image/jpeg") ? draft
				.getPhotoAttachments() : draft.getVideoAttachments();
		for (int i = 0; i < attachments.size(); i++) {
			StatusAttachment attachment = (StatusAttachment) attachments.get(i);

			if (Utils.isEmptyString(attachment.getServiceID())) {
				HttpParameters.FileParameter parameter = new HttpParameters.FileParameter();
				parameter.fileType = fileType;
				parameter.path = attachment.getOriginalUrl();
				HttpClientMultipartUploadPacket uploadPacket = new HttpClientMultipartUploadPacket(
						parameter);
				// Each new upload is linked after the previous one, so the uploads run in sequence
				// before the post.
				if (prePacket != null) {
					prePacket.next(uploadPacket);
				}
				prePacket = uploadPacket;
			} else {
				hadUploadAttachments.add(attachment.getServiceID());
			}
		}
		HttpClientUpdateCommentPacket updatePacket = new HttpClientUpdateCommentPacket();
		updatePacket.mTag = draft;
		updatePacket.mText = draft.getContent();
		updatePacket.mFoward = false;
		updatePacket.mStatusID = draft.getStatusId();
		updatePacket.mUploadIDs = hadUploadAttachments;
		if (prePacket != null) {
			prePacket.next(updatePacket);
		} else {
			updatePacket.createFileIds();
		}
		mGjHttpSerialEngineManager.putHttpEngine(updatePacket.getHeadPacket(),
				getApplicationContext(),
				new GJHttpCallBack<HttpClientUpdateCommentPacket>() {

					@Override
					public void onSuccess(int Id,
							HttpClientUpdateCommentPacket packet) {
						if (packet.mComment != null) {
							// Server pictures are matched to local photos by index. Each local
							// file is cached under the original, middle and thumbnail URLs, and
							// the session's photos are swapped for the server pictures.
							if (fileType.equals("image/jpeg")) {

								ArrayList<ImageUrl> attachments = ((Draft) packet
										.mTag).getPhotoAttachments();
								for (int i = 0; i < attachments.size(); i++) {
									Picture picture = packet.mComment.pictures
											.get(i);
									ImageUrl imageUrl = attachments.get(i);
									ImageUtils.saveCacheFile(
											imageUrl.getOriginalUrl(),
											picture.original_pic,
											picture.bmiddle_pic,
											picture.thumbnail_pic);
								}

								CommonSession session = mAllCommonSessionMap
										.get(((Draft) packet.mTag)
												.getCreateAt() + "");
								if (session != null) {
									session.mPhotos = packet.mComment.pictures;
								}
							}
							doWithsendSuccess((Draft) packet.mTag,
									packet.mComment);
						}
					}

					@Override
					public void onFail(int Id,
							HttpClientUpdateCommentPacket packet,
							AbsException exception) {
						StatusNewActivity.saveDraftFileIfFail(packet,
								packet.mAttachments);
						saveWhensendFail((Draft) packet.mTag);
					}
				});
	}

	private void update2Finish() {
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage(getString(R.string.processing_please_waite));
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.show();
		packet = TaskBusinessPacket.finishTask(mTaskID);
		HttpManager.getInstance().getConcurrentEngineManager()
				.putHttpEngine(packet, this,
						new GJHttpCallBack<HttpClientKDCommonPostPacket>() {

							@Override
							public void onSuccess(int Id,
									HttpClientKDCommonPostPacket packet) {
								mWorkDataHelper.deleteByTodoId(mTodoID);
								isDone = true;
								iv_is_done
										.setImageResource(R.drawable.file_img_tick_down);

								if (mProgressDialog != null
										&& mProgressDialog.isShowing()) {
									mProgressDialog.dismiss();
								}

								for (Task.Executor executor : mTask.executors) {
									if (RuntimeConfig.getUser().id
											.equals(executor.user.id)) {
										executor.isFinish = true;
										break;
									}
								}
							}

							@Override
							public void onFail(int Id,
									HttpClientKDCommonPostPacket packet,
									AbsException exception) {
								if (mProgressDialog != null
										&& mProgressDialog.isShowing()) {
									mProgressDialog.dismiss();
								}

								ToastUtils.showMessage(
										DiscussTaskFragment.this,
										DiscussTaskFragment.this
												.getString(R.string.conn_timeout));
							}
						});
	}

	private void update2UnFinish() {
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage(getString(R.string.processing_please_waite));
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.show();
		packet = TaskBusinessPacket.unFinishTask(mTaskID, "");
		HttpManager.getInstance().getConcurrentEngineManager()
				.putHttpEngine(packet, this,
						new GJHttpCallBack<HttpClientKDCommonPostPacket>() {

							@Override
							public void onSuccess(int Id,
									HttpClientKDCommonPostPacket packet) {
								mWorkDataHelper.deleteByTodoId(mTodoID);
								isDone = false;
								iv_is_done
										.setImageResource(R.drawable.file_img_tick_normal);
								if (mProgressDialog != null
										&& mProgressDialog.isShowing()) {
									mProgressDialog.dismiss();
								}

								for (Task.Executor executor : mTask.executors) {
									if (RuntimeConfig.getUser().id
											.equals(executor.user.id)) {
										executor.isFinish = false;
										break;
									}
								}
							}

							@Override
							public void onFail(int Id,
									HttpClientKDCommonPostPacket packet,
									AbsException exception) {
								if (mProgressDialog != null
										&& mProgressDialog.isShowing()) {
									mProgressDialog.dismiss();
								}

								ToastUtils.showMessage(
										DiscussTaskFragment.this,
										DiscussTaskFragment.this
												.getString(R.string.conn_timeout));
							}
						});
	}

	/**
	 * Edit rights go to the task's creator or its leader, compared by user id. Anyone else, or a
	 * missing task, gets the detail screen instead.
	 */
	private void CanEdit() {
		String u_id = RuntimeConfig.getUser().getId();
		if (mTask != null) {
			if (mTask.createUser != null
					&& mTask.createUser.id.equals(u_id)) {
				canEdit = true;
			} else {
				if (mTask.leader != null && mTask.leader.id.equals(u_id)) {
					canEdit = true;
				} else {
					canEdit = false;
				}
			}
		} else {
			canEdit = false;
		}
	}

	/**
	 * Takes isFinish from the executor that matches the current user. If the user is not among the
	 * executors, isDone keeps the category-based value from initDatas. mTask must not be null
	 * here.
	 */
	private void isDone() {
		String u_id = RuntimeConfig.getUser().getId();
		for (Task.Executor executor : mTask.executors) {
			if (executor != null && executor.user != null
					&& executor.user.id.equals(u_id)) {
				isDone = executor.isFinish;
				break;
			}
		}
	}
}
