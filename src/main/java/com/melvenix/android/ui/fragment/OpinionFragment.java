/*
 * Feedback screen where the user types an opinion, which may be prefilled from the "VIDEO_OPTIONS"
 * extra, and sends it from the title bar. Sending checks for non-empty text and a connection, then
 * shows a cancellable progress dialog. It posts the text prefixed with a device, network and
 * version summary from getPhoneMessage. Success closes the dialog, hides the keyboard, shows a
 * thank-you toast and finishes. Failure closes the dialog and shows a toast unless the status is
 * -998. http_id links the request to the dialog's cancel listener.
 */
package com.melvenix.android.ui.fragment;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.melvenix.android.network.GJHttpCallBack;
import com.melvenix.android.network.HttpClientKDCommonPostPacket;
import com.melvenix.android.network.HttpManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.packet.common.CommonBusinessPacket;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.NetworkUtils;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.Utils;
import com.melvenix.client.R;

public class OpinionFragment extends SwipeBackActivity {

	EditText txtOpinion;

	private ProgressDialog mProgressDialog = null;

	/**
	 * Id returned by putHttpEngine for the last send. While it is 0, cancelling the dialog cancels
	 * nothing.
	 */
	private int http_id = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.opinion);
		
		initView();
		String video_options = getIntent().getStringExtra("VIDEO_OPTIONS");
		if(video_options != null){
			txtOpinion.setText(video_options);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		mTitleBar.setTopTitle(getString(R.string.yijianfankui));
		mTitleBar.setRightBtnText(R.string.send);
		mTitleBar.setTopRightClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The text is trimmed before the check, so input that is only spaces is treated as
				// empty.
				if (Utils
						.isEmptyString(txtOpinion.getText().toString().trim())) {
					ToastUtils
							.showMessage(getApplication(),
									getString(R.string.qinglurujianyi),
									0);
				} else {
					if (!NetworkUtils.isNetConnect(OpinionFragment.this)) {
						ToastUtils.showMessage(getApplication(),
								getString(R.string.no_connection),
								0);
					} else {
						mProgressDialog = new ProgressDialog(
								OpinionFragment.this);
						mProgressDialog.setTitle(R.string.push_content);
						mProgressDialog.setMessage(getString(R.string.note6));
						mProgressDialog.show();
						// Cancelling the dialog, for example with the back key, cancels the
						// running request by its stored id.
						mProgressDialog
								.setOnCancelListener(new DialogInterface.OnCancelListener() {

									@Override
									public void onCancel(DialogInterface dialog) {
										if (http_id != 0) {
											HttpManager
													.getInstance()
													.getConcurrentEngineManager()
													.cancelById(http_id, true);
										}
									}
								});

						String versionNews = getPhoneMessage();

						// The summary comes first and the raw text follows it untrimmed, so the
						// server gets "#...#" plus the user's words.
						HttpClientKDCommonPostPacket packet = CommonBusinessPacket
								.feedback("Android", versionNews
										+ txtOpinion.getText().toString(), ""); // 发布意见反馈接口

						// The id is stored so the cancel listener can find this request.
						http_id = HttpManager
								.getInstance()
								.getConcurrentEngineManager()
								.putHttpEngine(
										packet,
										OpinionFragment.this,
										new GJHttpCallBack<HttpClientKDCommonPostPacket>() {
											@Override
											public void onSuccess(int Id,
													HttpClientKDCommonPostPacket packet) {
												if (mProgressDialog != null
														&& mProgressDialog
																.isShowing()) {
													mProgressDialog.dismiss();
												}
												// 收起输入法
												ActivityUtils
														.hideInputManager(OpinionFragment.this);
												ToastUtils
														.showMessage(
																getApplication(),
																getString(R.string.tijiaochenggongganxie),
																1);

												finish();
											}

											@Override
											public void onFail(
													int Id,
													HttpClientKDCommonPostPacket packet,
													AbsException exception) {
												if (mProgressDialog != null
														&& mProgressDialog
																.isShowing()) {
													mProgressDialog.dismiss();
												}
												// A failure with status code -998 closes the dialog
												// without a toast.
												if (exception.getStatusCode() != -998) {
													ToastUtils
															.showMessage(
																	getApplication(),
																	getString(R.string.wangluoyichangtijiaoshibai),
																	1);
												}

											}
										});
					}
				}

			}
		});
		mTitleBar.setTopLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// 收起输入法
				ActivityUtils.hideInputManager(OpinionFragment.this);
				finish();
			}
		});

	}

	private void initView() {
		txtOpinion = (EditText) findViewById(R.id.txtOpinion);
	}

	/**
	 * Builds "#Android,<model>,<release>,<network label><version>#". For model "ModelX", release
	 * "11" and version "1.2.0" code 45, this gives "#Android,ModelX,11,<label><banben
	 * text>1.2.0(v45)#". The label comes from a string resource, one for Wi-Fi and one for
	 * anything else.
	 */
	private String getPhoneMessage() {
		String net = "";
		if (NetworkUtils.isWifiOpen(this)) {
			net = getString(R.string.wangluowf);
		} else {
			net = getString(R.string.wangluogps);
		}

		String telNews = "";
		// If reading the Build fields throws, the model and release part stays empty and the rest
		// of the summary is still built.
		try {
			telNews = (Build.MODEL + "," + android.os.Build.VERSION.RELEASE)
					+ ",";

		} catch (Exception e) {

		}

		String detail = "#" + "Android," + telNews + net + getVersonCodeAllDesc() + "#";
		return detail;
	}

	private String getVersonCodeAllDesc() {
		PackageManager pm = this.getPackageManager();
		String version_code = "";
		try {
			PackageInfo pi = pm.getPackageInfo(this.getPackageName(), 0);

			version_code = getString(R.string.banben) + pi.versionName + "(v"
					+ pi.versionCode + ")";
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return version_code;
	}
	
	
}
