/*
 * Holds a list of main entries plus growsnap and photo counts, all empty or zero by default.
 */
package jp.co.welvelix.growsnap.db.model

import java.util.ArrayList

class GrowsnapMainListData(
    var growsnapMainDataList: ArrayList<GrowsnapMainData> = arrayListOf(),
    var gsCount: Int = 0,
    var photoCount: Int = 0,
) {
}
