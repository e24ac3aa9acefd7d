package com.ixmerix.courier.data.remote.dto

/** Şifre değiştirme isteği; JSON anahtarları alan adlarıyla aynıdır. */
data class ChangePasswordRequest(
    val current_password: String,
    val new_password: String,
)
