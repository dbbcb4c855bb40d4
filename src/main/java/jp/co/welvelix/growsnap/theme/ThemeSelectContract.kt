/*
 * Declares the presenter and view contract for the theme picker, which shows one
 * ThemeSelectItemFragment per theme. The presenter loads themes by page index, and the view hands
 * back those fragments and updates their thumbnails, titles, counts and next-button state.
 */
package jp.co.welvelix.growsnap.theme

import android.graphics.Bitmap
import java.util.Date
import jp.co.welvelix.growsnap.BasePresenter
import jp.co.welvelix.growsnap.BaseView

interface ThemeSelectContract {
    interface Presenter : BasePresenter {
        fun getCurrentPage():Int
        /**
         * Declared suspend, so callers must invoke it from a coroutine.
         */
        suspend fun loadTheme(index: Int)
    }

    interface View : BaseView<Presenter> {
        fun getCurrentPage():Int
        fun getThemeCount():Int
        fun refreshCount()
        fun refreshNextButtonEnabled()
        fun getThemeSelectItem(index: Int): ThemeSelectItemFragment?
        fun getAgeText(birthday:Date?, eventDate:Date?, isEnTemplate:Boolean) :String
        fun getAgeMonthText(birthday:Date?, eventDate: Date?, isEnTemplate: Boolean) :String
        fun selectTheme(themeId:Int)
        fun addPagerAdapter(fragment: ThemeSelectItemFragment, nextIndex: Int)
        fun setBitmap(index:Int, bitmap: Bitmap)
        fun getTitle(index:Int) :String
        fun setTitle(index:Int, title :String)
    }
}
