/*
 * Wraps a list of announcement items, defaulting to an empty list.
 */
package com.ixmerix.courier.data.remote.dto

data class AnnouncementsResponseDto(
    val items: List<AnnouncementItemDto> = emptyList(),
)
