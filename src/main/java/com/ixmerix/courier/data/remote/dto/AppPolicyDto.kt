/*
 * Holds policy toggles, a navigation app name and optional grouping data decoded from JSON, with
 * @SerializedName mapping the snake_case keys onto the Kotlin properties.
 */
package com.ixmerix.courier.data.remote.dto

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin emits a no-argument constructor and Gson keeps these
 * defaults for keys missing from the JSON. An explicit JSON null still yields null, so readers
 * must handle null on every field.
 */
data class AppPolicyDto(
    val notifications: Boolean? = true,
    val location: Boolean? = true,
    @SerializedName("dark_map") val darkMap: Boolean? = false,
    @SerializedName("location_focus") val locationFocus: Boolean? = true,
    @SerializedName("zoom_customer") val zoomCustomer: Boolean? = false,
    val sms: Boolean? = true,
    @SerializedName("fullscreen_alerts") val fullscreenAlerts: Boolean? = true,
    @SerializedName("auto_accept") val autoAccept: Boolean? = true,
    val overlay: Boolean? = true,
    @SerializedName("battery_opt_off") val batteryOptOff: Boolean? = true,
    @SerializedName("nav_app") val navApp: String? = "Google Maps",
    @SerializedName("show_slots") val showSlots: Boolean? = true,
    @SerializedName("pool_mode") val poolMode: Boolean? = false,
    @SerializedName("courier_claim") val courierClaim: Boolean? = false,
    @SerializedName("show_heatmap") val showHeatmap: Boolean? = true,
    val softpos: Boolean? = true,
    // Gruplandırma: şirket tipi + modül + paket dikeyleri + bölge; gönderilmezse null.
    @SerializedName("company_type") val companyType: String? = null,
    val modules: Map<String, Boolean>? = null,
    val verticals: List<String>? = null,
    @SerializedName("service_region") val serviceRegion: Map<String, Any>? = null,
)
