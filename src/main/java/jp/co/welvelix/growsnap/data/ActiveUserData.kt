/*
 * Holds one user's account fields (ids, email, name, password, storage directory and bucket,
 * ticket expiry and flags) and lets them pass between Android components as a Parcelable.
 * writeToParcel writes all twelve fields in a fixed order, and the parcel constructor reads them
 * back in that same order. CREATOR is what Android calls to rebuild instances.
 */
package jp.co.welvelix.growsnap.data

import android.os.Parcel
import android.os.Parcelable

class ActiveUserData(
        var userId: String = "",
        var email: String = "",
        var name: String = "",
        var password: String = "",
        var active: Boolean = false,
        var accountListId: Int = -1,
        var s3Dir: String = "",
        var cognitoUserId: String = "",
        var s3Bucket: String = "",
        var ticket_expire_date: String? = null,
        var ticket_activate_flg: Boolean = true,
        var rule_flg: Int = 0
) : Parcelable {
    /**
     * Reads must follow writeToParcel in order and type; a null string read back becomes "", except
     * ticket_expire_date, which stays null.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString() ?: "",
            parcel.readString() ?: "",
            parcel.readString() ?: "",
            parcel.readString() ?: "",
            parcel.readByte() != 0.toByte(),
            parcel.readInt(),
            parcel.readString() ?: "",
            parcel.readString() ?: "",
            parcel.readString() ?: "",
            parcel.readString(),
            parcel.readByte() != 0.toByte(),
            parcel.readInt())

    /**
     * Any field added here must be written at the same position as it is read in the parcel
     * constructor, or every later field is read from the wrong slot.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(userId)
        parcel.writeString(email)
        parcel.writeString(name)
        parcel.writeString(password)
        // Booleans go out as byte 1 or 0, and any nonzero byte reads back as true.
        parcel.writeByte(if (active) 1 else 0)
        parcel.writeInt(accountListId)
        parcel.writeString(s3Dir)
        parcel.writeString(cognitoUserId)
        parcel.writeString(s3Bucket)
        parcel.writeString(ticket_expire_date)
        parcel.writeByte(if (ticket_activate_flg) 1 else 0)
        parcel.writeInt(rule_flg)
    }

    /**
     * Returning 0 declares that the parcel holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ActiveUserData> {
        override fun createFromParcel(parcel: Parcel): ActiveUserData {
            return ActiveUserData(parcel)
        }

        /**
         * The framework fills the null slots, so for size 3 this returns three nulls.
         */
        override fun newArray(size: Int): Array<ActiveUserData?> {
            return arrayOfNulls(size)
        }
    }
}
