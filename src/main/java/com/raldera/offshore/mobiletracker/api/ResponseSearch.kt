/*
 * Wraps one mutable list of ResultDataClass entries and carries no status or message field.
 */
package com.raldera.offshore.mobiletracker.api

data class ResponseSearch(var result:List<ResultDataClass>)
