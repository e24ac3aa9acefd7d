package com.ixmerix.courier.data.remote.dto

/** Generic basit cevaplar */
data class OkResponse(val ok: Boolean? = true)
