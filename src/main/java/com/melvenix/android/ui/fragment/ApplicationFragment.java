/*
 * Shows a list of applications under fixed header rows (sign-in, documents, smart radar, sports),
 * first filled from the local cache and then refreshed from the server. onViewCreated must add the
 * headers and footers before onActivityCreated binds the adapter through initViewsValue.
 * appListDatas is shared state: the cache load, each server response, the adapter, the background
 * save and the click-to-item mapping all read or replace it. A tap on a list item parses its
 * scheme URL into a package and class, then launches the app, asks the server for an auth
 * parameter first, opens a downloaded APK, or offers to download it.
 */
package com.melvenix.android.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melvenix.android.config.RuntimeConfig;
import com.melvenix.android.dao.AppContentDaoHelper;
import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.domain.AppContent;
import com.melvenix.android.exception.WeiboException;
import com.melvenix.android.network.GJHttpCallBack;
import com.melvenix.android.network.HttpClientKDCommonGetPacket;
import com.melvenix.android.network.HttpManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.packet.common.CommonBusinessPacket;
import com.melvenix.android.pulltorefresh.PullToRefreshLayout;
import com.melvenix.android.ui.KDBaseFragment;
import com.melvenix.android.ui.activity.DownloadAttachmentActivity;
import com.melvenix.android.ui.activity.DownloadedAnnexActivity;
import com.melvenix.android.ui.activity.IRunErrorActivity;
import com.melvenix.android.ui.activity.MobileCheckInActivity;
import com.melvenix.android.ui.activity.SmartRadarActivity;
import com.melvenix.android.ui.adapter.ApplicationAdapter;
import com.melvenix.android.ui.adapter.CommonMemberHolder;
import com.melvenix.android.ui.adapter.ListViewUtils;
import com.melvenix.android.ui.view.LoadingFooter;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.AsyncTaskUtils;
import com.melvenix.android.util.FileOpenUtils;
import com.melvenix.android.util.FileUtils;
import com.melvenix.android.util.NetworkUtils;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.client.R;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 应用Fragment
 */
public class ApplicationFragment extends KDBaseFragment implements
		AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {
	private Activity mContext;
	private ListView applicationList;
	private ImageView imageView;
	private AlertDialog alertDialog;
	private AppContentDaoHelper appContentDaoHelper;

	private View mobileSignHeaderView;
	private View smartRadarHeaderView, iRunHeaderView;
	private View recommendHintHeaderView;
	private View otherHintHeaderView;
	private View line_footer_viewView;
	private View annexheaderView;

	private ApplicationAdapter appAdapter;
	/**
	 * Replaced wholesale by the cache load and by each successful server response; onItemClick
	 * indexes into it after subtracting the header count.
	 */
	private ArrayList<AppContent> appListDatas;
	private LoadingFooter mLoadingFooter;
	private PullToRefreshLayout mPullToRefreshLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mContext = getActivity();
		// Cache of the application list, read by getAppContents and rewritten by saveAppContents.
		appContentDaoHelper = new AppContentDaoHelper("");
		View view = inflater.inflate(R.layout.application_fragment, null);
		return view;
	}

	@Override
	public void onShowInParentActivity(Activity activity) {
		// Throws ClassCastException if the fragment is shown in any other host activity type.
		HomeMainFragmentActivity parent = (HomeMainFragmentActivity) activity;
		parent.getTitleBar().setRightBtnStatus(View.INVISIBLE);
	}
	@Override
	public void onShowRepeat(Activity activity) {
		ListViewUtils.smoothScrollListViewToPostion(applicationList);
		// The refresh flag guards against a second request while one is in flight; a repeat show
		// during a refresh only scrolls the list.
		if(!mPullToRefreshLayout.isRefreshing()){
			mPullToRefreshLayout.setRefreshing(true);
			getAppListFromServer();
		}
	}

	public String getStringById(Context context, int id) {
		return context.getResources().getString(id).toString();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Each header is inflated without a parent so that the ListView can own it once it is
		// added as a header.
		recommendHintHeaderView = LayoutInflater.from(mContext).inflate(
				R.layout.colleague_hint_header, null, false);
		TextView hintText = (TextView) recommendHintHeaderView
				.findViewById(R.id.hint_text);
		hintText.setText(R.string.recommend_app);

		// The mobile-sign and document rows reuse the member-row holder layout, with the
		// department line hidden and the right arrow shown.
		mobileSignHeaderView = CommonMemberHolder.initConvertView(mContext,
				mobileSignHeaderView);
		CommonMemberHolder mobileSignHolder = CommonMemberHolder
				.returnHolder(mobileSignHeaderView);
		mobileSignHolder.avatar
				.setImageResource(R.drawable.app_img_signicon_normal);
		mobileSignHolder.tvName.setText(R.string.moving_signin2);
		mobileSignHolder.tvDepartment.setVisibility(View.GONE);
		mobileSignHolder.rightIcon.setVisibility(View.VISIBLE);

		annexheaderView = CommonMemberHolder.initConvertView(mContext,
				annexheaderView);
		CommonMemberHolder annexHolder = CommonMemberHolder
				.returnHolder(annexheaderView);
		annexHolder.avatar.setImageResource(R.drawable.app_img_docicon_normal);
		annexHolder.tvName.setText(R.string.doc);
		annexHolder.tvDepartment.setVisibility(View.GONE);
		annexHolder.rightIcon.setVisibility(View.VISIBLE);

		smartRadarHeaderView = discoverHeader(R.drawable.discover_img_app_zhihui_normal, R.string.smart_radar);
		iRunHeaderView = discoverHeader(R.drawable.discover_img_app_irun_normal, R.string.sports_channel);

		otherHintHeaderView = LayoutInflater.from(mContext).inflate(
				R.layout.colleague_hint_header, null, false);
		TextView otherhintText = (TextView) otherHintHeaderView
				.findViewById(R.id.hint_text);
		otherhintText.setText(R.string.other_app);

		// 最下面的一条线
		line_footer_viewView = new View(mContext);
		line_footer_viewView.setBackgroundColor(getResources().getColor(
				R.color.common_bg_frame_line));

		AbsListView.LayoutParams param = new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, getResources()
						.getDimensionPixelSize(R.dimen.common_bg_frame_line));
		line_footer_viewView.setLayoutParams(param);

		mLoadingFooter = new LoadingFooter(mContext);

		applicationList = (ListView) view.findViewById(R.id.application_list);
		// Header order sets the offset used in onItemClick: with all six headers, the first item
		// in appListDatas sits at list position 6.
		applicationList.addHeaderView(recommendHintHeaderView);
		applicationList.addHeaderView(mobileSignHeaderView);
		applicationList.addHeaderView(annexheaderView);
		applicationList.addHeaderView(smartRadarHeaderView);
		applicationList.addHeaderView(iRunHeaderView);
		applicationList.addHeaderView(otherHintHeaderView);
		// Headers and footers are added here, before initViewsValue calls setAdapter, because
		// older platform ListViews reject addHeaderView after an adapter is set.
		applicationList.addFooterView(line_footer_viewView);
		applicationList.addFooterView(mLoadingFooter.getView());
		endLoadingFooter();
		
		mPullToRefreshLayout = (PullToRefreshLayout) view.findViewById(R.id.application_refresh_layout);
		mPullToRefreshLayout.setOnRefreshListener(this);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initViewsValue();
		initViewsEvent();
	}

	private void initViewsValue() {
		// The sign-in row is only kept for company or team configurations, which lowers the header
		// count from six to five otherwise.
		if (!RuntimeConfig.isCompany() && !RuntimeConfig.isTeam()) {
			applicationList.removeHeaderView(mobileSignHeaderView);
		}

		// The cached list is bound first so that something shows at once; the server fetch then
		// replaces it.
		appListDatas = getAppContents();
		notifyDataSetChanged();
		if (appListDatas != null && appListDatas.size() > 0) {
			notifyDataSetChanged();
			getAppListFromServer();
		} else {
			getAppListFromServer();
		}
	}
	
	private void notifyDataSetChanged(){
		// The adapter is created on the first call only; later calls hand it the current list and
		// redraw.
		if (appAdapter == null) {
			appAdapter = new ApplicationAdapter(mContext,
					appListDatas);
			applicationList.setAdapter(appAdapter);
		} else {
			appAdapter.setDataSet(appListDatas);
			appAdapter.notifyDataSetChanged();
		}
	}

	private void getAppListFromServer() {
		// With no network the request is skipped, but any running pull-to-refresh animation is
		// still ended so that it does not spin forever.
		if(!NetworkUtils.isNetConnect(mContext)){
			endLoadingFooter();
			ToastUtils.show_net_prompt(getActivity(), getString(R.string.no_connection));
			if(mPullToRefreshLayout.isRefreshing()){
				mPullToRefreshLayout.setRefreshComplete();
			}
			return;
		}
		
		mPullToRefreshLayout.setRefreshing(true);
		final HttpClientKDCommonGetPacket packet = CommonBusinessPacket
				.getUserApplicationList("ADROID");
		HttpManager.getInstance().getConcurrentEngineManager()
				.putHttpEngine(packet, mContext,
						new GJHttpCallBack<HttpClientKDCommonGetPacket>() {

							@Override
							public void onSuccess(int Id,
									HttpClientKDCommonGetPacket packet) {
								try {
									// The response array fully replaces the list, including any
									// cached entries shown before.
									appListDatas = AppContent
											.constructAppContentList(packet.mJsonArray);
									// An empty server list hides the "other apps" hint and the
									// bottom divider, so no heading is left sitting over an empty
									// area.
									if (appListDatas != null
											&& appListDatas.size() == 0) {
										otherHintHeaderView.findViewById(
												R.id.colleague_hint_layout)
												.setVisibility(View.GONE);
										line_footer_viewView
												.setVisibility(View.INVISIBLE);
									}
									notifyDataSetChanged();
									endLoadingFooter();
									// The cache is rewritten only after a successful parse, so a
									// parse failure keeps the previous cached list.
									saveAppContents();
								} catch (WeiboException e) {
									e.printStackTrace();
								}
								// Runs whether or not parsing threw, so the refresh indicator
								// always stops after a response.
								if(mPullToRefreshLayout.isRefreshing()){
									mPullToRefreshLayout.setRefreshComplete();
								}

							}

							@Override
							public void onFail(int Id,
									HttpClientKDCommonGetPacket packet,
									AbsException error) {
								// On failure the list on screen (cached or earlier) is left as it
								// is; only the divider is hidden when that list is empty.
								if (appListDatas != null
										&& appListDatas.size() == 0) {

									line_footer_viewView
											.setVisibility(View.INVISIBLE);
								}
								
								if(mPullToRefreshLayout.isRefreshing()){
									mPullToRefreshLayout.setRefreshComplete();
								}

								ToastUtils.showMessage(mContext,
										mContext.getResources().getString(
												R.string.conn_timeout));
							}

						});
	}

	private void getApplicationAuth(final String key, final String packageName,
			final String mainClassName) {
		// The dialog blocks the screen until the auth response arrives; both callbacks dismiss it.
		final ProgressDialog progressDialog = new ProgressDialog(mContext);
		progressDialog.setMessage(getStringById(mContext,
				R.string.wating_accept_power));
		progressDialog.show();

		final HttpClientKDCommonGetPacket packet = CommonBusinessPacket
				.getApplicationAuth(key);
		HttpManager.getInstance().getConcurrentEngineManager()
				.putHttpEngine(packet, mContext,
						new GJHttpCallBack<HttpClientKDCommonGetPacket>() {

							@Override
							public void onSuccess(int Id,
									HttpClientKDCommonGetPacket packet) {
								final JSONObject jsonObject = packet.mJsonObject;
								// Launch waits one second after the response; the dialog stays up
								// until then.
								new Handler().postDelayed(new Runnable() {
									public void run() {
										progressDialog.dismiss();
										// A missing response object still launches the app, with
										// an empty auth_param extra.
										String paramContent = "";
										if (jsonObject != null) {
											paramContent = jsonObject
													.optString("auth_param");
										}
										Intent intent = new Intent();
										intent.putExtra("auth_param",
												paramContent);
										// Uses an explicit component built from the parsed package
										// and class names, unlike the plain launch intent used
										// when no auth is needed.
										intent.setComponent(new ComponentName(
												packageName, mainClassName));
										startActivity(intent);
									}
								}, 1000);
							}

							@Override
							public void onFail(int Id,
									HttpClientKDCommonGetPacket packet,
									AbsException error) {
								progressDialog.dismiss();
								ToastUtils
										.showMessage(
												mContext,
												getStringById(
														mContext,
														R.string.wating_accept_power_faild));
								Intent intent = new Intent();
								intent.setComponent(new ComponentName(
										packageName, mainClassName));
							}
						});
	}

	private void saveAppContents() {
		AsyncTaskUtils.executeAsyncTask(
				new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						// Delete then insert replaces the whole cache; the background task reads
						// appListDatas when it runs, so it stores whatever list the field holds at
						// that moment.
						appContentDaoHelper.deleteAll();
						appContentDaoHelper.bulkInsert(appListDatas);
						return null;
					}
				}
		);

	}

	private ArrayList<AppContent> getAppContents() {
		ArrayList<AppContent> appContents = appContentDaoHelper.queryAll();
		return appContents;
	}

	private void endLoadingFooter() {
		mLoadingFooter.setState(LoadingFooter.State.TheEnd);
	}

	private void showLoadingFooter() {
		mLoadingFooter.setState(LoadingFooter.State.Loading);
	}

	private void initViewsEvent() {
		applicationList.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Header and footer rows are matched by view identity, before any position arithmetic.
		if (view == mobileSignHeaderView) {
			Bundle bundle = new Bundle();
			ActivityIntentTools.gotoActivityNotFinishWithBundle(mContext,
					MobileCheckInActivity.class, bundle);		
		} else if (view == annexheaderView) {
			Bundle bundle = new Bundle();
			ActivityIntentTools.gotoActivityNotFinishWithBundle(mContext,
					DownloadedAnnexActivity.class, bundle);
		} else if (view == smartRadarHeaderView) {
			AppPrefs.setIsDiscoverSmartRadarNew(false);
			ActivityIntentTools.gotoActivityNotFinish(mContext, SmartRadarActivity.class);
		} else if (view == iRunHeaderView) {
			ActivityIntentTools.gotoActivityNotFinish(mContext, IRunErrorActivity.class);
		} else if (view == recommendHintHeaderView) {

		} else if (view == otherHintHeaderView) {

		} else if (view == line_footer_viewView
				|| view == mLoadingFooter.getView()) {

		} else {
			// Position is converted to a data index by removing the headers: with six headers,
			// position 8 gives appListDatas index 2.
			AppContent appContent = appListDatas.get(position
					- applicationList.getHeaderViewsCount());
			openApplication(appContent);
		}
	}

	/** 发现里的一项内置应用：图标与名称 */
	private View discoverHeader(int icon, int name) {
		// Builds a header row in the same style as the sign-in and document rows, from an icon and
		// a string resource.
		View header = CommonMemberHolder.initConvertView(mContext, null);
		CommonMemberHolder holder = CommonMemberHolder.returnHolder(header);
		holder.avatar.setImageResource(icon);
		holder.tvName.setText(name);
		holder.tvDepartment.setVisibility(View.GONE);
		holder.rightIcon.setVisibility(View.VISIBLE);
		return header;
	}

	private void openApplication(AppContent appContent) {
		int index_start = 0;
		String packageName = "";
		String className = "";
		String schemeUrl = appContent.getSchemeUrl();
		if (schemeUrl != null) {
			index_start = schemeUrl.indexOf("://");
			if (index_start != -1) {
				packageName = schemeUrl.substring(0, index_start);
			}
		}
		if (schemeUrl != null) {
			int index_end = schemeUrl.indexOf("?");
			if (index_end != -1) {
				// The class name starts three characters after the "://" match, skipping the
				// separator itself.
				className = schemeUrl.substring(index_start + 3, index_end);
			}
		}
		PackageManager packageManager = mContext.getPackageManager();
		// A launch intent exists only if the package is installed, so null routes to the
		// install/download path.
		Intent intent = packageManager.getLaunchIntentForPackage(packageName);
		if (intent != null) {
			if (appContent.getNeedAuth()) {
				getApplicationAuth(appContent.getKey(), packageName, className);
			} else {
				mContext.startActivity(intent);
			}
		} else {
			String downloadUrl = appContent.getDownloadUrl();
			// The file name is the last URL path segment with ".apk" ensured, e.g.
			// ".../files/tool" becomes "tool.apk", looked up under the attachment directory.
			String fileName = downloadUrl.substring(downloadUrl
					.lastIndexOf("/") + 1);
			if (!fileName.endsWith(".apk")) {
				fileName += ".apk";
			}
			File apkFile = new File(FileUtils.ATTACHMENT_PATH + fileName);
			// An earlier download is opened directly instead of being fetched again.
			if (apkFile.exists()) {
				new FileOpenUtils().openFile(fileName, apkFile, getActivity(),
						null);
			} else {
				downloadApp(appContent.getDownloadUrl());
			}
		}
	}

	private void downloadApp(final String downloadUrl) {

		// The dialog is kept in a field so that both button listeners can dismiss the same
		// instance.
		alertDialog = new AlertDialog.Builder(mContext)
				.setTitle(R.string.attention)
				.setMessage(R.string.are_you_sure_to_download)
				.setNegativeButton(R.string.not,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								alertDialog.dismiss();

							}
						})
				.setPositiveButton(R.string.yes,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Intent intent = new Intent();
								intent.setClass(mContext,
										DownloadAttachmentActivity.class);

								// The download screen receives the URL under the "outsideUrl"
								// extra.
								intent.putExtra("outsideUrl", downloadUrl);
								startActivity(intent);
								alertDialog.dismiss();
							}
						}).create();
		alertDialog.show();
	}

	@Override
	public void onRefresh() {
		// A pull gesture takes the same path as the initial load, including the offline check.
		getAppListFromServer();
	}
}
