// Stand-in for the MapLibre Android SDK's Style: no style JSON is fetched, so it starts empty (no basemap
// sources or layers) and keeps the URI, images, sources and layers (in draw order) the app adds.
package org.maplibre.android.maps;

import android.graphics.Bitmap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.maplibre.android.style.layers.Layer;
import org.maplibre.android.style.sources.Source;

public final class Style {
    private final String uri;
    private final Map<String, Bitmap> images = new HashMap<>();
    private final Map<String, Source> sources = new LinkedHashMap<>();
    private final List<Layer> layers = new ArrayList<>();

    Style(String uri) {
        this.uri = uri;
    }

    public interface OnStyleLoaded {
        void onStyleLoaded(Style style);
    }

    public String getUri() { return uri; }

    public void addImage(String id, Bitmap image) { images.put(id, image); }

    public Bitmap getImage(String id) { return images.get(id); }

    public void addSource(Source source) {
        if (sources.containsKey(source.getId())) {
            // The SDK reports a duplicate source id with CannotAddSourceException; this stub
            // throws IllegalStateException instead, so code catching the SDK type will not catch
            // it here.
            throw new IllegalStateException("Source " + source.getId() + " already exists");
        }
        sources.put(source.getId(), source);
    }

    public Source getSource(String id) { return sources.get(id); }

    @SuppressWarnings("unchecked")
    public <T extends Source> T getSourceAs(String id) { return (T) sources.get(id); }

    /** Read-back: every source, in the order added. */
    public List<Source> getSources() { return new ArrayList<>(sources.values()); }

    /** Adds on top of every other layer. */
    public void addLayer(Layer layer) { insert(layer, layers.size()); }

    /** Adds just below the layer {@code below}; on top when there is no such layer. */
    public void addLayerBelow(Layer layer, String below) {
        Layer ref = getLayer(below);
        insert(layer, ref != null ? layers.indexOf(ref) : layers.size());
    }

    private void insert(Layer layer, int index) {
        if (getLayer(layer.getId()) != null) {
            // The SDK reports a duplicate layer id with CannotAddLayerException; this stub throws
            // IllegalStateException instead, for addLayer and addLayerBelow alike.
            throw new IllegalStateException("Layer " + layer.getId() + " already exists");
        }
        layers.add(index, layer);
    }

    public Layer getLayer(String id) {
        for (Layer l : layers) {
            if (l.getId().equals(id)) return l;
        }
        return null;
    }

    /** Every layer, bottom first. */
    public List<Layer> getLayers() { return Collections.unmodifiableList(new ArrayList<>(layers)); }

    public static final class Builder {
        private String uri;

        public Builder fromUri(String uri) {
            this.uri = uri;
            return this;
        }

        public String getUri() { return uri; }
    }
}
