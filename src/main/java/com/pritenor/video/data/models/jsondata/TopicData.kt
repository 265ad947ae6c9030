/*
 * Carries six string fields of a topic and makes them Parcelable, so they can be written to a
 * Parcel and rebuilt in the same order.
 */
package com.pritenor.video.data.models.jsondata

import android.os.Parcel
import android.os.Parcelable

class TopicData() : Parcelable {
    var topic_id = ""
    var title = ""
    var header_color = ""
    var pic_inside = ""
    var pic_outside = ""
    var video_num = ""

    /**
     * Reads fields in exactly the order writeToParcel writes them, and the !! throws if any read
     * returns null.
     */
    constructor(parcel: Parcel) : this() {
        topic_id = parcel.readString()!!
        title = parcel.readString()!!
        header_color = parcel.readString()!!
        pic_inside = parcel.readString()!!
        pic_outside = parcel.readString()!!
        video_num = parcel.readString()!!
    }

    /**
     * Changing this write order requires the same change in the Parcel constructor.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(topic_id)
        parcel.writeString(title)
        parcel.writeString(header_color)
        parcel.writeString(pic_inside)
        parcel.writeString(pic_outside)
        parcel.writeString(video_num)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TopicData> = object : Parcelable.Creator<TopicData> {
            override fun createFromParcel(source: Parcel): TopicData {
                return TopicData(source)
            }

            override fun newArray(size: Int): Array<TopicData?> {
                return arrayOfNulls(size)
            }
        }
    }
}
