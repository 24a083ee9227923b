/*
 * Shows saved drafts as rows with a type title, an optional source group, an attachment icon
 * beside the creation time, and the draft text. Rows inflate status_draft_item when no view is
 * recycled and look their text views up on every bind. One Date object is reused to format each
 * draft's timestamp, with a pattern chosen per timestamp by Utils.getDatePattern.
 */
package com.melvenix.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melvenix.android.domain.Draft;
import com.melvenix.android.util.Utils;
import com.melvenix.client.R;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class DraftAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<Draft> mDrafts;
	/**
	 * Shared by every getView call and reset through setTime before each use, so no Date is
	 * allocated per row.
	 */
	private Date mDate = new Date(0);

	public DraftAdapter(Context context) {
		// Starting with null drafts gives a count of 0 until setDrafts provides a list.
		this(context, null);
	}

	public DraftAdapter(Context context, ArrayList<Draft> drafts) {
		mContext = context;
		setDrafts(drafts);
	}

	public void setDrafts(ArrayList<Draft> drafts) {
		mDrafts = drafts;
	}

	@Override
	public int getCount() {
		return mDrafts == null ? 0 : mDrafts.size();
	}

	@Override
	public Object getItem(int position) {
		return mDrafts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(
					R.layout.status_draft_item, null);
		}
		Draft draft = mDrafts.get(position);
		TextView titleTextView = (TextView) view
				.findViewById(R.id.status_draft_item_title);
		TextView timeTextView = (TextView) view
				.findViewById(R.id.status_draft_item_time);
		TextView contentTextView = (TextView) view
				.findViewById(R.id.status_draft_item_content);
		TextView comefromTextView = (TextView) view
				.findViewById(R.id.status_draft_item_comefrom);

		// Modes 0 and 3 share the same title, while 1 and 2 each get their own string.
		switch (draft.getMode()) {
		case 1:
			titleTextView.setText(R.string.inbox_type_comment);

			break;
		case 2:
			titleTextView.setText(R.string.forward);

			break;
		case 0:
		case 3:
			titleTextView.setText(R.string.footer_menu_weibo);
			break;
		}

		// An empty group id hides the source line. Otherwise it reads as the from_group string
		// followed directly by the group name, with nothing added between them.
		if (Utils.isEmptyString(draft.getGroupID())) {
			comefromTextView.setVisibility(View.GONE);
		} else {
			comefromTextView.setVisibility(View.VISIBLE);
			String st = comefromTextView.getResources().getString(R.string.from_group);
			String fromGroup = st + draft.getGroupName();
			comefromTextView.setText(fromGroup);
		}

		// Photos win over videos when a draft has both. With neither, all compound drawables are
		// cleared so a recycled row drops its old icon.
		if (draft.getPhotoAttachments() != null && draft.getPhotoAttachments().size()>0) {
			timeTextView.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.user_img_pic_normal),
					null, null, null);
		} else if (draft.getVideoAttachments() != null && draft.getVideoAttachments().size()>0) {
			timeTextView.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.user_img_video_normal),
					null, null, null);
		} else {
			timeTextView.setCompoundDrawablesWithIntrinsicBounds(null, null,
					null, null);
		}

		// Example: for a createAt of 1000 ms the shared date is set to 1000, and that value is
		// passed to getDatePattern to pick the format.
		mDate.setTime(draft.getCreateAt());
		timeTextView.setText(new SimpleDateFormat(Utils
				.getDatePattern(mDate.getTime())).format(mDate));

		contentTextView.setText(draft.getContent());

		return view;
	}

}
