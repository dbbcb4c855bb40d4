/*
 * ArrayList of holidays where remove(index) is exposed to Java as removeOf and delegates to
 * removeAt.
 */
package jp.co.welvelix.growsnap.api.model

class HolidayListModel : ArrayList<HolidayModel>() {
    override val size: Int
        get() = super.size

    @JvmName("removeOf") fun remove(index: Int): HolidayModel {
        return this.removeAt(index)
    }
}
