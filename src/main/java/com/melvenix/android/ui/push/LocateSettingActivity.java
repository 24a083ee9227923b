/*
 * Lets the user pick one of two location modes from a radio group. The stored mode preselects the
 * matching button. A change only updates a field, and the choice is saved to AppPrefs and applied
 * to the location manager when the screen pauses.
 */
package com.melvenix.android.ui.push;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.location.LocationManagerFactory;
import com.melvenix.android.ui.MelveNixFragmentActivity;
import com.melvenix.client.R;

/**
 * 位置设置
 */

public class LocateSettingActivity extends MelveNixFragmentActivity implements  View.OnClickListener {

    private RadioGroup mRadionGroup;
    /**
     * Mode shown on screen, loaded from AppPrefs in initEvents and written back in onPause.
     */
    private int mLocationMode;

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.locate_setting);
        initViews();
        initEvents();
    }

    private void initViews() {
        mRadionGroup = (RadioGroup) findViewById(R.id.location_set);
    }

    private void initEvents() {
        // Registered before the preselect below, so check() fires this listener too and sets the
        // mode it already has.
        mRadionGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup arg0, int checkedId) {
                // 0: 网络定位, 1: GPS定位
                if(checkedId == R.id.network_rb){
                    mLocationMode = 0;
                }else if(checkedId == R.id.gps_rb){
                    mLocationMode = 1;
                }
            }
        });
        // A stored value other than 0 or 1 leaves no button checked, and that value is saved back
        // unchanged unless the user picks one.
        mLocationMode = AppPrefs.getLocationMode();
        if(mLocationMode == 1) {
            mRadionGroup.check(R.id.gps_rb);
        }else if(mLocationMode == 0){
            mRadionGroup.check(R.id.network_rb);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Runs on every exit, including the back button's finish(), so there is no separate
        // confirm step. Prefs are written first, then the live location manager is switched.
        AppPrefs.setLocationMode(mLocationMode);
        LocationManagerFactory.getLoactionManager(getApplicationContext()).setLocationMode(mLocationMode);
    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            default:

                break;
        }
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        // The right-hand title button is hidden because this screen has no action for it.
        mTitleBar.setRightBtnStatus(View.INVISIBLE);
        mTitleBar.setTopTitle(R.string.location_setting);
        // 回退按钮设置
        mTitleBar.setTopLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
    }
}
