/*
 * One row of the contact list: name, number, optional photo, account label.
 */
package com.example.aramacevaplama

import android.net.Uri

data class ContactListEntry(
    val name: String,
    val number: String,
    val photoUri: Uri?,
    val accountLabel: String
)
