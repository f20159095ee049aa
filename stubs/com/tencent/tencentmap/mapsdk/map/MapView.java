package com.tencent.tencentmap.mapsdk.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.tencent.mapsdk.raster.model.LatLng;
import com.tencent.mapsdk.raster.model.Marker;

/**
 * Stands in for the Tencent 2D map SDK's map view. It draws no map: a plain background, the centre
 * coordinates, and each marker as a dot at the centre with its title above once the marker's info
 * window is shown. The lifecycle calls only mark the view as paused or destroyed.
 */
public class MapView extends View {
    private final TencentMap map = new TencentMap(new Runnable() {
        @Override
        public void run() {
            invalidate();
        }
    });
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean destroyed;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TencentMap getMap() {
        return map;
    }

    /**
     * Empty here, while the real map view resumes its map rendering.
     */
    public void onResume() {
    }

    /**
     * Empty here, while the real map view pauses its map rendering.
     */
    public void onPause() {
    }

    public void onDestroy() {
        destroyed = true;
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.rgb(0xE8, 0xE4, 0xD8));
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float textSize = 14 * getResources().getDisplayMetrics().density;
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);
        LatLng center = map.getMapCenter();
        if (center != null) {
            paint.setColor(Color.DKGRAY);
            canvas.drawText(String.format("%.6f, %.6f", center.getLatitude(), center.getLongitude()),
                    cx, getHeight() - textSize, paint);
        }
        for (Marker marker : map.markers()) {
            paint.setColor(Color.rgb(0xD0, 0x30, 0x30));
            canvas.drawCircle(cx, cy, textSize / 2, paint);
            if (marker.isInfoWindowShown() && marker.getTitle() != null) {
                paint.setColor(Color.BLACK);
                canvas.drawText(marker.getTitle(), cx, cy - textSize, paint);
            }
        }
    }
}
