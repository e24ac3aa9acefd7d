package com.ixmerix.courier.data.remote

import android.content.Context
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.ixmerix.courier.core.DeviceIdProvider
import com.ixmerix.courier.data.local.SessionStore
import com.ixmerix.courier.data.local.SettingsStore
import com.ixmerix.courier.data.remote.api.AuthApi
import com.ixmerix.courier.data.remote.api.CourierApi
import com.ixmerix.courier.data.remote.api.OrderApi
import com.ixmerix.courier.data.remote.api.OtaApi
import com.ixmerix.courier.data.remote.api.PaymentApi
import com.ixmerix.courier.data.remote.api.ProxyCallApi
import com.ixmerix.courier.data.remote.api.PushApi
import com.ixmerix.courier.data.remote.api.SlotApi
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Retrofit API'lerini tek OkHttp istemcisi üzerinde kurar. Host, her istekte
 * HostFailoverInterceptor tarafından yeniden yazılır; taban adres yalnızca yol köküdür.
 */
class ApiModule(
    session: SessionStore,
    deviceIdProvider: DeviceIdProvider,
    settings: SettingsStore,
    @Suppress("UNUSED_PARAMETER") context: Context,
) {
    /** Failover proceed'i birden çok kez çağırır, bu yüzden ikisi de uygulama interceptor'ıdır. */
    private val plainClient = OkHttpClient.Builder()
        .addInterceptor(HostFailoverInterceptor(settings))
        .addInterceptor(HeaderInterceptor(session, deviceIdProvider))
        .build()

    /** Refresh çağrısı authenticator'sız istemciden gider, kendi 401'inde yeniden girmez. */
    private val client = plainClient.newBuilder()
        .authenticator(TokenAuthenticator(session, buildRetrofit(plainClient).create(AuthApi::class.java)))
        .build()

    private val retrofit = buildRetrofit(client)

    val authApi: AuthApi = retrofit.create(AuthApi::class.java)
    val courierApi: CourierApi = retrofit.create(CourierApi::class.java)
    val orderApi: OrderApi = retrofit.create(OrderApi::class.java)
    val proxyCallApi: ProxyCallApi = retrofit.create(ProxyCallApi::class.java)
    val paymentApi: PaymentApi = retrofit.create(PaymentApi::class.java)
    val slotApi: SlotApi = retrofit.create(SlotApi::class.java)
    val otaApi: OtaApi = retrofit.create(OtaApi::class.java)
    val pushApi: PushApi = retrofit.create(PushApi::class.java)

    private fun buildRetrofit(client: OkHttpClient): Retrofit = Retrofit.Builder()
        .baseUrl(ApiConfig.defaultPreferredUrl())
        .client(client)
        .addConverterFactory(GsonConverterFactory.create(gson))
        .build()

    companion object {
        /** Double alanları sayısal metinleri de kabul eder. */
        internal val gson: Gson = GsonBuilder()
            .registerTypeAdapter(Double::class.javaObjectType, FlexibleDoubleAdapter())
            .registerTypeAdapter(Double::class.javaPrimitiveType, FlexibleDoubleAdapter())
            .create()
    }
}
