/*
 * Holds a country name with its isdcode, alpha2 and alpha3 codes.
 */
package com.raldera.offshore.mobiletracker.api

data class IsdCodesModel(
    var country: String,
    var isdcode: String,
    var alpha2: String,
    var alpha3: String
)
