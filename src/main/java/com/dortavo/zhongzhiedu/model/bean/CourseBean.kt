/*
 * Holds the course lists, commodities, notices and image URLs of one course page, and turns them
 * into an Android Parcel and back. writeToParcel writes the fields in constructor order.
 * CREATOR.createFromParcel reads them in that same order and passes each value to the constructor
 * by position, so both sides must change together. Each nullable list is written as a presence
 * flag, then a size, then each element through its own writeToParcel.
 */
package com.dortavo.zhongzhiedu.model.bean

import android.os.Parcel
import android.os.Parcelable

data class CourseBean(
    val advertisementImgUrl: String? = null,
    val boutiqueCourses: List<Course>? = null,
    val freeCourses: List<Course>? = null,
    val leftImgUrl: String? = null,
    val recommendCourses: List<Course>? = null,
    val rightImgUrl: String? = null,
    val specialCourses: List<Course>? = null,
    val commodityInfoList: List<Commodity>? = null,
    var noticeCourses: List<NoticeCourses>?=null
):Parcelable{
    /**
     * Named CREATOR so the Parcelable framework can find it to rebuild instances from a parcel.
     */
    companion object CREATOR : Parcelable.Creator<CourseBean> {
        override fun createFromParcel(parcel: Parcel): CourseBean {
            // Arguments are positional, so each read must line up with both the constructor
            // parameter and the write in the same place.
            return CourseBean(
                parcel.readString(),
                if (parcel.readInt() == 0) null else ArrayList<Course>().apply {
                    repeat(parcel.readInt()) {
                        add(Course.CREATOR.createFromParcel(parcel))
                    }
                },
                if (parcel.readInt() == 0) null else ArrayList<Course>().apply {
                    repeat(parcel.readInt()) {
                        add(Course.CREATOR.createFromParcel(parcel))
                    }
                },
                parcel.readString(),
                if (parcel.readInt() == 0) null else ArrayList<Course>().apply {
                    repeat(parcel.readInt()) {
                        add(Course.CREATOR.createFromParcel(parcel))
                    }
                },
                parcel.readString(),
                if (parcel.readInt() == 0) null else ArrayList<Course>().apply {
                    repeat(parcel.readInt()) {
                        add(Course.CREATOR.createFromParcel(parcel))
                    }
                },
                if (parcel.readInt() == 0) null else ArrayList<Commodity>().apply {
                    repeat(parcel.readInt()) {
                        add(Commodity.CREATOR.createFromParcel(parcel))
                    }
                },
                if (parcel.readInt() == 0) null else ArrayList<NoticeCourses>().apply {
                    repeat(parcel.readInt()) {
                        add(NoticeCourses.CREATOR.createFromParcel(parcel))
                    }
                }

            )
        }

        override fun newArray(size: Int): Array<CourseBean?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Returns 0, marking no special contents such as file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(advertisementImgUrl)
        // The 0/1 flag keeps null apart from an empty list, which is written as 1 followed by size
        // 0.
        if (boutiqueCourses == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(boutiqueCourses.size)
            boutiqueCourses.forEach { it.writeToParcel(parcel, flags) }
        }
        if (freeCourses == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(freeCourses.size)
            freeCourses.forEach { it.writeToParcel(parcel, flags) }
        }
        parcel.writeString(leftImgUrl)
        if (recommendCourses == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(recommendCourses.size)
            recommendCourses.forEach { it.writeToParcel(parcel, flags) }
        }
        parcel.writeString(rightImgUrl)
        if (specialCourses == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(specialCourses.size)
            specialCourses.forEach { it.writeToParcel(parcel, flags) }
        }
        if (commodityInfoList == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(commodityInfoList.size)
            commodityInfoList.forEach { it.writeToParcel(parcel, flags) }
        }
        if (noticeCourses == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // noticeCourses is a var, so Kotlin cannot smart-cast it after the null check, and !!
            // is needed here.
            parcel.writeInt(noticeCourses!!.size)
            noticeCourses!!.forEach { it.writeToParcel(parcel, flags) }
        }
    }
}
