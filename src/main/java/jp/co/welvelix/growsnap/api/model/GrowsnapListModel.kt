/*
 * A concrete list type for GrowsnapModel items. Every override here only forwards to ArrayList, so
 * it behaves exactly like a plain ArrayList.
 */
package jp.co.welvelix.growsnap.api.model

class GrowsnapListModel: ArrayList<GrowsnapModel>() {
    override fun contains(element: GrowsnapModel): Boolean {
        return super.contains(element)
    }

    override fun indexOf(element: GrowsnapModel): Int {
        return super.indexOf(element)
    }

    override fun lastIndexOf(element: GrowsnapModel): Int {
        return super.lastIndexOf(element)
    }

    override fun remove(element: GrowsnapModel): Boolean {
        return super.remove(element)
    }

    /**
     * As in ArrayList, this throws IndexOutOfBoundsException when index is outside 0 until size.
     */
    override fun removeAt(index: Int): GrowsnapModel {
        return super.removeAt(index)
    }

    override val size: Int
        get() = super.size
}
