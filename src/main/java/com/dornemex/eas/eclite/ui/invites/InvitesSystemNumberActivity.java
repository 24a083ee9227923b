/*
 * Lists the device's mobile-number contacts in an alphabet-indexed list, lets the user pick people
 * into a horizontal strip of name chips, and sends the picked numbers to the server as an SMS
 * invitation that carries an invite link. onCreate requests the link and starts a background load
 * into mLocalList, which onPostExecute copies into mDatas, the list the adapter shows. Typing runs
 * a contact query on a worker thread, and its result reaches the main thread through handler. The
 * selection lives in mSelectedDatas and is mirrored in each row's checked flag by getCombineList
 * and in chips keyed by id plus number. Search reuses PHONES_PROJECTION, so it depends on the
 * initial load having set it.
 */
package com.dornemex.eas.eclite.ui.invites;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AlphabetIndexer;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvenix.android.network.GJHttpCallBack;
import com.melvenix.android.network.HttpClientKDCommonGetPacket;
import com.melvenix.android.network.HttpManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.packet.common.CommonBusinessPacket;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.LoadingDialog;
import com.melvenix.android.util.TrackUtil;
import com.dornemex.eas.eclite.commons.adapter.PhonePeopleAdapter;
import com.dornemex.eas.eclite.commons.adapter.PhonePeopleNameAdapter;
import com.dornemex.eas.eclite.message.openserver.OpenResponse;
import com.dornemex.eas.eclite.message.openserver.PhoneInvitesRequest;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.PhonePeople;
import com.dornemex.eas.eclite.support.lib.DialogFactory;
import com.dornemex.eas.eclite.support.net.NetInterface;
import com.dornemex.eas.eclite.support.net.Response;
import com.dornemex.eas.eclite.ui.R;
import com.dornemex.eas.eclite.ui.async.AsynCallback;
import com.dornemex.eas.eclite.ui.utils.AndroidUtils;
import com.dornemex.eas.eclite.ui.utils.StringUtils;
import com.dornemex.eas.eclite.ui.utils.T;
import com.dornemex.emp.shell.module.ShellContextParamsModule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InvitesSystemNumberActivity extends SwipeBackActivity
		implements AdapterView.OnItemClickListener, TextView.OnEditorActionListener {

	static final int OPERATION_EDIT_CLREAN = 17;
	/**
	 * Values of msg.what for handler: 18 shows the success dialog after a send and 20 toasts the
	 * String in msg.obj; the handler also reacts to 0 (search failed) and 1 (refresh the list).
	 */
	static final int OPERATION_ALERT_DIALOG = 18;
	static final int OPERATION_SMS_TOAST = 20;
	//UI
	ImageView alphabetButton;
	RelativeLayout sectionToastLayout;
	TextView sectionToastText;
	private AlphabetIndexer indexer;
	TextView tvTemp = null;
	/**
	 * Chip views keyed by contact id concatenated with number, so removeTextView can find the chip
	 * of a person unchecked in the list.
	 */
	private HashMap<String, TextView> views = new HashMap<String, TextView>();

	AbsListView.LayoutParams frParam;
	LayoutInflater inflate;
	Button btnFinish;
	EditText txtSearch;
	TextView txt_local;

	//data
	ArrayList<PhonePeople> mSelectedDatas = null;
	/**
	 * Every mobile contact from the initial load; the base list that is restored when the search
	 * text is cleared.
	 */
	List<PhonePeople> mLocalList;
	List<PhonePeople> mTeamInvitedList;
	private ListView mListView;
	private LinearLayout layout_grid;
	HorizontalScrollView scrollView;
	PhonePeopleAdapter adapter = null;
	PhonePeopleNameAdapter nameAdapter = null;
	boolean isFooterExits = false;
	/**
	 * Rows the adapter shows, replaced by getCombineList or refilled in onPostExecute; it may hold
	 * a null entry used as a separator before the team invited rows.
	 */
	List<PhonePeople> mDatas;
	List<PhonePeople> mQueryDatas;
	List<String> all_array = new ArrayList<String>();
	/**
	 * 27 section letters shared by AlphabetIndexer and the touch strip; index 0, '#', collects
	 * names whose key is not A–Z, matching what getSortKey returns.
	 */
	private String alphabet = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	private LinearLayout loadingLayout;
	/**
	 * Column positions in PHONES_PROJECTION; position 3 holds either phonebook_label or the
	 * primary sort key, depending on which query succeeded.
	 */
	private static final int PHONES_DISPLAY_NAME_INDEX = 0;
	private static final int PHONES_NUMBER_INDEX = 1;
	private static final int PHONES_CONTACT_ID_INDEX = 2;
	private static final int PHONES_CONTACT_NAME_SORT_KEY = 3;
	private static String[] PHONES_PROJECTION;

	private ShellContextParamsModule shellContext = ShellContextParamsModule.getInstance();

	/**
	 * Runs on the main thread; the search thread and the network callback post here, so view
	 * changes happen on the UI thread. Every message first hides the loading overlay that
	 * searchContactByNameOrNumber shows.
	 */
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			loadingLayout.setVisibility(View.GONE);
			switch (msg.what) {
				case 0:
					T.showShort(InvitesSystemNumberActivity.this, "获取通讯录权限失败");
					break;
				case 1:
					InvitesSystemNumberActivity.this.notifyDataSetChanged();
					break;
				case OPERATION_SMS_TOAST:
					String error = (String) msg.obj;
					T.showShort(InvitesSystemNumberActivity.this, error);
					break;
				case OPERATION_ALERT_DIALOG:
					View warp = LayoutInflater.from(InvitesSystemNumberActivity.this).inflate(R.layout.invites_success, null);
					android.app.AlertDialog.Builder adb = DialogFactory.getAlertDialogBuilder(InvitesSystemNumberActivity.this);
					adb.setView(warp).show();
					// After a successful send the selection and chips are cleared and mDatas is
					// rebuilt so no row stays checked; the button then reads a count of 0.
					mSelectedDatas.clear();
					layout_grid.removeAllViews();
					getCombineList(mDatas, mSelectedDatas);
					notifyDataSetChanged();
					setTextCount();
					traceToUmeng("通讯录");
					break;
			}
		}
	};
	/**
	 * Approval flag sent with the invite URL request; onCreate replaces it with the intent extra,
	 * which is null when the extra is absent.
	 */
	private String isInvitationApprove = "1";

	/**
	 * Requests the invite link that sendSMS attaches. Until onSuccess runs, or when data has no
	 * url, inviteUrl stays null; optString gives an empty string for a missing url key.
	 */
	private void getInitesUrl(String ticket){
		LoadingDialog.getInstance().showLoading(this, "正在加载，请稍后");

		String eid = Me.get().open_eid;
		String openId = Me.get().openId;

		HttpClientKDCommonGetPacket p = CommonBusinessPacket.getInviteUrl(openId, eid,isInvitationApprove,source_type);
		HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(p, this, new GJHttpCallBack<HttpClientKDCommonGetPacket>() {
			@Override
			public void onSuccess(int Id, HttpClientKDCommonGetPacket packet) {
				LoadingDialog.getInstance().dismissLoading();
				JSONObject json = packet.mJsonObject;
				boolean success = json.optBoolean("success");
				if(success){
					JSONObject jb;
					try {
						jb = (JSONObject) json.get("data");
						inviteUrl = jb.optString("url");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					// A reply with success false is handled the same way as a network failure.
					getUrlFail();
				}
			}

			@Override
			public void onFail(int Id, HttpClientKDCommonGetPacket packet,
					AbsException exception) {
				LoadingDialog.getInstance().dismissLoading();
				getUrlFail();
			}
		});
	}
	
	/**
	 * Acknowledging this dialog finishes the whole activity, not only the dialog.
	 */
	private void getUrlFail(){
		AlertDialog dialog = new AlertDialog.Builder(this)
        .setMessage("抱歉，生成邀请链接失败！")
        .setPositiveButton("我知道了", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
            	finish();
            }
        }).create();
        dialog.show();
	}
	
	/**
	 * 短信邀请使用
	 */
	private String inviteUrl = null;
	private String source_type = "2";

	/*****************************         Lifecycle event    -- start               *******************************/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		isInvitationApprove = intent.getStringExtra("key_isinvitation_approve");

		// Views must be found before events and values use them; initViewsValue starts the contact
		// load, whose completion calls notifyDataSetChanged on mListView.
		setContentView(R.layout.eclite_all_phone_contact_timeline);
		initFindViews();
		initViewsEvent();
		initViewsValue();
		getInitesUrl("123");
	}

	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		mTitleBar.setRightBtnStatus(View.INVISIBLE);
		mTitleBar.setTopTitle("邀请手机联系人");
		mTitleBar.setTopLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();	
	}

	public void initFindViews() {
		scrollView = (HorizontalScrollView) findViewById(R.id.scrollView);
		btnFinish = (Button) findViewById(R.id.finish);
		alphabetButton = (ImageView) findViewById(R.id.alphabetButton);
		layout_grid = (LinearLayout) findViewById(R.id.layout_grid);
		sectionToastText = (TextView) findViewById(R.id.section_toast_text);
		sectionToastLayout = (RelativeLayout) findViewById(R.id.section_toast_layout);
		mListView = (ListView) findViewById(R.id.listview);
		inflate = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		txtSearch = (EditText) findViewById(R.id.txtSearchedit);
		txtSearch.setHint("");
		txt_local = (TextView) findViewById(R.id.txt_local);
		loadingLayout = (LinearLayout) findViewById(R.id.loadingLayout);
		txt_local.setVisibility(View.GONE);
	}

	public void initViewsValue() {
		// The selection must exist before initBottomLayout and setTextCount read it;
		// startGetLocalContacts(false) skips merging any team invited list.
		mSelectedDatas = new ArrayList<PhonePeople>();
		// 初始化已经选择的人
		initBottomLayout();
		setTextCount();
		startGetLocalContacts(false);
	}

	public void initViewsEvent() {
		mListView.setOnItemClickListener(this);
		btnFinish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendSMS(mSelectedDatas);
			}
		});
		txtSearch.setOnEditorActionListener(this);
		txtSearch.addTextChangedListener(mTextWatcher);
		txtSearch.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent arg1) {
				arg1.getAction();
				// Returning false leaves the touch to the EditText's default handling, so focus
				// and the keyboard still work.
				return false;
			}
		});
	}

	/**
	 * The first call creates the adapter; later calls hand it the current mDatas again, because
	 * getCombineList replaces mDatas with a new list object rather than editing it.
	 */
	public void notifyDataSetChanged() {
		if (adapter == null) {
			loadListView();
		} else {
			adapter.setDataSet(mDatas);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * The alphabet strip is wired only when this first load has rows, otherwise hidden; since this
	 * runs only while adapter is null, later data never revisits that choice.
	 */
	private void loadListView(){
		adapter = new PhonePeopleAdapter(this, mDatas);
		if(mDatas!=null && mDatas.size()>0){
			setAlpabetListener();
		}else{
			alphabetButton.setVisibility(View.GONE);
		}
		mListView.setAdapter(adapter);
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		String content = txtSearch.getText().toString();
		mQueryDatas = null;

		switch (actionId) {
			case EditorInfo.IME_NULL:
				// 键盘回车键抬起时搜索
				if (actionId == EditorInfo.IME_NULL && event.getAction() == KeyEvent.ACTION_UP
						&& !StringUtils.isBlank(txtSearch.getText().toString())) {
					searchContactByNameOrNumber(txtSearch.getText().toString());
				}
				break;
			case EditorInfo.IME_ACTION_SEARCH:
				if (!StringUtils.isBlank(content)) {
					searchContactByNameOrNumber(content);
				}
				break;
		}
		return true;
	}

	/**
	 * Every edit either searches or, when the text is blank, restores the full local list with
	 * selected people still checked.
	 */
	private TextWatcher mTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
									  int arg3) {
		}

		@Override
		public void afterTextChanged(Editable arg0) {
			String input = arg0.toString();
			if (StringUtils.isBlank(input)) {
				getCombineList(mLocalList, mSelectedDatas);
				notifyDataSetChanged();
			} else {
				mQueryDatas = null;
				searchContactByNameOrNumber(input);
			}
		}
	};

	/**
	 * Search contact people(s) and phone number may be matched
	 * @param :mContent
	 * @param :key
	 */
	private void getPhoneContactsByName(Context mContent,final String key) {
		ContentResolver resolver = mContent.getContentResolver();

		// SQL LIKE on the display name or data1, the Phone.NUMBER column; key "138" becomes
		// "%138%" and matches any name or number containing it.
		String selection = "display_name like ? or data1 like ?";
		String[] selectionArgs = new String[]{"%" + key + "%", "%" + key + "%"};
		List<PhonePeople> queryDatas = null;

		Cursor phoneCursor = resolver.query(
				Phone.CONTENT_URI,
				PHONES_PROJECTION,
				selection, selectionArgs,
				Phone.SORT_KEY_PRIMARY+" COLLATE LOCALIZED asc");

		if (phoneCursor != null) {

			while (phoneCursor.moveToNext()) {
				String phoneNumber = phoneCursor
						.getString(PHONES_NUMBER_INDEX);

				if (StringUtils.isBlank(phoneNumber))
					continue;
				PhonePeople pp = new PhonePeople();
				String id = phoneCursor.getLong(PHONES_CONTACT_ID_INDEX) + "";
				pp.setId(id);

				String contactName = phoneCursor
						.getString(PHONES_DISPLAY_NAME_INDEX);
				pp.setName(contactName);

				String sortKey = getSortKey(phoneCursor.getString(PHONES_CONTACT_NAME_SORT_KEY));
				pp.setSort_key(sortKey);
				pp.setNumber(phoneNumber);
				pp.setChecked(false);
				if (queryDatas == null)
					queryDatas = new ArrayList<PhonePeople>();
				queryDatas.add(pp);
			}

			// Posted to the main looper before searchContactByNameOrNumber sends message 1; one
			// looper runs them in order, so mDatas is rebuilt before the handler refreshes the
			// adapter. No matching rows leaves result null and mDatas empty.
			final List<PhonePeople> result = queryDatas;
			handler.post(new Runnable() {
				public void run() {
					mQueryDatas = result;
					getCombineList(mQueryDatas, mSelectedDatas);
				}
			});

			phoneCursor.close();

		}
	}

	/**
	 * Each call starts its own thread; an exception sends 0, which shows the permission toast, and
	 * either outcome reaches the handler, which hides the overlay.
	 */
	private void searchContactByNameOrNumber(final String key) {
		loadingLayout.setVisibility(View.VISIBLE);
		Thread thread = new Thread(new Runnable() {
			public void run() {
				Message msg = Message.obtain();
				try {
					getPhoneContactsByName(InvitesSystemNumberActivity.this, key);
					msg.what = 1;
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = 0;
				} finally {
					InvitesSystemNumberActivity.this.handler.sendMessage(msg);
				}
			}
		});
		thread.start();

	}

	/**
	 * 初始化已选择的人
	 */
	private void initBottomLayout() {
		// Adds a chip for each person already selected; with an empty selection nothing is shown.
		if (mSelectedDatas == null || mSelectedDatas.size() <= 0)
			return;
		// 添加textview
		for (PhonePeople pp : mSelectedDatas) {
			addTextView(pp);
		}
	}

	/**
	 * Get The number which has selected .
	 */
	private void setTextCount() {
		int size = 0;
		if (mSelectedDatas != null && mSelectedDatas.size() > 0) {
			size = mSelectedDatas.size();
		}
		// Button label shows the selection size, for example three picks give "邀请(3)".
		btnFinish.setText("邀请(" + size + ")");
	}

	/**
	 * Add a choosed peoPle to bottom panel.
	 * @param :pp
	 */
	private void addTextView(final PhonePeople pp) {
		// Same key format as removeTextView and the views map, so a chip can be found again from
		// the person.
		String key = pp.getId() + pp.getNumber();
		View customerView = inflate.inflate(
				R.layout.eclite_phone_contact_choose_item, null);
		TextView name = (TextView) customerView
				.findViewById(R.id.screen_name);
		name.setText(pp.getName());
		name.setTag(pp.getId() + pp.getNumber());
		name.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicking a chip deselects the person; getCombineList then rebuilds from the
				// current mDatas, clearing that row's checkmark.
				deleteSelectedPerson(pp);
				layout_grid.removeView(v);
				getCombineList(mDatas, mSelectedDatas);
				notifyDataSetChanged();
				setTextCount();
			}
		});
		views.put(key, name);
		layout_grid.addView(name);
		//设置间隔
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) name.getLayoutParams();
		params.setMargins(10, 0, 0, 0);
		name.setLayoutParams(params);
		// The new chip is not laid out yet when added, so after the immediate scrollBy a 50 ms
		// delayed fullScroll moves the strip to its right end, bringing the newest chip into view.
		int[] location = new int[2];
		name.getLocationOnScreen(location);
		int lay_width = name.getLayoutParams().width;
		int lay_height = name.getLayoutParams().height;
		int x = location[0];
		int y = location[1];
		scrollView.scrollBy(lay_width + x, lay_height + y);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				scrollView.fullScroll(View.FOCUS_RIGHT);
			}
		}, 50L);
	}
	/**
	 * delete a choosed peoPle from bottom panel.
	 * @param :pp
	 */
	private void removeTextView(PhonePeople pp) {
		String key = pp.getId() + pp.getNumber();
		TextView name = views.get(key);
		if (null != name) {
			layout_grid.removeView(name);
		}
	}

	/**
	 * 从已选择的人中移除
	 * @param :pp
	 */
	private void deleteSelectedPerson(PhonePeople pp) {
		// Removal first tries equals; if the row is a different instance, such as one from a
		// search result, it falls back to matching id and number and removes only the first match.
		if (mSelectedDatas == null || pp == null)
			return;
		if (mSelectedDatas.contains(pp))
			mSelectedDatas.remove(pp);
		else {
			for (int i = 0; i < mSelectedDatas.size(); i++) {
				if (pp.getId().equals(mSelectedDatas.get(i).getId())
						&& pp.getNumber().equals(
						mSelectedDatas.get(i).getNumber())) {
					mSelectedDatas.remove(i);
					return;
				}
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		if (arg0.equals(mListView)) {
			// Header views shift list positions, so subtracting their count gives the adapter
			// index. Null separator rows and already invited rows are ignored.
			PhonePeople pp = (PhonePeople) adapter.getItem(arg2 - mListView.getHeaderViewsCount());
			if (pp == null) return;

			if(pp.isInvited){
				return;
			}
			if (mSelectedDatas == null)
				mSelectedDatas = new ArrayList<PhonePeople>();
			if (pp.isChecked()) {
				pp.setChecked(false);
				deleteSelectedPerson(pp);
				removeTextView(pp);
			} else {
				pp.setChecked(true);
				mSelectedDatas.add(pp);
				addTextView(pp);
			}
			notifyDataSetChanged();
		}
		// The count is refreshed even when the click came from a list other than mListView.
		setTextCount();
	}

	/**
	 * 字母索引条的触摸监听
	 */
	private void setAlpabetListener() {
		alphabetButton.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				float alphabetHeight = alphabetButton.getHeight();
				float y = event.getY();
				// 0.037037037 is 1/27, so this is y / height × 27, one slot per letter. Example:
				// height 540, y 100 gives 0.185 × 27 = 5, 'E'. Clamping to 0..26 covers drags
				// above or below the strip.
				int sectionPosition = (int) (y / alphabetHeight / 0.037037037f);
				if (sectionPosition < 0) {
					sectionPosition = 0;
				} else if (sectionPosition > 26) {
					sectionPosition = 26;
				}

				String sectionLetter = String.valueOf(alphabet.charAt(sectionPosition));
				int position = 0;
				// indexer comes from getLocalPhoneContacts and returns the first cursor row whose
				// column 3 falls in that section.
				position = indexer.getPositionForSection(sectionPosition);
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						alphabetButton.setImageResource(R.drawable.a_z_click);
						sectionToastLayout.setVisibility(View.VISIBLE);
						sectionToastText.setText(sectionLetter);
						mListView.setSelection(position);
						break;
					case MotionEvent.ACTION_MOVE:
						sectionToastText.setText(sectionLetter);
						mListView.setSelection(position);
						break;
					// Up or cancel restores the normal strip image and hides the letter toast.
					default:
						alphabetButton.setImageResource(R.drawable.a_z);
						sectionToastLayout.setVisibility(View.GONE);
						break;
				}
				return true;
			}
		});
	}

	/*****************************         Utility function -- start               *******************************/


	private String getSortKey(String sortKeyString) {
		int sectionNumber = alphabetButton.getHeight();
		if(sortKeyString!=null&&sortKeyString.length()>0){
			// Only the first character counts: "zhang" gives "Z", while "张" or "3" give "#", as do
			// null or empty keys.
			String s = sortKeyString.substring(0, 1).toUpperCase();
			if(s.matches("[A-Z]")){
				return s;
			}else{
				return "#";
			}
		}else{
			return "#";
		}
	}

	/**
	 * mDatas becomes a new list holding every entry of list1 in order, nulls included; each
	 * entry's checked flag is reset, then set if its id and number match any entry of list2. The
	 * PhonePeople objects are shared, so flags change wherever they are referenced. A null list1
	 * leaves mDatas empty.
	 */
	private void getCombineList(List<PhonePeople> list1,
								List<PhonePeople> list2) {
		mDatas = new ArrayList<PhonePeople>();
		if (list1 != null) {
			for (PhonePeople pp : list1) {
				if (pp != null) {
					pp.setChecked(false);
					if (list2 != null) {
						for (PhonePeople temp : list2) {
							if (pp.getId().equals(temp.getId())
									&& pp.getNumber().equals(temp.getNumber()))
								pp.setChecked(true);
						}
					}
				}
				mDatas.add(pp);
			}
		}
	}

	/**
	 * 去掉已经在创建的组里面的邀请的人
	 */
	private List<PhonePeople> handleInvitedList(List<PhonePeople> tmpLocalData){
		// This local variable shadows the mLocalList field.
		List<PhonePeople> mLocalList;
		if(tmpLocalData!=null && mTeamInvitedList!=null){
			int invitedSize = mTeamInvitedList.size();
			List<PhonePeople> tmpSameList = new ArrayList<PhonePeople>();

			for(PhonePeople pp : tmpLocalData){
				if(pp==null)continue;
				for(int i=0;i<invitedSize;i++){
					PhonePeople temp = mTeamInvitedList.get(i);
					// A number match copies the local contact's name onto the invited entry and
					// collects the local entry for removal.
					if(PhonePeople.ifSameNumber(pp.getNumberFixed(), temp.getNumberFixed())){
						temp.setName(pp.getName());
						mTeamInvitedList.set(i, temp);
						tmpSameList.add(pp);
					}
				}

			}

			if(tmpSameList.size()>0){
				// Removal edits the field's list itself, so matched contacts also drop from
				// mLocalList, the object startGetLocalContacts passes in.
				mLocalList = this.mLocalList;
				mLocalList.removeAll(tmpSameList);
			}else{
				mLocalList = this.mLocalList;
			}

		}else{
			// When either list is null the current mDatas is returned instead.
			mLocalList = mDatas;
		}
		return mLocalList;
	}

	//get phone contaces
	private List<PhonePeople> getLocalPhoneContacts(Context mContent) {
		List<PhonePeople> mLocalContacts = null;
		ContentResolver resolver = mContent.getContentResolver();

		Cursor phoneCursor;
		try {
			// phonebook_label is tried first; a provider without that column throws
			// IllegalArgumentException and the query is retried with SORT_KEY_PRIMARY. Both keep
			// the sort column at position 3, so the index constants stay valid.
			PHONES_PROJECTION = new String[]{
					Phone.DISPLAY_NAME, Phone.NUMBER, Phone.CONTACT_ID,
					"phonebook_label"
			};
			// data2 is the Phone.TYPE column and TYPE_MOBILE is 2, so only mobile numbers are
			// returned, ordered by column 3 with localized collation.
			phoneCursor = resolver.query(
					ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
					PHONES_PROJECTION, "data2=2", null, PHONES_PROJECTION[3] + " COLLATE LOCALIZED asc");

		} catch(IllegalArgumentException e) {
			// 不支持 phonebook_label 时改用 sort_key
			PHONES_PROJECTION = new String[]{
					Phone.DISPLAY_NAME, Phone.NUMBER, Phone.CONTACT_ID,
					Phone.SORT_KEY_PRIMARY
			};
			phoneCursor = resolver.query(
					ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
					PHONES_PROJECTION, "data2=2", null, PHONES_PROJECTION[3] + " COLLATE LOCALIZED asc");
		}

		if (phoneCursor != null) {

			while (phoneCursor.moveToNext()) {
				String phoneNumber = phoneCursor
						.getString(PHONES_NUMBER_INDEX);

				if (StringUtils.isBlank(phoneNumber))
					continue;
				PhonePeople pp = new PhonePeople();
				pp.setId(phoneCursor.getLong(PHONES_CONTACT_ID_INDEX) + "");

				String contactName = phoneCursor
						.getString(PHONES_DISPLAY_NAME_INDEX);
				pp.setName(contactName);

				String sortKey = getSortKey(phoneCursor.getString(PHONES_CONTACT_NAME_SORT_KEY));
				pp.setSort_key(sortKey);
				pp.setNumber(phoneNumber);
				pp.setChecked(false);
				if (mLocalContacts == null)
					mLocalContacts = new ArrayList<PhonePeople>();
				mLocalContacts.add(pp);
			}

		}


		// The cursor stays open because AlphabetIndexer reads its column 3 on each lookup;
		// startManagingCursor hands its lifecycle to the activity.
		indexer = new AlphabetIndexer(phoneCursor, PHONES_CONTACT_NAME_SORT_KEY, alphabet);
		startManagingCursor(phoneCursor);
		return mLocalContacts;
	}

	private void startGetLocalContacts(boolean isGetTeamInvitedListOK){
		// doInBackground only loads contacts; mDatas is changed in onPostExecute on the main
		// thread.
		new AsyncTask<String,Object,Object>(){

			@Override
			protected Object doInBackground(String... params) {
				mLocalList = getLocalPhoneContacts(InvitesSystemNumberActivity.this);
				return null;
			}

			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				if(mDatas==null){
					mDatas = new ArrayList<PhonePeople>();
				}else{
					mDatas.clear();
				}

				// With the flag set, rows are local contacts minus invited ones, a null separator,
				// then the invited list. Example: 5 local, 2 invited, 1 match gives 4 + 1 + 2 = 7
				// rows.
				if(isGetTeamInvitedListOK){
					List<PhonePeople> tmpList = handleInvitedList(mLocalList);
					//合并数据

					if(tmpList!=null && tmpList.size()>0){
						mDatas.addAll(tmpList);
					}
					if(mTeamInvitedList!=null && mTeamInvitedList.size()>0){
						mDatas.add(null);
						mDatas.addAll(mTeamInvitedList);
					}
				}else{
					if(mLocalList!=null && mLocalList.size()>0){
						mDatas.addAll(mLocalList);
					}
				}

				notifyDataSetChanged();
			};
		}.execute("");

	}


	/*****************************         Utility function    -- end               *******************************/



	//******************************* internet and server interaction -- start **********************************

	private void sendSMS(ArrayList<PhonePeople> contacts) {
		// An empty selection only shows a toast through the handler.
		if(contacts == null || contacts.size() == 0) {
			handler.obtainMessage(OPERATION_SMS_TOAST, "还没有添加邀请手机号码").sendToTarget();
			return;
		}

		// Without a network the method returns without any message.
		if(AndroidUtils.System.isNetworkAvailable()==false){

			return;
		}

		JSONArray arr = PhonePeople.getInvitedMobilesArray(contacts);

		if(arr==null){

			return;
		}else{
			PhoneInvitesRequest request = new PhoneInvitesRequest();
			// The request carries the current company from the shell context, the user's name and
			// openId, and the link from getInitesUrl.
			request.setEid(shellContext.getCurCust3gNo());
			request.setInvites(arr.toString());
			request.seteName(shellContext.getCurCustName());
			request.setUserName(Me.get().name);
			request.setOpenid(Me.get().openId);
			request.setInviteUrl(inviteUrl);

			// The callback result becomes a handler message so UI work runs on the main thread:
			// error text becomes a toast, success shows the dialog and resets the selection.
			NetInterface.doHttpRemote(InvitesSystemNumberActivity.this, request, new OpenResponse(), new AsynCallback<Response>() {
				@Override
				public void callback(Response r) {
					if (!r.isOk()) {
						handler.obtainMessage(OPERATION_SMS_TOAST, r.getError()).sendToTarget();

					} else {
						handler.obtainMessage(OPERATION_ALERT_DIALOG).sendToTarget();

					}
				}
			});

		}
	}

	/**
	 * Records an "invite_send" event with the invite type; the success path passes "通讯录".
	 */
	private void traceToUmeng(String type){
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("邀请成功类型", type);
		TrackUtil.traceEvent(this, "invite_send",map);
	}

}
