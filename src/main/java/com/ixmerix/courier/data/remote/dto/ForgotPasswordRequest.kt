/*
 * Request body carrying only the phone number as phone.
 */
package com.ixmerix.courier.data.remote.dto

data class ForgotPasswordRequest(val phone: String)
