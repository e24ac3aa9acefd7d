/*
 * Holds the string routes that key the navigation graph. Patterns containing {orderId} declare an
 * argument, and the matching builder functions fill it in to produce a concrete route.
 */
package com.ixmerix.courier.ui.navigation

object Routes {
    const val SPLASH = "splash"
    const val LOGIN = "login"
    const val FORGOT_PASSWORD = "forgot-password"
    const val HOME = "home"
    const val ORDERS = "orders"
    const val POOL = "pool"
    /**
     * These four patterns must keep the same prefix as their builders below, or built routes will
     * not match them.
     */
    const val TRACKING = "tracking/{orderId}"
    const val ORDER_DETAIL = "order-detail/{orderId}"
    const val SOFTPOS = "softpos/{orderId}"
    const val COMPLETE = "complete/{orderId}"
    const val EARNINGS = "earnings"
    const val SLOTS = "slots"
    const val ASSISTANT = "assistant"
    const val RESTAURANT_SUGGEST = "restaurant-suggest"
    const val ANNOUNCEMENTS = "announcements"
    const val METRICS = "metrics"
    const val PROFILE = "profile"
    const val DIGITAL_ID = "digital-id"
    const val SETTINGS = "settings"
    const val SETTINGS_SOUND = "settings-sound"
    const val CHANGE_PASSWORD = "change-password"
    const val PROFILE_CAMERA = "profile-camera"
    const val USER_INFO = "user-info"

    /**
     * For example, tracking("42") yields "tracking/42", which matches TRACKING with orderId 42.
     * The id is inserted as given, with no encoding.
     */
    fun tracking(orderId: String): String = "tracking/$orderId"
    fun orderDetail(orderId: String): String = "order-detail/$orderId"
    fun softpos(orderId: String): String = "softpos/$orderId"
    fun complete(orderId: String): String = "complete/$orderId"
}
