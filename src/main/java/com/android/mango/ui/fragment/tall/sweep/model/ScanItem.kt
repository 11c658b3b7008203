/*
 * Holds one scan result entry, optionally with nested child entries, and makes it Parcelable. The
 * Parcel constructor must read fields in the same order writeToParcel writes them. Category and
 * icon are never written, so a restored item has a null icon and an unset category.
 */
package com.android.mango.ui.fragment.tall.sweep.model

import android.graphics.drawable.Drawable
import android.os.Parcel
import android.os.Parcelable

class ScanItem() : Parcelable {

    /**
     * Being lateinit, reading this before assignment throws, and the Parcel constructor never
     * assigns it.
     */
    lateinit var category: ScanCategory
    /**
     * 图标
     */
    var icon: Drawable? = null
    var name: String = ""
    /**
     * 是否选中
     */
    var isSelected: Boolean = true
    /**
     * 包名（或路径）
     */
    var path: String? = null
    /**
     * 解释
     */
    var description: String? = null
    /**
     * 即将清除的大小
     */
    var size: Long = 0
    /**
     * 最后修改时间
     */
    var modifiedTime: Long = 0
    var children: ArrayList<ScanItem>? = null   // 子项列表

    constructor(parcel: Parcel) : this() {
        path = parcel.readString()
        name = parcel.readString() ?: ""
        description = parcel.readString()
        // The flag travels as one byte: 1 for true, 0 for false.
        isSelected = parcel.readByte() != 0.toByte()
        size = parcel.readLong()
        // This class's loader lets nested ScanItem entries be rebuilt through CREATOR; a list
        // written as null reads back as null.
        children = parcel.readArrayList(ScanItem::class.java.classLoader) as ArrayList<ScanItem>?
        modifiedTime = parcel.readLong()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(path)
        parcel.writeString(name)
        parcel.writeString(description)
        parcel.writeByte(if (isSelected) 1 else 0)
        parcel.writeLong(size)
        parcel.writeList(children)
        parcel.writeLong(modifiedTime)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = ScanItemCreator()
    }

    class ScanItemCreator : Parcelable.Creator<ScanItem> {

        override fun createFromParcel(parcel: Parcel): ScanItem {
            return ScanItem(parcel)
        }

        override fun newArray(size: Int): Array<out ScanItem?> {
            return arrayOfNulls(size)
        }

    }
}
