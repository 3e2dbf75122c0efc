// Stand-in for Google Maps' GoogleMap: keeps its markers, camera and map type, and draws them on
// the view of its SupportMapFragment with plain canvas calls. No map tiles are drawn: the
// background is a grid coloured by the map type, markers sit at their offset from the camera.
package com.google.android.gms.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;

    /** Called when a marker is tapped on the map view. */
    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final List<Marker> markers = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnMarkerClickListener markerClickListener;
    private LatLng cameraTarget = new LatLng(0, 0);
    private float cameraZoom = 2;
    private int mapType = MAP_TYPE_NORMAL;
    private int nextId;
    private View view;

    GoogleMap() {
    }

    /** The view that shows this map, or null while the fragment has none. */
    void setView(View view) {
        this.view = view;
        invalidate();
    }

    public void clear() {
        markers.clear();
        invalidate();
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker("m" + nextId++, options);
        markers.add(marker);
        invalidate();
        return marker;
    }

    public void moveCamera(CameraUpdate update) {
        cameraTarget = update.target;
        cameraZoom = update.zoom;
        invalidate();
    }

    public void setMapType(int type) {
        mapType = type;
        invalidate();
    }

    public int getMapType() {
        return mapType;
    }

    /** The markers on the map, oldest first. */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(markers);
    }

    private void invalidate() {
        if (view != null) view.invalidate();
    }

    /** Screen x of a position: the camera target is the view centre. */
    private float screenX(LatLng p, int w, float ppd) {
        return w / 2f + (float) (p.longitude - cameraTarget.longitude) * ppd;
    }

    private float screenY(LatLng p, int h, float ppd) {
        return h / 2f - (float) (p.latitude - cameraTarget.latitude) * ppd;
    }

    /** Pixels per degree at the camera zoom (256 dp per 360 degrees at zoom 0). */
    private float pixelsPerDegree(float density) {
        return (float) (Math.pow(2, cameraZoom) * 256 / 360) * density;
    }

    void draw(Canvas canvas, int w, int h, float density) {
        boolean satellite = mapType == MAP_TYPE_SATELLITE;
        canvas.drawColor(satellite ? Color.rgb(52, 76, 44) : Color.rgb(236, 232, 220));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(density);
        paint.setColor(satellite ? Color.rgb(70, 98, 60) : Color.rgb(210, 205, 192));
        float step = 48 * density;
        for (float x = 0; x < w; x += step) canvas.drawLine(x, 0, x, h, paint);
        for (float y = 0; y < h; y += step) canvas.drawLine(0, y, w, y, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(14 * density);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setColor(satellite ? Color.WHITE : Color.DKGRAY);
        canvas.drawText(satellite ? "Satellite" : "Map", 8 * density, 20 * density, paint);

        float ppd = pixelsPerDegree(density);
        paint.setTextAlign(Paint.Align.CENTER);
        for (Marker m : markers) {
            if (m.getPosition() == null) continue;
            float x = screenX(m.getPosition(), w, ppd);
            float y = screenY(m.getPosition(), h, ppd);
            Bitmap icon = m.getIcon() == null ? null : m.getIcon().getBitmap();
            float top;
            if (icon != null) {
                // The icon's bottom centre marks the position.
                top = y - icon.getHeight();
                canvas.drawBitmap(icon, x - icon.getWidth() / 2f, top, null);
            } else {
                paint.setColor(Color.RED);
                canvas.drawCircle(x, y - 8 * density, 8 * density, paint);
                top = y - 16 * density;
            }
            if (m.getTitle() != null && !m.getTitle().isEmpty()) {
                paint.setColor(satellite ? Color.WHITE : Color.BLACK);
                canvas.drawText(m.getTitle(), x, top - 4 * density, paint);
            }
        }
    }

    /** A tap on the view: the newest marker within 24 dp above its position gets the listener. */
    void tap(float tx, float ty, int w, int h, float density) {
        if (markerClickListener == null) return;
        float ppd = pixelsPerDegree(density);
        float r = 24 * density;
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker m = markers.get(i);
            if (m.getPosition() == null) continue;
            float x = screenX(m.getPosition(), w, ppd);
            float y = screenY(m.getPosition(), h, ppd);
            if (Math.abs(tx - x) <= r && ty <= y + r / 2 && ty >= y - 2 * r) {
                markerClickListener.onMarkerClick(m);
                return;
            }
        }
    }
}
