/*
 * Request body carrying one latitude-longitude pair as lat and lng.
 */
package com.ixmerix.courier.data.remote.dto

data class LocationUpdateRequest(val lat: Double, val lng: Double)
