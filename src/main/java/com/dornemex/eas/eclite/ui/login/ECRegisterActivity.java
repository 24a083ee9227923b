/*
 * Runs the phone-number entry screen that starts registration, in normal or invited mode. onCreate
 * builds views and listeners, then, in invited mode with a token, fetches the inviter over HTTP
 * and fills the inviter header with photo, name and company. A background task loads saved login
 * users into a drop-down list; picking an entry fills the number field, and typing looks up a
 * matching saved avatar. The next button and the keyboard Next action both validate the field,
 * store it in UserPrefs and pass it to the inherited remote check; on success the screen opens the
 * verification-code screen, and failures show a one-button dialog.
 */
package com.dornemex.eas.eclite.ui.login;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvenix.android.dailog.MyDialogBase;
import com.melvenix.android.dao.LoginUserDaoHelper;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.domain.LoginPersonTemp;
import com.melvenix.android.domain.UserByToken;
import com.melvenix.android.exception.WeiboException;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.image.ImageUtils;
import com.melvenix.android.localTask.GJBaseTaskPacket;
import com.melvenix.android.network.GJHttpCallBack;
import com.melvenix.android.network.HttpClientKDCommonGetPacket;
import com.melvenix.android.network.HttpManager;
import com.melvenix.android.network.TaskManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.packet.account.AccountBusinessPacket;
import com.melvenix.android.ui.adapter.LoginPersonListAdapter;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.InvitedParamUtil;
import com.melvenix.android.util.StringUtils;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.Utils;
import com.melvenix.android.util.VerifyTools;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.support.lib.DialogFactory;
import com.dornemex.eas.eclite.ui.EContactApplication;
import com.dornemex.eas.eclite.ui.utils.AndroidUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

/**
 * Implements OnEditorActionListener so the keyboard Next action on the phone field runs the same
 * validation as the next button.
 */
public class ECRegisterActivity extends LoginReqBaseFrameActivity2 implements
		TextView.OnEditorActionListener {
	/**
	 * Intent extra key for the invitation token; when present it wins over the token query
	 * parameter inside qingUrl.
	 */
	public static final String EXTRA_TOKEN = "extra_token";
	/**
	 * Bundle key under which from_register is passed to the verification-code screen.
	 */
	public static final String FROM_REGISTER = "from_register";
	public static final int ROUNDRADIX = 120;

	private EditText reg_phone_number, areaCode_txt;
	private Button btn_login_next;
	private TextView other_ways_login;

	/**
	 * Filled on a worker thread by initLoginUserView and null until that task finishes, which is
	 * why readers check for null and empty.
	 */
	private List<LoginPersonTemp> loginUsers = null;

	private ImageView imgUserFooter, lg_portrait;
	private RelativeLayout login_list_layout;
	private ListView mListView;
	private LoginPersonListAdapter adapter;

	private View personView;
	private View topView;
	private View rootView;
	private View sloganLayout;
	private LoginUserDaoHelper mLoginUserDaoHelper;

	String repx = "^((13[0-9])|(14[5,7])|(15[^4,\\D])|(18[^4,\\D]))\\d{8}$";
	
	
	String repx1 = "^1[3,4,5,8]\\d{9}$";
	String repe = "^([a-z0-9A-Z]+[-|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)？\\.)+[a-zA-Z]{2,}$";

	/**
	 * Set in onCreate from the inherited from value: "normal" for 0, "invited" for 1, and left
	 * null for any other value.
	 */
	private String from_register;

	/**
	 * Decoded in initLayout for the background image and recycled in onDestroy.
	 */
	private Bitmap mBgBitmap;

	static final int OPERATION_OLD_LOGIN_SHOW = 16;
	
	private View mInvitedTopView;
	private View mNormalTopView;
	private ImageView mInviterIv;
	private TextView mInviterTv;
	private TextView mInvitedNetwokTv;
	private ProgressDialog mProgressDialog;
	/**
	 * Id returned by the HTTP engine for the inviter lookup; -1 while no lookup was started.
	 */
	private int mTaskId = -1;
	private String mToken;
	private Bitmap mNewHeadBitmap;
	private Bitmap mHeadBitmap;


	/**
	 * Builds an Intent for this screen with ACTION_EXTRA_FROM set to 1; the other-ways-login
	 * handler uses the same key to forward from to ECLoginActivity.
	 */
	public static Intent actionFromInvitting(Context context) {
		Intent intent = new Intent(context, ECRegisterActivity.class);
		intent.putExtra("ACTION_EXTRA_FROM", 1);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_xtauth_login);
		setIsShowServerMenu(true);
		initActionBar(this);
		// initLayout must run before initListener and initViewsValue, because both dereference the
		// views it looks up.
		initLayout();
		initListener();
		initViewsValue();
		mTitleBar.setActionBarBackgroundDrawableId(com.dornemex.eas.eclite.ui.R.color.transparent);
		mTitleBar.setLeftBtnStatus(View.GONE);

		// from selects the mode: 0 hides the inviter header, and 1 tries to show who sent the
		// invitation.
		if (from == 0) {
			mInvitedTopView.setVisibility(View.GONE);
			from_register="normal";
		} else if (from == 1) {
			from_register="invited";
			// The token comes from EXTRA_TOKEN first; only when that is null is qingUrl decoded
			// and its token query parameter used. For example, a decoded url ending in ?token=abc
			// gives mToken "abc".
			mToken = getIntent().getStringExtra(EXTRA_TOKEN);
			if(qingUrl!=null){
				try {
					// UTF-8 is always supported by Java, so the empty catch below is not reached
					// in practice.
					String url = URLDecoder.decode(qingUrl, "UTF-8");
					Uri uri = Uri.parse(url);
					if(mToken==null){
						String token = uri.getQueryParameter("token");
						mToken = token;
					}
				} catch (UnsupportedEncodingException e) {
				}
			}
			// With a token, the normal header is hidden and a progress dialog, which outside
			// touches cannot dismiss, covers the request for the inviter's details.
			if (mToken != null) {
				isNormalStart = false;
				mNormalTopView.setVisibility(View.GONE);

				mProgressDialog = new ProgressDialog(this);
				mProgressDialog.setMessage(getResources().getString(
						R.string.laoding_personinfo));
				mProgressDialog.setCanceledOnTouchOutside(false);
				mProgressDialog.show();

				HttpClientKDCommonGetPacket packet = AccountBusinessPacket
						.getInviterUserByToken(mToken);
				// The lookup runs asynchronously, and both callbacks dismiss the progress dialog
				// before doing anything else.
				mTaskId = HttpManager
						.getInstance()
						.getConcurrentEngineManager()
						.putHttpEngine(
								packet,
								ECRegisterActivity.this,
								new GJHttpCallBack<HttpClientKDCommonGetPacket>() {

									@Override
									public void onSuccess(
											int Id,
											HttpClientKDCommonGetPacket packet) {
										if (mProgressDialog != null
												&& mProgressDialog.isShowing()) {
											mProgressDialog.dismiss();
										}

										// A null JSON body leaves the header unchanged. If
										// UserByToken throws WeiboException, setUserByToken is
										// skipped, so the next line reads whatever
										// InvitedParamUtil already held.
										if (packet.mJsonObject != null) {
											try {
												InvitedParamUtil
														.get()
														.setUserByToken(
																new UserByToken(
																		packet.mJsonObject));
											} catch (WeiboException e) {
											}
											// Kept in the inherited user field so the
											// other-ways-login handler can forward it to
											// ECLoginActivity.
											user = InvitedParamUtil.get().getUserByToken();
											if (null != user) {
												ImageLoaderUtils.displayImage(
														mAct, user.photoPath,
														mInviterIv,
														R.drawable.login_tip_logo);
												mInviterTv
														.setText(getResources()
																.getString(
																		R.string.invite_to_join,
																		user.username
																		));
												mInvitedNetwokTv.setText(user.companyName);
											}
										}

									}

									@Override
									public void onFail(
											int Id,
											HttpClientKDCommonGetPacket packet,
											AbsException exception) {
										if (mProgressDialog != null
												&& mProgressDialog.isShowing()) {
											mProgressDialog.dismiss();
										}
										// The failure toast is skipped once the activity is
										// finishing.
										if (isFinishing() == false) {
											ToastUtils
													.showMessage(
															ECRegisterActivity.this,
															getResources()
																	.getString(
																			R.string.loading_personinfo_failed));

										}

									}
								});
			} else {
				// Invited mode without any token falls back to the normal header.
				isNormalStart = true;
				mNormalTopView.setVisibility(View.VISIBLE);
				mInvitedTopView.setVisibility(View.GONE);
			}

		}
	}

	@Override
	protected void initLayout() {

		super.initLayout();
		rootView = findViewById(R.id.root_view);
		topView = findViewById(R.id.topView);
		sloganLayout = findViewById(R.id.sloganLayout);
		btn_login_next = (Button) findViewById(R.id.btn_login_next);
		other_ways_login = (TextView) findViewById(R.id.other_ways_login);
		other_ways_login.setVisibility(View.INVISIBLE);
		areaCode_txt = (EditText) findViewById(R.id.areaCode_txt);
		areaCode_txt.setVisibility(View.GONE);
		reg_phone_number = (EditText) findViewById(R.id.reg_phone_number);
		reg_phone_number.requestFocus();
		imgUserFooter = (ImageView) findViewById(R.id.imgUserFooter);
		lg_portrait = (ImageView) findViewById(R.id.lg_portrait);

		login_list_layout = (RelativeLayout) findViewById(R.id.login_list_layout);

		// The saved-account list is inflated from its own layout into login_list_layout, whose
		// visibility the footer icon toggles.
		personView = getLayoutInflater().inflate(R.layout.loginperson_list,
				null);
		mListView = (ListView) personView.findViewById(R.id.loginPersonList);
		login_list_layout.addView(personView);
		mBgBitmap = ImageUtils.getBackgroundBitmap(this,
				R.drawable.common_img_bg_normal);
		((ImageView) findViewById(R.id.login_bg)).setImageBitmap(mBgBitmap);

		mNormalTopView = findViewById(R.id.menu_left_iv_user_icon);
		mInvitedTopView = findViewById(R.id.login_inviter_layout);
		mInviterIv = (ImageView) findViewById(R.id.lg_portrait_invited);
		mInviterTv = (TextView) findViewById(R.id.inviter_name);
		mInvitedNetwokTv = (TextView) findViewById(R.id.invited_network);

		// Next stays disabled until mTextWatcher sees at least one character.
		btn_login_next.setEnabled(false);

	}

	@Override
	protected void initListener() {

		super.initListener();
		reg_phone_number.setOnEditorActionListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Picking a saved account copies its name into the phone field, which also fires
				// mTextWatcher, then hides the list and loads the avatar with &spec=180 appended
				// to the profile URL.
				reg_phone_number.setText(loginUsers.get(position).name);
				login_list_layout.setVisibility(View.GONE);
				String imgurl = loginUsers.get(position).profile;
				imgurl += "&spec=180";
				ImageLoaderUtils.displayCommonRadixAvatar(mAct, imgurl,
						(ImageView) findViewById(R.id.lg_portrait),
						R.drawable.login_tip_logo);
			}
		});
		imgUserFooter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityUtils.hideInputManager(ECRegisterActivity.this);
				// The toggle runs 100 ms after the keyboard is hidden; with null or empty
				// loginUsers the click changes nothing.
				Handler handler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						switch (msg.what) {
						case 0: {
							if (loginUsers != null && loginUsers.size() > 0) {
								if (login_list_layout.getVisibility() == View.VISIBLE) {
									login_list_layout.setVisibility(View.GONE);
								} else {
									login_list_layout.setVisibility(View.VISIBLE);
								}
							}
						}
							break;
						}

					}
				};
				handler.sendEmptyMessageDelayed(0, 100);
			}
		});



		rootView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// The gap between the window root height and rootView height measures
						// space taken from the layout; above 100dp the title bar and slogan are
						// hidden, otherwise both are shown again.
						int heightDiff = rootView.getRootView().getHeight()
								- rootView.getHeight();
						if (heightDiff > Utils.dip2px(ECRegisterActivity.this,
								100)) { // if more than 100dp, its probably
							// a keyboard...
							mTitleBar.setVisibility(View.GONE);
							sloganLayout.setVisibility(View.GONE);
							
						} else {
							mTitleBar.setVisibility(View.VISIBLE);
							sloganLayout.setVisibility(View.VISIBLE);
						}
					}
				});
		rootView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ActivityUtils.hideInputManager(mAct);
			}
		});
		// Hides the keyboard 100 ms after setup, after requestFocus in initLayout. mHandler is a
		// field created at construction, so it already exists here.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				ActivityUtils.hideInputManager(mAct);
			}
		}, 100);

		other_ways_login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Mode 0 opens the login screen directly; mode 1 forwards the inviter, the mode
				// and the qing parameters in the shared extra bundle.
				if(from==0){
					gotoECLoginActivity();
				}else if(from==1){
					extra.putSerializable("inviter_user_info", user);
					extra.putInt("ACTION_EXTRA_FROM", from);
					extra.putString(ACTION_EXTRA_QINGFROM, qingFrom);
					extra.putString(ACTION_EXTRA_QINGURL, qingUrl);
					ActivityIntentTools.gotoActivityNotFinishWithBundle(
							mAct, ECLoginActivity.class, extra);
					overridePendingTransition(
							com.dornemex.eas.eclite.ui.R.anim.in_from_right,
							com.dornemex.eas.eclite.ui.R.anim.out_to_left);
				}
			}
		});
		
		btn_login_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				validatePhoneOrCode();
			}

		});

		// 区号自动追加”+“
		areaCode_txt.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			// Normalizes the text to one leading plus: "86" becomes "+86", and "8+6" or "+8+6"
			// become "+86". Each setText re-enters this watcher, but the new text starts with +
			// and holds no other +, so the second pass changes nothing; the caret is moved to the
			// end after each rewrite.
			public void afterTextChanged(Editable s) {
				String code = s.toString();
				code = code.trim();
				if (code.length() > 0) {
					if (!code.startsWith("+")) {
						int indexOf = code.indexOf("+");
						if (indexOf > -1) {
							code = "+" + code.replace("+", "");
							areaCode_txt.setText(code);
							areaCode_txt.setSelection(areaCode_txt.getText()
									.length());
						} else {
							areaCode_txt.setText("+" + code);
							areaCode_txt.setSelection(areaCode_txt.getText()
									.length());
						}
					} else {
						int lastIndexOf = code.substring(1).indexOf("+");
						if (lastIndexOf > -1) {
							code = "+" + code.replace("+", "");
							areaCode_txt.setText(code);
							areaCode_txt.setSelection(areaCode_txt.getText()
									.length());
						}
					}
				}

			}
		});
		// A view holds one click listener, so this handler is the one in effect on rootView: it
		// hides the saved-account list as well as the keyboard.
		rootView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login_list_layout.setVisibility(View.GONE);
				ActivityUtils.hideInputManager(ECRegisterActivity.this);
			}

		});
		reg_phone_number.addTextChangedListener(mTextWatcher);

	}

	/**
	 * Creates the DAO used by the saved-account task and by mTextWatcher, then starts that task.
	 */
	private void initViewsValue() {
		mLoginUserDaoHelper = new LoginUserDaoHelper();
		// 初始化多设备登录用户信息
		initLoginUserView();

	}

	/*
	 * 初始化已登录用户信息
	 */
	private void initLoginUserView() {
		// doTask reads all stored login users off the UI thread; onSuccess then updates the footer
		// icon and binds the list adapter. onFail does nothing, so after a failure no adapter is
		// set.
		GJBaseTaskPacket<Object> task = new GJBaseTaskPacket<Object>(null) {

			@Override
			public void onSuccess(int Id, Object data) {
				checkImgUserFooter();
				adapter = new LoginPersonListAdapter(ECRegisterActivity.this,
						loginUsers);
				mListView.setAdapter(adapter);
			}

			@Override
			public void onFail(int Id, Object data, AbsException exception) {
			}

			@Override
			public void doTask(Object data, Context context)
					throws AbsException {
				loginUsers = mLoginUserDaoHelper.queryAll();
			}

		};
		TaskManager.getInstance().getConcurrentEngineManager()
				.putHttpEngine(task, getApplicationContext());
	}

	/**
	 * Hides both the footer and the list when there are no saved users, so the list cannot be
	 * opened empty; otherwise it shows only the footer and leaves the list's visibility unchanged.
	 */
	private void checkImgUserFooter() {
		if (loginUsers == null || loginUsers.size() == 0) {
			imgUserFooter.setVisibility(View.GONE);
			login_list_layout.setVisibility(View.GONE);
		} else {
			imgUserFooter.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		EContactApplication.activityResumed();
	}

	/**
	 * Formats the inherited mAreaCode and mPhone, for example "+852" and "5551234" give
	 * "(+852)5551234".
	 */
	public String getPhoneNumber() {
		return "(" + mAreaCode + ")" + mPhone;
	}

	/**
	 * True only when the area-code field holds more than one character, that is, more than a lone
	 * "+"; it also stores the text in mAreaCode.
	 */
	private boolean getAreaCodeLength() {
		Editable str = areaCode_txt.getText();
		mAreaCode = str.toString();
		if (VerifyTools.isEmpty(mAreaCode)) {
			return false;
		} else {
			return str.length() > 1;
		}
	}

	/**
	 * Returns "" for an empty field and for "+86", and the code as typed otherwise; it also
	 * updates mAreaCode.
	 */
	private String getAreaCode() {
		Editable str = areaCode_txt.getText();
		mAreaCode = str.toString();
		if (VerifyTools.isEmpty(mAreaCode)) {
			return "";
		} else if ("+86".equals(mAreaCode)) {
			return "";
		} else {
			return mAreaCode;
		}
	}

	/**
	 * Deletes the stored row, then the list entry at the same position, before refreshing the
	 * adapter. It needs the load task to have finished, since loginUsers and adapter are set
	 * there.
	 */
	public void delLoginUser(int position) {
		mLoginUserDaoHelper.deleteLogin(loginUsers.get(position).id);
		loginUsers.remove(position);
		checkImgUserFooter();
		adapter.notifyDataSetChanged();
	}

	/**
	 * Resets mPhone, then accepts any non-blank trimmed text without a format check, saving it to
	 * UserPrefs before returning true.
	 */
	private boolean validate() {
		mPhone = null;
		boolean isOk = false;
		if (isNull(reg_phone_number)) {
			AndroidUtils.toastShort(getResources().getString(
					R.string.account_empty_tip));
			reg_phone_number.requestFocus();
		} else {
			String num = reg_phone_number.getText().toString().trim();
			if (!com.dornemex.eas.eclite.ui.utils.StringUtils.isBlank(num)) {
				mPhone = num;
				UserPrefs.setPhoneNumber(num);
				isOk = true;
			} else {
				AndroidUtils.toastShort(getResources().getString(
						R.string.account_empty_tip));
			}

		}

		return isOk;
	}

	/**
	 * True for empty or whitespace-only text.
	 */
	protected boolean isNull(EditText mEditText) {
		String s = mEditText.getText().toString().trim();
		if (s == null || s.length() <= 0) {
			return true;
		}

		return false;
	}

	@Override
	public void gotoECVerificationCodeActivity() {

		// Passes the phone, the action and from_register in the shared extra bundle; this screen
		// stays open underneath the new one.
		extra.putString("mPhone", mPhone);
		extra.putString("action", action);
		extra.putString(FROM_REGISTER, from_register);
		ActivityIntentTools.gotoActivityNotFinishWithBundle(mAct,
				ECVerificationCodeActivity.class, extra);
		overridePendingTransition(com.dornemex.eas.eclite.ui.R.anim.in_from_right,
				com.dornemex.eas.eclite.ui.R.anim.out_to_left);
	}

	@Override
	protected void returnGetCodeOK() {
		super.returnGetCodeOK();
		// action is set to "register" before navigating so the verification screen receives it in
		// the bundle.
		action="register";
		gotoECVerificationCodeActivity();
	}

	@Override
	protected void returnGetCodeFailed(String message) {
		super.returnGetCodeFailed(message);
		// Stored in the inherited dialog field so the button handler and onDestroy can dismiss it.
		dialog = DialogFactory.showMyDialog1Btn(ECRegisterActivity.this, "", message,
				getResources().getString(R.string.determine),
				new MyDialogBase.onBtnClickListener() {

					@Override
					public void onBtnClick(View arg0) {
						dialog.dismiss();
					}
				});
		dialog.show();
	}


	@Override
	protected void onDestroy() {
		// Releases the bitmap decoded in initLayout; any dialog still showing is dismissed after
		// the base class is destroyed.
		if (mBgBitmap != null) {
			mBgBitmap.recycle();
		}
		super.onDestroy();
		if(dialog!=null&&dialog.isShowing()){
			dialog.dismiss();
		}

	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Only IME_ACTION_NEXT triggers validation; returning false leaves the event unconsumed,
		// so the framework still applies its default handling.
		switch (actionId) {
		case EditorInfo.IME_ACTION_NEXT: {
			validatePhoneOrCode();
			break;
		}
		}
		return false;
	}

	private TextWatcher mTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Next is enabled for any non-empty text, including spaces only; validate rejects
			// blank text later.
			if (s.length() <= 0) {
				btn_login_next.setEnabled(false);
			} else {
				btn_login_next.setEnabled(true);
			}
			String mlh = s.toString();
			// When hasText returns true, the first saved user that queryFirstByName returns
			// supplies the avatar; with no match imgurl stays empty and the default logo is
			// passed.
			if (!(StringUtils.hasText(mlh) ? false : true)) {
				LoginPersonTemp loginPersonTemp = mLoginUserDaoHelper
						.queryFirstByName(mlh);
				String imgurl = "";
				if (loginPersonTemp != null) {
					imgurl = loginPersonTemp.profile;
					imgurl += "&spec=180";
				}
				ImageLoaderUtils.displayCommonRadixAvatar(mAct, imgurl,
						(ImageView) findViewById(R.id.lg_portrait),
						R.drawable.login_tip_logo);
			}
		}
	};

	@Override
	protected void returnPhoneNumberCheckFailed(String message) {
		super.returnPhoneNumberCheckFailed(message);
		dialog = DialogFactory.showMyDialog1Btn(ECRegisterActivity.this, "", message,
				getResources().getString(R.string.determine),
				new MyDialogBase.onBtnClickListener() {

					@Override
					public void onBtnClick(View arg0) {
						dialog.dismiss();
					}
				});
		dialog.show();
	}
	
	/**
	 * Shared by the next button and the keyboard Next action; only a number that passes validate
	 * reaches the inherited remotePhoneNumberCheck.
	 */
	public void validatePhoneOrCode() {
		if (validate()) {
			remotePhoneNumberCheck(mPhone);
			
		}
	}

	/**
	 * Used here only to post delayed Runnables; handleMessage ignores every message.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			default:
				break;
			}
		}
	};


}
