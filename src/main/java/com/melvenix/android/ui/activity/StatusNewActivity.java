/*
 * Drives one screen that composes and sends a new status, a reply comment or a repost, with
 * optional images, a recorded video, a shared file or a location. When launched with the
 * OpenbyFootView extra, it also shows the target status above paged lists of its comments, reposts
 * and likes. onCreate picks the layout and then runs initViews, initDatas, initLoaction,
 * initEvents and initLayout in that order, because each later step reads views or the Draft that
 * an earlier step builds. The Draft mDraft and the attachment list mAttachments are shared by the
 * editor, the picker results in onActivityResult and the send methods. Sending first stores a
 * placeholder Status locally, then queues a chain of upload packets ending in an update, comment
 * or repost packet. The static success and failure handlers later fix up the stored row, the draft
 * table, a notification and a broadcast.
 */
package com.melvenix.android.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Address;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.wps.moffice.demo.client.MOfficeClientService;
import cn.wps.moffice.service.OfficeService;

import com.amap.api.search.geocoder.Geocoder;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.config.RuntimeConfig;
import com.melvenix.android.dailog.DialogBottom;
import com.melvenix.android.dao.AbstractDataHelper;
import com.melvenix.android.dao.GroupStatusDataHelper;
import com.melvenix.android.dao.StatusDataHelper;
import com.melvenix.android.dao.StatusDraftHelper;
import com.melvenix.android.data.StatusCategory;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.domain.Attachment;
import com.melvenix.android.domain.Attendance;
import com.melvenix.android.domain.Draft;
import com.melvenix.android.domain.Group;
import com.melvenix.android.domain.ImageUrl;
import com.melvenix.android.domain.KdDocInfos;
import com.melvenix.android.domain.Paging;
import com.melvenix.android.domain.Status;
import com.melvenix.android.domain.StatusAttachment;
import com.melvenix.android.domain.StatusAttachment.AttachmentType;
import com.melvenix.android.domain.StatusCount;
import com.melvenix.android.domain.User;
import com.melvenix.android.exception.WeiboException;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.image.ImageUtils;
import com.melvenix.android.localTask.GJBaseTaskPacket;
import com.melvenix.android.location.KDLocation;
import com.melvenix.android.location.LocationCallback;
import com.melvenix.android.location.LocationManager;
import com.melvenix.android.location.LocationManagerFactory;
import com.melvenix.android.network.GJHttpCallBack;
import com.melvenix.android.network.GJHttpEngineManager;
import com.melvenix.android.network.HttpClientKDCommonGetPacket;
import com.melvenix.android.network.HttpClientKDPacket;
import com.melvenix.android.network.HttpManager;
import com.melvenix.android.network.TaskManager;
import com.melvenix.android.network.base.GJHttpBasePacket;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.packet.HttpClientMultipartUploadPacket;
import com.melvenix.android.packet.HttpClientRepostPacket;
import com.melvenix.android.packet.HttpClientStatusesUpdatePacket;
import com.melvenix.android.packet.HttpClientUpdateCommentPacket;
import com.melvenix.android.packet.status.StatusBusinessPacket;
import com.melvenix.android.pulltorefresh.PullToRefreshLayout;
import com.melvenix.android.ui.MelveNixFragmentActivity;
import com.melvenix.android.ui.adapter.AttachmentAdapter;
import com.melvenix.android.ui.adapter.TimelineBodyBottomAdapter;
import com.melvenix.android.ui.baseview.impl.TimelineBodyHeaderView;
import com.melvenix.android.ui.baseview.impl.TimelineItemView;
import com.melvenix.android.ui.view.ExpressionView;
import com.melvenix.android.ui.view.LoadingFooter;
import com.melvenix.android.ui.view.LoadingFooter.State;
import com.melvenix.android.ui.view.MultiGridView;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.AndroidUtils;
import com.melvenix.android.util.AsyncTaskUtils;
import com.melvenix.android.util.DebugTool;
import com.melvenix.android.util.ExpressionUtil;
import com.melvenix.android.util.FileEncryptAndDecrypt;
import com.melvenix.android.util.FileUtils;
import com.melvenix.android.util.LoadingDialog;
import com.melvenix.android.util.NetworkUtils;
import com.melvenix.android.util.NotificationUtils;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.Utils;
import com.melvenix.android.util.VerifyTools;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.model.MessageAttach;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.dornemex.eas.eclite.ui.image.lib.ImageUitls;
import com.dornemex.eas.eclite.ui.login.ECRegisterActivity;
import com.dornemex.eas.eclite.ui.utils.StringUtils;
import com.dornemex.emp.shell.module.ShellSPConfigModule;

import java.io.File;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oauth.signpost.http.HttpParameters;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.truba.touchgallery.bean.Picture;

import util.Util;

/**
 * chn:发微博,回复,转发,外部分享
 */

public class StatusNewActivity extends MelveNixFragmentActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult. They must
     * stay distinct from each other. The share-group picker is handled separately, through the
     * 0x20 check at the end of onActivityResult.
     */
    public static final int ACTIVITY_REQUEST_CODE_TAKEPHOTO = 1;
    public static final int ACTIVITY_REQUEST_CODE_FILTERPHOTO = 2;
    public static final int ACTIVITY_REQUEST_CODE_MULTIIMGS = 3;
    public static final int ACTIVITY_REQUEST_CODE_MAKEVIDEO = 4;
    public static final int ACTIVITY_REQUEST_CODE_ATPERSONS = 5;
    public static final int ACTIVITY_REQUEST_CODE_TOPIC = 6;
    public static final int ACTIVITY_REQUEST_CODE_LOCATION = 7;

    /**
     * Values of the TimelineFromType extra, stored in fromType. On the first window focus,
     * gotoShowList uses them to decide which list to open.
     */
    public static final int FROM_TYPE_TIMELINE_ITEM = 0;
    public static final int FROM_TYPE_TIMELINE_RELAY = 1;
    public static final int FROM_TYPE_TIMELINE_COMMENT = 2;
    public static final int FROM_TYPE_TIMELINE_INBOX = 3;

    /**
     * user name string for display
     */
    public static final String STATUS_PERSONNAME_KEY = "name";
    /**
     * status id string name
     */
    public static final String STATUS_STATUSID_KEY = "statusid";
    /**
     * status content string for display
     */
    public static final String STATUS_CONTENT_KEY = "content";
    /**
     * original status content string for display
     */
    public static final String STATUS_ORIGINCONTENT_KEY = "originContent";
    /**
     * status mode string name
     */
    public static final String STATUS_MODE_KEY = "mode";
    /**
     * attachments of status
     */
    public static final String STATUS_ATTACHMENTS_KEY = "attachments";
    /**
     * status mode value:write
     */
    public static final int STATUS_MODE_WRITE = 0;
    /**
     * status mode value:reply
     */
    public static final int STATUS_MODE_REPLY = 1;
    /**
     * status mode value:trnspond
     */
    public static final int STATUS_MODE_TRANSPOND = 2;

    /**
     * status mode value:out share
     */
    public static final int STATUS_MODE_OUTSHARE = 3;
    /**
     * status lat and lon string name
     */
    public static final String STATUS_LAT_KEY = "lat";
    /**
     * Both coordinates default to -1 when the extra is absent. checkEmpty and initLayout read a
     * negative or -1 value as "no location attached".
     */
    public static final String STATUS_LON_KEY = "lon";
    /**
     * status location name string name
     */
    public static final String STATUS_FEATURENAME_KEY = "feature";
    /**
     * drag string name
     */
    public static final String STATUS_DRAG_KEY = "drag";

    /**
     * STATUS_MODE_REPLY ,the comment id
     **/
    public static final String STATUS_COMMENTID_KEY = "commentid";

    /**
     * group id, name and image url
     **/
    public static final String STATUS_GROUPID_KEY = "groupid";
    /**
     * When a group id arrives in the intent, the share group is fixed: the group chooser gets no
     * click listener, and the share-target arrow is hidden.
     */
    public static final String STATUS_GROUPNAME_KEY = "groupname";
    /**
     * Image URL of the preset group, copied into the Draft. getCheckinShare shows it in the
     * chooser row.
     */
    public static final String STATUS_GROUPNAME_IMG_URL = "groupimgurl";
    /**
     * item for domain name
     */
    public static final String STATUS_DOMAIN_KEY = "domain";
    /**
     * item for resend result
     **/
    public static final String STATUS_SENDRESULT_KEY = "result";
    /**
     * come from checkin view
     */
    public static final String STATUS_COMEFROMSIGN_KEY = "cfs";
    /**
     * come from msg title
     */
    public static final String STATUS_COMEFROM_MSG_TITLE = "msg_title";
    /**
     * 发微博发送微博结果action
     */
    public static final String STATUS_SEND_RESULT_ACTION = "com.melvenix.status.sendresult";

    /**
     * status max length:1000
     */
    public static final int STATUS_MAX_LENGTH = 1000;


    /**
     * Draft state values exposed as constants next to the mode values.
     */
    public static final int STATUS_DRAFT_NORMAL = 0;
    public static final int STATUS_DRAFT_UPDATE = 1;
    public static final int STATUS_DRAFT_SENDED = 2;

    /**
     * Resolved once, when the class is loaded, through AndroidUtils.s. draftToStatus and
     * sendFileStatus use them as the text of a status that has attachments but no typed text.
     */
    public static final String STATUS_SHARE_PHOTO_DEFAULT_TEXT = AndroidUtils.s(R.string.share_picture);
    public static final String STATUS_SHARE_VOICE_DEFAULT_TEXT = AndroidUtils.s(R.string.share_voice);
    public static final String STATUS_SHARE_LOCATION_DEFAULT_TEXT = AndroidUtils.s(R.string.share_position);
    public static final String STATUS_SHARE_VIDEO_DEFAULT_TEXT = AndroidUtils.s(R.string.share_video);
    public static final String STATUS_SHARE_FILE_DEFAULT_TEXT = AndroidUtils.s(R.string.share_files);

    /**
     * Extra key for the Status being reposted. initDatas stores it in mDraft.status, and
     * draftToStatus attaches it as the placeholder's retweeted_status.
     */
    public static final String STATUS_STATUS = "status";
    /**
     * comefrom checkin
     */
    private boolean mComeFromCheckin = false;

    /**
     * Read from the msg_title extra. When true, sendStatusMessage opens the public timeline
     * instead of returning a result to the caller.
     */
    private boolean mComeFromMsgTitle = false;
    /**
     * has Local
     */
    private boolean mHasLocal = false;
    /**
     * domain name for param
     */
    private String mParamDomainName;

    /**
     * user send weibo come from draftList
     */
    private boolean mComeFromDraftList = false;

    /**
     * user send status' draft
     */
    private Draft mDraft;

    /**
     * user attach files
     */
    private ArrayList<StatusAttachment> mAttachments = new ArrayList<StatusAttachment>();

    /**
     * user organiz draft json
     */
    private String mOrgDraftJsonString;

    /**
     * Concurrent engine that runs every send packet chain. The callbacks carry the Draft back
     * through packet.mTag, so they need nothing else from the activity.
     */
    private GJHttpEngineManager mGjHttpEngineManager = HttpManager.getInstance().getConcurrentEngineManager();

    /**
     * Editor for the status text. afterTextChanged copies its content into mDraft on every edit,
     * so the Draft and the editor stay in step.
     */
    private EditText etWgContent;

    /**
     * Tapping the location layouts and this button starts, cancels or edits a location.
     * updateLocationView swaps its icon between the idle and located states.
     */
    private ImageButton ibtLocationButton;
    private ImageButton ibtExpressionButton;
    /**
     * Shows how many weighted characters are left out of 1000. getNumLeftStr computes the value
     * and also recolours it red once the count goes negative.
     */
    private TextView tvNum;
    private LinearLayout lyLocationInfoLayout;
    private LinearLayout lyLocationProgressLayout;
    /**
     * Expression panel attached to the editor. Its open state decides what a back press, a tap in
     * the editor or the smile button does.
     */
    private ExpressionView mExpressionView;
    private TextView tvLocationAddress;
    private LinearLayout lyAttachmentLayout;
    /**
     * Grid over lyAttachmentLayout that shows mAttachments through mAttachmentAdapter. A tap
     * reports the cell position through the view tag.
     */
    private MultiGridView mMultiGridView;
    private TextView tvShareTarget;

    /**
     * Reverse geocoder used by getAddress on a worker thread. Its results are kept in mAddresses
     * and handed to the location picker.
     */
    private Geocoder coder;
    /**
     * Last reverse-geocode result list. It is filled in reTryGetAddress and sent as the "address"
     * extra when the user reopens the location picker.
     */
    private ArrayList<Address> mAddresses;

    private LocationManager mLocationManager;
    /**
     * Adapter for the comment, repost and like list in the footer-view layout.
     * changeToCommentList, changeToRelayList and changeToLikeList point it at a different backing
     * list.
     */
    private TimelineBodyBottomAdapter mAdapter;
    /**
     * Adapter for the attachment grid. getAttachmentType tells the send code and the add-cell menu
     * whether images or a video are already attached.
     */
    private AttachmentAdapter mAttachmentAdapter;
    // for wps
    private OfficeService mService;
    /**
     * Value of the "model" extra. In the footer-view layout, "comment" turns on the attachment
     * toggle that shows or hides the grid.
     */
    private String model = "";

    /**
     * List in the footer-view layout. initDefaultViews adds four header views to it before setting
     * the adapter, so list position 3 is the body header.
     */
    private ListView lvBottomList;
    private View headerNullView1;
    private View headerNullView2;
    /**
     * Body header inside the list that holds the comment, repost and like tabs. showList hides it
     * and shows headerViewNull, the copy placed in the layout, after jumping to that position.
     */
    private View headerView;
    private View headerViewNull;
    private View footerView;
    private View statusView;
    private TimelineItemView mTimelineItemView;
    private TimelineBodyHeaderView timelineBodyHeaderView1;
    private TimelineBodyHeaderView.HeaderListener mHeaderListener;

    /**
     * Footer parts: a tips row with text and a hint icon, a loading row that hosts
     * mLoadingFooterView, and a bottom spacer whose height fixedHeight sets.
     */
    private LinearLayout llLvFooterTips;
    private TextView tvLvFooterTips;
    private ImageView ivLvFooterHint;
    private LinearLayout llLvFooterLoading;
    /**
     * Its state (Idle, Loading, TheEnd) gates paging. The scroll listener and the tab switches
     * refuse to start a new load while it is Loading or TheEnd.
     */
    private LoadingFooter mLoadingFooter;
    private View mLoadingFooterView;
    private ProgressBar mLoadingBar;
    private LinearLayout llLvFooterBottom;
    private TextView tvLvFooterBottom;

    /**
     * Share-group chooser row. initCheckinShare rebuilds it with the group name and icon, and
     * writes the chosen id into the Draft.
     */
    private LinearLayout chose_share_dir;
    private ImageView right_clickbale;
    private LinearLayout chose_group_list;
    //选择了的分享组
    private Group selectedGroup;
    /**
     * header Status Count
     */
    private StatusCount bodyHeaderCount;

    private Attendance attendance;

    private RelativeLayout rlLikeBtn;
    private RelativeLayout rlCommentBtn;
    private RelativeLayout rlRelayBtn;
    private CheckBox cbCheckBox;

    private TextView tvLikeCount;
    private TextView tvCommentCount;
    private TextView tvRelayCount;
    //=========================================================
    private InputMethodManager inputManager;
    /**
     * Log tag used by the DebugTool calls in the list-loading code.
     */
    private final String tag = "TimeLineBody";

    /**
     * 微博分享组
     */
    private Group defaultSelectedGroup;

    //每次加载的个数
    private final int MAX_LOAD_COUNT = 20;

    /**
     * Size of the last page fetched for the visible list. The scroll listener asks for another
     * page only while this is at least MAX_LOAD_COUNT, so a short page ends the paging. The three
     * per-list copies restore it when the tab changes.
     */
    private int currentBackCount = MAX_LOAD_COUNT;
    private int currentTmpCommentBackCount = MAX_LOAD_COUNT;
    private int currentTmpRelayBackCount = MAX_LOAD_COUNT;
    private int currentTmpLikeBackCount = MAX_LOAD_COUNT;

    /**
     * These values also serve as the literal cases 0, 1 and 2 in changeFooterLoad, so renumbering
     * them would break that switch.
     */
    private final int LOADINT_TYPE_RELAY = 1;
    private final int LOADINT_TYPE_COMMENT = 0;
    private final int LOADINT_TYPE_LIKE = 2;

    //0 comment,1 relay,2 like
    private int currentLoadType = LOADINT_TYPE_COMMENT;
    /**
     * Backing lists for the three tabs. initDefaultViews creates the comment and like lists, while
     * the relay list is created on the first switch to the relay tab.
     */
    private List<Status> mDatasComment;
    private List<Status> mDatasRelay;
    private List<Status> mDatasLike;

    /**
     * Filled by setScreenWidthandHeight, which runs only in the footer-view layout. getWasteHeight
     * reads screenHeight.
     */
    private int screenWidth = 0;
    private int screenHeight = 0;

    private LinearLayout attach_layout;

    /**
     * Toggle, used only in the footer-view comment model, that shows or hides the attachment grid.
     */
    private CheckBox attach_btn;
    private PullToRefreshLayout mPullToRefreshLayout;

    /**
     * Status shown in the footer-view layout. It is null until it arrives in the intent or
     * loadServerStatus parses it, and the scroll listener and the first-page loaders do nothing
     * while it is null.
     */
    private Status mStatus = null;

    private String mStatusId = null;
    /**
     * Overwritten by initStatus with the InboxId extra, which may be null, and passed to the
     * status request.
     */
    private String inboxId = "";

    /**
     * Pending list to open on the first window focus. -1 means nothing is pending, and
     * onWindowFocusChanged resets it to -1 after use.
     */
    private int fromType = -1;

    /**
     * Read from the OpenbyFootView extra. It selects the layout and switches on the status header
     * and the comment, repost and like lists.
     */
    private boolean isOpenByFootView;
    private DialogBottom mDialogMoreMenu = null;
    private DialogBottom mDialogListItem = null;

    /**
     * Ensures the scroll listener calls fixedHeight only the first time the list scrolls past its
     * second row.
     */
    private boolean isScrollResetHeight = false;

    /**
     * Persists refreshed counts for mStatus in loadCounts. initStatus sets it from the category
     * extra or the status group, and it stays null when neither is present.
     */
    private AbstractDataHelper<Status> mDataHelper = null;

    private String mCategory = null;


    /**
     * Sets up the screen from the intent. The draft snapshot is taken last, so that content
     * preloaded from the intent does not count as an unsaved change.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // finish() only schedules the close. The rest of onCreate still runs, so the views and the
        // Draft below are still built.
        if (ShellSPConfigModule.getInstance().getPartnerType() == 1) {
            ToastUtils.showMessage(StatusNewActivity.this, R.string.you_have_no_root_weibo);
            finish();
        }

        checkHasLogin();
        Intent intent = getIntent();
        isOpenByFootView = intent.getBooleanExtra("OpenbyFootView", false);
        model = intent.getStringExtra("model");
        // The two layouts differ in root id and content. initViews uses the same flag to pick
        // status_new_act_root2 or status_new_act_root for the expression panel.
        if (isOpenByFootView) {
            setContentView(R.layout.status_new_act2);
        } else {
            setContentView(R.layout.status_new_act);
        }

        // Looked up before the branch, so both layouts must contain ptr_layout. In compose mode it
        // is simply hidden.
        mPullToRefreshLayout = ((PullToRefreshLayout) findViewById(R.id.ptr_layout));
        mPullToRefreshLayout.setOnRefreshListener(this);
        if (isOpenByFootView) {
            // initStatus must come before initLayoutlv, because initDefaultViews passes
            // mDataHelper, which initStatus builds, into the TimelineItemView.
            initStatus(intent);
            initLayoutlv();
            setScreenWidthandHeight();
            //如果不是来自详情则加载status，否则直接刷新页面
            if (mStatus == null) {
                // With no Status in the intent, the status is fetched by id, and
                // returnLoadStatusOK then draws it and loads the first comment page.
                loadServerStatus(mStatusId, inboxId, false);
            } else {
                initStatusView(mStatus);
            }
        } else {
            mPullToRefreshLayout.setVisibility(View.GONE);
        }
        // Order matters: initDatas reads views found in initViews, initEvents and initLayout read
        // the Draft built in initDatas, and initLayout fills the editor that saveOrgDrag then
        // snapshots.
        initViews();
        initDatas();
        initLoaction();
        initEvents();
        initLayout();
        saveOrgDrag();

        // Kept for the list touch listener, which hides the soft keyboard while it is active.
        inputManager = (InputMethodManager) StatusNewActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * File from the fileShare launch. When it is set and its card is still visible,
     * sendStatusMessage posts it by file id instead of uploading anything.
     */
    KdDocInfos fileInfos;//需要分享的文件

    /**
     * Shows the file card for a forwarded chat message. The name and size come from its paramJson,
     * and the icon comes from the first param entry, so the message must carry at least one entry.
     * A JSON error leaves the card visible but partly filled.
     */
    private void initFileShareView(RecMessageItem recMessageItem) {
        if (recMessageItem != null) {
            rlFileShare = (RelativeLayout) findViewById(R.id.rl_file_share);
            rlFileShare.setVisibility(View.VISIBLE);
            fileShareImage = (ImageView) findViewById(R.id.iv_file_share);
            fileShareName = (TextView) findViewById(R.id.tv_fileshare_name);
            fileShareSize = (TextView) findViewById(R.id.tv_fileshare_size);
            fileShareClose = (ImageView) findViewById(R.id.iv_file_close);
            try {
                //获取json参数
                JSONObject paramJson = new JSONObject(recMessageItem.paramJson);

                //获取文件名
                if (paramJson.optString("name") != null) {
                    fileShareName.setText(paramJson.optString("name"));
                }
                //获取文件大小
                if (paramJson.optString("size") != null) {
                    fileShareSize.setText(StringUtils.getFileSize(paramJson.optString("size")));
                }
                //获取文件后缀名,获取icon资源，并显示
                MessageAttach messageAttach = recMessageItem.param.get(0);
                int imageId = ImageUitls.getFileIconRes(messageAttach.type, true, messageAttach.isEncrypted);
                // Image types get a thumbnail through the document picture URL, with the icon
                // resource as the placeholder. Other types show only the icon.
                if (imageId == R.drawable.file_img_jpg_big_normal || imageId == R.drawable.file_img_jpg_big_normal) {
                    if (paramJson.optString("fileId") != null) {
                        String uri = ImageLoaderUtils.getDocumentPicUrl(paramJson.optString("file_id"), "thumbnail");
                        ImageLoaderUtils.displayImage(getApplicationContext(), uri, fileShareImage, imageId, false);
                    }
                } else {
                    fileShareImage.setImageResource(imageId);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            //设置文件分享关闭事件
            fileShareClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rlFileShare.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Same card for a file shared by KdDocInfos. Name, size and icon are taken straight from the
     * object, and any exception is logged and leaves the card visible.
     */
    private void initFileShareView(KdDocInfos fileInfos) {
        if (fileInfos != null) {
            rlFileShare = (RelativeLayout) findViewById(R.id.rl_file_share);
            rlFileShare.setVisibility(View.VISIBLE);
            fileShareImage = (ImageView) findViewById(R.id.iv_file_share);
            fileShareName = (TextView) findViewById(R.id.tv_fileshare_name);
            fileShareSize = (TextView) findViewById(R.id.tv_fileshare_size);
            fileShareClose = (ImageView) findViewById(R.id.iv_file_close);
            try {
                //获取文件名
                fileShareName.setText(fileInfos.fileName);
                //获取文件大小
                fileShareSize.setText(StringUtils.getFileSize(String.valueOf(fileInfos.length)));
                //获取文件后缀名,获取icon资源，并显示
                fileShareImage.setImageResource(ImageUitls.getFileIconRes(fileInfos.fileExt, true));
            } catch (Exception e) {
                e.printStackTrace();
            }
            //设置文件分享关闭事件
            fileShareClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rlFileShare.setVisibility(View.GONE);
                }
            });
        }
    }


    /**
     * Hides the keyboard whenever the screen comes back. It also starts and binds the office
     * service while it is not bound and Util reports the enterprise office app as installed.
     */
    protected void onResume() {
        super.onResume();
        ActivityUtils.hideInputManager(this);
        if (!isBind && Util.isInstallEnterpriseWps()) {
            Intent intent = new Intent(this, MOfficeClientService.class);
            startService(intent);
            bindOfficeService();
        }
    }

    //保存草稿的初始内容
    private void saveOrgDrag() {
        // Snapshot compared with mDraft.toJson() in dragHasChange to decide whether closing should
        // offer to save a draft.
        mOrgDraftJsonString = mDraft.toJson();
    }

    /**
     * The right title button sends. Its enabled state is otherwise driven by getNumLeftStr,
     * setControlStatus and updateLocationView.
     */
    protected void initTitleBar() {
        super.initTitleBar();
        mTitleBar.setRightBtnText(getResources().getString(R.string.send));
        mTitleBar.setTopTitle("");
        mTitleBar.setTopLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                closingOperate();
            }
        });

        mTitleBar.setTopRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendStatusMessage();
                // Re-enabled right after the send call, because the activity usually finishes at
                // once. When the length check fails, the user can fix the text and try again.
                mTitleBar.setRightBtnEnable(true);
            }
        });
    }

    /**
     * 检查token
     */
    private void checkHasLogin() {
        String token = UserPrefs.getToken();
        String tokenSecret = UserPrefs.getTokenSecret();
        if (!com.melvenix.android.util.StringUtils.hasText(token) || !com.melvenix.android.util.StringUtils.hasText(tokenSecret)) {
            showTokenErrorAndCallbackApp(true);
        }
    }

    /**
     * token过期，提示用户重新登录
     *
     * @param isTokenExpired
     */
    protected void showTokenErrorAndCallbackApp(boolean isTokenExpired) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(getResources().getString(R.string.tip))
                .setMessage(isTokenExpired ? R.string.login_error_token_expired : R.string.login_error_token_error)
                .setPositiveButton(getResources().getString(R.string.sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (!com.melvenix.android.util.StringUtils.hasText(mParamDomainName)) {
                            Intent intent = new Intent();
                            intent.setClass(StatusNewActivity.this, ECRegisterActivity.class);
                            intent.putExtra("action", "login_fail");
                            startActivity(intent);
                        }
                        finish();
                    }
                }).setCancelable(true).setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        }).create();

        alertDialog.show();
    }

    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Unbinds only while bound, then releases the expression panel and the grid. This relies on
     * initViews having created both.
     */
    protected void onDestroy() {
        if (isBind) {
            unbindService(connection);
        }
        mExpressionView.recycle();
        mExpressionView = null;
        mMultiGridView.recycle();
        mMultiGridView = null;
        super.onDestroy();
    }

    /**
     * Builds the initial text and mDraft from whichever launch path applies: a forwarded chat
     * message, a light app share, a file share, a saved draft, a system share intent or a normal
     * in-app launch.
     */
    private void initDatas() {
        coder = new Geocoder(this);
        Intent intent = getIntent();
        mParamDomainName = intent.getStringExtra(STATUS_DOMAIN_KEY);
        mComeFromCheckin = intent.getBooleanExtra(STATUS_COMEFROMSIGN_KEY, false);
        mComeFromMsgTitle = intent.getBooleanExtra(STATUS_COMEFROM_MSG_TITLE, false);

        String content = "";
        //来自消息界面的转发
        if (intent.getExtras() != null) {
            recMessageItem = (RecMessageItem) intent.getExtras().getSerializable("recMsg");
        }
        if (recMessageItem != null) {
            // msgType 8 and 10 are file messages shown as a card, with the attachment grid hidden.
            // 2 is plain text, 6 uses the selected param entry, 7 uses the page title and URL from
            // paramJson, and 5 appends the selected attach value.
            if (recMessageItem.msgType == 8 || recMessageItem.msgType == 10) {
                initFileShareView(recMessageItem);
                lyAttachmentLayout.setVisibility(View.GONE);
                content = recMessageItem.content;
            } else if (recMessageItem.msgType == 2) {
                etWgContent.setText(recMessageItem.content);
                content = recMessageItem.content;
            } else if (recMessageItem.msgType == 6) {
                if (recMessageItem.param == null || recMessageItem.param.isEmpty()) return;
                // selectItem picks the entry. For example, title " A " and value "B" give "A\nB"
                // after trimming.
                content = VerifyTools.trim(recMessageItem.param.get(recMessageItem.selectItem).title) + "\n" + VerifyTools.trim(recMessageItem.param.get(recMessageItem.selectItem).value);
            } else if (recMessageItem.msgType == 7) {
                String paramJson = recMessageItem.paramJson;
                if (!TextUtils.isEmpty(paramJson)) {
                    try {
                        JSONObject jso = new JSONObject(paramJson);
                        content = jso.optString("title") + "\n" + jso.optString("webpageUrl");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else if (recMessageItem.msgType == 5) {
                try {
                    JSONObject jsonObject = new JSONObject(recMessageItem.paramJson);
                    JSONArray jsonArray = jsonObject.optJSONArray("attach");
                    // selectItem also indexes the attach array. A JSONException falls back to the
                    // message content alone.
                    JSONObject attach = new JSONObject(jsonArray.get(recMessageItem.selectItem).toString());
                    String attachURL = attach.optString("value");
                    content = recMessageItem.content + "\n" + VerifyTools.trim(attachURL);
                } catch (JSONException e) {
                    e.printStackTrace();
                    content = recMessageItem.content;
                }
            }
            // Puts the text in the editor with the caret at the end. For the normal launch path,
            // the same text is copied into mDraft further down.
            etWgContent.setText(content);
            etWgContent.setSelection(etWgContent.getText().length());
        } else if ((intent.getExtras() != null) && (!com.melvenix.android.util.StringUtils.isBlank(intent.getExtras().getString("from_where"))) && (intent.getExtras().getString("from_where").equals("light_app"))) {
            String title = intent.getExtras().getString("title");
            String text = intent.getExtras().getString("text");
            String webpageUrl = intent.getExtras().getString("webpageUrl");
            // Joins whichever parts are present. For example, a blank title with text "T" and URL
            // "U" gives "T\nU", and all three give "title  T\nU".
            if (com.melvenix.android.util.StringUtils.isBlank(title)) {
                content = text + "\n" + webpageUrl;
            } else if (com.melvenix.android.util.StringUtils.isBlank(text)) {
                content = title + "\n" + webpageUrl;
            } else {
                content = title + "  " + text + "\n" + webpageUrl;
            }
        } else if ((intent.getExtras() != null) && (!com.melvenix.android.util.StringUtils.isBlank(intent.getExtras().getString("from_where"))) && (intent.getExtras().getString("from_where").equals("fileShare"))) {
            fileInfos = (KdDocInfos) intent.getExtras().getSerializable("fileInfos");
            if (fileInfos != null) {
                initFileShareView(fileInfos);
                lyAttachmentLayout.setVisibility(View.GONE);
                content = getResources().getString(R.string.share_file) + fileInfos.fileName;
            }
        }

        // A Draft in the intent means the screen was opened from the draft list. The Draft is
        // edited as is, and none of the extras below are applied.
        mDraft = (Draft) intent.getSerializableExtra(StatusNewActivity.STATUS_DRAG_KEY);
        if (mDraft == null) {
            // A new draft gets id -1. saveLocalDB inserts such a draft, and any other id is
            // updated in place.
            mDraft = new Draft();
            mDraft.setId(-1);
            mDraft.setCreateAt(System.currentTimeMillis());

            if (intent.getAction() != null && intent.getAction().equals(Intent.ACTION_SEND)) {
                //文本
                if (intent.getType() != null && (intent.getType().startsWith("text") || intent.getType().startsWith("plain") || intent.getType().startsWith("message"))) {
                    Object obj = intent.getExtras().get(Intent.EXTRA_TEXT);
                    String text_uri = null;
                    if (obj != null) {
                        text_uri = obj.toString();
                    }
                    if (text_uri != null) {
                        mDraft.setContent(text_uri);
                    } else {
                        String action = intent.getAction();
                        if (!TextUtils.isEmpty(action)) {
                            if (!Intent.ACTION_SEND.equals(action)) {
                                if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {
                                }
                            }
                        }
                    }
                    //图片
                } else if (intent.getType() != null && intent.getType().startsWith("image")) {
                    // A shared image is resolved to a file path, and a compressed copy is made,
                    // with compression chosen by whether Wi-Fi is connected. The copy becomes the
                    // thumbnail. Out-share mode makes initLayout open the photo filter on it at
                    // once.
                    Uri imgUri = (Uri) intent.getExtras().getParcelable(Intent.EXTRA_STREAM);
                    if (imgUri != null) {
                        String path = ImageUtils.getPath(this.getApplicationContext(), imgUri.toString());

                        String path_temp_img = ImageUtils.saveImageFile(NetworkUtils.isWifiNetConnect(getApplicationContext()), path);
                        if (path_temp_img != null) {
                            ArrayList<ImageUrl> photosAttachments = new ArrayList<ImageUrl>(1);
                            ImageUrl attachment = new ImageUrl(path);
                            attachment.setThumbUrl(path_temp_img);
                            photosAttachments.add(attachment);
                            mDraft.setPhotoAttachments(photosAttachments);
                            mDraft.setMode(STATUS_MODE_OUTSHARE);
                        }
                    }
                }
            } else if (Intent.ACTION_SENDTO.equals(intent.getAction())) {
                // SENDTO carries only text, and the extras bundle may be absent.
                Object sendToText = intent.getExtras() != null ? intent.getExtras().get(Intent.EXTRA_TEXT) : null;
                if (sendToText != null) mDraft.setContent(sendToText.toString());
            } else {
                // Normal in-app launch: every Draft field comes from the extras. Text built above
                // from a chat message or a share takes priority over the content extra.
                mDraft.setShareTarget(getResources().getString(R.string.hall));
                mDraft.setMode(intent.getIntExtra(STATUS_MODE_KEY, STATUS_MODE_WRITE));
                mDraft.setLat(intent.getDoubleExtra(STATUS_LAT_KEY, -1));
                mDraft.setLon(intent.getDoubleExtra(STATUS_LON_KEY, -1));
                mDraft.setFeatureName(intent.getStringExtra(STATUS_FEATURENAME_KEY));
                mDraft.setGroupID(intent.getStringExtra(StatusNewActivity.STATUS_GROUPID_KEY));
                mDraft.setGroupName(intent.getStringExtra(StatusNewActivity.STATUS_GROUPNAME_KEY));
                mDraft.setGroupImgUrl(intent.getStringExtra(StatusNewActivity.STATUS_GROUPNAME_IMG_URL));
                if (!com.melvenix.android.util.StringUtils.isBlank(content)) {
                    mDraft.setContent(content);
                } else {
                    mDraft.setContent(intent.getStringExtra(STATUS_CONTENT_KEY));
                }
                mDraft.setCommentId(intent.getStringExtra(STATUS_COMMENTID_KEY));
                mDraft.setStatusId(intent.getStringExtra(STATUS_STATUSID_KEY));
                mDraft.setUpdateCommentPersonName(getIntent().getStringExtra(STATUS_PERSONNAME_KEY));
                mDraft.status = (Status) intent.getSerializableExtra(STATUS_STATUS);

                // Copied into the Draft because the static doWithsendSuccess sees only the Draft,
                // and skips updating the timeline row for check-in posts.
                mDraft.mComeFromCheckin = StatusNewActivity.this.mComeFromCheckin;
            }
        } else {
            mComeFromDraftList = true;
        }

        // The group chooser exists only in the compose layout.
        if (!isOpenByFootView)
            getCheckinShare();
    }

    /**
     * @desc 获取签到分享组
     */
    private void getCheckinShare() {

        defaultSelectedGroup = new Group();

        if (TextUtils.isEmpty(mDraft.getGroupID())) {
            defaultSelectedGroup.setName(StatusNewActivity.this.getText(R.string.work_type_company).toString());
            defaultSelectedGroup.setId("");
        } else {
            String mGroupName = mDraft.getGroupName();
            if (mGroupName == null) {
                defaultSelectedGroup.setName(StatusNewActivity.this.getText(R.string.my_group).toString());
            } else {
                defaultSelectedGroup.setName(mGroupName);
            }
            defaultSelectedGroup.setProfile_image_url(mDraft.getGroupImgUrl());
            defaultSelectedGroup.setId(mDraft.getGroupID());
        }
        selectedGroup = defaultSelectedGroup;
        initCheckinShare(TextUtils.isEmpty(mDraft.getGroupID()));


    }

    /**
     * Rebuilds the chooser row from selectedGroup and writes the group id back into the Draft, so
     * the send packets pick it up. An empty id shows the company icon, and any other id loads the
     * group image.
     */
    private void initCheckinShare(boolean canChoseGroupList) {
        chose_group_list.removeAllViews();

        TextView mTextView = new TextView(StatusNewActivity.this);
        mTextView.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mTextView.setText(selectedGroup.getName());

        ImageView img = new ImageView(StatusNewActivity.this);
        img.setLayoutParams(new LinearLayout.LayoutParams(dip2px(StatusNewActivity.this, 20), dip2px(StatusNewActivity.this, 20)));
        img.setPadding(5, 5, 5, 5);
        if ("".equals(selectedGroup.getId())) {
            img.setImageResource(R.drawable.work_img_company_normal);
        } else {
            ImageLoaderUtils.displayImage(getApplicationContext(), selectedGroup.getProfile_image_url(), img, R.drawable.group, false, 5);
        }

        chose_group_list.addView(mTextView);
        chose_group_list.addView(img);
        // Passed true after a picker result, so the row stays clickable once the user has chosen a
        // group.
        if (canChoseGroupList)
            chose_group_list.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    changeStatusDir();
                }
            });

        mDraft.setGroupID(selectedGroup.getId());
    }

    /**
     * Converts dp to pixels, rounding to nearest. For example, 15dp at density 1.5 gives 22.5 +
     * 0.5 = 23, and 20dp at density 2.0 gives 40.5, truncated to 40.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * On connect, the service goes to the status view and the list adapter if they exist yet.
     * initDefaultViews covers the other order, by passing the service when it is already
     * connected.
     */
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = OfficeService.Stub.asInterface(service);
            isBind = true;
            if (mTimelineItemView != null) {
                mTimelineItemView.setOfficeService(mService);
            }
            if (mAdapter != null) {
                mAdapter.serOfficeService(mService);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
            isBind = false;
        }
    };
    boolean isBind = false;

    /**
     * On a fix, the coordinates go straight into the Draft and reverse geocoding starts. On
     * failure, the location UI resets to idle and a toast appears.
     */
    private void initLoaction() {
        mLocationManager = LocationManagerFactory.getLoactionManager(getApplicationContext());
        mLocationManager.setLocationCallback(new LocationCallback() {
            @Override
            public void locationSuccess(KDLocation location) {
                mDraft.setLat(location.getLatitude());
                mDraft.setLon(location.getLongitude());
                getAddress(location.getLatitude(), location.getLongitude());
            }

            @Override
            public void locationFail(int errorCode, String errorMessage) {
                updateLocationView(0);
                ToastUtils.showMessage(getApplicationContext(), getResources().getString(R.string.location_fail), 0);
            }
        });
    }

    /**
     * Turns bracket tokens such as "[smile]" into expression spans before showing the text, then
     * puts the caret at the end.
     */
    private void setStatusContent(String text) {
        SpannableString spannableString = ExpressionUtil.getExpressionString(StatusNewActivity.this, text, "\\[\\S*?\\]");
        etWgContent.setText(spannableString);
        etWgContent.setSelection(etWgContent.getText().length());
    }

    /**
     * Same conversion, with the caret placed at the given index. Used after inserting mentions or
     * topics mid-text.
     */
    private void setStatusContent(String str, int loaction) {
        SpannableString spannableString = ExpressionUtil.getExpressionString(StatusNewActivity.this, str, "\\[\\S*?\\]");
        etWgContent.setText(spannableString);
        etWgContent.setSelection(loaction);
    }

    /**
     * Finds the views that both layouts share. In the footer-view comment model, it also wires the
     * attachment toggle, which shows or hides the grid.
     */
    public void initViews() {

        chose_share_dir = (LinearLayout) findViewById(R.id.chose_share_dir);
        right_clickbale = (ImageView) findViewById(R.id.right_clickbale);
        chose_group_list = (LinearLayout) findViewById(R.id.chose_group_list);


        cbCheckBox = (CheckBox) findViewById(R.id.status_new_checkbox);
        tvNum = (TextView) findViewById(R.id.status_new_act_num);
        etWgContent = (EditText) findViewById(R.id.status_new_act_content);
        lyAttachmentLayout = (LinearLayout) findViewById(R.id.status_new_act_attachment_layout);
        lyLocationInfoLayout = (LinearLayout) findViewById(R.id.status_new_act_locationInfo_layout);
        lyLocationProgressLayout = (LinearLayout) findViewById(R.id.status_new_act_locationProgress_layout);
        tvLocationAddress = (TextView) findViewById(R.id.status_new_act_locationAddress);
        tvShareTarget = (TextView) findViewById(R.id.status_new_act_sharetarget);
        ibtLocationButton = (ImageButton) findViewById(R.id.status_new_act_location);

        ibtExpressionButton = (ImageButton) findViewById(R.id.status_new_act_smile);
        mAttachmentAdapter = new AttachmentAdapter(this.getApplicationContext());
        attach_layout = (LinearLayout) findViewById(R.id.attach_layout);

        if (isOpenByFootView) {
            mExpressionView = new ExpressionView(this, etWgContent, findViewById(R.id.status_new_act_root2));
        } else {
            mExpressionView = new ExpressionView(this, etWgContent, findViewById(R.id.status_new_act_root));
        }

        mAttachmentAdapter = new AttachmentAdapter(getApplicationContext());
        // The grid renders inside lyAttachmentLayout. The flag lets it adapt to the footer-view
        // layout.
        mMultiGridView = new MultiGridView(lyAttachmentLayout, isOpenByFootView);
        if (isOpenByFootView) {
            attach_btn = (CheckBox) findViewById(R.id.attach_btn);
            if ("comment".equals(model)) {
                attach_layout.setVisibility(View.VISIBLE);
                attach_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        attach_btn.toggle();
                    }
                });
                attach_btn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
                        if (arg1) {
                            mMultiGridView.setVisibility(View.VISIBLE);
                        } else {
                            mMultiGridView.setVisibility(View.GONE);
                        }
                    }
                });
            }
        }

        // Focus starts in the editor, so the keyboard can open on the text field.
        etWgContent.requestFocus();
    }

    /**
     * Wires taps on location, expressions, mentions, topics and the share target, plus the grid,
     * the editor and the expression panel callbacks.
     */
    public void initEvents() {
        ibtLocationButton.setOnClickListener(this);
        ibtExpressionButton.setOnClickListener(this);
        lyLocationInfoLayout.setOnClickListener(this);
        lyLocationProgressLayout.setOnClickListener(this);
        // The chooser is clickable only when no group was preset. Otherwise the arrow hint is
        // hidden.
        if (chose_share_dir != null && TextUtils.isEmpty(mDraft.getGroupID()))
            chose_share_dir.setOnClickListener(this);
        else if (right_clickbale != null)
            right_clickbale.setVisibility(View.GONE);
        findViewById(R.id.status_new_act_sharetarget_layout).setOnClickListener(this);
        findViewById(R.id.status_new_act_mention).setOnClickListener(this);
        findViewById(R.id.status_new_act_topic).setOnClickListener(this);

        // Tapping a grid cell also dismisses the file card, because a file share and new
        // attachments are sent by different paths.
        mMultiGridView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ActivityUtils.hideInputManager(StatusNewActivity.this);
                //选择图片时关闭文件分享
                if (rlFileShare != null) {
                    rlFileShare.setVisibility(View.GONE);
                }
                // The grid stores the cell position in the view tag, which indexes the adapter's
                // item list.
                int position = (Integer) v.getTag();
                StatusAttachment attachment = (StatusAttachment) mAttachmentAdapter.getItem(position);
                // An UNKNOW cell is the "add" cell. The video option is offered only while the
                // adapter type is still UNKNOW, so images and a video are never mixed in one post.
                if (attachment.getType() == StatusAttachment.AttachmentType.UNKNOW) {
                    AttachmentType type = mAttachmentAdapter.getAttachmentType();
                    DialogBottom bottom = new DialogBottom(StatusNewActivity.this);
                    ArrayList<String> items = new ArrayList<String>();
                    items.add(0, getResources().getString(R.string.photograph));
                    items.add(1, getResources().getString(R.string.choose_picture));
                    if (type == AttachmentType.UNKNOW) {
                        items.add(2, getResources().getString(R.string.record_video));
                    }
                    bottom.initItems(items, new DialogBottom.DialogBottomItemListener() {
                        public void onItemClick(int position) {
                            switch (position) {
                                case 0:
                                    // The camera writes to this file, and the TAKEPHOTO result
                                    // handler reads imgOutPut back.
                                    imgOutPut = new File(FileUtils.SDCARD_IMAGE_STORE_DIR, Utils.getPhotoFileName());
                                    StatusNewActivity.openCameraCapture(StatusNewActivity.this, ACTIVITY_REQUEST_CODE_TAKEPHOTO, imgOutPut);
                                    break;
                                case 1:
                                    StatusNewActivity.openMultiImageChoose(StatusNewActivity.this, ACTIVITY_REQUEST_CODE_MULTIIMGS, mAttachments);
                                    break;
                                case 2:
                                    StatusNewActivity.openMakeVideo(StatusNewActivity.this, ACTIVITY_REQUEST_CODE_MAKEVIDEO);
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
                } else if (attachment.getType() == AttachmentType.VIDEO) {
                    StatusNewActivity.openPlayVideo(StatusNewActivity.this, attachment.getOriginalUrl());
                } else if (attachment.getType() == AttachmentType.IMAGE) {
                    // Tapping an existing image opens the filter screen at that position. The
                    // edited list comes back under "sl".
                    StatusNewActivity.openPhotoFilter(StatusNewActivity.this, mAttachments, ACTIVITY_REQUEST_CODE_FILTERPHOTO, position);
                }
            }
        });
        // Gaining focus or tapping the editor closes the expression panel, so it and the keyboard
        // are not shown together.
        etWgContent.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (mExpressionView.isShow() && hasFocus) {
                    mExpressionView.hide();
                }
            }
        });
        etWgContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mExpressionView.isShow()) {
                    mExpressionView.hide();
                }
            }
        });
        etWgContent.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // count == 1 means exactly one character was inserted at start. The check opens
                // the mention picker when that character is '@', whether it was typed or pasted
                // alone.
                if (count == 1 && s.toString().substring(start).startsWith("@")) {
                    gotoSelectPersonByAt();
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Each edit refreshes the counter, copies the text into mDraft, and re-evaluates
            // whether Send is allowed.
            public void afterTextChanged(Editable s) {
                tvNum.setText(getNumLeftStr());
                updateDragContent();
                setControlStatus();
            }
        });
        mExpressionView.setDeleteOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The panel's delete button sends a DEL key event, so it removes text the same way
                // the keyboard would, including a whole expression span.
                ActivityUtils.simulateKey(KeyEvent.KEYCODE_DEL);
            }
        });
        mExpressionView.setOnExpressionStatusChangeListener(new ExpressionView.OnExpressionStatusChangeListener() {
            public void onChange(boolean open) {
                StatusNewActivity.this.ibtExpressionButton.setImageResource(open ? R.drawable.status_btn_keyboard_normal : R.drawable.status_btn_face_normal);
            }

            // The bottom button row follows the keyboard, and the face icon is reset when the
            // keyboard closes.
            public void onInputManagerChange(boolean open) {
                findViewById(R.id.status_new_act_bottom_btnlayout).setVisibility(open ? View.VISIBLE : View.GONE);
                if (!open) {
                    StatusNewActivity.this.ibtExpressionButton.setImageResource(R.drawable.status_btn_face_normal);
                }
            }
        });
    }

    /**
     * Shared by the '@' key watcher and the mention button. The picked users come back under
     * ACTIVITY_REQUEST_CODE_ATPERSONS.
     */
    private void gotoSelectPersonByAt() {
        if (mExpressionView.isShow()) {
            mExpressionView.hide();
        }
        ActivityUtils.hideInputManager(StatusNewActivity.this);
        Intent intent = new Intent(StatusNewActivity.this, GetContactListActivity.class);
        intent.putExtra("type", "mention");
        startActivityForResult(intent, ACTIVITY_REQUEST_CODE_ATPERSONS);
    }

    /**
     * Fills the editor and attachments from the Draft and sets the title, location line and
     * forward checkbox for the Draft's mode. It ends by setting the Send state.
     */
    public void initLayout() {
        mMultiGridView.setAdapter(mAttachmentAdapter);
        mAttachmentAdapter.setAttachmentData(mAttachments);
        //微博内容
        if (!Utils.isEmptyString(mDraft.getContent())) {
            setStatusContent(mDraft.getContent());
        }
        //图片或视频附件
        ArrayList<ImageUrl> photosAttachments = mDraft.getPhotoAttachments();
        ArrayList<StatusAttachment> videoAttachments = mDraft.getVideoAttachments();
        // Photos take precedence. Videos are loaded only when the Draft has no photo list at all.
        if (photosAttachments != null) {
            for (int i = 0; i < photosAttachments.size(); i++) {
                mAttachments.add(photosAttachments.get(i));
            }
        } else if (videoAttachments != null) {
            for (int i = 0; i < videoAttachments.size(); i++) {
                mAttachments.add(videoAttachments.get(i));
            }
        }

        tvNum.setText(getNumLeftStr());
        lyLocationProgressLayout.setVisibility(View.GONE);
        switch (mDraft.getMode()) {
            case STATUS_MODE_WRITE:
                mTitleBar.setTopTitle(getResources().getString(R.string.release_weibo));
                // -1 is the "no location" value, so only a preset coordinate pair shows the
                // location line.
                if (mDraft.getLat() != -1 && mDraft.getLon() != -1) {
                    updateLocationView(2);
                }
                findViewById(R.id.status_new_checkbox_layout).setVisibility(View.GONE);

                break;
            case STATUS_MODE_REPLY:
                findViewById(R.id.status_new_act_location_layout).setVisibility(View.GONE);
                findViewById(R.id.status_new_checkbox_layout).setVisibility(View.VISIBLE);
                mTitleBar.setTopTitle(getResources().getString(R.string.reply));
                // Replies in a group hide the "forward to my status" checkbox.
                if (!Utils.isEmptyString(mDraft.getGroupID())) {
                    findViewById(R.id.status_new_checkbox_layout).setVisibility(View.GONE);
                }
                cbCheckBox.setText(getResources().getString(R.string.forward_to_my_weibo));
                break;
            case STATUS_MODE_TRANSPOND:
                findViewById(R.id.status_new_act_location_layout).setVisibility(View.GONE);
                findViewById(R.id.status_new_checkbox_layout).setVisibility(View.VISIBLE);
                mMultiGridView.setVisibility(View.GONE);
                mTitleBar.setTopTitle(getResources().getString(R.string.forward_weibo));
                // For a repost, the caret goes to the start, so typed text comes before any quoted
                // content.
                etWgContent.setSelection(0);
                cbCheckBox.setText(String.format(getResources().getString(R.string.reply_to) + "%s",
                        mDraft.getUpdateCommentPersonName()));
                break;
            case STATUS_MODE_OUTSHARE:
                mTitleBar.setTopTitle(getResources().getString(R.string.release_weibo));
                // Out-share opens the filter on the first shared image straight away.
                openPhotoFilter(this, mAttachments, ACTIVITY_REQUEST_CODE_FILTERPHOTO, 0);
                findViewById(R.id.status_new_checkbox_layout).setVisibility(View.GONE);
                break;
        }
        if (!Utils.isEmptyString(mDraft.getGroupID())) {
            findViewById(R.id.status_new_act_sharetarget_arrow).setVisibility(View.INVISIBLE);
        }
        tvShareTarget.setText(mDraft.getShareTarget());
        setControlStatus();
    }

    /**
     * When the config's open-mode flag is on, a recorded video left on disk is encrypted in place
     * unless a video send is in progress. A failure deletes the file.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (orgVideoUrl != null && orgVideoUrl.length() > 0) {
            File file = new File(orgVideoUrl);
            if (file.exists() && ShellSPConfigModule.getInstance().getWpsOpenMode()) {
                try {
                    if (!isSendVedioFile) {
                        FileEncryptAndDecrypt.encrypt(orgVideoUrl, getPackageName());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    file.delete();
                }
            }
        }

    }

    /**
     * 0 means no location (idle icon, "show position" text), 1 means locating (progress shown,
     * Send disabled), and 2 means located (address shown).
     */
    private void updateLocationView(int status) {

        // Runs first, so that case 1 can still disable Send after setControlStatus has enabled it.
        setControlStatus();
        switch (status) {
            case 0:
                mHasLocal = false;
                ibtLocationButton.setImageResource(R.drawable.status_location);
                lyLocationInfoLayout.setVisibility(View.VISIBLE);
                lyLocationProgressLayout.setVisibility(View.GONE);
                tvLocationAddress.setText(getResources().getString(R.string.show_position));
                tvNum.setText(getNumLeftStr());

                break;
            case 1:
                mHasLocal = true;
                ibtLocationButton.setImageResource(R.drawable.status_location_down);
                lyLocationProgressLayout.setVisibility(View.VISIBLE);
                lyLocationInfoLayout.setVisibility(View.GONE);
                mTitleBar.setRightBtnEnable(false);
                break;
            case 2:
                mHasLocal = true;
                ibtLocationButton.setImageResource(R.drawable.status_location_down);
                tvLocationAddress.setText(mDraft.getFeatureName());
                lyLocationProgressLayout.setVisibility(View.GONE);
                lyLocationInfoLayout.setVisibility(View.VISIBLE);
                tvNum.setText(getNumLeftStr());
                break;
        }
    }

    /**
     * Returns 1000 minus the weighted length from shortLink, as a string, for the counter. It also
     * enables Send and colours the counter. Empty text returns "1000" and leaves the button alone.
     * For example, 1001 weighted characters give "-1", turn the counter red and disable Send.
     */
    protected String getNumLeftStr() {
        boolean canSend = true;
        String text = etWgContent.getText().toString().trim();
        String s;
        if (Utils.isEmptyString(etWgContent.getText().toString().trim())) {
            s = String.valueOf(1000);
        } else {
            int noLinkL = shortLink(text);
            int leftCount = 1000 - noLinkL;
            boolean numLeft;

            // Zero characters left still allows sending, and only a negative count blocks it.
            if (leftCount > -1) {
                numLeft = true;
            } else {
                numLeft = false;
            }
            mTitleBar.setRightBtnEnable(numLeft && canSend);
            if (numLeft) {
                tvNum.setTextColor(Color.rgb(190, 190, 190));
            } else {
                tvNum.setTextColor(Color.rgb(255, 0, 0));
            }
            s = String.valueOf(leftCount);
        }
        return s;
    }

    /**
     * 计算字数，每个链接按10个字计算
     */
    private int shortLink(String text) {
        int i = 0;
        String regex = "(http[s]?://[a-zA-Z0-9!\"#$%&'()*+,-./:;<=>?@[\\\\]^_`{|}~]*)(\\s)*";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(text);
        // Matching runs on the original text while the links are removed from the copy, so every
        // occurrence adds 10, repeated links included.
        while (matcher.find()) {
            String email = (String) matcher.group(1);
            text = text.replace(email, "");
            i++;
        }
        return getCount(text) + i * 10;
    }


    /**
     * 一个中文算一个字，两个英文字符算一个字
     */
    private int getCount(String content) {
        int allCount = 0;
        int chNum = 0;
        int charNumCount = 0;
        try {
            chNum = String.valueOf(content).getBytes("GBK").length - content.length();
            int charNum = content.length() - chNum;
            if (charNum > 0) {
                charNumCount = ((charNum / 2) + (charNum % 2));
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        allCount = chNum + charNumCount;
        return allCount;
    }

    /**
     * Send is disabled only when the Draft has no text, no photo, no video, is not a repost and is
     * within length. A repost can be sent empty, because sendTextStatus supplies default text.
     */
    private void setControlStatus() {
        // getNumLeftStr is called here for its value, but it also sets the button and counter
        // colour as a side effect.
        if (Utils.isEmptyString(mDraft.getContent()) && Integer.parseInt(getNumLeftStr().toString()) >= 0
                && (mDraft.getPhotoAttachments() == null || mDraft.getPhotoAttachments().size() <= 0)
                && (mDraft.getVideoAttachments() == null || mDraft.getVideoAttachments().size() <= 0)
                && mDraft.getMode() != STATUS_MODE_TRANSPOND) {
            mTitleBar.setRightBtnEnable(false);
        } else {
            mTitleBar.setRightBtnEnable(true);
        }
    }

    private File imgOutPut;


    /**
     * Video recording needs API level 10 or higher. Older devices get a toast instead.
     */
    public static void openMakeVideo(Activity activity, int requestCode) {
        int sysVersion = Build.VERSION.SDK_INT;
        if (sysVersion < 10) {
            ToastUtils.showMessage(activity, activity.getResources().getString(R.string.only_use), 0);
        } else {
            Intent intent = new Intent();
            intent.setClass(activity, MakeVideoActivity.class);
            activity.startActivityForResult(intent, requestCode);
        }
    }

    public static void openPlayVideo(Activity activity, String path) {
        ActivityUtils.hideInputManager(activity);
        Intent intent = new Intent(activity, PlayVideoActivity.class);
        intent.putExtra("source", path);
        activity.startActivity(intent);
    }

    /**
     * Passes the attachment list under "sl" and the start index under "ipl". The result comes back
     * in "sl", together with an "mdp" flag that onActivityResult checks.
     */
    public static void openPhotoFilter(Activity activity, ArrayList<StatusAttachment> attachments, int requestCode, int position) {
        Intent intent = new Intent(activity, PhotoFilterActivity.class);
        intent.putExtra("ipl", position);
        intent.putExtra("sl", attachments);
        activity.startActivityForResult(intent, requestCode);

    }

    public static void openCameraCapture(Activity activity, int requestCode, File file) {
        if (!Utils.chekSDCardExist()) {
            ToastUtils.showMessage(activity, activity.getResources().getString(R.string.no_sd_card), 1);
        } else {
            Intent intent = Utils.getPicFromCapture(activity, file);
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Utils may return no intent, for example when no picker is available, in which case nothing
     * is started.
     */
    public static void openSystemPhotoChoose(Activity activity, int requestCode) {
        Intent intent = Utils.getPicFromSDCard(activity);
        if (intent != null) {
            activity.startActivityForResult(intent, requestCode);
        }

    }

    /**
     * Passes the current attachments, so the chooser can start from the existing selection. The
     * result list replaces mAttachments.
     */
    public static void openMultiImageChoose(Activity activity, int requestCode, ArrayList<StatusAttachment> attachments) {
        if (!Utils.chekSDCardExist()) {
            ToastUtils.showMessage(activity, activity.getResources().getString(R.string.no_sd_card), 1);
        } else {
            Intent intent = new Intent();
            intent.putExtra("source", attachments);
            intent.setClass(activity, MultiImageChooseActivity.class);
            activity.startActivityForResult(intent, requestCode);
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.chose_share_dir:
                changeStatusDir();
                break;
            case R.id.status_new_act_sharetarget_layout:
                // With a preset group, the share target cannot change. Without one, this tap does
                // nothing either.
                if (!Utils.isEmptyString(mDraft.getGroupID())) {
                    return;
                }
                break;
            case R.id.status_new_act_locationInfo_layout:
                // With a location, the picker opens on the current point, name and geocoder
                // results. ActivityUtils.isShouldClick guards the launch.
                if (mHasLocal) {//chn:查看以及重新选择地址(删除地址)
                    if (ActivityUtils.isShouldClick(v.getId())) {
                        Intent intent = new Intent(getApplicationContext(), SelectLocationActivity.class);
                        intent.putExtra("mLat", mDraft.getLat());
                        intent.putExtra("mLon", mDraft.getLon());
                        intent.putExtra("feature_name", mDraft.getFeatureName());
                        intent.putParcelableArrayListExtra("address", mAddresses);

                        intent.putExtra("come_from", "fromstatus");
                        startActivityForResult(intent, ACTIVITY_REQUEST_CODE_LOCATION);
                    }
                } else {//chn:重新定位地址
                    // Without a connection, locating is stopped rather than started, and a "no
                    // connection" toast is shown.
                    if (NetworkUtils.isNetConnectCMWAP(getApplicationContext())) {
                        mLocationManager.startLocation();
                        updateLocationView(1);
                    } else {
                        mLocationManager.stopLocation();
                        ToastUtils.showMessage(getApplicationContext(), getString(com.melvenix.client.R.string.no_connection), 0);
                    }
                }
                break;
            // Cancels an ongoing fix and returns the UI to idle. A tap when no fix is running does
            // nothing.
            case R.id.status_new_act_locationProgress_layout://chn:取消重新定位地址
                if (mLocationManager.isStarted()) {
                    mLocationManager.stopLocation();
                    updateLocationView(0);
                }
                break;
            case R.id.status_new_act_mention:
                gotoSelectPersonByAt();

                break;
            case R.id.status_new_act_topic:
                if (mExpressionView.isShow()) {
                    mExpressionView.hide();
                }
                Intent intent = new Intent(getApplicationContext(), GetTopicsTimelineActivity.class);
                startActivityForResult(intent, ACTIVITY_REQUEST_CODE_TOPIC);
                break;
            // Swaps between the expression panel and the keyboard, so only one of them is open at
            // a time.
            case R.id.status_new_act_smile:
                if (mExpressionView.isShow()) {
                    mExpressionView.hide();
                    ActivityUtils.showInputManager(getApplication(), etWgContent);
                } else {
                    ActivityUtils.hideInputManager(this);
                    mExpressionView.show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * @desc 更改分享组
     */
    private void changeStatusDir() {
        Intent intent = new Intent(StatusNewActivity.this, MobileSignScopeActivity.class);
        intent.putExtra("isFromWeibo", true);
        startActivityForResult(intent, 0x20);
    }

    /**
     * discription 发送文本微博
     */
    private void sendTextStatus() {
        switch (mDraft.getMode()) {
            case STATUS_MODE_WRITE:
            case STATUS_MODE_OUTSHARE:
                HttpClientStatusesUpdatePacket updatePacket1;
                // A domain extra takes precedence. Otherwise the check-in flag picks the packet
                // variant.
                if (Utils.isEmptyString(mParamDomainName))
                    updatePacket1 = new HttpClientStatusesUpdatePacket(mComeFromCheckin);
                else
                    updatePacket1 = new HttpClientStatusesUpdatePacket(mParamDomainName);
                updatePacket1.mTag = mDraft;
                updatePacket1.mAddress = mDraft.getFeatureName();
                updatePacket1.mLat = mDraft.getLat();
                updatePacket1.mLong = mDraft.getLon();
                updatePacket1.mText = mDraft.getContent();
                updatePacket1.mGroupID = mDraft.getGroupID();
                mGjHttpEngineManager.putHttpEngine(updatePacket1, getApplicationContext(), new GJHttpCallBack<HttpClientStatusesUpdatePacket>() {

                    public void onSuccess(int Id, HttpClientStatusesUpdatePacket packet) {
                        if (packet.mStatus != null) {
                            doWithsendSuccess((Draft) packet.mTag, packet.mStatus);
                        }
                    }

                    public void onFail(int Id, HttpClientStatusesUpdatePacket packet, AbsException exception) {
                        saveWhensendFail((Draft) packet.mTag, exception);
                    }
                });
                break;
            case STATUS_MODE_REPLY:
                HttpClientUpdateCommentPacket updatePacket2 = new HttpClientUpdateCommentPacket();
                updatePacket2.mTag = mDraft;
                updatePacket2.mText = mDraft.getContent();
                updatePacket2.mFoward = cbCheckBox.isChecked();
                if (!Utils.isEmptyString(mDraft.getCommentId()))
                    updatePacket2.mCommentID = mDraft.getCommentId();
                if (!Utils.isEmptyString(mDraft.getStatusId()))
                    updatePacket2.mStatusID = mDraft.getStatusId();
                // Queued through getHeadPacket, which returns the first packet of a chain. Here
                // the chain holds only the comment packet.
                mGjHttpEngineManager.putHttpEngine(updatePacket2.getHeadPacket(), getApplicationContext(), new GJHttpCallBack<HttpClientUpdateCommentPacket>() {
                    public void onSuccess(int Id, HttpClientUpdateCommentPacket packet) {
                        if (packet.mComment != null) {
                            doWithsendSuccess((Draft) packet.mTag, packet.mComment);
                        }
                    }

                    public void onFail(int Id, HttpClientUpdateCommentPacket packet, AbsException exception) {
                        saveWhensendFail((Draft) packet.mTag, exception);
                    }
                });
                break;
            case STATUS_MODE_TRANSPOND:
                HttpClientRepostPacket updatePacket3 = new HttpClientRepostPacket();
                updatePacket3.mTag = mDraft;
                // An empty repost gets the default "forward" text.
                updatePacket3.mText = Utils.isEmptyString(mDraft.getContent()) ? getResources().getString(R.string.forward_weibo) : mDraft.getContent();
                updatePacket3.mStatusID = mDraft.getStatusId();
                // Checking the box sends mode 3, and leaving it unchecked sends 0.
                updatePacket3.mIsComment = cbCheckBox.isChecked() ? 3 : 0;
                mGjHttpEngineManager.putHttpEngine(updatePacket3.getHeadPacket(), getApplicationContext(), new GJHttpCallBack<HttpClientRepostPacket>() {
                    public void onSuccess(int Id, HttpClientRepostPacket packet) {
                        if (packet.mStatus != null) {
                            doWithsendSuccess((Draft) packet.mTag, packet.mStatus);
                        }
                    }

                    public void onFail(int Id, HttpClientRepostPacket packet, AbsException exception) {
                        saveWhensendFail((Draft) packet.mTag, exception);
                    }
                });
                break;
        }
    }

    /**
     * discription 发送视频微博
     */
    private void sendVideoStatus() {
        HttpClientMultipartUploadPacket prePacket = null;
        HttpClientMultipartUploadPacket uploadPacket = null;
        HttpClientMultipartUploadPacket videoUploadPacket = null;
        // The default video text is written into the Draft itself, so a failed send saves it with
        // that text.
        if (Utils.isEmptyString(mDraft.getContent())) {
            mDraft.setContent(getResources().getString(R.string.share_video));
        }
        ArrayList<String> hadUploadAttachments = new ArrayList<String>();
        for (int i = 0; i < mAttachments.size(); i++) {
            StatusAttachment attachment = mAttachments.get(i);
            // An attachment without an ID still needs its thumbnail uploaded. One that has an ID
            // reuses the uploaded thumbnail.
            if (Utils.isEmptyString(attachment.getID())) {//创建上传图片包
                HttpParameters.FileParameter fileParameter = new HttpParameters.FileParameter();
                fileParameter.fileType = "image/jpeg";
                fileParameter.path = attachment.getThumbUrl();
                uploadPacket = new HttpClientMultipartUploadPacket(fileParameter, mParamDomainName);
            } else {
                hadUploadAttachments.add(attachment.getID());
            }
            if (Utils.isEmptyString(attachment.getServiceID())) {//创建上传视频包
                HttpParameters.FileParameter videoFileParameter = new HttpParameters.FileParameter();
                videoFileParameter.fileType = "video/mp4";
                videoFileParameter.path = attachment.getOriginalUrl();
                videoUploadPacket = new HttpClientMultipartUploadPacket(videoFileParameter, mParamDomainName);
            } else {
                hadUploadAttachments.add(attachment.getServiceID());
            }
            if (uploadPacket == null) {
                uploadPacket = videoUploadPacket;
            } else {
                //串联图片包和视频包
                uploadPacket.next(videoUploadPacket);
            }

            if (prePacket != null) {
                prePacket.next(uploadPacket);
            }
            // The next attachment's upload packets are linked after this video packet, and the
            // business packet after the last one.
            prePacket = videoUploadPacket;
        }

        switch (mDraft.getMode()) {
            case STATUS_MODE_WRITE:
            case STATUS_MODE_OUTSHARE:
                HttpClientStatusesUpdatePacket updatePacket2 = Utils.isEmptyString(mParamDomainName)
                        ? new HttpClientStatusesUpdatePacket(mComeFromCheckin)
                        : new HttpClientStatusesUpdatePacket(mParamDomainName);
                updatePacket2.mTag = mDraft;
                updatePacket2.mAttachments = mAttachments;
                updatePacket2.mAddress = mDraft.getFeatureName();
                updatePacket2.mLat = mDraft.getLat();
                updatePacket2.mLong = mDraft.getLon();
                updatePacket2.mText = mDraft.getContent();
                updatePacket2.mUploadIDs = hadUploadAttachments;
                updatePacket2.mGroupID = mDraft.getGroupID();
                // With no upload packet, everything was uploaded earlier, and the file ids come
                // straight from mUploadIDs.
                if (prePacket != null) {
                    prePacket.next(updatePacket2);
                } else {
                    //如果视频文件已上传过，直接创建FileIds
                    updatePacket2.createFileIds();
                }
                mGjHttpEngineManager.putHttpEngine(updatePacket2.getHeadPacket(), getApplicationContext(), new GJHttpCallBack<HttpClientStatusesUpdatePacket>() {
                    public void onSuccess(int Id, HttpClientStatusesUpdatePacket packet) {
                        isSendVedioFile = false;
                        if (packet.mStatus != null) {
                            // Records the returned IDs on the attachments, then renames each local
                            // video to its server id. For example, /sd/v/abc.mp4 with ServiceID X1
                            // becomes /sd/v/X1.mp4.
                            saveDraftVideoIfFail(packet, packet.mAttachments);
                            for (int i = 0; i < packet.mAttachments.size(); i++) {
                                StatusAttachment attachment = packet.mAttachments.get(i);
                                String orgPath = attachment.getOriginalUrl();
                                CharSequence orgName = orgPath.subSequence(orgPath.lastIndexOf("/") + 1, orgPath.lastIndexOf("."));
                                String newPath = orgPath.replace(orgName, attachment.getServiceID());
                                File orgFile = new File(orgPath);
                                orgFile.renameTo(new File(newPath));
                                attachment.setOriginalUrl(newPath);
                            }
                            doWithsendSuccess((Draft) packet.mTag, packet.mStatus);
                        }
                    }

                    public void onFail(int Id, HttpClientStatusesUpdatePacket packet, AbsException exception) {
                        isSendVedioFile = false;
                        // Records which uploads finished, so a saved draft retries only the rest.
                        saveDraftVideoIfFail(packet, packet.mAttachments);
                        saveWhensendFail((Draft) packet.mTag, exception);
                    }
                });
                break;
            case STATUS_MODE_REPLY:
                HttpClientUpdateCommentPacket updatePacket1 = new HttpClientUpdateCommentPacket();
                updatePacket1.mTag = mDraft;
                updatePacket1.mAttachments = mAttachments;
                updatePacket1.mText = mDraft.getContent();
                updatePacket1.mFoward = cbCheckBox.isChecked();
                if (!Utils.isEmptyString(mDraft.getCommentId()))
                    updatePacket1.mCommentID = mDraft.getCommentId();
                if (!Utils.isEmptyString(mDraft.getStatusId()))
                    updatePacket1.mStatusID = mDraft.getStatusId();
                updatePacket1.mUploadIDs = hadUploadAttachments;
                if (prePacket != null) {
                    prePacket.next(updatePacket1);
                } else {
                    updatePacket1.createFileIds();
                }

                mGjHttpEngineManager.putHttpEngine(updatePacket1.getHeadPacket(), getApplicationContext(), new GJHttpCallBack<HttpClientUpdateCommentPacket>() {
                    public void onSuccess(int Id, HttpClientUpdateCommentPacket packet) {
                        if (packet.mComment != null) {
                            doWithsendSuccess((Draft) packet.mTag, packet.mComment);
                        }
                    }

                    public void onFail(int Id, HttpClientUpdateCommentPacket packet, AbsException exception) {
                        saveDraftVideoIfFail(packet, packet.mAttachments);
                        saveWhensendFail((Draft) packet.mTag, exception);
                    }
                });
                break;
        }
    }

    /**
     * discription 发送图片或者语音微博
     */
    private void sendFileStatus(final String fileType) {
        HttpClientMultipartUploadPacket prePacket = null;
        HttpClientMultipartUploadPacket uploadPacket;
        if (Utils.isEmptyString(mDraft.getContent())) {
            // Empty text becomes the default photo text for image/jpeg, and the default voice text
            // for any other type.
            if (fileType.equals("image/jpeg")) {
                mDraft.setContent(STATUS_SHARE_PHOTO_DEFAULT_TEXT);
            } else {
                mDraft.setContent(STATUS_SHARE_VOICE_DEFAULT_TEXT);
            }
        }

        ArrayList<String> hadUploadAttachments = new ArrayList<String>();
        for (int i = 0; i < mAttachments.size(); i++) {
            StatusAttachment attachment = mAttachments.get(i);
            if (Utils.isEmptyString(attachment.getServiceID())) {
                HttpParameters.FileParameter fileParameter = new HttpParameters.FileParameter();
                fileParameter.fileType = fileType;
                if (attachment.mContentType != null && ("image/gif".equalsIgnoreCase(attachment.mContentType))) {
                    fileParameter.fileType = "image/gif";
                }
                fileParameter.path = mAttachments.get(i).getThumbUrl();
                uploadPacket = new HttpClientMultipartUploadPacket(fileParameter, mParamDomainName);
                if (prePacket != null) {
                    prePacket.next(uploadPacket);
                }
                prePacket = uploadPacket;
            } else {
                hadUploadAttachments.add(attachment.getServiceID());
            }
        }

        switch (mDraft.getMode()) {
            case STATUS_MODE_WRITE:
            case STATUS_MODE_OUTSHARE:
                HttpClientStatusesUpdatePacket updatePacket2;
                if (Utils.isEmptyString(mParamDomainName))
                    updatePacket2 = new HttpClientStatusesUpdatePacket(mComeFromCheckin);
                else
                    updatePacket2 = new HttpClientStatusesUpdatePacket(mParamDomainName);
                updatePacket2.mTag = mDraft;
                updatePacket2.mAttachments = mAttachments;
                updatePacket2.mAddress = mDraft.getFeatureName();
                updatePacket2.mLat = mDraft.getLat();
                updatePacket2.mLong = mDraft.getLon();
                updatePacket2.mText = mDraft.getContent();
                updatePacket2.mGroupID = mDraft.getGroupID();
                updatePacket2.mUploadIDs = hadUploadAttachments;
                if (prePacket != null) {
                    prePacket.next(updatePacket2);
                } else {
                    updatePacket2.createFileIds();
                }
                mGjHttpEngineManager.putHttpEngine(updatePacket2.getHeadPacket(), getApplicationContext(), new GJHttpCallBack<HttpClientStatusesUpdatePacket>() {
                    public void onSuccess(int Id, HttpClientStatusesUpdatePacket packet) {
                        if (packet.mStatus != null) {
                            // Returned pictures are matched to local files by index, so the server
                            // must return them in upload order. The local files are then cached
                            // under the server URLs.
                            if (fileType.equals("image/jpeg")) {
                                for (int i = 0; i < mAttachments.size(); i++) {
                                    Picture picture = packet.mStatus.pictures.get(i);
                                    //将临时图片换成正式的URL
                                    ImageUtils.saveCacheFile(mAttachments.get(i).getThumbUrl(), picture.original_pic, picture.bmiddle_pic, picture.thumbnail_pic);
                                }
                            }
                            doWithsendSuccess((Draft) packet.mTag, packet.mStatus);
                        }
                    }

                    public void onFail(int Id, HttpClientStatusesUpdatePacket packet, AbsException exception) {
                        saveDraftFileIfFail(packet, packet.mAttachments);
                        saveWhensendFail((Draft) packet.mTag, exception);
                    }
                });
                break;
            case STATUS_MODE_REPLY:
                HttpClientUpdateCommentPacket updatePacket3 = new HttpClientUpdateCommentPacket();
                updatePacket3.mTag = mDraft;
                updatePacket3.mText = mDraft.getContent();
                updatePacket3.mFoward = cbCheckBox.isChecked();
                if (!Utils.isEmptyString(mDraft.getCommentId()))
                    updatePacket3.mCommentID = mDraft.getCommentId();
                if (!Utils.isEmptyString(mDraft.getStatusId()))
                    updatePacket3.mStatusID = mDraft.getStatusId();
                updatePacket3.mUploadIDs = hadUploadAttachments;
                if (prePacket != null) {
                    prePacket.next(updatePacket3);
                } else {
                    updatePacket3.createFileIds();
                }
                mGjHttpEngineManager.putHttpEngine(updatePacket3.getHeadPacket(), getApplicationContext(), new GJHttpCallBack<HttpClientUpdateCommentPacket>() {
                    public void onSuccess(int Id, HttpClientUpdateCommentPacket packet) {
                        if (packet.mComment != null) {
                            if (fileType.equals("image/jpeg")) {
                                for (int i = 0; i < mAttachments.size(); i++) {
                                    Picture picture = packet.mComment.pictures.get(i);
                                    //将临时图片换成正式的URL
                                    ImageUtils.saveCacheFile(mAttachments.get(i).getThumbUrl(), picture.original_pic, picture.bmiddle_pic, picture.thumbnail_pic);
                                }
                            }
                            doWithsendSuccess((Draft) packet.mTag, packet.mComment);
                        }
                    }

                    public void onFail(int Id, HttpClientUpdateCommentPacket packet, AbsException exception) {
                        saveDraftFileIfFail(packet, packet.mAttachments);
                        saveWhensendFail((Draft) packet.mTag, exception);
                    }
                });
                break;
        }
    }

    /**
     * discription 发送文件微博
     */
    private void sendFileShareStatus(final String fileType) {
        HttpClientMultipartUploadPacket prePacket = null;
        int uploadCount = 0;
        if (Utils.isEmptyString(mDraft.getContent())) {
            if (fileType.equals("image/jpeg")) {
                mDraft.setContent(STATUS_SHARE_PHOTO_DEFAULT_TEXT);
            } else {
                mDraft.setContent(STATUS_SHARE_VOICE_DEFAULT_TEXT);
            }
        }

        switch (mDraft.getMode()) {
            case STATUS_MODE_WRITE:
            case STATUS_MODE_OUTSHARE:
                final HttpClientStatusesUpdatePacket updatePacket2 = new HttpClientStatusesUpdatePacket();
                updatePacket2.mTag = mDraft;
                updatePacket2.mAttachments = mAttachments;
                updatePacket2.mAddress = mDraft.getFeatureName();
                updatePacket2.mLat = mDraft.getLat();
                updatePacket2.mLong = mDraft.getLon();
                updatePacket2.mText = mDraft.getContent();
                updatePacket2.mGroupID = mDraft.getGroupID();

                // The message's picUrl serves as the file id. An empty text becomes the
                // share-picture text for images and the share-file text otherwise.
                if (recMessageItem != null && recMessageItem.param != null && !recMessageItem.param.isEmpty()) {
                    updatePacket2.mUploadIDs.add(recMessageItem.param.get(0).picUrl);
                    updatePacket2.createFileIds();
                    if (TextUtils.isEmpty(updatePacket2.mText)) {
                        if (VerifyTools.isImage(recMessageItem.param.get(0).type)) {
                            updatePacket2.mText = AndroidUtils.s(R.string.sharpic);
                        } else {
                            updatePacket2.mText = AndroidUtils.s(R.string.share_files);
                        }
                    }
                } else if (fileInfos != null) {//文件分享
                    updatePacket2.mUploadIDs.add(fileInfos.fileID);
                    updatePacket2.createFileIds();
                    updatePacket2.mText = mDraft.getContent();
                }

                mGjHttpEngineManager.putHttpEngine(updatePacket2.getHeadPacket(), getApplicationContext(), new GJHttpCallBack<HttpClientStatusesUpdatePacket>() {
                    public void onSuccess(int Id, HttpClientStatusesUpdatePacket packet) {
                        if (packet.mStatus != null) {
                            doWithsendSuccess((Draft) packet.mTag, packet.mStatus);
                        }
                    }

                    public void onFail(int Id, HttpClientStatusesUpdatePacket packet, AbsException exception) {
                        saveDraftFileIfFail(packet, packet.mAttachments);
                        saveWhensendFail((Draft) packet.mTag, exception);
                    }
                });
                break;
            case STATUS_MODE_REPLY:
                HttpClientUpdateCommentPacket updatePacket3 = new HttpClientUpdateCommentPacket();
                updatePacket3.mTag = mDraft;
                updatePacket3.mText = mDraft.getContent();
                updatePacket3.mFoward = cbCheckBox.isChecked();
                if (!Utils.isEmptyString(mDraft.getCommentId()))
                    updatePacket3.mCommentID = mDraft.getCommentId();
                if (!Utils.isEmptyString(mDraft.getStatusId()))
                    updatePacket3.mStatusID = mDraft.getStatusId();
                // uploadCount stays 0 in this method, so the comment packet builds its file ids
                // directly.
                if (uploadCount != 0) {
                    prePacket.next(updatePacket3);
                } else {
                    updatePacket3.createFileIds();
                }
                mGjHttpEngineManager.putHttpEngine(updatePacket3.getHeadPacket(), getApplicationContext(), new GJHttpCallBack<HttpClientUpdateCommentPacket>() {
                    public void onSuccess(int Id, HttpClientUpdateCommentPacket packet) {
                        if (packet.mComment != null) {
                            if (fileType.equals("image/jpeg")) {
                                for (int i = 0; i < mAttachments.size(); i++) {
                                    Picture picture = packet.mComment.pictures.get(i);
                                    //将临时图片换成正式的URL
                                    ImageUtils.saveCacheFile(mAttachments.get(i).getThumbUrl(), picture.original_pic, picture.bmiddle_pic, picture.thumbnail_pic);
                                }
                            }
                            doWithsendSuccess((Draft) packet.mTag, packet.mComment);
                        }
                    }

                    public void onFail(int Id, HttpClientUpdateCommentPacket packet, AbsException exception) {
                        saveDraftFileIfFail(packet, packet.mAttachments);
                        saveWhensendFail((Draft) packet.mTag, exception);
                    }
                });
                break;
        }
    }

    /**
     * Walks the chain from its head up to the business packet and copies each returned mID onto
     * the matching attachment. A thumbnail packet, matched by thumb path, sets ID, and the packet
     * after it is its video, which sets ServiceID. The walk stops at the first packet with no mID,
     * or one with no matching attachment.
     */
    public static void saveDraftVideoIfFail(HttpClientKDPacket packet, ArrayList<StatusAttachment> attachments) {
        GJHttpBasePacket headPacket = packet.getHeadPacket();
        while (headPacket != packet) {
            StatusAttachment attachment = null;
            // Every packet before the business packet must be an upload packet, or this cast
            // fails.
            HttpClientMultipartUploadPacket multipartUploadPacket = (HttpClientMultipartUploadPacket) headPacket;
            //遇到未上传成功的包即停止，只记录已上传成功的附件
            if (Utils.isEmptyString(multipartUploadPacket.mID))
                break;
            if (multipartUploadPacket.mFileParameter.fileType.equals("image/jpeg")) {
                //缩略图包之后紧跟对应的视频包
                for (StatusAttachment at : attachments) {
                    if (at.getThumbUrl().equals(multipartUploadPacket.mFileParameter.path)) {
                        attachment = at;
                        break;
                    }
                }
                if (attachment == null)
                    break;
                attachment.setID(multipartUploadPacket.mID);
                headPacket = headPacket.getNextBasePacket();
                multipartUploadPacket = (HttpClientMultipartUploadPacket) headPacket;
                if (Utils.isEmptyString(multipartUploadPacket.mID))
                    break;
                attachment.setServiceID(multipartUploadPacket.mID);
                headPacket = headPacket.getNextBasePacket();
                continue;
            } else {
                for (StatusAttachment at : attachments) {
                    if (at.getOriginalUrl().equals(multipartUploadPacket.mFileParameter.path)) {
                        attachment = at;
                        break;
                    }
                }
            }
            if (attachment == null)
                break;
            attachment.setServiceID(multipartUploadPacket.mID);
            headPacket = headPacket.getNextBasePacket();
        }
    }

    /**
     * Same walk for image or file uploads, matching attachments by original URL. With duplicate
     * paths, the last matching attachment gets the ID.
     */
    public static void saveDraftFileIfFail(HttpClientKDPacket packet, ArrayList<StatusAttachment> attachments) {
        GJHttpBasePacket headPacket = packet.getHeadPacket();
        // 依次遍历上传包，遇到未上传成功的包即停止
        while (headPacket != packet) {
            StatusAttachment attachment = null;
            HttpClientMultipartUploadPacket multipartUploadPacket = (HttpClientMultipartUploadPacket) headPacket;
            if (Utils.isEmptyString(multipartUploadPacket.mID))
                break;
            for (StatusAttachment at : attachments) {
                if (at.getOriginalUrl().equals(multipartUploadPacket.mFileParameter.path)) {
                    attachment = at;
                }
            }
            if (attachment == null)
                break;
            attachment.setServiceID(multipartUploadPacket.mID);
            headPacket = headPacket.getNextBasePacket();
        }
    }

    /**
     * discription 显示发送中
     */
    public static void showSendingStatusNotification(Context context, int mode) {
        Intent mIntent = new Intent();
        String msg;
        switch (mode) {
            case STATUS_MODE_WRITE:
                msg = context.getResources().getString(R.string.weibo_sending);
                break;

            case STATUS_MODE_REPLY:
                msg = context.getResources().getString(R.string.reply_sending);
                break;
            case STATUS_MODE_TRANSPOND:
                msg = context.getResources().getString(R.string.weibo_sending);
                break;
            default:
                msg = context.getResources().getString(R.string.weibo_sending);
                break;
        }
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationUtils.showNotification(nm, context, mIntent, R.drawable.notif_icon, msg, false);
    }


    /**
     * discription 显示发送成功
     */
    public static void showStatusSuccessNotification(Context context, int mode) {
        Intent mIntent = new Intent();
        String msg;
        switch (mode) {
            case STATUS_MODE_WRITE:
                msg = context.getResources().getString(R.string.weibo_send_success);
                break;
            case STATUS_MODE_REPLY:
                msg = context.getResources().getString(R.string.reply_send_success);
                break;
            case STATUS_MODE_TRANSPOND:
                msg = context.getResources().getString(R.string.weibo_send_success);
                break;
            default:
                msg = context.getResources().getString(R.string.weibo_send_success);
                break;
        }
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationUtils.showNotification(nm, context, mIntent, R.drawable.notif_icon, msg, true);
    }


    /**
     * discription 显示发送失败
     */
    public static void showStatusFailNotification(Context context, int mode) {
        String msg;
        switch (mode) {
            case STATUS_MODE_WRITE:
                msg = context.getResources().getString(R.string.weibo_send_fail);
                break;
            case STATUS_MODE_REPLY:
                msg = context.getResources().getString(R.string.reply_send_fail);
                break;
            case STATUS_MODE_TRANSPOND:
                msg = context.getResources().getString(R.string.weibo_send_fail);
                break;
            default:
                msg = context.getResources().getString(R.string.weibo_send_fail);
                break;
        }
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationUtils.showNotification(nm, context, new Intent(MelvenixApplication.getContext(), StatusDraftActivity.class), R.drawable.notif_icon, msg, false);
    }

    /**
     * discription 发送成功微博成功后
     */
    public static void doWithsendSuccess(Draft draft, Object businessObject) {
        if (draft.getId() > 0) {
            StatusDraftHelper helper = new StatusDraftHelper();
            helper.delete(draft);
        }

        // Comment results are not Status objects, and check-in posts have no placeholder row to
        // update.
        if (businessObject instanceof Status && !draft.mComeFromCheckin) {
            Status status = (Status) businessObject;
            status.sendStatus = 1;

            if (com.melvenix.android.util.StringUtils.hasText(draft.getGroupID())) {
                GroupStatusDataHelper groupDataHelper = new GroupStatusDataHelper(
                        MelvenixApplication.getContext(),
                        draft.getGroupID());
                groupDataHelper.updateStatusById(draft.currentStatusId, status);
            } else {
                StatusDataHelper statusDataHelper = new StatusDataHelper(
                        MelvenixApplication.getContext(),
                        StatusCategory.publicTimeline);
                statusDataHelper.updateStatusById(draft.currentStatusId, status);
            }
        }
        showStatusSuccessNotification(MelvenixApplication.getContext(), draft.getMode());
        Intent intent = new Intent(STATUS_SEND_RESULT_ACTION);
        intent.putExtra(STATUS_DRAG_KEY, draft);
        intent.putExtra(STATUS_SENDRESULT_KEY, true);
        MelvenixApplication.getContext().sendBroadcast(intent);
    }

    /**
     * discription 发送微博失败后
     */
    public static void saveWhensendFail(Draft draft, AbsException exception) {
        if (com.melvenix.android.util.StringUtils.hasText(draft.getGroupID())) {
            GroupStatusDataHelper groupDataHelper = new GroupStatusDataHelper(
                    MelvenixApplication.getContext(),
                    draft.getGroupID());
            groupDataHelper.updateSendStatusById(draft.currentStatusId, 2);
        } else {
            StatusDataHelper statusDataHelper = new StatusDataHelper(
                    MelvenixApplication.getContext(),
                    StatusCategory.publicTimeline);
            statusDataHelper.updateSendStatusById(draft.currentStatusId, 2);
        }

        // A stored draft, with a positive id, is inserted again only if its row has gone. A new
        // draft is inserted every time.
        if (draft.getId() > 0) {
            StatusDraftHelper helper = new StatusDraftHelper();
            if (!helper.isExist(String.valueOf(draft.getId()))) {
                helper.bulkInsert(draft);
            }
        } else {
            StatusDraftHelper helper = new StatusDraftHelper();
            helper.bulkInsert(draft);
        }
        Intent intent = new Intent(STATUS_SEND_RESULT_ACTION);
        intent.putExtra(STATUS_DRAG_KEY, draft);
        intent.putExtra(StatusNewActivity.STATUS_SENDRESULT_KEY, false);
        MelvenixApplication.getContext().sendBroadcast(intent);
        showStatusFailNotification(MelvenixApplication.getContext(), draft.getMode());
    }

    /**
     * Inserts a placeholder Status, with sendStatus 3, into the group or public timeline table, so
     * it shows before the server answers. Its id is saved in mDraft.currentStatusId for the send
     * callbacks. Replies get no placeholder.
     */
    public void draftToStatus() {
        if (mDraft.getMode() != STATUS_MODE_REPLY) {
            Status currentStatus = new Status();
            currentStatus.source = "Andoid";
            currentStatus.sendStatus = 3;
            currentStatus.groupId = mDraft.getGroupID();
            currentStatus.groupName = mDraft.getGroupName();
            currentStatus.createdAt = new Date(mDraft.getCreateAt());
            currentStatus.updateAt = currentStatus.createdAt;
            currentStatus.user = UserPrefs.getUser();
            currentStatus.text = mDraft.getContent();
            currentStatus.featureName = mDraft.getFeatureName();
            currentStatus.latitude = mDraft.getLat();
            currentStatus.longitude = mDraft.getLon();
            List<ImageUrl> photoList = mDraft.getPhotoAttachments();
            if (photoList != null && photoList.size() > 0) {
                for (ImageUrl image : photoList) {
                    Picture item = new Picture();
                    item.thumbnail_pic = "file://" + image.getThumbUrl();
                    item.original_pic = image.getOriginalUrl();
                    item.contentType = "image/*";
                    currentStatus.pictures.add(item);
                }
            }
            List<StatusAttachment> videoList = mDraft.getVideoAttachments();
            if (videoList != null && videoList.size() > 0) {
                for (StatusAttachment statusAttachment : videoList) {
                    Attachment attach = new Attachment();
                    attach.setFileName(statusAttachment.getOriginalUrl());
                    attach.setThumbUrl("file://" + statusAttachment.getThumbUrl());
                    attach.setFileSize(statusAttachment.getSize());
                    currentStatus.attachment.add(attach);

                    Picture pic = new Picture();
                    pic.thumbnail_pic = "file://" + statusAttachment.getThumbUrl();
                    pic.original_pic = statusAttachment.getOriginalUrl();
                    pic.contentType = "image/*";
                    currentStatus.pictures.add(pic);
                    //视频只取一张缩略图显示；

                    currentStatus.thumbnail_pic = "file://" + statusAttachment.getThumbUrl();
                    currentStatus.attachmentCount = 1;
                }

            }
            //发送转发微博时
            switch (mDraft.getMode()) {
                case STATUS_MODE_TRANSPOND:
                    if (mDraft.status != null) {
                        // Clears the quoted status's own retweet, so the placeholder nests only
                        // one level. This changes mDraft.status itself.
                        mDraft.status.retweeted_status = null;
                        currentStatus.retweeted_status = mDraft.status;
                    }
                    break;
            }
            // Mirrors the default texts that the send methods apply, so the placeholder matches
            // what will be posted.
            if (mAttachments.size() > 0 && Utils.isEmptyString(currentStatus.text)) {
                AttachmentType type = mAttachmentAdapter.getAttachmentType();
                if (type == AttachmentType.IMAGE) {
                    currentStatus.text = STATUS_SHARE_PHOTO_DEFAULT_TEXT;
                } else if (type == AttachmentType.VIDEO) {
                    currentStatus.text = STATUS_SHARE_VIDEO_DEFAULT_TEXT;
                }
            }
            if (com.melvenix.android.util.StringUtils.hasText(mDraft.getGroupID())) {
                GroupStatusDataHelper groupDataHelper = new GroupStatusDataHelper(
                        MelvenixApplication.getContext(),
                        mDraft.getGroupID());
                currentStatus.id = groupDataHelper.insertStatusToGetId(currentStatus);
            } else {
                StatusDataHelper statusDataHelper = new StatusDataHelper(
                        MelvenixApplication.getContext(),
                        StatusCategory.publicTimeline);
                currentStatus.id = statusDataHelper.insertStatusToGetId(currentStatus);
            }
            mDraft.currentStatusId = currentStatus.id;
            // Also cached in memory, so timeline views can show the placeholder right away.
            Status.addToCache(currentStatus);
        }

    }

    /**
     * Chat message being forwarded. Its msgType decides whether the send uses the file card path.
     */
    private RecMessageItem recMessageItem;

    private RelativeLayout rlFileShare;

    private ImageView fileShareImage;

    private TextView fileShareName;

    private TextView fileShareSize;

    private ImageView fileShareClose;

    /**
     * discription 发送状态微博统一接口
     */
    private void sendStatusMessage() {
        String numLeft = getNumLeftStr();
        if (Integer.parseInt(numLeft) < 0) {
            ToastUtils.showMessage(StatusNewActivity.this, getString(R.string.status_fulltext_hint));
        } else {
            //先保存到DB中去
            draftToStatus();
            showSendingStatusNotification(getApplicationContext(), mDraft.getMode());

            // A visible file card sends by file id and finishes without a result. Once the card is
            // hidden, the normal attachment or text path is used.
            if (recMessageItem != null && rlFileShare != null && rlFileShare.getVisibility() == View.VISIBLE) {
                if (recMessageItem.msgType == 8 || recMessageItem.msgType == 10) {
                    sendFileShareStatus("");
                    finish();
                    return;
                }
            } else if (fileInfos != null && rlFileShare != null && rlFileShare.getVisibility() == View.VISIBLE) {
                sendFileShareStatus("");
                finish();
                return;
            }


            // The adapter's attachment type picks the upload MIME type. Anything that is neither
            // image nor video is sent as application/octet-stream.
            if (mAttachments.size() > 0) {
                AttachmentType type = mAttachmentAdapter.getAttachmentType();
                if (type == AttachmentType.IMAGE) {
                    sendFileStatus("image/jpeg");
                } else if (type == AttachmentType.VIDEO) {
                    // Set before a video send, so onStop does not encrypt the file while it
                    // uploads. Both send callbacks clear it.
                    isSendVedioFile = true;
                    sendVideoStatus();
                } else {
                    sendFileStatus("application/octet-stream");
                }
            } else {
                sendTextStatus();
            }
            if (mComeFromMsgTitle) {
                Bundle bundle = new Bundle();
                bundle.putString("show_timeline", StatusCategory.publicTimeline.name());
                ActivityIntentTools.gotoActivityWithBundle(StatusNewActivity.this, TimelineActivity.class, bundle);
            } else {
                Intent intent = new Intent();
                intent.putExtra(StatusNewActivity.STATUS_DRAG_KEY, mDraft);
                // 2 reports "sent". closingOperate returns 1 for "saved as draft".
                intent.putExtra(STATUS_SENDRESULT_KEY, 2);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

    /**
     * 草稿是否改变
     */
    private boolean dragHasChange() {
        return (!mComeFromDraftList && checkEmpty())
                ? false :
                (!mDraft.toJson().equals(mOrgDraftJsonString));
    }

    /**
     * 是否为空
     */
    private boolean checkEmpty() {
        return Utils.isEmptyString(mDraft.getContent()) &&
                mDraft.getLat() < 0 &&
                mDraft.getLon() < 0 &&
                (mDraft.getPhotoAttachments() == null || mDraft.getPhotoAttachments().size() == 0) &&
                (mDraft.getVideoAttachments() == null || mDraft.getVideoAttachments().size() == 0);
    }

    /**
     * discription 保存或者更新视频路径
     */
    private void updateDragVideoPath() {
        ArrayList<StatusAttachment> newlist = new ArrayList<StatusAttachment>();
        newlist.addAll(mAttachments);
        mDraft.setVideoAttachments(newlist);
    }

    /**
     * discription 保存或者更新草稿内容
     */
    private void updateDragContent() {
        mDraft.setContent(etWgContent.getText().toString());
    }

    /**
     * discription 保存或者更新IMG路径
     */
    private void updateDragImagePath() {
        ArrayList<ImageUrl> newlist = new ArrayList<ImageUrl>();
        for (StatusAttachment attachment : mAttachments) {
            newlist.add((ImageUrl) attachment);
        }
        mDraft.setPhotoAttachments(newlist);
    }

    /**
     * Most results are handled only on RESULT_OK. The group picker is recognised by resultCode
     * 0x20 and handled whatever the request code.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case ACTIVITY_REQUEST_CODE_MULTIIMGS:
                    // The chooser returns the whole selection, which replaces the current
                    // attachments.
                    Serializable obj = data.getSerializableExtra("result");
                    if (obj != null) {
                        ArrayList<StatusAttachment> modfyArrayList = (ArrayList<StatusAttachment>) obj;
                        mAttachments.clear();
                        mAttachments.addAll(modfyArrayList);
                        updateDragImagePath();
                        mAttachmentAdapter.notifyDataSetChanged();
                        setControlStatus();
                    }
                    break;
                case ACTIVITY_REQUEST_CODE_FILTERPHOTO://filter

                    obj = data.getSerializableExtra("sl");
                    if (obj != null) {
                        ArrayList<StatusAttachment> modfyArrayList = (ArrayList<StatusAttachment>) obj;
                        // mdp < 0 with an unchanged size means nothing was edited, so the list is
                        // left as it is.
                        if (data.getIntExtra("mdp", -1) < 0 && mAttachments.size() == modfyArrayList.size()) {
                            break;
                        }
                        mAttachments.clear();
                        mAttachments.addAll(modfyArrayList);
                        updateDragImagePath();
                        mAttachmentAdapter.notifyDataSetChanged();
                        setControlStatus();
                    }
                    break;
                case ACTIVITY_REQUEST_CODE_TAKEPHOTO:
                    // Moves the photo into the album and reads its EXIF rotation on a worker,
                    // adding it to mAttachments there. onSuccess refreshes the grid.
                    TaskManager.getInstance().getConcurrentEngineManager().putHttpEngine(new GJBaseTaskPacket<Object>(null) {

                        public void onSuccess(int Id, Object data) {
                            mAttachmentAdapter.notifyDataSetChanged();
                            setControlStatus();
                        }

                        public void onFail(int Id, Object data, AbsException exception) {
                            ToastUtils.showMessage(StatusNewActivity.this, R.string.image_processing_failed, 1);
                        }

                        @Override
                        public void doTask(Object data, Context context) throws AbsException {
                            int angle = 0;
                            String sourceFile = ImageUtils.moveToMyAlbum(getApplicationContext(), imgOutPut.getAbsolutePath());
                            angle = ImageUtils.readPictureDegree(sourceFile);
                            ImageUrl iurl = new ImageUrl(sourceFile);
                            iurl.setRotateDegree(angle);
                            mAttachments.add(iurl);
                            updateDragImagePath();
                        }
                    }, getApplicationContext());
                    break;
                case ACTIVITY_REQUEST_CODE_MAKEVIDEO:
                    // Kept for onStop, which encrypts this file unless it is being sent.
                    orgVideoUrl = data.getStringExtra("THE_PATH_OF_VIDEO");
                    TaskManager.getInstance().getConcurrentEngineManager().putHttpEngine(new GJBaseTaskPacket<String>(orgVideoUrl) {

                        public void onSuccess(int Id, String url) {
                            setControlStatus();
                            mAttachmentAdapter.notifyDataSetChanged();

                        }

                        public void onFail(int Id, String url, AbsException exception) {
                            ToastUtils.showMessage(StatusNewActivity.this, R.string.video_processing_failed, 1);
                        }

                        @Override
                        public void doTask(String url, Context context) throws AbsException {
                            StatusAttachment attachment = new StatusAttachment();
                            attachment.setType(AttachmentType.VIDEO);
                            attachment.setOriginalUrl(url);
                            attachment.setSize(new File(url).length());
                            Bitmap thumb = ImageUtils.createVideoThumbnail(attachment.getOriginalUrl(), 1);
                            // The thumbnail sits next to the video, with .mp4 replaced by .jpg,
                            // for example /x/v.mp4 → /x/v.jpg. If saving it fails, both files are
                            // deleted and the thrown exception makes onFail show a toast.
                            String videoAttachedPatch = url.replace(".mp4", ".jpg");
                            attachment.setThumbUrl(videoAttachedPatch);
                            if (ImageUtils.saveImageBitmap(NetworkUtils.isWifiNetConnect(getApplicationContext()), thumb, 0, videoAttachedPatch)) {
                                mAttachments.add(attachment);
                                setControlStatus();
                                updateDragVideoPath();
                                thumb.recycle();
                            } else {
                                new File(url).delete();
                                new File(videoAttachedPatch).delete();
                                thumb.recycle();
                                throw new AbsException("save photo fail!");
                            }
                        }
                    }, getApplicationContext());
                    break;
                case ACTIVITY_REQUEST_CODE_ATPERSONS:
                    // Builds "@name " for each user and inserts it at the caret, dropping the last
                    // '@' before the caret. For example, "hi @" with caret 4 and user Ann gives
                    // "hi @Ann " with the caret at 8.
                    List<User> users = (List<User>) data.getSerializableExtra("result");
                    if (users != null && users.size() > 0) {
                        StringBuffer atString = new StringBuffer();
                        for (User u : users) {
                            atString.append("@").append(u.screenName).append(" ");
                        }
                        String input = etWgContent.getText().toString();
                        if (!Utils.isEmptyString(input)) {//chn:有微博内容
                            String posAt = input.substring(0, etWgContent.getSelectionEnd());
                            int atindex = posAt.lastIndexOf("@");
                            if (atindex != -1) {
                                posAt = posAt.substring(0, atindex);
                            }
                            String afterAt = input.substring(etWgContent.getSelectionEnd(), input.length());

                            setStatusContent(posAt + atString.toString() + afterAt, (posAt + atString.toString()).length());
                        } else {
                            // Empty text gets an extra space. For example, one user Ann gives
                            // "@Ann  " with the caret at 6.
                            setStatusContent(atString.append(" ").toString(), atString.length());
                        }
                        tvNum.setText(getNumLeftStr());
                    }
                    break;
                case ACTIVITY_REQUEST_CODE_TOPIC:
                    // The topic text is inserted at the caret, and the caret moves to just after
                    // it.
                    String input = etWgContent.getText().toString();
                    String topci = data.getStringExtra("topic");
                    if (!Utils.isEmptyString(input)) {
                        String posAt = input.substring(0, etWgContent.getSelectionEnd());
                        String afterAt = input.substring(etWgContent.getSelectionEnd(), input.length());
                        setStatusContent(posAt + topci + afterAt, (posAt + topci).length());
                    } else {
                        setStatusContent(topci, topci.length());
                    }
                    tvNum.setText(getNumLeftStr());
                    break;
                case ACTIVITY_REQUEST_CODE_LOCATION:
                    // Deleting resets the Draft to the no-location values. A new address is
                    // applied only when it is not empty.
                    boolean isDelLocation = data.getBooleanExtra("delete", false);
                    if (isDelLocation) {
                        mDraft.setFeatureName("");
                        mDraft.setLat(-1);
                        mDraft.setLon(-1);
                        updateLocationView(0);
                    } else {
                        String newAddress = data.getStringExtra("address");
                        if (!Utils.isEmptyString(newAddress)) {
                            mDraft.setLat(data.getDoubleExtra("mLat", -1));
                            mDraft.setLon(data.getDoubleExtra("mLon", -1));
                            mDraft.setFeatureName(newAddress);
                            updateLocationView(2);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        // An empty selection falls back to the preset group. Passing true keeps the row clickable
        // for another change.
        if (resultCode == 0x20) {
            ArrayList<Group> groups = (ArrayList<Group>) data.getSerializableExtra("selectedGroups");
            if (groups == null || groups.size() == 0) {
                selectedGroup = defaultSelectedGroup;
            } else {
                selectedGroup = groups.get(0);
            }
            initCheckinShare(true);
        }
    }

    /**
     * Back goes through the same path as the title bar's left button.
     */
    public void onBackPressed() {
        closingOperate();
    }

    /**
     * Closes the expression panel first. Otherwise, domain or check-in launches close at once. A
     * changed draft opens a dialog to save (result code 1), discard or cancel, and an unchanged
     * one just closes.
     */
    private void closingOperate() {
        if (mExpressionView.isShow()) {
            mExpressionView.hide();
        } else {
            ActivityUtils.hideInputManager(StatusNewActivity.this);
            if (StatusNewActivity.this.mParamDomainName != null || StatusNewActivity.this.mComeFromCheckin) {
                StatusNewActivity.this.finish();
            } else if (StatusNewActivity.this.dragHasChange()) {
                String[] menu = {getResources().getString(R.string.save_draft), getResources().getString(R.string.not_save), getResources().getString(R.string.cancel)};
                AlertDialog.Builder builder = new AlertDialog.Builder(StatusNewActivity.this);
                builder.setTitle(getResources().getText(R.string.choose_your_operation)).setItems(menu,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case 0:
                                        StatusNewActivity.this.saveLocalDB();
                                        com.melvenix.android.util.ToastUtils.showMessage(StatusNewActivity.this, getString(com.melvenix.client.R.string.status_new_save), 1);
                                        Intent intent = new Intent();
                                        intent.putExtra(StatusNewActivity.STATUS_DRAG_KEY, mDraft);
                                        intent.putExtra(STATUS_SENDRESULT_KEY, 1);
                                        StatusNewActivity.this.setResult(RESULT_OK, intent);
                                        StatusNewActivity.this.finish();
                                        break;
                                    case 1:
                                        StatusNewActivity.this.finish();
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }).create().show();
            } else {
                StatusNewActivity.this.finish();
            }
        }
    }

    /**
     * Stamps the save time. A stored draft is updated by id, and a new one, with id -1, is
     * inserted as type 1.
     */
    private void saveLocalDB() {
        mDraft.setCreateAt(System.currentTimeMillis());
        StatusDraftHelper draftHelper = new StatusDraftHelper();
        if (mDraft.getId() != -1) {
            draftHelper.update(mDraft);
        } else {
            mDraft.setType(1);
            List<Draft> list = new ArrayList<Draft>(1);
            list.add(mDraft);
            draftHelper.bulkInsert(list);
        }

    }

    /**
     * Guards onStop encryption of the recorded video. The video send sets it to true, and both
     * send callbacks set it back to false.
     */
    private Boolean isSendVedioFile = true;

    private String orgVideoUrl = null;

    /**
     * Reverse-geocodes the fix on a worker, trying twice. Success shows the address, and failure
     * resets to idle with a "check network" toast.
     */
    public void getAddress(double lat, double lon) {
        // Local holder class that carries both coordinates into the task as a single object.
        class tempData {
            double lat;
            double Lon;
        }

        final tempData obj = new tempData();
        obj.lat = lat;
        obj.Lon = lon;
        TaskManager.getInstance().getConcurrentEngineManager().putHttpEngine(new GJBaseTaskPacket<tempData>(obj) {

            @Override
            public void onSuccess(int Id, tempData data) {
                updateLocationView(2);
            }

            @Override
            public void onFail(int Id, tempData data, AbsException exception) {
                exception.printStackTrace();
                updateLocationView(0);
                ToastUtils.showMessage(getApplicationContext(), getResources().getString(R.string.check_network_connect), 0);
            }

            @Override
            public void doTask(tempData data, Context context) throws AbsException {
                if (!reTryGetAddress(data)) {
                    if (!reTryGetAddress(data))
                        throw new AbsException("", 0);
                }
            }

            // Asks for up to 10 addresses, and the first one's feature name becomes the Draft
            // location name. An empty feature name, an empty result or any exception returns
            // false, which lets the caller retry.
            private boolean reTryGetAddress(tempData data) {
                boolean result = false;
                try {
                    mAddresses = (ArrayList<Address>) coder.getFromLocation(data.lat, data.Lon, 10);
                    if (mAddresses != null && mAddresses.size() > 0) {
                        Address addres = mAddresses.get(0);
                        if (addres != null) {
                            mAddresses.add(0, addres);
                            if (Utils.isEmptyString(addres.getFeatureName())) {
                                return false;
                            }
                            mDraft.setFeatureName(addres.getFeatureName());
                        }
                        result = true;
                    } else {
                        result = false;
                    }
                } catch (Exception e) {
                }
                return result;
            }
        }, getApplicationContext());
    }

    /**
     * Reads the status, its id, category and inbox id. A category name picks StatusDataHelper, and
     * StatusCategory.valueOf throws IllegalArgumentException for an unknown name. Without a
     * category, a grouped status gets a GroupStatusDataHelper, and otherwise mDataHelper stays
     * null.
     */
    private void initStatus(Intent intent) {
        if (intent != null) {
            mStatus = (Status) intent.getSerializableExtra("TimelineStatus");
            mStatusId = intent.getStringExtra("TimelineStatusId");
            mCategory = intent.getStringExtra("TimelineCategory");
            if (VerifyTools.isEmpty(mCategory)) {
                if (mStatus != null) {
                    if (!VerifyTools.isEmpty(mStatus.groupId)) {
                        mDataHelper = new GroupStatusDataHelper(this, mStatus.groupId);
                    }
                }
            } else {
                mDataHelper = new StatusDataHelper(this, StatusCategory.valueOf(mCategory));
            }
            inboxId = intent.getStringExtra("InboxId");
            fromType = intent.getIntExtra("TimelineFromType", FROM_TYPE_TIMELINE_ITEM);
        }
    }

    /**
     * Screen size in pixels. getWasteHeight uses the height.
     */
    private void setScreenWidthandHeight() {
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        screenWidth = metric.widthPixels;
        screenHeight = metric.heightPixels;
    }

    /**
     * Opens the pending list on the first gain of focus, then clears fromType, so later focus
     * changes do nothing.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        DebugTool.info("onWindowFocusChanged", "onWindowFocusChanged == " + hasFocus);
        if (hasFocus) {
            if (fromType != -1) {
                gotoShowList(fromType);
                fromType = -1;
            }
        }
    }

    /**
     * Inbox launches only log, and the list stays on its default comment tab.
     */
    private void gotoShowList(int type) {
        switch (type) {
            case FROM_TYPE_TIMELINE_ITEM:
                loadCommentFirstPage();
                break;
            case FROM_TYPE_TIMELINE_RELAY:
                showListRelays();
                break;
            case FROM_TYPE_TIMELINE_COMMENT:
                showListComments();
                break;
            case FROM_TYPE_TIMELINE_INBOX:
                DebugTool.info(tag, getResources().getString(R.string.get_status_object));
                break;
        }
    }

    private void showListRelays() {
        DebugTool.info(tag, "showListRelays");
        changeToRelayList();
        showList();
    }

    /**
     * Position 3 is the body header, after the divider, status view and divider headers. Jumping
     * there, then showing headerViewNull and hiding the in-list header, keeps the tab bar at the
     * top.
     */
    private void showList() {
        fixedHeight();
        lvBottomList.setSelection(3);
        headerViewNull.setVisibility(View.VISIBLE);
        headerView.setVisibility(View.INVISIBLE);
    }

    private void showListComments() {
        DebugTool.info(tag, "showListComments");
        changeToCommentList();
        showList();
    }

    /**
     * Shows a loading dialog and fetches the status. isRefresh tells the completions to end the
     * pull-to-refresh spinner.
     */
    private void loadServerStatus(String statusId, String inboxId, final boolean isRefresh) {
        LoadingDialog.getInstance().showLoading(this, getResources().getString(R.string.loading), true, false);
        HttpClientKDCommonGetPacket p = StatusBusinessPacket.showStatus(statusId, inboxId);
        HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(p, MelvenixApplication.getContext(), new GJHttpCallBack<HttpClientKDCommonGetPacket>() {
            @Override
            public void onSuccess(int Id, HttpClientKDCommonGetPacket packet) {
                JSONObject json = packet.mJsonObject;
                DebugTool.info(tag, "loadServerStatus == " + json);
                if (json != null) {
                    try {
                        // A parse error leaves mStatus at its previous value, which on first load
                        // is null, so the failure path runs.
                        mStatus = new Status(json);
                    } catch (WeiboException e) {
                        e.printStackTrace();
                    }
                    if (mStatus == null) {
                        returnLoadStatusFailed(isRefresh);
                    } else {
                        returnLoadStatusOK(isRefresh);
                    }
                } else {
                    returnLoadStatusFailed(isRefresh);
                }
            }

            @Override
            public void onFail(int Id, HttpClientKDCommonGetPacket packet, AbsException exception) {
                DebugTool.info(tag, "loadServerStatus == " + exception.msg);
                returnLoadStatusFailed(isRefresh);
            }
        });
    }

    /**
     * After a successful fetch, it draws the status and counts, then loads the first comment page.
     */
    private void returnLoadStatusOK(boolean isRefresh) {
        if (isRefresh)
            mPullToRefreshLayout.setRefreshComplete();
        LoadingDialog.getInstance().dismissLoading();
        initStatusView(mStatus);
        loadCommentFirstPage();
    }

    public void initStatusView(Status status) {
        if (status != null) {
            mTimelineItemView.getDataView(status);
            initBodyHeaderCount(status);
            timelineBodyHeaderView1.getDataView(bodyHeaderCount);
        }

    }

    /**
     * Dismisses the dialog, resets the footer and shows a "refresh failed" toast.
     */
    private void returnLoadStatusFailed(boolean isRefresh) {
        DebugTool.info(tag, "returnLoadStatusFailed");
        LoadingDialog.getInstance().dismissLoading();
        hideLoadingFooter();
        if (isRefresh)
            mPullToRefreshLayout.setRefreshComplete();
        ToastUtils.showMessage(this, R.string.refresh_list_failed);
    }

    /**
     * Builds the footer pieces before initDefaultViews, which adds them to the list.
     */
    protected void initLayoutlv() {
        mLoadingFooter = new LoadingFooter(this);
        mLoadingFooter.setState(State.Idle);
        mLoadingFooterView = mLoadingFooter.getView();
        mLoadingBar = (ProgressBar) mLoadingFooterView.findViewById(R.id.progressBar);
        footerView = LayoutInflater.from(this).inflate(R.layout.fag_timeline_body_lv_footer_all, null);
        llLvFooterTips = (LinearLayout) footerView.findViewById(R.id.timeline_body_lv_footer);
        tvLvFooterTips = (TextView) footerView.findViewById(R.id.timeline_body_lv_tv_tips);
        ivLvFooterHint = (ImageView) footerView.findViewById(R.id.timeline_body_lv_iv);
        llLvFooterLoading = (LinearLayout) footerView.findViewById(R.id.timeline_body_lv_load);
        llLvFooterBottom = (LinearLayout) footerView.findViewById(R.id.timeline_body_lv_bottom);
        tvLvFooterBottom = (TextView) footerView.findViewById(R.id.timeline_body_lv_bottom_tv);
        lvBottomList = ((ListView) findViewById(R.id.timeline_body_lv_comments));
        initDefaultViews();
    }

    private View getNullHeaderForDiver() {
        View headNullView = LayoutInflater.from(this).inflate(R.layout.fag_timeline_item_null_header, null);
        headNullView.findViewById(R.id.timeline_item_null_header_ll).setVisibility(View.VISIBLE);
        return headNullView;
    }

    /**
     * From Android 5.0 on, binding a service with an implicit intent throws, so the package is set
     * explicitly there. If binding fails, the connection is unbound straight away. The local
     * isBind shadows the field, which only onServiceConnected sets.
     */
    private boolean bindOfficeService() {
        Intent intent = new Intent();
        intent.setAction("cn.wps.moffice.service.ProOfficeService");
        intent.putExtra("DisplayView", true);
        if (Build.VERSION.SDK_INT >= 21) {
            intent.setPackage("com.kingsoft.moffice_pro");
        }
        boolean isBind = bindService(intent, connection, BIND_AUTO_CREATE);
        if (!isBind) {
            unbindService(connection);
        }
        return isBind;
    }

    /**
     * Adds headers in a fixed order: divider, status view, divider, body header. showList relies
     * on the body header being at position 3. The adapter starts on the comment list.
     */
    private void initDefaultViews() {

        headerNullView1 = getNullHeaderForDiver();
        lvBottomList.addHeaderView(headerNullView1, null, false);
        statusView = LayoutInflater.from(this).inflate(R.layout.fag_timeline_item, null);
        mTimelineItemView = new TimelineItemView(this, statusView, R.layout.fag_timeline_item, false, mDataHelper);
        mTimelineItemView.setIfInTimelineList(false);
        lvBottomList.addHeaderView(statusView, null, false);


        mHeaderListener = new TimelineBodyHeaderView.HeaderListener() {
            @Override
            public void onRelayClick() {
                changeToRelayList();
            }

            @Override
            public void onLikeClick() {
                changeToLikeList();
            }

            @Override
            public void onCommentClick() {
                changeToCommentList();
            }
        };
        headerNullView2 = getNullHeaderForDiver();
        lvBottomList.addHeaderView(headerNullView2, null, false);


        initTimelineBodyHeaderView1();
        headerViewNull = findViewById(R.id.timeline_body_null_header_ll);

        lvBottomList.addHeaderView(headerView, null, false);

        mDatasComment = new ArrayList<Status>();
        mDatasLike = new ArrayList<Status>();

        //页头结束
        mAdapter = new TimelineBodyBottomAdapter(this, mDatasComment, true);
        lvBottomList.setAdapter(mAdapter);
        // If the office service connected before the adapter existed, it is handed over here.
        if (mService != null) {
            mAdapter.serOfficeService(mService);
        }
        llLvFooterLoading.addView(mLoadingFooterView);
        lvBottomList.addFooterView(footerView, null, false);

        initListScrollListener();
    }

    /**
     * Loads the next page when the last row is visible, the footer is neither loading nor at the
     * end, no refresh is running, the list has real rows, and the last page was full.
     */
    private void initListScrollListener() {

        lvBottomList.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                if (firstVisibleItem > 1) {
                    if (firstVisibleItem >= 2 && !isScrollResetHeight) {
                        isScrollResetHeight = true;
                        fixedHeight();
                    }
                }
                if (mStatus == null) {
                    DebugTool.info("TimeLineBody", "onScroll can load...");
                } else {
                    if (RuntimeConfig.isNetworkAvailable() && mLoadingFooter.getState() != State.Loading && mLoadingFooter.getState() != State.TheEnd) {
                        if (!mPullToRefreshLayout.isRefreshing()) {//没有正在刷新
                            // A total equal to the header and footer count means the list has no
                            // data rows, so the empty footer is kept instead of paging.
                            if (firstVisibleItem + visibleItemCount >= totalItemCount && totalItemCount != 0
                                    && totalItemCount != lvBottomList.getHeaderViewsCount() + lvBottomList.getFooterViewsCount()
                                    && currentBackCount >= MAX_LOAD_COUNT) {
                                // Page number = rows / 20 + 1. For example, 40 rows ask for page
                                // 3, and 25 rows ask for page 2.
                                Paging paging = new Paging((mAdapter.getCount() / 20) + 1, 20, "", "");
                                switch (currentLoadType) {
                                    case LOADINT_TYPE_COMMENT:
                                        loadCommentDatas(mStatus.getId(), paging, false);
                                        break;
                                    case LOADINT_TYPE_RELAY:
                                        loadRelayDatas(mStatus.getId(), paging, false);
                                        break;
                                    case LOADINT_TYPE_LIKE:
                                        loadLikeDatas(mStatus.getId(), paging, false);
                                        break;
                                }
                            } else {
                                // When no page is due, the footer shows only while the current
                                // list is empty.
                                switch (currentLoadType) {
                                    case LOADINT_TYPE_COMMENT:
                                        if (mDatasComment.size() > 0) {
                                            footerView.setVisibility(View.GONE);
                                        } else {
                                            footerView.setVisibility(View.VISIBLE);
                                        }
                                        break;
                                    case LOADINT_TYPE_RELAY:
                                        if (mDatasRelay.size() > 0) {
                                            footerView.setVisibility(View.GONE);
                                        } else {
                                            footerView.setVisibility(View.VISIBLE);
                                        }
                                        break;
                                    case LOADINT_TYPE_LIKE:
                                        if (mDatasLike.size() > 0) {
                                            footerView.setVisibility(View.GONE);
                                        } else {
                                            footerView.setVisibility(View.VISIBLE);
                                        }
                                        break;
                                }
                            }
                        }
                    }
                }
            }
        });
        lvBottomList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Hides the keyboard on any touch. Returning false leaves scrolling to the list.
                if (inputManager.isActive()) {
                    ((InputMethodManager) StatusNewActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(StatusNewActivity.this.getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
                return false;
            }
        });
    }


    /**
     * Shows "loading" in the footer and fetches a relay page. Parsing runs in the background, and
     * a refresh replaces the list while a later page appends. The list is redrawn only if the
     * relay tab is still shown, and then the counts are reloaded.
     */
    private void loadRelayDatas(String statusId, Paging paging, final boolean isRefresh) {
        DebugTool.info(tag, "loadRelayDatas");
        footerView.setVisibility(View.VISIBLE);
        llLvFooterTips.setVisibility(View.VISIBLE);
        ivLvFooterHint.setVisibility(View.INVISIBLE);
        tvLvFooterTips.setText(R.string.timeline_body_lv_tips_loading);
        mLoadingFooter.setState(State.Loading);
        HttpClientKDCommonGetPacket p = StatusBusinessPacket.getForwards(statusId, paging);
        HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(p, MelvenixApplication.getContext(), new GJHttpCallBack<HttpClientKDCommonGetPacket>() {
            @Override
            public void onSuccess(int Id, HttpClientKDCommonGetPacket packet) {
                final JSONArray ja = packet.mJsonArray;
                DebugTool.info(tag, "onSuccess " + ja.toString());

                AsyncTask<Object, Object, Object> task = new AsyncTask<Object, Object, Object>() {

                    @Override
                    protected Object doInBackground(Object... arg0) {
                        List<com.melvenix.android.domain.Status> ss = com.melvenix.android.domain.Status.listFromJson(ja);
                        if (ss != null) {
                            // Written on the background thread. The scroll listener reads
                            // currentBackCount to decide whether more pages exist.
                            currentTmpRelayBackCount = ss.size();
                            currentBackCount = currentTmpRelayBackCount;
                        }
                        return ss;
                    }

                    @Override
                    protected void onPostExecute(Object obj) {
                        super.onPostExecute(obj);
                        List<com.melvenix.android.domain.Status> ss = (List<com.melvenix.android.domain.Status>) obj;
                        if (ss != null && ss.size() > 0) {
                            if (isRefresh) mDatasRelay.clear();
                            mDatasRelay.addAll(ss);
                        }
                        hideLoadingFooter();
                        if (isRefresh)
                            mPullToRefreshLayout.setRefreshComplete();
                        if (currentLoadType == LOADINT_TYPE_RELAY)
                            notifyDataSetChanged(mDatasRelay, true);
                    }

                };
                AsyncTaskUtils.executeAsyncTask(task);
                loadCounts(mStatus, isRefresh);
            }

            @Override
            public void onFail(int Id, HttpClientKDCommonGetPacket packet, AbsException exception) {
                DebugTool.info(tag, "onFail ");
                hideLoadingFooter();
                if (isRefresh)
                    mPullToRefreshLayout.setRefreshComplete();
                if (currentLoadType == LOADINT_TYPE_RELAY)
                    notifyDataSetChanged(mDatasRelay, false);
            }
        });
    }

    /**
     * The parameter shadows the field. It fetches the counts, applies them to the status and
     * persists it through mDataHelper on a background thread, then redraws the header counts.
     */
    private void loadCounts(final Status mStatus, final boolean isRefresh) {
        if (mStatus != null) {
            HttpClientKDCommonGetPacket p = StatusBusinessPacket.getCounts(mStatus.id);
            HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(p, MelvenixApplication.getContext(), new GJHttpCallBack<HttpClientKDCommonGetPacket>() {
                @Override
                public void onSuccess(int Id, HttpClientKDCommonGetPacket packet) {
                    final JSONArray ja = packet.mJsonArray;
                    DebugTool.info(tag, "loadCounts onSuccess == " + ja.toString());

                    AsyncTask<Object, Object, Object> task = new AsyncTask<Object, Object, Object>() {

                        @Override
                        protected Object doInBackground(Object... arg0) {
                            // The counts arrive as the first object of the returned array.
                            StatusCount count = new StatusCount(ja.optJSONObject(0));
                            mStatus.updateCounts(count);
                            if (mDataHelper != null) {
                                mDataHelper.update(mStatus);
                            }
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Object obj) {
                            super.onPostExecute(obj);
                            initBodyHeaderCount(mStatus);
                            timelineBodyHeaderView1.getDataView(bodyHeaderCount);
                        }

                    };
                    AsyncTaskUtils.executeAsyncTask(task);
                }

                @Override
                public void onFail(int Id, HttpClientKDCommonGetPacket packet, AbsException exception) {
                    DebugTool.info(tag, "loadCounts onFail == ");
                }
            });
        }
    }

    /**
     * Maps postCount to relays, replyCount to comments and likeCount to likes.
     */
    private void initBodyHeaderCount(Status status) {
        if (bodyHeaderCount == null) {
            bodyHeaderCount = new StatusCount();
        }
        bodyHeaderCount.setRelayCount(status.postCount);
        bodyHeaderCount.setCommentCount(status.replyCount);
        bodyHeaderCount.setLikeCount(status.likeCount);
    }

    /**
     * An empty list shows an icon and a tip ("no comments", "no reposts", "no likes", or "load
     * failed" when isSuccess is false). A non-empty list hides the tip row.
     */
    private void notifyDataSetChanged(List lists, boolean isSuccess) {
        if (lists.size() == 0) {
            llLvFooterTips.setVisibility(View.VISIBLE);
            ivLvFooterHint.setVisibility(View.VISIBLE);
            switch (currentLoadType) {
                case LOADINT_TYPE_COMMENT:
                    if (isSuccess)
                        tvLvFooterTips.setText(R.string.timeline_body_lv_tips_no_comment);
                    else
                        tvLvFooterTips.setText(R.string.timeline_body_lv_tips_loaded_failed);
                    break;
                case LOADINT_TYPE_RELAY:
                    if (isSuccess)
                        tvLvFooterTips.setText(R.string.timeline_body_lv_tips_no_relay);
                    else
                        tvLvFooterTips.setText(R.string.timeline_body_lv_tips_loaded_failed);
                    break;
                case LOADINT_TYPE_LIKE:
                    if (isSuccess)
                        tvLvFooterTips.setText(R.string.timeline_body_lv_tips_no_like);
                    else
                        tvLvFooterTips.setText(R.string.timeline_body_lv_tips_loaded_failed);
                    break;

            }
        } else {
            llLvFooterTips.setVisibility(View.GONE);
            tvLvFooterTips.setText("");
        }
        mAdapter.notifyDataSetChanged();
        fixedHeight();
    }

    private void hideLoadingFooter() {
        DebugTool.info(tag, "hideLoadingFooter");
        mLoadingFooter.setState(State.Idle);
    }

    /**
     * Same flow as loadRelayDatas, for the like list.
     */
    private void loadLikeDatas(String statusId, Paging paging, final boolean isRefresh) {
        footerView.setVisibility(View.VISIBLE);
        llLvFooterTips.setVisibility(View.VISIBLE);
        ivLvFooterHint.setVisibility(View.INVISIBLE);
        tvLvFooterTips.setText(R.string.timeline_body_lv_tips_loading);
        mLoadingFooter.setState(State.Loading);
        HttpClientKDCommonGetPacket p = StatusBusinessPacket.getLikes(statusId, paging);
        HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(p, MelvenixApplication.getContext(), new GJHttpCallBack<HttpClientKDCommonGetPacket>() {
            @Override
            public void onSuccess(int Id, HttpClientKDCommonGetPacket packet) {
                final JSONArray ja = packet.mJsonArray;

                AsyncTask<Object, Object, Object> task = new AsyncTask<Object, Object, Object>() {

                    @Override
                    protected Object doInBackground(Object... arg0) {
                        List<com.melvenix.android.domain.Status> ss = com.melvenix.android.domain.Status.listFromJson(ja);
                        if (ss != null) {
                            currentTmpLikeBackCount = ss.size();
                            currentBackCount = currentTmpLikeBackCount;
                        }
                        return ss;
                    }

                    @Override
                    protected void onPostExecute(Object result) {
                        super.onPostExecute(result);
                        List<com.melvenix.android.domain.Status> ss = (List<com.melvenix.android.domain.Status>) result;
                        if (ss != null && ss.size() > 0) {
                            if (isRefresh) mDatasLike.clear();
                            mDatasLike.addAll(ss);
                        }
                        hideLoadingFooter();
                        if (isRefresh) {
                            mPullToRefreshLayout.setRefreshComplete();
                        }
                        if (currentLoadType == LOADINT_TYPE_LIKE)
                            notifyDataSetChanged(mDatasLike, true);
                    }

                };
                AsyncTaskUtils.executeAsyncTask(task);
                loadCounts(mStatus, isRefresh);
            }

            @Override
            public void onFail(int Id, HttpClientKDCommonGetPacket packet, AbsException exception) {
                hideLoadingFooter();
                if (isRefresh)
                    mPullToRefreshLayout.setRefreshComplete();
                if (currentLoadType == LOADINT_TYPE_LIKE)
                    notifyDataSetChanged(mDatasLike, false);
            }
        });
    }


    /**
     * Same flow as loadRelayDatas, for the comment list.
     */
    private void loadCommentDatas(String statusId, Paging paging, final boolean isRefresh) {
        DebugTool.info(tag, "loadCommentDatas");
        footerView.setVisibility(View.VISIBLE);
        llLvFooterTips.setVisibility(View.VISIBLE);
        ivLvFooterHint.setVisibility(View.INVISIBLE);
        tvLvFooterTips.setText(R.string.timeline_body_lv_tips_loading);
        mLoadingFooter.setState(State.Loading);
        HttpClientKDCommonGetPacket p = StatusBusinessPacket.getComments(statusId, paging);
        HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(p, MelvenixApplication.getContext(), new GJHttpCallBack<HttpClientKDCommonGetPacket>() {
            @Override
            public void onSuccess(int Id, HttpClientKDCommonGetPacket packet) {
                final JSONArray ja = packet.mJsonArray;
                DebugTool.info(tag, "onSuccess " + ja.toString());

                AsyncTask<Object, Object, Object> task = new AsyncTask<Object, Object, Object>() {

                    @Override
                    protected Object doInBackground(Object... arg0) {
                        List<com.melvenix.android.domain.Status> ss = com.melvenix.android.domain.Status.listFromJson(ja);
                        if (ss != null) {
                            currentTmpCommentBackCount = ss.size();
                            currentBackCount = currentTmpCommentBackCount;
                        }
                        return ss;
                    }

                    @Override
                    protected void onPostExecute(Object result) {
                        super.onPostExecute(result);
                        List<com.melvenix.android.domain.Status> ss = (List<com.melvenix.android.domain.Status>) result;
                        if (ss != null && ss.size() > 0) {
                            if (isRefresh) mDatasComment.clear();
                            mDatasComment.addAll(ss);
                        }
                        hideLoadingFooter();
                        if (isRefresh)
                            mPullToRefreshLayout.setRefreshComplete();
                        if (currentLoadType == LOADINT_TYPE_COMMENT)
                            notifyDataSetChanged(mDatasComment, true);
                    }

                };

                AsyncTaskUtils.executeAsyncTask(task);
                loadCounts(mStatus, isRefresh);
            }

            @Override
            public void onFail(int Id, HttpClientKDCommonGetPacket packet, AbsException exception) {
                DebugTool.info(tag, "onFail ");
                hideLoadingFooter();
                if (isRefresh)
                    mPullToRefreshLayout.setRefreshComplete();
                if (currentLoadType == LOADINT_TYPE_COMMENT)
                    notifyDataSetChanged(mDatasComment, false);
            }
        });
    }

    /**
     * Collapses the bottom spacer to zero height.
     */
    private void fixedHeight() {

        ViewGroup.LayoutParams params = tvLvFooterBottom.getLayoutParams();
        params.height = 0;
        tvLvFooterBottom.setLayoutParams(params);

    }

    /**
     * Spare height below the rows, never negative. For example, a 1000 px content area with 600 px
     * of rows leaves 400, and rows taller than the area give 0.
     */
    private int getFixedHeight() {
        int lvItemsHeight = getLVItemsHeight();
        int fixedHeight = getWasteHeight() - lvItemsHeight;
        if (fixedHeight <= 0) {
            fixedHeight = 0;
        }
        return fixedHeight;
    }

    /**
     * Once rows reach this count, they are taken to fill the area. getLVItemsHeight lowers it to
     * the row count that first filled the height.
     */
    private int maxItemCount = 20;

    /**
     * Measures adapter rows one by one until their total reaches the content height. With
     * maxItemCount rows or more, it returns the full height without measuring.
     */
    private int getLVItemsHeight() {
        int result = 0;
        if (mAdapter != null) {
            int currentCount = mAdapter.getCount();
            if (currentCount >= maxItemCount) {
                result = getWasteHeight();
                return result;
            }
            int len = mAdapter.getCount();
            for (int i = 0; i < len; i++) {
                View listItem = mAdapter.getView(i, null, lvBottomList);
                listItem.measure(0, 0);
                int list_child_item_height = listItem.getMeasuredHeight() + lvBottomList.getDividerHeight();
                result += list_child_item_height;
                if (result >= getWasteHeight()) {
                    maxItemCount = i + 1;
                    break;
                }
            }
        }
        DebugTool.info("height", "getLVItemsHeight == " + result);
        return result;
    }

    private int mContentHeight = -1;

    /**
     * Computed once and cached. It needs the headers to be laid out, because their heights are 0
     * before layout.
     */
    private int getWasteHeight() {
        if (mContentHeight == -1) {
            int statusBarHeight = ActivityIntentTools.getWindowStatusBarHeight(this);
            int titleBarHeight = ActivityIntentTools.getTitleBarHeight(this);
            mContentHeight = screenHeight - statusBarHeight - titleBarHeight - headerNullView2.getHeight() - headerView.getHeight();
        }
        return mContentHeight;
    }

    /**
     * 初始化TimeLineBodyHeaderView（Head页二）
     */
    private void initTimelineBodyHeaderView1() {
        if (timelineBodyHeaderView1 == null) {
            headerView = LayoutInflater.from(this).inflate(R.layout.fag_timeline_body_header, null);
            timelineBodyHeaderView1 = getTimelineBodyHeaderView(headerView);
        }
    }

    /**
     * 得到自定义的TimelineBodyHeaderView 对象
     *
     * @param defaultView 默认界面
     */
    private TimelineBodyHeaderView getTimelineBodyHeaderView(View defaultView) {
        return new TimelineBodyHeaderView(this, defaultView, R.layout.fag_timeline_body_header, mHeaderListener);
    }

    /**
     * Switches when nothing is loading, or when another tab was shown. It restores this list's
     * page size, points the adapter at the comments, and loads page 1 if the list is empty and no
     * load is running.
     */
    private void changeToCommentList() {
        if ((mLoadingFooter.getState() != State.Loading && mLoadingFooter.getState() != State.TheEnd) || currentLoadType != LOADINT_TYPE_COMMENT) {
            DebugTool.info("changeToCommentList");
            currentLoadType = LOADINT_TYPE_COMMENT;
            currentBackCount = currentTmpCommentBackCount;
            timelineBodyHeaderView1.showComment();
            if (mDatasComment == null) {
                mDatasComment = new ArrayList<Status>();
            }
            mAdapter.setDatas(mDatasComment, true);
            notifyDataSetChanged(mDatasComment, true);
            if (mLoadingFooter.getState() != State.Loading && mLoadingFooter.getState() != State.TheEnd) {
                if (mDatasComment.size() == 0) {
                    changeFooterLoad(LOADINT_TYPE_COMMENT);
                    loadCommentFirstPage();
                }
            }
        }
    }

    /**
     * Page 1 of 20. With no status loaded, this does nothing.
     */
    private void loadCommentFirstPage() {
        if (mStatus != null) {
            Paging paging = new Paging(1, 20, "", "");
            loadCommentDatas(mStatus.id, paging, true);
        }
    }

    private void loadLikeFirstPage() {
        if (mStatus != null) {
            Paging paging = new Paging(1, 20, "", "");
            loadLikeDatas(mStatus.id, paging, true);
        }
    }

    /**
     * Shows the loading text. The hint icon is hidden while the list is empty, and otherwise shows
     * the "none" image for comments and likes, or for reposts.
     */
    private void changeFooterLoad(int type) {
        llLvFooterTips.setVisibility(View.VISIBLE);
        ivLvFooterHint.setVisibility(View.VISIBLE);
        switch (type) {
            case 0:
                if (mDatasComment.size() == 0) {
                    ivLvFooterHint.setVisibility(View.INVISIBLE);
                } else {
                    ivLvFooterHint.setVisibility(View.VISIBLE);
                    ivLvFooterHint.setImageResource(R.drawable.status_img_nocomment_normal);
                }
                break;
            case 1:
                if (mDatasRelay.size() == 0) {
                    ivLvFooterHint.setVisibility(View.INVISIBLE);
                } else {
                    ivLvFooterHint.setVisibility(View.VISIBLE);
                    ivLvFooterHint.setImageResource(R.drawable.status_img_nofoward_normal);
                }
                break;
            case 2:
                if (mDatasLike.size() == 0) {
                    ivLvFooterHint.setVisibility(View.INVISIBLE);
                } else {
                    ivLvFooterHint.setVisibility(View.VISIBLE);
                    ivLvFooterHint.setImageResource(R.drawable.status_img_nocomment_normal);
                }
                break;
        }
        tvLvFooterTips.setText(R.string.timeline_body_lv_tips_loading);
    }

    /**
     * Same as changeToCommentList, for the like list.
     */
    private void changeToLikeList() {
        if ((mLoadingFooter.getState() != State.Loading && mLoadingFooter.getState() != State.TheEnd) || LOADINT_TYPE_LIKE != currentLoadType) {
            DebugTool.info("changeToCommentList");
            currentLoadType = LOADINT_TYPE_LIKE;
            currentBackCount = currentTmpLikeBackCount;
            timelineBodyHeaderView1.showLike();
            if (mDatasLike == null) {
                mDatasLike = new ArrayList<Status>();
            }
            mAdapter.setDatas(mDatasLike, true);
            notifyDataSetChanged(mDatasLike, true);
            if (mLoadingFooter.getState() != State.Loading && mLoadingFooter.getState() != State.TheEnd) {
                if (mDatasLike.size() == 0) {
                    changeFooterLoad(LOADINT_TYPE_LIKE);
                    loadLikeFirstPage();
                }
            }
        }
    }

    /**
     * Same as changeToCommentList for reposts, except that an empty list loads page 1 without
     * checking whether a load is already running.
     */
    private void changeToRelayList() {
        if ((mLoadingFooter.getState() != State.Loading && mLoadingFooter.getState() != State.TheEnd) || LOADINT_TYPE_RELAY != currentLoadType) {
            DebugTool.info("changeToRelayList");
            currentLoadType = LOADINT_TYPE_RELAY;
            currentBackCount = currentTmpRelayBackCount;
            timelineBodyHeaderView1.showRelay();
            if (mDatasRelay == null) {
                mDatasRelay = new ArrayList<Status>();
            }
            mAdapter.setDatas(mDatasRelay, false);
            notifyDataSetChanged(mDatasRelay, true);
            if (mDatasRelay.size() == 0) {
                changeFooterLoad(LOADINT_TYPE_RELAY);
                loadRelayFirstPage();
            }
        }
    }

    private void loadRelayFirstPage() {
        if (mStatus != null) {
            Paging paging = new Paging(1, 20, "", "");
            loadRelayDatas(mStatus.id, paging, true);
        }
    }

    /**
     * Without a status, it refetches the status. With one, it reloads page 1 of the current tab,
     * and the loaders end the spinner.
     */
    private void refreshDatas() {
        if (mStatus == null) {
            loadServerStatus(mStatusId, inboxId, true);
        } else {
            switch (currentLoadType) {
                case LOADINT_TYPE_COMMENT:
                    loadCommentFirstPage();
                    break;
                case LOADINT_TYPE_RELAY:
                    loadRelayFirstPage();
                    break;
                case LOADINT_TYPE_LIKE:
                    loadLikeFirstPage();
                    break;
            }
        }
    }

    @Override
    public void onRefresh() {
        refreshDatas();
    }

}
