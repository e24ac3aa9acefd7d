// Stand-in for the MapLibre Android SDK's MapLibreMap: keeps the camera, padding, zoom limits and style the
// app sets, and calls the camera/long-click listeners. Camera moves apply at once (no animation, no tiles).
package org.maplibre.android.maps;

import java.util.ArrayList;
import java.util.List;
import org.maplibre.android.camera.CameraPosition;
import org.maplibre.android.camera.CameraUpdate;
import org.maplibre.android.geometry.LatLng;

public final class MapLibreMap {
    private final MapView view;
    private final UiSettings uiSettings = new UiSettings();
    private final List<OnCameraMoveStartedListener> moveStarted = new ArrayList<>();
    private final List<OnCameraMoveListener> moving = new ArrayList<>();
    private final List<OnCameraIdleListener> idle = new ArrayList<>();
    private final List<OnMapLongClickListener> longClick = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(0.0, 0.0), 0.0, 0.0, 0.0);
    private final int[] padding = new int[4];
    private double minZoom = 0.0;
    private double maxZoom = 25.5;
    private int prefetchZoomDelta = 4;
    private Style style;
    private Style loading;

    MapLibreMap(MapView view, MapLibreMapOptions options) {
        this.view = view;
        uiSettings.copyFrom(options.ui);
    }

    public interface OnCameraMoveStartedListener {
        int REASON_API_GESTURE = 1;
        int REASON_API_ANIMATION = 3;

        void onCameraMoveStarted(int reason);
    }

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnMapLongClickListener {
        boolean onMapLongClick(LatLng point);
    }

    public UiSettings getUiSettings() { return uiSettings; }

    public void setPadding(int left, int top, int right, int bottom) {
        padding[0] = left;
        padding[1] = top;
        padding[2] = right;
        padding[3] = bottom;
    }

    /** Read-back: left, top, right, bottom. */
    public int[] getPadding() { return padding.clone(); }

    public void setMinZoomPreference(double zoom) { minZoom = zoom; }

    public double getMinZoomLevel() { return minZoom; }

    public void setMaxZoomPreference(double zoom) { maxZoom = zoom; }

    public double getMaxZoomLevel() { return maxZoom; }

    public void setPrefetchZoomDelta(int delta) { prefetchZoomDelta = delta; }

    public int getPrefetchZoomDelta() { return prefetchZoomDelta; }

    public void addOnCameraMoveStartedListener(OnCameraMoveStartedListener l) { moveStarted.add(l); }

    public void addOnCameraMoveListener(OnCameraMoveListener l) { moving.add(l); }

    public void addOnCameraIdleListener(OnCameraIdleListener l) { idle.add(l); }

    public void addOnMapLongClickListener(OnMapLongClickListener l) { longClick.add(l); }

    /** The loaded style, or null while none is loaded (as the real map answers). */
    public Style getStyle() { return style; }

    /** Drops the current style and "loads" the new one on the main looper; only the latest load completes. */
    public void setStyle(Style.Builder builder, Style.OnStyleLoaded callback) {
        Style next = new Style(builder.getUri());
        style = null;
        loading = next;
        view.handler.post(() -> {
            if (loading != next || view.destroyed) return;
            loading = null;
            style = next;
            if (callback != null) callback.onStyleLoaded(next);
        });
    }

    public CameraPosition getCameraPosition() { return camera; }

    public void moveCamera(CameraUpdate update) {
        move(update.getCameraPosition(), OnCameraMoveStartedListener.REASON_API_ANIMATION);
    }

    /**
     * durationMs is ignored here and the camera jumps at once, where MapLibre eases the camera
     * over that many milliseconds.
     */
    public void animateCamera(CameraUpdate update, int durationMs) {
        move(update.getCameraPosition(), OnCameraMoveStartedListener.REASON_API_ANIMATION);
    }

    /**
     * Does nothing here, unlike MapLibre, which stops a running camera transition; no move in this
     * stub is ever still running.
     */
    public void cancelTransitions() {
    }

    /** Test hook: a user drag/pinch that moves the camera (reason REASON_API_GESTURE). */
    public void simulateGesture(CameraPosition to) {
        move(to, OnCameraMoveStartedListener.REASON_API_GESTURE);
    }

    /** Test hook: a long press at the given point; returns whether a listener consumed it. */
    public boolean simulateLongClick(LatLng point) {
        for (OnMapLongClickListener l : new ArrayList<>(longClick)) {
            if (l.onMapLongClick(point)) return true;
        }
        return false;
    }

    private void move(CameraPosition p, int reason) {
        for (OnCameraMoveStartedListener l : new ArrayList<>(moveStarted)) l.onCameraMoveStarted(reason);
        LatLng target = p.target != null ? p.target : camera.target;
        double zoom = Double.isNaN(p.zoom) ? camera.zoom : Math.max(minZoom, Math.min(maxZoom, p.zoom));
        // Like the renderer, tilt is limited to 0..60 degrees.
        double tilt = Double.isNaN(p.tilt) ? camera.tilt : Math.max(0.0, Math.min(60.0, p.tilt));
        double bearing = Double.isNaN(p.bearing) ? camera.bearing : ((p.bearing % 360.0) + 360.0) % 360.0;
        camera = new CameraPosition(target, zoom, tilt, bearing);
        for (OnCameraMoveListener l : new ArrayList<>(moving)) l.onCameraMove();
        view.handler.post(() -> {
            if (view.destroyed) return;
            for (OnCameraIdleListener l : new ArrayList<>(idle)) l.onCameraIdle();
        });
    }
}
