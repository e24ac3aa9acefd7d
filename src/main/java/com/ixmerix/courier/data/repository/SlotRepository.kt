/*
 * Lists the caller's slots through SlotApi and creates new ones, with each call wrapped by
 * ApiErrorParser.wrapSuspend into an AppResult.
 */
package com.ixmerix.courier.data.repository

import com.ixmerix.courier.core.AppResult
import com.ixmerix.courier.data.remote.ApiErrorParser
import com.ixmerix.courier.data.remote.api.SlotApi
import com.ixmerix.courier.data.remote.dto.SlotCreateRequest
import com.ixmerix.courier.data.remote.dto.SlotDto

class SlotRepository(private val api: SlotApi) {

    suspend fun mine(): AppResult<List<SlotDto>> =
        ApiErrorParser.wrapSuspend { api.mine() }

    /**
     * The three strings go into SlotCreateRequest by position, in this order and unchanged.
     */
    suspend fun create(startsAt: String, endsAt: String, notes: String): AppResult<SlotDto> =
        ApiErrorParser.wrapSuspend { api.create(SlotCreateRequest(startsAt, endsAt, notes)) }
}
