/*
 * Lets the user choose a place from an AMap map and a list of nearby addresses, then returns the
 * chosen address, its coordinates and, in send-location mode, the path of a map screenshot through
 * setResult. The come_from extra decides the title-bar button and its action, whether a marker or
 * a centre pin is shown, how many addresses are requested, and what a list tap does. Coordinates
 * come from the intent extras or from a location fix, and either route ends in initDatas.
 * initDatas reverse-geocodes mLat/mLon in a background task and fills mAddress, and the adapter
 * shows that list with index as the selected row. In send-location mode, camera moves re-centre
 * the coordinates and reload the list, and a nested AsyncTask crops, pins and saves the map
 * screenshot before finishing.
 */
package com.melvenix.android.ui.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.location.Address;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.WrapperListAdapter;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.AMap.OnCameraChangeListener;
import com.amap.api.maps2d.AMap.OnMapScreenShotListener;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.amap.api.search.core.AMapException;
import com.amap.api.search.geocoder.Geocoder;
import com.melvenix.android.localTask.GJBaseTaskPacket;
import com.melvenix.android.location.BaiduLocationManager;
import com.melvenix.android.location.KDLocation;
import com.melvenix.android.location.LocationCallback;
import com.melvenix.android.location.LocationManager;
import com.melvenix.android.location.LocationManagerFactory;
import com.melvenix.android.network.TaskManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.ui.SwipeBackActivity2;
import com.melvenix.android.ui.adapter.SelectLocationAddressAdapter;
import com.melvenix.android.util.AndroidUtils;
import com.melvenix.android.util.FileUtils;
import com.melvenix.android.util.NetworkUtils;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.TrackUtil;
import com.melvenix.android.util.Utils;
import com.melvenix.client.R;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * 选取地址
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class SelectLocationActivity extends SwipeBackActivity2 implements OnClickListener, OnCameraChangeListener,
        OnMapScreenShotListener {

    /**
     * Last fix from the location callback; the LocationSource set up in setUpMap hands it to the
     * map when the map activates it.
     */
    private KDLocation baiduLocation;

    /**
     * Current chosen coordinates. onCreate overwrites both with intent extras that default to 0,
     * and a location fix, a list tap or a finished camera move can replace them.
     */
    private double mLat = -1;
    private double mLon = -1;
    /**
     * 来自私信
     */
    public final static String PRIVATE_MESSAGE = "DM";

    /**
     * come_from value for sign-in: shows the check layout, asks the geocoder for 60 addresses,
     * hides the map's zoom and my-location buttons, and makes the right button confirm the
     * selection.
     */
    public static final String MOBILE_SIGN = "MOBILE_SIGN";

    public static final String MOBILE_SIGN_ADDPOINT = "MOBILE_SIGN_ADDPOINT";

    /**
     * 来自签到
     */
    public final static String SELECTLOCATION_FROMSIGN = "fromsign";

    /*
     * 从圈子信息发布界面传过来的类型：Status
     */
    public final static String SELECT_LOCATION_FROMSTATUS = "fromstatus";

    /*
     * 用于预选中的地点名称
     */
    public final static String SELECTLOCATION_FEATURE_NAME = "feature_name";

    // 来源类型
    public final static String SELECTLOCATION_COME_FROM = "come_from";

    /**
     * 返回时使用到的缓存坐标信息(用户选择后的位置)
     */
    public final static String SELECTLOCATION_LAT_KEY = "mLat";
    public final static String SELECTLOCATION_LON_KEY = "mLon";
    /**
     * 返回时使用到的缓存当前地址信息(用户选择后的地址)
     */
    public final static String SELECTLOCATION_ADDRESS_KEY = "address";
    /**
     * 返回时使用到的缓存地址的名字信息(所在地址)
     */
    public final static String SELECTLOCATION_ADDRESSNAME_KEY = "addresss";

    public final static String SELECTLOCATION_ADDRESS_DETAIL_KEY = "address_detail";

    /**
     * 返回时使用到的缓存当前删除指定地址(用户选择后恢复默认地址)
     */
    public final static String SELECTLOCATION_DELETE_KEY = "delete";

    /**
     * Result code returned instead of RESULT_OK when the user taps the check layout a second time
     * to sign in with a photo.
     */
    public static final int PICTURE_SIGIN = 100;

    /**
     * 发送位置(附带地图截图)
     */
    public static final String SEND_LOCATION = "SEND_LOCATION";

    /**
     * 截图的路径
     */
    public static final String SELECTLOCATION_IMG_DIR = "imgdir";

    /**
     * Hidden on low-resolution screens, where aMap is never obtained and the list is the only way
     * to choose.
     */
    private MapView mMapView;
    private ImageView location_point_pic;
    private LinearLayout loading_detail_map;
    private LinearLayout loadingLayout;
    private LinearLayout refreshLayout;
    private ListView wg_listview;
    private RelativeLayout layout_selection_check;
    private TextView tv_selection_check;

    /**
     * Obtained once by setUpMapIfNeeded; stays null until that succeeds.
     */
    private AMap aMap;

    /**
     * Used only inside the background doTask of initDatas.
     */
    private Geocoder coder;

    /**
     * Nearby addresses behind the list. It starts as the caller's list and may be null; setting it
     * to null makes the next initDatas query the geocoder again.
     */
    private ArrayList<Address> mAddress = new ArrayList<Address>();

    private SelectLocationAddressAdapter aAdapter;
    /**
     * 默认选中项
     */
    private int index = 0;
    /**
     * Maximum number of geocoder results; initViewsValue sets 60 for sign-in and 10 otherwise.
     */
    private int count = 10;

    /**
     * Pixel-count threshold of 384000. A screen whose two dimensions multiply to less than this
     * counts as low resolution and gets no map.
     */
    private int screenSize = 640 * 600;

    private boolean isLowResolution = false;
    /**
     * Two screen dimensions from AndroidUtils.Screen; only their product is used.
     */
    private int[] display;
    private String come_from = "";
    private String feature_name = "";
    private LocationManager locationManager;
    /**
     * Counts fixes that changed both coordinates; only the first of them loads the address list.
     */
    private int locateTime;
    /**
     * State of the sign-in check button: 1 means the next tap retries location, 2 means the next
     * tap returns PICTURE_SIGIN.
     */
    private int buttonMode = 1;
    /**
     * Last screenshot task; the title button checks it so that no new screenshot is requested
     * while one is still being processed.
     */
    private CreateMapScreenShotTask createMapScreenShotTask;
    /**
     * 点击列表移动地图时，不重新加载地点列表
     */
    private boolean isListViewClick;

    /**
     * Order matters here: the views must be found before initViewsValue sets them, and
     * locationManager must exist before enableMyLocation. With coordinates from the caller the
     * list loads at once. Without them, a location fix is requested only when
     * NetworkUtils.isNetConnectCMWAP returns true; otherwise the loading view stays up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_location);
        Intent intent = getIntent();
        // Missing extras default to 0, which hasAddress reads as having no coordinates.
        mLat = intent.getDoubleExtra(SELECTLOCATION_LAT_KEY, 0);
        mLon = intent.getDoubleExtra(SELECTLOCATION_LON_KEY, 0);

        // May be null when the caller passes no list; doTask then fills it from the geocoder.
        mAddress = intent.getParcelableArrayListExtra(SELECTLOCATION_ADDRESS_KEY);
        feature_name = intent.getStringExtra(SELECTLOCATION_FEATURE_NAME);

        come_from = intent.getStringExtra(SELECTLOCATION_COME_FROM);
        initActionBar(this);

        // Must run before initViewsValue, which chooses map visibility from this flag.
        isLowResolution = isLowResolution();
        coder = new Geocoder(this);
        display = AndroidUtils.Screen.getDisplay();
        initFindViews();
        initViewsValue();
        initViewsEvent();
        initLocation();
        if (!isLowResolution) {
            mMapView.onCreate(savedInstanceState);
        }

        // When coordinates exist the list loads immediately; otherwise the first successful fix
        // calls initDatas.
        if (!hasAddress()) {
            if (NetworkUtils.isNetConnectCMWAP(SelectLocationActivity.this)) {
                enableMyLocation();
            }
        } else {
            initDatas();
        }
    }

    /**
     * Called only in send-location mode, so the centre-pin bounce and the list reload on camera
     * moves happen only there.
     */
    @SuppressLint("NewApi")
    private void initCameraChanger() {
        if (aMap != null)
            aMap.setOnCameraChangeListener(this);
    }

    /**
     * True only when both coordinates are non-zero; for example, latitude 0 with longitude 120
     * counts as no address.
     */
    private boolean hasAddress() {
        if (mLat != 0 && mLon != 0)
            return true;
        return false;
    }

    public void initFindViews() {
        layout_selection_check = (RelativeLayout) findViewById(R.id.layout_selection_check);
        tv_selection_check = (TextView) findViewById(R.id.tv_selection_check);
        mMapView = (MapView) findViewById(R.id.mapView);
        wg_listview = (ListView) findViewById(R.id.list_address);
        loadingLayout = (LinearLayout) findViewById(R.id.loadingLayout);
        refreshLayout = (LinearLayout) findViewById(R.id.refreshLayout);
        loading_detail_map = (LinearLayout) findViewById(R.id.loading_detail_map);
        location_point_pic = (ImageView) findViewById(R.id.location_point_pic);
        // The centre pin is shown only in send-location mode, where the camera centre is the
        // chosen point; the other modes put a marker at mLat/mLon in setUpMap.
        if (!SEND_LOCATION.equals(come_from)) {
            location_point_pic.setVisibility(View.INVISIBLE);
        }
    }

    public void initViewsValue() {
        loadingLayout.setVisibility(View.VISIBLE);
        refreshLayout.setVisibility(View.GONE);

        // The photo sign-in fallback button belongs only to the sign-in flow.
        if (!MOBILE_SIGN.equals(come_from)) {
            layout_selection_check.setVisibility(View.GONE);
        }

        // With no coordinates yet, a loading placeholder takes the map's place until initDatas
        // succeeds and shows the map.
        if (!isLowResolution) {
            if (!hasAddress()) {
                mMapView.setVisibility(View.GONE);
                loading_detail_map.setVisibility(View.VISIBLE);
            } else {
                mMapView.setVisibility(View.VISIBLE);
                loading_detail_map.setVisibility(View.GONE);
                setUpMapIfNeeded();
            }
        } else {
            mMapView.setVisibility(View.GONE);
            loading_detail_map.setVisibility(View.GONE);
        }

        if (MOBILE_SIGN.equals(come_from)) {
            count = 60;
        } else {
            count = 10;
        }
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        mTitleBar.setTopTitle(getResources().getString(R.string.position));
        mTitleBar.setRightBtnStatus(View.VISIBLE);
        mTitleBar.setTitleBgColorAndStyle(R.color.guide_fc5, false, true);
        mTitleBar.setSystemStatusBg(this);
        if (PRIVATE_MESSAGE.equals(come_from)) {
            mTitleBar.setRightBtnText(getResources().getString(R.string.sure));
            if (!hasAddress()) {
                mTitleBar.setRightBtnStatus(View.INVISIBLE);
            }
        } else if (MOBILE_SIGN.equals(come_from)) {
            mTitleBar.setRightBtnStatus(View.VISIBLE);
            mTitleBar.setRightBtnText(getResources().getString(R.string.btn_confirm));
        } else if (SEND_LOCATION.equals(come_from)) {
            mTitleBar.setRightBtnText(getResources().getString(R.string.send));
        } else {
            mTitleBar.setRightBtnText(getResources().getString(R.string.clear));
        }
        mTitleBar.setTopRightClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (SEND_LOCATION.equals(come_from)) {
                    // Skips the request while a previous screenshot task is still working, or when
                    // no map was obtained; the result arrives in onMapScreenShot.
                    if ((createMapScreenShotTask == null || !createMapScreenShotTask.isMapShotting()) && aMap != null) {
                        aMap.getMapScreenShot(SelectLocationActivity.this);
                    }
                } else if (MOBILE_SIGN.equals(come_from)) {
                    send(false);
                } else if (Utils.isEmptyString(come_from)) {
                    send(true); // 清除
                } else {
                    if (!hasAddress()) {
                        return;
                    } else {
                        if (index == 0) { // 当选择第一个的时候
                            send(false);
                        } else {
                            send(false);
                        }
                    }
                }
            }
        });
    }

    /**
     * A BitmapDrawable returns its own bitmap. A NinePatchDrawable is drawn onto a new bitmap at
     * its intrinsic size, using ARGB_8888 unless the drawable is opaque, in which case RGB_565.
     * Any other drawable gives null.
     */
    Bitmap drawable2Bitmap(Drawable drawable) {
        Bitmap bitmap = null;
        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else if (drawable instanceof NinePatchDrawable) {
            Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Config.ARGB_8888 : Config.RGB_565;
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), config);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            drawable.draw(canvas);
        }
        return bitmap;
    }

    public void initViewsEvent() {
        layout_selection_check.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The check label is disabled on every tap, whichever mode the button is in.
                tv_selection_check.setEnabled(false);
                // The first tap switches to mode 2, changes the label and restarts location; the
                // second tap ends the activity with PICTURE_SIGIN.
                if (buttonMode == 1) {
                    buttonMode = 2;
                    tv_selection_check.setText("找不到我的位置,使用拍照签到");
                    locationManager.stopLocation();
                    locationManager.startLocation();
                } else if (buttonMode == 2) {
                    Intent intent = new Intent();
                    setResult(PICTURE_SIGIN, intent);
                    finish();
                }
            }
        });

        wg_listview.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> lv, View view, int position, long id) {
                // Ignores positions outside the list, such as header or footer rows, and a null
                // list.
                if (mAddress != null && position < mAddress.size()) {
                    Address address = mAddress.get(position);
                    mLat = address.getLatitude();
                    mLon = address.getLongitude();
                    LatLng latLng = new LatLng(mLat, mLon);
                    // Tells onCameraChangeFinish that this camera move came from the list, so the
                    // list is not reloaded; onCameraChangeFinish clears the flag again.
                    isListViewClick = true;
                    if (!isLowResolution) aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17));
                    index = position;
                    aAdapter.setCurrent(position);
                    aAdapter.notifyDataSetChanged();
                    // Status mode returns the tapped address at once; the other modes only move
                    // the selection and wait for the right button.
                    if (SEND_LOCATION.equals(come_from)) {

                    } else if (SELECT_LOCATION_FROMSTATUS.equals(come_from)) {
                        send(false);
                    } else if (PRIVATE_MESSAGE.equals(come_from)) {

                    } else {

                    }
                }
            }
        });

        refreshLayout.setOnClickListener(this);
    }

    /**
     * The adapter is built over the current mAddress list and starts with index selected.
     */
    private void loadDatas() {
        aAdapter = new SelectLocationAddressAdapter(this, mAddress);
        aAdapter.setCurrent(index);
        wg_listview.setAdapter(aAdapter);
    }

    /**
     * Finds the adapter whether it is set directly or wrapped, as ListView does when headers or
     * footers are present. If feature_name matches an address's feature name, the first match
     * becomes the selection; with no match, index is kept. With no adapter yet, one is created
     * even for an empty list. Otherwise an empty or null list leaves the old rows showing.
     */
    public void notifyDataSetChanged() {
        SelectLocationAddressAdapter realAdapter = null;
        final ListAdapter listAdapter = wg_listview.getAdapter();
        if (listAdapter instanceof SelectLocationAddressAdapter) {
            realAdapter = (SelectLocationAddressAdapter) listAdapter;
        } else if (listAdapter instanceof WrapperListAdapter) {
            realAdapter = (SelectLocationAddressAdapter) ((WrapperListAdapter) listAdapter)
                    .getWrappedAdapter();
        }
        // 按地点名称选中对应项
        if (!Utils.isEmptyString(feature_name) && mAddress != null && mAddress.size() > 0) {
            for (int i = 0; i < mAddress.size(); i++) {
                if (feature_name.equals(mAddress.get(i).getFeatureName())) {
                    index = i;
                    break;
                }
            }
        }

        if (realAdapter == null) {
            loadDatas();
        } else {
            if (mAddress == null || mAddress.isEmpty()) {
                return;
            }
            realAdapter.setDataSet(mAddress);
            realAdapter.setCurrent(index);
            realAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Shows the loading view and queues a geocoding task on the TaskManager concurrent engine.
     * doTask queries only when mAddress is null, so callers that need fresh results clear it
     * first. On success the map is shown and set up. If there are still no addresses, one is built
     * from BaiduLocationManager.mLocationAddress at the current coordinates.
     */
    private void initDatas() {
        loadingLayout.setVisibility(View.VISIBLE);
        refreshLayout.setVisibility(View.GONE);

        GJBaseTaskPacket<Object> task = new GJBaseTaskPacket<Object>(null) {

            @Override
            public void onSuccess(int Id, Object data) {

                loadingLayout.setVisibility(View.GONE);

                if (!isLowResolution) {
                    mMapView.setVisibility(View.VISIBLE);
                    setUpMapIfNeeded();
                }
                loading_detail_map.setVisibility(View.GONE);

                if (mAddress == null || mAddress.isEmpty()) {
                    if (BaiduLocationManager.mLocationAddress != null) {
                        Address addr = new Address(Locale.getDefault());
                        addr.setFeatureName(BaiduLocationManager.mLocationAddress);
                        addr.setLatitude(mLat);
                        addr.setLongitude(mLon);
                        addr.setAdminArea(BaiduLocationManager.mLocationAddress);
                        if (mAddress == null) {
                            mAddress = new ArrayList<Address>(1);
                        }
                        mAddress.add(addr);
                        notifyDataSetChanged();
                    }
                } else {
                    notifyDataSetChanged();
                }
            }

            @Override
            public void onFail(int Id, Object data, AbsException exception) {
                loadingLayout.setVisibility(View.GONE);
                ToastUtils.showMessage(getApplicationContext(), getString(R.string.get_near_build_fail),
                        Toast.LENGTH_LONG);
            }

            @Override
            public void doTask(Object data, Context context) throws AbsException {
                try {
                    // 仅在没有地址列表时才去查询周边地址
                    if (mAddress == null) {
                        // The geocoder's list is cast to ArrayList to fit mAddress.
                        mAddress = (ArrayList<Address>) coder.getFromLocation(mLat, mLon, count);
                    }
                } catch (AMapException e) {
                    // Turns the map exception into AbsException so the task engine reports the
                    // failure through onFail.
                    throw new AbsException("", 0);
                }
            }
        };
        TaskManager.getInstance().getConcurrentEngineManager()
                .putHttpEngine(task, getApplicationContext());
    }

    @Override
    public void onClick(View v) {
        if (v.equals(refreshLayout)) {
            initDatas();
        }
    }

    /**
     * The delete flag is always added. With no addresses, the activity finishes only when delete
     * is true; otherwise it stays open. Otherwise the selected address's feature name, formatted
     * text and its own coordinates (not mLat/mLon) are returned.
     */
    public void send(boolean delete) {
        Intent intent = new Intent();
        intent.putExtra(SELECTLOCATION_DELETE_KEY, delete);
        if (mAddress == null || mAddress.isEmpty()) {
            if (delete) {
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
            return;
        }
        Address address = mAddress.get(index);
        intent.putExtra(SELECTLOCATION_ADDRESS_KEY, mAddress.get(index).getFeatureName());
        intent.putExtra(SELECTLOCATION_ADDRESS_DETAIL_KEY, Utils.formatAddress(address));
        intent.putExtra(SELECTLOCATION_LAT_KEY, mAddress.get(index).getLatitude());
        intent.putExtra(SELECTLOCATION_LON_KEY, mAddress.get(index).getLongitude());
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // MapView must receive each activity lifecycle event, as the AMap SDK requires.
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mMapView.onLowMemory();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    public void enableMyLocation() {
        locationManager.startLocation();
    }

    public void disableMyLocation() {
        locationManager.stopLocation();
    }

    /**
     * Runs its body once. An OutOfMemoryError from getMap hides the map and leaves aMap null, so
     * checkReady fails and setUpMap is skipped.
     */
    private void setUpMapIfNeeded() {

        if (aMap == null) {
            try {
                aMap = mMapView.getMap();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                mMapView.setVisibility(View.GONE);
            }

            if (checkReady(this, aMap)) {
                setUpMap();
                if (SEND_LOCATION.equals(come_from)) {
                    initCameraChanger();
                }
            }
        }
    }

    /**
     * Returns true only for a non-null map.
     */
    public static boolean checkReady(Context context, AMap aMap) {
        if (aMap == null) {
            return false;
        }
        return true;
    }

    /**
     * Places a marker at mLat/mLon, except in send-location mode, which uses the centre pin, and
     * centres the camera at zoom 17. When the map activates its LocationSource, the last fix is
     * handed to the map. If that fix differs in both coordinates, it becomes the chosen point and
     * the list reloads.
     */
    private void setUpMap() {
        final LatLng latLng = new LatLng(mLat, mLon);
        if (!SEND_LOCATION.equals(come_from)) {
            MarkerOptions mo = new MarkerOptions();
            mo.position(latLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.location_3));
            aMap.addMarker(mo);
        }
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17));
        aMap.setLocationSource(new LocationSource() {
            @Override
            public void activate(OnLocationChangedListener listener) {
                if (baiduLocation != null) {
                    listener.onLocationChanged(baiduLocation);
                    // Both coordinates must differ; a fix matching in either latitude or longitude
                    // leaves the chosen point as it is.
                    if (mLat != baiduLocation.getLatitude() && mLon != baiduLocation.getLongitude()) {
                        mLat = baiduLocation.getLatitude();
                        mLon = baiduLocation.getLongitude();
                        initDatas();
                    }
                }

            }

            @Override
            public void deactivate() {

            }
        });

        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory
                .fromResource(R.drawable.location_3));
        UiSettings mUiSettings = aMap.getUiSettings();
        // Sign-in keeps the map fixed on the located point by hiding the zoom and my-location
        // buttons.
        if (MOBILE_SIGN.equals(come_from)) {
            mUiSettings.setMyLocationButtonEnabled(false);
            mUiSettings.setZoomControlsEnabled(false);
        } else {
            mUiSettings.setMyLocationButtonEnabled(true);
            mUiSettings.setZoomControlsEnabled(true);
        }
        aMap.setMyLocationEnabled(true);
        aMap.setMyLocationStyle(myLocationStyle);
    }

    /**
     * Example: 480 by 800 gives 384000, which reaches the threshold, so the screen is not low
     * resolution; 480 by 640 gives 307200, which is low resolution.
     */
    private boolean isLowResolution() {
        boolean isLowResolution = true;
        if (display == null) {
            display = AndroidUtils.Screen.getDisplay();
        }
        if ((display[0] * display[1]) >= screenSize) {
            isLowResolution = false;
        }
        return isLowResolution;
    }

    /**
     * On success, a fix that differs in both coordinates is adopted, and only the first such fix
     * loads the list. Every fix is stored for the LocationSource and location is then stopped, so
     * another fix needs startLocation again, as the sign-in retry does. On failure, the error code
     * and message are reported, a toast is shown, and the activity finishes without setting a
     * result.
     */
    private void initLocation() {
        locationManager = LocationManagerFactory.getLoactionManager(getApplicationContext());
        locationManager.setLocationCallback(new LocationCallback() {

            @Override
            public void locationSuccess(KDLocation location) {
                if (mLat != location.getLatitude() && mLon != location.getLongitude()) {
                    mLat = location.getLatitude();
                    mLon = location.getLongitude();

                    locateTime++;
                    if (locateTime <= 1) { // 只在首次定位时加载地址列表
                        initDatas();
                    }
                }
                baiduLocation = location;
                disableMyLocation();
            }

            @Override
            public void locationFail(int errorCode, final String errorMessage) {
                String error = getResources().getString(R.string.checkin_location_fail)+"#errorCode :"+errorCode+";errorMessage :"+errorMessage;
                TrackUtil.reportErrorToSelfServer(SelectLocationActivity.this, getResources().getString(R.string.android_location_feedback), error);
                ToastUtils.showMessage(getApplicationContext(), getString(R.string.location_fail), Toast.LENGTH_LONG);
                disableMyLocation();
                finish();
            }

        });
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
    }

    /**
     * Bounces the centre pin when no bounce is running. The first call records its resting Y and a
     * point 20 pixels higher, and the pin animates up then back down, each part over 500 ms with
     * deceleration. Reloads the list for a user-driven move that changed both coordinates.
     */
    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        if (!aset.isRunning()) {

            if (animationLocation == null) {
                float singlePosition = location_point_pic.getY();
                animationLocation = new float[]{location_point_pic.getY(), singlePosition - 20};
            }

            ObjectAnimator objA = ObjectAnimator.ofFloat(location_point_pic, "y", new float[]{
                    animationLocation[0], animationLocation[1]});

            ObjectAnimator objB = ObjectAnimator.ofFloat(location_point_pic, "y", new float[]{
                    animationLocation[1], animationLocation[0]});

            aset.play(objB).after(objA);
            aset.setDuration(500);
            aset.setInterpolator(new DecelerateInterpolator());
            aset.start();
        }
        if (null != cameraPosition && !isListViewClick && mLat != cameraPosition.target.latitude && mLon != cameraPosition.target.longitude) {
            mLat = cameraPosition.target.latitude;
            mLon = cameraPosition.target.longitude;
            // Clearing the list makes doTask query the geocoder for the new centre, and the
            // selection goes back to the first row.
            mAddress = null;
            index = 0;
            initDatas();
        }
        // Reset after every camera move so that only the one move caused by a list tap skips the
        // reload.
        isListViewClick = false;
    }

    /**
     * Shared animator set, checked with isRunning so that a bounce is not restarted halfway.
     */
    private AnimatorSet aset = new AnimatorSet();
    /**
     * Resting and raised Y of the centre pin, captured on the first bounce and reused for every
     * later one.
     */
    float[] animationLocation;

    /**
     * Callback for the screenshot requested from the title button; the image is processed off the
     * UI thread.
     */
    @Override
    public void onMapScreenShot(Bitmap bitmap) {
        createMapScreenShotTask = new CreateMapScreenShotTask(bitmap);
        createMapScreenShotTask.execute();
    }

    private class CreateMapScreenShotTask extends AsyncTask<String, Integer, Boolean> {

        private Bitmap bitmap;
        /**
         * IMAGE_PATH plus a timestamp to the second plus .png; two screenshots within the same
         * second get the same name.
         */
        String fileDir;
        /**
         * Set when background work starts and reset only on the failure paths; the title button
         * reads it to block a second screenshot.
         */
        boolean isMapShotting;

        public CreateMapScreenShotTask(Bitmap bitmap) {
            this.bitmap = bitmap;
            SimpleDateFormat sdf = new SimpleDateFormat(
                    "yyyyMMddHHmmss");
            fileDir = FileUtils.IMAGE_PATH + sdf.format(new Date()) + ".png";
        }

        public boolean isMapShotting() {
            return isMapShotting;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            isMapShotting = true;
            FileOutputStream fos;
            try {
                boolean createBitmapSuccess;
                if (null == bitmap) {
                    return false;
                }
                int bitmapW = bitmap.getWidth();
                int bitmapH = bitmap.getHeight();
                Bitmap croppedImage = Bitmap.createBitmap(bitmapW,
                        bitmapH, Bitmap.Config.ARGB_8888);
                Canvas locationScreenShot = new Canvas(croppedImage);
                locationScreenShot.drawBitmap(bitmap, new Rect(bitmapW / 4, bitmapH / 4,
                                bitmapW - bitmapW / 4, bitmapH - bitmapH / 4),
                        new Rect(0, 0, bitmapW, bitmapH), null);
                int h = locationScreenShot.getHeight() / 2;
                int w = locationScreenShot.getWidth() / 2;

                Bitmap pointBitmap = BitmapFactory.decodeResource(getResources(),
                        R.drawable.location_point_big);
                int pointBitmapW = pointBitmap.getWidth();
                int pointBitmapH = pointBitmap.getHeight();
                locationScreenShot.drawBitmap(pointBitmap, w - pointBitmapW / 2, h - pointBitmapH / 2,
                        null);

                fos = new FileOutputStream(fileDir);
                // The result reports whether compression succeeded; failures from flush and close
                // are only logged and do not change it.
                createBitmapSuccess = croppedImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
                try {
                    fos.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return createBitmapSuccess;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            if (aBoolean) {
                Intent intent = new Intent();
                if (mAddress == null || mAddress.isEmpty()) {
                    isMapShotting = false;
                    Toast.makeText(SelectLocationActivity.this, getResources().getString(R.string.interception_map_fail), Toast.LENGTH_LONG).show();
                } else {
                    Address address = mAddress.get(index);
                    intent.putExtra(SELECTLOCATION_ADDRESS_KEY, Utils.formatAddress(address).replace("[]", ""));
                    intent.putExtra(SELECTLOCATION_ADDRESS_DETAIL_KEY, Utils.formatAddress(address).replace("[]", ""));
                    intent.putExtra(SELECTLOCATION_LAT_KEY, mLat);
                    intent.putExtra(SELECTLOCATION_LON_KEY, mLon);
                    intent.putExtra(SELECTLOCATION_IMG_DIR, fileDir);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            } else {
                isMapShotting = false;
                Toast.makeText(SelectLocationActivity.this, getResources().getString(R.string.interception_map_fail), Toast.LENGTH_LONG).show();
            }

        }
    }

}
