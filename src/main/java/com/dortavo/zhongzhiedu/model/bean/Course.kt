/*
 * Holds one course record and makes it Parcelable by hand so it can be passed between Android
 * components. writeToParcel writes the fields in a fixed order, and Creator.createFromParcel reads
 * them back in that same order, with each nullable Int preceded by a presence flag. The companion
 * CREATOR field exposes the Creator to the Android framework.
 */
package com.dortavo.zhongzhiedu.model.bean

import android.os.Parcel
import android.os.Parcelable

data class Course(
        val coverUrl: String? = null,  //课程封面图片地址
        val createTime: String? = null,  //课程创建时间
        val startTime: String? = null,  //课程开班日期
        val groupGold: Int? = 0, //拼团金币
        val id: Int? = null,  //课程id
        val name: String? = null, //课程名字
        val gold: Int? = 0, //金币数量 0 为免费
        val playCount: Int? = null,  //播放次数
        val subhead: String? = null, //副标题
        val teacherIcoUrl: String? = null, //导师头像地址
        val teacherName: String? = null, //导师姓名
        val seckillGold: Int? = null, //秒杀金币
        var type: Int? = null, //类型
        var isCheck: Boolean) : Parcelable { //是否选中
    /**
     * True only when gold is exactly 0. A null gold counts as not free.
     */
    fun isFree(): Boolean {
        return gold != null && gold == 0
    }

    /**
     * The write order here must match the constructor argument order read in createFromParcel, so
     * adding, removing or reordering a field means changing both places.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(coverUrl)
        parcel.writeString(createTime)
        parcel.writeString(startTime)
        // Writes 0 for null, or 1 followed by the value, so 0 stays distinct from null: a
        // groupGold of 0 is written as the ints 1, 0.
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
        if (gold == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(gold)
        }
        if (playCount == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(playCount)
        }
        parcel.writeString(subhead)
        parcel.writeString(teacherIcoUrl)
        parcel.writeString(teacherName)
        if (seckillGold == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(seckillGold)
        }
        if (type == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // type is a public var, so the compiler cannot smart-cast it after the null check, and
            // !! asserts it is non-null.
            parcel.writeInt(type!!)
        }
        // The reader treats any nonzero int as true.
        parcel.writeInt(if (isCheck) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<Course> {
        // Nullable Int fields are preceded by a presence flag (0 = null)
        override fun createFromParcel(parcel: Parcel): Course {
            // Each flag is read before its value because the if condition is evaluated first,
            // keeping the reads aligned with the writes.
            return Course(
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                    parcel.readString(),
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                    parcel.readInt() != 0)
        }

        /**
         * Every slot of the returned array is null.
         */
        override fun newArray(size: Int): Array<Course?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Course> = Creator()
    }
}
