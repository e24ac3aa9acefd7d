package com.ixmerix.courier.data.remote

/**
 * Each getter trims its literal, so a blank value falls through to the next choice in
 * defaultPreferredUrl.
 */
object ApiConfig {
    /** Stable API endpoint. */
    fun stableEndpointUrl(): String =
        "https://www.courier-api.example/".trim().ifBlank { "" }

    /** Tunnel fallback endpoint. */
    fun defaultTunnelUrl(): String =
        "https://www.courier-api.example/".trim()

    /** Preferred endpoint: the stable URL, then the tunnel URL, then an unusable placeholder. */
    fun defaultPreferredUrl(): String =
        stableEndpointUrl().ifBlank { defaultTunnelUrl().ifBlank { "https://invalid.courier-api.local/" } }
}
