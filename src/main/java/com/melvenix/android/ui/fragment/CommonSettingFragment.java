/*
 * Settings screen with three switches stored in UserPrefs and a two-step cache cleanup. Tapping a
 * row flips its checkbox, and the checkbox listener then saves the value. The calling-tip switch
 * also starts or stops IncomingService and shows or hides the show-status row beneath it. Clearing
 * the cache first measures directory sizes in the background, then either reports that there is
 * nothing to clear or asks for confirmation; once confirmed, it deletes files in the background
 * and, on success, removes all attachment records.
 */
package com.melvenix.android.ui.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.melvenix.android.dao.AttachmentDaoHelper;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.service.IncomingService;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.AndroidUtils;
import com.melvenix.android.util.AsyncTaskUtils;
import com.melvenix.android.util.FileUtils;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.client.R;

public class CommonSettingFragment extends SwipeBackActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	private CheckBox cbPush;
	private CheckBox cbCallingTip;
	private CheckBox cbShowStatus;
	/**
	 * Shared by both background steps of the cache cleanup; each step creates a new dialog and
	 * dismisses whichever one this field holds when it finishes.
	 */
	private ProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_setting);
		findViews();
		initEvent();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		mTitleBar.setTopTitle(AndroidUtils
				.s(R.string.normal_setting));
		mTitleBar.setRightBtnStatus(View.INVISIBLE);
	}

	private void findViews() {
		cbPush = (CheckBox) findViewById(R.id.commom_setting_push_checkbox);
		cbCallingTip = (CheckBox) findViewById(R.id.commom_setting_callingtip_checkbox);
		cbShowStatus = (CheckBox) findViewById(R.id.commom_setting_showstatus_checkbox);
	}

	private void initEvent() {
		findViewById(R.id.commom_setting_callingtip).setOnClickListener(this);
		findViewById(R.id.commom_setting_clearcache).setOnClickListener(this);
		findViewById(R.id.commom_setting_push).setOnClickListener(this);
		findViewById(R.id.commom_setting_showstatus).setOnClickListener(this);
		// Initial values are set before the listeners are attached, so loading the stored
		// preferences neither writes them back nor starts or stops the service.
		cbPush.setChecked(isPush());
		cbCallingTip.setChecked(isCallingShow());
		cbShowStatus.setChecked(isShowStatus());

		cbPush.setOnCheckedChangeListener(this);
		cbCallingTip.setOnCheckedChangeListener(this);
		cbShowStatus.setOnCheckedChangeListener(this);

		// Hides the show-status row when the calling tip starts off.
		updateShowStatusLayout();

	}

	private boolean isPush() {
		return UserPrefs.isAutoPush();

	}

	private boolean isCallingShow() {
		return UserPrefs.isShowCallTip();
	}

	private boolean isShowStatus() {
		return UserPrefs.isShowCallTipStatus();

	}

	private void setPush(boolean push) {
		UserPrefs.setAutoPush(push);
		
	}

	private void setCallingTip(boolean calling) {
		UserPrefs.setShowCallTip(calling);
		// The incoming service runs only while the calling tip is on.
		if (calling)
			IncomingService.startService(this);
		else
			IncomingService.stopService(this);

	}

	private void setShowStatus(boolean show) {
		UserPrefs.setShowCallTipStatus(show);

	}

	private void updateShowStatusLayout() {
		if (cbCallingTip.isChecked()) {
			findViewById(R.id.commom_setting_showstatus).setVisibility(
					View.VISIBLE);
			findViewById(R.id.commom_setting_showstatus_line).setVisibility(
					View.VISIBLE);
		} else {
			findViewById(R.id.commom_setting_showstatus).setVisibility(
					View.GONE);
			findViewById(R.id.commom_setting_showstatus_line).setVisibility(
					View.GONE);

		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.commom_setting_push:
			cbPush.setChecked(!cbPush.isChecked());
			break;
		// setChecked fires onCheckedChanged, which saves the value and updates the row as well.
		case R.id.commom_setting_callingtip:
			cbCallingTip.setChecked(!cbCallingTip.isChecked());
			updateShowStatusLayout();
			break;
		case R.id.commom_setting_showstatus:
			cbShowStatus.setChecked(!cbShowStatus.isChecked());
			break;
		case R.id.commom_setting_clearcache:
			clearCache();
			break;
		}

	}

	private void clearCache() {

		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage(AndroidUtils.s(R.string.calculate_cash));
		mProgressDialog.show();
		// The sizes are measured in the task's background step and kept in the task's own fields
		// for onPostExecute.
		AsyncTaskUtils.executeAsyncTask(new AsyncTask<Object, Object, Integer>() {

			String image_size = "";
			String attach_size = "";
			@Override
			protected Integer doInBackground(Object... params) {
				image_size = FileUtils.getDirSize(FileUtils.IMAGE_PATH);
				attach_size = FileUtils.getDirSize(
						FileUtils.ATTACHMENT_PATH,
						FileUtils.STORED_VIDEO_PATH,
						FileUtils.SDCARD_VOICE_STORE_DIR);
				// The sizes are compared as formatted strings: only when both equal "0 B" is there
				// nothing to clear (0); any other text leads to the confirmation dialog (1).
				if (attach_size.equals("0 B") && image_size.equals("0 B"))
					return 0;
				else
					return 1;
			}

			@Override
			protected void onPostExecute(Integer result) {
				if (result == 0)
					ToastUtils
							.showMessage(
									CommonSettingFragment.this,
									AndroidUtils
											.s(R.string.no_cash),
									Toast.LENGTH_SHORT);

				else
					deleteCacheFile(image_size, attach_size);

				// The measuring dialog closes after either the toast or the confirmation dialog
				// has been shown.
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
			}

		});

	}

	/**
	 * Confirm closes the dialog and runs FileUtils.ClearCache on a background task under a new
	 * progress dialog; Cancel only closes the dialog.
	 */
	@SuppressWarnings("deprecation")
	private void deleteCacheFile(String imageSize, String fileSize) {

		// The message joins localized strings around the two measured size strings: images first,
		// then attachments, video and voice together.
		final AlertDialog alertDialog = new AlertDialog.Builder(this)
				.setTitle(
						AndroidUtils
								.s(R.string.confirm_clear_cash))
				.setMessage(
						AndroidUtils
										.s(R.string.yujiqingchu)
								+ imageSize
								+ AndroidUtils
										.s(R.string.pic_img_cash)
								+ fileSize
								+ AndroidUtils
										.s(R.string.doc_cash))
				.setPositiveButton(
						AndroidUtils
								.s(R.string.confirm),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								mProgressDialog = new ProgressDialog(
										CommonSettingFragment.this);
								mProgressDialog
										.setMessage(AndroidUtils
												.s(R.string.calculate_cash));
								mProgressDialog.show();
								AsyncTaskUtils
										.executeAsyncTask(new AsyncTask<Object, Object, Integer>() {
											@Override
											protected Integer doInBackground(
													Object... params) {
												// A result of 0 counts as success here; any other
												// value shows the failure toast.
												int result = FileUtils
														.ClearCache();
												return result;
											}

											@Override
											protected void onPostExecute(
													Integer result) {
												if (result == 0) {
													// Attachment records are deleted only after the file
													// cleanup succeeds.
													AttachmentDaoHelper mAttachmentDaoHelper = new AttachmentDaoHelper(
															"");
													mAttachmentDaoHelper
															.deleteAll();
													ToastUtils
															.showMessage(
																	CommonSettingFragment.this,
																	AndroidUtils
																			.s(R.string.cash_clear_success),
																	Toast.LENGTH_SHORT);
												} else {
													ToastUtils
															.showMessage(
																	CommonSettingFragment.this,
																	AndroidUtils
																			.s(R.string.cash_clear_faild),
																	Toast.LENGTH_SHORT);
												}
												if (mProgressDialog != null
														&& mProgressDialog
																.isShowing()) {
													mProgressDialog.dismiss();
												}
											}
										});

							}
						})
				.setNeutralButton(
						AndroidUtils
								.s(R.string.cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).create();
		alertDialog.show();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.commom_setting_push_checkbox:
			setPush(isChecked);
			break;
		// For the calling tip, the show-status row is refreshed after the setting is saved,
		// whether the change came from a row tap or from the checkbox itself.
		case R.id.commom_setting_callingtip_checkbox:
			setCallingTip(isChecked);
			updateShowStatusLayout();
			break;
		case R.id.commom_setting_showstatus_checkbox:
			setShowStatus(isChecked);
			break;
		}

	}
}
