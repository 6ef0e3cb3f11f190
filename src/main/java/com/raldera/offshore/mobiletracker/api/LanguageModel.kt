/*
 * Pairs a language title with its flag string and language_code.
 */
package com.raldera.offshore.mobiletracker.api

data class LanguageModel(
    var title: String,
    var flag: String,
    var language_code: String
)
