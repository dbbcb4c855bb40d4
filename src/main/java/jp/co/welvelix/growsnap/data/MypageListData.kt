/*
 * Models list rows as either a header or an item, each carrying a title; Type ids 50 and 51 map a
 * row kind to and from an Int.
 */
package jp.co.welvelix.growsnap.data

sealed class MypageListData {
    class Header(val title: String) : MypageListData() {
        override val type: Type
            get() = Type.Header
    }

    class Item(val title: String) : MypageListData() {
        override val type: Type
            get() = Type.Item
    }

    abstract val type: Type

    enum class Type(val id: Int) {
        Header(50),
        Item(51);
        companion object {
            fun from(id: Int): Type {
                // first throws NoSuchElementException when no id matches, so from(52) fails.
                return values().first { it.id == id }
            }
        }
    }
}
