package com.ixmerix.courier.data.local

import android.content.Context
import com.google.gson.Gson
import com.ixmerix.courier.data.remote.dto.CourierMeDto

class CourierProfileStore(context: Context) {
    /**
     * Shares the "ixmerix_session" file with SessionStore, whose clear() removes only its own keys,
     * so this cache survives a logout until clear() here runs.
     */
    private val prefs = context.getSharedPreferences("ixmerix_session", Context.MODE_PRIVATE)
    private val gson = Gson()

    fun save(me: CourierMeDto) {
        prefs.edit().putString(KEY, gson.toJson(me)).apply()
    }

    fun read(): CourierMeDto? {
        val raw = prefs.getString(KEY, null) ?: return null
        // Malformed or incompatible JSON yields null instead of throwing.
        return runCatching { gson.fromJson(raw, CourierMeDto::class.java) }.getOrNull()
    }

    fun clear() {
        prefs.edit().remove(KEY).apply()
    }

    companion object {
        private const val KEY = "courier_me_cache"
    }
}
