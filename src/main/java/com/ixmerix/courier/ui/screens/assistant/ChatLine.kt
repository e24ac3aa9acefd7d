/*
 * One chat message, flagged as sent by the user or not.
 */
package com.ixmerix.courier.ui.screens.assistant

data class ChatLine(val fromUser: Boolean, val text: String)
