package com.ixmerix.courier.notify

import android.content.Context
import com.ixmerix.courier.core.DeviceIdProvider
import com.ixmerix.courier.data.local.SessionStore
import com.ixmerix.courier.data.remote.api.PushApi

/**
 * Push token kaydı için bağımlılıkları tutar. Uygulamada bir push sağlayıcısı (FCM vb.)
 * bulunmadığından ve hiçbir kod üyesini çağırmadığından şimdilik yalnızca kurulur.
 */
@Suppress("unused")
class PushRegistrar(
    private val context: Context,
    private val pushApi: PushApi,
    private val session: SessionStore,
    private val deviceIdProvider: DeviceIdProvider,
)
