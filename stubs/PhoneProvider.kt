package com.example.aramacevaplama

import android.content.ContentProvider
import android.content.ContentValues
import android.database.MatrixCursor
import android.net.Uri
import android.provider.CallLog.Calls
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.provider.ContactsContract.RawContacts
import org.robolectric.Robolectric
import java.io.File

/**
 * Stand-in for Android's call-log and contacts providers, which Robolectric lacks: keeps the rows
 * inserted into it in memory and answers queries with the columns and in the order asked for.
 */
class PhoneProvider : ContentProvider() {
    private val rows = mutableMapOf<String, MutableList<ContentValues>>()

    override fun onCreate() = true

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        rows.getOrPut(uri.pathSegments[0]) { mutableListOf() } += ContentValues(values)
        return uri
    }

    /**
     * Selection and its arguments are ignored, so every row of the table comes back, whereas
     * Android's providers filter by them.
     */
    override fun query(
        uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sortOrder: String?
    ): MatrixCursor {
        val table = uri.pathSegments[0]
        // PhoneLookup matches a number whatever its formatting, on its last ten digits.
        val digits = { number: String -> number.filter(Char::isDigit).takeLast(10) }
        var found = if (table == "phone_lookup") {
            rows["data"].orEmpty().filter { digits(it.getAsString(Phone.NUMBER)) == digits(uri.lastPathSegment!!) }
        } else {
            rows[table].orEmpty()
        }
        // Only one column followed by ASC or DESC is understood here, unlike Android's providers,
        // which take any SQL ORDER BY clause.
        sortOrder?.split(" ")?.let { (column, order) ->
            found = found.sortedWith(compareBy { it.get(column) as Comparable<*>? })
            if (order == "DESC") found = found.reversed()
        }
        val cursor = MatrixCursor(projection)
        found.forEach { row -> cursor.addRow(projection!!.map(row::get)) }
        return cursor
    }

    override fun getType(uri: Uri) = null

    /**
     * Deletes and updates change nothing and report zero rows, unlike Android's providers.
     */
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0

    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0

    companion object {
        /** Registers the providers and fills them from phone.txt (a call's last field: minutes ago). */
        fun install() {
            val calls = Robolectric.setupContentProvider(PhoneProvider::class.java, Calls.CONTENT_URI.authority)
            val contacts = Robolectric.setupContentProvider(PhoneProvider::class.java, ContactsContract.AUTHORITY)
            File("stubs/phone.txt").readLines().map { it.split("|").map { f -> f.ifEmpty { null } } }.forEach { f ->
                if (f[0] == "call") {
                    calls.insert(Calls.CONTENT_URI, ContentValues().apply {
                        put(Calls.NUMBER, f[1])
                        put(Calls.CACHED_NAME, f[2])
                        put(Calls.TYPE, f[3]!!.toInt())
                        put(Calls.DATE, System.currentTimeMillis() - f[4]!!.toLong() * 60000)
                        put(Calls.DURATION, 0)
                    })
                } else {
                    contacts.insert(Phone.CONTENT_URI, ContentValues().apply {
                        put(Phone.DISPLAY_NAME, f[1])
                        put(Phone.NUMBER, f[2])
                        put(RawContacts.ACCOUNT_NAME, f[3])
                        put(RawContacts.ACCOUNT_TYPE, f[4])
                    })
                }
            }
        }
    }
}
