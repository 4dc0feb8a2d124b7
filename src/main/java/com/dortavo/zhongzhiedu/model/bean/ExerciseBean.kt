/*
 * Holds one exercise question and the user's current answer, and is passed between Android
 * components as a Parcelable. writeToParcel writes the fields in constructor order. It writes each
 * nullable Int as a 0/1 presence flag, followed by the value only when the flag is 1.
 * Creator.createFromParcel reads the fields back in exactly that order, so a field added, removed
 * or reordered in one must be matched in the other.
 */
package com.dortavo.zhongzhiedu.model.bean

import android.os.Parcel
import android.os.Parcelable
import com.dortavo.zhongzhiedu.ui.exercise.OnlineExerciseActivity

/**
 * Only boolCollec, select and isDoing are var, so the collect flag and the answering state can
 * change on an existing instance. The data-class equals and hashCode include all constructor
 * fields, select and isDoing among them.
 */
data class ExerciseBean(
    val analysis: String? = null,
    var boolCollec: Int? = null,
    val content: String? = null,
    val createTime: String? = null,
    val description: String? = null,
    val id: Int? = null,
    val optionJson: String? = null,
    val questionType: Int? = null,
    val score: Int? = null,
    val sort: Int? = null,
    val videoId: String? = null,
    val coverPath: String? = null,
    val standardAnswer: String? = null,
    val userStandardAnswer: String? = null,
    val updateTime: String? = null,
    var select: String? = null,//用户选择的答案
    var isDoing: Boolean = false,//答题
    ) : Parcelable {

    /**
     * standardAnswer is converted through switchAnswer2ABCD and compared with select by string
     * equality, so a null select counts as right only when the conversion also yields null.
     */
    fun isRight(): Boolean {
        return select == OnlineExerciseActivity.OnlineExerciseFragment.switchAnswer2ABCD(standardAnswer)
    }

    fun isCollect(): Boolean {
        // Only the value 1 counts as collected; null, 0 or any other number gives false.
        return if (boolCollec == null) false else boolCollec == 1
    }

    override fun toString(): String {
        // Leaves out analysis, optionJson, score and other fields.
        return "ExerciseBean(content=$content, id=$id, standardAnswer=$standardAnswer, userStandardAnswer=$userStandardAnswer,  select=$select, isDoing=$isDoing)"
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(analysis)
        // Nullable ints are written as a presence flag followed by the value
        val boolCollec = this.boolCollec
        if (boolCollec == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(boolCollec)
        }
        parcel.writeString(content)
        parcel.writeString(createTime)
        parcel.writeString(description)
        if (id == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(id)
        }
        parcel.writeString(optionJson)
        if (questionType == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(questionType)
        }
        if (score == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(score)
        }
        if (sort == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(sort)
        }
        parcel.writeString(videoId)
        parcel.writeString(coverPath)
        parcel.writeString(standardAnswer)
        parcel.writeString(userStandardAnswer)
        parcel.writeString(updateTime)
        parcel.writeString(select)
        // The Boolean travels as 1 or 0, and the reader treats any nonzero value as true.
        parcel.writeInt(if (isDoing) 1 else 0)
    }

    class Creator : Parcelable.Creator<ExerciseBean> {
        override fun createFromParcel(parcel: Parcel): ExerciseBean {
            // The arguments are positional, and the second readInt of each pair runs only when its
            // flag is nonzero, mirroring the writes.
            return ExerciseBean(
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<ExerciseBean?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        /**
         * Exposed as a static field because Android's Parcel looks up CREATOR on the class.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<ExerciseBean> = Creator()
    }
}
