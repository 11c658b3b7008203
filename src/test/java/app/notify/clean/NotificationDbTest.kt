/*
 * Tests NotificationDb against four installed launcher apps. The store seeds one row for each app
 * other than its own package, with the default SMS app and the other messaging package switched
 * off. Switch changes must survive closing the store and opening it again.
 */
package app.notify.clean

import com.android.mango.notify.installLauncherApp
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowTelephony

@RunWith(RobolectricTestRunner::class)
class NotificationDbTest {

    @Before
    fun installApps() {
        ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.example.sms")
        // The app's own package is installed too, but the expected maps never contain it.
        listOf("com.example.chat", "com.whatsapp", "com.example.sms", RuntimeEnvironment.getApplication().packageName)
            .forEach { installLauncherApp(it) }
    }

    private fun switches(db: NotificationDb) = db.loadItems().associate { it.pkgName to it.isChecked }

    @Test
    fun seedsFromTheLauncherAppsWithMessagingAppsUnchecked() {
        assertEquals(mapOf("com.example.chat" to true, "com.whatsapp" to false, "com.example.sms" to false),
            switches(NotificationDb()))
        assertEquals("App com.example.chat", NotificationDb().queryAll().first { it.pkgName == "com.example.chat" }.appName)
    }

    @Test
    fun aChangedSwitchStaysChangedWhenTheStoreIsOpenedAgain() {
        val db = NotificationDb()
        db.loadItems()
        db.update("com.example.chat", false)
        db.update("com.whatsapp", true)
        // A new instance after close must read the changed switches back from storage.
        db.close()
        assertEquals(mapOf("com.example.chat" to false, "com.whatsapp" to true, "com.example.sms" to false),
            switches(NotificationDb()))
    }
}
