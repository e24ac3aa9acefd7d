/*
 * Declares app config and update endpoints: a version check offered both as GET with a query
 * parameter and as POST with a body, plus an APK download.
 */
package com.ixmerix.courier.data.remote.api

import com.ixmerix.courier.data.remote.dto.AppConfigDto
import com.ixmerix.courier.data.remote.dto.CheckUpdateDto
import com.ixmerix.courier.data.remote.dto.CheckUpdateRequest
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Streaming

interface OtaApi {
    @GET("api/v1/app/config")
    suspend fun getConfig(): AppConfigDto

    @GET("api/v1/app/check-update")
    suspend fun checkUpdateGet(
        @Query("current_version_code") code: Int,
    ): CheckUpdateDto

    @POST("api/v1/app/check-update")
    suspend fun checkUpdate(@Body body: CheckUpdateRequest): CheckUpdateDto

    @Streaming
    @GET("api/v1/app/releases/{versionCode}/download")
    suspend fun downloadApk(@Path("versionCode") versionCode: Int): ResponseBody
}
