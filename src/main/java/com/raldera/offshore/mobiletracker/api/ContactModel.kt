/*
 * Holds one contact's id, name and phone, with an optional photo.
 */
package com.raldera.offshore.mobiletracker.api

data class ContactModel(
    var id: String,
    var name: String,
    var phone: String,
    var photo: String?
)
