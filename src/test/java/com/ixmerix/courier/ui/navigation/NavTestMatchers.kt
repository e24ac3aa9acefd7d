/*
 * Shared navigation test helpers: a matcher for bottom-bar items by their Tab role, and a text
 * wait used by several tests.
 */
package com.ixmerix.courier.ui.navigation

import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText

/** A bottom bar item. */
val isTab = SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Tab)

/**
 * Polls for up to 10 seconds until at least one node shows text; with substring set, partial
 * matches count.
 */
fun ComposeTestRule.waitForText(text: String, substring: Boolean = false) =
    waitUntil(10_000) { onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }
