/*
 * Enqueues the family-list request for one account when invoked and delivers the parsed body to
 * the callback. A body whose status is 600 goes to Api.apiInterface as an alert message instead,
 * and the callback is then not called at all.
 */
package jp.co.welvelix.growsnap.api

import jp.co.welvelix.growsnap.api.interface_.FamilyList
import jp.co.welvelix.growsnap.api.model.FamilyListModel
import jp.co.welvelix.growsnap.common.Log.log
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * GET /{mode}/api/children/family_list/{account_list_id}
 */
class SetFamilyListCallback(
	private val accountListId: Int,
	private val callback: (familyList: FamilyListModel?) -> Unit
) : (Boolean) -> Unit {
	override fun invoke(p1: Boolean) {
		ApiService.service(FamilyList::class.java).getFamilyList(accountListId).apply {
			enqueue(object : Callback<FamilyListModel> {

				override fun onResponse(call: Call<FamilyListModel>, response: Response<FamilyListModel>) {
					// A null body, as on a non-success HTTP code, fails the status check and is
					// passed on as null.
					val familyList = response.body()

					// Status 600 is shown as an alert instead of being passed on
					if (familyList?.status == 600) Api.apiInterface?.onAlertMessage(familyList.message)
					else callback(familyList)
				}

				override fun onFailure(call: Call<FamilyListModel>, t: Throwable) {
					log("GET /{mode}/api/children/family_list/{account_list_id} onFailure")
					Api.apiInterface?.onFailure(t)
					callback(null)
				}
			})
		}
	}
}
