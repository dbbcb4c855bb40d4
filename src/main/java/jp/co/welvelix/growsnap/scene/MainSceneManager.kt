/*
 * Switches which fragment fills the main screen's single content container, recording the simple
 * class name of the last one shown in showFragmentName. Most show methods first return if the
 * target fragment has already saved its state; the refresh and calendar variants skip that check.
 * Each then sets data on the fragment, or creates a new instance, and passes it to replaceFragment
 * or replaceFragmentWithBack. replaceFragment swaps the fragment with no back stack entry.
 * replaceFragmentWithBack pushes an entry named after the class, unless that name is already on
 * top.
 */
package jp.co.welvelix.growsnap.scene

import android.content.Context
import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import jp.co.welvelix.growsnap.AlbumFragment
import jp.co.welvelix.growsnap.GrowsnapDetailFragment
import jp.co.welvelix.growsnap.GrowsnapFragment
import jp.co.welvelix.growsnap.InformationDetailFragment
import jp.co.welvelix.growsnap.InformationFragment
import jp.co.welvelix.growsnap.OrderFragment
import jp.co.welvelix.growsnap.SharedGrowsnapDetailFragment
import jp.co.welvelix.growsnap.ThemeFragment
import jp.co.welvelix.growsnap.common.Log
import jp.co.welvelix.growsnap.db.model.CustomerNotificationData
import jp.co.welvelix.growsnap.db.model.NewsNotificationData

class MainSceneManager(context: Context, var fragmentManager: FragmentManager) : GlobalSceneManager(context) {

    companion object {
        /**
         * The page names equal fragment simple class names, so they can be compared with
         * showFragmentName and with back stack entry names.
         */
        const val PAGE_KEY = "mainPageKey"
        const val PAGE_GROWSNAP = "GrowsnapFragment"
        const val PAGE_CREATE = "GrowsnapFragment"
        const val PAGE_GROWSNAP_DETAIL = "GrowsnapDetailFragment"
        const val PAGE_ORDER = "OrderFragment"
        const val PAGE_THEME = "ThemeFragment"
        const val PAGE_INFORMATION = "InformationFragment"
        const val PAGE_INFORMATION_DETAIL = "InformationDetailFragment"
    }

    /**
     * Null until the first replace call; after that it is the simple class name of the fragment
     * most recently passed to either replace method.
     */
    var showFragmentName: String? = null

    /**
     * Each lateinit field must be assigned before a show method reads it, or an
     * UninitializedPropertyAccessException is thrown.
     */
    lateinit var growsnapFragment: GrowsnapFragment
    lateinit var growsnapSearchResultFragment: GrowsnapFragment
    lateinit var growsnapDetailFragment: GrowsnapDetailFragment
    lateinit var albumFragment: AlbumFragment
    lateinit var orderFragment: OrderFragment
    lateinit var themeFragment: ThemeFragment
    lateinit var informationFragment: InformationFragment
    lateinit var informationDetailFragment: InformationDetailFragment
    lateinit var sharedGrowsnapDetailFragment: SharedGrowsnapDetailFragment

    /**
     * Adds no back stack entry, so Back does not undo this swap.
     */
    private fun replaceFragment(fragment: Fragment) {
        showFragmentName = fragment.javaClass.simpleName
        val fragmentTransaction = fragmentManager.beginTransaction()
        // 2131297350: コンテンツ表示用のコンテナView ID
        fragmentTransaction.replace(2131297350, fragment, fragment.tag)
        // Allows committing after state is saved; the change may be lost if the activity is later
        // restored.
        fragmentTransaction.commitAllowingStateLoss()
    }

    /**
     * Fragmentをバックスタック付きで置き換える
     * @param isForced 同じFragmentがバックスタックの最上位にある場合、trueなら再アタッチして更新する
     */
    private fun replaceFragmentWithBack(fragment: Fragment, isForced: Boolean = false) {
        showFragmentName = fragment.javaClass.simpleName
        // Stays empty when the stack is empty, so any page other than the growsnap page becomes
        // the first stack entry.
        var topBackStackName = ""
        if (showFragmentName == null) {
            return
        } else if (fragmentManager.backStackEntryCount > 0) {
            val lastStackEntry = fragmentManager.getBackStackEntryAt(fragmentManager.backStackEntryCount - 1)
            // A null entry name becomes an empty string, so the comparison below sees a different
            // page.
            topBackStackName = lastStackEntry.name.let {
                it.orEmpty()
            }
        } else if (fragmentManager.backStackEntryCount == 0
                && showFragmentName == PAGE_GROWSNAP) {
            replaceFragment(fragment)
            return
        }

        // For example, with stack [ThemeFragment], showTheme finds equal names and adds no entry.
        // showInformation pushes a new entry, giving [ThemeFragment, InformationFragment].
        if (topBackStackName != showFragmentName) {
            Log.log("set showFragmentName = $showFragmentName")
            val fragmentTransaction = fragmentManager.beginTransaction()
            // The entry is named after the class so that a later call can compare it with the top.
            fragmentTransaction.addToBackStack(showFragmentName)
            fragmentTransaction.replace(2131297350, fragment)
            fragmentTransaction.commitAllowingStateLoss()
        } else {
            if (isForced) {
                if (fragment.isAdded) {
                    // Detach then attach rebuilds the fragment's view in place without touching
                    // the stack; nothing happens if the fragment isn't added.
                    fragmentManager.beginTransaction().detach(fragment).attach(fragment).commitAllowingStateLoss()
                }
            } else {
                // When the same page is on top, the instance is swapped in without a second entry
                // for that page.
                replaceFragment(fragment)
            }
        }
    }

    fun showSearchResult(args: Bundle? = null) {
        // Setting arguments on a fragment whose state is saved throws IllegalStateException, so
        // the call returns first.
        if (growsnapSearchResultFragment.isStateSaved) return

        growsnapSearchResultFragment.arguments = args
        val fragments = fragmentManager.fragments
        if (fragments.size > 0) {
            // The last fragment in the manager's list is treated as the one showing. If it is the
            // result fragment, it searches in place; otherwise settingSearch runs before the swap.
            val topFragment = fragments[fragments.size - 1]
            if (topFragment == growsnapSearchResultFragment) {
                // Null args or a missing "searchGrowsnapIdArray" key passes null.
                growsnapSearchResultFragment.search(args?.getIntArray("searchGrowsnapIdArray"))
            } else {
                growsnapSearchResultFragment.settingSearch(args?.getIntArray("searchGrowsnapIdArray"))
                replaceFragment(growsnapSearchResultFragment)
            }
        } else {
            growsnapSearchResultFragment.settingSearch(args?.getIntArray("searchGrowsnapIdArray"))
            replaceFragment(growsnapSearchResultFragment)
        }
    }

    fun showGrowsnap(backStack: Boolean = false, refresh: Boolean = false) {
        if (growsnapFragment.isStateSaved) return
        if (refresh) {
            // Rebuilds the growsnap view in place without changing the stack.
            fragmentManager.beginTransaction().detach(growsnapFragment).attach(growsnapFragment).commitAllowingStateLoss()
        } else {
            replaceFragmentWithBack(growsnapFragment)
        }
    }

    fun showAlbum() {
        if (albumFragment.isStateSaved) return

        replaceFragment(albumFragment)
    }

    fun showOrder(reorderId: String? = null, growsnapId:Int? = null) {
        if (orderFragment.isStateSaved) return

        // Stored on the existing instance before the transaction is committed.
        orderFragment.setReorderListId(reorderId)
        orderFragment.calendarGrowsnapId = growsnapId

        replaceFragmentWithBack(orderFragment)
    }

    fun showTheme() {
        if (themeFragment.isStateSaved) return

        replaceFragmentWithBack(themeFragment)
    }

    fun showInformation() {
        if (informationFragment.isStateSaved) return

        replaceFragmentWithBack(informationFragment)
    }

    fun showInformationDetail(isNews: Boolean, customerNotificationData:CustomerNotificationData? = null, newsNotificationData: NewsNotificationData? = null) {
        if (informationDetailFragment.isStateSaved) return

        // A fresh instance is made each call. Only the data matching isNews is passed; a null
        // value for that kind leaves it unset.
        informationDetailFragment = InformationDetailFragment.newInstance(isNews)
        if (isNews) {
            newsNotificationData?.let {
                informationDetailFragment.setNewsNotification(it)
            }
        } else {
            customerNotificationData?.let {
                informationDetailFragment.setCustomerNotification(it)
            }
        }
        replaceFragmentWithBack(informationDetailFragment)
    }

    fun showGrowsnapDetail(growsnapListId: Int) {
        if (growsnapDetailFragment.isStateSaved) return

        // Same class on top means the new instance replaces it without adding an entry.
        growsnapDetailFragment = GrowsnapDetailFragment.newInstance(growsnapListId)
        replaceFragmentWithBack(growsnapDetailFragment)
    }

    fun showGrowsnapDetailRefresh(growsnapListId: Int) {
        growsnapDetailFragment = GrowsnapDetailFragment.newInstance(growsnapListId)
        // Same path as showGrowsnapDetail, but without the saved-state check.
        replaceFragmentWithBack(growsnapDetailFragment, false)
    }

    /**
     * カレンダーからの遷移用
     */
    fun showGrowsnapDetailFromCalendar(growsnapListId: Int) {
        growsnapDetailFragment = GrowsnapDetailFragment.newInstance(growsnapListId)
        // Shown with no back stack entry.
        replaceFragment(growsnapDetailFragment)
    }

    fun showSharedGrowsnapDetailFromCalendar(growsnapListId: Int) {
        sharedGrowsnapDetailFragment = SharedGrowsnapDetailFragment.newInstance(growsnapListId)
        replaceFragment(sharedGrowsnapDetailFragment)
    }

    fun showSharedGrowsnapDetail(growsnapListId: Int) {
        // This reads the previous instance, so the field must already hold one.
        if (sharedGrowsnapDetailFragment.isStateSaved) return
        sharedGrowsnapDetailFragment = SharedGrowsnapDetailFragment.newInstance(growsnapListId)
        replaceFragmentWithBack(sharedGrowsnapDetailFragment)
    }
}
