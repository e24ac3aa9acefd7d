/*
 * Holds either an Ok value or an Err message with optional code; getOrNull turns Err into null.
 */
package com.ixmerix.courier.core

/** API / akış sonuçları için sarmalayıcı. */
sealed class AppResult<out T> {
    data class Ok<T>(val value: T) : AppResult<T>()
    data class Err(val message: String, val code: String? = null) : AppResult<Nothing>()
}

fun <T> AppResult<T>.getOrNull(): T? = (this as? AppResult.Ok)?.value
