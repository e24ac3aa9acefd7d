/*
 * Defines the courier's forward status steps and their button labels, and whether a status belongs
 * to the pickup or the dropoff leg.
 */
package com.ixmerix.courier.core

/**
 * Both assigned and accepted lead to arrived_restaurant; delivered, cancelled, null and unknown
 * values return null.
 */
fun nextCourierStatus(current: String?): String? = when (current) {
    "assigned", "accepted" -> "arrived_restaurant"
    "arrived_restaurant" -> "picked_up"
    "picked_up" -> "delivering"
    "delivering" -> "delivered"
    else -> null
}

fun nextStatusLabel(current: String?): String? = when (current) {
    "assigned", "accepted" -> "Alış Noktasına Geldim"
    "arrived_restaurant" -> "Müşteriye Gidiyorum"
    "picked_up" -> "Teslimat Noktasına Geldim"
    "delivering" -> "Siparişi Teslim Ettim"
    else -> null
}

fun goingToPickup(status: String?): Boolean =
    status == "assigned" || status == "accepted" || status == "arrived_restaurant"

fun goingToDropoff(status: String?): Boolean =
    status == "picked_up" || status == "delivering"
