/*
 * Saves ad settings in a key-value store named "ad_config" through the inherited mmkv handle: an
 * ici flag, an aci integer, and config strings keyed by placement name plus a suffix.
 */
package ad.config

import app.prefs.BaseStore
import kotlin.LazyThreadSafetyMode

class AdConfig : BaseStore("ad_config") {

    // Keys

    @JvmField
    val iciKey = "ici"

    @JvmField
    val rollPositionKey = "roll_position"

    @JvmField
    val configSuffix = "_config"

    @JvmField
    val aciKey = "aci"

    /**
     * Stores the config string under the placement's key and returns the store's result.
     */
    fun putConfig(adPlacement: String, config: String): Boolean {
        // For example, the placement "banner" is stored under "banner_config".
        return mmkv.encode(adPlacement + configSuffix, config)
    }

    fun isIciEnabled(): Boolean {
        // Returns false while the flag has never been written.
        return mmkv.getBoolean(iciKey, false)
    }

    fun setIciEnabled(enabled: Boolean): Boolean {
        return mmkv.encode(iciKey, enabled)
    }
    fun setAciValue(value: Int): Boolean {
        return mmkv.encode(aciKey, value)
    }

    companion object {

        /**
         * Built on first access under a lock, so concurrent callers share one instance.
         */
        val instance: AdConfig by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { AdConfig() }

    }
}
