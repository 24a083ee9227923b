/*
 * Lists the files of a chat: each row shows a type icon or image thumbnail, size, send date and
 * time, owner and name, plus a download button that is hidden once the file exists locally. A tap
 * on the row opens FilePreviewActivity without starting a download. The download button either
 * opens the local file or opens the preview with download started, after a confirm dialog when not
 * on Wi-Fi. A tap on the owner opens FileShareActivity for that user. Every outgoing KdDocInfos is
 * a copy made by construct, which stamps in the groupId given through setGroupId.
 */
package com.melvenix.android.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvenix.android.dailog.MyDialogBase;
import com.melvenix.android.domain.KdDocInfos;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.packet.account.AccountBusinessPacket;
import com.melvenix.android.util.NetworkUtils;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.support.lib.DialogFactory;
import com.dornemex.eas.eclite.ui.FilePreviewActivity;
import com.dornemex.eas.eclite.ui.FileShareActivity;
import com.dornemex.eas.eclite.ui.image.lib.ImageUitls;
import com.dornemex.eas.eclite.ui.utils.DateUtil;
import com.dornemex.eas.eclite.ui.utils.DocFileUtil;
import com.dornemex.eas.eclite.ui.utils.StringUtils;

import java.io.File;
import java.util.List;

public class ChatFileListAdatper extends BaseAdapter {

	private Activity ctx;
	private LayoutInflater mInflater;
    private String groupId;
	/**
	 * Public and read directly by getCount, getItem and getView, so a change to it shows only
	 * after notifyDataSetChanged.
	 */
	public List<KdDocInfos> files;

    /**
     * When true, getView puts a read/unread header above rows where the read state changes.
     */
    private boolean showStatus = false;

    private OnItemClickedLisener mOnItemClickedLisener;

    public interface OnItemClickedLisener {
        void onItemClicked(KdDocInfos kdDocInfos);
    }

	public ChatFileListAdatper(Activity mContext, List<KdDocInfos> files) {
		ctx = mContext;
		mInflater = LayoutInflater.from(mContext);
		this.files = files;

	}

    public void setOnItemClickedLisener(OnItemClickedLisener onItemClickedLisener) {
        mOnItemClickedLisener = onItemClickedLisener;
    }

    public void setShowStatus(boolean showStatus) {
        this.showStatus = showStatus;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return files.size();
    }

    @Override
    public KdDocInfos getItem(int position) {
        return files.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FileListViewHolder viewCache = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.fag_chatfile_item, null);
            viewCache = new FileListViewHolder(convertView);
            convertView.setTag(viewCache);
        } else {
            viewCache = (FileListViewHolder) convertView.getTag();
        }
        final KdDocInfos item = files.get(position);
        // getFileIconRes picks the icon from the extension and encryption flag; for the jpg icon,
        // a thumbnail is loaded from the document picture URL built from the file ID, with that
        // icon passed along.
        int mimetypeId = ImageUitls.getFileIconRes(item.fileExt, false, item.encrypted);
        if (mimetypeId == R.drawable.file_img_jpg_big_normal
                || mimetypeId == R.drawable.file_img_jpg_big_normal) {

            String imageUrl = ImageLoaderUtils.getDocumentPicUrl(item.fileID,
                    "thumbnail");
            ImageLoaderUtils.displayImage(ctx,imageUrl,viewCache.filType,mimetypeId,false);
        } else {
            viewCache.filType.setImageResource(mimetypeId);
        }
        // length is turned into a string so StringUtils.getFileSize can format it for display.
        String fileSize = String.valueOf(item.length);
        viewCache.fileSize.setText(StringUtils.getFileSize(fileSize));
        // If item.time doesn't parse as a long, both time texts are left untouched.
        try {
            viewCache.createTime.setText(DateUtil
                    .fromUnixTimeYMD(Long.parseLong(item.time)));
            viewCache.createTimeMin.setText(DateUtil
                    .fromUnixTimeMin(Long.parseLong(item.time)));

        } catch (NumberFormatException e) {
        }
        viewCache.fileOwner.setText(item.userName);
        viewCache.fileName.setText(item.fileName);

        // Checked once per bind, and the click handler below uses this captured value, so a
        // download finished later only shows after the row is bound again.
        final boolean downed = isDownloaded(item);
        if (downed) {
            viewCache.downloadTv.setVisibility(View.GONE);
        } else {
            viewCache.downloadTv.setVisibility(View.VISIBLE);
        }

        viewCache.statusView.setVisibility(View.GONE);
        KdDocInfos preItem = null;
        // A header shows on the first row and on any row whose isRead differs from the previous
        // item's, so each run of equal read state gets one header. statusView is hidden first
        // because a recycled row may have shown it. For items read, read, unread, rows 0 and 2 get
        // headers.
        if (position > 0) {
            preItem = getItem(position - 1);
        }
        if (showStatus) {
            String readStatus;
            if (item.isRead) {
                readStatus = viewCache.statusView.getContext().getResources().getString(R.string.notification_msg_read).toString();
            } else {
                readStatus = viewCache.statusView.getContext().getResources().getString(R.string.notification_msg_unread).toString();
            }
            if (preItem == null) {
                viewCache.statusView.setVisibility(View.VISIBLE);
                viewCache.statusView.setText(readStatus);
            } else if (preItem.isRead != item.isRead) {
                viewCache.statusView.setVisibility(View.VISIBLE);
                viewCache.statusView.setText(readStatus);
            }
        }

        viewCache.downloadTv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // A downloaded file opens directly and the listener is told; otherwise the preview
                // opens with download started.
                if (downed) {

                    DocFileUtil.openFile(ctx, construct(item));

                    if (mOnItemClickedLisener != null) {
                        mOnItemClickedLisener.onItemClicked(item);
                    }
                } else {
                    // Off Wi-Fi, the download waits for the confirm button of a two-button dialog;
                    // the cancel button has no listener here.
                    if (!NetworkUtils.isWifiNetConnect(ctx)) {
                        DialogFactory.showMyDialog2Btn(
                                ctx,
                                ctx.getResources().getString(R.string.reminder).toString(),
                                ctx.getResources().getString(R.string.reminder_content).toString(),
                                ctx.getResources().getString(R.string.user_info_cancle_operation).toString(),
                                null,
                                ctx.getResources().getString(R.string.confirm).toString(),
                                new MyDialogBase.onBtnClickListener() {
                                    @Override
                                    public void onBtnClick(View view) {
                                        doBtn(item, true);
                                    }
                                });

                    } else {
                        doBtn(item, true);
                    }
                }
            }
        });

        viewCache.content_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Row tap opens the preview with startDownload false.
                doBtn(item, false);
            }
        });

        viewCache.fileOwner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoPersonAllFile(item);
            }
        });
        return convertView;
    }

    /**
     * The path comes from AccountBusinessPacket.getKdFilePath on the construct copy; the row
     * counts as downloaded when a file exists there.
     */
    private boolean isDownloaded(KdDocInfos item) {
        KdDocInfos fileInfos = construct(item);
        String filePath = AccountBusinessPacket.getKdFilePath(fileInfos);
        File file = new File(filePath);
        return file.exists();
    }

    /**
     * Null items are ignored. The listener is told before the activity starts, and the result
     * comes back to ctx under request code 99. The extras carry the copied file, the start flag,
     * the source marker, the sender found by Cache.getPersonByWbUserId, and the sender's user and
     * person IDs.
     */
    private void doBtn(KdDocInfos item, boolean start) {
        if (item != null) {
            if (mOnItemClickedLisener != null) {
                mOnItemClickedLisener.onItemClicked(item);
            }

            Intent intent = new Intent(ctx, FilePreviewActivity.class);
            KdDocInfos previewfile =construct(item);
            intent.putExtra("previewfile", previewfile);
            intent.putExtra("startDownload", start);
            intent.putExtra("fromwherekey", "fromwheremsgvalue");
            intent.putExtra("fromwherekey",
                    "fromwheremsgvalue");
            intent.putExtra("filefromdetail",
                    Cache.getPersonByWbUserId(item.userId));
            intent.putExtra("fileSendUserId", previewfile.userId);
            intent.putExtra("fileSendPersonId", previewfile.personId);
            ctx.startActivityForResult(intent, 99);

        }
    }

    /**
     * Builds a fresh KdDocInfos with the fields that preview and sharing read. threadId and
     * groupId both take the adapter's groupId, not the item's, so they are only set once
     * setGroupId has been called.
     */
    private KdDocInfos construct(KdDocInfos item) {
        KdDocInfos previewfile = new KdDocInfos();
        previewfile.fileExt = item.fileExt;
        previewfile.contentType = item.contentType;
        previewfile.fileID = item.fileID;
        previewfile.fileName = item.fileName;
        previewfile.length = item.length;
        previewfile.messageId = item.messageId;
        previewfile.userName = item.userName;
        previewfile.time = item.time;
        previewfile.userId = item.userId;
        previewfile.threadId = groupId;
        previewfile.groupId = groupId;
        previewfile.encrypted = item.encrypted;
        previewfile.personId = item.personId;
        return previewfile;
    }

    /**
     * Opens FileShareActivity with the share-icon flag, the owner's user ID and a copy of the
     * file.
     */
    private void gotoPersonAllFile(KdDocInfos item) {
        Intent intent = new Intent(ctx, FileShareActivity.class);
        intent.putExtra("filepersonshareiconkey", true);
        intent.putExtra("extra_wbuserid_key", item.userId);
        intent.putExtra("filepersonshareiconinfokey", construct(item));
        ctx.startActivity(intent);
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

	/**
	 * Holds the row's views, found once at inflate time and kept in the row's tag for reuse.
	 */
	public class FileListViewHolder {
		public TextView fileName;
		public ImageView filType;
		public TextView downloadTv;
		public TextView createTime;
		public TextView fileSize;
		public TextView fileOwner;
		public TextView statusView;
		public View content_view;
		public TextView createTimeMin;

		public FileListViewHolder(View convertView) {
			fileName = (TextView) convertView.findViewById(R.id.fileName);
			filType = (ImageView) convertView.findViewById(R.id.filType);
			downloadTv = (TextView) convertView.findViewById(R.id.download);
			createTime = (TextView) convertView.findViewById(R.id.createTime);
			fileSize = (TextView) convertView.findViewById(R.id.fileSize);
			fileOwner = (TextView) convertView.findViewById(R.id.tv_fileowner);
			statusView = (TextView) convertView.findViewById(R.id.status_tv);
			content_view = convertView.findViewById(R.id.content_view);
			createTimeMin = (TextView) convertView.findViewById(R.id.createTimeMin);
		}
	}
}
