// Stand-in for the MapLibre Android SDK's MapLibre entry point (the native renderer cannot load here).
package org.maplibre.android;

import android.content.Context;

public final class MapLibre {
    private static MapLibre instance;
    private final Context context;

    private MapLibre(Context context) {
        this.context = context;
    }

    public static synchronized MapLibre getInstance(Context context) {
        if (instance == null) instance = new MapLibre(context.getApplicationContext());
        return instance;
    }

    public Context getContext() {
        return context;
    }
}
