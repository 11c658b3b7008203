/*
 * Works out which vendor ROM the device runs by reading system properties through a getprop shell
 * command, and keeps the answer in two shared fields. isRomType checks the MIUI, EMUI, OPPO, VIVO
 * and Smartisan version properties in that order, then Build.DISPLAY for Flyme, and finally falls
 * back to the upper-cased manufacturer. The first match fills romType and romVersion, and later
 * calls only compare against the stored romType. The manufacturer getter trims the build
 * manufacturer, and the OnePlus and Samsung checks match substrings of it.
 */
package app.system.helper

import android.os.Build
import android.text.TextUtils
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.util.Locale
import java.util.regex.Pattern

object RomDetector {

    /**
     * Empty means detection has not run yet. isRomType fills it on its first call and never clears
     * it.
     */
    @JvmField
    var romType = ""
    /**
     * Holds the property value that identified the ROM, Build.DISPLAY for Flyme, or "unknown" when
     * nothing matched. It stays null until isRomType runs detection.
     */
    @JvmField
    var romVersion: String? = null

    val manufacturer: String
        get() {
            var value: String? = Build.MANUFACTURER
            if (value != null) {
                // Trim whitespace and control characters from both ends
                var start = 0
                // forward is 1 while scanning forward from the start and 0 once a non-space character is
                // found; then end scans backward from the end.
                var forward = 1
                var end = value.length - 1
                // Example: " Acme\t" moves start from 0 to 1 and stops at 'A'. Then end moves from
                // 5 to 4 and stops at 'e', so the result is the subsequence from 1 to 5, "Acme".
                while (start <= end) {
                    var isWhitespace = false
                    val charAtIndex = if (forward != 0) start else end
                    // Any character at or below the space character counts as whitespace, which is
                    // the same rule String.trim uses.
                    if (value[charAtIndex] <= ' ') {
                        isWhitespace = true
                    }
                    if (forward != 0) {
                        if (!isWhitespace) {
                            forward = 0
                        } else {
                            start++
                        }
                    } else if (!isWhitespace) {
                        break
                    } else {
                        end--
                    }
                }
                // An all-whitespace value leaves start past end, so an empty string is returned.
                return value.subSequence(start, end + 1).toString()
            }
            return ""
        }

    /**
     * Lower-casing first makes the substring match case-insensitive.
     */
    val isOnePlus: Boolean
        get() = manufacturer.lowercase(Locale.getDefault()).contains("oneplus")

    val isMiui: Boolean
        get() = isRomType("MIUI")


    val isSamsung: Boolean
        get() = manufacturer.lowercase(Locale.getDefault()).contains("samsung")


    /**
     * Detection runs only while romType is empty. The first property with a non-empty value wins,
     * so the order of checks decides the result when a device sets several of them.
     */
    fun isRomType(type: String): Boolean {
        // Reuse the ROM type once it has been detected
        if (romType.isNotEmpty()) {
            return romType == type
        }
        romVersion = getSystemProperty("ro.miui.ui.version.name")
        if (!TextUtils.isEmpty(romVersion)) {
            romType = "MIUI"
        } else {
            romVersion = getSystemProperty("ro.build.version.emui")
            if (!TextUtils.isEmpty(romVersion)) {
                romType = "EMUI"
            } else {
                romVersion = getSystemProperty("ro.build.version.opporom")
                if (!TextUtils.isEmpty(romVersion)) {
                    romType = "OPPO"
                } else {
                    romVersion = getSystemProperty("ro.vivo.os.version")
                    if (!TextUtils.isEmpty(romVersion)) {
                        romType = "VIVO"
                    } else {
                        romVersion = getSystemProperty("ro.smartisan.version")
                        if (!TextUtils.isEmpty(romVersion)) {
                            romType = "SMARTISAN"
                        } else {
                            val display = Build.DISPLAY
                            romVersion = display
                            if (display.uppercase(Locale.getDefault()).contains("FLYME")) {
                                romType = "FLYME"
                            } else {
                                romVersion = "unknown"
                                // This uses the raw Build.MANUFACTURER rather than the trimmed
                                // manufacturer getter.
                                romType =
                                    Build.MANUFACTURER.uppercase(Locale.getDefault())
                            }
                        }
                    }
                }
            }
        }
        return romType == type
    }

    fun getSystemProperty(propName: String): String {
        var bufferedReader: BufferedReader? = null
        try {
            // Each call starts a new getprop process, and only the first line of its output is
            // read.
            val process = Runtime.getRuntime().exec("getprop $propName")
            bufferedReader = BufferedReader(
                InputStreamReader(process.inputStream), 1024
            )
            val readLine: String = bufferedReader.readLine()
            bufferedReader.close()
            process.destroy()
            return readLine
        } catch (ignored: IOException) {
            bufferedReader?.let {
                try {
                    it.close()
                } catch (ignored: IOException) {
                }
            }
            return ""
        } catch (e: Throwable) {
            bufferedReader?.let {
                try {
                    it.close()
                } catch (ignored: IOException) {
                }
            }
            throw e
        }
    }

    fun extractVersion(romVersion: String?): String {
        return try {
            val sb = StringBuilder()
            val matcher = Pattern.compile("(\\d+(\\.\\d+)*)").matcher(romVersion)
            while (matcher.find()) {
                sb.append(matcher.group().toString())
            }
            return sb.toString()
        } catch (e: Exception) {
            "1.0.0.0"
        }
    }
}
