/*
 * Reply carrying an ok flag, optional reply text and kind.
 */
package com.ixmerix.courier.data.remote.dto

data class AssistantAskResponseDto(
    val ok: Boolean? = true,
    val reply: String? = null,
    val kind: String? = null,
)
