/*
 * One heat-map cell: a hexagon outline as coordinate pairs plus its point count.
 */
package com.ixmerix.courier.location

data class HeatCell(
    val ring: List<Pair<Double, Double>>,
    val count: Int,
)
