/*
 * Wraps the home screen's Compose state holders in private one-line read and write helpers, so
 * each piece of UI state is read and set through .value, .floatValue or .intValue in one place.
 * The only helper with logic handles the result of a multiple-permission request. It records
 * whether either location permission was granted, starts TrackingController when one was, and then
 * stores the notif setting when notifications are allowed. Writes go straight into the holders, so
 * composables that read them recompose, while the read helpers return only the current value.
 */
package com.ixmerix.courier.ui.screens.home

import android.Manifest
import android.content.Context
import android.os.Build
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.unit.Dp
import androidx.lifecycle.Lifecycle
import com.ixmerix.courier.data.local.SettingsStore
import com.ixmerix.courier.data.local.TenantPolicy
import com.ixmerix.courier.location.TrackingController

/**
 * Returns null while no home state is present, so callers must handle that case before using any
 * field.
 */
private fun readHomeState(state: State<HomeState?>): HomeState? {
    return state.value
}

private fun readLocationGranted(locationGranted: MutableState<Boolean>): Boolean {
    return locationGranted.value
}

private fun writeLocationGranted(locationGranted: MutableState<Boolean>, enabled: Boolean) {
    locationGranted.value = enabled
}

/**
 * Expects a map of permission name to granted flag, as a multiple-permission request returns. A
 * permission missing from the map counts as denied, because a missing key gives null and null ==
 * true is false. For example, {COARSE: true, FINE: false} still marks location as granted.
 */
private fun onLocationPermissionResult(
    context: Context,
    settingsStore: SettingsStore,
    locationGranted: MutableState<Boolean>,
    granted: Map<String, Boolean>,
) {
    writeLocationGranted(
        locationGranted,
        granted[Manifest.permission.ACCESS_FINE_LOCATION] == true ||
            granted[Manifest.permission.ACCESS_COARSE_LOCATION] == true,
    )
    // Reads the flag back after the write above, so tracking starts only when at least one
    // location permission was granted. A denial does not stop any tracking that is already
    // running.
    if (readLocationGranted(locationGranted)) TrackingController.start(context)
    // Below Android 13 notifications need no runtime permission.
    val notifOk = Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU || granted[Manifest.permission.POST_NOTIFICATIONS] == true
    // Only ever sets notif to true, so a denied notification permission leaves the store's
    // existing value unchanged.
    if (notifOk) settingsStore.set("notif", true)
}

private fun readGpsBearing(gpsBearing: MutableFloatState): Float {
    return gpsBearing.floatValue
}

private fun writeGpsBearing(gpsBearing: MutableFloatState, bearing: Float) {
    gpsBearing.floatValue = bearing
}

private fun readGpsSpeed(gpsSpeed: MutableFloatState): Float {
    return gpsSpeed.floatValue
}

private fun writeGpsSpeed(gpsSpeed: MutableFloatState, speed: Float) {
    gpsSpeed.floatValue = speed
}

private fun readGpsAccuracy(gpsAccuracy: MutableFloatState): Float {
    return gpsAccuracy.floatValue
}

private fun writeGpsAccuracy(gpsAccuracy: MutableFloatState, accuracy: Float) {
    gpsAccuracy.floatValue = accuracy
}

private fun readCompass(compass: MutableFloatState): Float {
    return compass.floatValue
}

private fun writeCompass(compass: MutableFloatState, heading: Float) {
    compass.floatValue = heading
}

private fun readMap3d(map3d: MutableState<Boolean>): Boolean {
    return map3d.value
}

private fun writeMap3d(map3d: MutableState<Boolean>, enabled: Boolean) {
    map3d.value = enabled
}

private fun readLifeState(lifeState: State<Lifecycle.State>): Lifecycle.State {
    return lifeState.value
}

/**
 * Returns null when no location is held, and callers must check for that before reading the pair.
 */
private fun readMyLocation(myLocation: State<Pair<Double, Double>?>): Pair<Double, Double>? {
    return myLocation.value
}

private fun readPolicy(policy: State<TenantPolicy?>): TenantPolicy? {
    return policy.value
}

private fun readDarkMap(darkMap: MutableState<Boolean>): Boolean {
    return darkMap.value
}

private fun writeDarkMap(darkMap: MutableState<Boolean>, enabled: Boolean) {
    darkMap.value = enabled
}

private fun readHeatmapOn(heatmapOn: MutableState<Boolean>): Boolean {
    return heatmapOn.value
}

private fun writeHeatmapOn(heatmapOn: MutableState<Boolean>, enabled: Boolean) {
    heatmapOn.value = enabled
}

private fun readShowActions(showActions: MutableState<Boolean>): Boolean {
    return showActions.value
}

private fun writeShowActions(showActions: MutableState<Boolean>, visible: Boolean) {
    showActions.value = visible
}

private fun readShowPause(showPause: MutableState<Boolean>): Boolean {
    return showPause.value
}

private fun writeShowPause(showPause: MutableState<Boolean>, visible: Boolean) {
    showPause.value = visible
}

private fun readMapVisible(mapVisible: MutableState<Boolean>): Boolean {
    return mapVisible.value
}

private fun writeMapVisible(mapVisible: MutableState<Boolean>, visible: Boolean) {
    mapVisible.value = visible
}

private fun readShowAddress(showAddress: MutableState<Boolean>): Boolean {
    return showAddress.value
}

private fun writeShowAddress(showAddress: MutableState<Boolean>, visible: Boolean) {
    showAddress.value = visible
}

private fun readSheetExpanded(sheetExpanded: MutableState<Boolean>): Boolean {
    return sheetExpanded.value
}

private fun writeSheetExpanded(sheetExpanded: MutableState<Boolean>, expanded: Boolean) {
    sheetExpanded.value = expanded
}

private fun readRecenterNonce(recenterNonce: MutableIntState): Int {
    return recenterNonce.intValue
}

/**
 * Stores whatever value it is given and does no incrementing itself, so any change to the nonce
 * comes from the caller.
 */
private fun writeRecenterNonce(recenterNonce: MutableIntState, nonce: Int) {
    recenterNonce.intValue = nonce
}

private fun readHoldProgress(holdProgress: MutableFloatState): Float {
    return holdProgress.floatValue
}

/**
 * Stores the progress without clamping it, so keeping it within a valid range is up to the caller.
 */
private fun writeHoldProgress(holdProgress: MutableFloatState, progress: Float) {
    holdProgress.floatValue = progress
}

/**
 * Unwraps the Dp to its raw Float, so the result is in dp units, not pixels. For example, 16.dp
 * gives 16f.
 */
private fun readFabBottom(fabBottom: State<Dp>): Float {
    return fabBottom.value.value
}
