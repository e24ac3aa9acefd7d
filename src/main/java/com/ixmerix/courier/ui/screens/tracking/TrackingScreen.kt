/*
 * Builds the live delivery tracking screen. It loads an order through a view model and streams
 * device location and compass heading while the screen is at least STARTED. It fuses GPS bearing,
 * speed and compass into one map bearing, and picks a route origin and target from the order's
 * stage. The route is fixed per stage through rememberStaticRoute and can be locked on the server
 * through the order repository. Map, address strip, floating buttons, address pop-up and bottom
 * action panel are stacked in one Box, and marking an order delivered waits for the server status
 * before onCompleted fires.
 */
package com.ixmerix.courier.ui.screens.tracking

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.AltRoute
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.MyLocation
import androidx.compose.material.icons.outlined.Navigation
import androidx.compose.material.icons.outlined.Place
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.compose.currentStateAsState
import androidx.lifecycle.viewmodel.compose.viewModel
import com.google.android.gms.location.Priority
import com.ixmerix.courier.IxmerixApp
import com.ixmerix.courier.core.AppConfig
import com.ixmerix.courier.core.goingToPickup
import com.ixmerix.courier.location.HeadingClient
import com.ixmerix.courier.ui.components.OrderActionPanel
import com.ixmerix.courier.ui.theme.accentGreen
import com.ixmerix.courier.ui.theme.appColors
import com.ixmerix.courier.ui.theme.textPrimary
import com.ixmerix.courier.ui.theme.textSecondary

/**
 * Shows tracking for orderId. onSoftPos gets orderId only when the settings store enables it, and
 * onCompleted gets orderId once the courier has advanced to "delivered" and the loaded order also
 * reports that status.
 */
@Composable
fun TrackingScreen(orderId: String, onSoftPos: (String) -> Unit, onCompleted: (String) -> Unit) {
    val context = LocalContext.current
    // The cast requires the application class to be IxmerixApp; any other application type throws
    // ClassCastException here.
    val app = context.applicationContext as IxmerixApp
    // The factory receives orderId and the app container, so the view model loads this order from
    // the shared dependencies.
    val vm: TrackingViewModel = viewModel(factory = TrackingViewModel.factory(orderId, app.container))
    val state by vm.state.collectAsStateWithLifecycle()
    // Remembered without keys, so one HeadingClient lives for as long as this composable stays in
    // the composition.
    val headingClient = remember { HeadingClient(context) }

    // === Canlı konum + GPS hız/izin → hız-filtreli harita yönü ===
    val settingsStore = app.container.settingsStore
    // NaN marks "no GPS bearing"; it is turned into null before the bearing fusion so the fusion
    // can fall back to other inputs.
    val gpsBearing = remember { androidx.compose.runtime.mutableFloatStateOf(Float.NaN) }
    val gpsSpeed = remember { androidx.compose.runtime.mutableFloatStateOf(0f) }
    // 20 m is the starting accuracy and is reused whenever a fix carries no accuracy, so the
    // accuracy circle never reads a missing value.
    val gpsAccuracy = remember { androidx.compose.runtime.mutableFloatStateOf(20f) }
    val compass = remember { androidx.compose.runtime.mutableFloatStateOf(0f) }
    // map3d is flipped by the 3D button and reset to false when the map reports that following
    // broke. As a key of the location producer, every change restarts the location client with new
    // settings.
    var map3d by remember { androidx.compose.runtime.mutableStateOf(false) }
    val lifecycleOwner = androidx.lifecycle.compose.LocalLifecycleOwner.current
    // True in STARTED or RESUMED; dropping below STARTED changes the key of both location and
    // compass collectors, which cancels them.
    val mapLive = lifecycleOwner.lifecycle.currentStateAsState().value
        .isAtLeast(androidx.lifecycle.Lifecycle.State.STARTED)
    // Starts from the last saved location so the courier marker can appear before the first fix.
    // It restarts whenever mapLive or map3d changes, cancelling the previous collection.
    val myLocation by androidx.compose.runtime.produceState<Pair<Double, Double>?>(
        initialValue = settingsStore.lastLocation(), mapLive, map3d
    ) {
        // Without location permission no client is created and the value stays at the saved
        // location.
        if (!com.ixmerix.courier.location.TrackingController.isLocationPermissionGranted(context)) return@produceState
        // Konum yalnız ekran görünürken dinlenir; 3D'de daha sık ve hassas güncelleme
        if (!mapLive) return@produceState
        // 3D mode asks for high accuracy, shorter intervals and at most 2 s batching delay; 2D
        // uses balanced power with up to 8 s delay. The minimum distance is the same in both
        // modes.
        val client = com.ixmerix.courier.location.LocationClient(
            context,
            intervalMs = if (map3d) AppConfig.MAP_3D_INTERVAL_MS else AppConfig.MAP_LOCATION_INTERVAL_MS,
            fastestMs = if (map3d) AppConfig.MAP_3D_FASTEST_MS else AppConfig.MAP_LOCATION_FASTEST_MS,
            minDistanceM = AppConfig.MAP_LOCATION_MIN_DISTANCE_M,
            priority = if (map3d) Priority.PRIORITY_HIGH_ACCURACY else Priority.PRIORITY_BALANCED_POWER_ACCURACY,
            maxUpdateDelayMs = if (map3d) 2_000L else 8_000L,
        )
        // Local to each producer run, so after a restart the first fix is saved at once, because
        // now - 0 exceeds 30 000.
        var lastSave = 0L
        try {
            // Each fix updates the position and the three GPS states. Any exception from the
            // stream ends this run's collection, and the last position stays shown.
            client.updates().collect { loc ->
                value = loc.latitude to loc.longitude
                // A fix without bearing sets NaN and one without speed sets 0, so stale values
                // from an earlier fix are never kept.
                gpsBearing.floatValue = if (loc.hasBearing()) loc.bearing else Float.NaN
                gpsSpeed.floatValue = if (loc.hasSpeed()) loc.speed else 0f
                gpsAccuracy.floatValue = if (loc.hasAccuracy()) loc.accuracy else 20f
                val now = System.currentTimeMillis()
                // Persists at most once per 30 s: a fix saved at t=10 000 blocks the one at 25 000
                // (15 000 ≤ 30 000), and the fix at 40 001 is saved.
                if (now - lastSave > 30_000L) {
                    lastSave = now
                    settingsStore.saveLocation(loc.latitude, loc.longitude)
                }
            }
        } catch (e: Exception) {
        }
    }
    // Pusula yalnız ekran açıkken dinlenir
    androidx.compose.runtime.LaunchedEffect(mapLive) {
        // The effect relaunches on each mapLive change, and the early return means no compass
        // collection while the screen is hidden.
        if (!mapLive) return@LaunchedEffect
        try {
            // Every heading replaces the compass state; because the state is read during
            // composition, each update recomposes and recomputes the fused bearing.
            headingClient.updates().collect { compass.floatValue = it }
        } catch (e: Exception) {
        }
    }
    // GPS yönü, hız ve pusuladan birleşik harita yönü
    val mapBearing = com.ixmerix.courier.location.fusedMapBearing(
        gpsBearing = gpsBearing.floatValue.let { if (it.isNaN()) null else it },
        gpsSpeedMps = gpsSpeed.floatValue,
        compass = compass.floatValue,
    )

    // === Rota mantığı ===
    // Alış aşamasında ixmerix alış noktasına gidiyor → pickup noktası hedef.
    // Aksi halde müşteri adresine gidiliyor → teslimat noktası hedef.
    // Alış atlanan ya da merkezden çıkan siparişlerde restoran konumu kullanılır.
    val order = state.order
    // Either flag is enough to skip the pickup leg; a null order gives false.
    val skipPickup = order?.skipPickup == true || order?.hubOrigin == true
    // With skipPickup true the target is always the delivery point, whatever the status; otherwise
    // a pickup-stage status targets the pickup point.
    val goingToRestaurant = goingToPickup(order?.status) && !skipPickup
    // When pickup is skipped, restaurant coordinates stand in as the pickup point, which then
    // becomes the origin of the delivery leg.
    val pickupLat = if (skipPickup) order?.restaurantLat else order?.pickupLat
    val pickupLng = if (skipPickup) order?.restaurantLng else order?.pickupLng

    // Example: status in the pickup stage and skipPickup false gives target pickupLat; any later
    // status gives deliveryLat.
    val targetLat = if (goingToRestaurant) pickupLat else order?.deliveryLat
    val targetLng = if (goingToRestaurant) pickupLng else order?.deliveryLng
    // Rota başlangıcı: alışa giderken canlı konum, sonrasında alış noktası.
    val fromLat = if (goingToRestaurant) myLocation?.first else pickupLat
    val fromLng = if (goingToRestaurant) myLocation?.second else pickupLng

    // Müşteri adresi pop-up kontrolü
    var showAddress by remember { mutableStateOf(false) }
    // Drives fabBottom: 388 dp when the panel is expanded, 96 dp when collapsed, animated between
    // the two.
    var sheetExpanded by remember { mutableStateOf(false) }
    // Incremented by the "Konumum" button and passed to TrackingMap, so every press yields a new
    // value even at the same position.
    val recenterNonce = remember { mutableIntStateOf(0) }
    // Written from the panel's onHold callback with the hold progress it reports.
    val holdProgress = remember { mutableFloatStateOf(0f) }
    // Read from the tenant policy flow and passed straight to the action panel.
    val poolMode = settingsStore.tenantPolicy.collectAsStateWithLifecycle().value.poolMode
    // Genişleyen panele gore harita kontrollerini yukari kaydir
    val fabBottom by animateDpAsState(
        targetValue = if (sheetExpanded) 388.dp else 96.dp,
        label = "trackFab"
    )

    // Aşama başına sabitlenen rota; sabitlenince sunucuya kilitlenir.
    val routeStage = order?.effectiveStage() ?: 0
    // A null order or a missing flag counts as unlocked.
    val serverLocked = order?.routeLocked == true
    // Recomputed only when the order id, lock flag or locked polyline changes; a null order or no
    // server points gives an empty list.
    val serverPolyline = remember(state.order?.id, state.order?.routeLocked, state.order?.lockedPolyline) {
        state.order?.serverRoutePoints() ?: emptyList()
    }
    // The route is fixed per stage. persistLock passes the stage and its points to the repository, and
    // is skipped while the order id is null.
    val route = com.ixmerix.courier.location.rememberStaticRoute(
        orderId = state.order?.id,
        stage = routeStage,
        routeLocked = serverLocked,
        serverPolyline = serverPolyline,
        fromLat = fromLat,
        fromLng = fromLng,
        toLat = targetLat,
        toLng = targetLng,
        persistLock = { stage, pts ->
            order?.id?.let { app.container.orderRepository.lockRoute(it, stage, pts) }
        },
    )

    // Teslim sunucuda onaylanınca tamamlanma geri çağrısı
    var completing by remember { mutableStateOf(false) }
    // Keyed on both values so it reruns when the status changes after advancing. Example: tapping
    // "delivered" sets completing, and the later server update to "delivered" triggers
    // onCompleted.
    androidx.compose.runtime.LaunchedEffect(completing, state.order?.status) {
        if (completing && state.order?.status == "delivered") onCompleted(orderId)
    }

    // Sipariş ilk kez yüklenene kadar yükleniyor göstergesi
    if (state.loading && state.order == null) {
        // The spinner shows only before the first order arrives; later reloads keep the existing
        // screen.
        Box(Modifier.fillMaxSize(), Alignment.Center) { CircularProgressIndicator() }
        // Returning here skips the rest of the layout, while the state and effects declared above
        // stay active.
        return
    }

    Box(Modifier.fillMaxSize()) {
        // The restaurant marker uses the same skip rule as pickupLat and pickupLng above. The
        // dark-map flag is read from settings on each recomposition.
        TrackingMap(
            restaurantLat = if (skipPickup) order?.restaurantLat else order?.pickupLat,
            restaurantLng = if (skipPickup) order?.restaurantLng else order?.pickupLng,
            customerLat = order?.deliveryLat,
            customerLng = order?.deliveryLng,
            courierLat = myLocation?.first,
            courierLng = myLocation?.second,
            route = route,
            map3d = map3d,
            darkStyle = app.container.settingsStore.get("dark_map", false),
            courierBearing = mapBearing,
            accuracyMeters = gpsAccuracy.floatValue,
            recenterNonce = recenterNonce.intValue,
            onFollowBroken = { map3d = false },
            modifier = Modifier.fillMaxSize(),
        )
        // ─── Üstte müşteri adresi şeridi — yalnız teslimat aşamasında ────────
        // Shown only once the target is the customer and an order has loaded.
        if (!goingToRestaurant && order != null) {
            // Tapping the strip opens the centered address pop-up.
            Row(
                Modifier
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
                // Null contentDescription leaves the decorative icon unannounced by accessibility
                // services.
                Icon(Icons.Outlined.Place, null, tint = accentGreen)
                Column(Modifier.weight(1f).padding(horizontal = 8.dp)) {
                    Text("Müşteri Adresi", color = textSecondary, fontSize = 12.sp)
                    Text(order?.deliveryAddress ?: "", color = textPrimary, fontWeight = FontWeight.Bold, maxLines = 2)
                }
                Text(">", color = textSecondary)
            }
        }

        // ─── Sol alt FAB (panele göre dinamik kayar) ───────
        Column(
            Modifier.align(Alignment.BottomStart).padding(start = 16.dp, bottom = fabBottom),
        ) {
            com.ixmerix.courier.ui.components.MapFab(onClick = {}) {
                Icon(Icons.Outlined.Navigation, contentDescription = "Kuzey", modifier = Modifier.size(18.dp))
            }
        }
        // ─── Sağ alt: 3D ve konuma ortalama FAB'ları (panele göre dinamik kayar) ──────
        Column(
            Modifier.align(Alignment.BottomEnd).padding(end = 16.dp, bottom = fabBottom),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // The button's colors invert while 3D is on, and tapping it restarts location updates
            // through the map3d key.
            com.ixmerix.courier.ui.components.MapFab(
                onClick = { map3d = !map3d },
                container = if (map3d) com.ixmerix.courier.ui.theme.headerDark else Color.White,
            ) {
                Text("3D", fontWeight = FontWeight.Bold, fontSize = 12.sp,
                    color = if (map3d) Color.White else com.ixmerix.courier.ui.theme.headerDark)
            }
            // Each tap changes recenterNonce, which the map receives as a new value.
            com.ixmerix.courier.ui.components.MapFab(
                onClick = { recenterNonce.intValue++ },
            ) {
                Icon(Icons.Outlined.MyLocation, contentDescription = "Konumum", modifier = Modifier.size(18.dp))
            }
        }

        // ─── Ortada hedef adresi pop-up'ı ────
        AnimatedVisibility(
            visible = showAddress,
            enter = slideInVertically(initialOffsetY = { it }) + fadeIn(),
            exit = slideOutVertically(targetOffsetY = { it }) + fadeOut(),
            modifier = Modifier.align(Alignment.Center).padding(horizontal = 20.dp),
        ) {
            // Name and address follow the current target, with "Alış" and "Müşteri" as name
            // fallbacks and an empty address when missing.
            CustomerAddressPopup(
                name = if (goingToRestaurant) order?.resolvedPickupName() ?: "Alış" else order?.customerName ?: "Müşteri",
                address = if (goingToRestaurant) order?.resolvedPickupAddress() ?: "" else order?.deliveryAddress ?: "",
                onClose = { showAddress = false },
                onDirections = {
                    val (lat, lng) = targetLat to targetLng
                    if (lat != null && lng != null) {
                        // Called only when both target coordinates exist; otherwise the tap does
                        // nothing.
                        openExternalNavigation(
                            context, lat, lng,
                            if (goingToRestaurant) (order?.resolvedPickupAddress() ?: "") else (order?.deliveryAddress ?: ""),
                            if (goingToRestaurant) (order?.resolvedPickupName() ?: "") else (order?.customerName ?: ""),
                        )
                    }
                },
            )
        }

        // ─── Alt panel: genişleyip daralan sipariş işlem paneli ─────────
        Box(Modifier.align(Alignment.BottomCenter).fillMaxWidth()) {
            // onAdvance forwards the next status to the view model and arms completion only for
            // "delivered". onSoftPos is null when disabled so the panel receives no handler.
            OrderActionPanel(
                order = state.order,
                myLocation = myLocation,
                expanded = sheetExpanded,
                onToggle = { sheetExpanded = !sheetExpanded },
                error = state.error,
                onAdvance = { next ->
                    vm.advance(next)
                    if (next == "delivered") completing = true
                },
                onCall = { vm.requestProxyCall() },
                onNavigate = {
                    val (lat, lng) = targetLat to targetLng
                    if (lat != null && lng != null) openExternalNavigation(
                        context, lat, lng,
                        if (goingToRestaurant) (order?.resolvedPickupAddress() ?: "")
                        else (order?.deliveryAddress ?: ""),
                        if (goingToRestaurant) (order?.resolvedPickupName() ?: "")
                        else (order?.customerName ?: ""),
                    )
                },
                onHold = { holdProgress.floatValue = it },
                onSoftPos = if (settingsStore.softPosEnabled()) ({ onSoftPos(orderId) }) else null,
                poolMode = poolMode,
            )
        }

        // Sanal hat numarası varsa altta göster
        state.proxy?.virtualNumber?.let {
            // Shown only when the proxy call state carries a virtual number.
            Text(
                text = "Sanal hat: $it",
                modifier = Modifier.align(Alignment.BottomCenter).padding(bottom = 8.dp),
                color = textSecondary,
                fontSize = 12.sp,
            )
        }
    }
}

/** Hedef adını, adresini ve yol tarifi butonunu gösteren pop-up. */
@Composable
fun CustomerAddressPopup(
    name: String,
    address: String,
    onClose: () -> Unit,
    onDirections: () -> Unit,
) {
    // Lays out a target card: title row with close icon, bold address, bordered directions button
    // and a settings hint. Both actions are left to the caller's callbacks.
    Column(
        Modifier
            .fillMaxWidth()
            .shadow(12.dp, RoundedCornerShape(16.dp))
            .clip(RoundedCornerShape(16.dp))
            .background(appColors().surface)
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
            Text(name, fontWeight = FontWeight.Bold, fontSize = 18.sp)
            // The close icon has no content description, and the click area is the icon's own
            // size.
            Icon(Icons.Outlined.Close, contentDescription = null, modifier = Modifier.clickable(onClick = onClose))
        }
        Text(address, color = textPrimary, fontWeight = FontWeight.Bold)
        // 1 dp kenarlıklı yol tarifi butonu
        Box(
            Modifier
                .fillMaxWidth()
                .height(48.dp)
                .border(1.dp, com.ixmerix.courier.ui.theme.headerDark, RoundedCornerShape(10.dp))
                .clickable(onClick = onDirections),
            contentAlignment = Alignment.Center,
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Null description marks the icon as decorative next to the button text.
                Icon(Icons.AutoMirrored.Outlined.AltRoute, contentDescription = null)
                Text("  Yol Tarifi Al", fontWeight = FontWeight.Bold)
            }
        }
        Text(
            "Navigasyon uygulaması tercihlerini Profil > Ayarlar kısmından değiştirebilirsiniz",
            color = textSecondary, fontSize = 11.sp,
        )
    }
}

/**
 * Writes one value into the given state; any composition reading that state recomposes.
 */
internal fun trackingScreenSetCompass(compass: androidx.compose.runtime.MutableFloatState, value: Float) {
    compass.floatValue = value
}

/**
 * Passing NaN follows the "no bearing" convention used by the location collector.
 */
internal fun trackingScreenSetGpsBearing(gpsBearing: androidx.compose.runtime.MutableFloatState, bearing: Float) {
    gpsBearing.floatValue = bearing
}

/**
 * Speed is stored as given; the collector above writes 0 when a fix has no speed.
 */
internal fun trackingScreenSetGpsSpeed(gpsSpeed: androidx.compose.runtime.MutableFloatState, speed: Float) {
    gpsSpeed.floatValue = speed
}

/**
 * Accuracy is stored as given; the collector above falls back to 20 m when a fix lacks it.
 */
internal fun trackingScreenSetGpsAccuracy(gpsAccuracy: androidx.compose.runtime.MutableFloatState, accuracy: Float) {
    gpsAccuracy.floatValue = accuracy
}
