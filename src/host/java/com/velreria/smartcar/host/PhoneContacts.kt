/*
 * Serves contact phone rows from an in-memory SQLite table. onCreate builds the table, add inserts
 * name and number rows, and query hands the caller's projection, selection, arguments and sort
 * straight to that table, whatever the URI. The provider's own insert, update and delete change
 * nothing, so rows come only from add, which needs onCreate to have run first.
 */
package com.velreria.smartcar.host

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.provider.ContactsContract

/** The phone's contacts provider: phone rows in SQLite, queried with the caller's own selection. */
class PhoneContacts : ContentProvider() {
    private lateinit var db: SQLiteDatabase

    override fun onCreate(): Boolean {
        // A null path gives a database held only in memory, so each new provider starts empty.
        db = SQLiteDatabase.create(null)
        db.execSQL("CREATE TABLE phones (_id INTEGER PRIMARY KEY, display_name TEXT, data1 TEXT)")
        return true
    }

    fun add(name: String, number: String) {
        db.insert("phones", null, ContentValues().apply {
            put(ContactsContract.Contacts.DISPLAY_NAME, name)
            put(ContactsContract.CommonDataKinds.Phone.NUMBER, number)
        })
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor =
        db.query("phones", projection, selection, selectionArgs, null, null, sortOrder)

    override fun getType(uri: Uri): String? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?) = 0

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?) = 0
}
