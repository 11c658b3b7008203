/*
 * Replacement for Anko's SQLite helpers (org.jetbrains.anko:anko-sqlite, not served): the members
 * this app calls, on android.database.sqlite. The select builder is the app's own TableQuery.
 */
package org.jetbrains.anko.db

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import app.db.table.TableQuery

abstract class ManagedSQLiteOpenHelper(
    ctx: Context, name: String?, factory: SQLiteDatabase.CursorFactory?, version: Int
) : SQLiteOpenHelper(ctx, name, factory, version) {

    /** Runs [f] on the open, writable database; one caller at a time. */
    fun <T> use(f: SQLiteDatabase.() -> T): T = synchronized(this) { writableDatabase.f() }
}

class SqlType(val text: String) {
    operator fun plus(modifier: SqlType) = SqlType("$text ${modifier.text}")
}

val INTEGER = SqlType("INTEGER")
val TEXT = SqlType("TEXT")
val PRIMARY_KEY = SqlType("PRIMARY KEY")
val AUTOINCREMENT = SqlType("AUTOINCREMENT")

fun SQLiteDatabase.createTable(tableName: String, ifNotExists: Boolean = false, vararg columns: Pair<String, SqlType>) {
    val ifNot = if (ifNotExists) "IF NOT EXISTS " else ""
    execSQL(columns.joinToString(", ", "CREATE TABLE $ifNot`$tableName` (", ")") { "`${it.first}` ${it.second.text}" })
}

fun SQLiteDatabase.insert(tableName: String, vararg values: Pair<String, Any?>): Long {
    val contentValues = ContentValues()
    for ((key, value) in values) {
        // This stub stores Float, Double, ByteArray and any other type as its toString text. Anko
        // instead stores the first three natively and throws IllegalArgumentException for
        // unsupported types.
        when (value) {
            null -> contentValues.putNull(key)
            is Int -> contentValues.put(key, value)
            is Long -> contentValues.put(key, value)
            is Boolean -> contentValues.put(key, value)
            else -> contentValues.put(key, value.toString())
        }
    }
    return insert(tableName, null, contentValues)
}

class SelectQueryBuilder(private val db: SQLiteDatabase, tableName: String) : TableQuery(tableName) {
    override fun query(
        distinct: Boolean, table: String, columns: Array<String>, selection: String?, selectionArgs: Array<String>?,
        groupBy: String, having: String?, orderBy: String, limit: String?
    ): Cursor = db.query(distinct, table, columns.ifEmpty { null }, selection, selectionArgs,
        groupBy.ifEmpty { null }, having, orderBy.ifEmpty { null }, limit)

    fun <T> exec(f: Cursor.() -> T): T = withCursor(f)
}

fun SQLiteDatabase.select(tableName: String) = SelectQueryBuilder(this, tableName)
