/*
 * Holds a title and value string pair, and data-class equality compares both fields.
 */
package com.raldera.offshore.mobiletracker.api

data class ResultDataModel(
    var title: String,
    var value: String
)
