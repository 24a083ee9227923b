/*
 * Lets the user choose the weekdays on which a mobile sign-in repeats and returns that choice.
 * isChecked and checkFrames are parallel arrays indexed 0 to 6, matching the Monday to Sunday rows
 * in onClick. onCreate finds the views, parses the incoming "choosedDays" display text into both
 * arrays, then wires the row clicks. Each click toggles one index. The save button turns the array
 * back into display text with judgeChoosedDays and returns both the text and the array. Because
 * judgeChoosedDays is static and takes Resources, it needs no activity instance.
 */
package com.melvenix.android.ui.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melvenix.android.ui.SwipeBackActivity2;
import com.melvenix.client.R;

/**
 * 手机签到重复
 * 
 */
public class MobileSignRepeatActivity extends SwipeBackActivity2 implements
		View.OnClickListener {

	private RelativeLayout monday_layout, tuesday_layout, wednesday_layout,
			thursday_layout, friday_layout, saturday_layout, sunday_layout;

	/**
	 * Tick images; checkFrames[i] is VISIBLE exactly when isChecked[i] is true, and every write
	 * keeps the two in step.
	 */
	private ImageView[] checkFrames = new ImageView[7];

	/**
	 * 7个checkbox的选择状态数组 1,2,3,4,5,6,7 0,1,2,3,4,5,6
	 */
	private boolean[] isChecked = new boolean[7];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mobile_checkin_repeat);
		initActionBar(MobileSignRepeatActivity.this);
		initViews();
		// Must follow initViews, since it touches checkFrames and isChecked.
		initViewStates();
		initViewEvents();
	}

	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		mTitleBar.setTopTitle(getResources().getString(R.string.repeat));
		mTitleBar.setRightBtnText(getResources().getString(R.string.save));
		mTitleBar.setTitleBgColorAndStyle(R.color.guide_fc5, false, true);
        mTitleBar.setSystemStatusBg(MobileSignRepeatActivity.this);

		mTitleBar.setTopRightClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text is derived from the current flags, so the text and the array sent back
				// always agree.
				String daysChoosed = judgeChoosedDays(getResources(), isChecked);
				Intent intent = new Intent();
				intent.putExtra("days_choosed", daysChoosed);
				// The raw boolean array goes back as well, so the caller does not have to parse
				// the display text.
				intent.putExtra("days_choosed_array", isChecked);
				// The result code is 1122, not RESULT_OK, so the caller has to test for that
				// value.
				setResult(1122, intent);
				MobileSignRepeatActivity.this.finish();
			}
		});

	}

	private void initViews() {
		monday_layout = (RelativeLayout) findViewById(R.id.monday_layout);
		tuesday_layout = (RelativeLayout) findViewById(R.id.tuesday_layout);
		wednesday_layout = (RelativeLayout) findViewById(R.id.wednesday_layout);
		thursday_layout = (RelativeLayout) findViewById(R.id.thursday_layout);
		friday_layout = (RelativeLayout) findViewById(R.id.friday_layout);
		saturday_layout = (RelativeLayout) findViewById(R.id.saturday_layout);
		sunday_layout = (RelativeLayout) findViewById(R.id.sunday_layout);

		checkFrames[0] = (ImageView) findViewById(R.id.checkFrame1);
		checkFrames[1] = (ImageView) findViewById(R.id.checkFrame2);
		checkFrames[2] = (ImageView) findViewById(R.id.checkFrame3);
		checkFrames[3] = (ImageView) findViewById(R.id.checkFrame4);
		checkFrames[4] = (ImageView) findViewById(R.id.checkFrame5);
		checkFrames[5] = (ImageView) findViewById(R.id.checkFrame6);
		checkFrames[6] = (ImageView) findViewById(R.id.checkFrame7);
		// 初始化各工作日的选择状态
		for (int i = 0; i < isChecked.length; i++) {
			isChecked[i] = false;
		}

	}

	private void initViewStates() {
		// choosedDays must be present; trim() on a null extra throws NullPointerException.
		String choosedDays = getIntent().getStringExtra("choosedDays");

		// This is a separate if, so after clearing for "never" the chain below still runs and its
		// final else scans the text for day labels.
		if (choosedDays.trim().equals(getResources().getString(R.string.never))) {
			// 如果是永不
			for (int i = 0; i < 7; i++) {
				checkFrames[i].setVisibility(View.GONE);
				isChecked[i] = false;
			}
		}
		if (choosedDays.trim().equals(
				getResources().getString(R.string.everyday))) {
			// 如果是每天
			for (int i = 0; i < 7; i++) {
				checkFrames[i].setVisibility(View.VISIBLE);
				isChecked[i] = true;
			}
		} else if (choosedDays
				.equals(getResources().getString(R.string.days))) {
			// 如果是工作日
			for (int i = 0; i < 5; i++) {
				checkFrames[i].setVisibility(View.VISIBLE);
				isChecked[i] = true;
			}
		} else {
			// Any other text is treated as a list of day labels.
			setCheckBoxStatus(choosedDays);
		}

	}

	private void initViewEvents() {
		monday_layout.setOnClickListener(this);
		tuesday_layout.setOnClickListener(this);
		wednesday_layout.setOnClickListener(this);
		thursday_layout.setOnClickListener(this);
		friday_layout.setOnClickListener(this);
		saturday_layout.setOnClickListener(this);
		sunday_layout.setOnClickListener(this);
	}

	/** 勾选的日子的显示文字（签到设置读回服务器上的提醒时也用它） */
	static String judgeChoosedDays(Resources res, boolean[] isChecked) {
		// Starts from the "week" prefix and appends each checked day's label plus a comma. For
		// example, with Monday and Wednesday checked, the result is week + one + "," + three +
		// ",".
		StringBuffer daysChoosed = new StringBuffer(res.getString(
				R.string.week));
		for (int i = 0; i < isChecked.length; i++) {
			// 如果有选中
			if (isChecked[i]) {
				// 判断哪个选中并根据i的值设置出要显示的时间
				daysChoosed.append(changeNumCase(res, i));
			}
		}
		String daysChoosedString = daysChoosed.toString();

		// The built text is compared with whole-string resources; a match swaps in the weekdays,
		// everyday or never label instead of the list.
		if (daysChoosedString.equals(res
				.getString(R.string.workday))) {
			daysChoosedString = res.getString(R.string.days);
		} else if (daysChoosedString.equals(res.getString(
				R.string.all_day))) {
			// everyday and never get two trailing spaces; initViewStates trims before comparing,
			// so these labels still match when they come back in.
			daysChoosedString = res.getString(R.string.everyday)
					+ "  ";
		} else if (daysChoosedString.equals(res.getString(
				R.string.week))) {
			// With nothing checked, only the prefix was appended, so it equals the "week" string
			// exactly.
			daysChoosedString = res.getString(R.string.never) + "  ";
		} else {
			// Reached only when a label was appended, so with a seven-element array a comma
			// exists. Cutting at the last comma removes the trailing one, so the example becomes
			// week + one + "," + three.
			daysChoosedString = daysChoosedString.substring(0,
					daysChoosedString.lastIndexOf(","));
		}
		return daysChoosedString;
	}

	/**
	 * Maps index 0 to 6 to its day label followed by a comma; any other index yields an empty
	 * string and adds nothing.
	 */
	private static String changeNumCase(Resources res, int i) {
		if (i == 0) {
			return res.getString(R.string.one) + ",";
		} else if (i == 1) {
			return res.getString(R.string.two) + ",";
		} else if (i == 2) {
			return res.getString(R.string.three) + ",";
		} else if (i == 3) {
			return res.getString(R.string.four) + ",";
		} else if (i == 4) {
			return res.getString(R.string.five) + ",";
		} else if (i == 5) {
			return res.getString(R.string.six) + ",";
		} else if (i == 6) {
			return res.getString(R.string.seven) + ",";
		}
		return "";
	}

	/**
	 * 根据字符串设置复选框值
	 * 
	 * @param days
	 */
	private void setCheckBoxStatus(String days) {
		// Each test is an independent contains check, so one string can tick several days; days
		// not found keep the false set in initViews.
		if (days.contains(getResources().getString(R.string.one))) {
			checkFrames[0].setVisibility(View.VISIBLE);
			isChecked[0] = true;
		}
		if (days.contains(getResources().getString(R.string.two))) {
			checkFrames[1].setVisibility(View.VISIBLE);
			isChecked[1] = true;
		}
		if (days.contains(getResources().getString(R.string.three))) {
			checkFrames[2].setVisibility(View.VISIBLE);
			isChecked[2] = true;
		}
		if (days.contains(getResources().getString(R.string.four))) {
			checkFrames[3].setVisibility(View.VISIBLE);
			isChecked[3] = true;
		}
		if (days.contains(getResources().getString(R.string.five))) {
			checkFrames[4].setVisibility(View.VISIBLE);
			isChecked[4] = true;
		}
		if (days.contains(getResources().getString(R.string.six))) {
			checkFrames[5].setVisibility(View.VISIBLE);
			isChecked[5] = true;
		}
		if (days.contains(getResources().getString(R.string.seven))) {
			checkFrames[6].setVisibility(View.VISIBLE);
			isChecked[6] = true;
		}

	}

	@Override
	public void onClick(View v) {
		// Each branch flips the flag and the tick visibility together, keeping the parallel arrays
		// consistent for judgeChoosedDays on save.
		if (v.equals(monday_layout)) {
			if (isChecked[0]) {
				checkFrames[0].setVisibility(View.GONE);
				isChecked[0] = false;
			} else {
				checkFrames[0].setVisibility(View.VISIBLE);
				isChecked[0] = true;
			}
		} else if (v.equals(tuesday_layout)) {
			if (isChecked[1]) {
				checkFrames[1].setVisibility(View.GONE);
				isChecked[1] = false;
			} else {
				checkFrames[1].setVisibility(View.VISIBLE);
				isChecked[1] = true;
			}
		} else if (v.equals(wednesday_layout)) {
			if (isChecked[2]) {
				checkFrames[2].setVisibility(View.GONE);
				isChecked[2] = false;
			} else {
				checkFrames[2].setVisibility(View.VISIBLE);
				isChecked[2] = true;
			}
		} else if (v.equals(thursday_layout)) {
			if (isChecked[3]) {
				checkFrames[3].setVisibility(View.GONE);
				isChecked[3] = false;
			} else {
				checkFrames[3].setVisibility(View.VISIBLE);
				isChecked[3] = true;
			}
		} else if (v.equals(friday_layout)) {
			if (isChecked[4]) {
				checkFrames[4].setVisibility(View.GONE);
				isChecked[4] = false;
			} else {
				checkFrames[4].setVisibility(View.VISIBLE);
				isChecked[4] = true;
			}
		} else if (v.equals(saturday_layout)) {
			if (isChecked[5]) {
				checkFrames[5].setVisibility(View.GONE);
				isChecked[5] = false;
			} else {
				checkFrames[5].setVisibility(View.VISIBLE);
				isChecked[5] = true;
			}
		} else if (v.equals(sunday_layout)) {
			if (isChecked[6]) {
				checkFrames[6].setVisibility(View.GONE);
				isChecked[6] = false;
			} else {
				checkFrames[6].setVisibility(View.VISIBLE);
				isChecked[6] = true;
			}
		}
	}

}
