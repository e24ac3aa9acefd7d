package com.ixmerix.courier.data.remote.dto

import com.google.gson.annotations.SerializedName

/**
 * Kuryenin kendi profil yanıtı.
 * Null-safe alanlar: yanıtta eksik gelen alanlar null (ya da varsayılan) kalır, UI çökmesin.
 */
data class CourierMeDto(
    val id: String = "",
    // Backend field: user_id
    @SerializedName("user_id") val userId: String? = null,
    @SerializedName("full_name") val fullName: String? = null,
    val email: String? = null,
    val phone: String? = null,
    val status: String? = null,
    @SerializedName("vehicle_type") val vehicleType: String? = null,
    @SerializedName("vehicle_plate") val vehiclePlate: String? = null,
    @SerializedName("emergency_phone") val emergencyPhone: String? = null,
    val iban: String? = null,
    @SerializedName("license_year") val licenseYear: Int? = null,
    @SerializedName("license_type") val licenseType: String? = null,
    @SerializedName("experience_years") val experienceYears: Int? = null,
    @SerializedName("registered_region") val registeredRegion: String? = null,
    val rating: Double? = null,
    @SerializedName("active_order_count") val activeOrderCount: Int? = 0,
    @SerializedName("is_active") val isActive: Boolean? = true,

    // ── Şirket ve sıralama bilgileri ──
    // Eksik gelen alanlar null kalır.
    @SerializedName("company_type") val companyType: String? = null,
    @SerializedName("show_ranking") val showRanking: Boolean? = true,
    @SerializedName("delivered_count") val deliveredCount: Int? = 0,
    @SerializedName("region_rank") val regionRank: Int? = null,
    @SerializedName("region_total") val regionTotal: Int? = null,
    @SerializedName("global_rank") val globalRank: Int? = null,
    @SerializedName("global_total") val globalTotal: Int? = null,
    @SerializedName("company_name") val companyName: String? = null,
    @SerializedName("company_phone") val companyPhone: String? = null,
    // Personel/sicil numaraları.
    @SerializedName("employee_no") val employeeNo: String? = null,
    @SerializedName("sicil_no") val sicilNo: String? = null,
)
