/*
 * Edits one sign-in check point, with its coordinates, address, range, attendance times and linked
 * WiFi list held in fields that every entry mode, child screen and request callback reads and
 * writes. onCreate fills those fields from the extras or from a location fix, and each child
 * screen writes its own field back in onActivityResult. save, delete and applyToAdmin post a
 * request built from the fields. On success, save and delete call returnResult, which rebuilds a
 * CheckPointInfo from the same fields plus the response id and finishes. applyToAdmin finishes
 * without setting a result, so the caller sees RESULT_CANCELED.
 */
package com.melvenix.android.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melvenix.android.domain.CheckPointInfo;
import com.melvenix.android.domain.CheckPointWifiInfo;
import com.melvenix.android.location.BaiduLocationManager;
import com.melvenix.android.location.KDLocation;
import com.melvenix.android.location.LocationCallback;
import com.melvenix.android.location.LocationManager;
import com.melvenix.android.location.LocationManagerFactory;
import com.melvenix.android.network.GJHttpCallBack;
import com.melvenix.android.network.HttpClientKDCommonPostPacket;
import com.melvenix.android.network.HttpManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.packet.common.CommonBusinessPacket;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.model.Me;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 编辑签到地点：新建（当前位置）、编辑或删除已有地点；非管理员从地图打开时向管理员提出设置申请。
 * 保存返回结果码37、删除返回36，结果放在FORRESULTPOINTKEY
 */
public class MoBileSignSetCheckPointActivity extends SwipeBackActivity implements View.OnClickListener {

    /**
     * Keys for the extras read in onCreate; the latitude, longitude and feature keys are only read
     * in adminSetPoint mode, and the checkpoint key only in managment mode.
     */
    public static final String SETCHECKPOINTLATITUDEKEY = "setcheckpointlatitudekey";
    public static final String SETCHECKPOINTLONGTITUDEKEY = "setcheckpointlongtitudekey";
    public static final String SETCHECKPOINTFEARTUREKEY = "setcheckpointfearturekey";
    public static final String SETCHECKPOINTCHECKPOINTEKEY = "setcheckpointcheckpointkey";
    /**
     * The value "managment" or "adminSetPoint" picks a mode; any other value, or none, means a new
     * point at the device's current location.
     */
    public static final String FROMWHEREKEY = "fromwherekey";
    public static final String FORRESULTPOINTKEY = "forresultpointkey";

    /**
     * Custom result codes that differ from RESULT_OK (-1), so the caller can tell a save from a
     * delete by the code alone.
     */
    private static final int RESULT_DELETE = 36;
    private static final int RESULT_SAVE = 37;
    /**
     * Request codes for the range, remark and WiFi screens, matched again in onActivityResult.
     */
    private static final int REQ_RANGE = 1;
    private static final int REQ_REMARK = 2;
    private static final int REQ_WIFI = 3;
    /**
     * Range in metres, kept whenever an existing point has an offset of 0 or less.
     */
    private static final int DEFAULT_RANGE = 200;

    private EditText mNameEt;
    private TextView mAddressTv;
    private TextView mRangeTv;
    private TextView mRemarkTv;
    private TextView mWifiTv;
    private View mSaveBtn;

    private String mFromWhere;
    /**
     * Stays null unless an existing point is loaded; it is passed to the save request as-is and
     * kept as the result id when the response has no id.
     */
    private String mId;
    /**
     * Both stay 0 until set from the extras or from the first location fix; in new-point mode the
     * save button stays disabled until that fix.
     */
    private double mLat;
    private double mLon;
    private int mRange = DEFAULT_RANGE;
    /** 上班起、上班止、下班起、下班止 */
    private String[] mTimes = new String[]{"", "", "", ""};
    /** 关联的 WiFi：ssid|bssid，多个用逗号分隔 */
    private String mWifis = "";
    /**
     * Only created in new-point mode, so onDestroy must check it for null.
     */
    private LocationManager mLocationManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_mobilesign_setcheckpoint);
        mNameEt = (EditText) findViewById(R.id.setcheckpoint_name);
        mAddressTv = (TextView) findViewById(R.id.setcheckpoint_address);
        mRangeTv = (TextView) findViewById(R.id.setcheckpoint_range);
        mRemarkTv = (TextView) findViewById(R.id.setcheckpoint_remark);
        mWifiTv = (TextView) findViewById(R.id.setcheckpoint_wifi);
        mSaveBtn = findViewById(R.id.setcheckpoint_save);
        View deleteBtn = findViewById(R.id.setcheckpoint_delete);
        mSaveBtn.setOnClickListener(this);
        deleteBtn.setOnClickListener(this);
        mRangeTv.setOnClickListener(this);
        mRemarkTv.setOnClickListener(this);
        mWifiTv.setOnClickListener(this);

        // Precondition: the activity is started with extras, because the bundle is used without a
        // null check.
        Bundle bundle = getIntent().getExtras();
        mFromWhere = bundle.getString(FROMWHEREKEY);
        if ("managment".equals(mFromWhere)) {
            // In managment mode the serialized CheckPointInfo must be present; every field below
            // is read from it.
            CheckPointInfo info = (CheckPointInfo) bundle.getSerializable(SETCHECKPOINTCHECKPOINTEKEY);
            mId = info.id;
            mLat = info.lat;
            mLon = info.lng;
            mNameEt.setText(info.positionName);
            mRemarkTv.setText(info.positionNameRemark);
            mAddressTv.setText(info.address);
            if (info.offset > 0) {
                mRange = info.offset;
            }
            // The appended "||||" guarantees at least five pieces, so copying four never runs
            // short, and the -1 limit keeps empty trailing slots. For example "08:00|12:00"
            // becomes ["08:00","12:00","","",""], giving mTimes ["08:00","12:00","",""]. A fifth
            // piece (returnResult stores the range there) is dropped, because the range comes from
            // offset. A null attendanceTimes turns into the text "null" in mTimes[0].
            String[] times = (info.attendanceTimes + "||||").split("\\|", -1);
            System.arraycopy(times, 0, mTimes, 0, 4);
            mWifis = info.wifis;
            showWifis();
            // The delete button is only made visible here, so delete() is only reachable with an
            // id loaded.
            deleteBtn.setVisibility(View.VISIBLE);
        } else if ("adminSetPoint".equals(mFromWhere)) {
            mLat = bundle.getDouble(SETCHECKPOINTLATITUDEKEY);
            mLon = bundle.getDouble(SETCHECKPOINTLONGTITUDEKEY);
            mNameEt.setText(bundle.getString(SETCHECKPOINTFEARTUREKEY));
            // The address uses the literal key "address", not one of the constants above.
            mAddressTv.setText(bundle.getString("address"));
        } else {
            startLocation();
        }
        // Shows the number followed by the unit string, e.g. "200" plus the meter text; the range
        // screen later returns text in this shape.
        mRangeTv.setText(mRange + getString(R.string.meter));
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        mTitleBar.setTopTitle(R.string.sign_place_manage);
        mTitleBar.setRightBtnStatus(View.INVISIBLE);
    }

    /**
     * 新建时以当前位置为签到地点
     */
    private void startLocation() {
        // Save stays disabled until a fix arrives so a point is never saved at 0,0; if locating
        // fails it stays disabled and only a toast is shown.
        mSaveBtn.setEnabled(false);
        mLocationManager = LocationManagerFactory.getLoactionManager(this);
        mLocationManager.setLocationCallback(new LocationCallback() {
            @Override
            public void locationSuccess(KDLocation kdLocation) {
                mLat = kdLocation.getLatitude();
                mLon = kdLocation.getLongitude();
                // The address comes from a static field on BaiduLocationManager, not from
                // kdLocation.
                String address = BaiduLocationManager.mLocationAddress;
                mAddressTv.setText(address);
                // The name is only prefilled when the user has not typed one yet.
                if (TextUtils.isEmpty(mNameEt.getText())) {
                    mNameEt.setText(address);
                }
                mSaveBtn.setEnabled(true);
            }

            @Override
            public void locationFail(int errorCode, String errorMessage) {
                ToastUtils.showMessage(MoBileSignSetCheckPointActivity.this, errorMessage);
            }
        });
        mLocationManager.startLocation();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.setcheckpoint_save) {
            // A non-admin in adminSetPoint mode only sends a request message; every other case
            // saves directly.
            if ("adminSetPoint".equals(mFromWhere) && !Me.get().isAdmin()) {
                applyToAdmin();
            } else {
                save();
            }
        } else if (id == R.id.setcheckpoint_delete) {
            delete();
        } else if (id == R.id.setcheckpoint_range) {
            Intent intent = new Intent(this, MobileSignPointBoundActivity.class);
            // Passes the displayed text with its unit; the reply is parsed back to a number in
            // onActivityResult.
            intent.putExtra(MobileSignPointBoundActivity.PREBOUNDSVALUE, mRangeTv.getText().toString());
            startActivityForResult(intent, REQ_RANGE);
        } else if (id == R.id.setcheckpoint_remark) {
            Intent intent = new Intent(this, MobileSignPointRemarkActivity.class);
            intent.putExtra(MobileSignPointRemarkActivity.SIGNREMARKKEYVALUE, mRemarkTv.getText().toString());
            startActivityForResult(intent, REQ_REMARK);
        } else if (id == R.id.setcheckpoint_wifi) {
            Intent intent = new Intent(this, MoBileSignSelectWifiActivity.class);
            intent.putExtra(MoBileSignSelectWifiActivity.CHECKPOINTWIFIINFOKEY, wifiChoices());
            startActivityForResult(intent, REQ_WIFI);
        }
    }

    /**
     * 可选的 WiFi：已关联的（选中）与当前连着的（未选）
     */
    private ArrayList<CheckPointWifiInfo> wifiChoices() {
        // Parses each "ssid|bssid" entry by splitting at the first '|'; entries without '|' are
        // skipped, including the single "" that an empty mWifis splits into.
        ArrayList<CheckPointWifiInfo> list = new ArrayList<CheckPointWifiInfo>();
        for (String wifi : mWifis.split(",")) {
            if (wifi.contains("|")) {
                list.add(wifi(wifi.substring(0, wifi.indexOf('|')), wifi.substring(wifi.indexOf('|') + 1), 0));
            }
        }
        WifiInfo current = ((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
        // The connected network is offered only when its BSSID does not already appear anywhere in
        // mWifis, since this is a substring check.
        if (current != null && current.getBSSID() != null && !mWifis.contains(current.getBSSID())) {
            // Android returns the SSID in double quotes for UTF-8 names, so "\"Office\"" is shown
            // as Office.
            list.add(wifi(current.getSSID().replace("\"", ""), current.getBSSID(), 1));
        }
        return list;
    }

    private static CheckPointWifiInfo wifi(String ssid, String bssid, int type) {
        CheckPointWifiInfo info = new CheckPointWifiInfo();
        info.ssid = ssid;
        info.bssid = bssid;
        info.type = type;
        return info;
    }

    /**
     * Shows only the SSIDs joined with "、", e.g. "A|aa:01,B|bb:02" displays as A、B; an empty list
     * clears the text.
     */
    private void showWifis() {
        StringBuilder names = new StringBuilder();
        for (String wifi : mWifis.split(",")) {
            if (wifi.contains("|")) {
                names.append(names.length() == 0 ? "" : "、").append(wifi.substring(0, wifi.indexOf('|')));
            }
        }
        mWifiTv.setText(names);
    }

    private void save() {
        // The name and remark are trimmed here, and these same trimmed values go into both the
        // request and the returned result.
        final String name = mNameEt.getText().toString().trim();
        final String remark = mRemarkTv.getText().toString().trim();
        HttpClientKDCommonPostPacket packet = CommonBusinessPacket.addOrUpdateCheckPoint(mId,
                mAddressTv.getText().toString(), name, mLat, mLon, mRange, mTimes[0], mTimes[1], mTimes[2], mTimes[3], mRange, mWifis, remark);
        HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(packet, this,
                new GJHttpCallBack<HttpClientKDCommonPostPacket>() {
                    @Override
                    public void onSuccess(int requestId, HttpClientKDCommonPostPacket packet) {
                        // Falls back to mId and takes the response's id field when present, so the
                        // returned point carries whatever id the server reported.
                        String id = mId;
                        if (packet.mJsonObject != null && packet.mJsonObject.has("id")) {
                            id = packet.mJsonObject.optString("id");
                        }
                        returnResult(RESULT_SAVE, id, name, remark);
                    }

                    @Override
                    public void onFail(int requestId, HttpClientKDCommonPostPacket packet, AbsException e) {
                        // On failure the screen stays open with every field intact, so the user
                        // can press save again.
                        ToastUtils.showMessage(MoBileSignSetCheckPointActivity.this, getString(R.string.occuer_error));
                    }
                });
    }

    private void delete() {
        HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(CommonBusinessPacket.deleteCheckPoint(mId), this,
                new GJHttpCallBack<HttpClientKDCommonPostPacket>() {
                    @Override
                    public void onSuccess(int requestId, HttpClientKDCommonPostPacket packet) {
                        // Unlike save, the name and remark are returned untrimmed.
                        returnResult(RESULT_DELETE, mId, mNameEt.getText().toString(), mRemarkTv.getText().toString());
                    }

                    @Override
                    public void onFail(int requestId, HttpClientKDCommonPostPacket packet, AbsException e) {
                        ToastUtils.showMessage(MoBileSignSetCheckPointActivity.this, getString(R.string.delete_fail));
                    }
                });
    }

    /**
     * 非管理员：通知管理员把该位置设为签到地点
     */
    private void applyToAdmin() {
        HttpClientKDCommonPostPacket packet = CommonBusinessPacket.sendMessgaeSetCheckPoint(
                mNameEt.getText().toString(), mAddressTv.getText().toString());
        HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(packet, this,
                new GJHttpCallBack<HttpClientKDCommonPostPacket>() {
                    @Override
                    public void onSuccess(int requestId, HttpClientKDCommonPostPacket packet) {
                        ToastUtils.showMessage(MoBileSignSetCheckPointActivity.this, getString(R.string.sure_to_send_msg_to_organizar));
                        // Finishes without setResult, so the caller receives RESULT_CANCELED and
                        // no point.
                        finish();
                    }

                    @Override
                    public void onFail(int requestId, HttpClientKDCommonPostPacket packet, AbsException e) {
                        ToastUtils.showMessage(MoBileSignSetCheckPointActivity.this, getString(R.string.occuer_error));
                    }
                });
    }

    private void returnResult(int resultCode, String id, String name, String remark) {
        // The keys mirror the CheckPointInfo fields read in onCreate, so the result can be loaded
        // back into this screen.
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
            json.put("lat", mLat);
            json.put("lng", mLon);
            json.put("positionName", name);
            json.put("positionNameRemark", remark);
            json.put("address", mAddressTv.getText().toString());
            json.put("offset", mRange);
            // The four times plus the range, e.g. ["08:00","09:00","17:00","18:00"] and 300 give
            // "08:00|09:00|17:00|18:00|300"; onCreate reads back only the first four.
            json.put("attendanceTimes", TextUtils.join("|", mTimes) + "|" + mRange);
            json.put("wifis", mWifis);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent();
        intent.putExtra(FORRESULTPOINTKEY, new CheckPointInfo(json));
        setResult(resultCode, intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or empty reply leaves all fields unchanged.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQ_RANGE) {
            String bounds = data.getStringExtra(MobileSignPointBoundActivity.FORRESULTBOUNDSVALUE);
            mRangeTv.setText(bounds);
            // Strips every non-digit, so "500米" gives 500; text with no digits makes parseInt("")
            // throw.
            mRange = Integer.parseInt(bounds.replaceAll("\\D", ""));
        } else if (requestCode == REQ_REMARK) {
            mRemarkTv.setText(data.getStringExtra(MobileSignPointRemarkActivity.SIGNREMARKKEY));
        } else if (requestCode == REQ_WIFI) {
            StringBuilder wifis = new StringBuilder();
            // Rebuilds mWifis from the type-0 (selected) entries only, e.g. [A/aa type 0, B/bb
            // type 1] gives "A|aa"; selecting none gives "".
            for (CheckPointWifiInfo info : (ArrayList<CheckPointWifiInfo>) data.getSerializableExtra(
                    MoBileSignSelectWifiActivity.CHECKPOINTWIFIINFOKEY)) {
                if (info.type == 0) {
                    wifis.append(wifis.length() == 0 ? "" : ",").append(info.ssid).append('|').append(info.bssid);
                }
            }
            mWifis = wifis.toString();
            showWifis();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The manager exists only in new-point mode.
        if (mLocationManager != null) {
            mLocationManager.stopLocation();
        }
    }
}
