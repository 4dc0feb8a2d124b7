/*
 * Holds a coin-priced item with all-optional fields and makes it Parcelable by hand. writeToParcel
 * writes the fields in declaration order, putting a 0/1 presence marker before each nullable Int.
 * Creator.createFromParcel reads that same sequence back in the same order. CREATOR exposes the
 * Creator to the Android framework, so any added or reordered field must be changed in both
 * methods alike.
 */
package com.dortavo.zhongzhiedu.model.bean

import android.os.Parcel
import android.os.Parcelable

data class Commodity (
        val coinPrice: Int?=null,
        val createTime: String?=null,
        val fileUrl: String?=null,
        val id: Int?=null,
        val introduction: String?=null,
        val name: String?=null,
        val orderCount: Int?=null,
        val sort: Int?=null,
        val stock: Int?=null,
        val updateTime: String?=null) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * For example, a coinPrice of 50 writes 1 then 50, while a null one writes only 0, so the
     * reader sees one int instead of two.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        if (coinPrice == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(coinPrice)
        }
        out.writeString(createTime)
        out.writeString(fileUrl)
        if (id == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(id)
        }
        out.writeString(introduction)
        out.writeString(name)
        if (orderCount == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(orderCount)
        }
        if (sort == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(sort)
        }
        if (stock == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(stock)
        }
        out.writeString(updateTime)
    }

    class Creator : Parcelable.Creator<Commodity> {
        override fun createFromParcel(parcel: Parcel): Commodity {
            // Argument order matches the write order exactly. Each Int reads its marker first and
            // reads a value only when the marker is nonzero; a mismatch shifts every later read.
            return Commodity(
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                    parcel.readString(),
                    parcel.readString(),
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                    parcel.readString(),
                    parcel.readString(),
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                    parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<Commodity?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Commodity> = Creator()
    }
}
