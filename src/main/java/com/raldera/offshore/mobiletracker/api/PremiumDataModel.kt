/*
 * Holds a premium item's details, and isPurchased defaults to false when omitted.
 */
package com.raldera.offshore.mobiletracker.api

data class PremiumDataModel(
    var id: String,
    var title: String,
    var desc: String,
    var price: String,
    var isPurchased: Boolean = false
)
