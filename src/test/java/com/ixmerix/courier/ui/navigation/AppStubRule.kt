package com.ixmerix.courier.ui.navigation

import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ApplicationProvider
import com.google.gson.Gson
import com.ixmerix.courier.IxmerixApp
import com.ixmerix.courier.data.remote.dto.AppPolicyDto
import com.ixmerix.courier.data.remote.dto.TokenResponse
import com.ixmerix.courier.stub.CourierApiStub
import org.junit.rules.TestRule
import org.junit.runner.Description
import org.junit.runners.model.Statement

/**
 * Starts the courier API replacement and points the app's `api_url` at it, then runs [before]
 * (given the test method's name) ahead of MainActivity: chain it outside the compose rule.
 */
class AppStubRule(private val before: AppStubRule.(method: String) -> Unit = {}) : TestRule {
    lateinit var stub: CourierApiStub
    val app: IxmerixApp get() = ApplicationProvider.getApplicationContext()

    /** Stores a session for the seeded courier, as a past login would have. */
    fun signIn(courierId: String = "c-1") =
        app.container.sessionStore.save(Gson().fromJson(stub.state.issueTokens(courierId), TokenResponse::class.java))

    /** Applies the stub tenant's policy (as changed by [change]) to the app. */
    fun policy(change: com.google.gson.JsonObject.() -> Unit = {}) {
        stub.state.policy.change()
        app.container.settingsStore.applyPolicy(Gson().fromJson(stub.state.policy, AppPolicyDto::class.java))
    }

    override fun apply(base: Statement, description: Description) = object : Statement() {
        override fun evaluate() {
            stub = CourierApiStub.start()
            try {
                app.container.settingsStore.setApiUrl(stub.baseUrl)
                before(description.methodName)
                base.evaluate()
            } finally {
                stub.shutdown()
            }
        }
    }
}

/** A bottom bar item. */
val isTab = SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Tab)

fun ComposeTestRule.waitForText(text: String, substring: Boolean = false) =
    waitUntil(10_000) { onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }
