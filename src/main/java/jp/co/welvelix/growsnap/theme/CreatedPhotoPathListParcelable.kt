/*
 * Lets a ThemeSelectActivity.CreatedPhotoPathList travel in a Parcel. writeToParcel stores only
 * its path list as a string list, and CREATOR rebuilds a new CreatedPhotoPathList from that list
 * and wraps it again. getParcel then hands the rebuilt object back.
 */
package jp.co.welvelix.growsnap.theme

import android.os.Parcel
import android.os.Parcelable
import org.parceler.ParcelWrapper

/**
 * ThemeSelectActivity.CreatedPhotoPathListのParcelerラッパー（Parcelerがクラス名で参照する）。パスを文字列のリストで書く
 */
class `ThemeSelectActivity$CreatedPhotoPathList$$Parcelable`(private val data: ThemeSelectActivity.CreatedPhotoPathList) :
        Parcelable, ParcelWrapper<ThemeSelectActivity.CreatedPhotoPathList> {
    override fun getParcel() = data

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.writeStringList(data.list)

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<`ThemeSelectActivity$CreatedPhotoPathList$$Parcelable`> {
            override fun createFromParcel(parcel: Parcel) = `ThemeSelectActivity$CreatedPhotoPathList$$Parcelable`(
                    ThemeSelectActivity.CreatedPhotoPathList(ArrayList<String>().also { parcel.readStringList(it) }))

            override fun newArray(size: Int) = arrayOfNulls<`ThemeSelectActivity$CreatedPhotoPathList$$Parcelable`>(size)
        }
    }
}
