package com.android.mango.notify

import android.graphics.Bitmap

/**
 * One app in the notification cleaner's list: its name, its package and whether its notifications
 * are cleaned; the icon is loaded later, for display.
 */
class NotifiCleanItem(var appName: String?, var pkgName: String?, var isChecked: Boolean) {
    /**
     * Null until loaded; the list shows the launcher icon meanwhile.
     */
    var icon: Bitmap? = null
}
