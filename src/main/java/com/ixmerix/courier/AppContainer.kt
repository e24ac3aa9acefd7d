/*
 * Builds the app's object graph by hand: local stores are created first, ApiModule is built on top
 * of them, and each repository or helper gets only the API interface and stores it uses.
 * Properties initialize in declaration order, so each one may use anything declared above it. The
 * one private CoroutineScope, built on a SupervisorJob and the main dispatcher, goes only to
 * EndpointSync, so one failing child coroutine does not cancel its siblings.
 */
package com.ixmerix.courier

import android.content.Context
import com.ixmerix.courier.core.DeviceIdProvider
import com.ixmerix.courier.data.local.CourierProfileStore
import com.ixmerix.courier.data.local.SessionStore
import com.ixmerix.courier.data.local.SettingsStore
import com.ixmerix.courier.data.remote.ApiModule
import com.ixmerix.courier.data.remote.EndpointSync
import com.ixmerix.courier.data.repository.AuthRepository
import com.ixmerix.courier.data.repository.CourierRepository
import com.ixmerix.courier.data.repository.OrderRepository
import com.ixmerix.courier.data.repository.OtaRepository
import com.ixmerix.courier.data.repository.PaymentRepository
import com.ixmerix.courier.data.repository.RemoteConfigRepository
import com.ixmerix.courier.data.repository.SlotRepository
import com.ixmerix.courier.notify.OrderAlertCoordinator
import com.ixmerix.courier.notify.PushRegistrar
import com.ixmerix.courier.ota.OtaUpdateManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * Manual DI container — no hidden framework magic.
 *
 * Depoları, API'leri ve uç nokta senkronizasyonunu tek yerde kurar.
 */
class AppContainer(context: Context) {

    /**
     * Only EndpointSync receives this application context; every other member gets the
     * constructor's context as it was passed in.
     */
    val appContext: Context = context.applicationContext

    val deviceIdProvider = DeviceIdProvider(context)
    val sessionStore = SessionStore(context)
    val settingsStore = SettingsStore(context)
    val profileStore = CourierProfileStore(context)

    /**
     * Kept private, so its API interfaces reach the rest of the app only through the members
     * below, with pushApi the one re-exposed directly.
     */
    private val api = ApiModule(sessionStore, deviceIdProvider, settingsStore, context)

    // ==================== Uygulama Ömürlü Coroutine Scope'u ====================
    private val appScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    // ==================== Repositories ====================
    val authRepository = AuthRepository(api.authApi, sessionStore, deviceIdProvider, profileStore)
    val courierRepository = CourierRepository(api.courierApi, profileStore)
    val orderRepository = OrderRepository(api.orderApi, api.proxyCallApi)
    val paymentRepository = PaymentRepository(api.paymentApi)
    val slotRepository = SlotRepository(api.slotApi)
    /**
     * otaApi and settingsStore are shared by this repository, RemoteConfigRepository and
     * OtaUpdateManager; all three must exist before EndpointSync, which takes them as arguments.
     */
    val otaRepository = OtaRepository(api.otaApi, deviceIdProvider, settingsStore)
    val remoteConfigRepository = RemoteConfigRepository(api.otaApi, settingsStore)
    val otaUpdateManager = OtaUpdateManager(context, api.otaApi, settingsStore)

    /** Sipariş alarmı koordinatörü. */
    val orderAlerts = OrderAlertCoordinator(context, sessionStore, settingsStore, deviceIdProvider)

    val pushApi = api.pushApi

    /** Push token kaydı (cihaz kimliği ile). */
    val pushRegistrar = PushRegistrar(context, pushApi, sessionStore, deviceIdProvider)

    /** Uç nokta senkronizasyonu. */
    val endpointSync = EndpointSync(appContext, settingsStore, remoteConfigRepository, otaRepository, otaUpdateManager, appScope)
}
