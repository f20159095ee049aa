/*
 * Builds the screen in one pass of onCreate: the title's left text closes the activity, then the
 * location message from the intent sets the map's centre, zoom and a marker whose info window
 * opens at once. The three lifecycle methods hand each event on to the map view after the
 * activity's own handling.
 */
package com.caldatec.android.activity;

import android.os.Bundle;
import android.view.View;

import com.caldatec.android.R;
import com.caldatec.android.view.TitleLayout;
import com.tencent.mapsdk.raster.model.LatLng;
import com.tencent.mapsdk.raster.model.MarkerOptions;
import com.tencent.tencentmap.mapsdk.map.MapView;
import com.tencent.tencentmap.mapsdk.map.TencentMap;

import io.rong.message.LocationMessage;

/**
 * 位置信息。Shows the place of a chat location message (extra "location") on the map, centred on
 * it, with the address on the marker.
 */
public class SOSOLocationActivity extends BaseActivity {

    /** Street level. */
    private static final int ZOOM = 16;

    private MapView mapView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.de_ac_soso_map);

        TitleLayout titleLayout = (TitleLayout) findViewById(R.id.id_fragment_title);
        titleLayout.setTvLeft("返回");
        titleLayout.getTvLeft().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleLayout.setTvCenter("位置信息");

        // Looked up before the null check, so even when the activity finishes early the map view
        // exists for onDestroy to forward to.
        mapView = (MapView) findViewById(R.id.mv_soso_map);
        LocationMessage location = getIntent().getParcelableExtra("location");
        // Without a location there is nothing to show; return stops the code below from calling
        // getLat on null.
        if (location == null) {
            finish();
            return;
        }
        LatLng latLng = new LatLng(location.getLat(), location.getLng());
        TencentMap map = mapView.getMap();
        map.setCenter(latLng);
        map.setZoom(ZOOM);
        map.addMarker(new MarkerOptions().position(latLng).title(location.getPoi()))
                .showInfoWindow();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }
}
