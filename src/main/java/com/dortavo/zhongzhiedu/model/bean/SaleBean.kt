/*
 * Passes sale figures and an invite code between Android components as a Parcelable.
 * createFromParcel must read in the same order that writeToParcel writes: a presence flag and
 * value for each Int, then the string.
 */
package com.dortavo.zhongzhiedu.model.bean

import android.os.Parcel
import android.os.Parcelable

data class SaleBean(
    val distributionCommission: Int? = null,
    val coin: Int? = null,
    val inviteCode: String? = null,
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<SaleBean> {
        override fun createFromParcel(parcel: Parcel): SaleBean {
            // A nonzero flag makes the second readInt take the value, so coin=5, written as 1,5,
            // reads back as 5.
            return SaleBean(
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString(),
            )
        }

        override fun newArray(size: Int): Array<SaleBean?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // For null only the 0 flag is written, so the reader takes no value slot.
        if (distributionCommission == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(distributionCommission)
        }
        if (coin == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(coin)
        }
        parcel.writeString(inviteCode)
    }

}
