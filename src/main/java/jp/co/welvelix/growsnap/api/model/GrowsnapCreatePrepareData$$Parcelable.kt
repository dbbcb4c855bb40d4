/*
 * Wraps a GrowsnapCreatePrepareData so it can travel through an Android Parcel. writeToParcel and
 * CREATOR both hand off to the static write and read methods. Each of those gets a fresh
 * IdentityCollection, so an instance seen earlier in the same call is written as just its integer
 * key. Fields are reached by reflection through InjectionUtil, always in one fixed order:
 * themeTitle, calendarId, selectedGalleryIdList, themeId, themePath, commonCalendarId, personLang,
 * type, selectedGalleryPathList, selectedGalleryDateList. read must consume exactly the sequence
 * that write produced, so any field change has to be made in both methods in the same position.
 */
package jp.co.welvelix.growsnap.api.model

import android.os.Parcel
import android.os.Parcelable
import org.parceler.IdentityCollection
import org.parceler.InjectionUtil
import org.parceler.ParcelWrapper
import org.parceler.ParcelerRuntimeException

/**
 * Holds the wrapped instance for its lifetime; the same object is written out and returned by
 * getParcel.
 */
class `GrowsnapCreatePrepareData$$Parcelable`
    (private val data: GrowsnapCreatePrepareData) : Parcelable, ParcelWrapper<GrowsnapCreatePrepareData> {

    // Returns the wrapped object as it is, which lets Parceler unwrap the value after it has been
    // read back through CREATOR.
    override fun getParcel(): GrowsnapCreatePrepareData {
        return data
    }

    override fun describeContents(): Int {
        return 0
    }

    // Starts a new IdentityCollection per call, so shared references are only collapsed within
    // this one write.
    override fun writeToParcel(parcel: Parcel, i: Int) {
        write(data, parcel, i, IdentityCollection())
    }

    companion object {
        /**
         * Used in two ways: as the "not registered yet" answer compared against identity.getKey,
         * and as the stream marker for a null Int or a null list.
         */
        private const val NULL = -1
        /**
         * Written before a present Int value; read only checks for a negative number, so any
         * non-negative flag would mean "present".
         */
        private const val NOT_NULL = 1

        @JvmField
        val CREATOR = object : Parcelable.Creator<`GrowsnapCreatePrepareData$$Parcelable`> {
            override fun createFromParcel(parcel: Parcel): `GrowsnapCreatePrepareData$$Parcelable` {
                // Uses a fresh IdentityCollection, matching the fresh one used in writeToParcel,
                // so keys from the stream resolve only within this read.
                return `GrowsnapCreatePrepareData$$Parcelable`(read(parcel, IdentityCollection()))
            }

            override fun newArray(i: Int): Array<`GrowsnapCreatePrepareData$$Parcelable`?> {
                return arrayOfNulls(i)
            }
        }

        @JvmStatic
        fun write(data: GrowsnapCreatePrepareData, parcel: Parcel,
                  flags: Int, identity: IdentityCollection) {
            // A key other than NULL means this same instance was already written earlier in this
            // pass.
            val identityKey = identity.getKey(data)
            if (identityKey != NULL) {
                // A repeat reference writes only its key and no fields; read resolves it through
                // identity.get.
                parcel.writeInt(identityKey)
            } else {
                // The instance is registered before its fields are written, so a reference back to
                // it from inside would become a key rather than endless recursion.
                val key = identity.put(data)
                parcel.writeInt(key)
                // Strings go straight to writeString, which can also write null; read pairs this
                // with readString.
                parcel.writeString(InjectionUtil.getField(String::class.java,
                    GrowsnapCreatePrepareData::class.java, data, "themeTitle"))
                // A nullable Int is written as a flag and then the value. For example, calendarId
                // = 7 writes 1 and 7, while null writes only -1.
                if (InjectionUtil.getField(Int::class.javaObjectType,
                        GrowsnapCreatePrepareData::class.java, data, "calendarId") == null) {
                    parcel.writeInt(NULL)
                } else {
                    parcel.writeInt(NOT_NULL)
                    parcel.writeInt(InjectionUtil.getField(Int::class.javaObjectType,
                        GrowsnapCreatePrepareData::class.java, data, "calendarId").toInt())
                }
                if (InjectionUtil.getField(InjectionUtil.GenericType<ArrayList<String>>(),
                        GrowsnapCreatePrepareData::class.java, data, "selectedGalleryIdList") == null) {
                    parcel.writeInt(NULL)
                } else {
                    // A list is written as its size followed by each element, with -1 alone for
                    // null. For example, ["a","b"] writes 2, "a", "b", and an empty list writes 0,
                    // which reads back as an empty list rather than null.
                    parcel.writeInt(InjectionUtil.getField(InjectionUtil.GenericType<ArrayList<String>>(),
                        GrowsnapCreatePrepareData::class.java, data, "selectedGalleryIdList").size)
                    for (subitem in InjectionUtil.getField(InjectionUtil.GenericType<ArrayList<String>>(),
                        GrowsnapCreatePrepareData::class.java, data, "selectedGalleryIdList")) {
                        parcel.writeString(subitem)
                    }
                }
                if (InjectionUtil.getField(Int::class.javaObjectType,
                        GrowsnapCreatePrepareData::class.java, data, "themeId") == null) {
                    parcel.writeInt(NULL)
                } else {
                    parcel.writeInt(NOT_NULL)
                    parcel.writeInt(InjectionUtil.getField(Int::class.javaObjectType,
                        GrowsnapCreatePrepareData::class.java, data, "themeId").toInt())
                }
                parcel.writeString(InjectionUtil.getField(String::class.java,
                    GrowsnapCreatePrepareData::class.java, data, "themePath"))
                if (InjectionUtil.getField(Int::class.javaObjectType,
                        GrowsnapCreatePrepareData::class.java, data, "commonCalendarId") == null) {
                    parcel.writeInt(NULL)
                } else {
                    parcel.writeInt(NOT_NULL)
                    parcel.writeInt(InjectionUtil.getField(Int::class.javaObjectType,
                        GrowsnapCreatePrepareData::class.java, data, "commonCalendarId").toInt())
                }
                parcel.writeString(InjectionUtil.getField(String::class.java,
                    GrowsnapCreatePrepareData::class.java, data, "personLang"))
                if (InjectionUtil.getField(Int::class.javaObjectType,
                        GrowsnapCreatePrepareData::class.java, data, "type") == null) {
                    parcel.writeInt(NULL)
                } else {
                    parcel.writeInt(NOT_NULL)
                    parcel.writeInt(InjectionUtil.getField(Int::class.javaObjectType,
                        GrowsnapCreatePrepareData::class.java, data, "type").toInt())
                }
                if (InjectionUtil.getField(InjectionUtil.GenericType<ArrayList<String>>(),
                        GrowsnapCreatePrepareData::class.java, data, "selectedGalleryPathList") == null) {
                    parcel.writeInt(NULL)
                } else {
                    parcel.writeInt(InjectionUtil.getField(InjectionUtil.GenericType<ArrayList<String>>(),
                        GrowsnapCreatePrepareData::class.java, data, "selectedGalleryPathList").size)
                    for (subitem in InjectionUtil.getField(InjectionUtil.GenericType<ArrayList<String>>(),
                        GrowsnapCreatePrepareData::class.java, data, "selectedGalleryPathList")) {
                        parcel.writeString(subitem)
                    }
                }
                if (InjectionUtil.getField(InjectionUtil.GenericType<ArrayList<String>>(),
                        GrowsnapCreatePrepareData::class.java, data, "selectedGalleryDateList") == null) {
                    parcel.writeInt(NULL)
                } else {
                    parcel.writeInt(InjectionUtil.getField(InjectionUtil.GenericType<ArrayList<String>>(),
                        GrowsnapCreatePrepareData::class.java, data, "selectedGalleryDateList").size)
                    for (subitem in InjectionUtil.getField(InjectionUtil.GenericType<ArrayList<String>>(),
                        GrowsnapCreatePrepareData::class.java, data, "selectedGalleryDateList")) {
                        parcel.writeString(subitem)
                    }
                }
            }
        }

        @JvmStatic
        fun read(parcel: Parcel, identity: IdentityCollection): GrowsnapCreatePrepareData {
            // This is the identity key that write put first, either for a repeat reference or for
            // a new instance whose fields follow.
            val key = parcel.readInt()
            return if (identity.containsKey(key)) {
                // A key that is reserved but not yet filled means the object is still being built,
                // so a reference to it here is a cycle that cannot be resolved.
                if (identity.isReserved(key)) {
                    throw ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.")
                } else {
                    // Returns the instance already built for this key, so an object shared in the
                    // written graph stays shared after reading.
                    identity.get(key) as GrowsnapCreatePrepareData
                }
            } else {
                // Reserves a slot and fills it before reading any fields, so a nested reference
                // reaching this key gets the object instead of recursing.
                val realKey = identity.reserve()
                // Relies on the no-argument constructor that the data class gets from having every
                // parameter default to null.
                val data = GrowsnapCreatePrepareData()
                identity.put(realKey, data)
                // The reads below must follow the same field order as write, or every later value
                // shifts into the wrong field.
                InjectionUtil.setField(GrowsnapCreatePrepareData::class.java, data, "themeTitle", parcel.readString())
                // Consumes the flag; any negative value means null and no value follows, otherwise
                // the next int is the value.
                if (parcel.readInt() < 0) {
                    InjectionUtil.setField(GrowsnapCreatePrepareData::class.java, data, "calendarId", null)
                } else {
                    InjectionUtil.setField(GrowsnapCreatePrepareData::class.java, data, "calendarId", parcel.readInt())
                }
                // A negative size means the list was null; a size of 0 gives an empty list.
                val idListSize = parcel.readInt()
                if (idListSize < 0) {
                    InjectionUtil.setField(GrowsnapCreatePrepareData::class.java, data, "selectedGalleryIdList", null)
                } else {
                    var i1 = 0
                    // The capacity is preset from the stored size, and each readString result is
                    // added as it is, including null.
                    val subitemlist = ArrayList<String?>(idListSize)
                    while (i1 < idListSize) {
                        subitemlist.add(parcel.readString())
                        i1++
                    }
                    InjectionUtil.setField(GrowsnapCreatePrepareData::class.java, data, "selectedGalleryIdList",
                        subitemlist)
                }
                if (parcel.readInt() < 0) {
                    InjectionUtil.setField(GrowsnapCreatePrepareData::class.java, data, "themeId", null)
                } else {
                    InjectionUtil.setField(GrowsnapCreatePrepareData::class.java, data, "themeId", parcel.readInt())
                }
                // themePath comes after themeId here, mirroring its position in write.
                InjectionUtil.setField(GrowsnapCreatePrepareData::class.java, data, "themePath", parcel.readString())
                if (parcel.readInt() < 0) {
                    InjectionUtil.setField(GrowsnapCreatePrepareData::class.java, data, "commonCalendarId", null)
                } else {
                    InjectionUtil.setField(GrowsnapCreatePrepareData::class.java, data, "commonCalendarId", parcel.readInt())
                }
                InjectionUtil.setField(GrowsnapCreatePrepareData::class.java, data, "personLang", parcel.readString())
                if (parcel.readInt() < 0) {
                    InjectionUtil.setField(GrowsnapCreatePrepareData::class.java, data, "type", null)
                } else {
                    InjectionUtil.setField(GrowsnapCreatePrepareData::class.java, data, "type", parcel.readInt())
                }
                // The path list comes after type, mirroring write.
                val pathListSize = parcel.readInt()
                if (pathListSize < 0) {
                    InjectionUtil.setField(GrowsnapCreatePrepareData::class.java, data, "selectedGalleryPathList", null)
                } else {
                    var i1 = 0
                    val subitemlist = ArrayList<String?>(pathListSize)
                    while (i1 < pathListSize) {
                        subitemlist.add(parcel.readString())
                        i1++
                    }
                    InjectionUtil.setField(GrowsnapCreatePrepareData::class.java, data, "selectedGalleryPathList",
                        subitemlist)
                }
                // The date list is the last item of the stream for this object.
                val dateListSize = parcel.readInt()
                if (dateListSize < 0) {
                    InjectionUtil.setField(GrowsnapCreatePrepareData::class.java, data, "selectedGalleryDateList", null)
                } else {
                    var i1 = 0
                    val subitemlist = ArrayList<String?>(dateListSize)
                    while (i1 < dateListSize) {
                        subitemlist.add(parcel.readString())
                        i1++
                    }
                    InjectionUtil.setField(GrowsnapCreatePrepareData::class.java, data, "selectedGalleryDateList",
                        subitemlist)
                }
                // Also stores the object under the key from the stream, so later repeat references
                // carrying that key resolve to this object.
                identity.put(key, data)
                data
            }
        }
    }

}
