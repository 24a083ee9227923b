/*
 * Shows a confirmation dialog for forwarding content to people, with a title, a text that includes
 * a count, up to four avatars or one large photo, and one or two buttons. initLayoutView binds the
 * views from mydialog_relay and wires both buttons, and setMyDialogRelay then shows the dialog and
 * fills it from its arguments. The left button always dismisses before calling its listener, while
 * the right one dismisses only while isDismiss is true. Listeners are read at click time, so
 * storing them at the end of setMyDialogRelay still takes effect.
 */
package com.dornemex.eas.eclite.support.lib;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melvenix.android.dailog.MyDialogBase;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.ui.utils.LogUtil;

import java.util.List;

/**
 * 自定义的转发确认dialog.
 */
public class MyDialogRelay extends MyDialogBase {
    TextView confirm_content;

    /**
     * One ImageView per id in AVATARS_IDS, in the same order, created in initLayoutView.
     */
    ImageView[] avatars;

    /**
     * Large view used instead of the avatar grid when exactly one block person is given.
     */
    ImageView singlePerson;

    protected TextView tvBtnLeft;

    protected View btnDiverView;

    protected TextView tvBtnRight;

    protected MyDialogBase.onBtnClickListener mLeftListener = null;

    protected MyDialogBase.onBtnClickListener mRightListener = null;

    /**
     * While this is true a right click dismisses first; setIsDismiss(false) keeps the dialog open
     * and leaves closing to the right listener.
     */
    protected boolean isDismiss = true;// 点击右边按钮消失

    protected ProgressBar progressBar;

    final int[] AVATARS_IDS = {
            R.id.message_item_iv_photo1, R.id.message_item_iv_photo2, R.id.message_item_iv_photo3,
            R.id.message_item_iv_photo4
    };

    public MyDialogRelay(Context context) {
        super(context);
    }

    public MyDialogRelay(Context context, int theme) {
        super(context, theme);
    }

    public MyDialogRelay(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    public int getLayoutViewId() {
        return R.layout.mydialog_relay;
    }

    @Override
    public void initLayoutView() {
        tvTitle = (TextView) findViewById(R.id.mydialog_title);
        // All four avatars start hidden, so slots that are never filled take no space.
        avatars = new ImageView[AVATARS_IDS.length];
        for (int i = 0; i < AVATARS_IDS.length; i++) {
            avatars[i] = (ImageView) findViewById(AVATARS_IDS[i]);
            avatars[i].setVisibility(View.GONE);
        }
        singlePerson = (ImageView) findViewById(R.id.single_person_phone);
        confirm_content = ((TextView) findViewById(R.id.confirm_content));
        tvBtnLeft = (TextView) findViewById(R.id.mydialog_btn_left);
        btnDiverView = findViewById(R.id.mydialog_btn_diver);
        tvBtnRight = (TextView) findViewById(R.id.mydialog_btn_right);
        progressBar = (ProgressBar) findViewById(R.id.mydialog_progressBar);

        tvBtnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (null != mLeftListener)
                    mLeftListener.onBtnClick(v);
            }
        });
        tvBtnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isDismiss) {
                    dismiss();
                }
                if (null != mRightListener)
                    mRightListener.onBtnClick(v);
            }
        });
    }

    /**
     * The button setters do nothing until initLayoutView has bound the views, since each one
     * checks for null first.
     */
    public void setMyBtnLeftStatus(int state) {
        if (null != tvBtnLeft)
            tvBtnLeft.setVisibility(state);
    }

    public void setMyBtnRightStatus(int state) {
        if (null != tvBtnRight)
            tvBtnRight.setVisibility(state);
    }

    public void setMyBtnRightBG(int resId) {
        if (null != tvBtnRight)
            tvBtnRight.setBackgroundResource(resId);
    }

    public void setMyBtnLeftStr(String leftStr) {
        if (null != tvBtnLeft)
            tvBtnLeft.setText(leftStr);
    }

    public void setMyBtnRightStr(String rightStr) {
        if (null != tvBtnRight)
            tvBtnRight.setText(rightStr);
    }

    public void setIsDismiss(boolean isDismiss) {
        this.isDismiss = isDismiss;
    }

    private void initDialogView(List<PersonDetail> mPersonDetails, String content) {
        // Shows at most four avatars; for example, six people give four visible avatars but a
        // count of six in the text.
        int size = mPersonDetails.size();
        if (size > 4) {
            size = 4;
        }
        String photoUrl = null;
        for (int i = 0; i < 4; i++) {
            if (i < size) {
                PersonDetail personDetail = mPersonDetails.get(i);
                if (personDetail != null) {
                    photoUrl = personDetail.photoUrl;
                }
                avatars[i].setVisibility(View.VISIBLE);
                // Each URL is resized to 180 before the circular display.
                photoUrl = ImageLoaderUtils.getResizeUrl(photoUrl, 180);
                ImageLoaderUtils.displayImageCircle(mContext, photoUrl, avatars[i]);
            } else {
                // Unused slots stay INVISIBLE when several avatars show, which keeps the grid's
                // space, and GONE when only one shows.
                if (size > 1) {
                    avatars[i].setVisibility(View.INVISIBLE);
                } else {
                    avatars[i].setVisibility(View.GONE);
                }
            }
        }
        // This replaces the text that setMyDialogRelay set, and always counts the full list.
        confirm_content.setText(mContext.getString(R.string.mydialog_relay_content, content, mPersonDetails.size()));
    }

    public void setMyDialogRelay(String title, List<PersonDetail> mBlockPersons, int mCount, List<PersonDetail> mPersonDetails,
                                 String content, String leftBtnStr, MyDialogBase.onBtnClickListener leftListener, String rightBtnStr,
                                 MyDialogBase.onBtnClickListener rightListener) {
        try {
            // An exception from show is only logged, and the views below are still filled.
            show();
        } catch (Exception e) {
            LogUtil.i("MyDialog", "mydialog info error：" + e.getMessage());
        }
        // 设置自定义参数

        if (TextUtils.isEmpty(title)) {
            setMyTitleStatus(View.GONE);
        } else {
            setMyTitleStatus(View.VISIBLE);
            setMyTitle(title);
        }

        // Empty content leaves the text as it was. Otherwise the count comes from mCount when
        // positive, then from the size of mPersonDetails, and mCount -1 shows the content alone.
        // For example, mCount 0 with two people gives 2, mCount -1 with a null list gives just the
        // content, and any other case gives 0.
        if (!TextUtils.isEmpty(content)) {
            if (mCount > 0) {// 传入了人数
                confirm_content.setText(mContext.getString(R.string.mydialog_relay_content, content, mCount));
            } else if (mPersonDetails != null) {
                confirm_content.setText(mContext.getString(R.string.mydialog_relay_content, content, mPersonDetails.size()));
            } else if (mCount == -1) {
                confirm_content.setText(content);

            } else {
                confirm_content.setText(mContext.getString(R.string.mydialog_relay_content, content, 0));

            }

        }

        // Block persons take priority; only when there are none does mPersonDetails fill the
        // circular avatars.
        if (mBlockPersons == null || mBlockPersons.size() == 0) {
            if (mPersonDetails != null && mPersonDetails.size() == 1) {
            }

            if (mPersonDetails != null && mPersonDetails.size() > 0) {

                initDialogView(mPersonDetails, content);

            }


        } else {
            if (mBlockPersons == null || mBlockPersons.size() == 0)
                return;
            int size = mBlockPersons.size();
            if (size > 4)
                size = 4;
            String photoUrl = null;
            // One block person is shown in the single large view with the grid hidden; more than
            // one fill up to four grid slots, and the remaining slots are set to GONE.
            if (mBlockPersons.size() == 1) {
                PersonDetail personDetail = mBlockPersons.get(0);
                if (personDetail != null) {
                    photoUrl = personDetail.photoUrl;
                }
                singlePerson.setVisibility(View.VISIBLE);
                findViewById(R.id.message_item_ly_photo).setVisibility(View.GONE);
                photoUrl = ImageLoaderUtils.getResizeUrl(photoUrl, 180);
                ImageLoaderUtils.displayImage(mContext, photoUrl, singlePerson, R.drawable.common_img_userpic_normal, false, 90);
            } else {
                avatars[0].setVisibility(View.VISIBLE);
                for (int i = 0; i < 4; i++) {
                    if (i < size) {
                        PersonDetail personDetail = mBlockPersons.get(i);
                        if (personDetail != null) {
                            photoUrl = personDetail.photoUrl;
                        }
                        avatars[i].setVisibility(View.VISIBLE);
                        photoUrl = ImageLoaderUtils.getResizeUrl(photoUrl, 180);
                        ImageLoaderUtils.displayImage(mContext, photoUrl, avatars[i], R.drawable.common_img_userpic_normal);
                    } else {
                        avatars[i].setVisibility(View.GONE);
                    }
                }
            }
        }

        // With no left text, the left button and divider are hidden and the right button gets the
        // single-button background.
        if (TextUtils.isEmpty(leftBtnStr)) {
            setMyBtnLeftStatus(View.GONE);
            btnDiverView.setVisibility(View.GONE);
            setMyBtnRightBG(R.drawable.selector_mydialog_btn_single);
        } else {
            setMyBtnLeftStatus(View.VISIBLE);
            setMyBtnLeftStr(leftBtnStr);
        }

        if (TextUtils.isEmpty(rightBtnStr)) {
            setMyBtnRightStatus(View.GONE);
        } else {
            setMyBtnRightStatus(View.VISIBLE);
            setMyBtnRightStr(rightBtnStr);
        }
        mLeftListener = leftListener;
        mRightListener = rightListener;

    }

}
