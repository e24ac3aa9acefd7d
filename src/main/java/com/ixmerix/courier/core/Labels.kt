/*
 * Maps backend status and platform codes to Turkish display labels and formats money; unknown
 * statuses show the raw code, and null shows "-".
 */
package com.ixmerix.courier.core

fun orderStatusLabel(status: String?): String = when (status) {
    "ingested" -> "Alındı"
    "buffering" -> "Bekleme kuyruğu"
    "ready_to_assign" -> "Atama bekliyor"
    "assigned" -> "Size atandı"
    "accepted" -> "Kabul edildi"
    "arrived_restaurant" -> "Alış noktasında"
    "picked_up" -> "Müşteriye gidiyor"
    "delivering" -> "Teslimat noktasında"
    "delivered" -> "Teslim edildi"
    "cancelled" -> "İptal"
    else -> status ?: "-"
}

fun courierStatusLabel(status: String?): String = when (status) {
    "offline" -> "Çevrimdışı"
    "available" -> "Müsait"
    "busy" -> "Teslimatta"
    "on_break" -> "Molada"
    else -> status ?: "-"
}

/**
 * Unlike the status mappers, this maps any unknown or null platform to "Manuel".
 */
fun platformLabel(platform: String?): String = when (platform) {
    "yemeksepeti" -> "Yemeksepeti"
    "getir" -> "Getir"
    "trendyol" -> "Trendyol"
    else -> "Manuel"
}

fun slotStatusLabel(status: String?): String = when (status) {
    "scheduled" -> "Planlandı"
    "active" -> "Aktif"
    "completed" -> "Bitti"
    "cancelled" -> "İptal"
    else -> status ?: "-"
}

/**
 * Null prints as ₺0.00; String.format uses the default locale, so 12.5 may give ₺12,50 under a
 * Turkish locale.
 */
fun money(value: Double?): String = "₺${String.format("%.2f", value ?: 0.0)}"
