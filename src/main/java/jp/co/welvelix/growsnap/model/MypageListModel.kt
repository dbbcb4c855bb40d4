package jp.co.welvelix.growsnap.model

import android.content.Context

import jp.co.welvelix.growsnap.R
import jp.co.welvelix.growsnap.data.MypageListData
import jp.co.welvelix.growsnap.data.MypageListData.Header
import jp.co.welvelix.growsnap.data.MypageListData.Item

/**
 * Context is a plain constructor parameter, not a property, so it is used only while the list is
 * built and never kept.
 */
class MypageListModel(
        context: Context
) {
    /**
     * Entries are in display order, with each Header followed by its Items: 6 headers and 13
     * items, 19 in all. For example, index 0 is the order header and index 1 is the history item.
     * Strings are resolved once, here, so a later resource change such as a new locale shows up
     * only in a newly built model.
     */
    private val mypageDataList: List<MypageListData> = listOf(
            Header(context.resources.getString(R.string.mypage_header_order)),
            Item(context.resources.getString(R.string.mypage_item_history)),
            Item(context.resources.getString(R.string.mypage_item_address)),
            Header(context.resources.getString(R.string.mypage_header_support)),
            Item(context.resources.getString(R.string.mypage_item_guide)),
            Item(context.resources.getString(R.string.mypage_item_faq)),
            Header(context.resources.getString(R.string.mypage_header_family)),
            Item(context.resources.getString(R.string.mypage_item_child)),
            Item(context.resources.getString(R.string.mypage_item_family)),
            Header(context.resources.getString(R.string.mypage_header_account)),
            Item(context.resources.getString(R.string.mypage_item_email)),
            Item(context.resources.getString(R.string.mypage_item_password)),
            Header(context.resources.getString(R.string.mypage_header_app_setting)),
            Item(context.resources.getString(R.string.mypage_item_push)),
            Header(context.resources.getString(R.string.mypage_header_about)),
            Item(context.resources.getString(R.string.mypage_item_tos)),
            Item(context.resources.getString(R.string.mypage_item_sct)),
            Item(context.resources.getString(R.string.mypage_item_privacy)),
            Item(context.resources.getString(R.string.mypage_item_operator))
    )

    /**
     * Returns the same list built at construction on every call. Its contents never change, so
     * positions stay stable between calls.
     */
    fun getMypageDataList() : List<MypageListData> {
        return mypageDataList
    }
}
