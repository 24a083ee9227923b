/*
 * Activity screen that shows the image cache size and the combined file cache size (attachments,
 * stored videos, voice), computed off the main thread. Its button clears the cache in the
 * background, shows success or failure, deletes attachment records only on success, then
 * recalculates both sizes.
 */
package com.melvenix.android.ui.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.melvenix.android.dao.AttachmentDaoHelper;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.AsyncTaskUtils;
import com.melvenix.android.util.FileUtils;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.client.R;

/**
 * 清理缓存：显示图片缓存与文件缓存的大小，确认后清除
 */
public class FeatureCashClearFragment extends SwipeBackActivity implements View.OnClickListener {

    private TextView mImageSizeTv;
    private TextView mFileSizeTv;
    private Button mClearBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_feature_cash_clear);
        mImageSizeTv = (TextView) findViewById(R.id.cash_clear_image_size);
        mFileSizeTv = (TextView) findViewById(R.id.cash_clear_file_size);
        mClearBtn = (Button) findViewById(R.id.cash_clear_btn);
        mClearBtn.setOnClickListener(this);
        calculateSize();
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        mTitleBar.setTopTitle(R.string.confirm_clear_cash);
        mTitleBar.setRightBtnStatus(View.INVISIBLE);
    }

    /**
     * 计算缓存大小
     */
    private void calculateSize() {
        // Only the image row shows the calculating text; the file row keeps its old text until the
        // results arrive.
        mImageSizeTv.setText(R.string.calculate_cash);
        AsyncTaskUtils.executeAsyncTask(new AsyncTask<Object, Object, String[]>() {
            @Override
            protected String[] doInBackground(Object... params) {
                // Index 0 is the image size and index 1 the combined size of three directories;
                // onPostExecute relies on this order.
                return new String[]{FileUtils.getDirSize(FileUtils.IMAGE_PATH),
                        FileUtils.getDirSize(FileUtils.ATTACHMENT_PATH, FileUtils.STORED_VIDEO_PATH,
                                FileUtils.SDCARD_VOICE_STORE_DIR)};
            }

            @Override
            protected void onPostExecute(String[] sizes) {
                mImageSizeTv.setText(getString(R.string.cash_clear_image_size, sizes[0]));
                mFileSizeTv.setText(getString(R.string.cash_clear_file_size, sizes[1]));
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Disabled while clearing so a second tap cannot start another clear; it is enabled again
        // when the task finishes.
        mClearBtn.setEnabled(false);
        AsyncTaskUtils.executeAsyncTask(new AsyncTask<Object, Object, Integer>() {
            @Override
            protected Integer doInBackground(Object... params) {
                return FileUtils.ClearCache();
            }

            @Override
            protected void onPostExecute(Integer result) {
                mClearBtn.setEnabled(true);
                // Zero means success; only then are the attachment records deleted along with the
                // files.
                if (result == 0) {
                    new AttachmentDaoHelper("").deleteAll();
                    ToastUtils.showMessage(FeatureCashClearFragment.this, getString(R.string.cash_clear_success));
                } else {
                    ToastUtils.showMessage(FeatureCashClearFragment.this, getString(R.string.cash_clear_faild));
                }
                // Recalculates whether the clear succeeded or failed, so the shown sizes match
                // what is left on disk.
                calculateSize();
            }
        });
    }
}
