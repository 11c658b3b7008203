/*
 * Weather readings and place names, each kept as a nullable String.
 */
package com.android.mango.http.bean.track

/**
 * There are no defaults, so every field must be passed, though null is allowed.
 */
data class GdWeatherBean(
    val weather: String?,
    val tem: String?,
    val province: String?,
    val city: String?,
    val district: String?,
    val address: String?,
    val windDirection: String?,
    val windPower: String?,
    val humidity: String?
)
