// 替身（stand-in）：代替高德旧版搜索 SDK 的 com.amap.api.search.geocoder.Geocoder。
// 逆地理编码本是高德的地图服务，这里不联网：地址只由传入的经纬度生成，不含任何固定地名。
package com.amap.api.search.geocoder;

import android.content.Context;
import android.location.Address;

import com.amap.api.search.core.AMapException;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 逆地理编码：由经纬度得到地址列表
 */
public class Geocoder {

    public Geocoder(Context context) {
    }

    public List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws AMapException {
        if (latitude < -90 || latitude > 90 || longitude < -180 || longitude > 180 || maxResults <= 0) {
            throw new AMapException(AMapException.ERROR_INVALID_PARAMETER);
        }
        List<Address> list = new ArrayList<Address>();
        Address address = new Address(Locale.getDefault());
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        // In this stub the one address is named only by the coordinates to six decimals, whatever
        // maxResults is; AMap looks up real place names over the network.
        String name = String.format(Locale.US, "%.6f,%.6f", latitude, longitude);
        address.setFeatureName(name);
        address.setAddressLine(0, name);
        list.add(address);
        return list;
    }
}
