/*
 * Keeps whether the courier has an active order, and that order's id, in one private
 * SharedPreferences file. The two setters always write both keys in one edit, and the getters
 * default to false and null.
 */
package com.ixmerix.courier.location

import android.content.Context

/** Aktif siparis durumunu ve siparis kimligini SharedPreferences'ta tutar. */
object ActiveDutyStore {
    private const val PREFS = "dropsync_duty"
    private const val KEY_ACTIVE = "has_active_order"
    private const val KEY_ORDER_ID = "active_order_id"

    /**
     * A null or blank id stores the flag as false, but the id is still written exactly as passed.
     */
    fun setActiveOrder(context: Context, orderId: String?) {
        context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit()
            .putBoolean(KEY_ACTIVE, !orderId.isNullOrBlank())
            .putString(KEY_ORDER_ID, orderId)
            .apply()
    }

    /**
     * With a count of zero or less, both keys are cleared whatever firstOrderId is. A count of 3
     * with no id leaves the flag true and the id null.
     */
    fun setHasActiveOrders(context: Context, count: Int, firstOrderId: String? = null) {
        context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit()
            .putBoolean(KEY_ACTIVE, count > 0)
            .putString(KEY_ORDER_ID, if (count > 0) firstOrderId else null)
            .apply()
    }

    fun hasActiveOrder(context: Context): Boolean =
        context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .getBoolean(KEY_ACTIVE, false)

    fun activeOrderId(context: Context): String? =
        context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .getString(KEY_ORDER_ID, null)
}
