/*
 * Lets a user attach photos, a remark and an optional visit type to a field check-in, then returns
 * them to the calling screen as an activity result. The launching intent supplies a place name and
 * an address. A photo goes from the camera (result code 1) to a filter screen, which gets the
 * place name as its watermark location (REQ_PHOTO_FILTER), and is then appended to mAttachments.
 * The preview screen (result code 2) can replace that list. mAttachments is shared with the grid
 * adapter, and notifyData refreshes the add tile, the grid and the size label after each change.
 * The pending camera file in imgOutPut is kept in instance state so the camera result can still
 * find it after the activity is recreated.
 */
package com.melvenix.android.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.melvenix.android.domain.ImageUrl;
import com.melvenix.android.domain.StatusAttachment;
import com.melvenix.android.domain.Visit;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.image.ImageUtils;
import com.melvenix.android.localTask.GJBaseTaskPacket;
import com.melvenix.android.network.TaskManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.ui.SwipeBackActivity2;
import com.melvenix.android.ui.adapter.AttachmentAdapter;
import com.melvenix.android.ui.adapter.VisitAdatper;
import com.melvenix.android.ui.view.MultiGridView;
import com.melvenix.android.util.FileUtils;
import com.melvenix.android.util.StringUtils;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.TrackUtil;
import com.melvenix.android.util.Utils;
import com.melvenix.client.R;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 外勤签到-添加备注
 */
public class MobileSignAddRemarkActivity extends SwipeBackActivity2  {
    /** 最多4张图片 */
    public static final int CAPTUREMAXNUM = 4;
    /**
     * Intent extra keys. The feature name and address are read from the launching intent in
     * initViewsValue. The remark, attachment list and visit are written to the result intent in
     * sendCheckInPic.
     */
    public static final String MOBILE_SIGN_FEATURENAME = "mobile_sign_feature_name";
    public static final String MOBILE_SIGN_ADDRESS = "mobile_sign_address";
    public static final String MOBILE_SIGN_REMARK = "mobile_sign_remark";
    public static final String MOBILE_SIGN_STATUSMENT = "mobile_sign_statusment";
    public static final String MOBILE_SIGN_VISIT = "mobile_sign_visit";
    /** 过滤阅览 */
    private static final int REQ_PHOTO_FILTER = 0x05;

    /**
     * Bundle key under which onSaveInstanceState stores imgOutPut and onRestoreInstanceState reads
     * it back.
     */
    public static final String MOBILECHECKINIMGOUTPUTKEY = "mobilecheckinaddremarkimgoutputkey";
    private TextView tv_add_remark_tv_address;
    /** 图片集合 */
    private ArrayList<StatusAttachment> mAttachments = new ArrayList<StatusAttachment>();
    /**
     * Built in initViewsValue on the same mAttachments list, so changes to that list show up after
     * notifyDataSetChanged.
     */
    private AttachmentAdapter mAttachmentAdapter;

    /** gridview 显示图片 */
    private MultiGridView mMultiGridView;
    /** 拍照输出 */
    private File imgOutPut;
    /** gridview --linearlayout */
    private LinearLayout capture_sign_layout;
    /**
     * Label and container for the total photo size, which calcuteTotalSize fills or hides.
     */
    private TextView tv_add_remark_size;
    private LinearLayout layout_addremark_size;
    private TextView tv_add_remark_tips;

    private TextView location;
    private EditText et;
    private Button btn_remark_confirm;
    private ListView lv_visit;
    private VisitAdatper visitAdatper;
    /**
     * Visit options offered in lv_visit; each holds its own checked flag, which the list click
     * handler toggles.
     */
    private List<Visit> visits;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The init calls must keep this order: initDatas fills visits before initViewsValue builds
        // the VisitAdatper from it, and initFindViews binds the views that the later two calls
        // use.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_remark_dialog2);
         initActionBar(this);


        initDatas();
        initFindViews();
        initViewsValue();
        initViewsEvent();

    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        mTitleBar.setTopTitle("外勤签到");
        mTitleBar.setRightBtnText("确认");
        mTitleBar.setRightBtnStatus(View.VISIBLE);
        mTitleBar.setTitleBgColorAndStyle(R.color.guide_fc5,false,true);
        mTitleBar.setSystemStatusBg(this);
        // The title bar's confirm button submits through the same path as btn_remark_confirm.
        mTitleBar.setTopRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                conFirmSubmit();
            }
        });
    }
    /**
     * Builds the two fixed visit types, with customer follow-up listed first, before the list
     * adapter is created.
     */
    private void initDatas() {
        visits = new ArrayList<Visit>();
        Visit visit_door = new Visit();
        visit_door.setTitle("门店巡访");
        visit_door.setType("LOOK_STORE");
        Visit visit_cus = new Visit();
        visit_cus.setTitle("客户跟进");
        visit_cus.setType("CUSTOMER_VISIT");
        visits.add(visit_cus);
        visits.add(visit_door);
    }

    /**
     * The feature name goes into location, whose text gotoPhotoFilter later passes on as the
     * watermark location.
     */
    private void initViewsValue() {
        String fetaureName = getIntent().getStringExtra(MOBILE_SIGN_FEATURENAME);
        String detailaddress = getIntent().getStringExtra(MOBILE_SIGN_ADDRESS);

        location.setText(fetaureName);
        tv_add_remark_tv_address.setText(detailaddress);
        mAttachmentAdapter = new AttachmentAdapter(getApplicationContext());
        visitAdatper = new VisitAdatper(getApplicationContext(), visits);
        mAttachmentAdapter.setIconId(R.drawable.login_btn_photo_normal);
        mAttachmentAdapter.setCorner(ImageLoaderUtils.COMMON_RADIX);
        mAttachmentAdapter.setAttachmentData(mAttachments);

        // Four columns, matching CAPTUREMAXNUM, so a full set of photos fits on one row.
        mMultiGridView.setColumn(4);
        mMultiGridView.setmHorSpace((int) getResources().getDimension(R.dimen.common_margin_dz1));
        mMultiGridView.setmVerSpace(0);
        mMultiGridView.setAdapter(mAttachmentAdapter);
        lv_visit.setAdapter(visitAdatper);
    }

    private void initViewsEvent() {
        // 动态添加照相
        mMultiGridView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is the tapped cell's position in the adapter. The placeholder cell of
                // type UNKNOW opens the camera, and an IMAGE cell opens the preview with result
                // code 2.
                int position = (Integer) v.getTag();
                StatusAttachment attachment = (StatusAttachment) mAttachmentAdapter
                        .getItem(position);
                if (attachment.getType() == StatusAttachment.AttachmentType.UNKNOW) { // 添加
                    String money = "拍张照片说明你的位置吧！";
                    openPhotoCamera(money);
                    TrackUtil.traceEvent(MobileSignAddRemarkActivity.this,"signin_photo");
                } else if (attachment.getType() == StatusAttachment.AttachmentType.IMAGE) { // 图片
                    Utils.openPhotoFilter(MobileSignAddRemarkActivity.this,
                            mAttachments, 2,
                            position);
                }

            }
        });

        btn_remark_confirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                conFirmSubmit();

            }
        });

        lv_visit.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Single selection. The tapped row toggles and every other row is cleared, so at
                // most one visit is checked. For example, with row 0 checked, tapping row 1
                // unchecks 0 and checks 1, and tapping row 1 again leaves none checked.
                for (int i= 0 ; i< visits.size() ;i++ ){
                    Visit visit = visits.get(i);
                    if (position == i){
                        visit.setIsCheck(!visit.isCheck());
                        HashMap<String, String> hash = new HashMap<String, String>();
                        hash.put(visit.getTitle(), visit.isCheck()?"选中":"取消");
                    }else {
                        visit.setIsCheck(false);
                    }
                }
                visitAdatper.notifyDataSetChanged();
            }
        });
    }

    /**
     * 确认提交
     */
    private void conFirmSubmit() {
            // Submission does no checks; sendCheckInPic returns whatever has been collected so
            // far.
            sendCheckInPic();
    }

    /**
     * 
     * 打开相机
     */
    private void openCapture() {
        // 创建拍照输出文件
        imgOutPut = new File(FileUtils.SDCARD_IMAGE_STORE_DIR,
                Utils.getPhotoFileName());
        // The output file is stored in imgOutPut before launching so that onActivityResult case 1
        // can locate the photo the camera wrote there.
        Utils.openCameraCapture(MobileSignAddRemarkActivity.this,
                1, imgOutPut);
    }

    /**
     * 
     * 打开照相
     */
    private void openPhotoCamera(final String money) {
        // Launches the camera first, then shows the hint toast over it.
        openCapture();
        showFillToast(money);
    }

    /**
     * 控件初始化
     * 
     */
    private void initFindViews() {
        tv_add_remark_tv_address = (TextView)findViewById(R.id.tv_add_remark_address);
        location = (TextView) findViewById(R.id.add_remark_tv_location);
        et = (EditText) findViewById(R.id.add_remark_et_remark);
        tv_add_remark_size = (TextView) findViewById(R.id.tv_add_remark_size);
        tv_add_remark_tips = (TextView) findViewById(R.id.tv_add_remark_tips);
        capture_sign_layout = (LinearLayout) findViewById(R.id.capture_sign_layout);
        layout_addremark_size = (LinearLayout) findViewById(R.id.layout_addremark_size);

        // The grid is not inflated from the layout; it is built around capture_sign_layout and
        // manages that container.
        mMultiGridView = new MultiGridView(capture_sign_layout);

        lv_visit = (ListView) findViewById(R.id.lv_visit);
        btn_remark_confirm = (Button) findViewById(R.id.btn_remark_confirm);

    }

    @Override
    protected void onDestroy() {
        // Releases the grid's resources before the activity is torn down.
        mMultiGridView.recycle();
        mMultiGridView = null;
        super.onDestroy();
    }

    /**
     * 跳转滤镜阅览
     * 
     * @param originalUrl
     */
    private void gotoPhotoFilter(String originalUrl) {
        ArrayList<ImageUrl> originalPhotos = new ArrayList<ImageUrl>();
        // Reads the photo's rotation from the file so the filter screen can show it upright. The
        // list always holds exactly this one photo.
        int rotateDegree = ImageUtils.readPictureDegree(originalUrl);
        ImageUrl imageUrl = new ImageUrl(originalUrl);
        imageUrl.setThumbUrl(originalUrl);
        imageUrl.setRotateDegree(rotateDegree);
        originalPhotos.add(imageUrl);
        Intent intent = new Intent();
        intent.setClass(MobileSignAddRemarkActivity.this, PhotoFilterActivity.class);
        intent.putExtra("sl", originalPhotos);
        intent.putExtra("fromwhere", "waterMark");
        intent.putExtra("waterMark_location", location.getText().toString());
        startActivityForResult(intent, REQ_PHOTO_FILTER);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored for every request code.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1: // 调用照相机返回图像文件
                    ArrayList<StatusAttachment> modfyArrayList;
                    if (imgOutPut != null) {
                        String outPutPath = imgOutPut.getAbsolutePath();

                        // The captured photo is moved into the app album, and the resulting path
                        // is what goes to the filter screen.
                        String albumPath = ImageUtils.moveToMyAlbum(
                                getApplicationContext(), outPutPath);
                        gotoPhotoFilter(albumPath);
                    } else { // 防止部分手机调用照相机后,取不到拍摄的照片
                        // imgOutPut is null when the pending file was lost, so the user is asked
                        // not to rotate the screen.
                        ToastUtils.showMessage(this, "请禁止旋转屏幕");
                    }
                    break;
                case REQ_PHOTO_FILTER:
                    // The filter screen returns the processed attachments under "sl"; notifyData
                    // appends them to the current list.
                    modfyArrayList = (ArrayList<StatusAttachment>) data
                            .getSerializableExtra("sl");

                    notifyData(modfyArrayList);

                    break;
                case 2: // 预览附件返回
                    Serializable obj = data.getSerializableExtra("sl");

                    if (obj != null) {

                        modfyArrayList = (ArrayList<StatusAttachment>) obj;
                        int modp = data.getIntExtra("mdp", -1);
                        // The list is replaced when an item was modified (mdp >= 0) or the count
                        // changed. For example, if 3 photos were shown and one was deleted in the
                        // preview, 3 != 2, so the list is cleared and the 2 returned items are
                        // re-added. The same count with mdp of -1 leaves it untouched.
                        if (modp >= 0
                                || mAttachments.size() != modfyArrayList.size()) {

                            mAttachments.clear();
                            notifyData(modfyArrayList);

                        }
                    }
                    break;
                default:
                    break;

            }
        }
    }

    private void sendCheckInPic() {
        Intent intent = new Intent();
        // A remark that is blank after trimming is sent as an empty string.
        String remark = et.getText().toString().trim();
        if (!StringUtils.hasText(remark)) {
            remark = "";
        }
        
        intent.putExtra(MOBILE_SIGN_STATUSMENT, mAttachments);
        intent.putExtra(MOBILE_SIGN_REMARK, remark);
        // Passes the single checked visit from the adapter, as chosen through the click handler.
        intent.putExtra(MOBILE_SIGN_VISIT, visitAdatper.getSelectedVisit());
        // The caller reads the three extras only from this RESULT_OK result.
        setResult(Activity.RESULT_OK,intent);
        finish();
    }

    /**
     * 通知数据发送改变
     * 
     * @param modfyArrayList
     */
    private void notifyData(final ArrayList<StatusAttachment> modfyArrayList) {

        // 放入线程执行
        TaskManager.getInstance()
                .getConcurrentEngineManager()
                .putHttpEngine(new GJBaseTaskPacket<Object>(null) {
                    // Runs after doTask has appended the items. The add tile is hidden once there
                    // are CAPTUREMAXNUM (4) photos and shown again below that. The tips text is
                    // hidden in both branches.
                    @Override
                    public void onSuccess(int Id, Object obj) {
                        if (!mAttachments.isEmpty()) {
                            tv_add_remark_tips.setVisibility(View.GONE);
                            if (mAttachments.size() >= CAPTUREMAXNUM) {
                                mAttachmentAdapter.setIsHideAdd(true);
                            } else {
                                mAttachmentAdapter.setIsHideAdd(false);
                            }
                        } else {
                            mAttachmentAdapter.setIsHideAdd(false);
                            tv_add_remark_tips.setVisibility(View.GONE);
                        }

                        mAttachmentAdapter.notifyDataSetChanged();
                        // The size label is recalculated after every change to the list.
                        calcuteTotalSize();
                    }

                    @Override
                    public void onFail(int Id, Object obj, AbsException exception) {
                        ToastUtils.showMessage(MobileSignAddRemarkActivity.this,R.string.image_processing_failed,Toast.LENGTH_LONG);

                    }

                    @Override
                    public void doTask(Object obj, Context context)
                            throws AbsException {

                        // Appends rather than replaces; the preview path clears mAttachments
                        // before calling notifyData.
                        mAttachments.addAll(modfyArrayList);

                    }

                }, getApplicationContext());

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (imgOutPut != null) {
            // Keeps the pending camera file across recreation, for example when the activity is
            // destroyed while the camera app is open.
            outState.putSerializable(MOBILECHECKINIMGOUTPUTKEY, imgOutPut);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

        // 先判断key值是否存在，如果存在就执行里面的逻辑代码
        Serializable obj = savedInstanceState.getSerializable(MOBILECHECKINIMGOUTPUTKEY);
        // The key is only present if a capture was pending when the state was saved.
        if (obj != null) {
            imgOutPut = (File) obj;
        }

        super.onRestoreInstanceState(savedInstanceState);
    }
    /**
     * Custom toast pinned to the top of the screen, with its text view stretched to the full
     * display width.
     */
    private void showFillToast(String money) {
        Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.TOP, 0, 0);
        View inflate = LayoutInflater.from(getApplicationContext()).inflate(
                R.layout.fagment_mobile_photo_tip, null);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        inflate.findViewById(R.id.tv_toast_photo_tip).setLayoutParams(
                new LinearLayout.LayoutParams(metrics.widthPixels, LinearLayout.LayoutParams.WRAP_CONTENT));
        ((TextView) inflate.findViewById(R.id.tv_toast_photo_tip)).setText(money);
        toast.setView(inflate);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setMargin(0f, 0f);// 设置tosat显示的位置
        toast.show();
    }
    /**
     * 计算照片总大小
     */
    private void calcuteTotalSize() {
        // Sums the size of every attachment, then shows 0.6 of the total. For example, photos of
        // 600,000 and 400,000 sum to 1,000,000, and 600,000 goes to getStringBySize. With no
        // attachments, the whole size row is hidden.
        long photoSize = 0;
        if (mAttachments != null && !mAttachments.isEmpty()) {
            for (int i = 0; i < mAttachments.size(); i++) {
                photoSize += mAttachments.get(i).getSize();
            }

            String totalSize = StringUtils.getStringBySize((long)(photoSize*0.6));

            tv_add_remark_size.setText("图片总大小：" + totalSize);
            layout_addremark_size.setVisibility(View.VISIBLE);
        } else{
            layout_addremark_size.setVisibility(View.GONE);
        }
    }

}
