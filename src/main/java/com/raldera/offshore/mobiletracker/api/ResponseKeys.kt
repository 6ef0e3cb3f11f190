/*
 * Pairs status and message strings with a single keyData value, all held as reassignable fields.
 */
package com.raldera.offshore.mobiletracker.api

data class ResponseKeys(
    var status: String,
    var message: String,
    var key_data: keyData
)
