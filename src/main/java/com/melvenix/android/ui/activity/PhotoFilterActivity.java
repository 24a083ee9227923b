/*
 * Lets the user rotate or delete images from a list passed in the starting intent, or stamps a
 * watermark onto one image, and hands the edited list back as the activity result. onCreate loads
 * the current item's thumbnail as a display bitmap and wires the buttons. The rotate and delete
 * handlers replace mBitmap and update degree, startDegree and position. onSaveAndReturn turns the
 * accumulated rotation into a saved copy plus a stored degree, calls onReturn to set the result,
 * and finishes. In watermark mode a task engine job draws onto the bitmap, saves it, and then
 * calls onSaveAndReturn itself.
 */
package com.melvenix.android.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.melvenix.android.domain.ImageUrl;
import com.melvenix.android.image.ImageUtils;
import com.melvenix.android.localTask.GJBaseTaskPacket;
import com.melvenix.android.network.TaskManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.ui.KDBaseActivity;
import com.melvenix.android.util.FileUtils;
import com.melvenix.android.util.LoadingDialog;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.Utils;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.ui.image.lib.ImageUitls;
import com.dornemex.eas.eclite.ui.utils.DateUtil;
import com.dornemex.eas.eclite.ui.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

/**
 * 图片编辑主界面
 */
public class PhotoFilterActivity extends KDBaseActivity {
    /**
     * Intent extra keys shared with callers: the list key carries both the incoming list and the
     * returned one, while the modify-position key appears only in the result.
     */
    public static final String PHOTOFILTER_SOURCE_LIST_KEY = "sl";
    public static final String PHOTOFILTER_INIT_POSITION_KEY = "ipl";
    public static final String PHOTOFILTER_MODIFY_POSITION_KEY = "mdp";
    public static final String PHOTOFILTER_FROMWHERE_KEY = "fromwhere";
    // 从水印界面过来该值为waterMark，水印界面专属
    public static final String PHOTOFILTER_FROMWHERE_VALUE = "waterMark";

    /**
     * A blank location makes the watermark a single centred line instead of an icon line plus a
     * text line.
     */
    public static final String PHOTOFILTER_WATERMARK_LOCATION_KEY = "waterMark_location";//水印位置信息

    private ImageView btnRightRotate;
    private ImageView btnLeftRotate;
    private ImageView btnDelete;
    private ImageView btnSave;

    private ImageView imageview;
    /**
     * mBitmap is the bitmap on screen and is recycled whenever it is replaced; newBitmap holds the
     * neighbour loaded during a delete.
     */
    private Bitmap mBitmap;
    private Bitmap newBitmap;
    /**
     * degree is the rotation applied on this screen since the bitmap was loaded, while startDegree
     * is the rotation already stored on the item and baked into the bitmap at load time, so degree
     * + startDegree is the total that gets saved.
     */
    private int degree = 0;
    private int position = 0;

    /**
     * Index of the item whose rotation changed, returned to the caller; it stays -1 when nothing
     * was rotated or the last image was deleted.
     */
    private int mModfyP = -1;

    private ArrayList<ImageUrl> sourceImagePaths;
    private int startPosition = 0;
    private int startDegree = 0;

    /**
     * Id returned by the task engine for the watermark job, used to cancel it in onDestroy.
     */
    private int taskid;
    private String fromWhere;
    private String waterMarkLocation = "";

    /**
     * 是否点击了删除
     */
    private boolean mDelClicked = false;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed. After a delete it must return the shortened list as a result;
        // otherwise the screen closes without setResult being called.
        boolean returnVal = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mDelClicked) {
                onSaveAndReturn();
            } else {
                finish();
            }
            returnVal = true;
        } else {
            returnVal = super.onKeyDown(keyCode, event);
        }
        return returnVal;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_photo_filter);
        position = getIntent().getIntExtra(PHOTOFILTER_INIT_POSITION_KEY, 0);
        fromWhere = getIntent().getStringExtra(PHOTOFILTER_FROMWHERE_KEY);
        waterMarkLocation = getIntent().getStringExtra(PHOTOFILTER_WATERMARK_LOCATION_KEY);
        startPosition = position;
        // The caller must supply a non-empty list and a valid position, because get(position)
        // follows immediately.
        sourceImagePaths = (ArrayList<ImageUrl>) getIntent().getSerializableExtra(
                PHOTOFILTER_SOURCE_LIST_KEY);

        degree = sourceImagePaths.get(position).getRotateDegree();
        startDegree = degree;
        imageview = (ImageView) findViewById(R.id.imgPicFilter);
        // Loads a display-sized bitmap from the item's thumbnail path. It can be null, which is
        // checked only after the listeners are set, to disable the rotate buttons.
        mBitmap = ImageUtils.getSuitableBigBitmap(getApplicationContext(),
                sourceImagePaths.get(position).getThumbUrl());
        if (PHOTOFILTER_FROMWHERE_VALUE.equals(fromWhere)) {
            // 从水印界面过来走水印生成
            try {
                // The catch only covers queuing the job; errors thrown while drawing are caught
                // inside doTask itself.
                addWaterMark();
            } catch (Exception e) {
                ToastUtils.showMessage(this, getResources().getString(R.string.not_enough_storage));
            }
        } else {
            // A stored rotation is applied to the pixels at once and degree is reset to 0, so
            // later turns count from the displayed image; a stored 90 leaves startDegree 90 and
            // degree 0.
            if (degree % 360 != 0) {
                mBitmap = ImageUtils.rotate(degree, mBitmap);
                degree = 0;
            }
        }
        imageview.setImageBitmap(mBitmap);

        btnSave = (ImageView) findViewById(R.id.img_save);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSaveAndReturn();
            }
        });

        btnLeftRotate = (ImageView) findViewById(R.id.ib_turn_left);
        btnLeftRotate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rotates a copy and recycles the old bitmap only after the view shows the new
                // one. One left turn from 0 makes degree -90.
                Bitmap b = Bitmap.createBitmap(mBitmap);
                b = ImageUtils.rotate(-90, b);
                degree -= 90;
                imageview.setImageBitmap(b);
                mBitmap.recycle();
                mBitmap = b;
            }
        });

        btnRightRotate = (ImageView) findViewById(R.id.ib_turn_right);
        btnRightRotate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bitmap b = Bitmap.createBitmap(mBitmap);
                // Mirror of the left handler; two right turns from 0 give degree 180.
                b = ImageUtils.rotate(90, b);
                degree += 90;
                imageview.setImageBitmap(b);
                mBitmap.recycle();
                mBitmap = b;
            }
        });
        if (mBitmap == null) {
            btnLeftRotate.setEnabled(false);
            btnRightRotate.setEnabled(false);
        }
        btnDelete = (ImageView) findViewById(R.id.img_delete);
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks that the list changed, so the back key also returns a result.
                mDelClicked = true;
                if (newBitmap != null && !newBitmap.isRecycled()) {
                    newBitmap.recycle();
                }
                // Deleting the only image empties the list; onSaveAndReturn then skips all
                // rotation saving and returns the empty list with position -1.
                if (sourceImagePaths.size() == 1) {
                    mModfyP = -1;
                    deleteSavedImage(new File(sourceImagePaths.get(0).getOriginalUrl()));
                    sourceImagePaths.clear();
                    onSaveAndReturn();
                } else {
                    // At the first item the next image (index 1) is shown. After index 0 is
                    // removed it shifts to index 0, so position stays 0. The neighbour's stored
                    // rotation becomes the new startDegree, as in onCreate.
                    if (position == 0) {
                        newBitmap = ImageUtils.getSuitableBigBitmap(getApplicationContext(),
                                sourceImagePaths.get(1).getThumbUrl());
                        startDegree = degree = sourceImagePaths.get(1).getRotateDegree();
                        if (degree % 360 != 0) {
                            newBitmap = ImageUtils.rotate(degree, newBitmap);
                            mBitmap.recycle();
                            mBitmap = newBitmap;
                            degree = 0;
                            imageview.setImageBitmap(mBitmap);
                        } else {
                            imageview.setImageBitmap(newBitmap);
                            if (mBitmap != null) {
                                mBitmap.recycle();
                            }
                            mBitmap = newBitmap;
                        }
                        // Removes the copy kept in the image folder under the same file name, not
                        // the original file.
                        deleteSavedImage(new File(sourceImagePaths.get(0).getOriginalUrl()));
                        sourceImagePaths.remove(0);
                        position = 0;
                    } else {
                        // Elsewhere the previous image is shown, and removing the current index
                        // leaves it at position - 1; deleting index 3 of 5 shows the old index 2,
                        // and position becomes 2.
                        int newp = position - 1;
                        newBitmap = ImageUtils.getSuitableBigBitmap(getApplicationContext(),
                                sourceImagePaths.get(newp).getThumbUrl());
                        startDegree = degree = sourceImagePaths.get(newp).getRotateDegree();
                        if (degree % 360 != 0) {
                            newBitmap = ImageUtils.rotate(degree, newBitmap);
                            mBitmap.recycle();
                            mBitmap = newBitmap;
                            degree = 0;
                            imageview.setImageBitmap(mBitmap);
                        } else {
                            imageview.setImageBitmap(newBitmap);
                            if (mBitmap != null) {
                                mBitmap.recycle();
                            }
                            mBitmap = newBitmap;
                        }
                        deleteSavedImage(new File(sourceImagePaths.get(position).getOriginalUrl()));
                        sourceImagePaths.remove(position);
                        position = newp;
                    }
                }
            }
        });
    }

    /**
     * Shows a loading dialog and queues the watermark job. onSuccess shows the stamped bitmap,
     * then saves and returns; onFail only hides the dialog and leaves the screen open.
     */
    private void addWaterMark() {
        LoadingDialog.getInstance().showLoading(this,
                getResources().getString(R.string.adding_waterview), false, false);
        taskid = TaskManager.getInstance().getConcurrentEngineManager()
                .putHttpEngine(new GJBaseTaskPacket<Object>(null) {
                    @Override
                    public void onSuccess(int Id, Object obj) {
                        imageview.setImageBitmap(mBitmap);
                        LoadingDialog.getInstance().dismissLoading();
                        onSaveAndReturn();
                    }

                    @Override
                    public void onFail(int Id, Object obj, AbsException exception) {
                        LoadingDialog.getInstance().dismissLoading();
                    }

                    @Override
                    public void doTask(Object obj, Context context) throws AbsException {
                        try {
                            // A mutable ARGB_8888 copy is needed because a Canvas can only draw
                            // into a mutable bitmap.
                            mBitmap = mBitmap.copy(Bitmap.Config.ARGB_8888, true);
                            // Here the stored rotation is baked into the pixels and startDegree is
                            // set to its negative, so on return degree + startDegree is 0. A
                            // stored 90 gives degree 90, startDegree -90 and a saved rotation of
                            // 0.
                            if (degree % 360 != 0) {
                                mBitmap = ImageUtils.rotate(degree, mBitmap);
                                startDegree = -degree;//注意，这里需要旋转回原来始状态，所以旋转角度为负
                            }
                            if (mBitmap != null) {
                                Canvas c = new Canvas(mBitmap);
                                Paint p = new Paint();
                                p.setAntiAlias(true);
                                p.setDither(true);
                                // Alpha 100 of 255 gives a translucent black strip over the bottom
                                // 12% of the image; for a 1000 px high image it spans rows 880 to
                                // 1000.
                                p.setARGB(100, 0, 0, 0);
                                float width = mBitmap.getWidth();
                                float height = mBitmap.getHeight();
                                float h = height * 0.88f;
                                c.drawRect(0, h, width, height, p);
                                p.setColor(Color.WHITE);
                                // Text height is 40% of the strip, 48 px for a 1000 px image,
                                // converted with px2dip and enlarged by 10% before it is used as
                                // the text size.
                                float text_height_F = height * 0.12f * 0.4f;
                                float text_height = Utils.px2dip(context, text_height_F);
                                p.setTextSize(text_height * 1.1f);
                                String date = DateUtil.date2String(new Date(), DateUtil.DEFAULT_DATETIME_FORMAT);
                                if (!StringUtils.isBlank(waterMarkLocation)) {//如果有定位信息才显示
                                    Bitmap bitmap = ImageUtils.getBackgroundBitmap(context, R.drawable.mobile_picsign_watermark_location);
                                    if (bitmap != null) {
                                        float bitmap_height = bitmap.getHeight();
                                        // Scales the location icon so its height is 80% of the
                                        // text height, such as 38.4 px for 48 px text.
                                        float scale = text_height_F / bitmap_height * 0.8f;
                                        bitmap = ImageUitls.zoomBitmap(context, bitmap, scale);
                                    }
                                    float text_card_height = p.getFontMetrics().bottom - p.getFontMetrics().top;


                                    // With a location, the icon starts 8 dp from the left and the
                                    // location text starts 10 dp plus the icon width, both at 90%
                                    // height. The date, Me.get().name and a fixed string form a
                                    // second line one font height below the icon.
                                    c.drawBitmap(bitmap, Utils.dip2px(context, 8), 0.9f * height, p);
                                    c.drawText(waterMarkLocation, Utils.dip2px(context, 10) + bitmap.getWidth(), 0.9f * height + bitmap.getHeight() * 0.8f, p);
                                    c.drawText(date + " " + Me.get().name + " " + getResources().getString(R.string.yunzhijia_checkin), Utils.dip2px(context, 8), 0.9f * height + bitmap.getHeight() + text_card_height, p);
                                } else {
                                    // Without a location, a single centred line sits at 94%
                                    // height, shifted down by half the font height.
                                    p.setTextAlign(Paint.Align.CENTER);
                                    float text_card_height = p.getFontMetrics().bottom - p.getFontMetrics().top;
                                    c.drawText(date + " " + Me.get().name + " " + getResources().getString(R.string.yunzhijia_checkin), width / 2, 0.94f * height + text_card_height / 2, p);
                                }


                                c.save(Canvas.ALL_SAVE_FLAG);
                                c.restore();
                                // Writes the stamped bitmap back over the thumbnail path with
                                // startDegree, then writes a compressed copy; when that returns a
                                // path, the item's thumbnail and size point to it.
                                ImageUtils.saveImageBitmap(mBitmap, startDegree,
                                        sourceImagePaths.get(position).getThumbUrl(), null);
                                String path = ImageUtils.saveCompressImageFile(sourceImagePaths
                                        .get(position).getThumbUrl());
                                if (path != null) {
                                    sourceImagePaths.get(position).setSize(new File(path).length());
                                    sourceImagePaths.get(position).setThumbUrl(path);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, getApplicationContext());
    }

    /**
     * Only the current item's rotation is saved. When the screen rotation is not a full turn, the
     * total degree + startDegree is stored on the item, mModfyP marks it, and saveSourceImage
     * persists it. When it is a full turn but the item already had a rotation, that stored value
     * is persisted again without setting mModfyP. An empty list goes straight to setting the
     * result.
     */
    private void onSaveAndReturn() {
        if (sourceImagePaths != null && sourceImagePaths.size() != 0) {
            String originalPath = sourceImagePaths.get(position).getOriginalUrl();
            File originalFile = new File(originalPath);
            String originalName = originalFile.getName();

            if (degree % 360 != 0) {
                String oldUrl = "file://" + sourceImagePaths.get(position).getThumbUrl();
                String oldNewUrl = "file://" + FileUtils.IMAGE_PATH + originalName;
                mModfyP = position;
                sourceImagePaths.get(position).setRotateDegree(degree + startDegree);
                saveSourceImage(originalName, degree + startDegree);
            } else {
                if (startDegree != 0) {
                    saveSourceImage(originalName, startDegree);
                }
            }
        }
        onReturn();
        finish();
    }

    /**
     * Copies the original into the image folder under the same name unless it already lives there,
     * points the thumbnail at that copy, and records the normalised rotation for the copy's path.
     */
    private void saveSourceImage(String originalName, int degree) {
        String originalPath = sourceImagePaths.get(position).getOriginalUrl();
        String newPath = FileUtils.IMAGE_PATH + originalName;
        if (originalPath != null) {
            // 如果原路径与存放路径不同，则拷贝文件
            if (!originalPath.equals(newPath)) {
                FileUtils.copyFile(originalPath, newPath, true);
                sourceImagePaths.get(position).setThumbUrl(newPath);
            }
        }
        int temp = degree;
        // Negative angles get enough whole turns added to become positive, so -90 and -450 both
        // become 270; positive angles are reduced modulo 360, so 450 becomes 90.
        if (degree < 0) {
            temp = degree + (-degree / 360 + 1) * 360;
        } else {
            temp %= 360;
        }
        ImageUtils.savePictureDegree(newPath, temp);
    }

    /**
     * The passed file supplies only its name; just the same-named file in the image folder is
     * deleted.
     */
    private void deleteSavedImage(File file) {
        String newPath = FileUtils.IMAGE_PATH + file.getName();
        File f = new File(newPath);
        if (f != null && f.exists()) {
            f.delete();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the display bitmap, hides a dialog an unfinished job may have left open, and
        // cancels the watermark job by its id.
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
        }
        mBitmap = null;
        LoadingDialog.getInstance().dismissLoading();
        TaskManager.getInstance().getConcurrentEngineManager().cancelById(taskid, true);
        super.onDestroy();
    }

    private void onReturn() {
        // The caller receives the modified position and the whole, possibly shortened, list under
        // the same key that passed it in.
        Intent intent = new Intent();
        intent.putExtra(PHOTOFILTER_MODIFY_POSITION_KEY, mModfyP);
        intent.putExtra(PHOTOFILTER_SOURCE_LIST_KEY, sourceImagePaths);
        setResult(RESULT_OK, intent);
    }

    @Override
    public void finish() {
        super.finish();
    }
}
