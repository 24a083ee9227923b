/*
 * Shows the check-in locations in a list, or hands a map position on to
 * MoBileSignSetCheckPointActivity. onCreate builds the views and reads the fromWhere marker from
 * the extras, then handlerIntent fills attendSetId, coordinates, name and address from the data
 * URI. initDatas then takes one of three paths: nonzero coordinates open the set screen, a blank
 * attendSetId fetches the full list, and otherwise one point is fetched by id. Fetched points are
 * appended to pointInfo_list, and the adapter is reloaded from that list. Edits made in the set
 * screen come back through onActivityResult with request code 38 and are merged into the same
 * list.
 */
package com.melvenix.android.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvenix.android.domain.CheckPointInfo;
import com.melvenix.android.location.LocationManager;
import com.melvenix.android.network.GJHttpCallBack;
import com.melvenix.android.network.HttpClientKDCommonGetPacket;
import com.melvenix.android.network.HttpClientKDCommonPostPacket;
import com.melvenix.android.network.HttpManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.packet.common.CommonBusinessPacket;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.LoadingDialog;
import com.melvenix.android.util.SchemeUtil;
import com.melvenix.android.util.StringUtils;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.commons.adapter.CommonListAdapter;
import com.dornemex.eas.eclite.model.Me;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 管理员和普通成员获取签到的打卡地点
 */
public class MobileCheckPointManagmentActivity extends SwipeBackActivity
{
	/**在图片签到中，由通讯录上的签到界面跳转过来的标记*/
	public static String FROMWHEREKRY = "fromWherekey";

	private LocationManager locationManager;//定位

	private ListView lv_point;// 打卡地点列表

	private CheckPointAdapter checkPointAdapter;// 签到地点数据适配器

	/**
	 * Shared list that both fetch callbacks append to and onActivityResult edits in place; the
	 * adapter always reloads from it.
	 */
	private List<CheckPointInfo> pointInfo_list = new ArrayList<CheckPointInfo>();

	/**
	 * These stay 0 unless the URI supplies both values, and initDatas reads 0 as "no map
	 * position".
	 */
	private double mLat;//打开签到常用map页面传入的位置
	private double mLon;//打开签到常用map页面传入的位置

	private String attendSetId;
	private String featureName;//地标名字
	private String address;

	/**
	 * Shown in place of lv_point when there are no points or a load fails.
	 */
	private RelativeLayout layout_nocheckpoint;

	// 在图片签到中，用来做为返回标记
	private String fromWhere;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_managementsetcheckpoint);

		// Order matters: the views must exist before the adapter is attached, and handlerIntent
		// must fill the fields that initDatas branches on.
		initViews();
		initViewsValue();

		handlerIntent(getIntent());

		initDatas();

	}

	private void initViews()
	{
		lv_point = (ListView) findViewById(R.id.managment_setcheckpoint_listview);
		layout_nocheckpoint = (RelativeLayout) findViewById(R.id.layout_nocheckpoint);
		// A "pic" value here makes a row tap return the chosen point to the caller instead of
		// opening the edit screen.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null)
		{
			fromWhere = bundle.getString(FROMWHEREKRY);
		}
	}

	private void initViewsValue()
	{
		checkPointAdapter = new CheckPointAdapter(this);
		lv_point.setAdapter(checkPointAdapter);
	}

	private void initDatas()
	{
		// Both coordinates must be nonzero. For example, latitude 0 with longitude 116 falls
		// through to the list fetch.
		if (mLon != 0 && mLat != 0)
		{
			gotoMoBileSignSetCheckPointActivity();
		}
		else if (StringUtils.isStickBlank(attendSetId))
		{
			getCheckPoint();
		}
		else
		{
			getCheckPointByAttendSetId(attendSetId);
		}
	}

	/**
	 * 获取跳转到签到的链接地址中的参数
	 * 参数
	 * attendSetId:签到设置Id
	 * latitude:纬度
	 * longitude:经度
	 * positionName:位置
	 * address:地址
	 * @param intent
	 */
	private void handlerIntent(Intent intent)
	{
		if (intent != null)
		{
			Uri schemeUri = intent.getData();

			if (schemeUri != null)
			{
				// All five values are parsed in one try. If converting latitude throws, mLat and
				// mLon both stay 0 and featureName and address stay unset, while attendSetId is
				// already assigned. initDatas then falls back to a fetch by id or the full list.
				try
				{
					attendSetId = SchemeUtil.getSchemeValueByKey(schemeUri, "attendSetId");//String
					mLat = Double.valueOf(SchemeUtil.getSchemeValueByKey(schemeUri, "latitude"));
					mLon = Double.valueOf(SchemeUtil.getSchemeValueByKey(schemeUri, "longitude"));
					featureName = SchemeUtil.getSchemeValueByKey(schemeUri, "positionName");//String
					address = SchemeUtil.getSchemeValueByKey(schemeUri, "address");//String
				}
				catch (Exception e)
				{
					Log.e("MobileCheckManagmentActivity", "NumberException");
				}
			}
		}
	}

	/** 获取常用打卡地点列表 */
	private void getCheckPoint()
	{
		LoadingDialog.getInstance().showLoading(MobileCheckPointManagmentActivity.this,
				getResources().getString(R.string.getting_sign_place_wait));
		HttpClientKDCommonGetPacket packet = CommonBusinessPacket.getCheckPoint(0, 200);

		HttpManager.getInstance().getConcurrentEngineManager()
		.putHttpEngine(packet, getApplicationContext(), new GJHttpCallBack<HttpClientKDCommonGetPacket>()
		{

			@Override
			public void onSuccess(int Id, HttpClientKDCommonGetPacket packet)
			{
				LoadingDialog.getInstance().dismissLoading();
				JSONObject jsonObject = packet.mJsonObject;
				if (jsonObject != null)
				{
					try
					{
						// If "data" is missing, getJSONArray throws and the catch shows the empty
						// state. If success is false, the loading dialog closes and the list is
						// left unchanged.
						if (jsonObject.getJSONArray("data") != null && jsonObject.optBoolean("success", false))
						{
							JSONArray array = jsonObject.getJSONArray("data");

							for (int i = 0; i < array.length(); i++)
							{
								CheckPointInfo info = new CheckPointInfo(array.getJSONObject(i));
								// Appends rather than replaces, so the new entries are added after
								// whatever the list already holds.
								pointInfo_list.add(info);
							}
							// An empty "data" array swaps the list for the empty-state layout.
							if (pointInfo_list.isEmpty())
							{
								lv_point.setVisibility(View.GONE);
								layout_nocheckpoint.setVisibility(View.VISIBLE);
							}
							else
							{
								checkPointAdapter.reload(pointInfo_list);
							}

						}

					}
					catch (Exception e)
					{
						lv_point.setVisibility(View.GONE);
						layout_nocheckpoint.setVisibility(View.VISIBLE);
					}
				}

			}

			@Override
			public void onFail(int Id, HttpClientKDCommonGetPacket packet, AbsException exception)
			{
				LoadingDialog.getInstance().dismissLoading();
				com.dornemex.eas.eclite.ui.utils.T.showLong(getApplicationContext(),
						getResources().getString(R.string.load_sign_error));
				lv_point.setVisibility(View.GONE);
				layout_nocheckpoint.setVisibility(View.VISIBLE);
			}
		});
	}

	/** 通过签到Id获取打卡地点信息 */
	private void getCheckPointByAttendSetId(String attendSetId)
	{
		LoadingDialog.getInstance().showLoading(MobileCheckPointManagmentActivity.this,
				getResources().getString(R.string.please_wait), true, true);
		HttpClientKDCommonPostPacket packet = CommonBusinessPacket.getCheckPointById(attendSetId);

		HttpManager.getInstance().getConcurrentEngineManager()
		.putHttpEngine(packet, getApplicationContext(), new GJHttpCallBack<HttpClientKDCommonPostPacket>()
		{
			@Override
			public void onSuccess(int Id, HttpClientKDCommonPostPacket packet)
			{
				LoadingDialog.getInstance().dismissLoading();
				JSONObject jsonObject = packet.mJsonObject;
				try
				{
					// This endpoint returns a single point as a "data" object, not an array.
					if (jsonObject != null && jsonObject.optJSONObject("data") != null
							&& jsonObject.optBoolean("success", false))
					{
						CheckPointInfo info = new CheckPointInfo(jsonObject.optJSONObject("data"));
						pointInfo_list.add(info);
						if (pointInfo_list.isEmpty())
						{
							lv_point.setVisibility(View.GONE);
							layout_nocheckpoint.setVisibility(View.VISIBLE);
						}
						else
						{
							checkPointAdapter.reload(pointInfo_list);
						}

					}
					else
					{
						// The server's errorMessage is appended after a colon to the failure text
						// in the toast.
						String errorMessgae = jsonObject.optString("errorMessage");
						lv_point.setVisibility(View.GONE);
						layout_nocheckpoint.setVisibility(View.VISIBLE);
						ToastUtils.showMessage(MobileCheckPointManagmentActivity.this,
								getResources().getString(R.string.get_sign_info_fail) + ":" + errorMessgae);
					}

				}
				catch (Exception e)
				{
					ToastUtils.showMessage(MobileCheckPointManagmentActivity.this,
							getResources().getString(R.string.get_sign_info_fail));
					lv_point.setVisibility(View.GONE);
					layout_nocheckpoint.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onFail(int Id, HttpClientKDCommonPostPacket packet, AbsException exception)
			{
				LoadingDialog.getInstance().dismissLoading();
				ToastUtils.showMessage(MobileCheckPointManagmentActivity.this,
						getResources().getString(R.string.get_sign_info_fail));
				lv_point.setVisibility(View.GONE);
				layout_nocheckpoint.setVisibility(View.VISIBLE);
			}
		});
	}

	/** 从地图常用打开过来的要向管理员提出把当前位置设置为打卡地点 */
	private void gotoMoBileSignSetCheckPointActivity()
	{
		// Forwards the position taken from the URI with the "adminSetPoint" marker. Address uses a
		// plain "address" key rather than a constant.
		Bundle bundle = new Bundle();

		bundle.putDouble(MoBileSignSetCheckPointActivity.SETCHECKPOINTLATITUDEKEY, mLat);
		bundle.putDouble(MoBileSignSetCheckPointActivity.SETCHECKPOINTLONGTITUDEKEY, mLon);
		bundle.putString(MoBileSignSetCheckPointActivity.FROMWHEREKEY, "adminSetPoint");
		bundle.putString(MoBileSignSetCheckPointActivity.SETCHECKPOINTFEARTUREKEY, featureName);
		bundle.putString("address", address);

		ActivityIntentTools.gotoActivityWithBundle(this, MoBileSignSetCheckPointActivity.class, bundle);
	}

	@Override
	protected void initTitleBar()
	{
		super.initTitleBar();
		mTitleBar.setTopTitle(getResources().getString(R.string.sign_place_manage));//签到地点管理

		// Only admins get the "new" button; for others it is made invisible. The click listener
		// below is attached either way.
		if(Me.get().isAdmin()) {
			mTitleBar.setRightBtnText(getResources().getString(R.string.new_add));//新增
		}else{
			mTitleBar.setRightBtnStatus(View.INVISIBLE);
		}

		mTitleBar.setTopRightClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Opens the set screen in "location" mode under request code 38, so the new point
				// comes back through onActivityResult.
				Bundle bundle = new Bundle();
				bundle.putString(MoBileSignSetCheckPointActivity.FROMWHEREKEY, "location");

				ActivityIntentTools.gotoActivityForResultWithBundle(MobileCheckPointManagmentActivity.this, MoBileSignSetCheckPointActivity.class,
						bundle, 38);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// A null result, for example when the user backs out, leaves the list untouched.
		if (data == null)
		{
			return;
		}
		else
		{
			if (requestCode == 38)
			{
				CheckPointInfo info = (CheckPointInfo) data.getSerializableExtra(MoBileSignSetCheckPointActivity.FORRESULTPOINTKEY);
				// Result 36 means the point was deleted or closed; entries whose id equals the
				// returned id are removed.
				if (resultCode == 36)// 删除打卡地点（或关闭）
				{
					if (info != null && !StringUtils.isBlank(info.id))
					{
						for (int i = 0; i < pointInfo_list.size(); i++)
						{
							if (info.id.equals(pointInfo_list.get(i).id))
							{
								pointInfo_list.remove(i);
							}
						}
						//更新签到地点列表数据
						if (pointInfo_list.isEmpty())
						{
							lv_point.setVisibility(View.GONE);
							layout_nocheckpoint.setVisibility(View.VISIBLE);
						}
						else
						{
							checkPointAdapter.reload(pointInfo_list);
						}
					}
				}
				else if (resultCode == 37)// 添加打卡地点
				{
					if (info != null && !StringUtils.isBlank(info.id))
					{
						// Re-shows the list in case the empty state was showing before this add.
						lv_point.setVisibility(View.VISIBLE);
						layout_nocheckpoint.setVisibility(View.GONE);

						// Existing entries with the same id are replaced in place, and the new
						// point is appended only when none matched. For example, with [A, B], a
						// returned B' sharing B's id gives [A, B'] with j=1, while a new C gives
						// j=0 and [A, B, C].
						int j = 0;// 位置是否已存在，0:不存在，不为0存在
						for (int i = 0; i < pointInfo_list.size(); i++)
						{

							CheckPointInfo org_info = pointInfo_list.get(i);
							if (info.id.equals(org_info.id))
							{
								pointInfo_list.remove(i);
								pointInfo_list.add(i, info);// 保证在原位置更新
								j++;
							}
						}

						if (j == 0)
						{
							pointInfo_list.add(info);
						}

						checkPointAdapter.reload(pointInfo_list);

					}
				}
			}
		}
	}

	/**
	 * Binds each point to checkpoint_managment_list_item and routes taps either back to the caller
	 * or to the edit screen.
	 */
	private class CheckPointAdapter extends CommonListAdapter<CheckPointInfo>
	{

		public CheckPointAdapter(Context context)
		{
			super(context, R.layout.checkpoint_managment_list_item);
		}

		@Override
		protected void render(final CheckPointInfo item, View view, int position)
		{
			// Recycled rows carry their ViewHolder in the tag, so findViewById runs only the first
			// time a row view is rendered.
			ViewHolder viewHolder = (ViewHolder) view.getTag();
			if (viewHolder == null)
			{
				viewHolder = new ViewHolder();
				viewHolder.tv_checkpointName = (TextView) view.findViewById(R.id.tv_setcheckpoint);
				viewHolder.tv_checkpointName_remark = (TextView) view.findViewById(R.id.tv_setcheckpoint_remark);
				view.setTag(viewHolder);
			}

			// With a remark, the remark becomes the main line and positionName the secondary line.
			// Without one, positionName is the main line and the secondary line is hidden.
			if (!StringUtils.isBlank(item.positionNameRemark))
			{
				viewHolder.tv_checkpointName_remark.setVisibility(View.VISIBLE);
				viewHolder.tv_checkpointName.setText(item.positionNameRemark);
				viewHolder.tv_checkpointName_remark.setText(item.positionName);
			}
			else
			{
				viewHolder.tv_checkpointName.setText(item.positionName);
				viewHolder.tv_checkpointName_remark.setVisibility(View.GONE);
			}

			view.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// In "pic" mode the tapped point is returned under "pic_featurename" with
					// RESULT_OK and this screen finishes. Otherwise the set screen opens in
					// "managment" mode with the point, under request code 38.
					if ("pic".equals(fromWhere))
					{
						Intent intent = new Intent();
						intent.putExtra("pic_featurename", item);
						MobileCheckPointManagmentActivity.this.setResult(RESULT_OK, intent);
						MobileCheckPointManagmentActivity.this.finish();
					}
					else
					{
						Bundle bundle = new Bundle();
						bundle.putString(MoBileSignSetCheckPointActivity.FROMWHEREKEY, "managment");
						bundle.putSerializable(MoBileSignSetCheckPointActivity.SETCHECKPOINTCHECKPOINTEKEY, item);

						ActivityIntentTools.gotoActivityForResultWithBundle(MobileCheckPointManagmentActivity.this, MoBileSignSetCheckPointActivity.class,
								bundle, 38);
					}

				}
			});

		}

		class ViewHolder
		{
			TextView tv_checkpointName;// 打卡地点名称
			TextView tv_checkpointName_remark;// 打卡地点备注名称
		}
	}

}
