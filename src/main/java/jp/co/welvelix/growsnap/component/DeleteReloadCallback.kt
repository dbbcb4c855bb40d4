/*
 * Runs once the list reload ends, whatever its result: it hides the indicator, asks the fragment
 * listener to replace its fragment, and closes the edit dialog.
 */
package jp.co.welvelix.growsnap.component

internal class DeleteReloadCallback(private val callback: DeleteConfirmCallback) : (Boolean) -> Unit {
    override fun invoke(result: Boolean) {
        callback.globalProgress.dismiss()
        callback.listener.dialog.growsnapFragmentListener?.onReplaceFragment(null)
        callback.listener.dialog.dismiss()
    }
}
