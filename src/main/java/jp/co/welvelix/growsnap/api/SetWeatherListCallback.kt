package jp.co.welvelix.growsnap.api

import jp.co.welvelix.growsnap.api.interface_.Growsnaps
import jp.co.welvelix.growsnap.common.Log.log
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Fetches the weather list and passes it to [callback], or null on failure.
 */
class SetWeatherListCallback(private val callback: (weatherList: MutableList<*>?) -> Unit) : (Boolean) -> Unit {
	override fun invoke(p1: Boolean) {
		ApiService.service(Growsnaps::class.java).getWeatherList().apply {
			// The body type is Any?, and the list shape is asserted by the cast below.
			enqueue(object : Callback<Any?> {

				override fun onResponse(call: Call<Any?>, response: Response<Any?>) {
					log("call onResponse")
					// A null body, as on a non-2xx response, stays null through the nullable cast.
					val weatherList = response.body() as MutableList<*>?
					callback(weatherList)
				}

				override fun onFailure(call: retrofit2.Call<Any?>, t: Throwable) {
					Api.apiInterface?.onFailure(t)
					callback(null)
				}
			})
		}
	}
}
