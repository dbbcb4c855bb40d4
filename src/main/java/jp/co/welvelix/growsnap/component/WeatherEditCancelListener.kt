/*
 * Clears the dialog's edit-in-progress flag when the weather editor is cancelled.
 */
package jp.co.welvelix.growsnap.component

internal class WeatherEditCancelListener(private val listener: WeatherEditClickListener) : () -> Unit {
    override fun invoke() {
        listener.dialog.isShowEditDialog = false
    }
}
