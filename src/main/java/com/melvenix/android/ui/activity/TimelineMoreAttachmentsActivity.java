/*
 * Lists the attachments handed over in the intent and lets the user download or open each one. The
 * adapter checks each row for a local copy named fileId plus the extension taken from the file
 * name under ATTACHMENT_PATH. It tags the row 1 if the file exists and 0 if not, and records found
 * files through documentsDaoHelper. onItemClick reads that tag: 0 hands the attachment to
 * DownloadAttachmentActivity, 1 opens the local file. The title bar's right button queries the
 * same helper to decide whether the downloaded-files screen has anything to show. onResume reloads
 * the intent data and rebinds the list, so the rows are checked again when the user comes back
 * from a download.
 */
package com.melvenix.android.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melvenix.android.dao.LocalDocumentsDaoHelper;
import com.melvenix.android.domain.Attachment;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.FileOpenUtils;
import com.melvenix.android.util.FileUtils;
import com.melvenix.android.util.StringUtils;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.VerifyTools;
import com.melvenix.client.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TimelineMoreAttachmentsActivity extends SwipeBackActivity
        implements AdapterView.OnItemClickListener
{
    private Context mContext;
    private ListView annexListView;

    private MoreAttachmentsAdapter attachAdapter;
    /**
     * Attachments from the "attachment" extra; may be null, which the adapter shows as an empty
     * list.
     */
    private List<Attachment> downloadingAttachments;
    private String statusId;
    /**
     * Any text here switches the title from weibo_file to email_file, and it is forwarded to the
     * download screen.
     */
    private String comefrom;

    /**
     * 下载完成的附件集合
     * */
    private List<Attachment> downloadedAttachments;
    /**
     * LocalDocumentsDaoHelper
     * */
    private LocalDocumentsDaoHelper documentsDaoHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_timeline_more_attachments);
        mContext = this;
        documentsDaoHelper = new LocalDocumentsDaoHelper("");
        initFindViews();
        initViewsValue();
        initViewsEvent();
    }

    @Override
    protected void initTitleBar()
    {
        super.initTitleBar();
        getTitleBar().setRightBtnIcon(R.drawable.selector_common_btn_file);
        getTitleBar().setTopRightClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Keeps only the stored attachments whose file exists locally, building each name
                // as fileId plus the original extension; for example fileId "abc" with
                // "report.pdf" checks "abc.pdf", and a name with no dot checks just "abc".
                List<Attachment> attachs = documentsDaoHelper.queryAll();
                if (downloadedAttachments == null)
                {
                    downloadedAttachments = new ArrayList<Attachment>();
                }
                for (Attachment att : attachs)
                {
                    String fileName = null;
                    if (att.getFileName().lastIndexOf(".") != -1)
                    {
                        fileName = att.getFileId()
                                + "."
                                + att.getFileName().substring(
                                att.getFileName().lastIndexOf(".") + 1);
                    }
                    else
                    {
                        fileName = att.getFileId();
                    }
                    if (FileUtils.isAttachmentFileExist(fileName))
                    {
                        downloadedAttachments.add(att);
                    }
                }
                // The downloaded screen opens only when at least one local file was found;
                // otherwise a "no data" toast is shown and nothing is started.
                if (downloadedAttachments.size() > 0 )
                {
                    Intent intent = new Intent();
                    intent.setClass(TimelineMoreAttachmentsActivity.this,
                            DownloadedAnnexActivity.class);
                    startActivity(intent);
                }
                else
                {
                    ToastUtils.showMessage(mContext, getResources().getString(
                            R.string.downloaded_file_no_data));
                }
            }
        });
    }

    private void initFindViews()
    {
        annexListView = (ListView) findViewById(R.id.list_timeline_annex);
    }

    private void initViewsValue()
    {
        Intent intent = getIntent();
        if (intent != null)
        {
            statusId = intent.getStringExtra("timeline_id");
            downloadingAttachments = intent.getParcelableArrayListExtra("attachment");
            comefrom = intent.getStringExtra("comefrom");

            if (!StringUtils.hasText(comefrom))
            {
                getTitleBar().setTopTitle(getResources().getString(R.string.weibo_file));
            }
            else
            {
                getTitleBar().setTopTitle(getResources().getString(R.string.email_file));
            }
        }
        // The first call creates the adapter and attaches it to the list; later calls give the
        // existing adapter the newly read list and refresh it.
        notifyDataSetChanged();
    }

    private void initViewsEvent()
    {
        annexListView.setOnItemClickListener(this);
    }

    private void notifyDataSetChanged()
    {
        if (attachAdapter == null)
        {
            attachAdapter = new MoreAttachmentsAdapter(mContext, downloadingAttachments, statusId);
            annexListView.setAdapter(attachAdapter);
        }
        else
        {
            attachAdapter.setDateSet(downloadingAttachments);
            attachAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 传递数据到下载页面
     * */
    private void startDownload(int position)
    {
        // The download screen receives the same three extras this activity read: comefrom, the
        // single attachment at the tapped position, and timeline_id.
        Intent intent = new Intent();
        intent.putExtra("comefrom", comefrom);
        intent.putExtra("attachment", (Parcelable) downloadingAttachments.get(position));
        intent.putExtra("timeline_id", statusId);
        intent.setClass(TimelineMoreAttachmentsActivity.this, DownloadAttachmentActivity.class);
        startActivity(intent);
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // The tag is the status getView stored; rows without a usable file name keep a null tag,
        // so tapping them does nothing.
        Object tag = view.getTag();
        if (tag == null)
        {
            return;
        }
        int status = (Integer) tag;
        if (status == 0)
        {
            startDownload(position);
        }
        else
        {
            //打开本地文件，查看文件
            File file;
            // A non-empty localPath on the attachment is used as given; otherwise the path is
            // rebuilt the way getView checks it.
            if(null != downloadingAttachments.get(position).getLocalPath() && !downloadingAttachments.get(position).getLocalPath().equals(""))
            {
            	file = new File(downloadingAttachments.get(position).getLocalPath());
            }
            else
            {
            	 StringBuffer fileName = new StringBuffer(FileUtils.ATTACHMENT_PATH);
                 fileName.append(downloadingAttachments.get(position).getFileId());
                 // ".doc"
                 String attachFileName = downloadingAttachments.get(position).getFileName();
                 if (attachFileName.lastIndexOf('.') >= 0)
                 {
                     // This substring keeps the dot, so "a.b.docx" with fileId "abc" gives
                     // ATTACHMENT_PATH plus "abc.docx", the same name the title-bar check builds.
                     fileName.append(attachFileName.substring(attachFileName.lastIndexOf('.')));
                 }
            	 file = new File(fileName.toString());
            }
            FileOpenUtils openFile = new FileOpenUtils();
            openFile.openFile(downloadingAttachments.get(position).getFileName(), file, this, null);


        }
    }

    /**
     * Rereading the intent before super.onResume refreshes every row, so a file downloaded
     * meanwhile now shows its icon and is tagged 1; on first launch this repeats what onCreate
     * already did.
     */
    @Override
    protected void onResume()
    {
        initViewsValue();
        initViewsEvent();
        super.onResume();
    }

    /**
     * 适配器类
     */
    public class MoreAttachmentsAdapter extends BaseAdapter
    {
        /**
         * Can be null until data arrives; getCount and getItem guard against that.
         */
        private List<Attachment> moreAttachmensList;
        private LayoutInflater mInflater;
        /**
         * Status of the row being bound, 1 for a local file and 0 otherwise, copied into that
         * row's tag.
         */
        private int downloadStatus = 0;

        /**
         * These views belong to whichever row getView is binding at the moment and are looked up
         * again on every call.
         */
        private ImageView attach_icon;
        private ImageView downloaded_icon;
        private TextView attachName;
        private TextView attachSize;

        /**
         * 初始化Data
         */
        public MoreAttachmentsAdapter(Context context, List<Attachment> moreAttachmensList, String statusId)
        {
            super();
            this.moreAttachmensList = moreAttachmensList;
            mInflater = LayoutInflater.from(context);
        }

        /**
         * 更新数据集
         */
        public void setDateSet(List<Attachment> moreAttachmensList)
        {
            this.moreAttachmensList = moreAttachmensList;
        }

        /*
         * 获取集合的长度
         */
        @Override
        public int getCount()
        {
            if (moreAttachmensList != null)
            {
                return moreAttachmensList.size();
            }
            else
            {
                return 0;
            }
        }

        /*
         * 获取单个Item对象
         */
        @Override
        public Object getItem(int position)
        {
            if (moreAttachmensList != null)
            {
                return moreAttachmensList.get(position);
            }
            else
            {
                return null;
            }
        }

        /*
         * 获取单个Item对象的id
         */
        @Override
        public long getItemId(int position)
        {
            return position;
        }

        /*
         * 初始化列表项
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            if (convertView == null)
            {
                convertView = mInflater.inflate(R.layout.more_download_attachments_item, null);
            }
            // Recycled rows would otherwise keep the previous row's status, so the tag is cleared
            // before it is decided again.
            convertView.setTag(null);
            // A row is only filled when the name has text and is not the literal string "null";
            // otherwise the recycled view is returned unchanged.
            if (StringUtils.hasText(moreAttachmensList.get(position).getFileName())
                    && !moreAttachmensList.get(position).getFileName().equals("null"))
            {
                attach_icon = (ImageView) convertView.findViewById(R.id.attach_icon);
                downloaded_icon = (ImageView) convertView.findViewById(R.id.downloaded_icon);
                attachName = (TextView) convertView.findViewById(R.id.name);
                attachSize = (TextView) convertView.findViewById(R.id.size);

                attachSize.setText(StringUtils.getStringBySize(moreAttachmensList.get(position).getFileSize()));

                // 通过附件ID查找本地附件名称
                String filId = moreAttachmensList.get(position).getFileId();
                String dm = "";
                if (moreAttachmensList.get(position).getFileName().lastIndexOf('.') >= 0)
                {
                    dm = moreAttachmensList.get(position).getFileName()
                            .substring(moreAttachmensList.get(position).getFileName().lastIndexOf('.'));
                }
                String fileNameFromSd = filId + dm;
                File file = new File(FileUtils.ATTACHMENT_PATH + fileNameFromSd);

                // 此处回传  文件是否存在的状态
                if (file.exists())
                {
                    downloaded_icon.setVisibility(View.VISIBLE);
                    downloaded_icon.setFocusable(false);

                    // 设置为已下载
                    documentsDaoHelper.bulkInsert(moreAttachmensList.get(position));
                    downloadStatus = 1;
                }
                else
                {
                    downloaded_icon.setVisibility(View.GONE);
                    downloadStatus = 0;
                }
                convertView.setTag(downloadStatus);
                String fileNameDisplay = moreAttachmensList.get(position).getFileName();
                attachName.setText(fileNameDisplay);
                String houzhui;
                // The extension is compared in lower case with its dot, so "Report.PDF" gives
                // ".pdf" and the pdf icon; a name without a dot is lowercased whole, such as
                // "readme", and falls to the blank icon.
                if (fileNameDisplay.lastIndexOf('.') >= 0)
                {
                    houzhui = fileNameDisplay.substring(fileNameDisplay.lastIndexOf('.'))
                            .toLowerCase();
                }
                else
                {
                    houzhui = fileNameDisplay.toLowerCase();
                }

                if (VerifyTools.isEmpty(houzhui))
                {
                    attach_icon.setImageResource(R.drawable.file_img_blank_normal);
                }
                else if (houzhui.equals(".doc") || houzhui.equals(".docx"))
                {
                    attach_icon.setImageResource(R.drawable.file_img_doc_normal);
                }
                else if (houzhui.equals(".pdf"))
                {
                    attach_icon.setImageResource(R.drawable.file_img_pdf_normal);
                }
                else if (houzhui.equals(".ppt") || houzhui.equals(".pptx"))
                {
                    attach_icon.setImageResource(R.drawable.file_img_ppt_normal);
                }
                else if (houzhui.equals(".xls") || houzhui.equals(".xlsx"))
                {
                    attach_icon.setImageResource(R.drawable.file_img_xls_normal);
                }
                else if (houzhui.equals(".txt"))
                {
                    attach_icon.setImageResource(R.drawable.file_img_txt_normal);
                }
                else if (houzhui.equals(".rar") || houzhui.equals(".zip"))
                {
                    attach_icon.setImageResource(R.drawable.file_img_zip_normal);
                }
                else
                {
                    attach_icon.setImageResource(R.drawable.file_img_blank_normal);
                }
            }
            return convertView;
        }

    }
}
