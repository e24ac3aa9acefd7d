// Stand-in for the MapLibre Android SDK's Layer base class: keeps the properties set on it, zoom range,
// source, source layer and filter, so they can be read back; nothing is drawn.
package org.maplibre.android.style.layers;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import org.maplibre.android.style.expressions.Expression;

public abstract class Layer {
    private final String id;
    private final String sourceId;
    private final Map<String, Object> properties = new LinkedHashMap<>();
    private String sourceLayer;
    private Expression filter;
    private float minZoom = 0f;
    private float maxZoom = 24f;

    protected Layer(String id, String sourceId) {
        this.id = id;
        this.sourceId = sourceId;
    }

    public String getId() { return id; }

    public String getSourceId() { return sourceId; }

    public void setProperties(PropertyValue<?>... values) {
        for (PropertyValue<?> v : values) properties.put(v.name, v.value);
    }

    /** Read-back: a property's value as the app passed it (e.g. "line-color"), or null. */
    public Object getProperty(String name) { return properties.get(name); }

    /** Read-back: every property set, by style-spec name. */
    public Map<String, Object> getProperties() { return Collections.unmodifiableMap(properties); }

    /** Read-back: "visible" (the default) or "none". */
    public String getVisibility() {
        // The SDK's getVisibility returns a PropertyValue<String>; this stub returns the bare
        // string, and an unset visibility reads as "visible".
        Object v = properties.get("visibility");
        return v != null ? v.toString() : Property.VISIBLE;
    }

    public void setMinZoom(float zoom) { minZoom = zoom; }

    public float getMinZoom() { return minZoom; }

    public void setMaxZoom(float zoom) { maxZoom = zoom; }

    public float getMaxZoom() { return maxZoom; }

    protected void setSourceLayer(String name) { sourceLayer = name; }

    public String getSourceLayer() { return sourceLayer; }

    protected void setFilter(Expression expression) { filter = expression; }

    public Expression getFilter() { return filter; }
}
