/*
 * Keeps each launchable app's notification-clean choice in one SQLite table, with its package
 * name, label and a 1/0 checked flag. Callers reach it through the shared instance. loadItems
 * reads every row, and if the table is empty it seeds it from the launcher activities and then
 * reads again. delete and update change rows by package name, and each database operation runs
 * inside the helper's use block.
 */
package app.notify.clean

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import app.clean.storage.AppPackageUtils
import app.system.helper.SystemPackages
import com.android.mango.base.App
import com.android.mango.notify.NotifiCleanItem
import com.enjoy.wifi.king.R
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import kotlin.LazyThreadSafetyMode
import org.jetbrains.anko.db.AUTOINCREMENT
import org.jetbrains.anko.db.INTEGER
import org.jetbrains.anko.db.PRIMARY_KEY
import org.jetbrains.anko.db.TEXT
import org.jetbrains.anko.db.createTable
import org.jetbrains.anko.db.insert
import org.jetbrains.anko.db.select

class NotificationDb : NotifyDbHelper("notification.db", 1) {

    private val context: Context = App.context

    companion object {
        /**
         * The synchronized lazy delegate builds one instance on first access from any thread, and
         * every later caller gets that same object.
         */
        val instance: NotificationDb by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { NotificationDb() }
        private val TABLE_NAME: String = "table_notification"
    }

    override fun onCreate(db: SQLiteDatabase?) {
        db?.let {
            // The true flag creates the table only if it is missing.
            it.createTable(TABLE_NAME, true,
                "id" to INTEGER + PRIMARY_KEY + AUTOINCREMENT,
                "pkgName" to TEXT,
                "appName" to TEXT,
                "isChecked" to INTEGER)
        }
    }

    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {

    }

    fun queryAll(): ArrayList<NotifiCleanItem> {
        var notifyItemList: ArrayList<NotifiCleanItem> = ArrayList()

        use {
            select(TABLE_NAME).exec {
                while (moveToNext()) {
                    val indexPkgName = getColumnIndex("pkgName")
                    val indexAppName = getColumnIndex("appName")
                    val indexChecked = getColumnIndex("isChecked")
                    val pkgName = getString(indexPkgName)
                    val appName = getString(indexAppName)
                    // Any stored value other than 1 reads as unchecked.
                    val isChecked = getInt(indexChecked) == 1
                    notifyItemList.add(
                        NotifiCleanItem(
                            appName, pkgName, isChecked
                        )
                    )
                }
            }
        }
        return notifyItemList
    }

    fun loadItems(): ArrayList<NotifiCleanItem> {
        var items = queryAll()
        // If seeding inserts nothing, the table stays empty and the next call seeds again.
        if (items.isEmpty()) {
            seedFromRaw()
            items = queryAll()
        }
        return items
    }

    fun seedFromRaw() {
        val input = context.resources.openRawResource(R.raw.sns50)
        val defPgkList = ArrayList<String>()
        // Packages in this list, which holds the system defaults followed by each line of the raw
        // resource, get inserted unchecked. Names must match exactly, since no line is trimmed.
        defPgkList.addAll(SystemPackages.INSTANCE.defaultPackages)
        var reader: BufferedReader? = null
        try {
            reader = BufferedReader(InputStreamReader(input))
            var line = reader.readLine()
            while (line != null) {
                defPgkList.add(line)
                line = reader.readLine()
            }
        } catch (e: IOException) {
            // On a read error, the lines already read stay in the list and seeding still goes on.
            e.printStackTrace()
        } finally {
            reader?.close()
        }

        val pm = context.packageManager
        val packageUtils = AppPackageUtils.INSTANCE
        val appInfos = packageUtils.queryLauncherActivities(pm)
        for (it in appInfos) {
            val appName = it.loadLabel(pm).toString()
            val pkgName = it.activityInfo.packageName
            // Apps from the default package list start unchecked
            val isChecked = !defPgkList.contains(it.activityInfo.packageName)
            // The app's own package is never stored.
            if (pkgName == context.packageName) {
                continue
            }
            // pkgName has no unique constraint, so a package listed more than once in appInfos
            // gets one row per entry.
            insert(pkgName, appName, isChecked)
        }
    }

    fun delete(pkgName: String) {
        use {
            // This removes every row with that package name.
            execSQL("delete from $TABLE_NAME where pkgName = ?", arrayOf(pkgName))
        }
    }

    fun insert(pkgName: String, appName: String, isChecked: Boolean) {
        use {
            insert(
                TABLE_NAME, "pkgName" to pkgName, "appName" to appName, "isChecked" to if (isChecked) 1 else 0
            )
        }
    }

    fun update(pkgName: String, isChecked: Boolean) {
        use {
            // The flag is bound as the text "1" or "0". The column's INTEGER affinity stores it as
            // a number, so queryAll's check against 1 still matches. If no row has the package,
            // nothing is inserted.
            execSQL("update $TABLE_NAME set isChecked =? where pkgName = ?", arrayOf(if (isChecked) "1" else "0", pkgName))
        }
    }

}
