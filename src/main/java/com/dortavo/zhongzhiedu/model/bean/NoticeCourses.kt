/*
 * Carries one course entry, with every field nullable, and lets it pass between Android components
 * by writing it to a Parcel and rebuilding it through CREATOR. writeToParcel writes the fields in
 * declaration order. Strings are written directly, and each nullable Int is preceded by a flag: 0
 * for null, or 1 followed by the value. Creator.createFromParcel must read in exactly the same
 * order, so adding, removing or reordering a field means changing both methods together.
 */
package com.dortavo.zhongzhiedu.model.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * 开课通知课程
 */
data class NoticeCourses(
  val coverUrl : String? = null,
  val createTime : String? = null,
  val gold : Int? = null,
  val groupGold : Int? = null,
  val id : Int? = null,
  val name : String? = null,
  val playCount : Int? = null,
  val playType : Int? = null,
  val seckillGold : Int? = null,
  val startTime : String? = null,
  val subhead : String? = null,
  val teacherIcoUrl : String? = null,
  val teacherName : String? = null
) : Parcelable{

  override fun describeContents(): Int {
    return 0
  }

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeString(coverUrl)
    parcel.writeString(createTime)
    // Example: gold = 5 writes 1 and then 5, while gold = null writes only 0, so the reader must
    // check the flag before reading a value.
    if (gold == null) {
      parcel.writeInt(0)
    } else {
      parcel.writeInt(1)
      parcel.writeInt(gold)
    }
    if (groupGold == null) {
      parcel.writeInt(0)
    } else {
      parcel.writeInt(1)
      parcel.writeInt(groupGold)
    }
    if (id == null) {
      parcel.writeInt(0)
    } else {
      parcel.writeInt(1)
      parcel.writeInt(id)
    }

    parcel.writeString(name)
    if (playCount == null) {
      parcel.writeInt(0)
    } else {
      parcel.writeInt(1)
      parcel.writeInt(playCount)
    }

    if (playType == null) {
      parcel.writeInt(0)
    } else {
      parcel.writeInt(1)
      parcel.writeInt(playType)
    }

    if (seckillGold == null) {
      parcel.writeInt(0)
    } else {
      parcel.writeInt(1)
      parcel.writeInt(seckillGold)
    }
    parcel.writeString(startTime)
    parcel.writeString(subhead)
    parcel.writeString(teacherIcoUrl)
    parcel.writeString(teacherName)
  }

  class Creator : Parcelable.Creator<NoticeCourses> {
    /**
     * Reads the fields back in write order. A flag of 0 yields null without consuming a value int,
     * so the next read lines up with the next field.
     */
    override fun createFromParcel(parcel: Parcel): NoticeCourses {
      return NoticeCourses(
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        if (parcel.readInt() != 0) parcel.readInt() else null,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
      )
    }

    /**
     * Only allocates an array of null slots of the requested size.
     */
    override fun newArray(size: Int): Array<NoticeCourses?> {
      return arrayOfNulls(size)
    }
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<NoticeCourses> = Creator()
  }


}
