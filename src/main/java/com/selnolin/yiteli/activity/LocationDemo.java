/*
 * Shows one store on a Baidu map: onCreate reads the coordinates and address from the intent,
 * centres and zooms the map there, adds a marker and opens a bubble with the address above it. The
 * MapView is tied to the activity's lifecycle: each pause, resume and destroy is passed to it
 * before the activity's own handling runs.
 */
package com.selnolin.yiteli.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.selnolin.yiteli.BaseActivity;
import com.selnolin.yiteli.R;

/**
 * 门店地图: the map centred on the store given by the extras "lat", "lon" (numeric text) and
 * "address", with a marker there and the address in a bubble over it.
 */
public class LocationDemo extends BaseActivity {
    private MapView mMapView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location);
        changTitle("门店地图");
        mMapView = (MapView) findViewById(R.id.bmapView);
        BaiduMap map = mMapView.getMap();
        // Both extras must be present and hold numeric text; Double.valueOf throws on null or
        // other text, and nothing here catches it.
        LatLng ll = new LatLng(Double.valueOf(getIntent().getStringExtra("lat")),
                Double.valueOf(getIntent().getStringExtra("lon")));
        // The zoom and the centre are applied as two separate status updates, the zoom first.
        map.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().zoom(16).build()));
        map.setMapStatus(MapStatusUpdateFactory.newLatLng(ll));
        map.addOverlay(new MarkerOptions().position(ll).icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_ditu3)));
        Button button = new Button(getApplicationContext());
        button.setBackgroundResource(R.drawable.ltr);
        button.setText(getIntent().getStringExtra("address"));
        button.setGravity(Gravity.CENTER);
        button.setTextColor(getResources().getColor(R.color.tv_gray));
        // The bubble is a bitmap drawn from the button, so it has the button's look but is not a
        // live button; no click listener is passed, and -47 is the bubble's vertical offset from
        // the marker's point.
        map.showInfoWindow(new InfoWindow(BitmapDescriptorFactory.fromView(button), ll, -47, null));
    }

    @Override
    protected void onPause() {
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mMapView.onResume();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        mMapView.onDestroy();
        super.onDestroy();
    }
}
