/*
 * Holds one course's details (pricing, teacher, playback, booking counts) and lets them travel
 * between Android components as a Parcelable. writeToParcel writes every constructor property in
 * declaration order as an Int or String, and the nested Creator reads them back in the same order.
 * CREATOR in the companion is the static field Android uses to rebuild instances.
 */
package com.dortavo.zhongzhiedu.model.bean

import android.os.Parcel
import android.os.Parcelable

data class CourseContentBean(
    var boolCollect: Int,
    val boolPay: Int,
    val classTimeNum: String?=null,
    val coverPath: String,
    val gold: Int,
    val gradeAmount: Int,
    val groupGold: Int,
    val id: Int,
    val introduce: String,
    val level: String,
    val name: String,
    val classHour: Int,
    val payType: Int,
    val plan: String,
    val playCount: Int,
    val freeDuration: Int,
    val playType: Int,
    val profilePath: String,
    val seckillGold: Int,
    val liveType: Int,
    val teacherId: Int,
    val teacherIntroduce: String,
    val teacherName: String,
    val teachingDuration: String?=null,
    val teachingGrade: Int,
    val unlockSize: Int,
    val groupWorkNums: Int,
    val vipPrice: Int,
    val startTime: String,
    val boolMakeAppoint: Int,
    val makeAppointNums: Int
) : Parcelable {
    /**
     * Only the exact value 1 counts; 0 or any other number gives false.
     */
    fun isFree()=boolPay==1

    /**
     * The check is a string comparison, so "5" matches but "05" or " 5" does not.
     */
    fun isKill()=level=="5"

    fun isBoolCollect()=boolCollect==1


    override fun describeContents(): Int {
        return 0
    }

    /**
     * This order is the parcel format. Adding or reordering a field needs the same change in
     * createFromParcel, or later values land in the wrong properties.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
        writeInt(boolCollect)
        writeInt(boolPay)
        // writeString accepts null, so the nullable classTimeNum and teachingDuration pass through
        // as null.
        writeString(classTimeNum)
        writeString(coverPath)
        writeInt(gold)
        writeInt(gradeAmount)
        writeInt(groupGold)
        writeInt(id)
        writeString(introduce)
        writeString(level)
        writeString(name)
        writeInt(classHour)
        writeInt(payType)
        writeString(plan)
        writeInt(playCount)
        writeInt(freeDuration)
        writeInt(playType)
        writeString(profilePath)
        writeInt(seckillGold)
        writeInt(liveType)
        writeInt(teacherId)
        writeString(teacherIntroduce)
        writeString(teacherName)
        writeString(teachingDuration)
        writeInt(teachingGrade)
        writeInt(unlockSize)
        writeInt(groupWorkNums)
        writeInt(vipPrice)
        writeString(startTime)
        writeInt(boolMakeAppoint)
        writeInt(makeAppointNums)
    }

    class Creator : Parcelable.Creator<CourseContentBean> {
        override fun createFromParcel(parcel: Parcel): CourseContentBean = with(parcel) {
            // Arguments are positional and match writeToParcel's order. Only classTimeNum and
            // teachingDuration are read without !!, so a null in any other string slot throws
            // NullPointerException here.
            CourseContentBean(
                readInt(),
                readInt(),
                readString(),
                readString()!!,
                readInt(),
                readInt(),
                readInt(),
                readInt(),
                readString()!!,
                readString()!!,
                readString()!!,
                readInt(),
                readInt(),
                readString()!!,
                readInt(),
                readInt(),
                readInt(),
                readString()!!,
                readInt(),
                readInt(),
                readInt(),
                readString()!!,
                readString()!!,
                readString(),
                readInt(),
                readInt(),
                readInt(),
                readInt(),
                readString()!!,
                readInt(),
                readInt()
            )
        }

        override fun newArray(size: Int): Array<CourseContentBean?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CourseContentBean> = Creator()
    }
}
