/*
 * Lets the user walk a department tree one level at a time and pick one department, returning its
 * name and id, and sometimes its path, to the caller. On start the org list for the current user's
 * eid is fetched, bulk-inserted through the DAO helper, and the root level is read back into the
 * list adapter. Opening a non-leaf row pushes its id on parentIds and its name on mAddDepartments,
 * then reloads the list for that level; back and the title's left button pop both. Selecting a row
 * posts a handler message that fills the bottom bar and enables the confirm button, which packs
 * the result into an Intent.
 */
package com.dornemex.eas.eclite.ui.invites;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melvenix.android.dao.XTDepartmentDaoHelper;
import com.melvenix.android.network.TaskManager;
import com.melvenix.android.network.TaskManager.TaskRunnable;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.message.openserver.DepartmentOrgRequest;
import com.dornemex.eas.eclite.message.openserver.DepartmentOrgResponse;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.OrgInfo;
import com.dornemex.eas.eclite.support.net.NetInterface;
import com.dornemex.eas.eclite.support.net.Response;
import com.dornemex.eas.eclite.ui.async.AsynCallback;
import com.dornemex.eas.eclite.ui.utils.StringUtils;
import com.dornemex.eas.eclite.ui.utils.T;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class DepartmentSelectActivity  extends SwipeBackActivity{

	
	/**
	 * Outer activity reference, used as the Context inside anonymous callbacks where this would
	 * mean the callback object.
	 */
	private Activity that = this;
	private XTDepartmentDaoHelper departmentDaoHelper;
	private ListView department_list_view;
	private ImageView department_select_icon;
	private TextView department_select_name;
	private Button department_determine_btn;
	/**
	 * Stack of parent ids with the level currently shown at index 0 and the root entry at the end,
	 * so a size of 1 means the root level is showing.
	 */
	private List<String> parentIds = null;
	private DepartmentRadioAdapter departmentRadioAdapter;
	/**
	 * Reassigned by the background run() of both query tasks, then handed to the adapter in
	 * success().
	 */
	private List<OrgInfo> infos;// 查询出来的数据
	public static final String DEPARTMENT_NAMES_LIST = "department_names_list";
	private boolean isFirstPrant = false;
	private String departmentName;
	/**
	 * Holds the clicked row's parentId, not its own id; the row's own id goes into current_id.
	 */
	private String departmentId;
	/**
	 * Id of the selected row; the handler stores it as the bottom name view's tag, and the confirm
	 * button returns that tag as DEPARTMENT_ID.
	 */
	private String current_id;
	public static final String DEPARTMENT_NAME = "department_name";
	public static final String DEPARTMENT_ID = "department_id";
	/**
	 * 部门名称，用“!”闭合，组成了一个 部门树
	 */
	public static final String DEPARTMENT_NAMES = "department_names";
	
	public static final int OPERATION_REF_BOTTOM_UI = 0X10;
	private String mPrefixString = "";
	/**
	 * Read from the "extra_from" extra, -1 when absent; with mHasChanged it decides whether
	 * DEPARTMENT_NAMES is returned.
	 */
	private int mIntentFrom;
	private boolean mHasChanged = false; 
	/**
	 * 单击事件的部门 树路径 组合等信息
	 */
	private List<String> mAddDepartments;
	/**
	 * Copy of mAddDepartments taken at selection time, so moving between levels afterwards does
	 * not alter the path returned for that selection.
	 */
	private List<String> mSelectedDepartments;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.department_select_layout);
		mPrefixString = getResources().getString(R.string.already_select);
		mIntentFrom = getIntent().getIntExtra("extra_from", -1);
		parentIds = new LinkedList<String>();
		mAddDepartments = new ArrayList<String>();
		// Root level entry; gotoParentOrg finishes the activity when only this entry is left.
		parentIds.add("");
		departmentDaoHelper = new XTDepartmentDaoHelper("");
		initlayout();
		initListener();
		// The list stays empty until this request returns and the background insert and root query
		// complete.
		remoteDepartmentOrgInfo();
	}

	public void initlayout() {
		department_list_view = (ListView) findViewById(R.id.department_list_view);
		department_determine_btn = (Button) findViewById(R.id.department_determine_btn);
		department_select_icon = (ImageView) findViewById(R.id.department_select_icon);
		department_select_name = (TextView) findViewById(R.id.department_select_name);
		String dep  = getIntent().getStringExtra("extra_department");
		// A name passed in by the caller is only displayed; no tag is set and the confirm button
		// stays disabled until a row is picked.
		if(!TextUtils.isEmpty(dep)){
			department_select_name.setText(mPrefixString + dep);
		}
		department_select_icon.setVisibility(View.GONE);
	}

	@Override
	public void initListener() {
		infos = new ArrayList<OrgInfo>();
		departmentRadioAdapter = new DepartmentRadioAdapter(that);
		department_list_view.setAdapter(departmentRadioAdapter);
		department_determine_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				// Path names are joined with "!" and the selected name is appended, e.g. path
				// ["A","B"] with "C" selected gives "A!B!C".
				if(mIntentFrom == 25 && mHasChanged){
					StringBuilder sb = new StringBuilder();
					if(mSelectedDepartments != null && !mSelectedDepartments.isEmpty()){
						for(String dep : mSelectedDepartments){
							sb.append(dep);
							sb.append("!");
						}
					}
					sb.append(departmentName);
					String value = sb.toString();
					intent.putExtra(DEPARTMENT_NAMES, value);
				}
				intent.putExtra(DEPARTMENT_NAME, departmentName);
				// Concatenating with "" turns the tag set by the handler into a string.
				intent.putExtra(DEPARTMENT_ID, department_select_name.getTag()+"");
				setResult(Activity.RESULT_OK,intent);
				finish();
			}
		});
		// Enabled only by the handler once a non-blank department name has been selected.
		department_determine_btn.setEnabled(false);
	}
	
	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		mTitleBar.setRightBtnStatus(View.INVISIBLE);
		mTitleBar.setTopTitle(R.string.organizational_structure);
		mTitleBar.setTopLeftClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				gotoParentOrg();
			}
		});
	}

	private void gotoParentOrg() {
		// Example: parentIds [B, A, ""] with path ["A","B"] becomes [A, ""], reloads level A, and
		// the path becomes ["A"]; at [""] the activity finishes instead.
		if(parentIds.size() == 1){
			finish();
			return;
		}
		if(parentIds.size() > 1){
			parentIds.remove(0);
		}
		if(!parentIds.isEmpty()){
			String parentId = parentIds.get(0);
			queryDepartmentOrgInfo(parentId);
			if(mAddDepartments != null && !mAddDepartments.isEmpty()){
				int size = mAddDepartments.size();
				mAddDepartments.remove(size - 1);
			}
		}else{
			finish();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed so it climbs one level instead of closing the screen.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			gotoParentOrg();
			return true;
		}
		return super.onKeyDown(keyCode,event);
	}
	

	public class DepartmentRadioAdapter extends BaseAdapter {

		private List<OrgInfo> orgInfos;

		private Context mContext;

		/**
		 * Position of the ticked row in the current level, or -1 for none; setDatas resets it so a
		 * newly loaded level starts unticked.
		 */
		int checkStatus = -1;

		public DepartmentRadioAdapter(Context context) {
			this.mContext = context;
		}

		public void setDatas(List<OrgInfo> orgInfos) {
			// The first call keeps the passed list object itself; later calls clear that held list
			// and copy the new contents into it.
			if (this.orgInfos != null) {
				this.orgInfos.clear();
				this.orgInfos.addAll(orgInfos);
			} else {
				this.orgInfos = orgInfos;
			}
			checkStatus = -1;
		}

		@Override
		public int getCount() {
			return orgInfos != null ? orgInfos.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return orgInfos != null ? orgInfos.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final OrgInfo orgInfo = orgInfos.get(position);
			DepartmentRadioHolder departmentRadioHolder;
			// Standard holder reuse: the child views are looked up once per inflated row and
			// cached in the row's tag.
			if(convertView == null){
				convertView = LayoutInflater.from(mContext).inflate(R.layout.department_select_item, null);
				departmentRadioHolder = new DepartmentRadioHolder();
				departmentRadioHolder.name = (TextView) convertView.findViewById(R.id.common_member_item_tv_name);
				departmentRadioHolder.check_btn = (ImageView) convertView.findViewById(R.id.common_member_item_iv_check);
				departmentRadioHolder.iv_righticon = (ImageView) convertView.findViewById(R.id.common_member_item_iv_righticon);
				convertView.setTag(R.id.common_member_it, position);
				convertView.setTag(departmentRadioHolder);
			}else{
				departmentRadioHolder = (DepartmentRadioHolder) convertView.getTag();
			}
			
			final String _id = orgInfo.id;
			final String id = orgInfo.parentId;
			final String name = orgInfo.name;
			final boolean isLeaf = orgInfo.isLeaf;
			if (!StringUtils.isStickBlank(name)) {
				departmentRadioHolder.name.setText(name.trim());
			}else{
				departmentRadioHolder.name.setText("");
			}
			
			departmentRadioHolder.iv_righticon.setVisibility(isLeaf?View.GONE:View.VISIBLE);
			
			// The position is written to and read back from a keyed tag, so tag always equals
			// position here.
			convertView.setTag(R.id.common_member_it, position);
			final int tag = Integer.parseInt(String.valueOf(convertView.getTag(R.id.common_member_it)));
			// Only the row whose position equals checkStatus shows the ticked image; every other
			// row is reset, because recycled views may carry an old tick.
			if (checkStatus != -1) {
				if (checkStatus == tag) {
					departmentRadioHolder.check_btn.setImageResource(com.dornemex.eas.eclite.ui.R.drawable.file_img_tick_down);
				} else {
					departmentRadioHolder.check_btn.setImageResource(com.dornemex.eas.eclite.ui.R.drawable.file_img_tick_normal);
				}
			} else {
				departmentRadioHolder.check_btn.setImageResource(com.dornemex.eas.eclite.ui.R.drawable.file_img_tick_normal);
			}
			// The tick button selects the row, even a non-leaf one, without opening it.
			departmentRadioHolder.check_btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					departmentId = id;
					current_id = _id;
					departmentName = name;
					checkStatus = position;
					notifyDataSetChanged();
					handler.obtainMessage(OPERATION_REF_BOTTOM_UI).sendToTarget();
					mHasChanged = true;
				}

			});

			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// The id is pushed before the query so that back pops this level; the name
					// joins the path that the confirm button returns.
					if(!isLeaf){
						parentIds.add(0, _id);
						queryDepartmentOrgInfo(_id);
						mAddDepartments.add(name);
					}else{
						departmentId = id;
						current_id = _id;
						departmentName = name;
						checkStatus = position;
						notifyDataSetChanged();
						handler.obtainMessage(OPERATION_REF_BOTTOM_UI).sendToTarget();
						mHasChanged = true;
					}
				}
			});
			return convertView;
		}

		public class DepartmentRadioHolder {
			TextView name;
			ImageView check_btn;
			ImageView iv_righticon;
		}

	}

	/**
	 * Message handler that refreshes the bottom selection bar after a row is chosen.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case OPERATION_REF_BOTTOM_UI:
				// Snapshot of the path at the moment of selection.
				mSelectedDepartments = new ArrayList<String>(mAddDepartments);
				if (!StringUtils
						.isStickBlank(departmentName)) {
					department_select_icon.setVisibility(View.VISIBLE);
					department_select_name.setText(mPrefixString+departmentName.trim());
					department_select_name.setTag(current_id);
					department_determine_btn.setEnabled(true);
					department_select_icon.setVisibility(View.GONE);
				} else {
					department_determine_btn.setEnabled(false);
				}
				break;
			}
		}

	};

	public void remoteDepartmentOrgInfo() {

		DepartmentOrgRequest request = new DepartmentOrgRequest();
		request.eId = Me.get().open_eid;
		NetInterface.doHttpRemote(that, request,
				new DepartmentOrgResponse(), new AsynCallback<Response>() {
					@Override
					public void callback(Response r) {
						DepartmentOrgResponse orgResponse = (DepartmentOrgResponse) r;
						// On failure only a toast is shown; nothing is inserted and the list stays
						// empty.
						if (!r.isOk()) {
							T.showShort(that, orgResponse.getError());
							return;
						}
						// 保存部门信息
						insertDepartmentOrgInfo(orgResponse.getOrgInfos());
					}
				});
	}

	/**
	 * The background run() inserts the fetched rows and then reads the root level; success() then
	 * loads that result into the adapter.
	 */
	private void insertDepartmentOrgInfo(final List<OrgInfo> orgInfos) {
		TaskManager.runInConcurrentTaskManager(null,
				new TaskRunnable<Object>() {

					@Override
					public void success(Object data) {
						departmentRadioAdapter.setDatas(infos);
						departmentRadioAdapter.notifyDataSetChanged();
					}

					@Override
					public void run(Object data) throws AbsException {
						departmentDaoHelper.bulkInsert(orgInfos);
						infos = departmentDaoHelper.queryParentIdAll("");
					}

					@Override
					public void fail(Object data, AbsException exception) {

					}
				});
	}

	/**
	 * Reloads the list with the children of parentId taken from the local store, without any
	 * network call.
	 */
	private void queryDepartmentOrgInfo(final String parentId) {
		TaskManager.runInConcurrentTaskManager(null,
				new TaskRunnable<Object>() {

					@Override
					public void success(Object data) {
						departmentRadioAdapter.setDatas(infos);
						departmentRadioAdapter.notifyDataSetChanged();
					}

					@Override
					public void run(Object data) throws AbsException {
						infos = departmentDaoHelper.queryParentIdAll(parentId);
					}

					@Override
					public void fail(Object data, AbsException exception) {
					}
				});
	}



}
