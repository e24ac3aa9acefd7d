/*
 * Draws a courier-tracking map with MapLibre inside Compose. One MapView is created once, and its
 * lifecycle follows the Compose lifecycle. Every recomposition hands its inputs to a MapRuntime,
 * which skips passes whose inputs did not change. With a style loaded, the update path writes the
 * route, pins, region box and heat hexagons into GeoJSON sources, then picks a camera mode: 2D
 * overview, recenter or tilted 3D follow. With no style, it requests one, and applyLoadedStyle
 * resets the runtime caches and rebuilds layers on the fresh style. The courier marker is driven
 * by a SmoothMover whose callback rewrites the dot, halo and accuracy ring, while
 * openExternalNavigation hands a destination to an outside maps app.
 */
package com.ixmerix.courier.ui.screens.tracking

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.currentStateAsState
import com.ixmerix.courier.IxmerixApp
import com.ixmerix.courier.R
import com.ixmerix.courier.core.AppConfig
import com.ixmerix.courier.location.HeatGrid
import com.ixmerix.courier.location.SmoothMover
import java.util.Locale
import kotlin.math.cos
import kotlin.math.sin
import org.maplibre.android.camera.CameraPosition
import org.maplibre.android.camera.CameraUpdateFactory
import org.maplibre.android.geometry.LatLng
import org.maplibre.android.maps.MapLibreMap
import org.maplibre.android.maps.MapLibreMapOptions
import org.maplibre.android.maps.MapView
import org.maplibre.android.maps.Style
import org.maplibre.android.style.expressions.Expression
import org.maplibre.android.style.layers.CircleLayer
import org.maplibre.android.style.layers.FillExtrusionLayer
import org.maplibre.android.style.layers.FillLayer
import org.maplibre.android.style.layers.HeatmapLayer
import org.maplibre.android.style.layers.LineLayer
import org.maplibre.android.style.layers.Property
import org.maplibre.android.style.layers.PropertyFactory
import org.maplibre.android.style.layers.SymbolLayer
import org.maplibre.android.style.sources.GeoJsonSource
import org.maplibre.geojson.Feature
import org.maplibre.geojson.FeatureCollection
import org.maplibre.geojson.LineString
import org.maplibre.geojson.Point
import org.maplibre.geojson.Polygon

// ---------------------------------------------------------------------------
// Data Source / Layer ids
// ---------------------------------------------------------------------------
private const val SRC_ROUTE = "ixmerix-route"
/**
 * Each GeoJSON source is looked up by id before it is written, so these ids must stay unique
 * within the style.
 */
private const val SRC_ROUTE_FILL = "ixmerix-route-fill"
private const val SRC_REGION = "ixmerix-region"
private const val SRC_STORE = "ixmerix-store"
private const val SRC_CUSTOMER = "ixmerix-customer"
private const val SRC_ME = "ixmerix-me"
private const val SRC_ME_HALO = "ixmerix-me-halo"
private const val SRC_ACCURACY = "ixmerix-accuracy"
private const val SRC_ACCURACY_LINE = "ixmerix-accuracy-line"
private const val SRC_HEAT_HEX = "ixmerix-heat-hex"
private const val SRC_HEAT_PTS = "ixmerix-heat-pts"

/**
 * Layer ids also serve as anchors for addLayerBelow, so renaming one changes the stacking order of
 * the layers placed relative to it.
 */
private const val LAYER_ROUTE_LINE = "layer-route-line"
private const val LAYER_ROUTE = "layer-route"
private const val LAYER_REGION_FILL = "layer-region-fill"
private const val LAYER_REGION_LINE = "layer-region-line"

/**
 * setHeatVisible and ensureHeatLayers both look up these three ids, so toggling the heatmap hides
 * the layers and keeps their sources.
 */
private const val LAYER_HEAT_FILL = "ixmerix-heat-fill"
private const val LAYER_HEAT_LINE = "ixmerix-heat-line"
private const val LAYER_HEAT_GLOW = "ixmerix-heat-glow"

// Voyager stili (CartoDB). Dark seçilirse dark-matter.
private const val STYLE_URL = "https://basemaps.cartocdn.com/gl/voyager-gl-style/style.json"
/**
 * The theme is chosen by URL, so a theme switch reloads the whole style and every custom source
 * and layer must be added again.
 */
private const val STYLE_URL_DARK = "https://basemaps.cartocdn.com/gl/dark-matter-gl-style/style.json"

// --- Harita detay rejimi (kapı numarası / POI uzaklaşınca gizle, bina yakın görünce çıkar) ---
private const val DETAIL_ZOOM_ON = 15.55  // bu zoom ve üstünde detay açık sayılır
/**
 * Between 15.2 and 15.55 the building and house-number opacity expressions ramp up from 0, so
 * details fade in rather than pop.
 */
private const val DETAIL_ZOOM_OFF = 15.2  // bunun altında etiket/bina detayı gizli
private const val LAYER_HOUSENUMBER = "ixmerix-housenumber"
private val DETAIL_LAYER_IDS = listOf(
    "building",
    "building-3d",
    LAYER_HOUSENUMBER,
    "highway-name-minor",
    "highway-name-path",
    "poi_r1",
    "poi_r7",
    "poi_r20",
    "road_one_way_arrow",
    "road_one_way_arrow_opposite",
)

/**
 * These image names are registered by ensurePinImages and referenced by upsertSymbol's iconImage,
 * so the two must match.
 */
private const val IMG_STORE = "pin-store"
private const val IMG_PERSON = "pin-person"

/**
 * Packed ARGB colours whose literals exceed Int range need toInt(); COURIER_HALO's smaller alpha
 * byte fits an Int directly.
 */
private const val ROUTE_ALT = 0xFF1A73E8.toInt()
private const val ROUTE_OUTLINE = 0xFFE65100.toInt()
private const val ROUTE_FILL = 0xFFFF6D00.toInt()
private const val COURIER_DOT = 0xFF1A73E8.toInt()
private const val COURIER_HALO = 0x554285F4

/**
 * Used by the Initial camera mode for the first placement after a style loads.
 */
private const val DEFAULT_2D_ZOOM = 17.35

/**
 * Returns the first complete pair in the order courier, restaurant, customer; a pair with one null
 * half is skipped. For example, courier (41.0, null) with restaurant (40.9, 29.1) yields 40.9 to
 * 29.1, and all-null input yields null.
 */
private fun firstKnownPoint(
    courierLat: Double?,
    courierLng: Double?,
    restaurantLat: Double?,
    restaurantLng: Double?,
    customerLat: Double?,
    customerLng: Double?,
): Pair<Double, Double>? {
    if (courierLat != null && courierLng != null) return courierLat to courierLng
    if (restaurantLat != null && restaurantLng != null) return restaurantLat to restaurantLng
    if (customerLat != null && customerLng != null) return customerLat to customerLng
    return null
}

/**
 * MapLibre + CartoDB harita.
 *
 *  - map3d=true iken kamera kuryeyi eğik ve yön doğrultusunda takip eder.
 *  - darkStyle ile CartoDB dark/light geçişi; katmanlar yeni stile yeniden eklenir.
 *  - heatmapEnabled ile yoğunluk haritası katmanı aç/kapa.
 */
@Composable
fun TrackingMap(
    restaurantLat: Double?,
    restaurantLng: Double?,
    customerLat: Double?,
    customerLng: Double?,
    courierLat: Double?,
    courierLng: Double?,
    route: List<Pair<Double, Double>> = emptyList(),
    heatmapEnabled: Boolean = false,
    heatmapPoints: List<Pair<Double, Double>> = emptyList(),
    regionBbox: DoubleArray? = null,
    map3d: Boolean = false,
    darkStyle: Boolean = false,
    courierBearing: Float = 0f,
    accuracyMeters: Float = 20f,
    recenterNonce: Int = 0,
    onFollowBroken: () -> Unit = {},
    onMapLongClick: ((Double, Double) -> Unit)? = null,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    val density = LocalDensity.current
    // Üst/alt panel (sipariş detayı) yüksekliğiyle uyumlu kamera inset.
    val padTopPx = with(density) { (if (heatmapEnabled) 168.dp else 96.dp).roundToPx() }
    // The insets depend on heatmapEnabled: 168 dp top and 24 dp bottom with the heatmap, 96 dp and
    // 220 dp without it. At density 2.0 the bottom inset is 440 px. The insets are re-applied
    // through setPadding on every painted pass, so the camera target sits in the band left visible
    // between the panels.
    val padBottomPx = with(density) { (if (heatmapEnabled) 24.dp else 220.dp).roundToPx() }

    // Harita görünümü bir kez oluşturulur; yaşam döngüsü aşağıda elle yönetilir.
    val mapView = remember {
        // The pixel ratio is the display density clamped to 1.5..2.2, so a 3.0 density screen
        // renders at 2.2 and a 1.0 screen at 1.5.
        val displayDensity = context.resources.displayMetrics.density
        // textureMode(true) makes MapLibre render into a TextureView, which composes like an
        // ordinary view inside AndroidView.
        val options = MapLibreMapOptions.createFromAttributes(context)
            .textureMode(true)
            .pixelRatio(displayDensity.coerceIn(1.5f, 2.2f)) // vektör etiketleri keskin; RAM dostu üst sınır
            .zoomGesturesEnabled(true)
            .scrollGesturesEnabled(true)
            .rotateGesturesEnabled(true)
            .tiltGesturesEnabled(true)
            .doubleTapGesturesEnabled(true)
            .quickZoomGesturesEnabled(true)
            .attributionEnabled(true)
            .compassEnabled(false)
            .logoEnabled(false)
        // onCreate runs with an empty Bundle, so no saved map state is restored; it must precede
        // the onStart/onResume calls made by the effect below.
        MapView(context, options).also { it.onCreate(Bundle()) }
    }

    // Kept for the lifetime of this composition, together with the onFollowBroken it was built
    // with; every per-frame cache lives here.
    val runtime = remember { MapRuntime(onFollowBroken = onFollowBroken) }
    val lifecycleOwner = LocalLifecycleOwner.current
    // Reading the lifecycle as Compose state makes the second effect below run again on each
    // lifecycle transition.
    val lifeState by lifecycleOwner.lifecycle.currentStateAsState()
    // Teardown lives only here: the mover is stopped first, then the view in the order pause,
    // stop, destroy. Because all three calls share one runCatching, a throw in an earlier call
    // skips the later ones.
    DisposableEffect(mapView) {
        // A style that fails to load clears the flag, so the next pass asks for it again.
        mapView.addOnDidFailLoadingMapListener { runtime.styleLoading = false }
        onDispose {
            runtime.mover.stop()
            // onPause()/onStop()/onDestroy() throw edebilir.
            runCatching {
                mapView.onPause()
                mapView.onStop()
                mapView.onDestroy()
            }
        }
    }

    // Keyed on lifeState, so each transition re-runs this block. At STARTED it calls onStart then
    // onPause, at RESUMED it calls onStart then onResume, and below STARTED it calls onPause then
    // onStop. onStart is therefore called again on each move between STARTED and RESUMED.
    DisposableEffect(mapView, lifeState) {
        // MapView yaşam döngüsünü compose lifecycle olaylarıyla senkron tut.
        try {
            when {
                lifeState.isAtLeast(Lifecycle.State.STARTED) -> {
                    mapView.onStart()
                    if (lifeState.isAtLeast(Lifecycle.State.RESUMED)) mapView.onResume()
                    else mapView.onPause()
                }
                else -> {
                    mapView.onPause()
                    mapView.onStop()
                }
            }
        } catch (e: Exception) {
            // Yaşam döngüsü çağrısı başarısız olursa yok sayılır.
        }
        // Nothing is released here; destroying the view belongs to the first effect alone.
        onDispose { }
    }

    AndroidView(
        factory = { mapView },
        modifier = modifier.fillMaxSize(),
        // Hata olursa bu kare atlanır; bir sonraki update yeniden dener.
        update = { view ->
            try {
                // Set before the needsPaint check, so a new long-click lambda takes effect even on
                // a pass whose other inputs are unchanged.
                runtime.onMapLongClick = onMapLongClick
                // Restaurant and customer become GeoJSON points (longitude first) here, and these
                // Point objects are what needsPaint compares.
                val rest = pointOf(restaurantLat, restaurantLng)
                val cust = pointOf(customerLat, customerLng)
                // If all eleven inputs equal the previous pass, nothing is repainted. For example,
                // a recomposition triggered only by accuracyMeters or regionBbox changing returns
                // here, because neither is in the compared list.
                if (!runtime.needsPaint(
                        courierLat,
                        courierLng,
                        route,
                        rest,
                        cust,
                        map3d,
                        recenterNonce,
                        heatmapEnabled,
                        heatmapPoints,
                        darkStyle,
                        courierBearing,
                    )
                ) return@AndroidView

                // Everything below runs once the MapLibreMap is available, possibly after this
                // update call returns.
                view.getMapAsync { map ->
                    map.setPadding(0, padTopPx, 0, padBottomPx)
                    // The zoom range 4..20 bounds both user gestures and the camera moves made in
                    // applyLibreCamera.
                    map.setMinZoomPreference(4.0)   // çok uzaktan tekrar çizmesin yeter
                    map.setMaxZoomPreference(20.0)
                    // The prefetch delta of 4 set here is overwritten by applyDetailLevel, which
                    // drops it to 2 below zoom 15.2.
                    map.setPrefetchZoomDelta(4)     // komşu zoom karolarını önceden al → odaklayınca beklemesin
                    map.uiSettings.isCompassEnabled = false
                    map.uiSettings.isLogoEnabled = false

                    // The runtime fields are written before any sync because the camera listeners,
                    // syncStatic, syncHeat and the mover callback all read them rather than these
                    // parameters.
                    runtime.map = map
                    runtime.bearing = courierBearing
                    runtime.route = route
                    runtime.restaurant = rest
                    runtime.customer = cust
                    runtime.heatmapEnabled = heatmapEnabled
                    runtime.heatmapPoints = heatmapPoints
                    runtime.regionBbox = regionBbox
                    runtime.onMapLongClick = onMapLongClick
                    // The accuracy circle radius is clamped to 8..90 m here; accuracyRing clamps
                    // again to 6..90, so the effective range stays 8..90.
                    runtime.accuracyM = accuracyMeters.coerceIn(8f, 90f)
                    // Guarded by gesturesBound, so repeat passes add no duplicate listeners.
                    ensureMapListeners(map, runtime)

                    // Gestures are set from the previous follow state first; the branches below
                    // may switch them again once follow3d is updated.
                    val wantFollow = map3d && runtime.follow3d
                    applyNavGestures(map, wantFollow)

                    // A null lastDarkStyle means no style has finished loading yet, which counts
                    // as unchanged. Only a real flip, such as false to true, sends a loaded map to
                    // the style-loading branch.
                    val styleChanged = runtime.lastDarkStyle != null &&
                        runtime.lastDarkStyle != darkStyle
                    runtime.darkStyle = darkStyle

                    val activeStyle = map.style
                    // The incremental path runs only on a loaded style of the same theme. A theme
                    // flip falls to the else-if and loads the other style URL even though a style
                    // is present.
                    if (activeStyle != null && !styleChanged) {
                        // detailReady gates the one-time pin and street-detail setup for the
                        // current style.
                        if (!runtime.detailReady) {
                            ensurePinImages(context, activeStyle)
                            enhanceStreetDetail(activeStyle)
                            runtime.detailReady = true
                        }
                        applyDetailLevel(map, activeStyle, runtime)
                        runtime.syncStatic(activeStyle)
                        runtime.syncHeat(activeStyle)

                        // Each new nonce value triggers exactly one recenter, because it is stored
                        // right after the comparison.
                        val recenterFocus = recenterNonce != runtime.lastRecenterNonce
                        runtime.lastRecenterNonce = recenterNonce

                        // Leaving 3D: pending animations are cancelled so a follow move cannot
                        // land after the switch. The camera then eases to the overview zoom, flat
                        // and north-up, at the smoothed position, or else the first known point.
                        if (runtime.follow3d && !map3d) {
                            runtime.follow3d = false
                            runCatching { map.cancelTransitions() }
                            applyNavGestures(map, false)
                            (runtime.display ?: firstKnownPoint(
                                courierLat, courierLng, restaurantLat, restaurantLng, customerLat, customerLng,
                            ))?.let { (la, ln) ->
                                applyLibreCamera(map, la, ln, 0f, CameraMode.Overview2d, animated = true)
                            }
                        } else if (map3d && !runtime.follow3d && !recenterFocus) {
                            runtime.follow3d = true
                            applyNavGestures(map, true)
                            (runtime.display ?: firstKnownPoint(
                                courierLat, courierLng, restaurantLat, restaurantLng, customerLat, customerLng,
                            ))?.let { (la, ln) ->
                                applyLibreCamera(map, la, ln, courierBearing, CameraMode.Follow3dInstant)
                            }
                        } else {
                            // Reached when follow3d already matches map3d, or when 3D is on with a
                            // pending recenter; in that last case follow3d becomes true here.
                            runtime.follow3d = map3d
                            applyNavGestures(map, map3d && runtime.follow3d)
                        }

                        // Follow-mode rotation is rate-limited: the camera turns only when the
                        // heading moved at least 2.5 degrees. For example, with a last bearing of
                        // 359, a new bearing of 1 gives a delta of 2 and is ignored, while 3 gives
                        // a delta of 4 and moves the camera instantly.
                        if (map3d && runtime.follow3d) {
                            val delta = shortestBearingDelta(courierBearing, runtime.lastBearing)
                            if (kotlin.math.abs(delta) >= 2.5f) {
                                runtime.lastBearing = courierBearing
                                // The smoothed marker position is preferred over the raw fix, so
                                // the camera stays centred on the animated dot.
                                runtime.display?.let { (la, ln) ->
                                    applyLibreCamera(map, la, ln, courierBearing, CameraMode.Follow3d)
                                } ?: firstKnownPoint(
                                    courierLat, courierLng, restaurantLat, restaurantLng, customerLat, customerLng,
                                )?.let { (la, ln) ->
                                    applyLibreCamera(map, la, ln, courierBearing, CameraMode.Follow3d)
                                }
                            }
                        } else if (!map3d || !runtime.follow3d) {
                            // Outside follow mode lastBearing tracks every input, so the 2.5
                            // degree threshold is measured from the current heading once following
                            // resumes.
                            runtime.lastBearing = courierBearing
                        }

                        // Runs after the mode branches, so a recenter overrides any camera move
                        // made earlier in this pass.
                        if (recenterFocus) {
                            (runtime.display ?: firstKnownPoint(
                                courierLat, courierLng, restaurantLat, restaurantLng, customerLat, customerLng,
                            ))?.let { (la, ln) ->
                                if (map3d) {
                                    // In 3D a recenter also restores follow mode, for example
                                    // after a user pan broke it through the camera-move listener.
                                    runtime.follow3d = true
                                    applyNavGestures(map, true)
                                    applyLibreCamera(map, la, ln, courierBearing, CameraMode.Follow3dInstant, animated = true)
                                } else {
                                    // The 2D recenter uses RecenterFocus, which applies the follow
                                    // zoom, the follow tilt and the courier bearing.
                                    applyLibreCamera(map, la, ln, courierBearing, CameraMode.RecenterFocus, animated = true)
                                }
                            }
                        }

                        // Aynı GPS fix'i tekrar uygulanmaz.
                        if (courierLat != null && courierLng != null && runtime.shouldApplyCourier(courierLat, courierLng)) {
                            // The fix is recorded before the move, so a repeated identical fix on
                            // a later pass is not fed to the mover again.
                            runtime.markCourierApplied(courierLat, courierLng)
                            runtime.mover.moveTo(courierLat, courierLng)
                        }
                    } else if (!runtime.styleLoading) {
                        // Set before setStyle and cleared on load failure or by applyLoadedStyle,
                        // so passes arriving while a style downloads do not start a second load.
                        runtime.styleLoading = true
                        val url = if (darkStyle) STYLE_URL_DARK else STYLE_URL
                        // The callback is built with the inputs of this pass, with the same
                        // argument order that applyLoadedStyle takes.
                        map.setStyle(
                            Style.Builder().fromUri(url),
                            TrackingMapStyleLoadedCallback(
                                runtime, darkStyle, context, map,
                                restaurantLat, restaurantLng, customerLat, customerLng, courierLat, courierLng,
                                courierBearing, map3d, recenterNonce,
                            ),
                        )
                    }
                }
            } catch (e: Exception) {
                // MapLibre hatası → bu kareyi atla.
            }
        },
    )
}

// Stil yüklenince çalışır: önbellekleri sıfırlar, katmanları yeniden kurar ve kamerayı yerleştirir.
internal fun applyLoadedStyle(
    runtime: MapRuntime,
    darkStyle: Boolean,
    context: Context,
    map: MapLibreMap?,
    restaurantLat: Double?,
    restaurantLng: Double?,
    customerLat: Double?,
    customerLng: Double?,
    courierLat: Double?,
    courierLng: Double?,
    courierBearing: Float,
    map3d: Boolean,
    recenterNonce: Int,
    loadedStyle: Style,
) {
    // A null map returns before styleLoading is cleared.
    val map = map ?: return
    runtime.styleLoading = false
    // Recording the theme lets the update path detect the next flip.
    runtime.lastDarkStyle = darkStyle
    // A new style starts with no custom sources, so the route, pin and region caches are cleared
    // and syncStatic writes everything again.
    runtime.lastRoute = emptyList()
    runtime.resetRouteLock()
    runtime.lastRestaurant = null
    runtime.lastCustomer = null

    // Pin images must exist before syncStatic adds the symbol layers that reference them.
    ensurePinImages(context, loadedStyle)
    enhanceStreetDetail(loadedStyle)
    // The palette runs after enhanceStreetDetail, so in dark mode its building colours and the
    // four road colours it sets replace the light colours applied just before.
    if (darkStyle) applySoftDarkPalette(loadedStyle)
    // At this point the zoom is that of the camera before placement; the call at the end repeats
    // the check with the zoom the new camera sets.
    applyDetailLevel(map, loadedStyle, runtime, force = true)

    runtime.syncStatic(loadedStyle)
    runtime.syncHeat(loadedStyle)

    // If there is no courier fix, the restaurant or customer point is marked as applied and used
    // as the marker start; with no point at all the camera is left where it is.
    firstKnownPoint(
        courierLat, courierLng, restaurantLat, restaurantLng, customerLat, customerLng,
    )?.let { (la0, ln0) ->
        runtime.markCourierApplied(la0, ln0)
        runtime.mover.moveTo(la0, ln0, 0L)
        applyLibreCamera(
            map,
            la0,
            ln0,
            courierBearing,
            if (map3d) CameraMode.Follow3dInstant else CameraMode.Initial,
        )
    }
    // Follow state, bearing baseline and recenter nonce are aligned with this load's inputs, so
    // the next update pass sees no mode switch or pending recenter.
    runtime.follow3d = map3d
    runtime.lastBearing = courierBearing
    runtime.lastRecenterNonce = recenterNonce
    applyNavGestures(map, map3d)
    // The camera move above is not animated, so the zoom now read reflects the new placement and
    // the label and detail state match it.
    applyDetailLevel(map, loadedStyle, runtime, force = true)
}

/**
 * Bir harita örneğinin durumu: son çizilen girdiler, takip modu ve pürüzsüz kurye işareti.
 * Kaynak ve katmanlar yalnız değişince yeniden yazılır.
 */
internal class MapRuntime(val onFollowBroken: () -> Unit) {
    /**
     * Written on each painted pass; the mover callback and the sync methods reach the style
     * through this reference.
     */
    var map: MapLibreMap? = null
    var bearing = 0f
    var route: List<Pair<Double, Double>> = emptyList()
    var restaurant: Point? = null
    var customer: Point? = null
    var heatmapEnabled = false
    var heatmapPoints: List<Pair<Double, Double>> = emptyList()
    var regionBbox: DoubleArray? = null
    var onMapLongClick: ((Double, Double) -> Unit)? = null
    var accuracyM = 20f
    var follow3d = false
    /**
     * Null until the first style loads; the update path uses this to tell a first load from a
     * theme flip.
     */
    var lastDarkStyle: Boolean? = null
    var darkStyle = false
    var detailReady = false
    /**
     * Last detail decision (zoom at or above 15.55); applyDetailLevel returns early while this
     * matches, unless forced.
     */
    var detailOn = false
    var lastRecenterNonce = 0
    /**
     * Latest smoothed marker position written by the mover callback; null until the mover reports
     * once.
     */
    var display: Pair<Double, Double>? = null
    var lastBearing = 0f
    /**
     * True while a setStyle request is outstanding.
     */
    var styleLoading = false
    var lastRoute: List<Pair<Double, Double>> = emptyList()
    var lastRestaurant: Point? = null
    var lastCustomer: Point? = null
    /**
     * Per-runtime flag for ensureMapListeners; the runtime lives as long as the single MapView, so
     * the listeners are bound once.
     */
    var gesturesBound = false

    /**
     * Compared with List equality, element by element, so two routes with equal coordinates count
     * as unchanged even when they are different list objects.
     */
    private var lastInputs: List<Any?>? = null
    /**
     * Last courier fix handed to the mover, compared by exact Double equality.
     */
    private var appliedCourier: Pair<Double, Double>? = null
    private var routeLocked = false
    /**
     * Region box last written; null forces the next syncStatic to rewrite the region source.
     */
    private var lastRegion: DoubleArray? = null

    // Her karede kurye noktası, halesi ve doğruluk halkası yeni konuma taşınır.
    val mover = SmoothMover { lat, lng ->
        display = lat to lng
        // The smoothed position is recorded even when no style is loaded yet, so camera code can
        // still use it.
        val style = map?.style ?: return@SmoothMover
        val p = Point.fromLngLat(lng, lat)
        // The halo is created before the dot, and upsertPoint appends new layers on top, so the 7
        // px dot draws over the 16 px halo.
        upsertPoint(style, SRC_ME_HALO, "layer-me-halo", p, COURIER_HALO, 16f)
        upsertPoint(style, SRC_ME, "layer-me", p, COURIER_DOT, 7f)
        // The ring is redrawn around each interpolated position, so it moves with the dot instead
        // of jumping at each fix.
        upsertAccuracy(style, lat, lng, accuracyM.toDouble())
    }

    /**
     * Returns true and stores the snapshot when any input differs from the last painted pass.
     * Because the snapshot is taken before the map callback runs, a pass whose map work fails is
     * not retried until an input changes.
     */
    fun needsPaint(
        courierLat: Double?,
        courierLng: Double?,
        route: List<Pair<Double, Double>>,
        rest: Point?,
        cust: Point?,
        map3d: Boolean,
        recenterNonce: Int,
        heatmapEnabled: Boolean,
        heatmapPoints: List<Pair<Double, Double>>,
        darkStyle: Boolean,
        courierBearing: Float,
    ): Boolean {
        val inputs = listOf(
            courierLat, courierLng, route, rest, cust, map3d, recenterNonce,
            heatmapEnabled, heatmapPoints, darkStyle, courierBearing,
        )
        // Float and Double comparison is exact, so a bearing going from 90.0 to 90.1 counts as a
        // change and repaints.
        if (inputs == lastInputs) return false
        lastInputs = inputs
        return true
    }

    /**
     * Exact pair equality: the same coordinates arriving again return false.
     */
    fun shouldApplyCourier(lat: Double, lng: Double): Boolean = appliedCourier != (lat to lng)

    fun markCourierApplied(lat: Double, lng: Double) {
        appliedCourier = lat to lng
    }

    // Yeni stil çizgiyi düşürür; bir sonraki syncStatic rotayı yeniden yazar.
    fun resetRouteLock() {
        // Clearing lastRegion as well makes the region polygon be written into the new style too.
        routeLocked = false
        lastRegion = null
    }

    fun syncStatic(style: Style) {
        // The route is rewritten after a reset, or when the list differs structurally from the
        // last one drawn.
        if (!routeLocked || route != lastRoute) {
            val pts = route.map { (la, ln) -> Point.fromLngLat(ln, la) }
            // The 9 px outline is added first and the 5.5 px fill is then inserted directly above
            // it, leaving a 1.75 px orange border on each side of the fill.
            upsertLine(style, SRC_ROUTE, LAYER_ROUTE_LINE, pts, ROUTE_OUTLINE, 9f)
            upsertLine(style, SRC_ROUTE_FILL, LAYER_ROUTE, pts, ROUTE_FILL, 5.5f)
            lastRoute = route
            routeLocked = true
        }
        // A missing source means a freshly loaded style, so the pin is written even if the
        // restaurant point did not change.
        if (restaurant != lastRestaurant || style.getSource(SRC_STORE) == null) {
            upsertSymbol(style, SRC_STORE, "layer-store", restaurant, IMG_STORE)
            lastRestaurant = restaurant
        }
        if (customer != lastCustomer || style.getSource(SRC_CUSTOMER) == null) {
            upsertSymbol(style, SRC_CUSTOMER, "layer-customer", customer, IMG_PERSON)
            lastCustomer = customer
        }
        val box = regionBbox
        // contentEquals treats two nulls as equal. For example, box [40.0, 29.0, 41.0, 30.0] is
        // read as minLat, minLng, maxLat, maxLng and becomes the ring (29,40), (30,40), (30,41),
        // (29,41), (29,40) in longitude-first order.
        if (!box.contentEquals(lastRegion)) {
            lastRegion = box
            // [minLat, minLng, maxLat, maxLng] → kapalı dikdörtgen halka
            val ring = if (box != null && box.size >= 4) listOf(
                Point.fromLngLat(box[1], box[0]), Point.fromLngLat(box[3], box[0]),
                Point.fromLngLat(box[3], box[2]), Point.fromLngLat(box[1], box[2]),
                Point.fromLngLat(box[1], box[0]),
            ) else null
            // A null box, or one shorter than four values, writes an empty collection, which
            // clears the region from the map.
            val json = if (ring != null) {
                FeatureCollection.fromFeature(Feature.fromGeometry(Polygon.fromLngLats(listOf(ring))))
            } else {
                FeatureCollection.fromFeatures(emptyArray())
            }
            val existing = style.getSourceAs<GeoJsonSource>(SRC_REGION)
            if (existing != null) {
                existing.setGeoJson(json)
            } else {
                style.addSource(GeoJsonSource(SRC_REGION, json))
                val fill = FillLayer(LAYER_REGION_FILL, SRC_REGION).withProperties(
                    PropertyFactory.fillColor(ROUTE_ALT),
                    PropertyFactory.fillOpacity(0.06f),
                )
                val line = LineLayer(LAYER_REGION_LINE, SRC_REGION).withProperties(
                    PropertyFactory.lineColor(ROUTE_ALT),
                    PropertyFactory.lineWidth(1.6f),
                )
                // Bölge sınırı rota ve işaretlerin altında kalır.
                val ref = style.getLayer(LAYER_ROUTE_LINE)?.id ?: style.getLayer("layer-store")?.id
                // The region goes under the route outline when it exists, otherwise under the
                // store pin; the fill is inserted first and the line directly above it.
                if (ref != null) {
                    style.addLayerBelow(fill, ref)
                    style.addLayerBelow(line, ref)
                } else {
                    style.addLayer(fill)
                    style.addLayer(line)
                }
            }
        }
    }

    // Kamera merkezinin çevresindeki altıgenlere yoğunluk sayısı ("n") yazılır.
    fun syncHeat(style: Style) {
        // Disabling only hides the layers; their sources keep the last data until the heatmap is
        // enabled again.
        if (!heatmapEnabled) {
            setHeatVisible(style, false)
            return
        }
        // Without a camera target there is no centre for the grid, and the layers keep their
        // current state.
        val camera = map?.cameraPosition ?: return
        val target = camera.target ?: return
        // The grid is rebuilt around the camera target from all heat points, with a hexagon radius
        // derived from the current zoom, so it must be recomputed whenever the camera settles.
        val cells = HeatGrid.cells(target.latitude, target.longitude, heatmapPoints, HeatGrid.hexRadiusM(camera.zoom))
        // Each hexagon carries its point count as property n, which the fill colour expression
        // reads.
        val hex = FeatureCollection.fromFeatures(
            cells.map { cell ->
                Feature.fromGeometry(Polygon.fromLngLats(listOf(cell.ring.map { (la, ln) -> Point.fromLngLat(ln, la) })))
                    .also { it.addNumberProperty("n", cell.count) }
            },
        )
        // The raw points feed the glow heatmap layer independently of the hexagon grid.
        val pts = FeatureCollection.fromFeatures(
            heatmapPoints.map { (la, ln) -> Feature.fromGeometry(Point.fromLngLat(ln, la)) },
        )
        upsertHeatSource(style, SRC_HEAT_HEX, hex)
        upsertHeatSource(style, SRC_HEAT_PTS, pts)
        // Layers are created only after both sources exist, since each layer names its source id.
        ensureHeatLayers(style)
        setHeatVisible(style, true)
    }
}

// Dinleyiciler harita başına bir kez bağlanır.
private fun ensureMapListeners(map: MapLibreMap, runtime: MapRuntime) {
    // Later calls on the same runtime return at once.
    if (runtime.gesturesBound) return
    runtime.gesturesBound = true
    // Only user gestures break follow mode, and only while scrolling is enabled. applyNavGestures
    // turns scrolling off during follow, so a pinch zoom while following keeps the follow.
    map.addOnCameraMoveStartedListener { reason ->
        // Kullanıcı hareketi: takip modundan çık.
        if (reason == MapLibreMap.OnCameraMoveStartedListener.REASON_API_GESTURE && runtime.follow3d && map.uiSettings.isScrollGesturesEnabled) {
            runtime.follow3d = false
            applyNavGestures(map, false)
            runtime.onFollowBroken.invoke()
        }
    }
    // Fires on every camera frame, so label visibility follows the zoom continuously during
    // pinches and animations.
    map.addOnCameraMoveListener {
        val style = map.style ?: return@addOnCameraMoveListener
        applyDetailLevel(map, style, runtime)
    }
    // The hexagon grid depends on camera centre and zoom, so it is rebuilt once movement stops
    // rather than on every frame.
    map.addOnCameraIdleListener {
        val style = map.style ?: return@addOnCameraIdleListener
        if (runtime.heatmapEnabled) runtime.syncHeat(style)
    }
    // Returning true consumes the long click only when a handler is set; otherwise MapLibre's
    // default handling continues.
    map.addOnMapLongClickListener { latLng ->
        val cb = runtime.onMapLongClick ?: return@addOnMapLongClickListener false
        cb.invoke(latLng.latitude, latLng.longitude)
        true
    }
}

// Takipteyken zoom açık; kaydırma/döndürme/eğme kapalı.
private fun applyNavGestures(map: MapLibreMap, follow: Boolean) {
    // Zoom gestures stay on in both modes, so the user can change zoom while the camera keeps
    // following.
    map.uiSettings.apply {
        isZoomGesturesEnabled = true
        isDoubleTapGesturesEnabled = true
        isQuickZoomGesturesEnabled = true
        isScrollGesturesEnabled = !follow
        isRotateGesturesEnabled = !follow
        isTiltGesturesEnabled = !follow
        isCompassEnabled = false
        isLogoEnabled = false
    }
}

// İki yön arasındaki en kısa açı farkı (-180..180).
private fun shortestBearingDelta(target: Float, current: Float): Float {
    // The difference is folded into -180..180. For example, target 10 and current 350 give -340,
    // which becomes 20.
    var d = target - current
    while (d > 180f) d -= 360f
    while (d < -180f) d += 360f
    return d
}

// Zoom'a göre etiket görünürlüğünü ve karo ön-yükleme derinliğini ayarlar.
private fun applyDetailLevel(
    map: MapLibreMap,
    style: Style,
    runtime: MapRuntime,
    force: Boolean = false,
) {
    // Labels switch at 15.2 while the detail flag switches at 15.55. Between the two, labels show
    // and building and house-number opacity is still ramping.
    val zoom = map.cameraPosition.zoom
    // Prefetching four zoom levels ahead is kept for close views; zoomed out it drops to two.
    map.setPrefetchZoomDelta(if (zoom >= DETAIL_ZOOM_OFF) 4 else 2)
    val labelVis = if (zoom >= DETAIL_ZOOM_OFF) "visible" else "none"
    for (id in listOf(
        "highway-name-minor",
        "highway-name-path",
        "poi_r1",
        "poi_r7",
        "poi_r20",
        "road_one_way_arrow",
        "road_one_way_arrow_opposite",
    )) {
        style.getLayer(id)?.setProperties(PropertyFactory.visibility(labelVis))
    }
    // Yalnızca detay durumu değişince (ya da force ile) güncelle.
    val want = wantDetail(zoom)
    // Label visibility above is re-applied every call; only this flag update is skipped while the
    // state is unchanged.
    if (!force && want == runtime.detailOn) return
    runtime.detailOn = want
    runtime.detailReady = true
}

/**
 * Detail counts as on from 15.55 inclusive, the same value where the building and house-number
 * opacity stops reach their first non-zero step.
 */
private fun wantDetail(zoom: Double): Boolean = zoom >= DETAIL_ZOOM_ON

/**
 * Creates the source on first use and afterwards only replaces its data, so layers bound to it
 * stay in place.
 */
internal fun upsertHeatSource(style: Style, sourceId: String, json: FeatureCollection) {
    val existing = style.getSourceAs<GeoJsonSource>(sourceId)
    if (existing == null) {
        style.addSource(GeoJsonSource(sourceId, json))
    } else {
        existing.setGeoJson(json)
    }
}

/**
 * The fill colour interpolates on n between the stops 0, 1, 2 and 4; n = 3 lands halfway between
 * the orange and red stops, and counts above 4 stay red. With the route present, the final stack
 * from bottom to top is heat fill, glow, heat line, route.
 */
internal fun ensureHeatLayers(style: Style) {
    if (style.getLayer(LAYER_HEAT_FILL) == null) {
        val fill = FillLayer(LAYER_HEAT_FILL, SRC_HEAT_HEX).withProperties(
            PropertyFactory.fillColor(
                Expression.interpolate(
                    Expression.linear(),
                    Expression.get("n"),
                    Expression.stop(0, Expression.rgb(0x66, 0xBB, 0x6A)), // yeşil = sakin
                    Expression.stop(1, Expression.rgb(0xFD, 0xD8, 0x35)), // sarı = orta
                    Expression.stop(2, Expression.rgb(0xFB, 0x8C, 0x00)), // turuncu = kalabalık
                    Expression.stop(4, Expression.rgb(0xD3, 0x2F, 0x2F)), // kırmızı = yoğun
                ),
            ),
            PropertyFactory.fillOpacity(0.38f),
        )
        val ref = style.getLayer(LAYER_ROUTE)?.id
            ?: style.getLayer("layer-me-halo")?.id
        if (ref != null) style.addLayerBelow(fill, ref) else style.addLayer(fill)
    }
    if (style.getLayer(LAYER_HEAT_LINE) == null) {
        val line = LineLayer(LAYER_HEAT_LINE, SRC_HEAT_HEX).withProperties(
            PropertyFactory.lineColor(0x66FFFFFF),
            PropertyFactory.lineWidth(1.05f),
        )
        val ref = style.getLayer(LAYER_ROUTE)?.id ?: LAYER_HEAT_FILL
        style.addLayerBelow(line, ref)
    }
    if (style.getLayer(LAYER_HEAT_GLOW) == null) {
        // Intensity and radius scale linearly between zoom 12 and 16; at zoom 14 the intensity is
        // 0.675 and the radius 29 px, and outside that range the end values hold.
        val glow = HeatmapLayer(LAYER_HEAT_GLOW, SRC_HEAT_PTS).withProperties(
            PropertyFactory.heatmapWeight(Expression.literal(1)),
            PropertyFactory.heatmapIntensity(
                Expression.interpolate(
                    Expression.linear(),
                    Expression.zoom(),
                    Expression.stop(12, 0.45f),
                    Expression.stop(16, 0.9f),
                ),
            ),
            PropertyFactory.heatmapRadius(
                Expression.interpolate(
                    Expression.linear(),
                    Expression.zoom(),
                    Expression.stop(12, 18f),
                    Expression.stop(16, 40f),
                ),
            ),
            PropertyFactory.heatmapOpacity(0.55f),
            PropertyFactory.heatmapColor(
                Expression.interpolate(
                    Expression.linear(),
                    Expression.heatmapDensity(),
                    Expression.stop(0, Expression.rgba(0, 0, 0, 0)),
                    Expression.stop(0.18, Expression.rgb(0x81, 0xC7, 0x84)),
                    Expression.stop(0.42, Expression.rgb(0xFD, 0xD8, 0x35)),
                    Expression.stop(0.68, Expression.rgb(0xFB, 0x8C, 0x00)),
                    Expression.stop(0.92, Expression.rgb(0xD3, 0x2F, 0x2F)),
                ),
            ),
        )
        // The glow is inserted directly under the hexagon outline, so the outlines stay readable
        // over it.
        val ref = style.getLayer(LAYER_HEAT_LINE)?.id ?: LAYER_HEAT_FILL
        style.addLayerBelow(glow, ref)
    }
}

internal fun setHeatVisible(style: Style, visible: Boolean) {
    // Layers not yet created are skipped, so hiding before the first enable has no effect.
    val vis = if (visible) "visible" else "none"
    for (id in listOf(LAYER_HEAT_FILL, LAYER_HEAT_LINE, LAYER_HEAT_GLOW)) {
        style.getLayer(id)?.setProperties(PropertyFactory.visibility(vis))
    }
}

/**
 * Builds a full camera position from the mode; only Recenter2d reads the current camera.
 */
private fun applyLibreCamera(
    map: MapLibreMap,
    lat: Double,
    lng: Double,
    bearing: Float,
    mode: CameraMode,
    animated: Boolean = false,
) {
    val current = map.cameraPosition
    val builder = CameraPosition.Builder().target(LatLng(lat, lng))
    when (mode) {
        CameraMode.Initial -> builder.zoom(DEFAULT_2D_ZOOM).tilt(0.0).bearing(0.0)
        CameraMode.Overview2d -> builder.zoom(AppConfig.OVERVIEW_ZOOM).tilt(0.0).bearing(0.0)
        CameraMode.Recenter2d -> {
            val z = if (current.zoom > 2.0) current.zoom else DEFAULT_2D_ZOOM
            builder.zoom(z).tilt(0.0).bearing(current.bearing)
        }
        CameraMode.RecenterFocus ->
            builder.zoom(AppConfig.FOLLOW_ZOOM).tilt(AppConfig.FOLLOW_TILT).bearing(bearing.toDouble())
        CameraMode.Follow3dInstant,
        CameraMode.Follow3d,
        -> builder.zoom(AppConfig.FOLLOW_ZOOM).tilt(AppConfig.FOLLOW_TILT).bearing(bearing.toDouble())
    }
    // Follow3d her zaman anında taşınır; diğer modlar istenirse animasyonlu.
    val camera = CameraUpdateFactory.newCameraPosition(builder.build())
    // Follow3d steps bypass animation even when animated is passed, so frequent heading updates
    // cannot queue overlapping animations.
    if (mode == CameraMode.Follow3d) {
        map.moveCamera(camera)
    } else if (animated) {
        map.animateCamera(camera, AppConfig.MAP_CAMERA_ANIM_MS)
    } else {
        map.moveCamera(camera)
    }
}

// Koyu stil için yumuşak palet: arka plan, kara, su, bina ve yollar.
private fun applySoftDarkPalette(style: Style) {
    // Dark palette colours are applied only after the dark style loads and override that style's
    // defaults.
    val bgColor = "#2e333b"
    val landColor = "#353b45"
    val waterColor = "#3d4f63"
    val buildingColor = "#4a5059"
    val roadColor = "#5c6370"
    (style.getLayer("background") as? FillLayer)?.setProperties(
        PropertyFactory.fillColor(bgColor),
    )
    // The match is a case-insensitive substring on the layer id and only touches FillLayer
    // instances; line layers with water in the id keep their colours.
    style.layers.filter { it.id.contains("water", ignoreCase = true) && it is FillLayer }
        .forEach { (it as FillLayer).setProperties(PropertyFactory.fillColor(waterColor), PropertyFactory.fillOpacity(0.92f)) }
    // Every FillLayer whose id contains land, in any case, takes the land colour.
    style.layers.filter { it.id.contains("land", ignoreCase = true) && it is FillLayer }
        .forEach { (it as FillLayer).setProperties(PropertyFactory.fillColor(landColor)) }
    (style.getLayer("building") as? FillLayer)?.setProperties(
        PropertyFactory.fillColor(buildingColor),
        PropertyFactory.fillOutlineColor("#5a616c"),
        PropertyFactory.fillOpacity(0.88f),
    )
    (style.getLayer("building-3d") as? FillExtrusionLayer)?.setProperties(
        PropertyFactory.fillExtrusionColor("#565d68"),
        PropertyFactory.fillExtrusionOpacity(0.82f),
    )
    // These four road ids were already greyed by applyYandexRoadMask; running later, this loop
    // sets a single dark-road colour for them.
    for (id in listOf("road_pri", "road_sec", "road_ter", "road_minor")) {
        (style.getLayer(id) as? LineLayer)?.setProperties(PropertyFactory.lineColor(roadColor))
    }
}

// Sokak detayını bir kez zenginleştirir (kapı numarası katmanı zaten varsa atlanır).
private fun enhanceStreetDetail(style: Style) {
    // The house-number layer marks a style as enhanced. When the openmaptiles source is missing
    // that layer is never added, so the other steps run again on each call.
    if (style.getLayer(LAYER_HOUSENUMBER) != null) return
    // Building extrusion is set up before labels are adjusted, and house numbers before traffic
    // signals, because addTrafficSignals may anchor below the house-number layer.
    uncapBuildingFootprints(style)
    boostBuildingExtrusion(style)
    lowerLabelMinZooms(style)
    addHouseNumbers(style)
    addTrafficSignals(style)
    applyYandexRoadMask(style)
}

/** Yol katmanlarını Yandex benzeri gri tonlara boyar. */
private fun applyYandexRoadMask(style: Style) {
    // Three grey levels are applied by road class, from darkest for the largest roads to lightest
    // for minor streets; ids missing from the style are skipped.
    val highway = "#3d3d3d"
    val primary = "#555555"
    val road = "#6e6e6e"
    for (id in listOf("road_pri", "highway-motorway", "highway-trunk")) {
        (style.getLayer(id) as? LineLayer)?.setProperties(
            PropertyFactory.lineColor(highway),
            PropertyFactory.lineOpacity(0.95f),
        )
    }
    for (id in listOf("road_sec", "highway-primary", "highway-secondary")) {
        (style.getLayer(id) as? LineLayer)?.setProperties(
            PropertyFactory.lineColor(primary),
            PropertyFactory.lineOpacity(0.92f),
        )
    }
    for (id in listOf("road_ter", "road_minor", "highway-tertiary", "highway-street")) {
        (style.getLayer(id) as? LineLayer)?.setProperties(
            PropertyFactory.lineColor(road),
            PropertyFactory.lineOpacity(0.90f),
        )
    }
}
/**
 * Id of the traffic-signal symbol layer; addTrafficSignals checks for it to avoid adding the layer
 * twice.
 */
private const val LAYER_TRAFFIC = "ds-traffic-signals"

private fun addTrafficSignals(style: Style) {
    // The vector source named openmaptiles is required for this layer, and the layer is added
    // once.
    if (style.getSource("openmaptiles") == null) return
    if (style.getLayer(LAYER_TRAFFIC) != null) return
    // A POI matches when its class or subclass marks a traffic signal; the symbol is an emoji text
    // glyph, shown only from zoom 15.5 and dropped when it collides.
    val traffic = SymbolLayer(LAYER_TRAFFIC, "openmaptiles").withSourceLayer("poi")
        .withFilter(Expression.any(
            Expression.eq(Expression.get("class"), Expression.literal("traffic_signals")),
            Expression.eq(Expression.get("subclass"), Expression.literal("traffic_signals")),
            Expression.eq(Expression.get("class"), Expression.literal("traffic_light")),
        ))
        .withProperties(
            PropertyFactory.textField(Expression.literal("🚦")),
            PropertyFactory.textSize(14f),
            PropertyFactory.textAllowOverlap(false),
            PropertyFactory.textIgnorePlacement(false),
            PropertyFactory.textOptional(true),
            PropertyFactory.textPadding(2f),
        ).also { it.setMinZoom(15.5f) }
    // On a fresh style the store pin layer does not exist yet, so this anchors below the
    // house-number layer or, failing that, goes on top.
    val anchor = style.getLayer("layer-store")?.id
        ?: style.getLayer(LAYER_HOUSENUMBER)?.id
    if (anchor != null) style.addLayerBelow(traffic, anchor) else style.addLayer(traffic)
}

/**
 * Building footprints appear from 15.2 and fade in. For example, opacity is 0 at 15.2, 0.55 at
 * 15.55 and 1 at 16.35, and at 15.95 it interpolates to 0.775.
 */
private fun uncapBuildingFootprints(style: Style) {
    val footprint = style.getLayer("building") as? FillLayer ?: return
    footprint.setMinZoom(DETAIL_ZOOM_OFF.toFloat())
    footprint.setMaxZoom(24f) // basemap tavanını kaldır → yakın bina gövdeleri çıksın
    footprint.setProperties(
        PropertyFactory.fillColor("#d2c8be"),
        PropertyFactory.fillOutlineColor("#8f857c"),
        PropertyFactory.fillOpacity(
            Expression.interpolate(
                Expression.linear(),
                Expression.zoom(),
                Expression.stop(DETAIL_ZOOM_OFF, 0f),
                Expression.stop(DETAIL_ZOOM_ON, 0.55f),
                Expression.stop(16.35, 1f),
            ),
        ),
    )
}

private fun boostBuildingExtrusion(style: Style) {
    // Heights below 1 or missing render_height become 7 m; for example, a missing value coalesces
    // to 0 and gives 7, 0.5 gives 7, and 12 stays 12.
    val heightExpr = Expression.switchCase(
        Expression.lt(
            Expression.coalesce(
                Expression.toNumber(Expression.get("render_height")),
                Expression.literal(0),
            ),
            Expression.literal(1),
        ),
        Expression.literal(7),
        Expression.coalesce(
            Expression.toNumber(Expression.get("render_height")),
            Expression.literal(7),
        ),
    )
    // A missing render_min_height starts the extrusion at ground level.
    val baseExpr = Expression.coalesce(
        Expression.toNumber(Expression.get("render_min_height")),
        Expression.literal(0),
    )
    // Extrusions stay slightly more transparent than footprints at the same zoom: 0.45 at 15.55,
    // reaching 0.92 at 16.45.
    val opacity = Expression.interpolate(
        Expression.linear(),
        Expression.zoom(),
        Expression.stop(DETAIL_ZOOM_OFF, 0f),
        Expression.stop(DETAIL_ZOOM_ON, 0.45f),
        Expression.stop(16.45, 0.92f),
    )
    // If the style already has a building-3d layer it is restyled; otherwise one is created from
    // the openmaptiles building layer.
    val buildingLayer = style.getLayer("building-3d") as? FillExtrusionLayer
    if (buildingLayer != null) {
        buildingLayer.setMinZoom(DETAIL_ZOOM_OFF.toFloat())
        buildingLayer.setProperties(
            PropertyFactory.fillExtrusionColor("#c4bbb1"),
            PropertyFactory.fillExtrusionOpacity(opacity),
            PropertyFactory.fillExtrusionHeight(heightExpr),
            PropertyFactory.fillExtrusionBase(baseExpr),
        )
        return
    }
    if (style.getSource("openmaptiles") == null) return
    val extrusion = FillExtrusionLayer("building-3d", "openmaptiles")
        .withSourceLayer("building")
        .withProperties(
            PropertyFactory.fillExtrusionColor("#c4bbb1"),
            PropertyFactory.fillExtrusionOpacity(opacity),
            PropertyFactory.fillExtrusionHeight(heightExpr),
            PropertyFactory.fillExtrusionBase(baseExpr),
        )
    extrusion.setMinZoom(DETAIL_ZOOM_OFF.toFloat())
    // The new extrusion is placed below the first layer whose id mentions label or poi, so text
    // stays above the buildings.
    val ref = style.layers.firstOrNull {
        it.id.contains("label", ignoreCase = true) || it.id.contains("poi", ignoreCase = true)
    }?.id
    if (ref != null) style.addLayerBelow(extrusion, ref) else style.addLayer(extrusion)
}

/**
 * Sets per-layer minimum zooms; layers missing from the style are skipped.
 */
private fun lowerLabelMinZooms(style: Style) {
    mapOf(
        "highway-name-major" to 12f,
        "highway-name-minor" to DETAIL_ZOOM_ON.toFloat(),
        "highway-name-path" to DETAIL_ZOOM_ON.toFloat(),
        "road_path_pedestrian" to 14f,
        "poi_r1" to DETAIL_ZOOM_ON.toFloat(),
        "poi_r7" to DETAIL_ZOOM_ON.toFloat(),
        "poi_r20" to 16f,
    ).forEach { (id, minZoom) ->
        style.getLayer(id)?.setMinZoom(minZoom)
    }
}

/** openmaptiles kaynağı yoksa no-op; kapı numaraları yakın planda görünür. */
private fun addHouseNumbers(style: Style) {
    // House numbers come from the housenumber source layer and grow with zoom, for example 9.5 at
    // 15, 10.5 at 16 and 13.5 at 19. Opacity ramps from 0 at 15.2 to 1 at 16.4.
    if (style.getSource("openmaptiles") == null) return
    val label = SymbolLayer(LAYER_HOUSENUMBER, "openmaptiles")
        .withSourceLayer("housenumber")
        .withProperties(
            PropertyFactory.textField(Expression.get("housenumber")),
            PropertyFactory.textFont(arrayOf("Noto Sans Regular")),
            PropertyFactory.textSize(
                Expression.interpolate(
                    Expression.linear(),
                    Expression.zoom(),
                    Expression.stop(15, 9.5f),
                    Expression.stop(17, 11.5f),
                    Expression.stop(19, 13.5f),
                ),
            ),
            PropertyFactory.textColor("#3a3a3a"),
            PropertyFactory.textHaloColor("#ffffff"),
            PropertyFactory.textHaloWidth(1.15f),
            PropertyFactory.textOpacity(
                Expression.interpolate(
                    Expression.linear(),
                    Expression.zoom(),
                    Expression.stop(DETAIL_ZOOM_OFF, 0f),
                    Expression.stop(DETAIL_ZOOM_ON, 0.35f),
                    Expression.stop(DETAIL_ZOOM_ON + 0.85, 1f),
                ),
            ),
            PropertyFactory.textAnchor("center"),
            PropertyFactory.textAllowOverlap(false),
            PropertyFactory.textIgnorePlacement(false),
            PropertyFactory.textOptional(true),
            PropertyFactory.textPadding(1.5f),
        )
    // The minimum zoom matches DETAIL_ZOOM_OFF, where the opacity ramp starts at 0.
    label.setMinZoom(DETAIL_ZOOM_OFF.toFloat())
    // The label goes below the store pin if present, else below the nearest POI or minor road name
    // layer, else on top.
    val anchor = style.getLayer("layer-store")?.id
        ?: style.getLayer("poi_r1")?.id
        ?: style.getLayer("highway-name-minor")?.id
    if (anchor != null) style.addLayerBelow(label, anchor) else style.addLayer(label)
}

/**
 * GeoJSON points take longitude first, so the arguments are swapped here.
 */
private fun pointOf(lat: Double?, lng: Double?): Point? {
    if (lat == null || lng == null) return null
    return Point.fromLngLat(lng, lat)
}

/**
 * Each image is added only if missing, so repeated calls on the same style do no work.
 */
private fun ensurePinImages(context: Context, style: Style) {
    if (style.getImage(IMG_STORE) == null) {
        style.addImage(IMG_STORE, vectorBitmap(context, R.drawable.ic_map_store))
    }
    if (style.getImage(IMG_PERSON) == null) {
        style.addImage(IMG_PERSON, vectorBitmap(context, R.drawable.ic_map_person))
    }
}

/**
 * A drawable without an intrinsic size reports -1, which becomes 1, giving a 1x1 bitmap rather
 * than a creation failure. A missing resource throws IllegalStateException.
 */
private fun vectorBitmap(context: Context, resId: Int): Bitmap {
    val drawable: Drawable = ContextCompat.getDrawable(context, resId)
        ?: throw IllegalStateException("icon missing")
    val width = drawable.intrinsicWidth.coerceAtLeast(1)
    val height = drawable.intrinsicHeight.coerceAtLeast(1)
    val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)
    drawable.setBounds(0, 0, canvas.width, canvas.height)
    drawable.draw(canvas)
    return bitmap
}

internal fun upsertLine(style: Style, sourceId: String, layerId: String, points: List<Point>, color: Int, width: Float) {
    // With fewer than two points no line can be drawn, so an empty collection is written and any
    // previous route disappears.
    val json = if (points.size >= 2) {
        FeatureCollection.fromFeature(Feature.fromGeometry(LineString.fromLngLats(points)))
    } else {
        FeatureCollection.fromFeatures(emptyArray())
    }
    val existing = style.getSourceAs<GeoJsonSource>(sourceId)
    if (existing == null) {
        style.addSource(GeoJsonSource(sourceId, json))
        // Round caps and joins avoid gaps at bends; new line layers go below the first pin layer
        // found, so pins draw above the route.
        val line = LineLayer(layerId, sourceId).withProperties(
            PropertyFactory.lineColor(color),
            PropertyFactory.lineWidth(width),
            PropertyFactory.lineOpacity(1f),
            PropertyFactory.lineCap(Property.LINE_CAP_ROUND),
            PropertyFactory.lineJoin(Property.LINE_JOIN_ROUND),
        )
        val ref = style.getLayer("layer-store")?.id ?: style.getLayer("layer-me-halo")?.id ?: style.getLayer("layer-customer")?.id
        if (ref != null) style.addLayerBelow(line, ref) else style.addLayer(line)
    } else {
        // On an existing source the colour and width are written again, so the same source id can
        // be reused with new styling.
        existing.setGeoJson(json)
        (style.getLayer(layerId) as? LineLayer)?.setProperties(
            PropertyFactory.lineColor(color),
            PropertyFactory.lineWidth(width),
            PropertyFactory.lineOpacity(1f),
        )
    }
}

/**
 * A null point writes an empty collection, which hides the pin while keeping its source and layer.
 */
internal fun upsertSymbol(style: Style, sourceId: String, layerId: String, point: Point?, imageId: String) {
    val json = if (point != null) {
        FeatureCollection.fromFeature(Feature.fromGeometry(point))
    } else {
        FeatureCollection.fromFeatures(emptyArray())
    }
    val existing = style.getSourceAs<GeoJsonSource>(sourceId)
    if (existing == null) {
        style.addSource(GeoJsonSource(sourceId, json))
        // New symbol layers are appended on top; the bottom anchor puts the pin's tip on the
        // coordinate, and overlap is allowed so pins are never hidden by collisions.
        style.addLayer(
            SymbolLayer(layerId, sourceId).withProperties(
                PropertyFactory.iconImage(imageId),
                PropertyFactory.iconSize(0.72f),
                PropertyFactory.iconAnchor(Property.ICON_ANCHOR_BOTTOM),
                PropertyFactory.iconAllowOverlap(true),
                PropertyFactory.iconIgnorePlacement(true),
            ),
        )
    } else {
        existing.setGeoJson(json)
        (style.getLayer(layerId) as? SymbolLayer)?.setProperties(PropertyFactory.iconSize(0.72f))
    }
}

/**
 * Only the geometry changes on existing sources; colour and radius are fixed when the layer is
 * first created.
 */
internal fun upsertPoint(style: Style, sourceId: String, layerId: String, point: Point?, color: Int, radius: Float) {
    val json = if (point != null) {
        FeatureCollection.fromFeature(Feature.fromGeometry(point))
    } else {
        FeatureCollection.fromFeatures(emptyArray())
    }
    val existing = style.getSourceAs<GeoJsonSource>(sourceId)
    if (existing == null) {
        style.addSource(GeoJsonSource(sourceId, json))
        style.addLayer(
            CircleLayer(layerId, sourceId).withProperties(
                PropertyFactory.circleColor(color),
                PropertyFactory.circleRadius(radius),
                PropertyFactory.circleStrokeColor(Color.WHITE),
                PropertyFactory.circleStrokeWidth(2.2f),
            ),
        )
    } else {
        existing.setGeoJson(json)
    }
}

/**
 * The fill and outline use separate sources with the same polygon. The fill goes below the halo
 * and the line directly under the halo, above the fill.
 */
internal fun upsertAccuracy(style: Style, lat: Double, lng: Double, radiusM: Double) {
    val ring = accuracyRing(lat, lng, radiusM)
    val json = FeatureCollection.fromFeature(Feature.fromGeometry(Polygon.fromLngLats(listOf(ring))))
    val existingFill = style.getSourceAs<GeoJsonSource>(SRC_ACCURACY)
    val existingLine = style.getSourceAs<GeoJsonSource>(SRC_ACCURACY_LINE)
    if (existingFill == null) {
        style.addSource(GeoJsonSource(SRC_ACCURACY, json))
        val fill = FillLayer("layer-accuracy", SRC_ACCURACY).withProperties(
            PropertyFactory.fillColor(0x331565C0),
        )
        val ref = style.getLayer("layer-me-halo")?.id ?: style.getLayer(LAYER_ROUTE)?.id
        if (ref != null) style.addLayerBelow(fill, ref) else style.addLayer(fill)
    } else {
        existingFill.setGeoJson(json)
    }
    if (existingLine == null) {
        style.addSource(GeoJsonSource(SRC_ACCURACY_LINE, json))
        val line = LineLayer("layer-accuracy-line", SRC_ACCURACY_LINE).withProperties(
            PropertyFactory.lineColor(0x661565C0),
            PropertyFactory.lineWidth(1.4f),
        )
        val ref = style.getLayer("layer-me-halo")?.id ?: style.getLayer("layer-accuracy")?.id
        if (ref != null) style.addLayerBelow(line, ref) else style.addLayer(line)
    } else {
        existingLine.setGeoJson(json)
    }
}

/**
 * The radius is converted to degrees with about 111320 m per degree, with longitude widened by
 * 1/cos(lat). At lat 41 with 20 m, dLat is about 0.00018 and dLng about 0.00024. The cosine is
 * floored at 0.2, and 49 points are produced so the last equals the first and closes the ring.
 */
private fun accuracyRing(lat: Double, lng: Double, radiusM: Double): List<Point> {
    val clamped = radiusM.coerceIn(6.0, 90.0)
    val dLat = clamped / 111_320.0
    val dLng = clamped / (cos(Math.toRadians(lat)).coerceAtLeast(0.2) * 111_320.0)
    val steps = 48
    return (0..steps).map { i ->
        val angle = 2.0 * Math.PI * i / steps
        Point.fromLngLat(
            lng + dLng * cos(angle),
            lat + dLat * sin(angle),
        )
    }
}

/**
 * Launches navigation to a coordinate by trying a list of intents in order until one starts.
 */
fun openExternalNavigation(context: Context, lat: Double, lng: Double, address: String, label: String = address) {
    // Locale.US keeps a dot as the decimal separator; seven decimals keep roughly centimetre
    // precision.
    val latStr = String.format(Locale.US, "%.7f", lat)
    val lngStr = String.format(Locale.US, "%.7f", lng)
    // A blank label falls back to the address, then to a fixed default text.
    val displayLabel = label.ifBlank { address }.ifBlank { "Hedef" }
    val queryEncoded = Uri.encode("$latStr,$lngStr($displayLabel)")
    val geoUri = Uri.parse("geo:$latStr,$lngStr?q=$queryEncoded")
    val googleUri = Uri.parse("https://www.google.com/maps/search/?api=1&query=$latStr,$lngStr")
    // If the app container cannot be reached or the setting fails to read, Google Maps is assumed.
    val navApp = runCatching {
        (context.applicationContext as IxmerixApp).container.settingsStore.navApp()
    }.getOrDefault("Google Maps")
    // A navigation preference containing Yandex puts its two deep links first; the Google Maps
    // package links, an unrestricted geo URI and a plain web link follow as fallbacks.
    val intents = buildList {
        if (navApp.contains("Yandex", ignoreCase = true)) {
            add(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("yandexnavi://build_route_on_map?lat_to=$latStr&lon_to=$lngStr"),
                ),
            )
            add(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("yandexmaps://maps.yandex.ru/?pt=$lngStr,$latStr&z=17&l=map"),
                ),
            )
        }
        add(Intent(Intent.ACTION_VIEW, googleUri).setPackage("com.google.android.apps.maps"))
        add(Intent(Intent.ACTION_VIEW, geoUri).setPackage("com.google.android.apps.maps"))
        add(Intent(Intent.ACTION_VIEW, geoUri))
        add(Intent(Intent.ACTION_VIEW, googleUri))
    }
    // startActivity throws when no activity handles an intent; runCatching swallows that and the
    // next intent is tried. The inline return exits the whole function after the first launch
    // succeeds.
    for (intent in intents) {
        runCatching {
            // NEW_TASK lets this start an activity from a non-activity context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
            return
        }
    }
}
