/*
 * Wraps an UpLoadFiles so it can travel through an Android Parcel, writing and reading its three
 * string fields by name through Parceler's InjectionUtil. write and read share one
 * IdentityCollection per top-level call, so an instance already seen is sent as its identity
 * integer alone and comes back as the same object. read must consume values in exactly the order
 * write emits them.
 */
package jp.co.welvelix.growsnap.api.model

import android.os.Parcel
import android.os.Parcelable

import org.parceler.IdentityCollection
import org.parceler.InjectionUtil
import org.parceler.ParcelWrapper
import org.parceler.ParcelerRuntimeException

// Parceler looks this class up by the name "UpLoadFiles$$Parcelable"
class `UpLoadFiles$$Parcelable`(private var upLoadFiles: UpLoadFiles?) : Parcelable, ParcelWrapper<UpLoadFiles> {

    override fun getParcel(): UpLoadFiles? {
        return upLoadFiles
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // A fresh IdentityCollection per top-level write means identities are numbered anew for
        // each parcel.
        write(upLoadFiles, dest, flags, IdentityCollection())
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<`UpLoadFiles$$Parcelable`> = object : Parcelable.Creator<`UpLoadFiles$$Parcelable`> {

            override fun createFromParcel(source: Parcel): `UpLoadFiles$$Parcelable` {
                // Reading also starts with a new IdentityCollection, matching writeToParcel, so
                // the identity numbers line up.
                val upLoadFilesParcelable: `UpLoadFiles$$Parcelable`? = `UpLoadFiles$$Parcelable`(read(source, IdentityCollection()))
                return upLoadFilesParcelable!!
            }

            override fun newArray(size: Int): Array<`UpLoadFiles$$Parcelable`?> {
                return arrayOfNulls<`UpLoadFiles$$Parcelable`>(size)
            }
        }

        @JvmStatic fun write(upLoadFiles: UpLoadFiles?, dest: Parcel, flags: Int, identityMap: IdentityCollection) {
            // A result of -1 is treated as not yet written; any other value means this instance is
            // already in the parcel.
            var identity = identityMap.getKey(upLoadFiles)
            if (identity != -1) {
                dest.writeInt(identity)
            } else {
                // The identity integer goes out before the strings so the reader can check it
                // first. For example, one instance written twice yields its id and three strings,
                // then the id alone.
                identity = identityMap.put(upLoadFiles)
                dest.writeInt(identity)
                // Field order device_file_path, photo, device_origin_path must match the three
                // setField calls in read.
                dest.writeString(InjectionUtil.getField(java.lang.String::class.java, UpLoadFiles::class.java, upLoadFiles, "device_file_path") as String?)
                dest.writeString(InjectionUtil.getField(java.lang.String::class.java, UpLoadFiles::class.java, upLoadFiles, "photo") as String?)
                dest.writeString(InjectionUtil.getField(java.lang.String::class.java, UpLoadFiles::class.java, upLoadFiles, "device_origin_path") as String?)
            }
        }

        @JvmStatic fun read(source: Parcel, identityMap: IdentityCollection): UpLoadFiles? {
            val identity = source.readInt()
            return if (identityMap.containsKey(identity)) {
                // A reserved identity belongs to an object still being built, so meeting it again
                // means a reference loop.
                if (identityMap.isReserved(identity)) {
                    throw ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.")
                }
                identityMap.get(identity) as UpLoadFiles?
            } else {
                // The slot is reserved before the fields are read; the identity from the parcel is
                // mapped to the finished object afterwards, so later occurrences return this
                // instance.
                val identityUpLoadFiles = identityMap.reserve()
                val upLoadFiles: UpLoadFiles? = UpLoadFiles()
                identityMap.put(identityUpLoadFiles, upLoadFiles!!)
                InjectionUtil.setField(UpLoadFiles::class.java, upLoadFiles, "device_file_path", source.readString())
                InjectionUtil.setField(UpLoadFiles::class.java, upLoadFiles, "photo", source.readString())
                InjectionUtil.setField(UpLoadFiles::class.java, upLoadFiles, "device_origin_path", source.readString())
                identityMap.put(identity, upLoadFiles)
                upLoadFiles
            }
        }
    }
}
