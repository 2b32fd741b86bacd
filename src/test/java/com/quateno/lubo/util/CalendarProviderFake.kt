/*
 * Records each insert in a per-table list chosen by the URI's first path segment, and answers a
 * query with one _id row for each stored value, so calendar code finds the rows it wrote. Update
 * and delete change nothing and report 0.
 */
package com.quateno.lubo.util

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri

/** The device's calendar provider for tests: keeps the rows inserted into each table. */
class CalendarProviderFake : ContentProvider() {

    val rows = mapOf("calendars" to ArrayList<ContentValues>(), "events" to ArrayList(), "reminders" to ArrayList())

    override fun onCreate() = true

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        // getValue throws for any table other than calendars, events or reminders, and values!!
        // throws on a null insert.
        val table = rows.getValue(uri.pathSegments[0])
        table.add(values!!)
        // The new row's id is its 1-based position, so the first event gets id 1, matching the _id
        // values that query returns; clearQuery drops any query parameters from the returned URI.
        return ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), table.size.toLong())
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor {
        val cursor = MatrixCursor(arrayOf("_id"))
        rows.getValue(uri.pathSegments[0]).indices.forEach { cursor.addRow(arrayOf(it + 1)) }
        return cursor
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0

    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0

    override fun getType(uri: Uri): String? = null
}
