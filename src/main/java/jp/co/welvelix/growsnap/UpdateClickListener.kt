/*
 * Invoking this opens the edit dialog for the fragment's current record, unless isDialogShow shows
 * that one is already open. Before it shows the dialog, it saves the scroll position and hides the
 * additional-text block. When the dialog is dismissed, the callback clears the flag, restores the
 * scroll position, and sets the add button's visibility. After show, true is stored in shared
 * preferences under updateFlagKey.
 */
package jp.co.welvelix.growsnap

import android.content.SharedPreferences
import android.view.View
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import jp.co.welvelix.growsnap.component.GrowsnapDetailEditDialog

class UpdateClickListener(
    private val fragment: GrowsnapDetailFragment,
    private val sharedPref: SharedPreferences,
    private val updateFlagKey: String
) : () -> Unit {
    override fun invoke() {
        if (!fragment.isDialogShow) {
            fragment.isDialogShow = true
            // Saved here and written back on dismiss, so the page returns to the spot being
            // edited.
            fragment.scrollY =
                fragment.requireView().findViewById<NestedScrollView>(R.id.baseNestedScrollView).scrollY
            fragment.requireView().findViewById<ConstraintLayout>(R.id.growsnapDetailAdditionalText).visibility =
                View.GONE
            val activity = fragment.activity
            val dialog =
                GrowsnapDetailEditDialog.newInstance(fragment.accountGrowsnapId).apply {
                    growsnapUpdateListener = fragment.growsnapUpdateListener
                    // The hidden additional-text block is not made visible again here.
                    dismissCallback = {
                        fragment.isDialogShow = false
                        val scrollViewCallback = {
                            if (fragment.requireView()
                                    .findViewById<NestedScrollView>(R.id.baseNestedScrollView) != null
                            ) {
                                // The scroll is set with post, so it runs after messages already
                                // queued on the UI thread. The null check is repeated inside
                                // because the view is looked up again at that later time.
                                fragment.requireView()
                                    .findViewById<NestedScrollView>(R.id.baseNestedScrollView).post {
                                        if (fragment.requireView()
                                                .findViewById<NestedScrollView>(R.id.baseNestedScrollView) != null
                                        ) {
                                            fragment.requireView()
                                                .findViewById<NestedScrollView>(R.id.baseNestedScrollView).scrollY =
                                                fragment.scrollY
                                        }
                                    }
                            }
                            Unit
                        }
                        scrollViewCallback()
                        if (fragment.hasOpenedDialogs(fragment.activity)) {
                            // The add button stays hidden while the fragment reports that other
                            // dialogs are open, and it is shown again otherwise.
                            activity?.findViewById<FrameLayout>(R.id.mainBottomNavigationAddGrowsnapView)?.visibility =
                                View.GONE
                        } else {
                            activity?.findViewById<FrameLayout>(R.id.mainBottomNavigationAddGrowsnapView)?.visibility =
                                View.VISIBLE
                        }
                    }
                }
            dialog.show(fragment.requireActivity().supportFragmentManager, "growsnapDetailEdit")
            // The flag is written each time the dialog is opened, whether or not the user saves;
            // apply writes it asynchronously.
            sharedPref.edit().putBoolean(updateFlagKey, true).apply()
        }
    }
}
