/*
 * Serializes a SuggestThemeModel into an Android Parcel and rebuilds it, including the code,
 * message and status fields reached through BaseModel. write emits an identity key, then the
 * fields in a fixed order: templateId, thumbUrl, title, personLang, suggestFlg, code, message,
 * status. read consumes values in that same order, so any added, removed or reordered field must
 * be mirrored on both sides. Fields are accessed reflectively by name, and a shared
 * IdentityCollection lets the list wrapper reuse one instance when the same model appears more
 * than once.
 */
package jp.co.welvelix.growsnap.api.model

import android.os.Parcel
import android.os.Parcelable
import org.parceler.IdentityCollection
import org.parceler.InjectionUtil
import org.parceler.ParcelWrapper
import org.parceler.ParcelerRuntimeException

/**
 * SuggestThemeModelのParcelerラッパー（Parcelerがクラス名で参照する）
 */
class `SuggestThemeModel$$Parcelable`(private val suggestThemeModel: SuggestThemeModel) : Parcelable, ParcelWrapper<SuggestThemeModel> {
    override fun getParcel(): SuggestThemeModel {
        return suggestThemeModel
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Each top-level write starts its own IdentityCollection, so deduplication spans only this
        // parcel.
        write(suggestThemeModel, dest, flags, IdentityCollection());
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField val CREATOR = object : Parcelable.Creator<`SuggestThemeModel$$Parcelable`> {
            override fun createFromParcel(source: Parcel): `SuggestThemeModel$$Parcelable` {
                return `SuggestThemeModel$$Parcelable`(read(source, IdentityCollection()))
            }

            override fun newArray(size: Int): Array<`SuggestThemeModel$$Parcelable`?> {
                return arrayOfNulls(size)
            }
        }

        @JvmStatic
        fun write(suggestThemeModel: SuggestThemeModel, parcel: Parcel, flags: Int, collection: IdentityCollection) {
            val key = collection.getKey(suggestThemeModel)
            // An object already written in this pass is sent only as its key.
            if (key != -1) {
                parcel.writeInt(key)
            } else {
                parcel.writeInt(collection.put(suggestThemeModel))
                // A nullable Int is written as a marker and then a value: null gives just -1,
                // while 42 gives 1 then 42.
                if (InjectionUtil.getField(Integer::class.java, SuggestThemeModel::class.java, suggestThemeModel, "templateId") == null) {
                    parcel.writeInt(-1)
                } else {
                    parcel.writeInt(1)
                    parcel.writeInt(InjectionUtil.getField(Integer::class.java, SuggestThemeModel::class.java, suggestThemeModel, "templateId").toInt())
                }
                // Parcel.writeString accepts null, so the nullable strings need no marker.
                parcel.writeString(InjectionUtil.getField(String::class.java, SuggestThemeModel::class.java, suggestThemeModel, "thumbUrl"))
                parcel.writeString(InjectionUtil.getField(String::class.java, SuggestThemeModel::class.java, suggestThemeModel, "title"))
                parcel.writeString(InjectionUtil.getField(String::class.java, SuggestThemeModel::class.java, suggestThemeModel, "personLang"))
                // The Boolean is stored as 1 or 0.
                parcel.writeInt(if (InjectionUtil.getField(Boolean::class.java, SuggestThemeModel::class.java, suggestThemeModel, "suggestFlg")) 1 else 0)
                // These fields are looked up against BaseModel rather than SuggestThemeModel.
                parcel.writeString(InjectionUtil.getField(String::class.java, BaseModel::class.java, suggestThemeModel, "code"))
                parcel.writeString(InjectionUtil.getField(String::class.java, BaseModel::class.java, suggestThemeModel, "message"))
                // status uses the same -1 or 1-plus-value scheme as templateId.
                if (InjectionUtil.getField(Integer::class.java, BaseModel::class.java, suggestThemeModel, "status") == null) {
                    parcel.writeInt(-1)
                } else {
                    parcel.writeInt(1)
                    parcel.writeInt(InjectionUtil.getField(Integer::class.java, BaseModel::class.java, suggestThemeModel, "status").toInt())
                }
            }
        }

        @JvmStatic
        fun read(parcel: Parcel, collection: IdentityCollection): SuggestThemeModel {
            val suggestThemeModel: SuggestThemeModel
            val key = parcel.readInt()
            if (collection.containsKey(key)) {
                // A reserved key that is not yet filled means the object refers back to itself
                // while being built.
                if (collection.isReserved(key)) {
                    throw ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.")
                }
                suggestThemeModel = collection[key]
            } else {
                // The empty instance is stored under a reserved slot before any fields are read.
                val reservation = collection.reserve()
                suggestThemeModel = SuggestThemeModel()
                collection.put(reservation, suggestThemeModel)

                val __templateId: Int?
                if (parcel.readInt() >= 0) {
                    __templateId = parcel.readInt()
                } else {
                    __templateId = null
                }
                InjectionUtil.setField(SuggestThemeModel::class.java, suggestThemeModel, "templateId", __templateId)
                InjectionUtil.setField(SuggestThemeModel::class.java, suggestThemeModel, "thumbUrl", parcel.readString())
                InjectionUtil.setField(SuggestThemeModel::class.java, suggestThemeModel, "title", parcel.readString())
                InjectionUtil.setField(SuggestThemeModel::class.java, suggestThemeModel, "personLang", parcel.readString())
                // Any stored value other than 1 becomes false.
                val __suggestFlg = parcel.readInt() == 1
                InjectionUtil.setField(SuggestThemeModel::class.java, suggestThemeModel, "suggestFlg", __suggestFlg)
                InjectionUtil.setField(BaseModel::class.java, suggestThemeModel, "code", parcel.readString())
                InjectionUtil.setField(BaseModel::class.java, suggestThemeModel, "message", parcel.readString())

                val __status: Int?
                if (parcel.readInt() >= 0) {
                    __status = parcel.readInt()
                } else {
                    __status = null
                }
                InjectionUtil.setField(BaseModel::class.java, suggestThemeModel, "status", __status)

                // Registering under the parcel's key lets later key-only entries return this same
                // instance.
                collection.put(key, suggestThemeModel)
            }
            return suggestThemeModel
        }
    }

}
