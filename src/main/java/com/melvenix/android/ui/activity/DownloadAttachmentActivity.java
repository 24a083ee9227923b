/*
 * Downloads either an attachment passed in the intent or a file at the outsideUrl extra into
 * FileUtils.ATTACHMENT_PATH. It shows the name and runs the download through HttpManager's
 * concurrent engine. On success it records attachments, opens the file and finishes. On failure it
 * deletes the packet's cache file, shows a toast and finishes. mTaskId links the running download
 * to onDestroy, which cancels it when the screen closes early.
 */
package com.melvenix.android.ui.activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.melvenix.android.dao.AttachmentDaoHelper;
import com.melvenix.android.dao.LocalDocumentsDaoHelper;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.domain.Attachment;
import com.melvenix.android.network.base.GJHttpBasePacket;
import com.melvenix.android.network.GJHttpCallBack;
import com.melvenix.android.network.HttpManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.packet.BusinessPacket;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.FileOpenUtils;
import com.melvenix.android.util.FileUtils;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.client.R;

import java.io.File;

/**
 * 下载动态附件（或应用给出的外部地址的文件）到附件目录，完成后记录并打开
 */
public class DownloadAttachmentActivity extends SwipeBackActivity implements View.OnClickListener {

    /**
     * -1 means no download is running; both callbacks reset it so onDestroy does not cancel a
     * finished task.
     */
    private int mTaskId = -1;
    private File mTargetFile;
    private String mFileName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_download_attachment);
        findViewById(R.id.download_attachment_cancel).setOnClickListener(this);

        // 调用方有的按Parcelable、有的按Serializable放入附件
        final Attachment attachment = (Attachment) getIntent().getExtras().get("attachment");
        // Read every time but used only when no attachment is passed.
        String outsideUrl = getIntent().getStringExtra("outsideUrl");
        GJHttpBasePacket packet;
        if (attachment != null) {
            mFileName = attachment.getFileName();
            // The extension includes the dot: "report.pdf" gives ".pdf", while a name with no dot
            // gives "".
            String ext = mFileName.lastIndexOf('.') != -1 ? mFileName.substring(mFileName.lastIndexOf('.')) : "";
            // Named by file id plus extension, so file id abc with name report.pdf is saved as
            // abc.pdf, and two attachments with the same name do not overwrite each other.
            mTargetFile = new File(FileUtils.ATTACHMENT_PATH + attachment.getFileId() + ext);
            // The server path is built as /networkId/filesvr/fileId from UserPrefs.getNetworkId().
            packet = BusinessPacket.downLoadKingDeeFile(
                    String.format("/%s/filesvr/%s", UserPrefs.getNetworkId(), attachment.getFileId()),
                    mTargetFile.getAbsolutePath());
        } else {
            // For a path ending /files/doc.txt the last segment is doc.txt; a URL with no path
            // segment yields null.
            String lastSegment = Uri.parse(outsideUrl).getLastPathSegment();
            // 只取最后一级文件名，保证文件落在附件目录内
            mFileName = lastSegment == null ? null : new File(lastSegment).getName();
            mTargetFile = new File(FileUtils.ATTACHMENT_PATH + mFileName);
            packet = BusinessPacket.downLoadOutSideFile(outsideUrl, mTargetFile.getAbsolutePath());
        }
        ((TextView) findViewById(R.id.download_attachment_name)).setText(mFileName);
        // mTitleBar comes from the superclass and shows the same name as the text view.
        mTitleBar.setTopTitle(mFileName);

        // The returned id is kept so onDestroy can cancel this download.
        mTaskId = HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(packet, this,
                new GJHttpCallBack<GJHttpBasePacket>() {
                    @Override
                    public void onSuccess(int id, GJHttpBasePacket packet) {
                        mTaskId = -1;
                        if (attachment != null) {
                            // Only attachment downloads are recorded, with the timeline_id and
                            // comefrom extras; outside-URL files are just opened.
                            new AttachmentDaoHelper("").saveDownloadAttachment(attachment,
                                    getIntent().getStringExtra("timeline_id"), mFileName,
                                    getIntent().getStringExtra("comefrom"));
                            // 发现→文档（DownloadedAnnexActivity）列的是 documents 表
                            new LocalDocumentsDaoHelper("").bulkInsert(attachment);
                        }
                        // The file opens under its display name, not its on-disk id name, and the
                        // activity finishes right after.
                        new FileOpenUtils().openFile(mFileName, mTargetFile, DownloadAttachmentActivity.this, null);
                        finish();
                    }

                    @Override
                    public void onFail(int id, GJHttpBasePacket packet, AbsException e) {
                        mTaskId = -1;
                        // Removes the partly written file so a failed download leaves nothing in
                        // the attachment directory.
                        packet.getCacheFile().delete();
                        ToastUtils.showMessage(DownloadAttachmentActivity.this, getString(R.string.download_fail_try_again));
                        finish();
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Cancel only finishes; onDestroy then cancels the running download.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Still -1 once a callback has run, so only an unfinished download is cancelled.
        if (mTaskId != -1) {
            HttpManager.getInstance().getConcurrentEngineManager().cancelById(mTaskId, true);
        }
    }
}
