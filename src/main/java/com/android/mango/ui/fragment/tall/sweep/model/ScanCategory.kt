/*
 * Enumerates the categories a scan item can belong to; each constant carries a fixed lowercase
 * string, and toString returns that string rather than the constant name.
 */
package com.android.mango.ui.fragment.tall.sweep.model

/**
 * 代表检查项的类型，toString 返回对应的类型字符串
 */
enum class ScanCategory(private var category: String) {
    CATEGORY_CACHE("category_cache"),
    CATEGORY_APK("category_apk"),
    CATEGORY_PROCESS("category_process"),
    CATEGORY_JUNK("category_junk"),
    CATEGORY_RESIDUAL("category_residual"),
    CATEGORY_LARGE_FILE("category_large_file"),
    CATEGORY_OTHER("category_other"),
    ;
    override fun toString(): String {
        return category
    }

    companion object
}
