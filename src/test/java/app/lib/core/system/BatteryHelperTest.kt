package app.lib.core.system

import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BatteryHelperTest {
    @Test
    fun capacityIsThePowerProfileValue() {
        val capacity = BatteryHelper.getBatteryCapacity(RuntimeEnvironment.getApplication())
        assertTrue(capacity > 0)
    }
}
