/*
 * Holds the playback details of one media item, such as access credentials, URL, duration and
 * type, as non-null strings, and passes them through a Parcel. writeToParcel writes the seven
 * strings in declaration order, and createFromParcel reads them back in that same order, so both
 * must change together.
 */
package com.dortavo.zhongzhiedu.model.bean

import android.os.Parcel
import android.os.Parcelable

data class PlayBean(
  val accessKeyId: String,
  val accessKeySecret: String,
  val duration: String,
  val mediaType: String,
  val playURL: String,
  val securityToken: String,
  val vid: String
) : Parcelable {

  override fun describeContents(): Int {
    return 0
  }

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeString(accessKeyId);
    parcel.writeString(accessKeySecret);
    parcel.writeString(duration);
    parcel.writeString(mediaType);
    parcel.writeString(playURL);
    parcel.writeString(securityToken);
    parcel.writeString(vid);
  }

  class Creator : Parcelable.Creator<PlayBean> {
    override fun createFromParcel(parcel: Parcel): PlayBean {
      // Each !! throws a NullPointerException if the parcel yields null at that position, for
      // example when the read and write orders diverge.
      return PlayBean(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!
      )
    }

    override fun newArray(size: Int): Array<PlayBean?> {
      return arrayOfNulls(size)
    }
  }

  companion object {
    /**
     * Exposed as a static field so Android can find it by name.
     */
    @JvmField
    val CREATOR: Parcelable.Creator<PlayBean> = Creator()
  }
}
