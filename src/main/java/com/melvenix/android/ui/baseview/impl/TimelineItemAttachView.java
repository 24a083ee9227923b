/*
 * Shows an entry's attachment list as at most three rows plus an overflow note. getDataView fills
 * slots 0 to 2 in list order, hides the unused slots, and shows the note with the number left over
 * when the list is longer than three. getAttachmentIcon picks each row's icon from the file name's
 * extension. A tap on a row or on the note is passed as an index to the optional
 * AttachmentListener.
 */
package com.melvenix.android.ui.baseview.impl;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvenix.android.domain.Attachment;
import com.melvenix.android.ui.baseview.BaseDataView;
import com.melvenix.android.util.VerifyTools;
import com.melvenix.client.R;

import java.util.ArrayList;

/**
 * 时间轴列表项附件列表
 */
public class TimelineItemAttachView extends BaseDataView<ArrayList<Attachment>, TimelineItemAttachHolderItem> {

	private AttachmentListener attachmentListener = null;

	public TimelineItemAttachView(Context ctx, View convertView, int currentLayoutId, AttachmentListener attachmentListener) {
		super(ctx, convertView, currentLayoutId);

		this.attachmentListener = attachmentListener;

	}

	@Override
	public void initViewHolder(View convertView) {
		viewHolder.itemViews = new TimelineItemAttachHolderItem(convertView);
	}

	@Override
	public View getDataView(ArrayList<Attachment> data) {
		// 最多只显示3个
		int count = data.size();
		LinearLayout[] attachLayouts = { viewHolder.itemViews.attachLayout1, viewHolder.itemViews.attachLayout2,
				viewHolder.itemViews.attachLayout3 };
		TextView[] attachTvs = { viewHolder.itemViews.attachTv1, viewHolder.itemViews.attachTv2, viewHolder.itemViews.attachTv3 };
		ImageView[] attachImgs = { viewHolder.itemViews.attachIcon1, viewHolder.itemViews.attachIcon2,
				viewHolder.itemViews.attachIcon3 };

		if(count>3){
			viewHolder.itemViews.attachTvMore.setVisibility(View.VISIBLE);
			String book = viewHolder.itemViews.attachTvMore.getContext().getResources().getString(R.string.click_view_doc);
			// The resource string is a format pattern that takes the number left over, so 5
			// attachments give 5 - 3 = 2.
			String bookTest = String.format(book, count-3);
			viewHolder.itemViews.attachTvMore.setText(bookTest);

			viewHolder.itemViews.attachTvMore.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (attachmentListener != null) {
						// The note reports index 3, the position of the first attachment that has
						// no slot of its own.
						attachmentListener.onAttachmentItemClick(3);
					}
				}
			});
		}
		else {
			// Hidden on short lists so a view bound earlier with a long list does not keep the
			// note.
			viewHolder.itemViews.attachTvMore.setVisibility(View.GONE);
		}
		
		// 显示附件
		for (int i = 0; i < count && i < 3; i++) {
			Attachment a = data.get(i);
			attachLayouts[i].setVisibility(View.VISIBLE);
			attachTvs[i].setText(a.getFileName());
			attachImgs[i].setImageResource(getAttachmentIcon(a.getFileName()));

			// Copied to a final local so each anonymous listener keeps its own slot number instead
			// of the loop variable.
			final int index = i;
			attachLayouts[i].setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (attachmentListener != null) {
						attachmentListener.onAttachmentItemClick(index);
					}
				}
			});
		}

		// 隐藏空白项目
		for (int i=2; i>=count; i--) {
			attachLayouts[i].setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Takes the text from the last dot, lowercases it and compares it against known extensions.
	 * For "Plan.Final.DOCX" that gives ".docx", the Word icon. Names without a dot, or with an
	 * unlisted extension such as ".png", keep the blank icon.
	 */
	private int getAttachmentIcon(String fileName) {
		int i = R.drawable.status_img_blank_normal;
		if (!VerifyTools.isEmpty(fileName)) {
			int extPos = fileName.lastIndexOf(".");
			if(extPos>=0){
				String type = fileName.substring(extPos);
				if (!VerifyTools.isEmpty(type)) {
					type = type.toLowerCase();
					if (type.equals(".doc") || type.equals(".docx")) {
						i = R.drawable.status_img_word_normal;
					} else if (type.equals(".pdf")) {
						i = R.drawable.status_img_pdf_normal;
					} else if (type.equals(".ppt") || type.equals(".pptx")) {
						i = R.drawable.status_img_ppt_normal;
					} else if (type.equals(".xls") || type.equals(".xlsx")) {
						i = R.drawable.status_img_excel_normal;
					} else if (type.equals(".txt")) {
						i = R.drawable.status_img_txt_normal;
					} else if (type.equals(".rar") || type.equals(".zip")) {
						i = R.drawable.status_img_zip_normal;
					}
				}
			}
		}
		return i;
	}

	public interface AttachmentListener {
		void onAttachmentItemClick(int index);
	}
}
