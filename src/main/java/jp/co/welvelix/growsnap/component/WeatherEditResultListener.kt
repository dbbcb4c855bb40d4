/*
 * Takes the weather editor's partial model as the dialog's new model without any check. It redraws
 * the content when a database is present, clears the edit flag and closes the editor.
 */
package jp.co.welvelix.growsnap.component

import jp.co.welvelix.growsnap.api.model.GrowsnapModelPartial

internal class WeatherEditResultListener(private val listener: WeatherEditClickListener,
                                         private val weatherDialog: GsOtherMemoryWeatherDialog) : (GrowsnapModelPartial) -> Unit {
    override fun invoke(partial: GrowsnapModelPartial) {
        listener.dialog.isShowEditDialog = false
        listener.dialog.growsnapModel = partial
        listener.dialog.db?.apply {
            listener.dialog.setContent(this, false, false)
        }
        weatherDialog.dismiss()
    }
}
