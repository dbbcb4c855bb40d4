/*
 * Opens the weather editor for the current model when a context exists and no other editor is
 * open. Before opening, it sets the shared edit flag and records a tap event. The result and
 * cancel listeners clear the flag again.
 */
package jp.co.welvelix.growsnap.component

import android.view.View
import com.appsflyer.AppsFlyerLib

internal class WeatherEditClickListener(val dialog: GrowsnapDetailEditDialog) : View.OnClickListener {
    override fun onClick(v: View) {
        // Checking the context first means a null context leaves the flag untouched.
        dialog.context?.apply {
            if (!dialog.isShowEditDialog) {
                dialog.isShowEditDialog = true
                AppsFlyerLib.getInstance().trackEvent(this, "tap_gs_item_edit_weather", null)
                val weatherDialog = GsOtherMemoryWeatherDialog(this, dialog.growsnapModel)
                weatherDialog.show(WeatherEditResultListener(this@WeatherEditClickListener, weatherDialog), WeatherEditCancelListener(this@WeatherEditClickListener))
            }
        }
    }
}
