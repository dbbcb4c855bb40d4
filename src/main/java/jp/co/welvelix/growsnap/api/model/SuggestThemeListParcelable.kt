/*
 * Wraps a SuggestThemeList so it can travel through an Android Parcel; the companion write and
 * read functions do the work. write emits an identity key first, and if the list was already
 * written in this pass only that key is sent. Otherwise it writes the list size, or -1 for a null
 * list, followed by each element through SuggestThemeModel's wrapper, which shares the same
 * IdentityCollection. read consumes values in exactly this order, so the two functions must change
 * together.
 */
package jp.co.welvelix.growsnap.api.model

import android.os.Parcel
import android.os.Parcelable
import org.parceler.IdentityCollection
import org.parceler.InjectionUtil
import org.parceler.ParcelWrapper
import org.parceler.ParcelerRuntimeException

/**
 * SuggestThemeListのParcelerラッパー（Parcelerがクラス名で参照する）
 */
class `SuggestThemeList$$Parcelable`(private val suggestThemeList: SuggestThemeList) : Parcelable, ParcelWrapper<SuggestThemeList> {
    override fun getParcel(): SuggestThemeList {
        return suggestThemeList
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // A fresh IdentityCollection per top-level call means repeated references are shared only
        // within this one parcel write.
        write(suggestThemeList, dest, flags, IdentityCollection());
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField val CREATOR = object : Parcelable.Creator<`SuggestThemeList$$Parcelable`> {
            override fun createFromParcel(source: Parcel): `SuggestThemeList$$Parcelable` {
                return `SuggestThemeList$$Parcelable`(read(source, IdentityCollection()))
            }

            override fun newArray(size: Int): Array<`SuggestThemeList$$Parcelable`?> {
                return arrayOfNulls(size)
            }
        }

        @JvmStatic
        fun write(list: SuggestThemeList, parcel: Parcel, flags: Int, collection: IdentityCollection) {
            val key = collection.getKey(list)
            // The code treats any key other than -1 as an object already written, so the reader
            // resolves it from its own collection.
            if (key != -1) {
                parcel.writeInt(key)
            } else {
                parcel.writeInt(collection.put(list))
                // The property is read reflectively by the name "list", so renaming it in
                // SuggestThemeList breaks this lookup.
                if (InjectionUtil.getField(InjectionUtil.GenericType<ArrayList<SuggestThemeModel>>(), SuggestThemeList::class.java, list, "list") == null) {
                    // A size of -1 marks a null list; read turns any negative size back into null.
                    parcel.writeInt(-1)
                } else {
                    parcel.writeInt(InjectionUtil.getField(InjectionUtil.GenericType<ArrayList<SuggestThemeModel>>(), SuggestThemeList::class.java, list, "list").size)
                    // Elements share the caller's collection, so a model that appears twice is
                    // written in full once and afterwards only as its key.
                    for (element in InjectionUtil.getField(InjectionUtil.GenericType<ArrayList<SuggestThemeModel>>(), SuggestThemeList::class.java, list, "list")) {
                        `SuggestThemeModel$$Parcelable`.write(element, parcel, flags, collection);
                    }
                }
            }
        }

        @JvmStatic
        fun read(parcel: Parcel, collection: IdentityCollection): SuggestThemeList {
            var list: SuggestThemeList
            val key = parcel.readInt()
            if (collection.containsKey(key)) {
                // A key that is reserved but not yet filled means the object is still being built,
                // so following it would loop.
                if (collection.isReserved(key)) {
                    throw ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.")
                }
                list = collection[key]
            } else {
                // The new instance is stored under a reserved slot before its elements are read,
                // and under the parcel's key only at the end.
                val reservation = collection.reserve()
                list = SuggestThemeList()
                collection.put(reservation, list)

                // For example, a size of 3 reads three models in order, while -1 leaves the field
                // null.
                val __listSize = parcel.readInt()
                val __list: ArrayList<SuggestThemeModel>?
                if (__listSize >= 0) {
                    __list = ArrayList(__listSize)
                    for (__element in 0 until __listSize) {
                        __list.add(`SuggestThemeModel$$Parcelable`.read(parcel, collection))
                    }
                } else {
                    __list = null
                }
                // This replaces the default empty list, possibly with null.
                InjectionUtil.setField(SuggestThemeList::class.java, list, "list", __list)

                // Registering under the key read from the parcel lets later occurrences of that
                // key resolve to this same instance.
                collection.put(key, list)
            }
            return list
        }
    }

}
