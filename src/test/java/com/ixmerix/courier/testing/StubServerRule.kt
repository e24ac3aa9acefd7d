package com.ixmerix.courier.testing

import androidx.test.core.app.ApplicationProvider
import com.ixmerix.courier.IxmerixApp
import com.ixmerix.courier.stub.CourierApiStub
import kotlinx.coroutines.runBlocking
import org.junit.rules.ExternalResource

/**
 * Starts the courier API replacement (stubs/courier-api) and points the running IxmerixApp at it
 * through the app's own `api_url` setting. Give it a lower rule order than the activity rule so the
 * activity starts against it.
 */
class StubServerRule : ExternalResource() {
    lateinit var stub: CourierApiStub
    val app: IxmerixApp get() = ApplicationProvider.getApplicationContext()

    override fun before() {
        stub = CourierApiStub.start()
        app.container.settingsStore.setApiUrl(stub.baseUrl)
    }

    override fun after() = stub.shutdown()

    /** Logs in through the app's own repository (seed courier c-1 by default). */
    fun login(phone: String = COURIER_PHONE, password: String = COURIER_PASSWORD) =
        runBlocking { app.container.authRepository.login(phone, password) }

    companion object {
        const val COURIER_PHONE = "05321234567"
        const val COURIER_PASSWORD = "kurye123"
    }
}
