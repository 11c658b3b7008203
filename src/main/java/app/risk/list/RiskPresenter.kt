/*
 * Builds lists of device risk items for a RiskListCallback view and hands them back through its
 * callbacks. checkRisks gathers a clipboard risk and an open Wi-Fi risk into one list for
 * onRisksLoaded. checkScreenLock reports a missing secure lock through onRisksUpdated.
 * loadInstalledAppNames collects user app labels on the IO dispatcher and delivers them on Main.
 * The Wi-Fi check, the lock check and isScannedToday all read their state from AppConfigStore: two
 * timestamps that limit checks to once a day, and a date-prefixed virus library name.
 * getConnectedWifiSsid and isConnectedWifiRisky both wrap SSIDs in 「」, so their formats must stay
 * in step.
 */
package app.risk.list

import app.prefs.AppConfigStore
import app.clean.storage.AppPackageUtils
import app.system.helper.WifiPermissions
import app.util.randomInt
import app.base.ui.BasePresenter

import android.annotation.SuppressLint
import android.app.KeyguardManager
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.pm.ApplicationInfo
import android.net.wifi.ScanResult
import android.net.wifi.WifiManager
import android.text.TextUtils

import com.android.mango.base.App
import com.enjoy.wifi.king.R

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Random

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class RiskPresenter(mView: RiskListCallback) : BasePresenter<RiskListCallback>(mView) {

    private val riskView: RiskListCallback = mView

    private val appContext = App.context


    companion object {

        // 返回 [min, max] 区间内的随机整数
        fun randomInRange(min: Int, max: Int): Int {
            // A new Random is made on each call; nextInt(max - min + 1) + min covers both ends.
            // For example, min 0 and max 4 gives nextInt(5), which is 0..4. When max < min,
            // nextInt gets a non-positive bound and throws IllegalArgumentException.
            val random = Random()
            return random.nextInt(max - min + 1) + min
        }
    }

    /**
     * 返回 长度为count 的随机布尔数组，其中trueCount个为true
     */
    fun randomBooleanList(count: Int, trueCount: Int): ArrayList<Boolean> {
        // The list starts as count false entries, and true slots are then placed by rejection
        // sampling.
        val isRiskList = ArrayList<Boolean>()
        if (count > 0) {
            for (i in 0 until count) {
                isRiskList.add(false) // 初始化
            }
        }
        if (trueCount <= 0) {
            return isRiskList
        }
        if (trueCount > 0) {
            var i = 0
            while (i < trueCount) {
                var riskId = randomInRange(0, isRiskList.size - 1)
                // An index that is already true is drawn again, so each pass marks a new slot.
                // With count 5 and trueCount 2, exactly two distinct positions end up true.
                while (isRiskList[riskId]) {
                    riskId = randomInRange(0, isRiskList.size - 1)
                }
                isRiskList[riskId] = true // 随机获得一个，并设置为true
                i++
            }
        }
        return isRiskList
    }


    /**
     * 检查剪切板是否为空
     */
    fun isClipboardEmpty():Boolean{
        val clipboardManager  = appContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // A null primaryClip or a null first item gives null text. A clip whose first item has no
        // text, such as a URI-only clip, therefore counts as empty.
        val text = clipboardManager.primaryClip?.getItemAt(0)?.text
        return !clipboardManager.hasPrimaryClip() || text.isNullOrEmpty() // 剪切板是否为空
    }

    /**
     * 检查风险信息
     */
    fun checkRisks() {
        val list = ArrayList<RiskItem>()
        if (!isClipboardEmpty()) {
            // 剪切板内容不为空时提示风险
            list.add(
                RiskItem(
                    appContext.getString(R.string.clipboard_risk_title),
                    appContext.getString(R.string.clipboard_risk_content),
                    appContext.getString(R.string.to_be_fix),
                    1
                )
            )
        }
        // The SSID is formatted into the title, so it shows with its 「」 brackets.
        if (isConnectedWifiRisky()) {
            list.add(
                RiskItem(
                    appContext.getString(
                        R.string.wifi_risk_title,
                        getConnectedWifiSsid()
                    ),
                    appContext.getString(R.string.wifi_risk_content),
                    appContext.getString(R.string.to_be_fix),
                    2
                )
            )
        }
        // Called even when no risk was found, so the view may receive an empty list.
        riskView.onRisksLoaded(list)

    }

    fun clearClipboard() {
        val clipboard = appContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val label: CharSequence = "Lable"
        val message: CharSequence = ""
        // The primary clip is replaced with empty text. After this, isClipboardEmpty returns true
        // because the first item's text is empty.
        val clipData = ClipData.newPlainText(label, message)
        clipboard.setPrimaryClip(clipData)
    }

    fun checkScreenLock() {
        val list = ArrayList<RiskItem>()
        val lastTime=AppConfigStore.instance.unlockRiskTime
        val keyguardManager = appContext.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
        // 1000*60*60*24 is 86,400,000 ms, which fits in an Int and is widened in the Long
        // subtraction. The risk is added only when more than a day has passed since unlockRiskTime
        // and the keyguard is not secure.
        if ((System.currentTimeMillis()-lastTime > 1000*60*60*24) && !keyguardManager.isKeyguardSecure ) {
            list.add(
                RiskItem(
                    appContext.getString(R.string.unlocked_risk_title),
                    appContext.getString(R.string.unlocked_risk_content),
                    appContext.getString(R.string.to_be_fix),
                    3
                )
            )
        }
        // Results go to onRisksUpdated, not onRisksLoaded, so this list is delivered on its own,
        // apart from checkRisks.
        riskView.onRisksUpdated(list)
    }

    /**
     * 检查当前Wi-Fi名称 是否有风险。
     */
    @SuppressLint("MissingPermission")
    fun isConnectedWifiRisky():Boolean{
        var isRisky = false
        val lastTime=AppConfigStore.instance.showWifiRiskTime
        // A showWifiRiskTime within the last day skips the whole check.
        if(System.currentTimeMillis()-lastTime< 1000*60*60*24){
            // 两个间隔大于24小时，才检查
            return false
        }


        if(!WifiPermissions.hasPermission(appContext)) {
            // 没有权限时不检查
            return false
        }

        val wifiManager = App.context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        // scanResults holds the last scan. If the connected network is not in it, no match is
        // found and the result stays false.
        val wifiList: List<ScanResult> = wifiManager.scanResults //获得路由

        val ssid = getConnectedWifiSsid()
        if (ssid.isNotEmpty()) {
            wifiList.forEach {
                // ssid 带有「」，比较前给扫描结果加上相同的括号
                if ("「${it.SSID}」" == ssid) {
                    val capabilities = it.capabilities
                    // A matching network whose capabilities lack "PSK", "EAP" and "SAE" counts as
                    // risky; any matching open entry sets the flag.
                    if (!capabilities.contains("PSK") && !capabilities.contains("EAP") && !capabilities.contains("SAE")) {
                        isRisky = true
                    }
                }
            }
        }


        return isRisky
    }

    /**
     * 获取当前连接wifi ssid
     */
    @SuppressLint("MissingPermission")
    fun getConnectedWifiSsid():String{
        var name: String
        val wifiManager = App.context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        // connectionInfo.ssid is normally in quotes, or the literal "<unknown ssid>", which maps
        // to an empty string.
        name = wifiManager.connectionInfo.ssid
        if (name == "<unknown ssid>") {
            return ""
        }
        val end = name.length - 1
        val start = 1
        // The first and last characters are dropped, so "Home" in quotes becomes Home, and the
        // method returns 「Home」.
        name = name.substring(start, end)
        return "「$name」"
    }


    /**
     * 今天是否已经检查过病毒库。病毒库名称为日期 + 随机数，日期不是今天时更新名称并返回 false。
     */
    fun isScannedToday(): Boolean {
        val appConfigStore = AppConfigStore.instance
        val virusLibName = appConfigStore.virusLibVersion
        // The first eight characters are read as a yyyyMMdd date.
        val date = virusLibName.subSequence(0, 8)
        val today = SimpleDateFormat("yyyyMMdd").format(System.currentTimeMillis())
        return if (today == date) {
            true
        } else {
            // Stores today's date plus a random suffix, so a second call on the same day returns
            // true. Calling this method changes state.
            appConfigStore.virusLibVersion = today+"."+(randomInt(1111, 9999))
            false
        }
    }

    /**
     * 获取应用程序的名称列表
     */
    fun loadInstalledAppNames() {

        // The work runs on the IO dispatcher, and withContext switches to Main before calling the
        // view.
        GlobalScope.launch(Dispatchers.IO) {
            val pm = AppPackageUtils.getInstance().getPackageManager(appContext)
            // Flags 0 asks for basic package info only. Names are added in the order the package
            // manager returns them.
            val packageInfos = pm.getInstalledPackages(0)
            val appNames = ArrayList<String>()
            for (packageInfo in packageInfos) {
                val packageName = packageInfo.packageName
                val label: CharSequence = packageInfo.applicationInfo.loadLabel(pm)

                //查询该应用是不是预装应用
                val isPreInstalledApp: Boolean = (packageInfo.applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM) != 0
                //避免把预装的应用和提示语塞到列表里去
                if (isPreInstalledApp) {
                    continue
                }
                if (TextUtils.isEmpty(label)) {
                    continue
                }
                //跳过本应用
                if(packageName== App.app.packageName){
                    continue
                }
                appNames.add(label.toString())
            }
            withContext(Dispatchers.Main) {
                riskView.onNamesLoaded(appNames)
            }
        }
    }

}
