/*
 * Shows one saved tag (MarkInfo) received through the "bundle_key_markinfo" intent extra: owner
 * avatar and name, source, time, text or image content, and a ring icon. onCreate reads the extra
 * before building the views and fills them only when the extra is present. A missing extra calls
 * finish(), but onCreate still runs to its end. The title-bar menu opens the calendar screen or
 * deletes the tag. Each onResume reloads the tag from TagDataHelper in a task and refreshes the
 * ring icon.
 */
package com.melvenix.android.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvenix.android.dao.TagDataHelper;
import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.domain.MarkInfo;
import com.melvenix.android.domain.MarkMedia;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.network.TaskManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.model.TagViewModel;
import com.melvenix.android.ui.view.WaterMarkFrameLayout;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.CalendarUtils;
import com.melvenix.android.util.DateUtils;
import com.melvenix.android.util.ExpressionUtil;
import com.melvenix.android.util.TrackUtil;
import com.melvenix.client.R;

public class TagDetailsActivity extends SwipeBackActivity {

	/**
	 * Replaced in onResume by the freshly queried copy, so the menu and click handlers act on the
	 * latest loaded data.
	 */
	private MarkInfo markInfo = null;
	private ImageView avatar;
	private TextView tvOwner;
	private TextView tvTime;
	private TextView tvContent;
	private TextView tvFrom;
	private ImageView iconRing;
	private ImageView image;
	private TextView tvJump;
	private TagDataHelper mDateHelper = null;
	private TagViewModel mTagModel = null;
	private WaterMarkFrameLayout watermark_frame_layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_mark_details);
		initIntentDatas(getIntent());
		mDateHelper = new TagDataHelper(this, "");
		mTagModel = new TagViewModel();
		initLayout();
		initListener();
		if (markInfo != null) {
			initValues(markInfo);
		}
	}

	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		mTitleBar.setTopTitle(R.string.title_tag);
		mTitleBar.setRightBtnStatus(View.VISIBLE);
		mTitleBar.setRightBtnIcon(R.drawable.selector_nav_btn_more);
		mTitleBar.setTopRightClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (markInfo != null) {
					// The chosen item is matched by comparing its text with string resources, so
					// the menu arrays must use exactly those texts.
					int menuResId = R.array.menu_mark;
					// 不支持日历时使用不含日历设置的菜单
					if (!CalendarUtils.isCanUseCalendar(TagDetailsActivity.this)) {
						menuResId = R.array.menu_mark_low;
					}
					final String[] menu = getResources().getStringArray(menuResId);
					AlertDialog.Builder builder = new AlertDialog.Builder(TagDetailsActivity.this);
					builder.setTitle(markInfo.title).setItems(menu, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							final String m = menu[which];
							if (m.equals(getString(R.string.mark_menu_set_calendar))) {
								Bundle values = new Bundle();
								values.putSerializable("bundle_key_markinfo", markInfo);
								ActivityIntentTools.gotoActivityNotFinishWithBundle(TagDetailsActivity.this,
										SetCalendarActivity.class, values);
								TrackUtil.traceEvent(TagDetailsActivity.this, "mark_detail_more", "alarm");
							} else if (m.equals(getString(R.string.mark_menu_delete))) {// 删除
								if (mTagModel != null) {
									// The screen is finished before removeTag is called with this
									// activity as context.
									finish();
									mTagModel.removeTag(TagDetailsActivity.this, markInfo);
								}
								TrackUtil.traceEvent(TagDetailsActivity.this, "mark_detail_more", "detele");
							}
						}
					});

					builder.create().show();
				}
			}
		});
	}

	private void initIntentDatas(Intent args) {
		if (args != null) {
			markInfo = (MarkInfo) args.getSerializableExtra("bundle_key_markinfo");
			if (markInfo == null) {
				finish();
			}
		}
	}

	@Override
	protected void initLayout() {

		avatar = (ImageView) findViewById(R.id.tag_list_item_avatar);
		tvOwner = (TextView) findViewById(R.id.tag_list_item_tv_owner);
		tvTime = (TextView) findViewById(R.id.tag_list_item_tv_time);
		tvContent = (TextView) findViewById(R.id.tag_list_item_tv_content);
		tvFrom = (TextView) findViewById(R.id.tag_list_item_tv_from);
		iconRing = (ImageView) findViewById(R.id.tag_list_item_iv_ring);
		image = (ImageView) findViewById(R.id.tag_list_item_image);

		watermark_frame_layout = (WaterMarkFrameLayout) findViewById(R.id.watermark_frame_layout);
		// The watermark shows the app name and the user's phone number, and is visible only when
		// the chat watermark preference is on.
		watermark_frame_layout.setWaterMarkCompanyName(getResources().getString(
				com.melvenix.lib.R.string.app_name));
		watermark_frame_layout.setWaterMarkUserName(UserPrefs.getPhoneNumber());
		watermark_frame_layout.setIsShowWaterMark(AppPrefs.getChatWaterMarkVis());

		tvJump = (TextView) findViewById(R.id.tag_details_jump);

	}

	private void initValues(MarkInfo item) {
		// 1.ava，title，time
		ImageLoaderUtils.displayImageWithRadix(getApplicationContext(), item.headUrl, avatar,
				R.drawable.common_img_people, 90);
		tvOwner.setText(item.title);
		// 2.from
		if (TextUtils.isEmpty(item.titleDesc)) {
			tvFrom.setVisibility(View.GONE);
		} else {
			tvFrom.setVisibility(View.VISIBLE);
			tvFrom.setText(getString(R.string.mark_detail_from, item.titleDesc));
		}
		// updateTime becomes a day label. An empty label shows "<未知>", and the label "今天" is
		// replaced by hour and minute, so same-day tags show a clock time.
		String str = DateUtils.getFormatMyChDayStr(DateUtils.getFormatDateNormalTime(item.updateTime));
		if (TextUtils.isEmpty(str)) {
			str = "<未知>";
		} else if ("今天".equals(str)) {
			str = DateUtils.getFormatHmStr(DateUtils.getFormatDateNormalTime(item.updateTime));
		}
		tvTime.setText(str);

		if (item.media != null) {
			// The text view is shown only for type 1 and the image only for type 2, so any other
			// type hides both.
			tvContent.setVisibility((item.media.type == 1) ? View.VISIBLE : View.GONE);
			image.setVisibility((item.media.type == 2) ? View.VISIBLE : View.GONE);
			switch (item.media.type) {

				case 2:
					// "?original" is appended to the image URL here and again when opening the
					// full-screen viewer.
					ImageLoaderUtils.displayImage(getApplicationContext(), item.media.imgUrl + "?original", image,
							R.drawable.common_img_place_pic);
					break;
				case 3:
					break;
				default:

					// The default branch handles type 1 and any type other than 2 or 3. Bracketed
					// tokens matching \[\S*?\] become expression spans. For types other than 1 the
					// text view stays hidden.
					final SpannableString span = ExpressionUtil.getExpressionString(TagDetailsActivity.this,
							item.media.text, "\\[\\S*?\\]");
					ActivityUtils.makeHigthLightTaskText(this, tvContent, span, null, null, null,
							R.color.keyword_nor_fc8, R.color.high_text_color, R.color.high_text_color, false);
					break;
			}

		} else {
			tvContent.setVisibility(View.GONE);
			image.setVisibility(View.GONE);
		}
		// 4.icon ring
		checkIconRing(item);
	}

	private void checkIconRing(MarkInfo markInfo) {
		// Also called from onResume after the reload, which refreshes only this icon.
		boolean isHasRing = markInfo.hasRing();
		iconRing.setVisibility(isHasRing ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void initListener() {
		image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (markInfo != null && markInfo.media != null) {
					MultiImagesFrameActivity.showImageByPath(TagDetailsActivity.this, markInfo.media.imgUrl
							+ "?original");
				}
			}
		});
		tvJump.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (markInfo != null && markInfo.media != null) {
					TrackUtil.traceEvent(TagDetailsActivity.this, "mark_detail_jump_back");
					if (!TextUtils.isEmpty(markInfo.media.uri)) {
						MarkMedia media = markInfo.media;
						// A non-empty uri gets "&title=" plus the tag title appended on the stored
						// media object itself, so the change stays on markInfo.
						media.uri += "&title=" + markInfo.title;
					}
					// checkJumpUri also receives the media sendTime, and it runs even when the uri
					// is empty.
					MarkInfo.checkJumpUri(TagDetailsActivity.this, markInfo.media.uri, markInfo.media.sendTime);
				}
			}

		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (markInfo != null) {
			// Runs on every resume, including the first, so a tag changed while another screen was
			// on top is reloaded.
			TaskManager.runInConcurrentTaskManager(null, new TaskManager.TaskRunnable<String>() {

				// Holds the query result between run, which does the database query, and success,
				// which applies it.
				private MarkInfo tmpInfo = null;

				@Override
				public void success(String data) {
					// A null result, meaning no stored tag was found, keeps the current markInfo.
					// The other views keep the values set in onCreate.
					if (tmpInfo != null) {
						markInfo = tmpInfo;
						checkIconRing(markInfo);
					}
				}

				@Override
				public void run(String data) throws AbsException {
					tmpInfo = mDateHelper.query(markInfo.tagId);
				}

				// Query failures are ignored and the shown data stays as it is.
				@Override
				public void fail(String data, AbsException e) {
				}
			});
		}
	}

}
