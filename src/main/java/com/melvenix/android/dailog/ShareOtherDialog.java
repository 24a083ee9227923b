/*
 * Presents a grid of share targets and routes the chosen one to a share action. The hide flags are
 * set one at a time or all together through shareWay, and must be set before initShareDetails.
 * initShareDetails shows the dialog, stores the media, rebuilds the shared item list in a fixed
 * order and refreshes the adapter. A tap dismisses the dialog, then either runs the item's own
 * listener or stamps a target code on the stored media, reports a type string to the listener and
 * passes the media to SharedUtil. The traceShareTo helpers log tracking events keyed on the
 * media's shareType.
 */
package com.melvenix.android.dailog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvenix.android.domain.MediaMessage;
import com.melvenix.android.util.SharedUtil;
import com.melvenix.android.util.TrackUtil;
import com.melvenix.client.R;

import java.util.ArrayList;
import java.util.List;

public class ShareOtherDialog extends KdBaseDialog {

	private GridView gridView;
	private View cancelView;
	private ShareOtherAdapter mAdapter;
	/**
	 * Same list object the adapter wraps, so clearing and refilling it here changes what the grid
	 * shows once notifyDataSetChanged runs.
	 */
	private List<ShareItem> itemList = null;
	private SharedUtil mSharedUtil = null;
	private OnShareItemClickListener mOnShareItemClickListener;

	/**
	 * Media from the last initShareDetails call; the click handler shares only when it is
	 * non-null.
	 */
	private MediaMessage mMedia = null;
	
	private boolean isHideSMS = false;
	private boolean isHideQQ = false;
	private boolean isHideWB = false;
	private boolean isHideWX = false;
	private boolean isHideWxCircle = false;
	/**
	 * Unlike the other flags, buluo starts hidden, so it appears only after setHideBL(false) or a
	 * shareWay string containing "buluo".
	 */
	private boolean isHideBL = true;
	
	private boolean isHideMSG = true;
	
	/**
	 * These values are both the substrings shareWay looks for and the type strings passed to
	 * OnShareItemClickListener.
	 */
	public static final String SHARE_TYPE_SMS = "sms";
	public static final String SHARE_TYPE_QQ = "qq";
	public static final String SHARE_TYPE_WECHAT = "wechat";
	public static final String SHARE_TYPE_WXCircle = "moments";
	public static final String SHARE_TYPE_WEIBO = "weibo";
	public static final String SHARE_TYPE_BULUO = "buluo";
	public static final String SHARE_TYPE_QZONE = "qzone";
	
	public void setHideSMS(boolean isHideSMS) {
		this.isHideSMS = isHideSMS;
	}

	public void setHideQQ(boolean isHideQQ) {
		this.isHideQQ = isHideQQ;
	}

	public void setHideWB(boolean isHideWB) {
		this.isHideWB = isHideWB;
	}

	public void setHideWX(boolean isHideWX) {
		this.isHideWX = isHideWX;
	}
	
	public void setHideMSG(boolean isHideMSG) {
		this.isHideMSG = isHideMSG;
	}
	

	public void setHideWxCircle(boolean isHideWxCircle) {
		this.isHideWxCircle = isHideWxCircle;
	}

	public void setHideBL(boolean isHideBL) {
		this.isHideBL = isHideBL;
	}
	
	/**	按包含的分享方式显示对应的分享项
	 * @param shareWay - 包含 qq/wechat/sms/weibo/moments/buluo 的字符串
	 */
	public void shareWay(String shareWay){
		
		setHideMSG(true);
		// A null string leaves every other flag as it was. Otherwise each flag comes from a plain
		// substring test, so "qq,sms" shows the qq and sms entries and hides wechat, weibo,
		// moments and buluo.
		if(shareWay != null){
			setHideQQ(!shareWay.contains(SHARE_TYPE_QQ));
			setHideWX(!shareWay.contains(SHARE_TYPE_WECHAT));
			setHideSMS(!shareWay.contains(SHARE_TYPE_SMS));
			setHideWB(!shareWay.contains(SHARE_TYPE_WEIBO));
			setHideWxCircle(!shareWay.contains(SHARE_TYPE_WXCircle));
			setHideBL(!shareWay.contains(SHARE_TYPE_BULUO));
			
		}
	}
	
	public void setOnShareItemClickListener(
			OnShareItemClickListener onShareItemClickListener) {
		this.mOnShareItemClickListener = onShareItemClickListener;
	}

	public static interface OnShareItemClickListener {
		void onItemClicked(String shareType);
	}

	/**
	 * One grid entry; textRid is also the key the click handler switches on to pick the share
	 * target.
	 */
	public static class ShareItem {
		public int iconRid;
		public int textRid;
		public View.OnClickListener clickListener;
	}

	public ShareOtherDialog(Context context) {
		super(context);
	}

	public ShareOtherDialog(Context context, int theme) {
		super(context, theme);
	}

	public ShareOtherDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_share_other);
		mSharedUtil = new SharedUtil(mContext);

		gridView = (GridView) findViewById(R.id.share_other_grid);
		cancelView = findViewById(R.id.share_other_cancel);

		cancelView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		itemList = new ArrayList<ShareItem>();
		mAdapter = new ShareOtherAdapter(itemList);
		gridView.setAdapter(mAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// Dismisses before dispatching, so the dialog is closed whichever branch runs.
				dismiss();
				// position indexes itemList directly because the adapter reads from the same list.
				ShareItem item = itemList.get(position);
				// An item with its own listener handles the click alone; the shareTarget and
				// SharedUtil steps are skipped.
				if (item.clickListener != null) {
					item.clickListener.onClick(view);
				} else {
					if (mMedia != null) {
						switch (item.textRid) {
							// This entry reports the literal "msg" rather than one of the
							// SHARE_TYPE constants.
							case R.string.sign_share_msg:
								mMedia.shareTarget = 6;
								if (mOnShareItemClickListener != null) {
									mOnShareItemClickListener.onItemClicked("msg");
								}
								break;
							case R.string.invite_link_share_qq:
								mMedia.shareTarget = 1;
								if (mOnShareItemClickListener != null) {
									mOnShareItemClickListener.onItemClicked(SHARE_TYPE_QQ);
								}
								break;
							case R.string.invite_link_share_wx:
								mMedia.shareTarget = 2;
								if (mOnShareItemClickListener != null) {
									mOnShareItemClickListener.onItemClicked(SHARE_TYPE_WECHAT);
								}
								break;
							case R.string.invite_link_share_wb:
								mMedia.shareTarget = 3;
								if (mOnShareItemClickListener != null) {
									mOnShareItemClickListener.onItemClicked(SHARE_TYPE_WEIBO);
								}
								break;
							case R.string.invite_link_share_msg:
								mMedia.shareTarget = 4;
								if (mOnShareItemClickListener != null) {
									mOnShareItemClickListener.onItemClicked(SHARE_TYPE_SMS);
								}
								break;
							// This entry sets only the target code; no type is reported to the
							// listener before sharing.
							case R.string.invite_link_share_wxcircle:
								mMedia.shareTarget = 7;
								break;
								
							case R.string.invite_link_share_bl:
								mMedia.shareTarget = 5;
								if (mOnShareItemClickListener != null) {
									mOnShareItemClickListener.onItemClicked(SHARE_TYPE_BULUO);
								}
								break;
						}
						
						// Runs for any textRid, so an entry matching no case is shared with
						// whatever shareTarget the media already held.
						mSharedUtil.shareMediaMessage(mMedia);
					}
				}
			}
		});
	}

	/**
	 * Logs "invite_link_share" for shareType 1 and "invite_facebyface_share" for shareType 2; any
	 * other type, or a null media, logs nothing.
	 */
	private void traceShareToQQ(Context context, MediaMessage media) {
		if (media != null) {
			switch (media.shareType) {
			case 1:
				TrackUtil.traceEvent(context, "invite_link_share",
						"QQ");
				break;
			case 2:
				TrackUtil.traceEvent(context, "invite_facebyface_share",
						"QQ");
				break;
			default:
				break;
			}
		}
	}

	private void traceShareToWX(Context context, MediaMessage media) {
		if (media != null) {
			switch (media.shareType) {
			case 1:
				TrackUtil.traceEvent(context, "invite_link_share",
						mContext.getResources().getString(R.string.weixin));
				break;
			case 2:
				TrackUtil.traceEvent(context, "invite_facebyface_share",
						mContext.getResources().getString(R.string.weixin));
				break;
			default:
				break;
			}
		}
		// Runs after the switch whatever the shareType, and shares the stored mMedia rather than
		// the media argument.
		mSharedUtil.shareMediaMessage(mMedia);
	}

	private void traceShareToWB(Context context, MediaMessage media) {
		if (media != null) {
			switch (media.shareType) {
			case 1:
				TrackUtil.traceEvent(context, "invite_link_share",
						mContext.getResources().getString(R.string.weibo));
				break;
			case 2:
				TrackUtil.traceEvent(context, "invite_facebyface_share",
						mContext.getResources().getString(R.string.weibo));
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Only shareType 1 is logged here; every other type falls to default.
	 */
	private void traceShareToSMS(Context context, MediaMessage media) {
		if (media != null) {
			switch (media.shareType) {
			case 1:
				TrackUtil.traceEvent(
						context,
						"invite_link_share",
						mContext.getResources().getString(
								R.string.chat_text_unread_sms));
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Holds a reference to itemList rather than a copy, so the dialog's clear and add calls show
	 * up through getCount and getView.
	 */
	private class ShareOtherAdapter extends BaseAdapter {
		private List<ShareItem> items = null;

		public ShareOtherAdapter(List<ShareItem> shareItems) {
			items = shareItems;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are just positions, since items carry no stable identifier.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled cell keeps its ViewHolder in the view tag, which saves the findViewById
			// lookups on each bind.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_img_word, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.icon.setImageResource(items.get(position).iconRid);
			holder.text.setText(items.get(position).textRid);
			return convertView;
		}
	}

	private class ViewHolder {
		private ImageView icon;
		private TextView text;

		public ViewHolder(View view) {
			icon = (ImageView) view.findViewById(R.id.iv_img);
			text = (TextView) view.findViewById(R.id.tv_name);
		}
	}

	/**
	 * media must be non-null, since its shareType is read below. With default flags and shareType
	 * 1, the sms, wechat, moments, qq and weibo entries give five items; with shareType 2 the sms
	 * entry drops out, leaving four.
	 */
	public void initShareDetails(MediaMessage media) {
		// show() comes first because the first show runs onCreate, which creates the itemList and
		// mAdapter used below; calling clear before that would find itemList null.
		show();
		
		mMedia = media;
		// Clearing first keeps repeated calls from stacking duplicate entries.
		itemList.clear();

		// Entries are added in this fixed order (buluo, sms, wechat, moments, qq, weibo), and the
		// grid shows them in that order.
		if(!isHideBL)
		{
			ShareItem item = new ShareItem();
			item.iconRid = R.drawable.app_btn_weibo_normal;
			item.textRid = R.string.invite_link_share_bl;
			itemList.add(item);
		}
		
		// 面对面邀请时不显示短信
		if (!this.isHideSMS && 2 != media.shareType  ) {
			ShareItem item = new ShareItem();
			item.iconRid = R.drawable.me_icon_message;
			item.textRid = R.string.invite_link_share_msg;
			itemList.add(item);
		}

		if (!this.isHideWX) {
			ShareItem item = new ShareItem();
			item.iconRid = R.drawable.me_icon_wechat;
			item.textRid = R.string.invite_link_share_wx;
			itemList.add(item);
		}
		if (!this.isHideWxCircle) {
			ShareItem item = new ShareItem();
			item.iconRid = R.drawable.me_icon_friend;
			item.textRid = R.string.invite_link_share_wxcircle;
			itemList.add(item);
		}
		if (!this.isHideQQ) {
			ShareItem item = new ShareItem();
			item.iconRid = R.drawable.me_icon_qq;
			item.textRid = R.string.invite_link_share_qq;
			itemList.add(item);
		}

		if (!this.isHideWB) {
			ShareItem item = new ShareItem();
			item.iconRid = R.drawable.me_icon_weibo;
			item.textRid = R.string.invite_link_share_wb;
			itemList.add(item);
		}

		// Tells the grid to rebuild from the refilled list; without it a reshown dialog may keep
		// displaying stale cells.
		mAdapter.notifyDataSetChanged();
	}
}
