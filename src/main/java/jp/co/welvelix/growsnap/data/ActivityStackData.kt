/*
 * Groups a target class with optional extras, list extras and a Bundle, each null by default.
 */
package jp.co.welvelix.growsnap.data

import android.os.Bundle

data class ActivityStackData(
        var classData: Class<*>,
        var extra: HashMap<String, Any?>? = null,
        var extraList: HashMap<String, ArrayList<String>>? = null,
        var bundle: Bundle? = null
)
