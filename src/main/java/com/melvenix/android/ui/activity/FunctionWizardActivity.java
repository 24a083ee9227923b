/*
 * Shows a swipeable guide of four full-screen images, each with two caption lines, a dot indicator
 * that follows the swipe, and a button that either closes the guide or sends the user onward.
 * onCreate loads both caption arrays, reads the launch flag and finds the pager. initValue then
 * inflates one page view per image and wires the adapter and the button, and initAnimationView
 * sizes the indicator. The adapter fills a page's image and captions only when that page is
 * instantiated, and the scroll listener passes pager offsets to the indicator.
 */
package com.melvenix.android.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.ui.KDBaseActivity;
import com.melvenix.android.ui.view.NaviIndicatorView;
import com.melvenix.android.util.RegisterFlowUtil;
import com.melvenix.android.util.StringUtils;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.ui.login.ECRegisterActivity;
import com.dornemex.emp.shell.ShellUtils;
import com.dornemex.emp.shell.module.AppSPConfigModule;

import java.util.ArrayList;
import java.util.List;

public class FunctionWizardActivity extends KDBaseActivity {
	public static final String BUNDLE_IFBYUSER = "IfByUser";
	ViewPager myPager;
	NaviIndicatorView indicatorView;

	LayoutInflater inflater;
	View layout;
	View personView;

	List<View> mListViews;
	int position = 0;
	boolean is_share = true;
	/**
	 * The length of this array sets both the page count and the circle count. Page positions also
	 * index tips and tips2, so each caption array needs at least four entries.
	 */
	private final int images[] = { R.drawable.guide_img_guide_1,
			R.drawable.guide_img_guide_2, R.drawable.guide_img_guide_3,
			R.drawable.guide_img_guide_5 };
	private Button mLoginBtn;
	private String[] tips;
	private String[] tips2;
	/**
	 * 是否用户主动触发进来的
	 */
	private boolean ifByUser = false;

	/**
	 * A null intent leaves ifByUser false, which selects the routing path in the button handler.
	 */
	private void initIntentDatas(Intent intent) {
		if (intent != null) {
			ifByUser = intent.getBooleanExtra(BUNDLE_IFBYUSER, false);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.function_wizard);
		tips = getResources().getStringArray(R.array.tips);// 文字提示
		tips2 = getResources().getStringArray(R.array.tips2);// 文字提示
		initIntentDatas(getIntent());
		// findViews must run before initValue, which calls setAdapter on myPager and would fail on
		// a null pager.
		findViews();
		initListener();
		initValue();
		initAnimationView();
	}

	private void initAnimationView() {
		indicatorView = (NaviIndicatorView) findViewById(R.id.animation_indicator_view);
		// Four images give four circles.
		indicatorView.setCirclesCounts(images.length);
		indicatorView.setCircleRadius(getResources().getDimensionPixelSize(
				R.dimen.indicator_radius));
		indicatorView.setCircleStoken(getResources().getDimensionPixelSize(
				R.dimen.indicator_margin));

	}

	private void initValue() {
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		int picSize = images.length;
		// The list is created only when it is null. Each call to this method appends one inflated
		// view per image.
		if (mListViews == null) {
			mListViews = new ArrayList<View>();
		}
		for (int i = 0; i < picSize; i++) {
			// The view is inflated without a parent; the adapter attaches it to the pager when the
			// page is instantiated.
			layout = inflater.inflate(R.layout.wizard_image_item, null);
			mListViews.add(layout);
		}

		mLoginBtn = (Button) findViewById(R.id.login);

		mLoginBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When the user opened the guide on purpose, finishing simply returns to the
				// previous screen.
				if (ifByUser) {
					FunctionWizardActivity.this.finish();
				} else {
					String user_name = AppSPConfigModule.getInstance()
							.fetchString("login_user_name");
					// Routing order: a token and token secret both present lead to the home check.
					// Otherwise a non-blank saved login user name opens the login screen.
					// Otherwise the register screen opens with a slide-in animation.
					if (StringUtils.hasText(UserPrefs.getToken())
							&& StringUtils.hasText(UserPrefs.getTokenSecret())) {
						RegisterFlowUtil
								.getInstance()
								.checkForGotoHomeMainActivity(
										FunctionWizardActivity.this);
					} else if (!StringUtils.isBlank(user_name)) {
						ShellUtils.gotoXTLoginActivity(FunctionWizardActivity.this);
					} else {
						Intent intent = new Intent(
								FunctionWizardActivity.this,
								ECRegisterActivity.class);
						FunctionWizardActivity.this.startActivity(intent);
						FunctionWizardActivity.this.overridePendingTransition(R.anim.in_from_right,
								R.anim.out_to_left);
					}

					// The guide closes after each of the three routes, so Back does not return to
					// it.
					FunctionWizardActivity.this.finish();
				}

			}
		});

		myPager.setAdapter(new MyPagerAdapter(mListViews));
		myPager.setOnPageChangeListener(new myPageChangeListener());

	}

	private void findViews() {
		myPager = (ViewPager) findViewById(R.id.vPager);
	}

	private void initListener() {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	class MyPagerAdapter extends PagerAdapter {
		public List<View> mListViews;

		public MyPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;
		}

		public void setData(List<View> mListViews) {
			this.mListViews = mListViews;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager treat every page as changed on a data-set update, so
			// pages are rebuilt.
			return POSITION_NONE;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			// With a single page nothing is detached. Otherwise the image is cleared before the
			// view is removed, which is why instantiateItem reloads it.
			if (this.getCount() > 1) {
				((ImageView) mListViews.get(position).findViewById(
						com.melvenix.lib.R.id.image)).setImageResource(0);
				((ViewPager) container).removeView(mListViews.get(position));
			}

		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			ImageView imageView = (ImageView) mListViews.get(position)
					.findViewById(com.melvenix.lib.R.id.image);
			// The drawable is reloaded on every instantiation because destroyItem may have cleared
			// it.
			ImageLoaderUtils.displayDrawableImage(container.getContext(),
					images[position],
					imageView, 0, false);
			View iv_tips = (View) mListViews.get(position).findViewById(
					R.id.iv_guide_tips1);
			// Only the first page keeps the extra tips view visible.
			if (position != 0) {
				iv_tips.setVisibility(View.GONE);
			}
			TextView tv_tips1 = (TextView) mListViews.get(position)
					.findViewById(R.id.tv_guide_tips1);
			TextView tv_tips2 = (TextView) mListViews.get(position)
					.findViewById(R.id.tv_guide_tips2);
			tv_tips1.setText(tips[position]);
			tv_tips2.setText(tips2[position]);
			((ViewPager) container).addView(mListViews.get(position));
			return mListViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page view is its own key, since instantiateItem returns the view itself.
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {

		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

	}

	/**
	 * 页面滚动改变监听器
	 * 
	 */
	class myPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// The null check covers scroll callbacks arriving before initAnimationView assigns the
			// indicator. For example, halfway from page 1 to page 2 gives position 1 and offset
			// 0.5.
			if (indicatorView != null)
				indicatorView.onScroll(position, positionOffset);
		}

		@Override
		public void onPageSelected(int position) {
		}
	}

}
