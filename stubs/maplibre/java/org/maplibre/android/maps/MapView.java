// Stand-in for the MapLibre Android SDK's MapView: a plain view with a flat background. It draws no map;
// it hands out one MapLibreMap (posted to the main looper, as the real view answers asynchronously).
package org.maplibre.android.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private static final int BACKGROUND = 0xFFE8E4DC;
    private final MapLibreMap map;
    final Handler handler = new Handler(Looper.getMainLooper());
    boolean destroyed;

    public MapView(Context context, MapLibreMapOptions options) {
        super(context);
        setBackgroundColor(BACKGROUND);
        map = new MapLibreMap(this, options);
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        handler.post(() -> {
            if (!destroyed) callback.onMapReady(map);
        });
    }

    public interface OnDidFailLoadingMapListener {
        void onDidFailLoadingMap(String errorMessage);
    }

    /** No style is fetched here, so no load fails and the listener is never called. */
    public void addOnDidFailLoadingMapListener(OnDidFailLoadingMapListener listener) {
    }

    /** Read-back for tests: the map this view hands out. */
    public MapLibreMap getMap() {
        return map;
    }

    /**
     * These lifecycle calls do nothing here, where MapLibre's MapView starts, pauses, stops and
     * tears down its renderer through them.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
        destroyed = true;
    }
}
