/*
 * Request body carrying a single question string, empty by default.
 */
package com.ixmerix.courier.data.remote.dto

data class AssistantAskRequest(val question: String = "")
