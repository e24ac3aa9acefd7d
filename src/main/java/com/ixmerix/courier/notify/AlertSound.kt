package com.ixmerix.courier.notify

/**
 * rawRes and rawName name the same raw resource; id is what AlertSounds.byId matches.
 */
data class AlertSound(
    val id: String,
    val title: String,
    val hint: String,
    val rawRes: Int,
    /** Name of the raw resource (`res/raw/<rawName>`). */
    val rawName: String,
)
