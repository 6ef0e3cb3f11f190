/*
 * Holds a country record whose id, sortname, name and phonecode are strings.
 */
package com.raldera.offshore.mobiletracker.api

data class CountryDataModel(
    var id: String,
    var sortname: String,
    var name: String,
    var phonecode: String
)
