/*
 * Lets a GrowsnapShareReactionStateModel travel through an Android Parcel, reading and writing its
 * fields by reflection through Parceler's InjectionUtil. write and read walk the same order:
 * identity key, reactionType, reactionStatus, code, message, status, so changing one side needs
 * the same change on the other. An IdentityCollection shared over one pass lets a model already
 * seen be written as a bare key. CREATOR rebuilds the wrapper through read, and getParcel returns
 * the wrapped model.
 */
package jp.co.welvelix.growsnap.api.model

import android.os.Parcel
import android.os.Parcelable

import org.parceler.IdentityCollection
import org.parceler.InjectionUtil
import org.parceler.ParcelWrapper
import org.parceler.ParcelerRuntimeException

class `GrowsnapShareReactionStateModel$$Parcelable`(
        private val growsnapShareReactionStateModel: GrowsnapShareReactionStateModel
) : Parcelable, ParcelWrapper<GrowsnapShareReactionStateModel> {

    override fun getParcel(): GrowsnapShareReactionStateModel {
        return growsnapShareReactionStateModel
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Each parcel write starts a fresh IdentityCollection, so keys are shared only within this
        // one call.
        write(growsnapShareReactionStateModel, dest, flags, IdentityCollection())
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<`GrowsnapShareReactionStateModel$$Parcelable`> = object : Parcelable.Creator<`GrowsnapShareReactionStateModel$$Parcelable`> {
            override fun createFromParcel(source: Parcel): `GrowsnapShareReactionStateModel$$Parcelable` {
                // Mirrors writeToParcel with its own fresh IdentityCollection.
                return `GrowsnapShareReactionStateModel$$Parcelable`(`GrowsnapShareReactionStateModel$$Parcelable`.read(source, IdentityCollection()))
            }

            override fun newArray(size: Int): Array<`GrowsnapShareReactionStateModel$$Parcelable`?> {
                return arrayOfNulls(size)
            }
        }

        @JvmStatic
        fun read(parcel: Parcel, identityCollection: IdentityCollection): GrowsnapShareReactionStateModel {
            // The first int is the key the writer assigned; if it is already known, this model was
            // read earlier in the pass.
            val reference = parcel.readInt()
            if (identityCollection.containsKey(reference)) {
                // A key that is only reserved points to an instance still being built, so the loop
                // cannot be resolved.
                if (identityCollection.isReserved(reference)) {
                    throw ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using ${"@ParcelConstructor"} or ${"@ParcelFactory"}.")
                }
                return identityCollection.get(reference) as GrowsnapShareReactionStateModel
            } else {
                // Register the empty instance under a reserved slot before reading any fields.
                val reserve = identityCollection.reserve()
                val growsnapShareReactionStateModel = GrowsnapShareReactionStateModel()
                identityCollection.put(reserve, growsnapShareReactionStateModel)
                var `fieldReactionType$$0`: Int? = null
                // Nullable ints carry a marker: -1 means null, and anything else is followed by
                // the value, so 1 then 3 gives reactionType 3.
                if (parcel.readInt() >= 0) {
                    `fieldReactionType$$0` = parcel.readInt()
                }
                InjectionUtil.setField(GrowsnapShareReactionStateModel::class.java, growsnapShareReactionStateModel, "reactionType", `fieldReactionType$$0`)
                // Only 1 reads as true.
                val `fieldReactionStatus$$1` = parcel.readInt() == 1
                InjectionUtil.setField(GrowsnapShareReactionStateModel::class.java, growsnapShareReactionStateModel, "reactionStatus", `fieldReactionStatus$$1`)
                // code and message are declared on BaseModel, so reflection targets that class.
                InjectionUtil.setField(BaseModel::class.java, growsnapShareReactionStateModel, "code", parcel.readString())
                InjectionUtil.setField(BaseModel::class.java, growsnapShareReactionStateModel, "message", parcel.readString())
                var `fieldStatus$$2`: Int? = null
                if (parcel.readInt() >= 0) {
                    `fieldStatus$$2` = parcel.readInt()
                }
                InjectionUtil.setField(BaseModel::class.java, growsnapShareReactionStateModel, "status", `fieldStatus$$2`)
                // Also store it under the writer's key so later references in the same pass
                // resolve to this instance.
                identityCollection.put(reference, growsnapShareReactionStateModel)
                return growsnapShareReactionStateModel
            }
        }

        @JvmStatic
        fun write(growsnapShareReactionStateModel: GrowsnapShareReactionStateModel, parcel: Parcel, n: Int, identityCollection: IdentityCollection) {
            // getKey returns -1 for a model not yet written in this pass; otherwise only its key
            // goes out.
            val reference = identityCollection.getKey(growsnapShareReactionStateModel)
            if (reference != -1) {
                parcel.writeInt(reference)
            } else {
                // put assigns a new key, written first so read can match it.
                parcel.writeInt(identityCollection.put(growsnapShareReactionStateModel))
                // A null writes -1 alone; a value writes 1 and then the int, as read expects.
                if (InjectionUtil.getField(Int::class.javaObjectType, GrowsnapShareReactionStateModel::class.java, growsnapShareReactionStateModel, "reactionType") == null) {
                    parcel.writeInt(-1)
                } else {
                    parcel.writeInt(1)
                    parcel.writeInt(InjectionUtil.getField(Int::class.javaObjectType, GrowsnapShareReactionStateModel::class.java, growsnapShareReactionStateModel, "reactionType") as Int)
                }
                // Booleans travel as ints, with true as 1 and false as 0.
                var fieldReactionStatus = if (InjectionUtil.getField(Boolean::class.java, GrowsnapShareReactionStateModel::class.java, growsnapShareReactionStateModel, "reactionStatus") as Boolean) 1 else 0
                parcel.writeInt(fieldReactionStatus)
                // writeString accepts null, so code and message need no marker.
                parcel.writeString(InjectionUtil.getField(String::class.java, BaseModel::class.java, growsnapShareReactionStateModel, "code"))
                parcel.writeString(InjectionUtil.getField(String::class.java, BaseModel::class.java, growsnapShareReactionStateModel, "message"))
                // status uses the same -1/1 marker scheme as reactionType.
                if (InjectionUtil.getField(Int::class.javaObjectType, BaseModel::class.java, growsnapShareReactionStateModel, "status") == null) {
                    parcel.writeInt(-1)
                } else {
                    parcel.writeInt(1)
                    parcel.writeInt(InjectionUtil.getField(Int::class.javaObjectType, BaseModel::class.java, growsnapShareReactionStateModel, "status") as Int)
                }
            }
        }
    }
}
