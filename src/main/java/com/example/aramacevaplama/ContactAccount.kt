/*
 * The account a contact belongs to; name and type nullable, label required.
 */
package com.example.aramacevaplama

data class ContactAccount(
    val accountName: String?,
    val accountType: String?,
    val displayLabel: String
)
