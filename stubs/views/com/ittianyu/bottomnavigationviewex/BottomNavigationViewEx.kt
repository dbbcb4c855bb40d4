// Stand-in for the BottomNavigationViewEx library: Material's BottomNavigationView with the item
// index as currentItem, the item views, and switches for label animation and shifting.
package com.ittianyu.bottomnavigationviewex

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.bottomnavigation.BottomNavigationItemView
import com.google.android.material.bottomnavigation.BottomNavigationMenuView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.bottomnavigation.LabelVisibilityMode

open class BottomNavigationViewEx : BottomNavigationView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /** Selecting by index acts as a tap on that item (the listener is told). */
    var currentItem: Int
        get() = (0 until menu.size()).indexOfFirst { menu.getItem(it).itemId == selectedItemId }
        set(index) {
            selectedItemId = menu.getItem(index).itemId
        }

    val bottomNavigationItemViews: Array<BottomNavigationItemView>
        get() {
            val menuView = getChildAt(0) as BottomNavigationMenuView
            return Array(menuView.childCount) { menuView.getChildAt(it) as BottomNavigationItemView }
        }

    /** Without animation the selected label keeps the size of the others, so nothing grows. */
    fun enableAnimation(enable: Boolean) {
        if (!enable && itemTextAppearanceInactive != 0) itemTextAppearanceActive = itemTextAppearanceInactive
    }

    /** Shifting mode shows only the selected item's label; off, every label shows. */
    fun enableShiftingMode(enable: Boolean) {
        labelVisibilityMode = if (enable) LabelVisibilityMode.LABEL_VISIBILITY_SELECTED else LabelVisibilityMode.LABEL_VISIBILITY_LABELED
    }

    /** Item shifting moves the items sideways towards the selected one. */
    fun enableItemShiftingMode(enable: Boolean) {
        isItemHorizontalTranslationEnabled = enable
    }
}
