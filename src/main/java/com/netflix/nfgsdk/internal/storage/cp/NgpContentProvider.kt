package com.netflix.nfgsdk.internal.storage.cp

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri

/**
 * This game's part of the store the games of a device share: one JSON blob per key (the URI's last
 * segment), kept in private preferences and served to the other games that hold the store permission.
 */
class NgpContentProvider : ContentProvider() {

    private val prefs by lazy { context!!.getSharedPreferences(PREFS, Context.MODE_PRIVATE) }

    override fun onCreate(): Boolean = true

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor {
        val cursor = MatrixCursor(arrayOf(VALUE))
        prefs.getString(uri.lastPathSegment, null)?.let { cursor.addRow(arrayOf(it)) }
        return cursor
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        update(uri, values, null, null)
        return uri
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int {
        prefs.edit().putString(uri.lastPathSegment, values?.getAsString(VALUE)).apply()
        return 1
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        prefs.edit().remove(uri.lastPathSegment).apply()
        return 1
    }

    override fun getType(uri: Uri): String? = null

    companion object {
        const val VALUE = "value"
        const val AUTHORITY_SUFFIX = ".ngpstore"
        private const val PREFS = "ngp_store"
    }
}
