/*
 * Carries one notification's package, title, text, post time, id, icon, content intent and content
 * view as a Parcelable, so it can travel in a Parcel. Every field except time and id may be null,
 * and a null is written and read back as null.
 */
package com.android.mango.notify

import android.app.PendingIntent
import android.graphics.Bitmap
import android.os.Parcel
import android.os.Parcelable
import android.widget.RemoteViews

class NotificationInfo() : Parcelable {
    var packageName: String? = ""
    var title: String? = ""
    var text: String? = ""
    var time: Long = 0L
    var id: Int = 0
    var icon: Bitmap? = null
    var contentIntent: PendingIntent? = null
    var contentView: RemoteViews? = null

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Reordering either side
     * shifts every later value onto the wrong field.
     */
    constructor(parcel: Parcel) : this() {
        packageName = parcel.readString()
        title = parcel.readString()
        text = parcel.readString()
        time = parcel.readLong()
        id = parcel.readInt()
        icon = parcel.readParcelable(Bitmap::class.java.classLoader)
        contentIntent = parcel.readParcelable(PendingIntent::class.java.classLoader)
        contentView = parcel.readParcelable(RemoteViews::class.java.classLoader)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(packageName)
        parcel.writeString(title)
        parcel.writeString(text)
        parcel.writeLong(time)
        parcel.writeInt(id)
        // The three Parcelable fields go last. Each one is read back with its own class's class
        // loader.
        parcel.writeParcelable(icon, flags)
        parcel.writeParcelable(contentIntent, flags)
        parcel.writeParcelable(contentView, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR gives the class the static CREATOR field that Parcelable
     * unmarshalling looks up.
     */
    companion object CREATOR : Parcelable.Creator<NotificationInfo> {
        override fun createFromParcel(parcel: Parcel): NotificationInfo {
            return NotificationInfo(parcel)
        }

        override fun newArray(size: Int): Array<NotificationInfo?> {
            return arrayOfNulls(size)
        }
    }

}
