/*
 * Lets a GrowsnapShareAccountModel travel through an Android Parcel by wrapping it as a
 * Parcelable. write and read walk the model's eleven fields in one fixed order, reaching them
 * through InjectionUtil reflection. An IdentityCollection maps each instance to an integer key, so
 * an instance already written is sent only as its key. Each nullable Int is preceded by a marker
 * int: -1 for null, or 1 followed by the value. writeToParcel calls write and CREATOR calls read,
 * so the write order and the read order must stay identical.
 */
package jp.co.welvelix.growsnap.api.model

import android.os.Parcel
import android.os.Parcelable

import org.parceler.IdentityCollection
import org.parceler.InjectionUtil
import org.parceler.ParcelWrapper
import org.parceler.ParcelerRuntimeException

// Parceler looks this class up by its name
open class `GrowsnapShareAccountModel$$Parcelable`(private val model: GrowsnapShareAccountModel) :
    Parcelable, ParcelWrapper<GrowsnapShareAccountModel> {

    companion object {
        @JvmField val CREATOR = object: Parcelable.Creator<`GrowsnapShareAccountModel$$Parcelable`> {
            override fun createFromParcel(source: Parcel): `GrowsnapShareAccountModel$$Parcelable` {
                // Each parcel starts with a fresh IdentityCollection, matching writeToParcel, so
                // the keys read here line up with the keys written there.
                return `GrowsnapShareAccountModel$$Parcelable`(read(source, IdentityCollection()))
            }

            override fun newArray(size: Int): Array<`GrowsnapShareAccountModel$$Parcelable`?> {
                // Returns an array of null slots for the caller to fill.
                return arrayOfNulls(size)
            }

        }
        /**
         * Used internally by serialization code
         */
        @JvmStatic fun write(`object`: GrowsnapShareAccountModel, dest: Parcel, flags: Int, collection: IdentityCollection) {
            // A key other than -1 means this instance was already written through this collection.
            // Only that key is emitted, and read resolves it back to the same object.
            val entityKey = collection.getKey(`object`)
            if (entityKey != -1) {
                dest.writeInt(entityKey)
                return
            }
            run {
                // put registers the instance and returns its new key. The key is written before
                // any field so that read can tell a first occurrence from a repeat.
                dest.writeInt(collection.put(`object`))

                run {
                    // Fields are reached by property name through reflection. Renaming a property
                    // in GrowsnapShareAccountModel without updating these strings breaks both
                    // write and read.
                    val fieldVal_updateDate = InjectionUtil.getField(String::class.java, GrowsnapShareAccountModel::class.java, `object`, "updateDate")
                    // Parcel.writeString accepts null, and readString returns it, so String fields
                    // need no marker.
                    dest.writeString(fieldVal_updateDate)

                    // Int::class.java is the primitive int type, used for the non-null ids. The
                    // nullable flags below use javaObjectType, the boxed Integer.
                    val fieldVal_accountShareId = InjectionUtil.getField<Int>(Int::class.java, GrowsnapShareAccountModel::class.java, `object`, "accountShareId")
                    dest.writeInt(fieldVal_accountShareId)

                    val fieldVal_approvalFlg = InjectionUtil.getField<Int>(Int::class.javaObjectType, GrowsnapShareAccountModel::class.java, `object`, "approvalFlg")
                    // For example, an approvalFlg of 3 writes the ints 1 and 3, while a null
                    // approvalFlg writes -1 alone.
                    if (fieldVal_approvalFlg == null) {
                        dest.writeInt(-1)
                    } else {
                        dest.writeInt(1)
                        dest.writeInt(fieldVal_approvalFlg)
                    }

                    val fieldVal_name = InjectionUtil.getField(String::class.java, GrowsnapShareAccountModel::class.java, `object`, "name")
                    dest.writeString(fieldVal_name)

                    val fieldVal_deleteFlg = InjectionUtil.getField<Int>(Int::class.javaObjectType, GrowsnapShareAccountModel::class.java, `object`, "deleteFlg")
                    if (fieldVal_deleteFlg == null) {
                        dest.writeInt(-1)
                    } else {
                        dest.writeInt(1)
                        dest.writeInt(fieldVal_deleteFlg)
                    }

                    val fieldVal_shareFlg = InjectionUtil.getField<Int>(Int::class.javaObjectType, GrowsnapShareAccountModel::class.java, `object`, "shareFlg")
                    if (fieldVal_shareFlg == null) {
                        dest.writeInt(-1)
                    } else {
                        dest.writeInt(1)
                        dest.writeInt(fieldVal_shareFlg)
                    }

                    val fieldVal_sendFlg = InjectionUtil.getField<Int>(Int::class.javaObjectType, GrowsnapShareAccountModel::class.java, `object`, "sendFlg")
                    if (fieldVal_sendFlg == null) {
                        dest.writeInt(-1)
                    } else {
                        dest.writeInt(1)
                        dest.writeInt(fieldVal_sendFlg)
                    }

                    // Every field from here to the end must keep exactly the position that read
                    // expects.
                    val fieldVal_accountListId = InjectionUtil.getField<Int>(Int::class.java, GrowsnapShareAccountModel::class.java, `object`, "accountListId")
                    dest.writeInt(fieldVal_accountListId)

                    val fieldVal_connectAccountListId = InjectionUtil.getField<Int>(Int::class.java, GrowsnapShareAccountModel::class.java, `object`, "connectAccountListId")
                    dest.writeInt(fieldVal_connectAccountListId)

                    val fieldVal_registerDate = InjectionUtil.getField(String::class.java, GrowsnapShareAccountModel::class.java, `object`, "registerDate")
                    dest.writeString(fieldVal_registerDate)

                    val fieldVal_deleteDate = InjectionUtil.getField(String::class.java, GrowsnapShareAccountModel::class.java, `object`, "deleteDate")
                    dest.writeString(fieldVal_deleteDate)
                }
            }
        }

        /**
         * Used internally by deserialization code
         */
        @JvmStatic fun read(dest: Parcel, collection: IdentityCollection): GrowsnapShareAccountModel {
            // The first int is the identity key that write emitted.
            val key = dest.readInt()
            // A known key means this instance was read earlier in the same parcel. The existing
            // object is returned, so shared references come back as one object.
            if (collection.containsKey(key)) {
                // A key that is only reserved points at an object whose reading has not finished,
                // so reading stops with an exception.
                if (collection.isReserved(key)) {
                    throw ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.")
                }
                return collection.get<GrowsnapShareAccountModel>(key)
            }
            // The new instance is stored under a reserved slot before its fields are read. Once it
            // is complete, it is also stored under its parcel key.
            val reservation = collection.reserve()
            val result = GrowsnapShareAccountModel()
            collection.put(reservation, result)
            // The values are collected into locals first and set on result only after every read
            // has finished.
            var __updateDate: String?
            var __accountShareId: Int
            var __approvalFlg: Int?
            var __name: String?
            var __deleteFlg: Int?
            var __shareFlg: Int?
            var __sendFlg: Int?
            var __accountListId: Int
            var __connectAccountListId: Int
            var __registerDate: String?
            var __deleteDate: String?
            run {
                __updateDate = dest.readString()
                __accountShareId = dest.readInt()
                run {
                    val flag = dest.readInt()
                    // Any negative marker means null. Otherwise the next int holds the value,
                    // which mirrors the -1 and 1 markers that write emits.
                    if (flag < 0) {
                        __approvalFlg = null
                    } else {
                        __approvalFlg = dest.readInt()
                    }
                }
                __name = dest.readString()
                run {
                    val flag = dest.readInt()
                    if (flag < 0) {
                        __deleteFlg = null
                    } else {
                        __deleteFlg = dest.readInt()
                    }
                }
                run {
                    val flag = dest.readInt()
                    if (flag < 0) {
                        __shareFlg = null
                    } else {
                        __shareFlg = dest.readInt()
                    }
                }
                run {
                    val flag = dest.readInt()
                    if (flag < 0) {
                        __sendFlg = null
                    } else {
                        __sendFlg = dest.readInt()
                    }
                }
                __accountListId = dest.readInt()
                __connectAccountListId = dest.readInt()
                __registerDate = dest.readString()
                __deleteDate = dest.readString()
            }
            run {
                // setField assigns each value by property name through reflection, in the same
                // field order as the reads.
                InjectionUtil.setField(GrowsnapShareAccountModel::class.java, result, "updateDate", __updateDate)
                InjectionUtil.setField(GrowsnapShareAccountModel::class.java, result, "accountShareId", __accountShareId)
                InjectionUtil.setField(GrowsnapShareAccountModel::class.java, result, "approvalFlg", __approvalFlg)
                InjectionUtil.setField(GrowsnapShareAccountModel::class.java, result, "name", __name)
                InjectionUtil.setField(GrowsnapShareAccountModel::class.java, result, "deleteFlg", __deleteFlg)
                InjectionUtil.setField(GrowsnapShareAccountModel::class.java, result, "shareFlg", __shareFlg)
                InjectionUtil.setField(GrowsnapShareAccountModel::class.java, result, "sendFlg", __sendFlg)
                InjectionUtil.setField(GrowsnapShareAccountModel::class.java, result, "accountListId", __accountListId)
                InjectionUtil.setField(GrowsnapShareAccountModel::class.java, result, "connectAccountListId", __connectAccountListId)
                InjectionUtil.setField(GrowsnapShareAccountModel::class.java, result, "registerDate", __registerDate)
                InjectionUtil.setField(GrowsnapShareAccountModel::class.java, result, "deleteDate", __deleteDate)
            }
            // From here on, any later occurrence of the same key returns this instance.
            collection.put(key, result)
            return result
        }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Each call uses a fresh IdentityCollection, so keys start anew for every parcel written.
        write(model, dest, flags, IdentityCollection())
    }

    override fun getParcel(): GrowsnapShareAccountModel {
        // Returns the wrapped instance itself.
        return model
    }

    override fun describeContents(): Int {
        // Returning 0 declares that the contents hold no file descriptors.
        return 0
    }
}
