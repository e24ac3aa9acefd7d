/*
 * Describes an error body; detail is typed Any so any JSON value shape fits.
 */
package com.ixmerix.courier.data.remote.dto

data class ApiErrorBody(
    val code: String? = null,
    val message: String? = null,
    val detail: Any? = null,
)
