/*
 * Shows a file's name and size with a single action button that either downloads the file or opens
 * the local copy. Which one it does is decided on each use by checking whether a file exists at
 * AccountBusinessPacket.getKdFilePath. download() disables the button and shows progress; the
 * success callback renames the downloaded file, restores the UI and relabels the button. With the
 * startDownload extra the screen acts as a picker: an existing copy is returned at once as
 * extra_share_file, otherwise it is downloaded first and returned on success, while a failure
 * leaves the screen open with a toast.
 */
package com.dornemex.eas.eclite.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.melvenix.android.domain.KdDocInfos;
import com.melvenix.android.network.GJHttpCallBack;
import com.melvenix.android.network.HttpClientKDDowmLoadPacket;
import com.melvenix.android.network.HttpManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.packet.account.AccountBusinessPacket;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.activity.FileSharePersonActivity;
import com.melvenix.android.util.ToastUtils;
import com.dornemex.eas.eclite.ui.utils.DocFileUtil;

import java.io.File;

/**
 * 文件预览：显示文件名与大小，未下载时可下载，已下载时可打开。
 * 以startDownload打开（选文件发送）时自动下载，完成后返回本地路径extra_share_file
 */
public class FilePreviewActivity extends SwipeBackActivity implements View.OnClickListener {

    /**
     * Read from the "previewfile" extra and dereferenced in onCreate without a check, so callers
     * must always supply it.
     */
    private KdDocInfos mFileInfo;
    private boolean isStartDownload;
    private Button mActionBtn;
    private View mProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.melvenix.client.R.layout.act_file_preview);
        mFileInfo = (KdDocInfos) getIntent().getSerializableExtra("previewfile");
        // When true the screen finishes itself with a result instead of waiting for a tap.
        isStartDownload = getIntent().getBooleanExtra("startDownload", false);
        String titleName = getIntent().getStringExtra("titleName");
        // Falls back to the file name when no titleName extra is given.
        mTitleBar.setTopTitle(TextUtils.isEmpty(titleName) ? mFileInfo.fileName : titleName);

        ((TextView) findViewById(R.id.file_preview_name)).setText(mFileInfo.fileName);
        ((TextView) findViewById(R.id.file_preview_size)).setText(Formatter.formatFileSize(this, mFileInfo.length));
        mProgress = findViewById(R.id.file_preview_progress);
        mActionBtn = (Button) findViewById(R.id.file_preview_action);
        mActionBtn.setOnClickListener(this);
        // Sets the label before any automatic download, so the button already matches what is on
        // disk.
        refreshAction();
        // 群里共享的文件：查看谁看过
        View readers = findViewById(R.id.file_preview_readers);
        // The readers entry is shown only for files that carry a groupId.
        readers.setVisibility(TextUtils.isEmpty(mFileInfo.groupId) ? View.GONE : View.VISIBLE);
        readers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(FilePreviewActivity.this, FileSharePersonActivity.class)
                        .putExtra(FileSharePersonActivity.FILEINFOKEY, mFileInfo));
            }
        });
        if (isStartDownload) {
            // The file is already on disk, so the path is returned without any network call.
            if (isDownloaded()) {
                Intent intent = new Intent();
                intent.putExtra("extra_share_file", AccountBusinessPacket.getKdFilePath(mFileInfo));
                setResult(RESULT_OK, intent);
                finish();
            } else {
                download();
            }
        }
    }

    /**
     * Existence of the file at the computed path is the only download state kept; if that file is
     * deleted, the button goes back to offering a download.
     */
    private boolean isDownloaded() {
        return new File(AccountBusinessPacket.getKdFilePath(mFileInfo)).exists();
    }

    private void refreshAction() {
        mActionBtn.setText(isDownloaded() ? com.melvenix.client.R.string.file_preview_open
                : com.melvenix.client.R.string.file_preview_download);
    }

    @Override
    public void onClick(View v) {
        // Checked again on every tap, so the action always follows the current disk state.
        if (isDownloaded()) {
            DocFileUtil.openFile(this, mFileInfo);
        } else {
            download();
        }
    }

    private void download() {
        // The button stays disabled until one of the two callbacks re-enables it, so repeated taps
        // cannot start a second request meanwhile.
        mActionBtn.setEnabled(false);
        mProgress.setVisibility(View.VISIBLE);
        HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(AccountBusinessPacket.downloadFile(mFileInfo),
                this, new GJHttpCallBack<HttpClientKDDowmLoadPacket>() {
                    @Override
                    public void onSuccess(int requestId, HttpClientKDDowmLoadPacket packet) {
                        // The rename runs before refreshAction and the path lookup below, and both
                        // of those read the path from getKdFilePath.
                        AccountBusinessPacket.renameKdDowloadedFile(mFileInfo);
                        mProgress.setVisibility(View.GONE);
                        mActionBtn.setEnabled(true);
                        refreshAction();
                        if (isStartDownload) {
                            Intent intent = new Intent();
                            intent.putExtra("extra_share_file", AccountBusinessPacket.getKdFilePath(mFileInfo));
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    }

                    @Override
                    public void onFail(int requestId, HttpClientKDDowmLoadPacket packet, AbsException e) {
                        // No result is set here, so in picker mode the screen stays open and the
                        // re-enabled button lets the user try again.
                        mProgress.setVisibility(View.GONE);
                        mActionBtn.setEnabled(true);
                        ToastUtils.showMessage(FilePreviewActivity.this,
                                getString(com.melvenix.client.R.string.file_preview_download_failed));
                    }
                });
    }
}
