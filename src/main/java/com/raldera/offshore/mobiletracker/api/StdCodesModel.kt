/*
 * Pairs a city string with its stdcode string, and both can be reassigned.
 */
package com.raldera.offshore.mobiletracker.api

data class StdCodesModel(var city: String, var stdcode: String)
