/*
 * Holds a status string, message string and is_logout flag as one mutable value.
 */
package com.raldera.offshore.mobiletracker.api

data class ResponseGeneral(var status: String, var message: String, var is_logout:Boolean)
