/*
 * Shows the detail screen for one direct-message thread and lets the user manage it: list its
 * members, add or remove members, rename it, pin or unpin it, and leave it. onCreate finds the
 * views, then initViewValue reads the thread id and title from the launching intent, picks the
 * displayed title from the local store, and calls loadDatas. On a successful load, loadDatas fills
 * datas, and initUser builds the grid and attaches the listeners through initEvent. Each server
 * request reuses the mProgressDialog field. Outcomes the caller should see (rename, new members,
 * leaving) are written into the activity result by returnValue.
 */
package com.melvenix.android.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melvenix.android.config.RuntimeConfig;
import com.melvenix.android.dao.DirectMessageLionHelper;
import com.melvenix.android.domain.DataHolder;
import com.melvenix.android.domain.DirectMessageLion;
import com.melvenix.android.domain.User;
import com.melvenix.android.exception.WeiboException;
import com.melvenix.android.network.GJHttpCallBack;
import com.melvenix.android.network.HttpClientKDCommonGetPacket;
import com.melvenix.android.network.HttpClientKDCommonPostPacket;
import com.melvenix.android.network.HttpManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.packet.dm.MessageBusinessPacket;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.activity.GetContactListActivity;
import com.melvenix.android.ui.adapter.MessageDetailImageAdapter;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.AndroidUtils;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.Utils;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.ui.EContactApplication;

import java.util.ArrayList;
import java.util.List;

public class SessionDetailFragment extends SwipeBackActivity {

	/**
	 * Request code for the contact picker started by pickPerson; onActivityResult matches on it.
	 */
	public final static int EXECUTORREQUEST = 14;
	public final static int EXECUTORRESULT = 24;
	/**
	 * Used both as the number of grid columns and as the maximum number of avatar URLs collected
	 * by updateImageUrl.
	 */
	private final static int ITEMCOUNT = 4;

	private EditText mEditText;
	private ProgressDialog mProgressDialog;
	private Dialog mAlertDialog;
	private Dialog mTitleDialog;
	private MessageDetailImageAdapter iAdapter;

	/**
	 * Parsed from the server response in loadDatas; its membership and ownership flags decide
	 * which tiles and controls appear.
	 */
	private DirectMessageLion mOrgDirectMessageLion;
	/**
	 * Comes from the picker result and is passed back to the caller under "obj".
	 */
	private DirectMessageLion mNewDirectMessageLion;
	/**
	 * Profile image URLs of the first few members, returned under "hds".
	 */
	private ArrayList<String> userSelectedUrl;

	/**
	 * Set only after a rename succeeds, so returnValue adds "tne" only when the title really
	 * changed.
	 */
	private String mNewTitle;

	private String title="";
	/**
	 * Grid items shared by reference with the adapter: type 0 is a member, type 1 the add tile,
	 * type 2 the delete tile. Any change must be followed by notifyDataSetChanged.
	 */
	private ArrayList<DataHolder> datas = new ArrayList<DataHolder>();
	private String thread_id="";
	private int size=0;
	/**
	 * Set after a successful leave and reported as "is_quit".
	 */
	private boolean isQuit = false;
	/**
	 * Static, so the value persists across instances and can be set from outside this screen; it
	 * is flipped only when a pin or unpin request succeeds.
	 */
	public static boolean isTop = false;
	
	private RelativeLayout title_layout;
	private TextView logout;
	private ImageView iv_thread_top;
	private GridView gridview;
	private TextView mTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.session_detail);
		initFindViews();
		initViewValue();
	}
	
	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		mTitleBar.setTopTitle(getString(R.string.duanyouxinxi));
		mTitleBar.setRightBtnStatus(View.INVISIBLE);
		
		mTitleBar.setTopLeftClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initFindViews() {
		title_layout = (RelativeLayout) findViewById(R.id.title_layout);
		mTextView = (TextView) findViewById(com.melvenix.lib.R.id.title);
		logout = (TextView) findViewById(R.id.logout_thread);
		iv_thread_top = (ImageView) findViewById(R.id.iv_thread_top);
		// Created in code rather than found in the layout because it is the content view of the
		// rename dialog, which is built once and reuses this editor.
		mEditText = new EditText(this);
		
	}

	private void initViewValue() {
		// "tne" carries the initial title and "tid" the thread id that every request below uses.
		title = getIntent().getStringExtra("tne");
		thread_id = getIntent().getStringExtra("tid");
		DirectMessageLionHelper directMessageLionHelper = new DirectMessageLionHelper(getApplicationContext());
        // If the thread is stored locally, a default-subject thread shows a fixed string and a
        // multi-person thread shows its stored subject; otherwise the title from the intent stays.
        DirectMessageLion directMessageLion = directMessageLionHelper.queryService(thread_id);
        if(directMessageLion != null) {
            if(directMessageLion.isDefaultSub()) {
                title = EContactApplication.getInstance().getString(R.string.short_emails);
            }else {
                if(directMessageLion.isMulti()) {
                    title = directMessageLion.subject;
                }
            }
        }
		setIsTop();
		mTextView.setText(title);
		// The grid and all its listeners are set up only when this load succeeds, so before then
		// taps on the title row or leave button do nothing.
		loadDatas();
	}

	private void setIsTop(){
		if(isTop){
			iv_thread_top.setImageResource(R.drawable.sign_switch_on_normal);
		}else{
			iv_thread_top.setImageResource(R.drawable.sign_switch_off_normal);
		}
	}
	
	/**
	 * Called from initUser after each successful load, when gridview and iAdapter already exist.
	 */
	private void initEvent() {
		gridview.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touching the grid leaves delete mode. The event is still passed to the view's
				// own handler so the cell click goes through.
				if(event.getAction() == MotionEvent.ACTION_DOWN)
				{
					iAdapter.setDel(false);
					iAdapter.notifyDataSetChanged();
				}
				return v.onTouchEvent(event);
			}
		});
		title_layout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {

				showUpdateTitleDialog();
				
			}
		});
		logout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				logoutDialog();
				
			}
		});
		
		findViewById(R.id.rl_thread_top).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				mProgressDialog = new ProgressDialog(SessionDetailFragment.this);
				mProgressDialog.show();
				HttpClientKDCommonPostPacket packet;
				// The request is chosen from the current pin state, but the state is flipped only
				// in onSuccess, so a failed request leaves the toggle unchanged.
				if(isTop){
					packet=  MessageBusinessPacket.CancelTopDirectMessagesLionByThreadId(thread_id,RuntimeConfig.getUser().getId());
				}else{
					packet=  MessageBusinessPacket.TopDirectMessagesLionByThreadId(thread_id,RuntimeConfig.getUser().getId());
				}
				HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(packet, SessionDetailFragment.this, new GJHttpCallBack<HttpClientKDCommonPostPacket>() {
					@Override
					public void onSuccess(int Id, HttpClientKDCommonPostPacket packet) {
						isTop = !isTop;
						setIsTop();
						// Other screens listening for this action learn which thread's pin state
						// changed.
						Intent intent = new Intent("com.melvenix.thread.topresult");
		                intent.putExtra("tid", thread_id);
						sendBroadcast(intent);
						mProgressDialog.cancel();
					}
					@Override
					public void onFail(int Id, HttpClientKDCommonPostPacket packet, AbsException exception) {
						ToastUtils.showMessage(SessionDetailFragment.this, getString(R.string.caozuoshibai));
						mProgressDialog.cancel();
					}
				});
			}
		});

	}
	
	/**
	 * The current items, tiles included, go to the picker as "dm_selected"; the picked users come
	 * back in onActivityResult.
	 */
	private void pickPerson(){
		Intent intent = new Intent(this, GetContactListActivity.class);
		intent.putExtra("thread_id", thread_id);
		intent.putExtra("dm_selected", datas);
		intent.putExtra("type", "private");
		startActivityForResult(intent, EXECUTORREQUEST);
	}

	private void loadDatas() {

		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage(getString(R.string.zhengzaihuoquduanyouxinxiqingshaohou));
		// The dialog can't be dismissed by tapping outside, so it stays up until one of the
		// callbacks below dismisses it.
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.show();
		HttpClientKDCommonGetPacket packet = MessageBusinessPacket.getDirectMessagesLionByThreadId(thread_id);
		HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(packet, this, new GJHttpCallBack<HttpClientKDCommonGetPacket>() {
			
			@Override
			public void onSuccess(int Id, HttpClientKDCommonGetPacket packet) {
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				try {
					mOrgDirectMessageLion = new DirectMessageLion(packet.mJsonObject);
					if(mOrgDirectMessageLion != null) {
						// Rebuilds the list as members in server order, then the add tile, then
						// the delete tile only when the user owns a multi-person thread. For
						// example, 3 members in an owned group gives 5 items.
						datas.clear();
						DataHolder data;
						for(User u : mOrgDirectMessageLion.userMemberList) {
							data = new DataHolder();
							data.type = 0;
							data.user = u;
							datas.add(data);
						}
						data = new DataHolder();
						data.type = 1;
						data.user = null;
						datas.add(data);
						if(mOrgDirectMessageLion.isMyThread && mOrgDirectMessageLion.isMulti()) {
							DataHolder data1 = new DataHolder();
							data1.type = 2;
							data1.user = null;
							datas.add(data1);
						}

						// size takes the full item count, tiles included.
						size = datas.size();
						initUser();
						updateImageUrl();
					}
				} catch (WeiboException e) {
					ToastUtils.showMessage(getApplicationContext(),
							getString(R.string.huoquduanyouchengyuanshibai), Toast.LENGTH_SHORT);
				}
			}
			
			@Override
			public void onFail(int Id, HttpClientKDCommonGetPacket packet, AbsException exception) {
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				ToastUtils.showMessage(getApplicationContext(),
						getString(R.string.huoquduanyouchengyuanshibai), Toast.LENGTH_SHORT);
			}
		});
	}
	
	/**
	 * Creates a new adapter each time it runs. The rename row and leave button show only for
	 * multi-person threads.
	 */
	private void initUser(){
		
		gridview = (GridView) findViewById(R.id.gridview);
		iAdapter = new MessageDetailImageAdapter(this, datas);
		iAdapter.setOnListener(mClickListener);
		gridview.setAdapter(iAdapter);
		gridview.setVerticalSpacing(10);
		gridview.setNumColumns(ITEMCOUNT);
		if(mOrgDirectMessageLion != null && mOrgDirectMessageLion.isMulti() ) {
			title_layout.setVisibility(View.VISIBLE);
			logout.setVisibility(View.VISIBLE);
		}else{//单聊     
			title_layout.setVisibility(View.GONE);
			logout.setVisibility(View.GONE);
		}
		initGridViewHeight();
		initEvent();
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a confirmed pick that returns data is handled here; every other result goes
		// straight to super.
		if(requestCode == EXECUTORREQUEST && resultCode == Activity.RESULT_OK && data != null){
			String temp = data.getStringExtra("result_thread_id");
			mNewDirectMessageLion = (DirectMessageLion) data.getSerializableExtra("obj");
			// A non-empty returned thread id replaces the current one, so later requests and the
			// result target it.
			if (!Utils.isEmptyString(temp)) {
				this.thread_id = temp;
			}
			@SuppressWarnings("unchecked")
			List<User> userSelected = (List<User>) data.getSerializableExtra("result");
			
			// Drops users who are already members. After a removal, i is stepped back so the
			// element that moved into slot i is still checked. For example, with picks [A, B]
			// where A is a member, A is removed at i=0, i becomes -1 and then 0, and B is checked
			// next.
			for (int i = 0; i < userSelected.size(); i++) {
				boolean exists = false;
				for (DataHolder eData : datas) {
					if (eData.user != null && userSelected.get(i).id.equals(eData.user.id)) {
						exists = true;
						break;
					}
				}
				// skip users that are already members
				if (exists) {
					userSelected.remove(i);
					i--;
					continue;
				}
				DataHolder tData = new DataHolder();
				tData.type = 0;
				tData.user = userSelected.get(i);
				// New members go in at index 0, so they appear before existing ones in reverse
				// pick order, and the tiles stay at the end.
				datas.add(0, tData);
			}
			
			// iAdapter is null if the initial load never succeeded; then only datas changes and no
			// grid is refreshed.
			if(iAdapter != null) {
				iAdapter.notifyDataSetChanged();
				initGridViewHeight();
			}
			returnValue();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Sizes the grid so it shows every row without scrolling: rows = ceil(items / 4), height =
	 * 89dp per row + 6dp. For example, 5 items gives 2 rows, so 184dp.
	 */
	private void initGridViewHeight(){
		int count = 0;
		if(datas!=null){
			 if(datas.size() % ITEMCOUNT == 0){
				 count = datas.size()/ITEMCOUNT;
			 }else{
				 count = (datas.size()/ITEMCOUNT)+1;
			 }
		}
		int heigh = AndroidUtils.Screen.dp2pix(89f)*count+AndroidUtils.Screen.dp2pix(6f);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,heigh);
		gridview.setLayoutParams(params);
	}

	private void showUpdateTitleDialog() {
		// The editor is refilled with the current title each time, even though the dialog is
		// created only on the first call.
		mEditText.setText(title);
		if(mTitleDialog == null) {
			mTitleDialog = new AlertDialog.Builder(SessionDetailFragment.this)
			.setTitle(R.string.duanyoubiaoti)
			.setView(mEditText)
			.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					updateThreadTitle();
				}
			})
			.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			})
			.create();
		}
		mTitleDialog.show();
	}

	private void updateThreadTitle() {
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage(getString(R.string.zhengzaixiugaiduanyoubiaoti));
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.show();
		// The edited text replaces title before the request is sent, and onSuccess shows that
		// value.
		title = mEditText.getText().toString();
		
		HttpClientKDCommonPostPacket packet = MessageBusinessPacket.updateDirectMessageSubject(thread_id, title);
		HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(packet, this, new GJHttpCallBack<HttpClientKDCommonPostPacket>() {
			
			@Override
			public void onSuccess(int Id, HttpClientKDCommonPostPacket packet) {
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				mTextView.setText(title);
				mNewTitle = title;
				returnValue();
			}
			
			@Override
			public void onFail(int Id, HttpClientKDCommonPostPacket packet, AbsException exception) {
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				exception.printStackTrace();
				ToastUtils.showMessage(getApplicationContext(), getString(R.string.xiugaiduanyoubiaotishibai), Toast.LENGTH_SHORT);
			}
		});
	}

	/**
	 * Records the result without finishing, so the last call before the screen closes decides what
	 * the caller gets. "is_quit" and "tid" are always set; the other extras only when they hold
	 * something.
	 */
	private void returnValue() {
		Intent intent = new Intent();
		intent.putExtra("is_quit", isQuit);
		intent.putExtra("tid", thread_id);
		if(!Utils.isEmptyString(mNewTitle)) {
			intent.putExtra("tne", title);
		}
		if (userSelectedUrl != null && userSelectedUrl.size() > 0) {
			intent.putExtra("hds", userSelectedUrl);
		}
		if(mNewDirectMessageLion != null) {
			intent.putExtra("obj", mNewDirectMessageLion);
		}
		setResult(Activity.RESULT_OK, intent);
	}
	
	/**
	 * Walks datas in order and skips tiles, whose user is null, keeping at most ITEMCOUNT URLs.
	 * For example, 6 members gives the first 4 members' URLs.
	 */
	private void updateImageUrl(){
		userSelectedUrl = new ArrayList<String>();
		for(int i=0;i<datas.size();i++){
			User user = datas.get(i).user;
			if(user!=null){
				userSelectedUrl.add(user.profileImageUrl);
				if(userSelectedUrl.size()>=ITEMCOUNT){
					return;
				}
			}
		}
	}
	
	private void logoutDialog(){
		// Closes any open progress or confirmation dialog before a new confirmation replaces
		// mAlertDialog.
		if(mProgressDialog!=null && mProgressDialog.isShowing()){
			mProgressDialog.dismiss();
		}
		if(mAlertDialog!=null && mAlertDialog.isShowing()){
			mAlertDialog.dismiss();
		}
		
		mAlertDialog = new AlertDialog.Builder(SessionDetailFragment.this)
		.setMessage(R.string.tuichuhoubuzaijieshou)
		.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(mAlertDialog!=null && mAlertDialog.isShowing()){
					mAlertDialog.dismiss();
				}
			}
		})
		.setPositiveButton(R.string.exit, new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(mAlertDialog!=null && mAlertDialog.isShowing()){
					mAlertDialog.dismiss();
				}
				logoutThread();
			}
		})
		.create();
		mAlertDialog.show();
	}
	
	/**
	 * On success, marks the thread as left, records the result, then finishes, so the caller
	 * receives "is_quit" set to true.
	 */
	private void logoutThread(){
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage(getString(R.string.zhengzaituichugaiduanyou));
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.show();
		
		HttpClientKDCommonPostPacket packet = MessageBusinessPacket.logoutThread(thread_id);
		HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(packet, this, new GJHttpCallBack<HttpClientKDCommonPostPacket>() {
			
			@Override
			public void onSuccess(int Id, HttpClientKDCommonPostPacket packet) {
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				ToastUtils.showMessage(SessionDetailFragment.this, getString(R.string.tuichuduanyouchenggong), Toast.LENGTH_SHORT);
				isQuit = true;
				returnValue();
				SessionDetailFragment.this.finish();
			}
			
			@Override
			public void onFail(int Id, HttpClientKDCommonPostPacket packet, AbsException exception) {
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				// The failure is cast to WeiboException and handed to
				// MessageFragment.MessageErrorCatch first; the generic toast shows only when that
				// returns false.
				if (!MessageFragment.MessageErrorCatch(SessionDetailFragment.this, (WeiboException) (exception))) {
					ToastUtils.showMessage(getApplicationContext(), getString(R.string.tuichuduanyoushibai), Toast.LENGTH_SHORT);
				}
			}
		});
	}
	
	/**
	 * position is the grid index at tap time and is removed from datas only after the server
	 * confirms the removal.
	 */
	private void kickParticipant(String user_id,final int position){
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage(getString(R.string.shanchuduanyouchengyuan));
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.show();
		
		HttpClientKDCommonPostPacket packet = MessageBusinessPacket.kickParticipant(thread_id,user_id);
		HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(packet, this, new GJHttpCallBack<HttpClientKDCommonPostPacket>() {
			
			@Override
			public void onSuccess(int Id, HttpClientKDCommonPostPacket packet) {
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				ToastUtils.showMessage(SessionDetailFragment.this, getString(R.string.shanchuduanyouchengyuanchenggong), Toast.LENGTH_SHORT);
				datas.remove(position);
				iAdapter.notifyDataSetChanged();
			}
			
			@Override
			public void onFail(int Id, HttpClientKDCommonPostPacket packet, AbsException exception) {
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				if (!MessageFragment.MessageErrorCatch(SessionDetailFragment.this, (WeiboException) (exception))) {
					ToastUtils.showMessage(getApplicationContext(), getString(R.string.shanchuduanyouchengyuanshibai), Toast.LENGTH_SHORT);
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Attached to every cell by the adapter; the view's tag holds the cell's position in datas.
	 * The add tile opens the picker, the delete tile turns on delete mode, and a member cell
	 * either removes that member or opens their profile.
	 */
	OnClickListener mClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			MessageDetailImageAdapter.Private_Detail_UserViewHolder holder = (MessageDetailImageAdapter.Private_Detail_UserViewHolder) v.getTag();
			DataHolder data = datas.get(holder.position);
			if(data != null) {
				if(data.type == 1) {
					pickPerson();
				} else if(data.type == 2) {
					iAdapter.setDel(true);
					iAdapter.notifyDataSetChanged();
				} else {
					if (iAdapter.isDel()) {
						String user_id = ((User) data.user).id;
						// In delete mode a member can't be removed when either id is empty or the
						// member is the current user; a toast explains instead.
						if (Utils.isEmptyString(user_id) || Utils.isEmptyString(RuntimeConfig.getUser().id)
								|| user_id.equals(RuntimeConfig.getUser().id)) {
							ToastUtils.showMessage(getApplicationContext(),
									getString(R.string.bunengshanchuchengyuan), Toast.LENGTH_SHORT);
						} else {
							kickParticipant(user_id, holder.position);
						}
					} else {
						Intent intent = new Intent();
						intent.setClass(SessionDetailFragment.this,UserInfoFragmentActivity.class);
						// Outside delete mode a member tap opens that user's profile through
						// ActivityIntentTools.
						ActivityIntentTools.gotoUserInfoActivity(SessionDetailFragment.this,data.user);
					}
				}
			}
		}
	};
	
	
}
