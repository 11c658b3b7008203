package app.lib.core.system

import android.content.Context

/** The battery's design capacity in mAh, as the platform's power profile reports it (0 if unreadable). */
object BatteryHelper {

    fun getBatteryCapacity(context: Context): Double = try {
        // PowerProfile is a hidden platform class, reached by reflection; any failure on the way
        // yields 0.0.
        val profile = Class.forName("com.android.internal.os.PowerProfile")
            .getConstructor(Context::class.java).newInstance(context)
        profile.javaClass.getMethod("getBatteryCapacity").invoke(profile) as Double
    } catch (e: Exception) {
        e.printStackTrace()
        0.0
    }
}
