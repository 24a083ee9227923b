/*
 * Drives the mobile sign-in screen around one list of signs, mSigns, which the ListView adapter
 * mirrors row by row. Cached signs from SignDaoHelper are shown first, then replaced by the server
 * list, and each new sign is prepended to both the list and the cache. A location fix enables the
 * sign button. A tapped row is remembered in mRemarkSign, and when the remark screen returns, its
 * photos are uploaded as a chain that ends in the update request.
 */
package com.melvenix.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melvenix.android.dao.SignDaoHelper;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.domain.Sign;
import com.melvenix.android.domain.StatusAttachment;
import com.melvenix.android.exception.WeiboException;
import com.melvenix.android.location.BaiduLocationManager;
import com.melvenix.android.location.KDLocation;
import com.melvenix.android.location.LocationCallback;
import com.melvenix.android.location.LocationManager;
import com.melvenix.android.location.LocationManagerFactory;
import com.melvenix.android.network.GJHttpCallBack;
import com.melvenix.android.network.HttpClientKDCommonGetPacket;
import com.melvenix.android.network.HttpClientKDCommonPostPacket;
import com.melvenix.android.network.HttpManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.packet.HttpClientMultipartUploadPacket;
import com.melvenix.android.packet.HttpClientPicSignPacket;
import com.melvenix.android.packet.common.CommonBusinessPacket;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.client.R;
import com.dornemex.xuntong.lightapp.runtime.LightAppJump;

import org.json.JSONArray;

import oauth.signpost.http.HttpParameters;

import java.util.ArrayList;
import java.util.List;

/**
 * 移动签到：定位后签到、拍照签到，列出签到结果；右上角进入签到设置，底部查看签到记录
 */
public class MobileCheckInActivity extends SwipeBackActivity implements View.OnClickListener {

    /**
     * Request codes for the picture-sign and add-remark screens, matched in onActivityResult.
     */
    private static final int REQ_PIC_SIGN = 1;
    private static final int REQ_ADD_REMARK = 2;

    private TextView mLocationTv;
    private View mSignBtn;
    /**
     * Rows are added in mSigns order, so a row's position is its index in mSigns; showSigns must
     * run after every change to mSigns.
     */
    private ArrayAdapter<String> mAdapter;
    private List<Sign> mSigns = new ArrayList<Sign>();
    private SignDaoHelper mSignDaoHelper;
    private LocationManager mLocationManager;
    /**
     * Null until the first fix; the sign button stays disabled until then, so sign() has a
     * location to read.
     */
    private KDLocation mLocation;
    /** 正在补充外勤备注的签到 */
    private Sign mRemarkSign;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_mobile_checkin);
        mLocationTv = (TextView) findViewById(R.id.checkin_location);
        mSignBtn = findViewById(R.id.checkin_sign);
        mSignBtn.setOnClickListener(this);
        mSignBtn.setEnabled(false);
        findViewById(R.id.checkin_pic_sign).setOnClickListener(this);
        findViewById(R.id.checkin_records).setOnClickListener(this);
        mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        ListView list = (ListView) findViewById(R.id.checkin_list);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Relies on the adapter rows having the same order as mSigns.
                addRemark(mSigns.get(position));
            }
        });

        mSignDaoHelper = new SignDaoHelper("");
        // Cached signs are shown at once, before the server list arrives.
        List<Sign> local = mSignDaoHelper.queryAll();
        if (local != null) {
            mSigns.addAll(local);
        }
        showSigns();
        // Order: show the cache, then fetch from the server, then start locating.
        loadSigns();
        startLocation();
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        mTitleBar.setTopTitle(R.string.mobile_sign);
        mTitleBar.setRightBtnStatus(View.VISIBLE);
        mTitleBar.setRightBtnText(R.string.app_sign_set);
        mTitleBar.setTopRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MobileCheckInActivity.this, MobileCheckInSetupActivity.class));
            }
        });
    }

    private void startLocation() {
        mLocationManager = LocationManagerFactory.getLoactionManager(this);
        mLocationManager.setLocationCallback(new LocationCallback() {
            @Override
            public void locationSuccess(KDLocation kdLocation) {
                mLocation = kdLocation;
                String address = BaiduLocationManager.mLocationAddress;
                // Falls back to "lat,lng" text, e.g. "31.23,121.47", when no address is known;
                // sign() sends this text as the feature name.
                mLocationTv.setText(TextUtils.isEmpty(address)
                        ? kdLocation.getLatitude() + "," + kdLocation.getLongitude() : address);
                mSignBtn.setEnabled(true);
            }

            @Override
            public void locationFail(int errorCode, String errorMessage) {
                // On failure the button stays disabled, so no sign is sent without a location.
                mLocationTv.setText(getString(R.string.checkin_location_fail, errorMessage));
            }
        });
        mLocationManager.startLocation();
    }

    /**
     * 取服务器上的签到列表
     */
    private void loadSigns() {
        HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(CommonBusinessPacket.getSignsList(), this,
                new GJHttpCallBack<HttpClientKDCommonGetPacket>() {
                    @Override
                    public void onSuccess(int id, HttpClientKDCommonGetPacket packet) {
                        JSONArray array = packet.mJsonArray;
                        // With no array in the response, the cached list stays on screen.
                        if (array == null) {
                            return;
                        }
                        List<Sign> signs = new ArrayList<Sign>();
                        // If any entry fails to parse, the whole update is dropped, leaving the
                        // old list and cache untouched.
                        try {
                            for (int i = 0; i < array.length(); i++) {
                                signs.add(new Sign(array.optJSONObject(i)));
                            }
                        } catch (WeiboException e) {
                            ToastUtils.showMessage(MobileCheckInActivity.this, getString(R.string.load_sign_error));
                            return;
                        }
                        // Memory and the database are replaced together so they keep holding the
                        // same signs.
                        mSigns.clear();
                        mSigns.addAll(signs);
                        mSignDaoHelper.deleteAll();
                        mSignDaoHelper.bulkInsert(signs);
                        showSigns();
                    }

                    @Override
                    public void onFail(int id, HttpClientKDCommonGetPacket packet, AbsException e) {
                        ToastUtils.showMessage(MobileCheckInActivity.this, getString(R.string.load_sign_error));
                    }
                });
    }

    private void showSigns() {
        mAdapter.clear();
        for (Sign sign : mSigns) {
            // Each row is the sign time as month-day hour:minute, two spaces, then the feature
            // name.
            mAdapter.add(DateFormat.format("MM-dd HH:mm", sign.datetime) + "  " + sign.featureName);
        }
        mAdapter.notifyDataSetChanged();
    }

    private void addSign(Sign sign) {
        // Newest first: new signs go to index 0 in memory and are also inserted into the cache,
        // and the last-sign time is recorded in prefs.
        mSigns.add(0, sign);
        mSignDaoHelper.insert(sign);
        UserPrefs.ms_setLastSignTime(System.currentTimeMillis());
        showSigns();
    }

    /**
     * 按当前位置签到
     */
    private void sign() {
        // Disabled while the request is in flight to block duplicate submits; both callbacks
        // enable it again.
        mSignBtn.setEnabled(false);
        String featureName = mLocationTv.getText().toString();
        HttpClientKDCommonPostPacket packet = CommonBusinessPacket.sign(mLocation.getLatitude(), mLocation.getLongitude(),
                mLocation.getLatitude(), mLocation.getLongitude(), featureName);
        HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(packet, this,
                new GJHttpCallBack<HttpClientKDCommonPostPacket>() {
                    @Override
                    public void onSuccess(int id, HttpClientKDCommonPostPacket packet) {
                        mSignBtn.setEnabled(true);
                        try {
                            addSign(new Sign(packet.mJsonObject));
                        } catch (WeiboException e) {
                            ToastUtils.showMessage(MobileCheckInActivity.this, getString(R.string.get_sign_info_fail));
                        }
                    }

                    @Override
                    public void onFail(int id, HttpClientKDCommonPostPacket packet, AbsException e) {
                        mSignBtn.setEnabled(true);
                        ToastUtils.showMessage(MobileCheckInActivity.this, getString(R.string.get_sign_info_fail));
                    }
                });
    }

    /**
     * 外勤签到：给一次已提交的签到补充备注、照片与拜访类型
     */
    private void addRemark(Sign sign) {
        // Signs flagged isOffLine do not open the remark screen.
        if (sign.isOffLine) {
            return;
        }
        mRemarkSign = sign;
        Intent intent = new Intent(this, MobileSignAddRemarkActivity.class);
        intent.putExtra(MobileSignAddRemarkActivity.MOBILE_SIGN_FEATURENAME, sign.featureName);
        // The feature name is sent as both the feature name and the address.
        intent.putExtra(MobileSignAddRemarkActivity.MOBILE_SIGN_ADDRESS, sign.featureName);
        startActivityForResult(intent, REQ_ADD_REMARK);
    }

    /**
     * 先上传新拍的照片，再把备注、拜访类型与照片提交到这次签到
     */
    private void updateSign(Sign sign, String remark, String visit, List<StatusAttachment> attachments) {
        // Builds a chain in which each photo upload points to the next via next(); the last upload
        // points to the update packet. With no attachments the update packet is sent alone.
        HttpClientMultipartUploadPacket lastPacket = null;
        for (StatusAttachment attachment : attachments) {
            HttpParameters.FileParameter fileParameter = new HttpParameters.FileParameter();
            fileParameter.fileType = "image/jpeg";
            // The upload reads the file from the attachment's thumb URL.
            fileParameter.path = attachment.getThumbUrl();
            HttpClientMultipartUploadPacket upload = new HttpClientMultipartUploadPacket(fileParameter, "");
            if (lastPacket != null) {
                lastPacket.next(upload);
            }
            lastPacket = upload;
        }
        HttpClientPicSignPacket packet = new HttpClientPicSignPacket();
        packet.mInterfaceUrl = "/attendance/update_sign.json";
        packet.mHttpParameters.put("id", sign.id);
        packet.mHttpParameters.put("remark", remark);
        // clockInType is sent only when a visit type was chosen.
        if (!TextUtils.isEmpty(visit)) {
            packet.mHttpParameters.put("clockInType", visit);
        }
        if (lastPacket != null) {
            lastPacket.next(packet);
        }
        // The chain is submitted through getHeadPacket() of the update packet, and the callbacks
        // report on that submission.
        HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(packet.getHeadPacket(), this,
                new GJHttpCallBack<HttpClientPicSignPacket>() {
                    @Override
                    public void onSuccess(int id, HttpClientPicSignPacket result) {
                        ToastUtils.showMessage(MobileCheckInActivity.this, "外勤备注已提交");
                    }

                    @Override
                    public void onFail(int id, HttpClientPicSignPacket result, AbsException e) {
                        ToastUtils.showMessage(MobileCheckInActivity.this, getString(R.string.get_sign_info_fail));
                    }
                });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.checkin_sign) {
            sign();
        } else if (id == R.id.checkin_pic_sign) {
            Intent intent = new Intent(this, MobileSignTakePictureActivity.class);
            // The picture screen starts with an empty attachment list.
            intent.putExtra(MobileSignTakePictureActivity.MOBILE_SIGN_TAKEPICTURE_PICLISTKEY, new ArrayList<StatusAttachment>());
            startActivityForResult(intent, REQ_PIC_SIGN);
        } else if (id == R.id.checkin_records) {
            LightAppJump.gotoMySignRecords(this, "");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_PIC_SIGN && resultCode == RESULT_OK && data != null) {
            // A sign returned by the picture screen is added like one from sign(), so it is cached
            // and shown first.
            Sign sign = (Sign) data.getSerializableExtra(MobileSignTakePictureActivity.MOBILE_SIGN_TAKEPICTURE_FORRESULTKEY);
            if (sign != null) {
                addSign(sign);
            }
        } else if (requestCode == REQ_ADD_REMARK && resultCode == RESULT_OK && data != null && mRemarkSign != null) {
            updateSign(mRemarkSign, data.getStringExtra(MobileSignAddRemarkActivity.MOBILE_SIGN_REMARK),
                    data.getStringExtra(MobileSignAddRemarkActivity.MOBILE_SIGN_VISIT),
                    (List<StatusAttachment>) data.getSerializableExtra(MobileSignAddRemarkActivity.MOBILE_SIGN_STATUSMENT));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops location updates so no callback reaches a finished activity.
        if (mLocationManager != null) {
            mLocationManager.stopLocation();
        }
    }
}
