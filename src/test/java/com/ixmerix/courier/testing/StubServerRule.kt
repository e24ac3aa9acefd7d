/*
 * A JUnit rule that starts a CourierApiStub for each test and points the app's settings store at
 * the stub's base URL. It then runs the per-test setup lambda with the test method's name,
 * evaluates the test, and always shuts the stub down, even when setup or the test throws. login
 * and policy act on the same application container: login calls the auth repository synchronously.
 * policy edits the stub's stored policy JSON in place and then applies a Gson conversion of that
 * same object to the app, so stub and app hold the same policy.
 */
package com.ixmerix.courier.testing

import androidx.test.core.app.ApplicationProvider
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.ixmerix.courier.IxmerixApp
import com.ixmerix.courier.data.remote.dto.AppPolicyDto
import com.ixmerix.courier.stub.CourierApiStub
import kotlinx.coroutines.runBlocking
import org.junit.rules.TestRule
import org.junit.runner.Description
import org.junit.runners.model.Statement

/**
 * Starts the courier API replacement (stubs/courier-api), points the running IxmerixApp at it
 * through the app's own `api_url` setting, then runs [before] (given the test method's name).
 * Order it ahead of the activity rule so the activity starts against it.
 */
class StubServerRule(private val before: StubServerRule.(method: String) -> Unit = {}) : TestRule {
    // Assigned only inside evaluate, so reading it from the setup lambda works but reading it
    // before the rule runs throws.
    lateinit var stub: CourierApiStub
    val app: IxmerixApp get() = ApplicationProvider.getApplicationContext()

    /** Logs in through the app's own repository (seed courier c-1 by default). */
    fun login(phone: String = COURIER_PHONE, password: String = COURIER_PASSWORD) =
        runBlocking { app.container.authRepository.login(phone, password) }

    /** Applies the stub tenant's policy (as changed by [change]) to the app. */
    fun policy(change: JsonObject.() -> Unit = {}) {
        stub.state.policy.change()
        app.container.settingsStore.applyPolicy(Gson().fromJson(stub.state.policy, AppPolicyDto::class.java))
    }

    override fun apply(base: Statement, description: Description) = object : Statement() {
        override fun evaluate() {
            stub = CourierApiStub.start()
            try {
                app.container.settingsStore.setApiUrl(stub.baseUrl)
                // Runs after the API URL is set, so a login here already talks to the stub.
                before(description.methodName)
                base.evaluate()
            } finally {
                stub.shutdown()
            }
        }
    }

    companion object {
        const val COURIER_PHONE = "05321234567"
        const val COURIER_PASSWORD = "kurye123"
    }
}
