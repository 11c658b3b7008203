package common.core.app.base

import android.app.Application
import android.content.Context

/**
 * Base of the app's Application: keeps the process-wide context and application, and the
 * version that the package declares. The version hooks do nothing unless a subclass overrides them.
 */
open class BaseApplication : Application() {
    var versionCode = 0
    var versionName = ""

    companion object {
        lateinit var context: Context
        lateinit var app: Application
    }

    override fun onCreate() {
        super.onCreate()
        // Set at the start of onCreate; reading context or app earlier throws
        // UninitializedPropertyAccessException.
        context = this
        app = this
        val info = packageManager.getPackageInfo(packageName, 0)
        versionCode = info.versionCode
        // versionName can be null when the package declares none, so it becomes empty.
        versionName = info.versionName ?: ""
    }

    open fun onUpgrade(oldVersionCode: Int, oldVersionName: String) {
    }

    open fun onNewUser() {
    }

    open fun onStart() {
    }
}
