/*
 * Lets the user pick up to a maximum number of images from the device MediaStore in a grid,
 * browsing one folder (bucket) at a time, and hands the picks back to the caller through
 * setResult. onCreate reads the intent extras and calls getImage. getImage starts a background
 * thread that groups images into GalleryInfo folders through getPhotoGalleryFolders, adds a
 * combined all-images entry and posts OK to handler. On the main thread, handler then builds the
 * folder popup and a GalleryBaseAdapter over a cursor from getCursorByBucketId, and registers a
 * content observer that re-queries when media changes. The static choosedImgList holds the current
 * picks and goes into the result intent. Outside QR mode grid cell 0 is a camera tile; in QR mode
 * a single tap returns that one image at once.
 */
package com.melvenix.android.ui.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melvenix.android.domain.ImageUrl;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.image.ImageUtils;
import com.melvenix.android.image.Strategy;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.KLog;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.Utils;
import com.melvenix.client.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ru.truba.touchgallery.GalleryWidget.ImageInfoFactory;
import ru.truba.touchgallery.bean.ImageInfo;

/**
 * @Description init param :   	1)isQrCode 是否是二维码扫描
 *                  		2)max  允许最大选择数目
 *                  		3)SOURCELIST_KEY 已经选择照片的集合
 *
 * return   		1)RESULTLIST_KEY  所有选择的图片集合 还包含原来已选的list
 */
@SuppressLint("NewApi")
public class MultiImageChooseActivity extends SwipeBackActivity implements View.OnClickListener
{
    /**
     * 要求返回所有图片数据集合的key
     */
    public static final String MULTIIMAGECHOOSE_RESULTLIST_KEY = "result";
    /**
     * 要求返回的是否是原图
     */
    public static final String MULTIIMAGECHOOSE_RESULTLIST_ORIGINAL = "result_original";
    /**
     * 传入已经选择的数据集合key
     */
    public static final String MULTIIMAGECHOOSE_SOURCELIST_KEY = "source";
    /**
     * 传入设置是否隐藏底部栏 的key
     */
    public static final String MULTIIMAGECHOOSE_ISHIDEBOTTOMBAR = "bottombarhide";
    /**
     * 传入设置是否右上按钮的key
     */
    public static final String MULTIIMAGECHOOSE_ISHIDETITLEBARRIGHT = "titlebarhide";
    /**
     * 传入目前选择图片的最大数目
     */
    public static final String MULTIIMAGECHOOSE_MAX = "max";
    /**
     * 传入是否是二维码扫描
     */
    public static final String IS_QR_CODE = "is_qr_code";
    /**
     * Display name of the folder entry with bucketId -1, which lists every image; getImage inserts
     * it at index 0 of photoGalleryFolders.
     */
    public static final String ALL = "所有图片";
    /**
     * 集合所有返回选择的数据集合
     */
    public static ArrayList<ImageUrl> choosedImgList = null;
    /**
     * OK is the handler message posted when folder loading ends, and PREVIEW is the request code
     * for the preview screen; camera capture uses the literal request code 39 instead.
     */
    public static final int OK = 0;
    public static final int TAKE_PHOTO = 1;
    public static final int PREVIEW = 2;
    public static final int GALERY = 3;
    private GridView gallery;
    private TextView tipText;
    private TextView previewText;
    private TextView showFolder;
    private ProgressDialog progressDialog;
    private Context context;
    /**
     * File the camera app is told to write to; set just before capture is launched and read back
     * in onActivityResult for request code 39.
     */
    private File imgOutPut;
    /**
     * Static flag placed in each result under MULTIIMAGECHOOSE_RESULTLIST_ORIGINAL; onCreate
     * resets it to false on every creation because a static value outlives the instance.
     */
    public static boolean mChoosingOriginalPic = false;
    PopupWindow folderWindow;
    /**
     * bucketId of the folder the grid shows; -1 means all images, the same convention
     * getCursorByBucketId uses. The content observer re-queries with it, and a tap passes it to
     * the preview screen.
     */
    private long currentFolder = -1;
    /**
     * Filled on the loader thread and then read by the folder popup on the main thread; after
     * loading, index 0 is the combined entry whenever any image exists.
     */
    ArrayList<GalleryInfo> photoGalleryFolders = new ArrayList<GalleryInfo>();
    private GalleryBaseAdapter baseAdapter;
    /**
     * 最大允许选择的图片数目
     */
    private int max;
    /**
     * In QR mode the camera tile, checkboxes and preview button are hidden, and tapping a cell
     * returns that image immediately.
     */
    private boolean isQrCode;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.act_multi_image_choose);
        this.context = this;
        // Falls back to 9 when the caller passes no limit; onSelectCount shows it in the send
        // label as count/max.
        max = getIntent().getIntExtra(MultiImageChooseActivity.MULTIIMAGECHOOSE_MAX, 9);
        isQrCode = getIntent().getBooleanExtra(IS_QR_CODE, false);
        // initView must come first, because getImage calls onSelectCount, which writes to
        // previewText, and it also shows progressDialog.
        initView();
        getImage();

        mChoosingOriginalPic = false;
    }

    @Override
    protected void onDestroy()
    {
        // Teardown drops the folder list, closes the grid cursor through clear, and only then
        // unregisters the media observer.
        if (photoGalleryFolders != null && !photoGalleryFolders.isEmpty())
        {
            photoGalleryFolders.clear();
            photoGalleryFolders = null;
        }

        if (baseAdapter != null)
        {
            baseAdapter.clear();
        }

        unRegisterContentObserver(this);
        super.onDestroy();
    }

    @Override
    protected void initTitleBar()
    {

        super.initTitleBar();
        // Reads the QR flag from the intent itself rather than the field, so the result does not
        // depend on whether onCreate has assigned isQrCode yet.
        isQrCode = getIntent().getBooleanExtra(IS_QR_CODE, false);
        mTitleBar.setTopTitle(getResources().getString(R.string.picture));
        if (isQrCode)
        {
            mTitleBar.setRightBtnStatus(View.INVISIBLE);
        }
        else
        {
            mTitleBar.setRightBtnStatus(View.VISIBLE);
            mTitleBar.setRightBtnText("发送");
            mTitleBar.setTitleClickListener(new OnClickListener()
            {

                @Override
                public void onClick(View v)
                {

                    // Tapping the title scrolls the grid back to the first cell.
                    gallery.setSelection(0);
                }
            });

            // The send button starts disabled; onSelectCount enables it once at least one image is
            // picked.
            mTitleBar.setRightBtnEnable(false);
            mTitleBar.setTopRightClickListener(new OnClickListener()
            {

                @Override
                public void onClick(View v)
                {

                    // Returns the picks as they stand, which includes any entries the caller
                    // passed in under MULTIIMAGECHOOSE_SOURCELIST_KEY.
                    Intent intent = new Intent();
                    intent.putExtra(MULTIIMAGECHOOSE_RESULTLIST_KEY, choosedImgList);
                    intent.putExtra(MULTIIMAGECHOOSE_RESULTLIST_ORIGINAL, mChoosingOriginalPic);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });

            mTitleBar.getTopRightBtn().setOnLongClickListener(new OnLongClickListener()
            {
                @Override
                public boolean onLongClick(View v)
                {
                    // A long press on send clears every pick. notifyDataSetChanged reallocates
                    // isChecked, so each cell re-renders unchecked, and onSelectCount(0) disables
                    // the buttons again; the short vibration confirms the reset.
                    choosedImgList.clear();
                    baseAdapter.notifyDataSetChanged();
                    onSelectCount(0);
                    ((Vibrator)getSystemService(Context.VIBRATOR_SERVICE)).vibrate(100);
                    return true;
                }
            });
        }
    }

    private void initView()
    {
        gallery = (GridView)findViewById(R.id.gallery_grid);
        tipText = (TextView)findViewById(R.id.scroll_tip);
        View divide_line = findViewById(R.id.divide_line);
        previewText = (TextView)findViewById(R.id.preview_text);
        previewText.setOnClickListener(this);
        showFolder = (TextView)findViewById(R.id.show_folder);
        showFolder.setOnClickListener(this);

        // 在view中获得context，防止之前使用的activity导致的异常
        progressDialog = new ProgressDialog(context);
        progressDialog.setCanceledOnTouchOutside(false);

        gallery.setOnItemClickListener(new OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id)
            {

                // Three cases: outside QR mode cell 0 launches the camera; in QR mode any cell
                // returns its image; otherwise the cell opens the full-size preview.
                if (!isQrCode && position == 0)
                {
                    // The output file is created before launch and kept in imgOutPut so the
                    // request 39 result can find the new photo.
                    imgOutPut = ImageUtils.getPhotoFile();
                    // 拍照界面
                    Intent intent = Utils.getPicFromCapture(MultiImageChooseActivity.this, imgOutPut);
                    try
                    {
                        // Any exception from the launch, such as no activity able to handle the
                        // capture intent, is swallowed and the tap does nothing.
                        startActivityForResult(intent, 39);
                    }
                    catch (Exception e)
                    {
                    }
                }
                else if (isQrCode)
                { // 二维码扫描
                    // getItem subtracts one, so getItem(position + 1) reads cursor row position,
                    // the same row getView draws in that cell in QR mode; tapping cell 0 returns
                    // row 0, the newest image.
                    String currentImagePath = baseAdapter.getItem(position + 1).getImagePath();
                    ImageUrl imageUrl = new ImageUrl(currentImagePath);
                    // A fresh list replaces any preselected entries, so the result holds exactly
                    // the tapped image.
                    choosedImgList = new ArrayList<ImageUrl>();
                    choosedImgList.add(imageUrl);
                    Intent intent = new Intent();
                    intent.putExtra(MULTIIMAGECHOOSE_RESULTLIST_KEY, choosedImgList);
                    intent.putExtra(MULTIIMAGECHOOSE_RESULTLIST_ORIGINAL, mChoosingOriginalPic);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                else
                { // 查看大图
                    Intent intent = new Intent(context, MultiImageChoosePreviewActivity.class);
                    // Subtracting one turns the grid index into a cursor row by skipping the
                    // camera tile, e.g. cell 5 becomes row 4. The folder id and limit let the
                    // preview work over the same folder and cap.
                    intent.putExtra("position", position - 1);
                    intent.putExtra("extra_folder_id", currentFolder);
                    intent.putExtra("extra_all_images", true);
                    intent.putExtra("max", max);
                    startActivityForResult(intent, PREVIEW);
                }

            }
        });

        gallery.setOnScrollListener(new OnScrollListener()
        {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {

                // The date tip shows only while the finger drags the grid and hides once scrolling
                // stops; the fling state leaves it as it is.
                switch (scrollState)
                {
                    case SCROLL_STATE_IDLE:
                        if (tipText.getVisibility() == View.VISIBLE)
                        {
                            tipText.setVisibility(View.GONE);
                        }
                        break;
                    case SCROLL_STATE_TOUCH_SCROLL:
                        if (tipText.getVisibility() == View.GONE)
                        {
                            tipText.setVisibility(View.VISIBLE);
                        }
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisiblePosition, int visibleItemCount, int totalItemCount)
            {

                // The tip shows the modification date of the first visible cell. getItem returns
                // null for cell 0, so at the very top the tip keeps its previous text.
                if (baseAdapter != null && firstVisiblePosition < baseAdapter.getCount())
                {
                    ImageInfo info = baseAdapter.getItem(firstVisiblePosition);
                    if (info != null) tipText.setText(info.getDateModify());
                }
            }
        });

        // QR mode returns a single image directly, so the preview button and its divider are
        // hidden.
        if (isQrCode)
        {
            divide_line.setVisibility(View.GONE);
            previewText.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化文件夹弹出窗体数据
     */
    private void initFolderWindow()
    {
        View view = LayoutInflater.from(context).inflate(R.layout.multi_image_folder_popupwindow, null);
        // The window spans the screen width and two thirds of its height, e.g. 1280 px on a 1920
        // px tall screen. onClick needs that height to place the window just above the bottom bar.
        folderWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // 获取焦点
        folderWindow.setFocusable(true);
        // 设置触摸
        folderWindow.setTouchable(true);
        // Touches outside the window dismiss it; PopupWindow needs a background drawable for that,
        // and one is set below.
        folderWindow.setOutsideTouchable(true);
        folderWindow.setAnimationStyle(R.style.folder_dialog_bottom);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        folderWindow.setWidth(dm.widthPixels);
        folderWindow.setHeight(dm.heightPixels * 2 / 3);
        ColorDrawable dw = new ColorDrawable(0xfffafafa);
        folderWindow.setBackgroundDrawable(dw);
        folderWindow.update();

        ListView floderListview = (ListView)view.findViewById(R.id.folder_list);
        // The adapter starts with selection 0, which matches the combined entry getImage put at
        // index 0 while the grid shows bucket -1.
        final GalleryFolderAdapter folderAdapter = new GalleryFolderAdapter(this);
        floderListview.setAdapter(folderAdapter);
        floderListview.setOnItemClickListener(new OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> av, View view, int position, long id)
            {
                // Choosing the folder already selected just closes the window without re-querying.
                if (position == folderAdapter.getSelectionPoi())
                {
                    folderWindow.dismiss();
                }
                else
                {
                    showFolder.setText(photoGalleryFolders.get(position).bucketDisplayName);
                    folderWindow.dismiss();
                    folderAdapter.setSelection(position);
                    folderAdapter.notifyDataSetChanged();
                    // setCursor closes the old cursor and resizes isChecked before
                    // notifyDataSetChanged redraws. currentFolder is updated so that later
                    // observer re-queries and taps use the new bucket.
                    baseAdapter.setCursor(getCursorByBucketId(photoGalleryFolders.get(position).bucketId));
                    currentFolder = photoGalleryFolders.get(position).bucketId;
                    baseAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onClick(View view)
    {
        if (view.getId() != R.id.show_folder)
        {
        }
        // show_folder toggles the folder popup; preview_text opens the preview over the picked
        // images only.
        switch (view.getId())
        {
            case R.id.show_folder:
                if (folderWindow != null)
                {
                    if (folderWindow.isShowing())
                    {
                        folderWindow.dismiss();
                    }
                    else
                    {
                        // Anchors the popup so its bottom edge meets the top of the bottom bar: y
                        // is the bar's top on screen minus the window height, e.g. 1800 - 1280 =
                        // 520.
                        View v = (View)findViewById(R.id.bottom_bar);
                        int[] location = new int[2];
                        v.getLocationOnScreen(location);
                        folderWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0], location[1] - folderWindow.getHeight());
                    }
                }
                break;
            case R.id.preview_text:
                Intent intent2 = new Intent(context, MultiImageChoosePreviewActivity.class);
                // The preview gets only the picks, converted to ImageInfo, and opens on the first
                // one.
                intent2.putExtra("datas", chooseListToInfoList());
                intent2.putExtra("position", 0);
                intent2.putExtra("max", max);
                startActivityForResult(intent2, PREVIEW);
                break;
        }
    }

    private void getImage()
    {
        // The caller's preselected list becomes the working list, and a missing list is replaced
        // with an empty one so later size, add and contains calls work.
        choosedImgList = (ArrayList<ImageUrl>)getIntent().getSerializableExtra(MULTIIMAGECHOOSE_SOURCELIST_KEY);

        if (choosedImgList == null)
        {
            choosedImgList = new ArrayList<ImageUrl>();
        }

        // The labels show the preselected count before the grid has loaded.
        onSelectCount(choosedImgList.size());

        if (progressDialog != null && !progressDialog.isShowing())
        {
            progressDialog.show();
        }

        // The MediaStore scan runs on a single-thread executor so the main thread stays
        // responsive; views are only touched later, in handler on the main thread.
        ExecutorService es = Executors.newSingleThreadExecutor();
        es.execute(new Runnable()
        {

            @Override
            public void run()
            {

                getPhotoGalleryFolders();
                if (photoGalleryFolders == null && photoGalleryFolders.size() <= 0)
                {
                    ToastUtils.showMessage(MultiImageChooseActivity.this, "还没有照片哦！", Toast.LENGTH_LONG);
                }
                else
                {
                    // The combined entry counts every image, and its cover is the newest image's
                    // path. getCursorByBucketId sorts newest first and has already moved to row 0,
                    // so getItemInfo reads that first row.
                    Cursor cursor = getCursorByBucketId(-1);
                    if (cursor != null && cursor.getCount() > 0)
                    {
                        GalleryInfo all = new GalleryInfo();
                        all.bucketId = -1;
                        all.bucketDisplayName = ALL;
                        all.data = ImageInfoFactory.getItemInfo(cursor).getImagePath();
                        all.count = cursor.getCount();
                        // Index 0 puts the combined entry first in the popup and matches the
                        // folder adapter's initial selection of 0.
                        photoGalleryFolders.add(0, all);
                        cursor.close();
                    }

                    // handler was created on the main thread as a field, so posting OK moves
                    // adapter setup back to the main thread.
                    handler.sendEmptyMessage(OK);
                }
            }
        });

    }

    private void onSelectCount(int count)
    {
        // With zero picks both buttons are disabled and show plain labels; otherwise they show the
        // count, and send shows count/max, e.g. "(3/9)" for three of nine.
        if (count == 0)
        {
            previewText.setText("预览");
            previewText.setEnabled(false);
            mTitleBar.setRightBtnEnable(false);
            mTitleBar.setRightBtnText("发送");
        }
        else
        {
            previewText.setText("预览(" + count + ")");
            if (!previewText.isEnabled())
            {
                previewText.setEnabled(true);
            }
            if (!mTitleBar.getTopRightBtn().isEnabled())
            {
                mTitleBar.setRightBtnEnable(true);
            }
            mTitleBar.setRightBtnText("发送(" + count + "/" + max + ")");
        }

    }

    /**
     * 更新图库信息
     */
    final Handler handler = new Handler()
    {

        @Override
        public void handleMessage(Message msg)
        {

            // The steps follow a set order: the folder window is built from the finished list, the
            // spinner closes, the grid gets an adapter over all images, and the observer is
            // registered last, once baseAdapter exists for onChange to use.
            switch (msg.what)
            {
                case OK:
                    initFolderWindow();
                    if (progressDialog != null && progressDialog.isShowing())
                    {
                        progressDialog.dismiss();
                    }
                    baseAdapter = new GalleryBaseAdapter(context);
                    baseAdapter.setCursor(getCursorByBucketId(-1));
                    gallery.setAdapter(baseAdapter);
                    registerContentObserver(MultiImageChooseActivity.this);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * One media bucket: its id and name, its directory, the path and orientation of its newest
     * image used as the cover, and an image count that starts at 1 for the image that created the
     * entry.
     */
    public class GalleryInfo
    {
        public long bucketId;
        public String bucketDisplayName;
        public String galleryPath;
        public String data;
        public int degree;
        public int count = 1;

        public GalleryInfo()
        {
        }

        public GalleryInfo(long bucketId)
        {
            this.bucketId = bucketId;
        }

        /**
         * Equality uses only bucketId, so getPhotoGalleryFolders can call contains(new
         * GalleryInfo(id)) to test whether a bucket is already listed.
         */
        @Override
        public boolean equals(Object o)
        {
            if (o == null)
                return false;
            if (this == o)
                return true;
            if (o instanceof GalleryInfo && ((GalleryInfo)o).bucketId == bucketId)
            {
                return true;
            }
            return false;
        }

        /**
         * Counts one more image in this bucket.
         */
        public void add()
        {
            count++;
        }
    }

    /**
     * Backs the folder popup: one row per entry in photoGalleryFolders, with cover, name, image
     * count and a mark on the selected row.
     */
    public class GalleryFolderAdapter extends BaseAdapter
    {
        private int selection;
        private Context context;

        public GalleryFolderAdapter(Context context)
        {

            selection = 0;
            this.context = context;
        }

        @Override
        public int getCount()
        {
            return photoGalleryFolders != null ? photoGalleryFolders.size() : 0;
        }

        /**
         * Returns the bucketId of the entry rather than the entry itself.
         */
        @Override
        public Long getItem(int id)
        {
            return photoGalleryFolders.get(id).bucketId;
        }

        @Override
        public long getItemId(int id)
        {
            return 0;
        }

        @Override
        public View getView(final int position, final View convertView, ViewGroup parent)
        {

            View v = null;
            final GalleryFolderHolder holder;
            if (convertView == null)
            {
                LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = inflater.inflate(R.layout.multi_image_list_item, parent, false);
                holder = new GalleryFolderHolder();
                holder.image = (ImageView)v.findViewById(R.id.item_folder_image);
                holder.itemSelected = (ImageView)v.findViewById(R.id.item_selected);
                holder.text = (TextView)v.findViewById(R.id.item_text);
                holder.count = (TextView)v.findViewById(R.id.item_count);
                v.setTag(holder);
            }
            else
            {
                v = convertView;
                holder = (GalleryFolderHolder)v.getTag();
            }
            // The cover is the entry's data field, the newest image path found for the bucket.
            ImageLoaderUtils.displayImage(context, photoGalleryFolders.get(position).data, holder.image, R.drawable.image_default_pic,
                    R.drawable.dm_img_forpic_normal);
            holder.text.setText(photoGalleryFolders.get(position).bucketDisplayName);
            holder.count.setText(photoGalleryFolders.get(position).count + "张");
            // Only the selected row shows the mark; recycled rows are reset to GONE so a stale
            // mark never carries over.
            if (selection == position)
            {
                holder.itemSelected.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.itemSelected.setVisibility(View.GONE);
            }
            return v;
        }

        public void setSelection(int s)
        {
            selection = s;
        }

        public int getSelectionPoi()
        {
            return selection;
        }
    }

    class GalleryFolderHolder
    {
        ImageView image;
        ImageView itemSelected;
        TextView text;
        TextView count;
    }

    /**
     * Makes one pass over all external images, newest first. The first row seen for a bucket
     * creates its GalleryInfo with that image as cover, and each later row of the same bucket
     * bumps its count. Runs on the loader thread and appends straight into photoGalleryFolders.
     */
    private void getPhotoGalleryFolders()
    {
        Map<Long, GalleryInfo> bucketMap = new HashMap<Long, GalleryInfo>();
        Uri images;
        Cursor cur = null;
        String[] projection = { MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.DATA, MediaStore.Images.Media.ORIENTATION, MediaStore.Images.Media.DATE_MODIFIED };
        String orderBy = MediaStore.Images.Media.DATE_MODIFIED;
        images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        try
        {
            cur = getContentResolver().query(images, projection, null, null, orderBy + " DESC");
            if (cur != null && cur.moveToFirst())
            {
                String bucket;
                String imagePath;
                int bucketColumn = cur.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                int imageColumn = cur.getColumnIndex(MediaStore.Images.Media.DATA);
                int bucketIdColumn = cur.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
                int degreeColumn = cur.getColumnIndex(MediaStore.Images.Media.ORIENTATION);
                do
                { // Get the field values
                    // contains on the list is a linear scan by bucketId; bucketMap then gives
                    // direct access to the matching entry so its count can be raised.
                    bucket = cur.getString(bucketColumn);
                    imagePath = cur.getString(imageColumn);
                    long bucketId = cur.getLong(bucketIdColumn);
                    int degree = cur.getInt(degreeColumn);

                    // 对于每一个bucketId，我们存储第一个,查出来的结果将是按照时间逆序的
                    if (photoGalleryFolders.contains(new GalleryInfo(bucketId)))
                    {
                        // 如果listing中已经存在了目录信息，我们只需要增加文件计数
                        bucketMap.get(bucketId).add();
                    }
                    else
                    {
                        // 创建新目录
                        GalleryInfo ginfo = new GalleryInfo(bucketId);
                        // The directory is the image path up to its last slash. A bucket named
                        // Camera under DCIM on external storage goes to the front; other buckets
                        // keep the order in which their newest image appears.
                        ginfo.bucketDisplayName = bucket;
                        ginfo.galleryPath = getDirPath(imagePath);
                        ginfo.data = imagePath;
                        ginfo.degree = degree;
                        // 把系统的照片目录放在最前面
                        if ("Camera".equals(bucket) && ginfo.galleryPath.startsWith(Environment.getExternalStorageDirectory().getPath() + "/DCIM"))
                            photoGalleryFolders.add(0, ginfo);
                        else
                            photoGalleryFolders.add(ginfo);
                        // bucketMap is keyed by the same bucketId as the list entry, so later rows
                        // of this bucket find it without scanning.
                        bucketMap.put(bucketId, ginfo);
                        Log.i("ListingImages", " bucket=" + bucket);
                    }
                } while (cur.moveToNext());
            }
        }
        catch (Exception e)
        {
            // Any failure is logged and whatever folders were already collected are kept; finally
            // closes the cursor either way.
            KLog.d("MultiImageChooseActivity", e.getMessage());
        }
        finally
        {
            if (cur != null)
            {
                try
                {
                    cur.close();
                }
                catch (Exception e)
                {
                }
            }
        }
    }

    /**
     * Returns the text before the last slash, e.g. "/sdcard/DCIM/Camera/a.jpg" gives
     * "/sdcard/DCIM/Camera"; a path with no slash, or only one at index 0, gives "".
     */
    private String getDirPath(String filePath)
    {
        String dirPath = "";
        int pos = filePath.lastIndexOf("/");
        if (pos > 0)
        {
            dirPath = filePath.substring(0, pos);
        }
        return dirPath;
    }

    /**
     * Stays null until handler processes OK, which is why unRegisterContentObserver checks it
     * first.
     */
    private ImageFolderContentObserver mImageFolderObserver;

    // 监听文件的改变，以更新adapter
    private void registerContentObserver(Context context)
    {
        // The observer is built with handler, so its onChange runs on the main thread, where the
        // adapter can be touched.
        mImageFolderObserver = new ImageFolderContentObserver();
        Uri imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // 第二个参数false,代表不监听 文件夹下的子文件修改
        context.getContentResolver().registerContentObserver(imageUri, false, mImageFolderObserver);
    }

    private void unRegisterContentObserver(Context context)
    {
        if (mImageFolderObserver != null)
        {
            context.getContentResolver().unregisterContentObserver(mImageFolderObserver);
        }
    }

    /**
     * 按目录查询图片，bucketId 为 -1 时查询全部图片
     */
    private Cursor getCursorByBucketId(long bucketId)
    {
        // bucketId -1 selects every image with a null where clause; any other id filters on
        // BUCKET_ID.
        String whereClause;
        if (bucketId == -1)
        {
            whereClause = null;
        }
        else
        {
            whereClause = MediaStore.Images.Media.BUCKET_ID + " = '" + bucketId + "'";
        }
        String[] projection = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_MODIFIED,
                MediaStore.Images.Media.ORIENTATION, MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.SIZE };
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, whereClause, null,
                " " + MediaStore.Images.Media.DATE_MODIFIED + " desc");
        if (cursor != null)
        {
            // Moving to the first row lets callers such as getImage read the newest image at once;
            // a null cursor is returned as is.
            cursor.moveToFirst();
        }
        return cursor;
    }

    private class ImageFolderContentObserver extends ContentObserver
    {
        public ImageFolderContentObserver()
        {
            // Passing handler makes the content resolver deliver change callbacks on the main
            // thread.
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange)
        {
            super.onChange(selfChange);
            // Re-queries the current folder so added or deleted images show up. setCursor closes
            // the previous cursor, notifyDataSetChanged resets isChecked, and getView then
            // rebuilds the checks from choosedImgList.
            if (baseAdapter != null)
            {
                baseAdapter.setCursor(getCursorByBucketId(currentFolder));
                baseAdapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * Grid adapter over one image cursor. Outside QR mode cell 0 is the camera tile and cell n
     * shows row n-1; in QR mode there is no tile and cell n shows row n. Checkbox state is kept in
     * isChecked and mirrored from choosedImgList.
     */
    public class GalleryBaseAdapter extends BaseAdapter
    {
        private Context context;
        private int width;
        private Cursor mCursor;

        public GalleryBaseAdapter(Context context)
        {
            this.context = context;
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            // Cell width is the screen width minus 32dp, split three ways, e.g. (1080 - 96) / 3 =
            // 328 px at density 3; it is also used as the height, so thumbnails are square.
            width = (dm.widthPixels - Utils.dip2px(MultiImageChooseActivity.this, 32)) / 3;
        }

        @Override
        public int getCount()
        {
            // 非二维码模式下第一项为拍照
            return mCursor != null ? isQrCode ? mCursor.getCount() : mCursor.getCount() + 1 : 1;
        }

        @Override
        public ImageInfo getItem(int id)
        {
            // Cell 0 gives null, the camera tile outside QR mode; any other id reads cursor row
            // id-1.
            if (id == 0)
            {
                return null;
            }
            mCursor.moveToPosition(id - 1);
            return ImageInfoFactory.getItemInfo(mCursor);
        }

        @Override
        public long getItemId(int id)
        {
            return 0;
        }

        @Override
        public View getView(final int position, final View convertView, ViewGroup parent)
        {
            View v = null;
            final GalleryBaseHolder holder;
            // positionForPic maps a cell to its cursor row outside QR mode; the QR branch below
            // adds the one back, so cell and row coincide there.
            final int positionForPic = position - 1;
            if (convertView == null)
            {
                LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                v = inflater.inflate(R.layout.multi_image_grid_layout, null);
                holder = new GalleryBaseHolder();
                holder.image = (ImageView)v.findViewById(R.id.item_image);
                holder.itemCheck = (CheckBox)v.findViewById(R.id.item_check);
                holder.selectLayout = v.findViewById(R.id.select_layout);
                v.setTag(holder);
            }
            else
            {
                v = convertView;
                holder = (GalleryBaseHolder)v.getTag();
            }
            if (isQrCode)
            {
                holder.itemCheck.setVisibility(View.INVISIBLE);
            }
            // A fixed height equal to the cell width makes square thumbnails; the same params
            // later size the selection overlay.
            LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, width);
            holder.image.setLayoutParams(params);
            if (!isQrCode && position == 0)
            { // 拍照
                // The camera tile shows a centred icon on white with its checkbox hidden.
                holder.image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                holder.itemCheck.setVisibility(View.INVISIBLE);
                holder.image.setBackgroundColor(Color.WHITE);
                ImageLoaderUtils.with(context).load(R.drawable.dm_img_camera_normal).asBitmap().diskCacheStrategy(Strategy.SOURCE)
                        .into(holder.image);
            }
            else
            {
                // Cells past the last cursor row skip binding.
                if (positionForPic < mCursor.getCount())
                {
                    // 这里需要使用position-1而不是position
                    if (isQrCode)
                    {
                        mCursor.moveToPosition(positionForPic + 1);
                    }
                    else
                    {
                        mCursor.moveToPosition(positionForPic);
                    }
                    ImageInfo imageInfo = ImageInfoFactory.getItemInfo(mCursor);
                    String currentImagePath = imageInfo.getImagePath();
                    final int degree = imageInfo.getRotateDegree();
                    // A fresh ImageUrl is built on each bind; checked state comes from
                    // choosedImgList.contains(imageUrl), so it depends on how ImageUrl defines
                    // equality.
                    final ImageUrl imageUrl = new ImageUrl(currentImagePath);
                    imageUrl.setRotateDegree(degree);
                    imageUrl.mContentType = imageInfo.mContentType;
                    imageUrl.setSize(imageInfo.mSize);
                    holder.image.setTag(imageUrl);
                    holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    holder.itemCheck.setVisibility(View.VISIBLE);
                    if (isQrCode)
                    {
                        holder.itemCheck.setVisibility(View.INVISIBLE);
                    }
                    // GIFs go through the GIF loader; all other types load as static images with
                    // placeholder and error drawables.
                    if (imageInfo.isGifType == 1)
                    {
                        ImageLoaderUtils.displayGif(context, false, currentImagePath, holder.image, R.drawable.image_default_pic);
                    }
                    else
                    {
                        ImageLoaderUtils.displayImage(context, currentImagePath, holder.image, R.drawable.image_default_pic,
                                R.drawable.dm_img_forpic_normal);
                    }
                    if (!isQrCode)
                    {
                        // The check is recomputed from choosedImgList on every bind, so it follows
                        // the picks rather than whatever a recycled view last showed.
                        if (choosedImgList != null && choosedImgList.contains(imageUrl))
                        {
                            isChecked[positionForPic] = true;
                        }
                        else
                        {
                            isChecked[positionForPic] = false;
                        }
                        holder.itemCheck.setChecked(isChecked[positionForPic]);
                        holder.selectLayout.setLayoutParams(params);
                        // A new listener is attached on each bind, capturing this cell's imageUrl
                        // and row index.
                        holder.itemCheck.setOnClickListener(new OnClickListener()
                        {

                            @Override
                            public void onClick(View v)
                            {
                                // If the file no longer exists a toast is shown and the picks are
                                // left unchanged.
                                if (!new File(imageUrl.getThumbUrl()).exists())
                                {
                                    ToastUtils.showMessage(MultiImageChooseActivity.this, "图片已删除", Toast.LENGTH_SHORT);
                                }
                                else
                                {
                                    File file = new File(imageUrl.getThumbUrl());
                                    KLog.d("Multi", file.getPath());
                                    if (isChecked[positionForPic])
                                    {
                                        isChecked[positionForPic] = false;
                                        choosedImgList.remove(imageUrl);
                                    }
                                    else
                                    {
                                        // At the limit the box is unticked again, a toast names
                                        // the cap and nothing is added, e.g. with max 9 and nine
                                        // picks a tenth tap is refused.
                                        if (choosedImgList.size() >= max)
                                        {
                                            ((CheckBox)v).setChecked(false);
                                            Toast.makeText(context, "最多只能选" + max + "张图", Toast.LENGTH_LONG).show();
                                            return;
                                        }
                                        isChecked[positionForPic] = true;
                                        choosedImgList.add(imageUrl);
                                    }
                                    // The labels are refreshed after each add or remove.
                                    onSelectCount(choosedImgList.size());
                                }
                            }
                        });
                    }
                }
            }

            return v;
        }

        /**
         * One flag per cursor row, indexed by positionForPic; it is reallocated all false by
         * setCursor and notifyDataSetChanged, then refilled in getView.
         */
        private boolean[] isChecked;

        @Override
        public void notifyDataSetChanged()
        {
            // Sized to the current cursor so indices stay in range after a re-query changes the
            // row count.
            isChecked = new boolean[mCursor.getCount()];
            super.notifyDataSetChanged();
        }

        /**
         * Closes the previous cursor if it is still open, then adopts the new one and sizes
         * isChecked to match.
         */
        public void setCursor(Cursor cursor)
        {
            if (mCursor != null && !mCursor.isClosed())
            {
                mCursor.close();
            }
            mCursor = cursor;
            isChecked = new boolean[mCursor.getCount()];
        }

        /**
         * Closes the cursor but keeps the reference; used from onDestroy.
         */
        public void clear()
        {
            if (mCursor != null && !mCursor.isClosed())
            {
                mCursor.close();
            }
        }
    }

    class GalleryBaseHolder
    {
        ImageView image;
        CheckBox itemCheck;
        View selectLayout;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back finishes without calling setResult, so the caller receives RESULT_CANCELED; other
        // keys return false and are left unhandled here.
        boolean flag = false;
        // 返回键
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            finish();
            flag = true;
        }
        return flag;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // 39 is the camera capture, 41 a QR scan result, and PREVIEW the preview screen.
        if (requestCode == 39)
        {
            if (resultCode == RESULT_OK)
            {
                if (imgOutPut != null)
                {
                    // 通知系统相册重新加载图片
                    Intent itt = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    // Scanning the new file lets MediaStore index it, which also fires the content
                    // observer.
                    Uri uri = Uri.fromFile(imgOutPut);
                    itt.setData(uri);
                    context.sendBroadcast(itt);

                    String sourceFile = imgOutPut.getAbsolutePath();
                    // The photo's rotation is read through ImageUtils.readPictureDegree and stored
                    // on the ImageUrl.
                    int angle = ImageUtils.readPictureDegree(sourceFile);
                    ImageUrl iurl = new ImageUrl(sourceFile);
                    iurl.setRotateDegree(angle);
                    // The new photo is appended to the picks.
                    if (choosedImgList != null)
                    {
                        choosedImgList.add(iurl);
                    }

                    // Indices 0 and 1 are taken as the combined and Camera folders: the grid
                    // refreshes when showing all images or the folder at index 1, and both covers
                    // become the new photo. With fewer than two folders the exception is caught
                    // and printed.
                    try {
                        // 当前在"全部"目录下拍的照片
                        if (currentFolder == -1 || currentFolder == photoGalleryFolders.get(1).bucketId) {
                            baseAdapter.notifyDataSetChanged();
                        }
                        photoGalleryFolders.get(0).data = sourceFile;
                        photoGalleryFolders.get(1).data = sourceFile;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // 跳转到预览界面
                    Intent intent1 = new Intent(context, MultiImageChoosePreviewActivity.class);
                    // The preview opens over the picks at the last entry, size minus one, which is
                    // the photo just taken.
                    intent1.putExtra("datas",chooseListToInfoList());
                    if (choosedImgList != null)
                    {
                        intent1.putExtra("position", choosedImgList.size() - 1);
                    }
                    intent1.putExtra("max", max);
                    startActivityForResult(intent1, PREVIEW);
                }
            }
        }
        else if (requestCode == 41)
        {
            // resultCode 2 carries a QR pick: the picks are replaced from the "choosedImagePaths"
            // extra and returned at once.
            if (resultCode == 2)
            { // 二维码扫描
                choosedImgList = (ArrayList<ImageUrl>)data.getSerializableExtra("choosedImagePaths");
                Intent intent = new Intent();
                intent.putExtra(MULTIIMAGECHOOSE_RESULTLIST_KEY, choosedImgList);
                intent.putExtra(MULTIIMAGECHOOSE_RESULTLIST_ORIGINAL, mChoosingOriginalPic);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
        else if (requestCode == PREVIEW)
        {
            // RESULT_OK from the preview means send; any other result re-renders the checks from
            // choosedImgList and refreshes the counters.
            if (resultCode == RESULT_OK)
            { // 点击发送
                Intent intent = new Intent();
                intent.putExtra(MULTIIMAGECHOOSE_RESULTLIST_KEY, choosedImgList);
                intent.putExtra(MULTIIMAGECHOOSE_RESULTLIST_ORIGINAL, mChoosingOriginalPic);
                setResult(RESULT_OK, intent);
                finish();
            }
            else
            {
                baseAdapter.notifyDataSetChanged();
                if (choosedImgList != null)
                {
                    onSelectCount(choosedImgList.size());
                }
            }
        }
    }

    /**
     * Converts the picks to ImageInfo for the preview, copying thumb URL, content type and size;
     * null entries are skipped, so list positions can differ from choosedImgList.
     */
    private ArrayList<ImageInfo> chooseListToInfoList()
    {
        ArrayList<ImageInfo> infoList = new ArrayList<ImageInfo>();
        for(int i = 0;i<choosedImgList.size();i++)
        {
            ImageUrl choseImg = choosedImgList.get(i);
            if(choseImg!=null)
            {
                ImageInfo temp = new ImageInfo();
                temp.mUrl = choseImg.getThumbUrl();
                temp.mContentType = choseImg.mContentType;
                temp.mSize = choseImg.getSize();
                infoList.add(temp);
            }
        }
        return infoList;
    }
}
