/*
 * Holds the parts of one table query in mutable fields that a caller fills in, then turns them
 * into a Cursor through the abstract query that a subclass implements; withCursor builds that
 * cursor, passes it to a block and closes it afterwards.
 */
package app.db.table

import android.database.Cursor

@Suppress("PropertyName")
abstract class TableQuery(private val tableName: String) {
    val columns = ArrayList<String>()
    val groupBy = ArrayList<String>()
    var having: String? = null
    val orderBy = ArrayList<String>()
    var limit: String? = null
    var distinct = false
    var hasSelection = false
    var selection: String? = null
    var hasSelectionArgs: Boolean = false
    var selectionArgs: Array<String>? = null

    /**
     * Marked PublishedApi because the public inline withCursor calls it. The selection is passed
     * only when hasSelection is set, and selectionArgs only when both flags are set; an empty
     * groupBy or orderBy list becomes an empty string.
     */
    @PublishedApi
    internal fun buildCursor(): Cursor {
        return query(
            distinct,
            tableName,
            columns.toTypedArray(),
            if (hasSelection) selection else null,
            if (hasSelection && hasSelectionArgs) selectionArgs else null,
            groupBy.joinToString(separator = ", "),
            having,
            orderBy.joinToString(separator = ", "),
            limit
        )
    }
    abstract fun query(
        distinct: Boolean, table: String, columns: Array<String>,
        selection: String?, selectionArgs: Array<String>?, groupBy: String,
        having: String?, orderBy: String, limit: String?
    ): Cursor

    inline fun <T> withCursor(block: (cursor: Cursor) -> T): T {
        val cursor = buildCursor()
        try {
            return block.invoke(cursor)
        } finally {
            // An exception from close is swallowed, so it cannot replace the block's result or the
            // block's own exception.
            try {
                cursor.close()
            } catch (e: Exception) {
            }
        }
    }
}
