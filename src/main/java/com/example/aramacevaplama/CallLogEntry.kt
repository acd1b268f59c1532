/*
 * One call-history row: number, optional name, type code, date and duration.
 */
package com.example.aramacevaplama

data class CallLogEntry(val number: String, val name: String?, val type: Int, val date: Long, val duration: Long)
