/*
 * Holds a mutable list of suggested themes that Parceler can serialize.
 */
package jp.co.welvelix.growsnap.api.model

import org.parceler.Parcel
import java.util.ArrayList

@Parcel
class SuggestThemeList {
    var list: ArrayList<SuggestThemeModel> = ArrayList()
}
