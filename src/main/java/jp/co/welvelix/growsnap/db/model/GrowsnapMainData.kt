/*
 * Groups one growsnap entry with its photo rows, tag rows and a validity flag.
 */
package jp.co.welvelix.growsnap.db.model

class GrowsnapMainData(
    var growsnapListData: GrowsnapData,
    var growsnapListPhotoData: List<GrowsnapListPhotoData>,
    var growsnapListTagData: List<GrowsnapListTagData>,
    var valid: Boolean) {
}
