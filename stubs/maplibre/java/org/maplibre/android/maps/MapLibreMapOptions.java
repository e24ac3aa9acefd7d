// Stand-in for the MapLibre Android SDK's MapLibreMapOptions: keeps the flags; the UI ones seed UiSettings.
package org.maplibre.android.maps;

import android.content.Context;

public final class MapLibreMapOptions {
    boolean textureMode;
    float pixelRatio;
    boolean attributionEnabled = true;
    final UiSettings ui = new UiSettings();

    public static MapLibreMapOptions createFromAttributes(Context context) {
        return new MapLibreMapOptions();
    }

    /**
     * Only stored here, since this MapView draws nothing; MapLibre renders onto a TextureView
     * instead of a SurfaceView when this is on.
     */
    public MapLibreMapOptions textureMode(boolean on) { textureMode = on; return this; }

    public MapLibreMapOptions pixelRatio(float ratio) { pixelRatio = ratio; return this; }

    public MapLibreMapOptions attributionEnabled(boolean on) { attributionEnabled = on; return this; }

    public MapLibreMapOptions zoomGesturesEnabled(boolean on) { ui.setZoomGesturesEnabled(on); return this; }

    public MapLibreMapOptions scrollGesturesEnabled(boolean on) { ui.setScrollGesturesEnabled(on); return this; }

    public MapLibreMapOptions rotateGesturesEnabled(boolean on) { ui.setRotateGesturesEnabled(on); return this; }

    public MapLibreMapOptions tiltGesturesEnabled(boolean on) { ui.setTiltGesturesEnabled(on); return this; }

    public MapLibreMapOptions doubleTapGesturesEnabled(boolean on) { ui.setDoubleTapGesturesEnabled(on); return this; }

    public MapLibreMapOptions quickZoomGesturesEnabled(boolean on) { ui.setQuickZoomGesturesEnabled(on); return this; }

    public MapLibreMapOptions compassEnabled(boolean on) { ui.setCompassEnabled(on); return this; }

    public MapLibreMapOptions logoEnabled(boolean on) { ui.setLogoEnabled(on); return this; }
}
