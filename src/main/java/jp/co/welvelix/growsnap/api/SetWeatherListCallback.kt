/*
 * Enqueues the weather-list request, which takes no account id or hash, and hands the parsed list
 * to the callback typed as MutableList<*>.
 */
package jp.co.welvelix.growsnap.api

import jp.co.welvelix.growsnap.api.interface_.Growsnaps
import jp.co.welvelix.growsnap.api.model.Weather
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
			enqueue(object : Callback<List<Weather>> {

				override fun onResponse(call: Call<List<Weather>>, response: Response<List<Weather>>) {
					log("call onResponse")
					// A null body, as for a non-success HTTP status, survives the nullable cast
					// and reaches the callback.
					val weatherList = response.body() as MutableList<*>?
					callback(weatherList)
				}

				override fun onFailure(call: retrofit2.Call<List<Weather>>, t: Throwable) {
					Api.apiInterface?.onFailure(t)
					callback(null)
				}
			})
		}
	}
}
