/*
 * ArrayList of local pushes where remove(index) is exposed to Java as removeOf and delegates to
 * removeAt.
 */
package jp.co.welvelix.growsnap.api.model

class LocalPushListModel : ArrayList<LocalPushModel>() {
    override val size: Int
        get() = super.size

    @JvmName("removeOf") fun remove(index: Int): LocalPushModel {
        return this.removeAt(index)
    }
}
