/*
 * Wraps a single title string, with data-class equality and copy.
 */
package com.raldera.offshore.mobiletracker.api

data class HelpModel(
    var title: String
)
