/*
 * Holds four strings (operator state, operator name, country name and alpha2) in one value.
 */
package com.raldera.offshore.mobiletracker.api

data class ResultDataClass(var operator_state:String, var operator_name:String, var country_name:String, var alpha2:String)
