package com.ixmerix.courier.data.remote.dto

import com.google.gson.annotations.SerializedName

/**
 * Ixmerix profil güncelleme isteği.
 *
 * Güncellenebilen alanlar: kişisel + banka (email, iban), ehliyet yılı ve tipi,
 * deneyim yılı, acil durum telefonu. Hepsi opsiyonel.
 */
data class CourierProfileUpdateRequest(
    val email: String? = null,
    val iban: String? = null,
    @SerializedName("license_year") val licenseYear: Int? = null,
    @SerializedName("license_type") val licenseType: String? = null,
    @SerializedName("experience_years") val experienceYears: Int? = null,
    @SerializedName("emergency_phone") val emergencyPhone: String? = null
)
