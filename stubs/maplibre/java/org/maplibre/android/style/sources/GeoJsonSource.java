// Stand-in for the MapLibre Android SDK's GeoJsonSource: keeps the last FeatureCollection it was given.
package org.maplibre.android.style.sources;

import org.maplibre.geojson.FeatureCollection;

public class GeoJsonSource extends Source {
    private FeatureCollection geoJson;

    public GeoJsonSource(String id, FeatureCollection features) {
        super(id);
        geoJson = features;
    }

    public void setGeoJson(FeatureCollection features) { geoJson = features; }

    /** Read-back: the data last set on this source. */
    public FeatureCollection getGeoJson() { return geoJson; }
}
