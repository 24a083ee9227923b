/*
 * Shows a paged, folder-browsable list of documents and lets the user open, pick, share or remove
 * them. getData runs one of three document requests on a background task and stores the reply in
 * the shared resp field. The success callback then appends rows to dirOrFiles, the list the
 * adapter displays. Which request is used depends on whether the screen was opened from a share
 * icon and on titleName. Folder navigation keeps parent ids and names on two parallel stacks:
 * entering a folder pushes the current id, and going up re-requests the top id with dirUpOrDown
 * false so popDirIfGoingUp pops it after the reply. Successful loads are saved through
 * MyFileRecentDaoHelper, and failed loads can fall back to those saved rows.
 */
package com.dornemex.eas.eclite.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melvenix.android.config.MelvenixConfiguration;
import com.melvenix.android.config.RuntimeConfig;
import com.melvenix.android.dailog.PopupWindowGrid;
import com.melvenix.android.dailog.ShareOtherDialog;
import com.melvenix.android.dao.MyFileRecentDaoHelper;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.domain.KdDirOrFile;
import com.melvenix.android.domain.KdDocBoxs;
import com.melvenix.android.domain.KdDocInfos;
import com.melvenix.android.domain.KdFile;
import com.melvenix.android.exception.WeiboException;
import com.melvenix.android.network.TaskManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.ui.SwipeBackActivity2;
import com.melvenix.android.ui.adapter.KdFileListAdatper;
import com.melvenix.android.ui.view.LoadingFooter;
import com.melvenix.android.ui.view.MyTouchListView;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.AsyncTaskUtils;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.message.openserver.FileDeleteReponse;
import com.dornemex.eas.eclite.message.openserver.FileDeleteRequest;
import com.dornemex.eas.eclite.message.openserver.MyFileRequest;
import com.dornemex.eas.eclite.message.openserver.MyFileResponse;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.support.lib.DialogFactory;
import com.dornemex.eas.eclite.ui.utils.DocFileUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Scrolling near the bottom requests the next page, tapping a row opens a folder, a preview or a
 * selection, and long-pressing a file offers delete or remove depending on the title.
 */
public class FileShareActivity extends SwipeBackActivity2 {

    private TextView no_file_hint_text;
    private LinearLayout content_layout;
    private String titleName;
    private boolean isShowSendBtn;
    private PersonDetail devotePerson;
    private ImageView myfile_im;
    private KdDocInfos fileInfo;
    public static final String FILEPREVIEWPERSONICONKEY = "filepersonshareiconkey";
    public static final String FILEPREVIEWPERSONICONINFOKEY = "filepersonshareiconinfokey";
    public static final String FILEDEVOTEUSERID = "filepersondevoteuserid";
    private LinearLayout linear_sendfile;
    private TextView sendFileBtn;
    private KdFile mFile;
    private MyTouchListView fileListView;
    private KdFileListAdatper fileListAdapter;
    private MyFileResponse resp;
    private boolean isFromShareIcon;
    private LoadingFooter mLoadingFooter;

    /**
     * Id of the folder now shown, with "0" at the root; loadNextPage pages this id, and entering a
     * folder pushes it onto dirArray before replacing it.
     */
    private String file_pid = "0";
    private String file_pname = "0";
    /**
     * Stack of parent folder ids, parallel to dirNameArray; an empty stack means the root is
     * shown, which also decides back-key handling, upload caching and the upload DB fallback.
     */
    private ArrayList<String> dirArray = new ArrayList<String>();
    private ArrayList<String> dirNameArray = new ArrayList<String>();
    // true when entering a folder or paging, false when going back up
    private boolean dirUpOrDown = true;
    /**
     * The rows the adapter shows; every load appends here and then calls notifyDataSetChanged, and
     * adapter click positions index straight into it.
     */
    private List<KdDirOrFile> dirOrFiles = new ArrayList<KdDirOrFile>();
    private List<KdDocInfos> list_fielInfos = new ArrayList<KdDocInfos>();

    /**
     * Filled by the DB query on the background task and read in that task's success callback.
     */
    private List<KdDocInfos> downAndCollectFilesFromDB = new ArrayList<KdDocInfos>();
    private List<KdDocInfos> downUpLoadfFilesFromDB = new ArrayList<KdDocInfos>();

    private List<KdDocInfos> list_concration = new ArrayList<KdDocInfos>();

    /**
     * Used both to detect a short last page and to compute the next page index; every request is
     * also built with a page size of 20, matching this value.
     */
    private int PAGESIZE = 20;
    private MyFileRecentDaoHelper myfiledaohelper;
    /**
     * Set by loadNextPage and cleared once a reply is handled; while true, an empty reply only
     * ends the footer instead of showing the no-file screen.
     */
    private boolean isPaging;
    public static final int REQ_SHAREFILE_INFO = 4;
    public static final String EXTRA_KEY_WBUSEID = "extra_wbuserid_key";
    /**
     * Id of the most recent getData task, used to cancel it on close and on going up; it stays -1
     * until the first load.
     */
    private int taskId = -1;
    /**
     * Pick mode: requests are limited to the "ppt" extension, and tapping a file returns a local
     * path as the activity result instead of a plain preview.
     */
    private boolean mBwpsShare;
    /**
     * Set once favourites have been rendered; while true, every return from a started activity
     * reloads the list from the root.
     */
    private boolean myCollect = false;
    private String top_title = "";
    PopupWindowGrid popupWindowGrid;

    /**
     * Reads the title and the mode flags from the launching intent's extras, which must be
     * present, and wires the close and back buttons of the title bar.
     */
    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        mTitleBar.setTitleBgColorAndStyle(R.color.file_common, false, true);
        mTitleBar.setSystemStatusBg(this);
        titleName = getIntent().getExtras().getString("titleName");
        top_title = getIntent().getExtras().getString("top_title");
        isFromShareIcon = getIntent().getBooleanExtra(FILEPREVIEWPERSONICONKEY, false);
        if (titleName == null) {
            titleName = "";
        }
        // Pick mode is on only when top_title equals this literal exactly; the same top_title is
        // later passed on as the preview's title.
        mBwpsShare = "选择文件播放".equals(top_title);

        // When opened from a share icon, the close button on the right is hidden, so only the back
        // button is available.
        if (isFromShareIcon) {
            mTitleBar.setRightBtnStatus(View.INVISIBLE);
        }

        mTitleBar.setTopTitle(titleName);
        mTitleBar.setRightBtnText(getString(R.string.close));
        mTitleBar.setTopRightClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancels the in-flight load by its id before closing, so that its callbacks are
                // not left running against a finished screen.
                TaskManager.getInstance().getConcurrentEngineManager().cancelById(taskId, true);
                finish();
            }
        });

        mTitleBar.setTopLeftClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                TaskManager.getInstance().getConcurrentEngineManager().cancelById(taskId, true);
                // Inside a folder, back goes up one level; at the root it closes. Example:
                // root→A→B leaves dirArray ["0","A"], so this call requests "A" and the reply pops
                // it, leaving ["0"].
                if (dirArray.size() > 0) {
                    dirOrFiles.clear();
                    // The footer is removed before it is added again so the list ends up with
                    // exactly one footer, and the adapter is set again after adding it.
                    if (fileListView.getFooterViewsCount() > 0) {
                        fileListView.removeFooterView(mLoadingFooter.getView());
                    }
                    fileListView.addFooterView(mLoadingFooter.getView(), null, false);
                    fileListView.setAdapter(fileListAdapter);
                    // False tells the success path to pop the stack; the stack top is only read
                    // here, and it is removed after the reply arrives.
                    dirUpOrDown = false;
                    getData(dirArray.get(dirArray.size() - 1), 0);
                } else {
                    finish();
                }
            }
        });
    }

    /**
     * The order matters here: the footer must exist before initView adds it to the list, and the
     * DB helper must exist before any load. fileInfo and devotePerson are read before the first
     * getData because the share request uses fileInfo.groupId.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fag_xtfile_share);
        initActionBar(this);
        isShowSendBtn = getIntent().getExtras().getBoolean("isShowSendBtn");
        mLoadingFooter = new LoadingFooter(this);
        initDB();
        initView();
        fileInfo = (KdDocInfos) getIntent().getSerializableExtra(FILEPREVIEWPERSONICONINFOKEY);
        devotePerson = (PersonDetail) getIntent().getSerializableExtra(FILEDEVOTEUSERID);
        handleIntent();
        getData("0", 0);
    }

    /**
     * Does nothing unless a weibo user id extra is given. It fills devotePerson from the cache
     * only if no person was passed, and uses that person's name as the title only if the title is
     * empty.
     */
    private void handleIntent() {
        String wbUserid = getIntent().getStringExtra(EXTRA_KEY_WBUSEID);
        if (!TextUtils.isEmpty(wbUserid)) {
            if (devotePerson == null) {
                devotePerson = Cache.getPersonByWbUserId(wbUserid);
            }
            if (TextUtils.isEmpty(titleName)) {
                if (devotePerson != null) {
                    titleName = devotePerson.name;
                    mTitleBar.setTopTitle(titleName);
                }
            }
        }
    }

    private void initView() {
        content_layout = (LinearLayout) findViewById(R.id.content_layout);
        no_file_hint_text = (TextView) findViewById(R.id.no_file_hint_text);
        linear_sendfile = (LinearLayout) findViewById(R.id.linear_sendfile);
        myfile_im = (ImageView) findViewById(R.id.myfile_image);
        sendFileBtn = (TextView) findViewById(R.id.sendFileBtn);
        sendFileBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareAllSelectFile();
            }
        });
        // In browse mode the send bar is hidden and taps open items; in selection mode taps toggle
        // check marks.
        if (!isShowSendBtn) {
            linear_sendfile.setVisibility(View.GONE);
        }
        fileListView = (MyTouchListView) findViewById(R.id.fileListView);
        // The footer is added before setAdapter, the order ListView requires on older platform
        // versions.
        fileListView.addFooterView(mLoadingFooter.getView(), null, false);
        // The adapter is given dirOrFiles itself, so each clear or add on that field changes what
        // the list shows once it is notified.
        fileListAdapter = new KdFileListAdatper(this, dirOrFiles, isShowSendBtn);
        fileListView.setAdapter(fileListAdapter);
        fileListView.setMyTouchEvent(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return PopupWindowGrid.onTouch(view, motionEvent);
            }
        });
        // Position can point at the footer row, whose position equals dirOrFiles.size(); both
        // guards stop that row and an empty list from being indexed.
        fileListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (dirOrFiles.isEmpty()) {
                    return;
                }
                if (position >= dirOrFiles.size()) {
                    return;
                }
                KdDirOrFile diroeFiles = dirOrFiles.get(position);
                // A folder row: push the current id and name, reset the rows and the footer, show
                // the folder's name, then load page 0 of its id with dirUpOrDown true so nothing
                // is popped.
                if (diroeFiles.dirInfo != null) {
                    dirOrFiles.clear();
                    if (fileListView.getFooterViewsCount() > 0) {
                        fileListView.removeFooterView(mLoadingFooter.getView());
                    }
                    fileListView.addFooterView(mLoadingFooter.getView(), null, false);
                    fileListView.setAdapter(fileListAdapter);
                    dirUpOrDown = true;
                    dirArray.add(file_pid);
                    dirNameArray.add(file_pname);
                    file_pid = diroeFiles.dirInfo.id;
                    file_pname = diroeFiles.dirInfo.boxName;
                    mTitleBar.setTopTitle(file_pname);
                    getData(diroeFiles.dirInfo.id, 0);
                } else if (diroeFiles.fileInfo != null) {
                    if (isShowSendBtn) {
                        setCheckList(view, position);//设置多选框状态
                    } else {
                        // Entries flagged isConcration are entered like folders, using their file
                        // id as the new id. This path only notifies the adapter and does not
                        // rebuild the footer.
                        if (diroeFiles.fileInfo.isConcration) {
                            dirOrFiles.clear();
                            fileListAdapter.notifyDataSetChanged();
                            dirUpOrDown = true;
                            dirArray.add(file_pid);
                            dirNameArray.add(file_pname);
                            file_pid = diroeFiles.fileInfo.fileID;
                            file_pname = diroeFiles.fileInfo.fileName;
                            mTitleBar.setTopTitle(file_pname);
                            getData(diroeFiles.fileInfo.fileID, 0);
                        } else {
                            // Pick mode: if a local copy already exists, its path is returned at
                            // once. Otherwise the preview is started with a download request and
                            // request code 4, which equals REQ_SHAREFILE_INFO, so onActivityResult
                            // passes its OK result up.
                            if (mBwpsShare) {
                                // return the local copy directly if it already exists
                                String path = DocFileUtil.checkFileExisted(diroeFiles);
                                if (path != null) {
                                    Intent extra = new Intent();
                                    extra.putExtra("extra_share_file", path);
                                    setResult(Activity.RESULT_OK, extra);
                                    finish();
                                } else {
                                    Intent intent = new Intent(FileShareActivity.this, FilePreviewActivity.class);
                                    intent.putExtra("previewfile", diroeFiles.fileInfo);
                                    intent.putExtra("titleName", top_title);
                                    intent.putExtra("startDownload", true);
                                    startActivityForResult(intent, 4);
                                }
                            } else {
                                // Plain preview with request code 0; on return, onActivityResult
                                // only reloads when myCollect is set.
                                Intent intent = new Intent(FileShareActivity.this, FilePreviewActivity.class);
                                intent.putExtra("previewfile", diroeFiles.fileInfo);
                                startActivityForResult(intent, 0);
                            }

                        }
                    }
                }
            }
        });
        fileListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            // The next page loads only when the network is up, the footer is neither loading nor
            // ended, the last row is visible, the list holds more than its header and footer rows,
            // and at least a full page is loaded. Example: 20 rows plus the footer give 21 items,
            // and with first=15 and visible=6 the sum 21 ≥ 21 triggers a load.
            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                if (RuntimeConfig.isNetworkAvailable() && mLoadingFooter.getState() != LoadingFooter.State.Loading && mLoadingFooter.getState() != LoadingFooter.State.TheEnd) {
                    if (firstVisibleItem + visibleItemCount >= totalItemCount
                            && totalItemCount != 0
                            && totalItemCount != fileListView.getHeaderViewsCount() + fileListView.getFooterViewsCount()
                            && fileListAdapter.getCount() >= PAGESIZE) {
                        loadNextPage();
                    }
                }
            }
        });

        popupWindowGrid = new PopupWindowGrid(FileShareActivity.this);
        fileListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Folder rows have no fileInfo, so a long-press on them is consumed without
                // showing a menu.
                KdDirOrFile diroeFiles = dirOrFiles.get(position);
                KdDocInfos kdDocInfos = diroeFiles.fileInfo;
                if (kdDocInfos == null) {
                    return true;
                }
                showMenuOfMsg(fileListAdapter.getListView(), kdDocInfos, position);
                return true;
            }
        });
    }

    /**
     * Reused for every long-press menu and cleared at the start of each one.
     */
    protected List<ShareOtherDialog.ShareItem> itemList = new ArrayList<ShareOtherDialog.ShareItem>();

    /**
     * The title selects the menu entries: the upload title gets Delete, and the download and
     * favourites titles get Remove. Any other title shows the popup with an empty list, and the
     * popup is reset whenever it is dismissed.
     */
    public void showMenuOfMsg(View view, final KdDocInfos kdDocInfos, final int position) {
        itemList.clear();
        if (titleName.equals(FileShareActivity.this.getResources().getString(R.string.my_upload))) {
            ShareOtherDialog.ShareItem item3 = conShareItem(R.string.LONGCLICK_MENU_DELETE, kdDocInfos, position);
            itemList.add(item3);
        } else if (titleName.equals(FileShareActivity.this.getResources().getString(R.string.my_download)) ||
                titleName.equals(FileShareActivity.this.getResources().getString(R.string.my_favorites))) {
            ShareOtherDialog.ShareItem item2 = conShareItem(R.string.LONGCLICK_MENU_REMOVE, kdDocInfos, position);
            itemList.add(item2);
        }
        popupWindowGrid.showPopupWindow(view, itemList);
        popupWindowGrid.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                popupWindowGrid.reset();
            }
        });
    }

    /**
     * Builds a menu entry whose click handler checks titleName again before acting. Delete asks
     * for confirmation first, while Remove acts at once. Both hide the popup afterwards and run
     * deleteFile on a new thread, because it performs the network call itself.
     */
    private ShareOtherDialog.ShareItem conShareItem(int type, final KdDocInfos kdDocInfos, final int position) {
        ShareOtherDialog.ShareItem shareItem = new ShareOtherDialog.ShareItem();
        shareItem.textRid = type;
        switch (type) {
            case R.string.LONGCLICK_MENU_DELETE:
                shareItem.iconRid = R.drawable.message_popup_delete;
                shareItem.clickListener = new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (titleName.equals(FileShareActivity.this.getResources().getString(R.string.my_upload))) {
                            DialogFactory.showAlert(FileShareActivity.this, FileShareActivity.this.getResources().getString(R.string.delete_file_tip),
                                    FileShareActivity.this.getResources().getString(R.string.sure), new DialogInterface.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which)
                                        {
                                            // The delete request runs off the UI thread; a
                                            // JSONException is only printed, and the list is left
                                            // unchanged.
                                            new Thread(new Runnable()
                                            {
                                                @Override
                                                public void run()
                                                {
                                                    try
                                                    {
                                                        deleteFile(kdDocInfos,position);
                                                    }
                                                    catch (JSONException e)
                                                    {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }).start();
                                        }
                                    },  FileShareActivity.this.getResources().getString(R.string.cancel),new DialogInterface.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which)
                                        {
                                            dialog.dismiss();
                                        }
                                    });
                        }
                        popupWindowGrid.hiddenPopupWindow();
                    }
                };
                break;
            case R.string.LONGCLICK_MENU_REMOVE:
                shareItem.iconRid = R.drawable.message_popup_delete;
                shareItem.clickListener = new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (titleName.equals(FileShareActivity.this.getResources().getString(R.string.my_download)) ||
                                titleName.equals(FileShareActivity.this.getResources().getString(R.string.my_favorites))) {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        deleteFile(kdDocInfos, position);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }).start();
                        }
                        popupWindowGrid.hiddenPopupWindow();
                    }
                };
                break;
        }
        return shareItem;
    }

    /**
     * The page index comes from the number of rows already loaded: 20 rows ask for page 2 and 40
     * rows ask for page 3. dirUpOrDown is set to true so the reply does not pop the folder stack.
     */
    private void loadNextPage() {
        isPaging = true;
        dirUpOrDown = true;
        mLoadingFooter.setState(LoadingFooter.State.Loading);
        int pageIndex = (dirOrFiles.size() / PAGESIZE) + 1;
        getData(file_pid, pageIndex);
    }

    /**
     * Only a non-paging load sets the footer to Loading here, because loadNextPage has already set
     * it. run fills the shared resp field, success renders it, and fail only ends the footer.
     */
    private void getData(final String fileId, final int pageIndex) {
        if (!isPaging) {
            mLoadingFooter.setState(LoadingFooter.State.Loading);
        }
        taskId = TaskManager.runInConcurrentTaskManager(fileId, new TaskManager.TaskRunnable<String>() {
            @Override
            public void run(String fileId) throws AbsException {
                try {
                    // Share-icon mode uses the per-person shared request, the upload title uses
                    // the folder request with fileId, and every other title uses the
                    // favourites/download request. Only the upload request reads fileId.
                    if (isFromShareIcon) {
                        getSharePersonData(pageIndex);
                    } else {
                        if (getResources().getString(R.string.my_upload).equals(titleName)) {
                            getMyUpLoadData(fileId, pageIndex);
                        } else {
                            getCollectionAndDownLoadData(pageIndex);
                        }
                    }
                } catch (Exception e) {
                    Log.e("FileShareActivity", "JSONEXCEPTION");
                }
            }

            @Override
            public void success(String fileId) {
                try {
                    if (isFromShareIcon) {
                        // For the share and collection views the stack is popped before rendering;
                        // the upload view pops inside initUpLoadListView, after its rows are
                        // added.
                        popDirIfGoingUp(titleName);
                        initSharePersonListView();
                    } else {
                        if ("我上传的".equals(titleName)) {
                            initUpLoadListView();
                        } else {
                            popDirIfGoingUp(titleName);
                            initCollectionAndDownloadtListView();
                        }
                    }
                } catch (Exception e) {
                    Log.e("FileShareActivity", "dirOrFiles has cleared but for(...get(i))");
                }
            }

            @Override
            public void fail(String fileId, AbsException exception) {
                // TheEnd keeps the scroll listener from retrying automatically after a failed
                // load.
                mLoadingFooter.setState(LoadingFooter.State.TheEnd);
            }
        });
    }

    /**
     * Loads the rows saved under this type on a background task and merges them into the list,
     * skipping any whose fileID is already shown. An empty result or a failed query shows the
     * no-file screen.
     */
    private void getDownLoadAndCollectDataFromDB(final String type) {

        TaskManager.runInConcurrentTaskManager(null, new TaskManager.TaskRunnable<Object>() {
            @Override
            public void run(Object data) throws AbsException {
                downAndCollectFilesFromDB = myfiledaohelper.queryAll(type);
            }

            @Override
            public void success(Object data) {
                if (downAndCollectFilesFromDB.isEmpty()) {
                    setNoFileText();
                } else {
                    ArrayList<String> list_fileId = new ArrayList<String>();
                    for (int i = 0; i < dirOrFiles.size(); i++) {
                        KdDocInfos info = dirOrFiles.get(i).fileInfo;
                        if (info != null) {
                            list_fileId.add(info.fileID);
                        }
                    }
                    for (int i = 0; i < downAndCollectFilesFromDB.size(); i++) {
                        KdDocInfos info2 = downAndCollectFilesFromDB.get(i);
                        KdDirOrFile match = new KdDirOrFile(null, info2);
                        if (!list_fileId.contains(info2.fileID)) {
                            dirOrFiles.add(match);
                        }
                    }
                    fileListAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void fail(Object data, AbsException exception) {
                setNoFileText();
            }
        });
    }

    /**
     * Works like the favourites/download fallback, but folder ids are also collected, so a saved
     * row whose fileID equals a shown folder's id is skipped too.
     */
    private void getUpLoadDataFromDB(final String type) {

        TaskManager.runInConcurrentTaskManager(null, new TaskManager.TaskRunnable<Object>() {
            @Override
            public void run(Object data) throws AbsException {
                downUpLoadfFilesFromDB = myfiledaohelper.queryAll(type);
            }

            @Override
            public void success(Object data) {
                if (downUpLoadfFilesFromDB.isEmpty()) {
                    setNoFileText();
                } else {
                    ArrayList<String> list_fileId = new ArrayList<String>();
                    for (int i = 0; i < dirOrFiles.size(); i++) {
                        KdDocInfos info = dirOrFiles.get(i).fileInfo;
                        KdDocBoxs box = dirOrFiles.get(i).dirInfo;
                        if (info != null) {
                            list_fileId.add(info.fileID);
                        } else if (box != null) {
                            list_fileId.add(box.id);
                        }
                    }
                    for (int i = 0; i < downUpLoadfFilesFromDB.size(); i++) {
                        KdDocInfos info2 = downUpLoadfFilesFromDB.get(i);
                        KdDirOrFile match = new KdDirOrFile(null, info2);
                        if (!list_fileId.contains(info2.fileID)) {
                            dirOrFiles.add(match);
                        }
                    }
                    fileListAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void fail(Object data, AbsException exception) {
                setNoFileText();
            }
        });
    }


    /**
     * Lists the user's favourites when the title matches my_favorites and downloads otherwise.
     * Results are newest first, and in pick mode only "ppt" files are listed. No folder id is
     * sent, so this list is flat.
     */
    private void getCollectionAndDownLoadData(int pageIndex) throws JSONException {
        MyFileRequest request = new MyFileRequest(MelvenixConfiguration.ip, "/docrest/doc/user/showmydoc");
        request.setPageIndex(pageIndex);
        request.setPageSize(20);
        request.setNetworkId(UserPrefs.getNetworkId());
        if (getResources().getString(R.string.my_favorites).equals(titleName)) {
            request.setType("stow");
        } else {
            request.setType("download");
        }
        request.setDesc(true);
        if (mBwpsShare) {
            request.setFileExt("ppt");
        }
        resp = ActivityIntentTools.operationFile(this, request);
    }

    /**
     * dirPath becomes the docBoxId, so "0" lists the root; results are sorted descending with sort
     * mode 1, and the filter is left null.
     */
    private void getMyUpLoadData(String dirPath, int pageIndex) throws JSONException {
        MyFileRequest request = new MyFileRequest(MelvenixConfiguration.ip, "/docrest/doc/user/myDocs");
        request.setPageIndex(pageIndex);
        request.setPageSize(20);
        request.setDocBoxId(dirPath);
        request.setFilter(null);
        request.setNetworkId(UserPrefs.getNetworkId());
        request.setSort(1);
        request.setDesc(true);
        if (mBwpsShare) {
            request.setFileExt("ppt");
        }
        resp = ActivityIntentTools.operationFile(this, request);
    }

    /**
     * Requires fileInfo from the intent extra, since its groupId is sent; the dedicator id is
     * added only when a person is known.
     */
    private void getSharePersonData(int pageIndex) throws JSONException {
        MyFileRequest request = new MyFileRequest(MelvenixConfiguration.ip, "/docrest/doc/user/showalluploadfile");
        request.setPageIndex(pageIndex);
        request.setPageSize(20);
        request.setDesc(true);
        request.setNetworkId(UserPrefs.getNetworkId());
        request.setThreadId(fileInfo.groupId);
        if (devotePerson != null) {
            request.setDedicatorId(devotePerson.wbUserId);
        }
        resp = ActivityIntentTools.operationFile(this, request);
    }
    /**
     * The endpoint and fields depend on titleName. Uploads send the doc id with fixed type "1" and
     * box "0", downloads send the file id and the user's openId, and favourites send only the file
     * id. It is only reached from menu entries that have already matched one of these three
     * titles.
     */
    private void deleteFile(KdDocInfos kdDocInfos, int position) throws JSONException
    {
        String ACTION;
        FileDeleteRequest fileDeleteRequest = null;
        if(titleName.equals(getResources().getString(R.string.my_upload)))
        {
            ACTION = "/docrest/doc/user/checkDelMyDoc";
            fileDeleteRequest = new FileDeleteRequest(MelvenixConfiguration.ip, ACTION);
            fileDeleteRequest.setDocId(kdDocInfos.fileID);
            fileDeleteRequest.setDocTypes("1");
            fileDeleteRequest.setDocBoxId("0");
            fileDeleteRequest.setUserId(Me.get().openId);
        }
        else if(titleName.equals(getResources().getString(R.string.my_download)))
        {
            ACTION = "/docrest/doc/user/deldownload";
            fileDeleteRequest = new FileDeleteRequest(MelvenixConfiguration.ip, ACTION);
            fileDeleteRequest.setFileID(kdDocInfos.fileID);
            fileDeleteRequest.setUserId(Me.get().openId);
        }
        else if(titleName.equals(getResources().getString(R.string.my_favorites)))
        {
            ACTION = "/docrest/doc/user/cancelStow";
            fileDeleteRequest = new FileDeleteRequest(MelvenixConfiguration.ip, ACTION);
            fileDeleteRequest.setFileID(kdDocInfos.fileID);
        }
        fileDeleteRequest.setNetworkId(UserPrefs.getNetworkId());
        FileDeleteReponse  fileDeleteReponse = ActivityIntentTools.operationDeleteFile(this, fileDeleteRequest);
        // On success, the row is removed on the UI thread using the position captured at
        // long-press, so that index must still point at the same row.
        if (fileDeleteReponse.isOk()) {
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    dirOrFiles.remove(position);
                    ToastUtils.showMessage(FileShareActivity.this, FileShareActivity.this.getResources().getString(R.string.delete_success));
                    fileListAdapter.notifyDataSetChanged();
                }
            });
        } else {
            ToastUtils.showMessage(this,getResources().getString(R.string.delete_fail));
        }
    }

    /**
     * Renders a favourites or downloads reply: a page shorter than PAGESIZE ends the footer, while
     * a full page leaves it Idle for more. Outside pick mode, every loaded file is then saved
     * locally under its type. On failure it falls back to those saved rows.
     */
    private void initCollectionAndDownloadtListView() {
        if (resp.isOk()) {
            if (resp.dirOrFiles != null && !resp.dirOrFiles.isEmpty()) {
                if (resp.dirOrFiles.size() < PAGESIZE) {
                    mLoadingFooter.setState(LoadingFooter.State.TheEnd);
                } else {
                    mLoadingFooter.setState(LoadingFooter.State.Idle);
                }
                content_layout.setVisibility(View.VISIBLE);
                no_file_hint_text.setVisibility(View.GONE);
                myfile_im.setVisibility(View.GONE);
                dirOrFiles.addAll(resp.dirOrFiles);
                fileListAdapter.notifyDataSetChanged();
                isPaging = false;
                if (!mBwpsShare) {
                    // The list is rebuilt from all of dirOrFiles, not just the new page, so each
                    // page saves earlier rows again; if the title matches neither branch, the type
                    // stays empty.
                    list_fielInfos = new ArrayList<KdDocInfos>();
                    String filetype = "";
                    for (int i = 0; i < dirOrFiles.size(); i++) {
                        KdDocInfos kdDocInfos = dirOrFiles.get(i).fileInfo;
                        if (kdDocInfos != null) {
                            if (getResources().getString(R.string.my_favorites).equals(titleName)) {
                                // Setting myCollect here makes any later return from a preview
                                // reload the favourites from the root.
                                myCollect = true;
                                filetype = "collect";
                            } else if ("我下载的".equals(titleName)) {
                                filetype = "download";
                            }
                            kdDocInfos.setFileType(filetype);
                            list_fielInfos.add(kdDocInfos);
                        }
                    }
                    saveFileData(list_fielInfos, filetype);
                }
            } else {
                // An empty first page shows the no-file screen, while an empty later page only
                // ends paging.
                if (!isPaging) {
                    setNoFileText();
                } else {
                    mLoadingFooter.setState(LoadingFooter.State.TheEnd);
                    isPaging = false;
                }
                mLoadingFooter.setState(LoadingFooter.State.TheEnd);
            }
        } else {
            if (!isPaging) {
                mLoadingFooter.setState(LoadingFooter.State.TheEnd);
            } else {
                mLoadingFooter.setState(LoadingFooter.State.TheEnd);
                isPaging = false;
            }
            mLoadingFooter.setState(LoadingFooter.State.TheEnd);
            // A failed favourites or downloads request shows rows saved by earlier successful
            // loads; other titles get only the ended footer.
            if (getResources().getString(R.string.my_favorites).equals(titleName)) {
                myCollect = true;
                getDownLoadAndCollectDataFromDB("collect");
            } else if ("我下载的".equals(titleName)) {
                getDownLoadAndCollectDataFromDB("download");
            }
        }
    }

    /**
     * Writes the rows on an AsyncTask so the UI thread is not blocked.
     */
    private void saveFileData(final List<KdDocInfos> list_fileInfos, final String filetype) {
        AsyncTaskUtils.executeAsyncTask(new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                myfiledaohelper.saveKdFileInfos(list_fileInfos, filetype);
                return null;
            }
        });
    }

    /**
     * Converts folders to KdDocInfos through KdDocBoxs.getKdDocInfo, so folders and files are
     * saved together under one type. Null rows and rows with neither part are skipped.
     */
    private void saveDocData(final List<KdDirOrFile> list_DocInfos, final String filetype) {
        list_concration = new ArrayList<KdDocInfos>();
        for (int i = 0; i < list_DocInfos.size(); i++) {
            KdDirOrFile dirOrfile = list_DocInfos.get(i);
            if (dirOrfile != null) {
                if (dirOrfile.fileInfo != null) {
                    dirOrfile.fileInfo.filetype = filetype;
                    list_concration.add(dirOrfile.fileInfo);
                } else if (dirOrfile.dirInfo != null) {
                    KdDocInfos docInfo = KdDocBoxs.getKdDocInfo(dirOrfile.dirInfo);
                    docInfo.filetype = filetype;
                    list_concration.add(docInfo);
                }
            }
        }
        AsyncTaskUtils.executeAsyncTask(new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                myfiledaohelper.saveKdFileInfos(list_concration, filetype);
                return null;
            }
        });
    }

    /**
     * Must run before any load, since both the DB fallbacks and the saves use myfiledaohelper.
     */
    private void initDB() {
        myfiledaohelper = new MyFileRecentDaoHelper("");
    }

    /**
     * Acts only when going up with a non-empty stack. It restores the parent id and name from the
     * stack tops, removes them, and shows rootTitle once the stack is empty. Example: dirArray
     * ["0"] with going up gives file_pid "0", an empty stack, and the root title.
     */
    private void popDirIfGoingUp(String rootTitle) {
        if (dirArray.size() != 0 && !dirUpOrDown) {
            file_pid = dirArray.get(dirArray.size() - 1);
            file_pname = dirNameArray.get(dirNameArray.size() - 1);
            dirArray.remove(dirArray.size() - 1);
            dirNameArray.remove(dirNameArray.size() - 1);
            mTitleBar.setTopTitle(dirArray.size() == 0 ? rootTitle : file_pname);
        }
    }

    // 上传的情况下
    private void initUpLoadListView() throws JSONException {
        // The reply's raw JSON is parsed into KdFile, and a parse failure is only printed.
        if (resp.isOk()) {
            if (resp.getJson() != null) {
                try {
                    mFile = new KdFile(resp.getJson());
                    if (mFile.dirOrFiles == null || mFile.dirOrFiles.size() <= 0) {
                        if (!isPaging) {
                            setNoFileText();
                        } else {
                            mLoadingFooter.setState(LoadingFooter.State.TheEnd);
                            isPaging = false;
                        }
                        mLoadingFooter.setState(LoadingFooter.State.TheEnd);
                    } else {
                        if (mFile.dirOrFiles.size() < PAGESIZE) {
                            mLoadingFooter.setState(LoadingFooter.State.TheEnd);
                        } else {
                            mLoadingFooter.setState(LoadingFooter.State.Idle);
                        }
                        dirOrFiles.addAll(mFile.dirOrFiles);
                        // Only the root listing is saved under "upload", so the DB fallback always
                        // shows root-level entries.
                        if (dirArray.size() == 0) {
                            saveDocData(dirOrFiles, "upload");
                        }
                        isPaging = false;
                        content_layout.setVisibility(View.VISIBLE);
                        no_file_hint_text.setVisibility(View.GONE);
                        myfile_im.setVisibility(View.GONE);
                        fileListAdapter.notifyDataSetChanged();
                    }
                    // The pop happens after the rows are added, so a reply that comes back going
                    // up still restores the parent's id and title.
                    popDirIfGoingUp("我上传的");
                } catch (WeiboException e) {
                    e.printStackTrace();
                }
            } else {
                if (!isPaging) {
                    setNoFileText();
                } else {
                    mLoadingFooter.setState(LoadingFooter.State.TheEnd);
                    isPaging = false;
                }
                mLoadingFooter.setState(LoadingFooter.State.TheEnd);
            }
        } else {
            // A failed first load falls back to saved rows only at the root; in a subfolder it
            // shows the no-file screen, and a failed page load just ends paging.
            if (!isPaging) {
                if (dirArray.size() == 0) {
                    getUpLoadDataFromDB("upload");
                } else {
                    setNoFileText();
                }
                mLoadingFooter.setState(LoadingFooter.State.TheEnd);
            } else {
                isPaging = false;
            }
            mLoadingFooter.setState(LoadingFooter.State.TheEnd);
        }
    }

    /**
     * 分享选中的 文件
     */
    public void shareAllSelectFile() {
        // The adapter's check list holds row positions as strings. Each one is mapped to its row
        // in dirOrFiles, and the rows are returned as a Serializable list under "fileList" before
        // the activity closes.
        Intent sharePic = new Intent();
        List<String> temp = fileListAdapter.getCheckList();
        List<KdDirOrFile> result = new ArrayList<KdDirOrFile>();
        int size = temp.size();
        for (int i = 0; i < size; i++) {
            KdDirOrFile file_ = dirOrFiles.get(Integer.parseInt(temp.get(i)));
            result.add(file_);
        }
        sharePic.putExtra("fileList", (Serializable) result);
        setResult(Activity.RESULT_OK, sharePic);
        finish();
    }

    /**
     * Same page handling as the favourites view, but with no local save and no DB fallback.
     */
    private void initSharePersonListView() throws JSONException {
        if (resp.isOk()) {
            if (resp.dirOrFiles != null && !resp.dirOrFiles.isEmpty()) {
                if (resp.dirOrFiles.size() < PAGESIZE) {
                    mLoadingFooter.setState(LoadingFooter.State.TheEnd);
                } else {
                    mLoadingFooter.setState(LoadingFooter.State.Idle);
                }
                content_layout.setVisibility(View.VISIBLE);
                no_file_hint_text.setVisibility(View.GONE);
                myfile_im.setVisibility(View.GONE);
                dirOrFiles.addAll(resp.dirOrFiles);
                fileListAdapter.notifyDataSetChanged();
                isPaging = false;
            } else {
                if (!isPaging) {
                    setNoFileText();
                } else {
                    mLoadingFooter.setState(LoadingFooter.State.TheEnd);
                    isPaging = false;
                }
                mLoadingFooter.setState(LoadingFooter.State.TheEnd);
            }
        } else {
            if (!isPaging) {
                mLoadingFooter.setState(LoadingFooter.State.TheEnd);
            } else {
                mLoadingFooter.setState(LoadingFooter.State.TheEnd);
                isPaging = false;
            }
            mLoadingFooter.setState(LoadingFooter.State.TheEnd);
        }
    }

    //    设置多选框状态
    private void setCheckList(View view, int position) {
        // The checked state is kept as a Boolean tag on the check image, and a missing tag counts
        // as unchecked. Example: the first tap on row 3 adds "3" to the check list, shows the
        // checked icon, and sets the tag to true.
        KdFileListAdatper.FileListViewHolder holder = (KdFileListAdatper.FileListViewHolder) view.getTag();
        Object check_result = holder.ivFileCheck.getTag();
        boolean checked = false;
        if (check_result != null) {
            checked = ((Boolean) check_result).booleanValue();
        }
        if (!checked) {
            fileListAdapter.getCheckList().add(String.valueOf(position));
        } else {
            fileListAdapter.getCheckList().remove(String.valueOf(position));
        }
        holder.ivFileCheck.setImageResource(checked ? R.drawable.file_select_uncheck : R.drawable.file_select_check);
        holder.ivFileCheck.setTag(!checked);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EContactApplication.activityPaused();
    }

    @Override
    protected void onResume() {
        super.onResume();
        EContactApplication.activityResumed();
    }

    /**
     * Inside a folder, the back key does the same as the title bar's back button and consumes the
     * event by returning true; at the root, the key goes to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = true;
        if (dirArray.size() != 0) {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                TaskManager.getInstance().getConcurrentEngineManager().cancelById(taskId, true);
                dirOrFiles.clear();
                if (fileListView.getFooterViewsCount() > 0) {
                    fileListView.removeFooterView(mLoadingFooter.getView());
                }
                fileListView.addFooterView(mLoadingFooter.getView(), null, false);
                fileListView.setAdapter(fileListAdapter);
                dirUpOrDown = false;
                getData(dirArray.get(dirArray.size() - 1), 0);
            } else {
                flag = super.onKeyDown(keyCode, event);
            }
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    /**
     * With myCollect set, every return clears the rows and requests root page 0 again, whatever
     * the result was. An OK result for REQ_SHAREFILE_INFO is then passed to this activity's
     * caller.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (myCollect) {
            dirOrFiles.clear();
            getData("0", 0);
        }
        if (resultCode == Activity.RESULT_OK && requestCode == REQ_SHAREFILE_INFO) {
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    }

    /**
     * Hides the list and shows the empty image and message. Share-icon mode has its own message;
     * otherwise the title is matched against fixed literals, and anything unmatched gets the
     * collection message.
     */
    private void setNoFileText() {
        content_layout.setVisibility(View.GONE);
        myfile_im.setVisibility(View.VISIBLE);
        no_file_hint_text.setVisibility(View.VISIBLE);
        String text;
        if (isFromShareIcon) {
            text = getResources().getString(R.string.file_no_persons);
        } else {
            if ("我上传的".equals(titleName)) {
                text = getResources().getString(R.string.file_no_upload);
            } else if ("我下载的".equals(titleName)) {
                text = getResources().getString(R.string.file_no_download);
            } else {
                text = getResources().getString(R.string.file_no_collection);
            }
        }
        no_file_hint_text.setText(text);
    }
}
