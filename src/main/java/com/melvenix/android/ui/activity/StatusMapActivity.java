/*
 * Shows one shared location as a marker on an AMap 2D map, with the address from the intent as the
 * title. MapView needs the activity lifecycle passed on to it. Its onCreate, onResume, onPause,
 * onSaveInstanceState and onDestroy are each called from the matching activity method.
 */
package com.melvenix.android.ui.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.client.R;

/**
 * 在地图上显示消息或动态中分享的位置
 */
public class StatusMapActivity extends SwipeBackActivity {

    private MapView mMapView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_status_map);
        mTitleBar.setTopTitle(getIntent().getStringExtra("address"));
        ((TextView) findViewById(R.id.status_map_address)).setText(getIntent().getStringExtra("addresss"));

        mMapView = (MapView) findViewById(R.id.status_map_view);
        // Must receive the saved state before getMap is used.
        mMapView.onCreate(savedInstanceState);
        AMap aMap = mMapView.getMap();
        // Missing coordinates default to 0, 0.
        LatLng latLng = new LatLng(getIntent().getDoubleExtra("mLat", 0), getIntent().getDoubleExtra("mLon", 0));
        aMap.addMarker(new MarkerOptions().position(latLng)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.location_3)));
        // Centres the camera on the marker at zoom level 17.
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17));
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
    }
}
