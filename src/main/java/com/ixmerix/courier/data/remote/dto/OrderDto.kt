/*
 * Order record from the remote API, plus helpers that turn its nullable fields into display text
 * and routing input. The pickup helpers use the pickup address when it is non-blank, and otherwise
 * fall back to the restaurant fields. effectiveStage reduces the stage to 0 or 1, and uses status
 * when no stage is sent. serverRoutePoints returns the locked polyline as coordinate pairs, but
 * only when route_locked is true.
 */
package com.ixmerix.courier.data.remote.dto

import com.google.gson.annotations.SerializedName

/**
 * SerializedName maps the snake_case JSON keys to these properties, while id, status, items and
 * notes match keys by their property names. id is the only non-nullable field.
 */
data class OrderDto(
    val id: String,
    @SerializedName("tenant_id")           val tenantId: String? = null,
    @SerializedName("restaurant_id")       val restaurantId: String? = null,
    @SerializedName("courier_id")          val courierId: String? = null,
    @SerializedName("external_platform")   val externalPlatform: String? = null,
    @SerializedName("external_order_id")   val externalOrderId: String? = null,
    val status: String? = null,
    @SerializedName("customer_name")       val customerName: String? = null,
    @SerializedName("customer_phone_masked") val customerPhoneMasked: String? = null,
    @SerializedName("delivery_address")    val deliveryAddress: String? = null,
    @SerializedName("delivery_lat")        val deliveryLat: Double? = null,
    @SerializedName("delivery_lng")        val deliveryLng: Double? = null,
    val items: List<OrderItemDto>? = emptyList(),
    @SerializedName("order_amount")        val orderAmount: Double? = 0.0,
    @SerializedName("delivery_fee")        val deliveryFee: Double? = 0.0,
    @SerializedName("net_collection")      val netCollection: Double? = 0.0,
    @SerializedName("buffer_until")        val bufferUntil: String? = null,
    @SerializedName("assigned_at")         val assignedAt: String? = null,
    val notes: String? = null,
    @SerializedName("created_at")          val createdAt: String? = null,
    @SerializedName("restaurant_name")     val restaurantName: String? = null,
    @SerializedName("restaurant_address")  val restaurantAddress: String? = null,
    @SerializedName("restaurant_phone")    val restaurantPhone: String? = null,
    @SerializedName("restaurant_lat")      val restaurantLat: Double? = null,
    @SerializedName("restaurant_lng")      val restaurantLng: Double? = null,
    @SerializedName("package_type")        val packageType: String? = null,
    @SerializedName("pickup_address")      val pickupAddress: String? = null,
    @SerializedName("courier_name")        val courierName: String? = null,
    @SerializedName("dropoff_name")        val dropoffName: String? = null,
    @SerializedName("goods_description")   val goodsDescription: String? = null,
    @SerializedName("skip_pickup")         val skipPickup: Boolean? = false,
    @SerializedName("hub_origin")          val hubOrigin: Boolean? = false,
    @SerializedName("pickup_lat")          val pickupLat: Double? = null,
    @SerializedName("pickup_lng")          val pickupLng: Double? = null,
    @SerializedName("route_locked")        val routeLocked: Boolean? = false,
    // Asama: 0 ya da 1 (sifir ve alti 0, ustu 1 sayilir).
    @SerializedName("current_stage")       val currentStage: Int? = 0,
    // Kilitli rota yol geometrisi [[lat,lng],...]
    @SerializedName("locked_polyline")     val lockedPolyline: List<List<Double>>? = emptyList(),
) {
    // A blank pickupAddress counts as missing, but restaurantAddress is used as is, even when
    // blank. For example, pickupAddress "  " with a null restaurantAddress yields "Adres bilgisi
    // yok".
    fun resolvedPickupAddress(): String =
        pickupAddress?.takeIf { it.isNotBlank() } ?: restaurantAddress ?: "Adres bilgisi yok"

    // The same non-blank pickupAddress test as in resolvedPickupAddress picks the branch, so the
    // name and the address always describe the same place; change both together.
    fun resolvedPickupName(): String =
        if (pickupAddress != null && !pickupAddress.isBlank())
            // For example, packageType "Koli" gives "Koli alış", and a null or blank packageType
            // gives the generic label.
            packageType?.takeIf { it.isNotBlank() }?.let { "$it alış" } ?: "Alış noktası"
        else restaurantName ?: "Restoran"

    // Surucunun asamasi. current_stage gelmiyorsa statuse dusulur.
    fun effectiveStage(): Int =
        currentStage?.let { if (it <= 0) 0 else 1 }
            ?: if (status in listOf("picked_up", "delivering", "delivered")) 1 else 0

    /** Rota kilitliyse sunucunun kilitli yol noktalari; degilse bos. */
    fun serverRoutePoints(): List<Pair<Double, Double>> =
        if (routeLocked == true)
            // Entries with fewer than two numbers are dropped and values after the second are
            // ignored, so [[41.0,29.0],[41.1]] yields one pair (41.0, 29.0). A null polyline gives
            // an empty list.
            lockedPolyline?.mapNotNull { if (it.size >= 2) it[0] to it[1] else null }.orEmpty()
        else emptyList()
}
