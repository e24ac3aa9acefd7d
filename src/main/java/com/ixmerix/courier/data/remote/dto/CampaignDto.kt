/*
 * Campaign record with identity, name, kind, numeric bonus and target defaulting to zero, notes,
 * and active flag.
 */
package com.ixmerix.courier.data.remote.dto

data class CampaignDto(
    val id: String? = null,
    val name: String? = null,
    val kind: String? = null,
    val bonus: Double? = 0.0,
    val target: Double? = 0.0,
    val notes: String? = null,
    val active: Boolean? = true,
)
