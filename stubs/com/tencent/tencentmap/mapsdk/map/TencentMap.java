package com.tencent.tencentmap.mapsdk.map;

import com.tencent.mapsdk.raster.model.LatLng;
import com.tencent.mapsdk.raster.model.Marker;
import com.tencent.mapsdk.raster.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the Tencent 2D map SDK's map controller: it keeps the centre, the zoom level and
 * the markers that the stand-in MapView draws. No tiles are loaded.
 */
public class TencentMap {
    private final Runnable redraw;
    private LatLng center;
    private int zoom = 10;
    private final List<Marker> markers = new ArrayList<>();

    TencentMap(Runnable redraw) {
        this.redraw = redraw;
    }

    public void setCenter(LatLng center) {
        this.center = center;
        redraw.run();
    }

    public LatLng getMapCenter() {
        return center;
    }

    public void setZoom(int zoom) {
        this.zoom = zoom;
        redraw.run();
    }

    public int getZoomLevel() {
        return zoom;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, redraw);
        markers.add(marker);
        redraw.run();
        return marker;
    }

    List<Marker> markers() {
        return markers;
    }
}
