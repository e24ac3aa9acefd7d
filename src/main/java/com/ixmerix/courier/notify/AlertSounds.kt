/*
 * Holds the fixed set of order-alert sounds and resolves a stored sound id to one of them, falling
 * back to the dispatch sound.
 */
package com.ixmerix.courier.notify

import com.ixmerix.courier.R

/**
 * Available order-alert sounds, each backed by a raw resource under `res/raw/`.
 */
object AlertSounds {

    private val dispatch = AlertSound(
        id = "dispatch",
        title = "Acil teslimat",
        hint = "Tok üç vuruş — trafikte net duyulur",
        rawRes = R.raw.alert_dispatch,
        rawName = "alert_dispatch",
    )

    private val tone = AlertSound(
        id = "alert",
        title = "Keskin uyarı",
        hint = "Yüksek aciliyet tonu",
        rawRes = R.raw.alert_tone,
        rawName = "alert_tone",
    )

    private val ping = AlertSound(
        id = "ping",
        title = "İkili ping",
        hint = "Kısa çift ton",
        rawRes = R.raw.alert_ping,
        rawName = "alert_ping",
    )

    val all: List<AlertSound> = listOf(dispatch, tone, ping)

    const val DEFAULT_ID = "dispatch"

    /**
     * Alias ids are mapped first and the list is searched after: "bell" resolves to dispatch,
     * "tone" to the "alert" sound, and null or an unknown id such as "xyz" matches nothing and
     * falls back to DEFAULT_ID.
     */
    fun byId(id: String?): AlertSound {
        val resolved = when (id) {
            // Bazı ses kimlikleri mevcut seslere eşlenir
            "urgent", "bell", "kasa", "soft", "pulse", "classic" -> DEFAULT_ID
            "tone" -> "alert"
            else -> id
        }
        return all.firstOrNull { it.id == resolved } ?: all.first { it.id == DEFAULT_ID }
    }
}
