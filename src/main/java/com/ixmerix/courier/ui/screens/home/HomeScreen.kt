/*
 * Shows the courier's home map and the controls around the first active order. It builds
 * HomeViewModel from the app container, collects its state and the tenant policy, and feeds a
 * full-screen TrackingMap with live GPS fixes, compass heading and a route. The location stream,
 * heading stream, heatmap refresh and order polling run only while the lifecycle is at least
 * STARTED, and they restart whenever their effect keys change. The active order's status and skip
 * flags decide whether the destination is the pickup point or the customer, and
 * rememberStaticRoute can lock the chosen route through the order repository. Overlays such as the
 * address bar, floating buttons, order panel, address popup and the action and pause sheets are
 * switched by remembered local flags.
 */
package com.ixmerix.courier.ui.screens.home

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.Map
import androidx.compose.material.icons.outlined.Pause
import androidx.compose.material.icons.outlined.Place
import androidx.compose.material.icons.outlined.Report
import androidx.compose.material.icons.outlined.Whatshot
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupProperties
import androidx.core.content.ContextCompat
import androidx.core.location.LocationRequestCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.compose.currentStateAsState
import androidx.lifecycle.viewmodel.compose.viewModel
import com.ixmerix.courier.IxmerixApp
import com.ixmerix.courier.core.AppConfig
import com.ixmerix.courier.core.goingToPickup
import com.ixmerix.courier.location.HeadingClient
import com.ixmerix.courier.location.LocationClient
import com.ixmerix.courier.location.TrackingController
import com.ixmerix.courier.location.fusedMapBearing
import com.ixmerix.courier.location.rememberStaticRoute
import com.ixmerix.courier.ui.components.HeatmapHud
import com.ixmerix.courier.ui.components.MapFab
import com.ixmerix.courier.ui.components.OrderActionPanel
import com.ixmerix.courier.ui.screens.tracking.CustomerAddressPopup
import com.ixmerix.courier.ui.screens.tracking.TrackingMap
import com.ixmerix.courier.ui.screens.tracking.openExternalNavigation
import com.ixmerix.courier.ui.theme.AccentGreen
import com.ixmerix.courier.ui.theme.DangerRed
import com.ixmerix.courier.ui.theme.HeaderDark
import com.ixmerix.courier.ui.theme.TextPrimary
import com.ixmerix.courier.ui.theme.TextSecondary
import com.ixmerix.courier.ui.theme.ToggleGreen
import com.ixmerix.courier.ui.theme.appColors
import kotlinx.coroutines.delay

/**
 * Every callback that receives a String gets the active order's id. onOverlayChrome gets true
 * while the heatmap is open, and false when the heatmap closes or the screen leaves composition.
 */
@Composable
fun HomeScreen(
    onOpenOrder: (String) -> Unit,
    onSoftPos: (String) -> Unit = {},
    onCompleted: (String) -> Unit = {},
    onOverlayChrome: (Boolean) -> Unit = {},
) {
    val context = LocalContext.current
    // Requires the application class to be IxmerixApp.
    val app = context.applicationContext as IxmerixApp
    // The factory gets the app container, and viewModel() returns the same instance across
    // recompositions for the current owner.
    val vm: HomeViewModel = viewModel(factory = HomeViewModel.factory(app.container))
    val state by vm.state.collectAsStateWithLifecycle()
    val settings = app.container.settingsStore
    // This is read once on first composition. After that, only the permission result callback
    // changes it, and each change re-keys the location producer and the tracking effect.
    var locationGranted by remember { mutableStateOf(TrackingController.isLocationPermissionGranted(context)) }
    // After a fresh grant, seed tracking with the last stored location.
    val permissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { result ->
        val hadPermission = locationGranted
        // hadPermission is captured before the re-check, so seeding fires only on a false-to-true
        // transition. For example, granting location while denying notifications gives a true
        // result entry and a new grant, so the screen seeds. A request for notifications alone,
        // with location already held, does not seed.
        locationGranted = TrackingController.isLocationPermissionGranted(context)
        if (result.values.any { it } && locationGranted && !hadPermission) {
            // lastLocation() is a nullable pair of latitude (first) and longitude (second). With
            // no stored location, nothing is seeded.
            settings.lastLocation()?.let { TrackingController.seedForegroundLocation(it.first, it.second) }
        }
    }
    // Compass heading for the map puck.
    val headingClient = remember { HeadingClient(context) }
    // Until the first fix arrives, the map uses compass 0, a NaN bearing (no GPS bearing), speed 0
    // and an accuracy of 20.
    var compass by remember { mutableFloatStateOf(0f) }
    var gpsBearing by remember { mutableFloatStateOf(Float.NaN) }
    var gpsSpeed by remember { mutableFloatStateOf(0f) }
    var gpsAccuracy by remember { mutableFloatStateOf(20f) }
    // Besides the camera mode, this flag is a key of the location producer, so toggling it
    // rebuilds the LocationClient with the other request profile.
    var map3d by remember { mutableStateOf(false) }
    // GPS for the map is collected only while the screen is at least STARTED.
    val lifecycleState by LocalLifecycleOwner.current.lifecycle.currentStateAsState()
    // This turns false when the screen drops below STARTED. That cancels every effect keyed on it:
    // location, heading, heatmap refresh and order polling.
    val mapLive = lifecycleState.isAtLeast(Lifecycle.State.STARTED)
    // The stored last location is the starting value. produceState keeps its state object when the
    // keys change, so the last fix stays on the map while a new client starts up.
    val myLocation by produceState(settings.lastLocation(), locationGranted, mapLive, map3d) {
        // Without permission or while not live, the producer returns at once and the map keeps its
        // current value.
        if (locationGranted && mapLive) {
            // 3D view: faster updates at high accuracy; plain map: relaxed, balanced-power updates.
            val client = LocationClient(
                context,
                if (map3d) AppConfig.MAP_3D_INTERVAL_MS else AppConfig.MAP_LOCATION_INTERVAL_MS,
                if (map3d) AppConfig.MAP_3D_FASTEST_MS else AppConfig.MAP_LOCATION_FASTEST_MS,
                AppConfig.MAP_LOCATION_MIN_DISTANCE_M,
                if (map3d) LocationRequestCompat.QUALITY_HIGH_ACCURACY else LocationRequestCompat.QUALITY_BALANCED_POWER_ACCURACY,
                if (map3d) 2000L else 8000L,
            )
            // Because this starts at 0, the first fix is always saved. It also resets on each
            // restart, so toggling 3D saves the next fix immediately.
            var lastSave = 0L
            try {
                // If the stream throws, collection ends, and it is not retried until one of the
                // producer's keys changes.
                client.updates().collect { loc ->
                    value = loc.latitude to loc.longitude
                    // A missing bearing becomes NaN, which is turned into null before it reaches
                    // fusedMapBearing.
                    gpsBearing = if (loc.hasBearing()) loc.bearing else Float.NaN
                    gpsSpeed = loc.speed
                    gpsAccuracy = loc.accuracy
                    val now = System.currentTimeMillis()
                    // The gap must be strictly above 30 s. With fixes at 0 s, 30 s and 31 s, the
                    // fixes at 0 s and 31 s are stored, while 30 s is skipped because 30000 is not
                    // greater than 30000.
                    if (now - lastSave > 30_000L) {
                        lastSave = now
                        settings.saveLocation(loc.latitude, loc.longitude)
                    }
                }
            } catch (e: Exception) {
                // Location stream failed; the map keeps its last fix.
            }
        }
    }
    // The policy controls pool mode for the panel, whether the heatmap button shows, the heatmap
    // region box and the Soft POS action.
    val policy by settings.tenantPolicy.collectAsStateWithLifecycle()
    val poolMode = policy.poolMode
    val showHeatmap = policy.showHeatmap
    // This is seeded from storage here and then kept current by the polling loop below.
    var darkMap by remember { mutableStateOf(settings.get("dark_map", false)) }
    // Poll the stored setting so a dark map toggled elsewhere shows up here.
    LaunchedEffect(Unit) {
        // The loop is keyed on Unit, so it runs for the whole time the screen is composed, even
        // when not STARTED. A change made elsewhere shows up within about 800 ms.
        while (true) {
            darkMap = settings.get("dark_map", false)
            delay(800)
        }
    }
    var heatmapOn by remember { mutableStateOf(false) }
    // If the policy turns the heatmap off, an open heatmap is closed too.
    LaunchedEffect(showHeatmap) { if (!showHeatmap) heatmapOn = false }
    // This effect runs again on every change of either key, so the host is told the current
    // heatmap flag each time mapLive flips as well.
    LaunchedEffect(heatmapOn, mapLive) {
        onOverlayChrome(heatmapOn)
        // The first load happens immediately, then once every HEATMAP_REFRESH_MS, and only while
        // the heatmap is open and the screen is live.
        if (heatmapOn && mapLive) {
            while (true) {
                vm.loadHeatmap()
                delay(AppConfig.HEATMAP_REFRESH_MS)
            }
        }
    }
    // This resets the host chrome if the screen leaves composition while the heatmap is still
    // open.
    DisposableEffect(Unit) {
        onDispose { onOverlayChrome(false) }
    }
    // Heading collection starts each time the screen becomes live and is cancelled when it stops.
    LaunchedEffect(mapLive) {
        if (!mapLive) return@LaunchedEffect
        try {
            headingClient.updates().collect { compass = it }
        } catch (e: Exception) {
            // Heading unavailable; keep the last compass value.
        }
    }
    // Map bearing fused from GPS bearing, speed and compass.
    val mapBearing = fusedMapBearing(
        if (gpsBearing.isNaN()) null else gpsBearing,
        gpsSpeed,
        compass,
    )
    // Only the first active order drives the map, route and panel. Any other active orders are not
    // shown here.
    val active = state.activeOrders.firstOrNull()
    // The delay comes first, so the first reload happens HOME_POLL_MS after a start. A change of
    // active order id restarts the timer.
    LaunchedEffect(mapLive, active?.id) {
        if (!mapLive) return@LaunchedEffect
        while (true) {
            delay(AppConfig.HOME_POLL_MS)
            vm.reload(true)
        }
    }
    var showActions by remember { mutableStateOf(false) }
    var showPause by remember { mutableStateOf(false) }
    var mapVisible by remember { mutableStateOf(true) }
    var showAddress by remember { mutableStateOf(false) }
    var sheetExpanded by remember { mutableStateOf(false) }
    // Each tap gives TrackingMap a new distinct value, which it can react to even if nothing else
    // has changed.
    var recenterNonce by remember { mutableIntStateOf(0) }
    var holdProgress by remember { mutableFloatStateOf(0f) }
    // The floating buttons rise from 96 dp to 328 dp while the order sheet is expanded, so they
    // stay above it.
    val fabBottom by animateDpAsState(if (sheetExpanded) 328.dp else 96.dp, label = "fabBottom")
    // Orders that skip pickup (or start at a hub) have no separate pickup leg;
    // the restaurant coordinates are used instead.
    val skipPickup = active?.skipPickup == true || active?.hubOrigin == true
    // A skip-pickup or hub order is never on the pickup leg, even if its status says so. It goes
    // straight to delivery.
    val goingToRestaurant = goingToPickup(active?.status) && !skipPickup
    // For skip-pickup orders, the restaurant coordinates stand in for the pickup point in both the
    // map marker and the route start.
    val pickupLat = if (skipPickup) active?.restaurantLat else active?.pickupLat
    val pickupLng = if (skipPickup) active?.restaurantLng else active?.pickupLng
    // On the pickup leg the route runs from the courier's current location to the pickup point. On
    // the delivery leg it runs from the pickup (or restaurant) point to the customer, not from the
    // courier.
    val destLat = if (goingToRestaurant) pickupLat else active?.deliveryLat
    val destLng = if (goingToRestaurant) pickupLng else active?.deliveryLng
    val routeFromLat = if (goingToRestaurant) myLocation?.first else pickupLat
    val routeFromLng = if (goingToRestaurant) myLocation?.second else pickupLng
    // Without an order, the stage is 0.
    val routeStage = active?.effectiveStage() ?: 0
    val serverLocked = active?.routeLocked == true
    // The server points are re-read only when the order id, the lock flag or the locked polyline
    // changes.
    val serverPolyline = remember(active?.id, active?.routeLocked, active?.lockedPolyline) {
        active?.serverRoutePoints() ?: emptyList()
    }
    // The lambda receives a stage and point list and forwards them to lockRoute for the current
    // order id. It does nothing when there is no active order.
    val route = rememberStaticRoute(
        active?.id,
        routeStage,
        serverLocked,
        serverPolyline,
        routeFromLat,
        routeFromLng,
        destLat,
        destLng,
    ) { stage, points ->
        val id = active?.id
        if (id != null) app.container.orderRepository.lockRoute(id, stage, points)
    }
    // Tracking starts on location alone; any missing permission is asked for.
    LaunchedEffect(locationGranted) {
        // Fine and coarse location are always requested together. Notification permission is added
        // only on API 33 and above when it is not yet granted.
        val wants = mutableListOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val needsNotify = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
        if (needsNotify) wants.add(Manifest.permission.POST_NOTIFICATIONS)
        // Tracking starts on first composition if location is already granted, and again each time
        // the flag turns true.
        if (locationGranted) TrackingController.start(context)
        // Because the effect is keyed on locationGranted, the request repeats only when that flag
        // changes. For example, granting location but denying notifications re-runs the effect and
        // asks for notifications once more.
        if (!locationGranted || needsNotify) permissionLauncher.launch(wants.toTypedArray())
    }
    Box(modifier = Modifier.fillMaxSize()) {
        // Hiding the map through the action sheet removes only TrackingMap. The route, location
        // and polling above keep running.
        if (mapVisible) TrackingMap(
            pickupLat,
            pickupLng,
            active?.deliveryLat,
            active?.deliveryLng,
            myLocation?.first,
            myLocation?.second,
            route,
            heatmapOn,
            state.heatmapPoints,
            if (heatmapOn) policy.regionBbox() else null,
            map3d,
            darkMap,
            mapBearing,
            gpsAccuracy,
            recenterNonce,
            { map3d = false },
            if (heatmapOn) { lat: Double, lng: Double -> openExternalNavigation(context, lat, lng, "", "Konum") } else null,
            Modifier.fillMaxSize(),
        )
        // The HUD is a focusable popup, so back press dismisses it through onDismissRequest.
        // Outside taps do not dismiss it, and with clipping disabled it can span the full screen
        // width.
        if (heatmapOn) {
            val screenW = LocalConfiguration.current.screenWidthDp.dp
            Popup(
                alignment = Alignment.TopCenter,
                onDismissRequest = { heatmapOn = false },
                properties = PopupProperties(
                    focusable = true,
                    dismissOnBackPress = true,
                    dismissOnClickOutside = false,
                    clippingEnabled = false,
                ),
            ) {
                HeatmapHud({ heatmapOn = false }, Modifier.fillMaxWidth().width(screenW))
            }
        } else if (active != null && !goingToRestaurant) {
            // Delivery leg: a tappable bar with the customer address that opens the address popup.
            Row(
                modifier = Modifier
                    .align(Alignment.TopCenter)
                    .statusBarsPadding()
                    .padding(12.dp)
                    .shadow(6.dp, RoundedCornerShape(12.dp))
                    .clip(RoundedCornerShape(12.dp))
                    .background(appColors().surface)
                    .clickable { showAddress = true }
                    .padding(12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // This bar appears only during the delivery leg of an active order, and only while
                // the heatmap is closed.
                Icon(Icons.Outlined.Place, null, tint = AccentGreen)
                Column(Modifier.weight(1f).padding(horizontal = 8.dp)) {
                    Text("Müşteri Adresi", color = TextSecondary, fontSize = 12.sp)
                    Text(
                        active.deliveryAddress ?: "Adres bilgisi yok",
                        color = TextPrimary,
                        fontWeight = FontWeight.Bold,
                        maxLines = 2,
                    )
                }
                Text(">", color = TextSecondary)
            }
        }
        // While the heatmap is open, the floating buttons and the order panel are not composed.
        if (!heatmapOn) {
            Column(
                Modifier.align(Alignment.BottomStart).padding(start = 16.dp, bottom = fabBottom),
            ) {
                MapFab({ showActions = true }) { Icon(Icons.Outlined.Pause, null) }
            }
            Column(
                Modifier.align(Alignment.BottomEnd).padding(end = 16.dp, bottom = fabBottom),
                verticalArrangement = Arrangement.spacedBy(10.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // This triggers a manual reload with the default argument, unlike the polling
                // loop, which passes true.
                MapFab({ vm.reload() }, AccentGreen) { Icon(Icons.Outlined.Map, null) }
                if (showHeatmap) {
                    MapFab({ heatmapOn = true }, Color.White) { Icon(Icons.Outlined.Whatshot, null) }
                }
                // Toggling 3D also switches the location request profile through the producer's
                // map3d key.
                MapFab({ map3d = !map3d }, if (map3d) HeaderDark else Color.White) {
                    Text(
                        "3D",
                        color = if (map3d) Color.White else HeaderDark,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Bold,
                    )
                }
                MapFab({ recenterNonce++ }) { Icon(Icons.Outlined.Place, null) }
            }
            Box(Modifier.align(Alignment.BottomCenter).fillMaxWidth()) {
                // The arguments are positional, and their order must match OrderActionPanel's
                // parameters. Expanding the panel is ignored when there is no order.
                OrderActionPanel(
                    active,
                    myLocation,
                    sheetExpanded,
                    { if (active != null) sheetExpanded = !sheetExpanded },
                    state.error,
                    { next ->
                        if (active != null) {
                            // advance is called first, and onCompleted follows within the same
                            // callback when the next status is "delivered", without waiting on
                            // anything advance returns.
                            vm.advance(active)
                            if (next == "delivered") onCompleted(active.id)
                        }
                    },
                    { if (active != null) onOpenOrder(active.id) },
                    {
                        // External navigation targets the destination computed above, and does
                        // nothing if it lacks coordinates. Null address or name values become
                        // empty strings.
                        if (destLat != null && destLng != null) {
                            val pickup = goingToRestaurant
                            openExternalNavigation(
                                context,
                                destLat,
                                destLng,
                                if (pickup) active?.resolvedPickupAddress() ?: "" else active?.deliveryAddress ?: "",
                                if (pickup) active?.resolvedPickupName() ?: "" else active?.customerName ?: "",
                            )
                        }
                    },
                    { holdProgress = it },
                    if (policy.softPos) { { if (active != null) onSoftPos(active.id) } } else null,
                    poolMode,
                )
            }
        }
        // The popup requires an active order and slides in from below by its own full height.
        AnimatedVisibility(
            visible = showAddress && active != null,
            modifier = Modifier.align(Alignment.Center).padding(horizontal = 20.dp),
            enter = slideInVertically { it } + fadeIn(),
            exit = slideOutVertically { it } + fadeOut(),
        ) {
            // When there is no pickup name or customer name, a fixed fallback title is used.
            val title = if (goingToRestaurant) active?.resolvedPickupName() ?: "Alış" else active?.customerName ?: "Müşteri"
            val address = if (goingToRestaurant) active?.resolvedPickupAddress() ?: "" else active?.deliveryAddress ?: ""
            CustomerAddressPopup(
                title,
                address,
                { showAddress = false },
                {
                    // This uses the same destination and label choice as the panel's navigation
                    // action.
                    if (destLat != null && destLng != null) {
                        val pickup = goingToRestaurant
                        openExternalNavigation(
                            context,
                            destLat,
                            destLng,
                            if (pickup) active?.resolvedPickupAddress() ?: "" else active?.deliveryAddress ?: "",
                            if (pickup) active?.resolvedPickupName() ?: "" else active?.customerName ?: "",
                        )
                    }
                },
            )
        }
        // Dimmed backdrop behind the bottom sheets; tapping it closes both.
        if (showActions || showPause) {
            // The backdrop is drawn before the sheets in the Box, so it covers the map and panel
            // but stays beneath whichever sheet is open.
            Box(
                Modifier
                    .fillMaxSize()
                    .background(Color.Black.copy(alpha = 0.25f))
                    .clickable {
                        showPause = false
                        showActions = false
                    },
            )
        }
        // Opening the pause sheet from here leaves this sheet open underneath it. Both close
        // together through the backdrop or the pause button.
        if (showActions) {
            Column(
                Modifier
                    .align(Alignment.BottomCenter)
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(topStart = 20.dp, topEnd = 20.dp))
                    .background(appColors().surface)
                    .padding(16.dp),
            ) {
                Row(
                    Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text("Aksiyon Menüleri", fontSize = 18.sp, fontWeight = FontWeight.Bold)
                    Icon(Icons.Outlined.Close, null, Modifier.clickable { showActions = false })
                }
                Row(
                    Modifier.fillMaxWidth().padding(top = 16.dp).clickable { showPause = true },
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Icon(Icons.Outlined.Report, null, tint = DangerRed)
                    Column(Modifier.weight(1f).padding(horizontal = 12.dp)) {
                        Text("Kaza Hattına Bağlan", color = DangerRed, fontWeight = FontWeight.Bold)
                        Text(
                            "Yaşadığın olumsuz durum ve kazalarla ilgili bu hattan bize ulaşabilirsin",
                            color = TextSecondary,
                            fontSize = 12.sp,
                        )
                    }
                    Text(">", color = DangerRed)
                }
                Row(
                    Modifier.fillMaxWidth().padding(top = 16.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Icon(Icons.Outlined.Map, null, tint = HeaderDark)
                    Text(
                        "Harita Aç / Kapa",
                        Modifier.weight(1f).padding(start = 12.dp),
                        fontWeight = FontWeight.Bold,
                    )
                    // The pill acts as the map switch. Its color follows mapVisible, and tapping
                    // it flips that flag.
                    Box(
                        Modifier
                            .size(44.dp, 26.dp)
                            .clip(CircleShape)
                            .background(if (mapVisible) ToggleGreen else Color(0xFFBDBDBD))
                            .clickable { mapVisible = !mapVisible },
                    )
                }
                Box(
                    Modifier
                        .fillMaxWidth()
                        .padding(top = 20.dp)
                        .height(48.dp)
                        .clip(RoundedCornerShape(10.dp))
                        .background(DangerRed)
                        .clickable { showPause = true },
                    contentAlignment = Alignment.Center,
                ) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Icon(Icons.Outlined.Pause, null, tint = Color.White)
                        Text("  Sipariş Almayı Durdur", color = Color.White, fontWeight = FontWeight.Bold)
                    }
                }
            }
        }
        // The pause sheet is drawn after the action sheet, so it covers it when both are open.
        if (showPause) {
            Column(
                Modifier
                    .align(Alignment.BottomCenter)
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(topStart = 20.dp, topEnd = 20.dp))
                    .background(appColors().surface)
                    .padding(16.dp),
            ) {
                Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    Icon(Icons.Outlined.Pause, null)
                    Text(
                        "  Sipariş Almayı Durdur",
                        Modifier.weight(1f),
                        fontSize = 18.sp,
                        fontWeight = FontWeight.Bold,
                    )
                    Icon(Icons.Outlined.Close, null, Modifier.clickable { showPause = false })
                }
                Text(
                    "Tüm iş ortaklarımızın faaliyete ara verme süreleri günlük 75 dk 'dır.",
                    Modifier.padding(top = 12.dp),
                    color = TextSecondary,
                    fontSize = 13.sp,
                )
                Row(Modifier.fillMaxWidth().padding(top = 16.dp), horizontalArrangement = Arrangement.SpaceBetween) {
                    Text("Kalan Süre")
                    Text("0 dk", fontWeight = FontWeight.Bold)
                }
                Row(Modifier.fillMaxWidth().padding(top = 8.dp), horizontalArrangement = Arrangement.SpaceBetween) {
                    Text("Alınabilir Süre")
                    Text("0 dk", fontWeight = FontWeight.Bold)
                }
                Box(
                    Modifier
                        .fillMaxWidth()
                        .padding(top = 20.dp)
                        .height(52.dp)
                        .clip(RoundedCornerShape(12.dp))
                        .background(DangerRed)
                        .clickable {
                            // The confirm button closes both sheets.
                            showPause = false
                            showActions = false
                        },
                    contentAlignment = Alignment.Center,
                ) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Icon(Icons.Outlined.Pause, null, tint = Color.White)
                        Text("  Sipariş Almayı Durdur", color = Color.White, fontWeight = FontWeight.Bold)
                    }
                }
            }
        }
    }
}
