/*
 * Shows the attachments recorded as downloaded that still exist on disk, leaving out .mp4 and .amr
 * files, in a list where tapping a row opens or closes its open/delete panel. initViewsValue reads
 * every record from documentsDaoHelper, keeps the ones whose file is present, and puts them in
 * attachments, which the adapter uses through the same list reference. currentPosition is shared
 * between the item-click listener and getView and decides which single row is expanded. Deleting a
 * row removes the file first; only if that works are the database updates started in the
 * background and the row taken out of the list.
 */
package com.melvenix.android.ui.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melvenix.android.dao.AttachmentDaoHelper;
import com.melvenix.android.dao.LocalDocumentsDaoHelper;
import com.melvenix.android.domain.Attachment;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.AsyncTaskUtils;
import com.melvenix.android.util.FileOpenUtils;
import com.melvenix.android.util.FileUtils;
import com.melvenix.android.util.StringUtils;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.Utils;
import com.melvenix.android.util.VerifyTools;
import com.melvenix.client.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DownloadedAnnexActivity extends SwipeBackActivity{
	private AttachmentDaoHelper attachmentDaoHelper;
	private ListAdapter adapter;
	private ListView lv_annex;
	/**
	 * Index of the row whose operation panel is expanded; -1 means no row is expanded.
	 */
	private int currentPosition = -1;
	private LocalDocumentsDaoHelper documentsDaoHelper;
	/**
	 * Built once and then cleared and refilled in place, so the adapter, which holds this same
	 * instance after setDatas, sees the new contents once it is notified.
	 */
	private List<Attachment> attachments;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_downloaded_annex);
		documentsDaoHelper = new LocalDocumentsDaoHelper("");
		attachmentDaoHelper = new AttachmentDaoHelper("");
		initFindViews();
		initViewsValue();
		initViewsEvent();
	}
	
	@Override
    protected void initTitleBar() {
       super.initTitleBar();
       getTitleBar().setTopTitle(getString(R.string.files));
       getTitleBar().setRightBtnStatus(View.INVISIBLE);
    }
	
	private void initFindViews() {
		lv_annex = (ListView) findViewById(R.id.list_annex);
	}
	
	/**
	 * Runs from onCreate and again from every onResume, so a file removed while the screen was in
	 * the background disappears from the list on return.
	 */
	private void initViewsValue() {
		if (attachments != null && attachments.size() > 0) {
			attachments.clear();
		}
		List<Attachment> attachs = documentsDaoHelper.queryAll();
		if (attachments == null) {
			attachments = new ArrayList<Attachment>();
		}
		// The extension is taken from the last dot and compared in lower case, so "Talk.MP4" is
		// skipped. On disk a file is named fileId plus its extension as written: id "a1" with name
		// "Report.PDF" is checked as "a1.PDF". A name with no dot gives an empty type, so only the
		// bare fileId is checked.
		for (Attachment att : attachs) {
			String type = "";
			if (att.getFileName() != null && att.getFileName().lastIndexOf(".") != -1) {
				type = att.getFileName().substring(att.getFileName().lastIndexOf("."));
			}
			if (type.toLowerCase().equals(".mp4") || type.toLowerCase().equals(".amr")) {
				continue;
			} else {
				String fileName = att.getFileId() + type;
				if (FileUtils.isAttachmentFileExist(fileName)) {
					attachments.add(att);
				}
			}
		}
		setListHeight();
		// With rows, the helper below creates or refreshes the adapter. With none, an existing
		// adapter is still refreshed so the cleared list shows as empty, and the background
		// picture is shown.
		if (attachments != null && attachments.size() > 0) {
			notifyDataSetChanged();
		}else {
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			findViewById(R.id.containerBody_backPic).setVisibility(View.VISIBLE);
		}
	}

	private void initViewsEvent() {
		lv_annex.setFocusable(true);
		
		lv_annex.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// Tapping the expanded row again closes it, and tapping another row moves the
				// expansion there: with 2 expanded, tapping 2 gives -1 and tapping 5 gives 5.
				if (currentPosition != position) {
					currentPosition = position;
				}else {
					currentPosition = -1;
				}
				adapter.notifyDataSetChanged();
			}
		});
	}
	
	/**
	 * The first call creates the adapter and hides the background picture; later calls reuse it
	 * and pass the list again before refreshing.
	 */
	private void notifyDataSetChanged() {
		if (adapter == null) {
			findViewById(R.id.containerBody_backPic).setVisibility(View.GONE);
			adapter = new ListAdapter(this);
			adapter.setDatas(attachments);
			lv_annex.setAdapter(adapter);
		} else {
			adapter.setDatas(attachments);
			adapter.notifyDataSetChanged();
		}
	}
	
	private void setListHeight() {
		ViewGroup.LayoutParams params = lv_annex.getLayoutParams();
		params.height=ViewGroup.LayoutParams.FILL_PARENT;//ListView高度
		lv_annex.setLayoutParams(params);
	}
	
	/**
	 * The list is queried here as well as in onCreate, so at first start it is loaded twice; the
	 * click listener is set again and replaces the earlier one.
	 */
	@Override
	protected void onResume() {
		initViewsValue();
		initViewsEvent();
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Removes the local document record for fileId on a background task; nothing reports when it
	 * finishes or whether it worked.
	 */
	private void deleteDocement(final String fileId){
    	AsyncTaskUtils.executeAsyncTask(new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				documentsDaoHelper.delete(fileId);
				return null;
			}
		}, new Void[0]);
    }
	
	/**
	 * Writes realName for fileId in the attachment table on a background task, with no result
	 * passed back.
	 */
	private void updateAttachment(final String fileId, final String realName) {
		AsyncTaskUtils.executeAsyncTask(new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				attachmentDaoHelper.updateAttachment(fileId, realName);
				return null;
			}
		}, new Void[0]);
	}
	
	/**
	 * The view fields are reassigned on every getView call, so they only point at the row being
	 * bound at that moment.
	 */
	private class ListAdapter extends BaseAdapter {
		
		private LayoutInflater mInflater;
    	private List<Attachment> list;
    	private TextView sizeText = null;
		private TextView time = null;
		private TextView name = null;
		private ImageView annex_style_icon = null;
		private LinearLayout annex_item_layout = null;
		private ImageView annex_item_operate_iv = null;
		private RelativeLayout open_operation_layout,delete_operation_layout;

		public ListAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}
		
		public void setDatas(List<Attachment> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			// setDatas must run before the adapter is attached, because the count comes straight
			// from the list.
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int id) {
			return id;
		}
		
		/**
		 * Builds the path the same way the filter does, ATTACHMENT_PATH plus fileId plus the
		 * display name's extension, and passes the display name and the file to FileOpenUtils.
		 */
		public void openAnnex(int position) {
			StringBuffer sb = new StringBuffer(FileUtils.ATTACHMENT_PATH);
			sb.append(attachments.get(position).getFileId());
			if (attachments.get(position).getFileName().lastIndexOf('.') != -1) {
				sb.append(attachments.get(position).getFileName().substring(attachments.get(position).getFileName().lastIndexOf('.')));
			}
			File file = new File(sb.toString());
			new FileOpenUtils().openFile(attachments.get(position).getFileName(), file, DownloadedAnnexActivity.this, null);
		}
		
		public void delAnnex(int position) {
			StringBuffer sb = new StringBuffer(FileUtils.ATTACHMENT_PATH);
			sb.append(attachments.get(position).getFileId());
			if (attachments.get(position).getFileName().lastIndexOf('.') != -1) {
				sb.append(attachments.get(position).getFileName().substring(attachments.get(position).getFileName().lastIndexOf('.')));
			}
			File file = new File(sb.toString());
			boolean flag = false;
			if (file != null && file.exists()) {
				flag = file.delete();
			}
			// The fileId is read before remove(position), because after the removal that index
			// points to the next row. The notifyDataSetChanged here is the adapter's own inherited
			// method.
			if (flag) {
				updateAttachment(attachments.get(position).getFileId(), "");
				deleteDocement(attachments.get(position).getFileId());
				attachments.remove(position);
				notifyDataSetChanged();
				ToastUtils.showMessage(getBaseContext(), getResources().getString(R.string.delete_file_success), Toast.LENGTH_SHORT);
			} else {
				ToastUtils.showMessage(getBaseContext(), getResources().getString(R.string.delete_file_error), Toast.LENGTH_SHORT);
			}
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.downloaded_annex_item, null);
			}
			annex_item_layout = (LinearLayout) convertView.findViewById(R.id.document_operation_layout);
			annex_item_operate_iv = (ImageView) convertView.findViewById(R.id.annex_item_operate_iv);
			annex_style_icon = (ImageView) convertView.findViewById(R.id.annex_style_icon);
			open_operation_layout = (RelativeLayout) convertView.findViewById(R.id.open_operation_layout);
			delete_operation_layout = (RelativeLayout) convertView.findViewById(R.id.delete_operation_layout);

			time = (TextView) convertView.findViewById(com.melvenix.lib.R.id.time);
			name = (TextView) convertView.findViewById(R.id.name);
			sizeText = (TextView) convertView.findViewById(R.id.size);
			
			sizeText.setText(StringUtils.getStringBySize(list.get(position).getFileSize()));
			
			// The download time is stored as a string of epoch milliseconds. Missing or empty text
			// becomes "0", the epoch start, while text that is not a number makes parseLong throw.
			String dTime = list.get(position).getDownloadTime();
			if(!StringUtils.hasText(dTime)){
				dTime = "0";
			}
			long downloadTime = Long.parseLong(dTime);
			Date downloadDate = new Date(downloadTime);
			time.setText(Utils.getRelativeDate(downloadDate));
			final String fileName = list.get(position).getFileName();
			name.setText(fileName);
			
			// Both branches set the panel and the arrow icon, because a recycled row may still
			// show the state of the row it was last bound to.
			if (position == currentPosition) {					
				annex_item_layout.setVisibility(View.VISIBLE);
				annex_item_operate_iv.setImageResource(R.drawable.login_btn_droplist_normal);
			} else {
				annex_item_operate_iv.setImageResource(R.drawable.common_btn_vector_normal);
				annex_item_layout.setVisibility(View.GONE);
			}
			// The listeners are set again on each bind so they capture this row's position rather
			// than the one the recycled view had before.
			open_operation_layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openAnnex(position);
				}
			});
			delete_operation_layout.setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View v) {
					delAnnex(position);
				}
			});
			
			// The icon is chosen from the lower-cased extension: "Plan.DOCX" gives ".docx" and the
			// doc icon, while no dot or an unlisted extension gives the blank icon.
			String houzhui = "";
			if(fileName.lastIndexOf('.') != -1){
				houzhui = fileName.substring(fileName.lastIndexOf('.')).toLowerCase();
			}
			if (VerifyTools.isEmpty(houzhui)) {
				annex_style_icon.setImageResource(R.drawable.file_img_blank_normal);
			}else if(houzhui.equals(".doc") || houzhui.equals(".docx")){
				annex_style_icon.setImageResource(R.drawable.file_img_doc_normal);
			}else if(houzhui.equals(".pdf")){
				annex_style_icon.setImageResource(R.drawable.file_img_pdf_normal);
			}else if(houzhui.equals(".ppt") || houzhui.equals(".pptx")){
				annex_style_icon.setImageResource(R.drawable.file_img_ppt_normal);
			}else if(houzhui.equals(".xls") || houzhui.equals(".xlsx")){
				annex_style_icon.setImageResource(R.drawable.file_img_xls_normal);
			}else if(houzhui.equals(".txt")){
				annex_style_icon.setImageResource(R.drawable.file_img_txt_normal);
			}else if(houzhui.equals(".rar")|| houzhui.equals(".zip")){
				annex_style_icon.setImageResource(R.drawable.file_img_zip_normal);
			}else{
				annex_style_icon.setImageResource(R.drawable.file_img_blank_normal);
			}
			
			return convertView;
		}
	}
}
