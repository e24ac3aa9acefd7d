/*
 * Wraps a list of HeatPointDto points, empty by default.
 */
package com.ixmerix.courier.data.remote.dto

data class HeatmapDto(val points: List<HeatPointDto> = emptyList())
