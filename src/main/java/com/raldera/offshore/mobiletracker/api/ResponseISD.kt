/*
 * Groups status and message with two lists, one of IsdCodesModel and one of StdCodesModel entries.
 */
package com.raldera.offshore.mobiletracker.api

data class ResponseISD(
    var status: String,
    var message: String,
    var isd_codes: List<IsdCodesModel>,
    var std_codes: List<StdCodesModel>
)
