/*
 * Contact details: names, optional photo, and both contact and raw-contact ids.
 */
package com.example.aramacevaplama

import android.net.Uri

data class ContactInfo(
    val displayName: String,
    val firstName: String,
    val lastName: String,
    val photoUri: Uri?,
    val contactId: Long,
    val rawContactId: Long
)
