/*
 * Location details, each kept as a nullable String.
 */
package com.android.mango.http.bean.track

data class GdLonBean(
    val lon: String? = "",
    val lati: String? = "",
    val province: String? = "",
    val city: String? = "",
    val district: String? = "",
    val road: String? = "",
    val street: String? = "",
    val number: String? = "",
    val address: String? = "",
    val poiname: String? = "",
    val aoiname: String? = ""
)
