/*
 * Flattens a GrowsnapModelPartial into an Android Parcel and rebuilds it, so the model can be
 * passed wherever a Parcelable is required. write and read handle every field in one fixed order,
 * and that order is the only thing that tells the two sides apart, so both must change together.
 * They share an IdentityCollection for one pass: write emits the object's identity key first, and
 * read uses that key to return an instance it has already built instead of decoding it twice.
 * Nested UpLoadFiles entries go through the same collection via their own wrapper.
 */
package jp.co.welvelix.growsnap.api.model

import android.os.Parcel
import android.os.Parcelable
import org.parceler.IdentityCollection
import org.parceler.InjectionUtil
import org.parceler.MapsUtil
import org.parceler.ParcelWrapper
import org.parceler.ParcelerRuntimeException

/**
 * Holds the model to send, possibly null, and exposes it back through getParcel; all field
 * encoding is delegated to the companion's write and read.
 */
class `GrowsnapModelPartial$$Parcelable`(private val growsnapModelPartialParcel: GrowsnapModelPartial?) : Parcelable, ParcelWrapper<GrowsnapModelPartial> {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A fresh IdentityCollection per top-level write means keys are only meaningful within
        // this one parcel.
        write(growsnapModelPartialParcel, parcel, flags, IdentityCollection())
    }

    override fun describeContents(): Int {
        // Zero reports that the flattened data carries no file descriptors, which holds because
        // write only emits ints, floats and strings.
        return 0
    }

    override fun getParcel(): GrowsnapModelPartial? {
        // Returns the same instance the wrapper was built with, or the one read builds after
        // unparceling.
        return growsnapModelPartialParcel
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<`GrowsnapModelPartial$$Parcelable`> = object: Parcelable.Creator<`GrowsnapModelPartial$$Parcelable`> {
            override fun createFromParcel(parcel: Parcel): `GrowsnapModelPartial$$Parcelable` {
                // Starts its own IdentityCollection, matching the fresh one used by writeToParcel,
                // so keys written in one pass are decoded in the same numbering.
                return `GrowsnapModelPartial$$Parcelable`(read(parcel, IdentityCollection()));
            }

            override fun newArray(size: Int): Array<`GrowsnapModelPartial$$Parcelable`?> {
                // Slots start as null, which is what the Creator contract expects for newArray.
                return arrayOfNulls(size);
            }

        }

        /**
         * Decodes one model starting at the parcel's current position, consuming exactly what
         * write produced and in the same field order; a shifted or missing field misaligns every
         * read after it.
         */
        @JvmStatic
        fun read(parcel: Parcel, identityMap: IdentityCollection): GrowsnapModelPartial {
            // The first int is the identity key write emitted ahead of the fields.
            val value = parcel.readInt()
            // A key already in the map means this object was decoded earlier in this pass, so no
            // field data follows it in the parcel.
            if(identityMap.containsKey(value)) {
                // A reserved key is one whose object is still being built, so a reference back to
                // it cannot be resolved here and decoding stops with an exception.
                if(identityMap.isReserved(value)) {
                    throw ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
                }
                return identityMap.get(value) as GrowsnapModelPartial;
            } else {
                // The instance is created empty and registered before any field is read, so nested
                // reads that meet a reference back to it, such as those for upload_files, can
                // obtain this same object.
                val key = identityMap.reserve()
                val growsnapModelPartial = GrowsnapModelPartial()
                identityMap.put(key, growsnapModelPartial)
                // Fields are assigned by name through reflection, so a renamed property in
                // GrowsnapModelPartial breaks this call; Parcel.readString returns null where
                // write stored a null string.
                InjectionUtil.setField(GrowsnapModelPartial::class.java, growsnapModelPartial, "end_date", parcel.readString())
                InjectionUtil.setField(GrowsnapModelPartial::class.java, growsnapModelPartial, "movie", parcel.readString())
                InjectionUtil.setField(GrowsnapModelPartial::class.java, growsnapModelPartial, "print_age", parcel.readString())
                // A negative count encodes a null list, and zero gives an empty list, so null and
                // empty stay distinct after a round trip.
                val tagIdSize = parcel.readInt()
                val tagIds: ArrayList<Int?>?
                if(tagIdSize < 0) {
                    tagIds = null
                } else {
                    val list = ArrayList<Int?>(tagIdSize)
                    var i = 0
                    while (i < tagIdSize) {
                        // Each element carries its own marker: a negative marker means null,
                        // otherwise the value follows. Example: [5, null] is stored as 2, 1, 5,
                        // -1, and reading 1 then 5 and then -1 rebuilds [5, null].
                        val tagId: Int? = if(parcel.readInt() < 0) null else parcel.readInt()
                        list.add(tagId)
                        ++i
                    }
                    tagIds = list
                }
                InjectionUtil.setField(GrowsnapModelPartial::class.java, growsnapModelPartial, "account_tag_id", tagIds)
                // type is a primitive int, so write stores it with no null marker and it is read
                // directly.
                InjectionUtil.setField(GrowsnapModelPartial::class.java, growsnapModelPartial, "type", parcel.readInt())
                InjectionUtil.setField(GrowsnapModelPartial::class.java, growsnapModelPartial, "title", parcel.readString())
                InjectionUtil.setField(GrowsnapModelPartial::class.java, growsnapModelPartial, "personLang", parcel.readString())
                // Photos are stored as a count followed by that many strings, and each string can
                // itself be null.
                val photoSize = parcel.readInt()
                val photos: ArrayList<String?>?
                if(photoSize < 0) {
                    photos = null
                } else {
                    val list = ArrayList<String?>(photoSize)
                    var i = 0
                    while (i < photoSize) {
                        list.add(parcel.readString())
                        ++i
                    }
                    photos = list
                }
                InjectionUtil.setField(GrowsnapModelPartial::class.java, growsnapModelPartial, "photos", photos)
                InjectionUtil.setField(GrowsnapModelPartial::class.java, growsnapModelPartial, "print_age_month", parcel.readString())
                // Nullable ints use the same marker-then-value layout as the list elements: -1
                // alone for null, or 1 followed by the value.
                val accountListId: Int? = if(parcel.readInt() < 0) null else parcel.readInt()
                InjectionUtil.setField(GrowsnapModelPartial::class.java, growsnapModelPartial, "account_list_id", accountListId)
                InjectionUtil.setField(GrowsnapModelPartial::class.java, growsnapModelPartial, "event_date", parcel.readString())
                InjectionUtil.setField(GrowsnapModelPartial::class.java, growsnapModelPartial, "weather", parcel.readString())
                InjectionUtil.setField(GrowsnapModelPartial::class.java, growsnapModelPartial, "print_name", parcel.readString())
                InjectionUtil.setField(GrowsnapModelPartial::class.java, growsnapModelPartial, "audio", parcel.readString())
                InjectionUtil.setField(GrowsnapModelPartial::class.java, growsnapModelPartial, "place", parcel.readString())
                InjectionUtil.setField(GrowsnapModelPartial::class.java, growsnapModelPartial, "gs_thumbnail", parcel.readString())
                val commonCalendarId: Int? = if(parcel.readInt() < 0) null else parcel.readInt()
                InjectionUtil.setField(GrowsnapModelPartial::class.java, growsnapModelPartial, "common_calendar_Id", commonCalendarId)
                // Maps are stored as an entry count, then for each entry a marked key and a marked
                // value. Example: {1: 3.5f} becomes 1, 1, 1, 1, 3.5f.
                val heightSize = parcel.readInt()
                val heights: HashMap<Int?, Float?>?
                if(heightSize < 0) {
                    heights = null
                } else {
                    // MapsUtil sizes the map from the entry count so filling it does not need to
                    // resize it.
                    val map = HashMap<Int?, Float?>(MapsUtil.initialHashMapCapacity(heightSize))
                    var i = 0
                    while (i < heightSize) {
                        val mapKey: Int? = if(parcel.readInt() < 0) null else parcel.readInt()
                        // The value marker is an int even though the value itself is a float,
                        // matching write's writeInt(1) followed by writeFloat.
                        val mapValue: Float? = if(parcel.readInt() < 0) null else parcel.readFloat()
                        // Keys come out of the parcel distinct, since they were taken from a map,
                        // so put never overwrites an entry here.
                        map.put(mapKey, mapValue)
                        ++i
                    }
                    heights = map
                }
                InjectionUtil.setField(GrowsnapModelPartial::class.java, growsnapModelPartial, "height", heights)
                val weightSize = parcel.readInt()
                val weights: HashMap<Int?, Float?>?
                if(weightSize < 0) {
                    weights = null
                } else {
                    val map = HashMap<Int?, Float?>(MapsUtil.initialHashMapCapacity(weightSize))
                    var i = 0
                    while (i < weightSize) {
                        val mapKey: Int? = if(parcel.readInt() < 0) null else parcel.readInt()
                        val mapValue: Float? = if(parcel.readInt() < 0) null else parcel.readFloat()
                        map.put(mapKey, mapValue)
                        ++i
                    }
                    weights = map
                }
                InjectionUtil.setField(GrowsnapModelPartial::class.java, growsnapModelPartial, "weight", weights)
                // Each element is decoded by UpLoadFiles$$Parcelable with the shared identityMap,
                // so a file object that write emitted twice comes back as one shared instance.
                val uploadFileSize = parcel.readInt()
                val uploadFiles: ArrayList<UpLoadFiles?>?
                if(uploadFileSize < 0) {
                    uploadFiles = null
                } else {
                    val list = ArrayList<UpLoadFiles?>(uploadFileSize)
                    var i = 0
                    while (i < uploadFileSize) {
                        list.add(`UpLoadFiles$$Parcelable`.read(parcel, identityMap))
                        ++i
                    }
                    uploadFiles = list
                }
                InjectionUtil.setField(GrowsnapModelPartial::class.java, growsnapModelPartial, "upload_files", uploadFiles)
                val accountCalendarId: Int? = if(parcel.readInt() < 0) null else parcel.readInt()
                InjectionUtil.setField(GrowsnapModelPartial::class.java, growsnapModelPartial, "account_calendar_Id", accountCalendarId)
                InjectionUtil.setField(GrowsnapModelPartial::class.java, growsnapModelPartial, "message", parcel.readString())
                val accountGrowsnapId: Int? = if(parcel.readInt() < 0) null else parcel.readInt()
                InjectionUtil.setField(GrowsnapModelPartial::class.java, growsnapModelPartial, "account_growsnap_id", accountGrowsnapId)
                // weight_unit uses the same map layout as height and weight, but its values are
                // read back as ints rather than floats.
                val weightUnitSize = parcel.readInt()
                val weightUnits: HashMap<Int?, Int?>?
                if(weightUnitSize < 0) {
                    weightUnits = null
                } else {
                    val map = HashMap<Int?, Int?>(MapsUtil.initialHashMapCapacity(weightUnitSize))
                    var i = 0
                    while (i < weightUnitSize) {
                        val mapKey: Int? = if(parcel.readInt() < 0) null else parcel.readInt()
                        val mapValue: Int? = if(parcel.readInt() < 0) null else parcel.readInt()
                        map.put(mapKey, mapValue)
                        ++i
                    }
                    weightUnits = map
                }
                InjectionUtil.setField(GrowsnapModelPartial::class.java, growsnapModelPartial, "weight_unit", weightUnits)
                InjectionUtil.setField(GrowsnapModelPartial::class.java, growsnapModelPartial, "gs_thumbnail_device_file_path", parcel.readString())
                val designCategoriesId: Int? = if(parcel.readInt() < 0) null else parcel.readInt()
                InjectionUtil.setField(GrowsnapModelPartial::class.java, growsnapModelPartial, "design_categories_id", designCategoriesId)
                InjectionUtil.setField(GrowsnapModelPartial::class.java, growsnapModelPartial, "movie_thumbnail", parcel.readString())
                // The finished object is also stored under the key taken from the parcel, so later
                // occurrences of that key in this pass return this instance.
                identityMap.put(value, growsnapModelPartial)
                return growsnapModelPartial;
            }
        }

        /**
         * Encodes one model in the exact field order that read expects, sharing identityMap with
         * nested UpLoadFiles writes so that a repeated object is stored once and later referred to
         * by key.
         */
        @JvmStatic
        fun write(growsnapModelPartial: GrowsnapModelPartial?, parcel: Parcel, flags: Int, identityMap: IdentityCollection) {
            // getKey gives -1 for an object not yet written in this pass; any other value means
            // the object was written already and only its key is emitted.
            val cachedValue = identityMap.getKey(growsnapModelPartial)
            if(cachedValue != -1) {
                parcel.writeInt(cachedValue)
            } else {
                // put registers the object and returns its new key, which is written before the
                // fields so read can look it up first.
                parcel.writeInt(identityMap.put(growsnapModelPartial))
                // Fields are fetched by name through reflection; the as? String cast yields null
                // for a null field, which writeString stores as a null string.
                parcel.writeString(InjectionUtil.getField(String::class.java, GrowsnapModelPartial::class.java, growsnapModelPartial, "end_date") as? String)
                parcel.writeString(InjectionUtil.getField(String::class.java, GrowsnapModelPartial::class.java, growsnapModelPartial, "movie") as? String)
                parcel.writeString(InjectionUtil.getField(String::class.java, GrowsnapModelPartial::class.java, growsnapModelPartial, "print_age") as? String)
                // The list is written as -1 when null, otherwise as its size followed by a marker
                // for each element and the value when the element is not null.
                val account = InjectionUtil.getField(InjectionUtil.GenericType<java.util.ArrayList<Int?>>(), GrowsnapModelPartial::class.java, growsnapModelPartial, "account_tag_id") as? ArrayList<Int?>
                if(account == null) {
                    parcel.writeInt(-1)
                } else {
                    parcel.writeInt(account.size)
                    for (int in account) {
                        if(int == null) {
                            parcel.writeInt(-1)
                        } else {
                            parcel.writeInt(1)
                            parcel.writeInt(int)
                        }
                    }
                }
                // type is read as a primitive, so it is written without the -1/1 null marker used
                // for the boxed ids.
                parcel.writeInt(InjectionUtil.getField(Int::class.javaPrimitiveType, GrowsnapModelPartial::class.java, growsnapModelPartial, "type"))
                parcel.writeString(InjectionUtil.getField(String::class.java, GrowsnapModelPartial::class.java, growsnapModelPartial, "title") as? String)
                parcel.writeString(InjectionUtil.getField(String::class.java, GrowsnapModelPartial::class.java, growsnapModelPartial, "personLang") as? String)
                // Strings need no separate marker because writeString itself records null.
                val iterable = InjectionUtil.getField(InjectionUtil.GenericType<java.util.ArrayList<String?>>(), GrowsnapModelPartial::class.java, growsnapModelPartial, "photos") as? ArrayList<String?>
                if(iterable == null) {
                    parcel.writeInt(-1)
                } else {
                    parcel.writeInt(iterable.size)
                    val iterator = iterable.iterator()
                    for (string in iterator) {
                        parcel.writeString(string)
                    }
                }
                parcel.writeString(InjectionUtil.getField(String::class.java, GrowsnapModelPartial::class.java, growsnapModelPartial, "print_age_month") as? String)
                // Boxed ids are written as -1 for null or as 1 followed by the value; read checks
                // the marker before reading the value.
                val accountListId = InjectionUtil.getField(Int::class.javaObjectType, GrowsnapModelPartial::class.java, growsnapModelPartial, "account_list_id") as? Int
                if(accountListId == null) {
                    parcel.writeInt(-1)
                } else {
                    parcel.writeInt(1)
                    parcel.writeInt(accountListId)
                }
                parcel.writeString(InjectionUtil.getField(String::class.java, GrowsnapModelPartial::class.java, growsnapModelPartial, "event_date") as? String)
                parcel.writeString(InjectionUtil.getField(String::class.java, GrowsnapModelPartial::class.java, growsnapModelPartial, "weather") as? String)
                parcel.writeString(InjectionUtil.getField(String::class.java, GrowsnapModelPartial::class.java, growsnapModelPartial, "print_name") as? String)
                parcel.writeString(InjectionUtil.getField(String::class.java, GrowsnapModelPartial::class.java, growsnapModelPartial, "audio") as? String)
                parcel.writeString(InjectionUtil.getField(String::class.java, GrowsnapModelPartial::class.java, growsnapModelPartial, "place") as? String)
                parcel.writeString(InjectionUtil.getField(String::class.java, GrowsnapModelPartial::class.java, growsnapModelPartial, "gs_thumbnail") as? String)
                val commonCalendarId = InjectionUtil.getField(Int::class.javaObjectType, GrowsnapModelPartial::class.java, growsnapModelPartial, "common_calendar_Id") as? Int
                if(commonCalendarId == null) {
                    parcel.writeInt(-1)
                } else {
                    parcel.writeInt(1)
                    parcel.writeInt(commonCalendarId)
                }
                // Each map entry is written as a marked key and then a marked value, in the map's
                // iteration order; read rebuilds the map from these pairs, so that order does not
                // matter.
                val heights = InjectionUtil.getField(InjectionUtil.GenericType<java.util.HashMap<Int?, Float?>>(), GrowsnapModelPartial::class.java, growsnapModelPartial, "height") as? HashMap<Int?, Float?>
                if(heights == null) {
                    parcel.writeInt(-1)
                } else {
                    parcel.writeInt(heights.size)
                    val heightEntries = heights.entries
                    for (entry in heightEntries) {
                        val mapKey = entry.key as? Int
                        if(mapKey == null) {
                            parcel.writeInt(-1)
                        } else {
                            parcel.writeInt(1)
                            parcel.writeInt(mapKey)
                        }
                        // A null float gets the -1 marker with no float after it, which read
                        // mirrors by checking the marker before calling readFloat.
                        val float = entry.value as? Float
                        if(float == null) {
                            parcel.writeInt(-1)
                        } else {
                            parcel.writeInt(1)
                            parcel.writeFloat(float)
                        }
                    }
                }
                val weights = InjectionUtil.getField(InjectionUtil.GenericType<java.util.HashMap<Int?, Float?>>(), GrowsnapModelPartial::class.java, growsnapModelPartial, "weight") as? HashMap<Int?, Float?>
                if(weights == null) {
                    parcel.writeInt(-1)
                } else {
                    parcel.writeInt(weights.size)
                    val weightEntries = weights.entries
                    for (entry in weightEntries) {
                        val mapKey = entry.key as? Int
                        if(mapKey == null) {
                            parcel.writeInt(-1)
                        } else {
                            parcel.writeInt(1)
                            parcel.writeInt(mapKey)
                        }
                        val float = entry.value as? Float
                        if(float == null) {
                            parcel.writeInt(-1)
                        } else {
                            parcel.writeInt(1)
                            parcel.writeFloat(float)
                        }
                    }
                }
                // The count goes first, then each element is handed to
                // UpLoadFiles$$Parcelable.write with the same flags and identityMap, matching the
                // loop in read.
                val arrayList = InjectionUtil.getField(InjectionUtil.GenericType<java.util.ArrayList<UpLoadFiles?>>(), GrowsnapModelPartial::class.java, growsnapModelPartial, "upload_files") as? ArrayList<UpLoadFiles?>
                if(arrayList == null) {
                    parcel.writeInt(-1)
                } else {
                    parcel.writeInt(arrayList.size)
                    val uploadIterator = arrayList.iterator()
                    for (upLoadFiles in uploadIterator) {
                        `UpLoadFiles$$Parcelable`.write(upLoadFiles, parcel, flags, identityMap)
                    }
                }
                val accountCalendarId = InjectionUtil.getField(Int::class.javaObjectType, GrowsnapModelPartial::class.java, growsnapModelPartial, "account_calendar_Id") as? Int
                if(accountCalendarId == null) {
                    parcel.writeInt(-1)
                } else {
                    parcel.writeInt(1)
                    parcel.writeInt(accountCalendarId)
                }
                parcel.writeString(InjectionUtil.getField(String::class.java, GrowsnapModelPartial::class.java, growsnapModelPartial, "message") as? String)
                val accountGrowsnapId = InjectionUtil.getField(Int::class.javaObjectType, GrowsnapModelPartial::class.java, growsnapModelPartial, "account_growsnap_id") as? Int
                if(accountGrowsnapId == null) {
                    parcel.writeInt(-1)
                } else {
                    parcel.writeInt(1)
                    parcel.writeInt(accountGrowsnapId)
                }
                // Same entry layout as height and weight, except the value after its marker is
                // written with writeInt rather than writeFloat.
                val weightUnits = InjectionUtil.getField(InjectionUtil.GenericType<java.util.HashMap<Int?, Int?>>(), GrowsnapModelPartial::class.java, growsnapModelPartial, "weight_unit") as? HashMap<Int?, Int?>
                if(weightUnits == null) {
                    parcel.writeInt(-1)
                } else {
                    parcel.writeInt(weightUnits.size)
                    val weightUnitEntries = weightUnits.entries
                    for (entry in weightUnitEntries) {
                        val mapKey = entry.key as? Int
                        if(mapKey == null) {
                            parcel.writeInt(-1)
                        } else {
                            parcel.writeInt(1)
                            parcel.writeInt(mapKey)
                        }
                        val mapValue = entry.value as? Int
                        if(mapValue == null) {
                            parcel.writeInt(-1)
                        } else {
                            parcel.writeInt(1)
                            parcel.writeInt(mapValue)
                        }
                    }
                }
                parcel.writeString(InjectionUtil.getField(String::class.java, GrowsnapModelPartial::class.java, growsnapModelPartial, "gs_thumbnail_device_file_path") as? String)
                val designCategoriesId = InjectionUtil.getField(Int::class.javaObjectType, GrowsnapModelPartial::class.java, growsnapModelPartial, "design_categories_id") as? Int
                if(designCategoriesId == null) {
                    parcel.writeInt(-1)
                } else {
                    parcel.writeInt(1)
                    parcel.writeInt(designCategoriesId)
                }
                // movie_thumbnail is the last field, so any field added to the model must be
                // appended in the same position here and in read.
                parcel.writeString(InjectionUtil.getField(String::class.java, GrowsnapModelPartial::class.java, growsnapModelPartial, "movie_thumbnail") as? String)
            }
        }
    }
}
