/*
 * Latitude-longitude point with a nullable weight w, defaulting to 1.0 in code.
 */
package com.ixmerix.courier.data.remote.dto

data class HeatPointDto(val lat: Double, val lng: Double, val w: Double? = 1.0)
