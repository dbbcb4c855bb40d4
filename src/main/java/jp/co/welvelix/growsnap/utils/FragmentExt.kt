/*
 * Helpers for Fragment that run lambdas in GlobalScope coroutines on the background or main
 * dispatcher, and that reach the app's DI component through the hosting activity's application.
 * createGrowsnapModelPartial uses that component's DAOs to read one stored record with its tag and
 * photo rows, then copies them into a GrowsnapModelPartial. The component is null unless the
 * fragment is attached to an activity whose application is a GrowsnapApplication.
 */
package jp.co.welvelix.growsnap.utils

import androidx.fragment.app.Fragment
import jp.co.welvelix.growsnap.api.model.GrowsnapModelPartial
import jp.co.welvelix.growsnap.common.GrowsnapApplication
import jp.co.welvelix.growsnap.common.convertYYMMDD
import jp.co.welvelix.growsnap.di.AppComponent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

/**
 * GlobalScope coroutines are not tied to the fragment's lifecycle, so they keep running after it
 * is destroyed.
 */
fun Fragment.launch(action: (() -> Unit)) { GlobalScope.launch(Dispatchers.Default) { action() } }
fun Fragment.launchUI(action: (() -> Unit)) { GlobalScope.launch(Dispatchers.Main) { action() } }
fun Fragment.async(action: (() -> Unit)) { GlobalScope.async(Dispatchers.Default) { action() } }
fun Fragment.asyncUI(action: (() -> Unit)) { GlobalScope.async(Dispatchers.Main) { action() } }
fun Fragment.appComponent(): AppComponent? = (activity?.application as? GrowsnapApplication)?.appComponent()

/**
 * The JvmName is needed because the extension above already compiles to a static
 * appComponent(Fragment) in the same class.
 */
@JvmName("appComponentOf") fun appComponent(fragment: Fragment) = fragment.appComponent()

fun Fragment.createGrowsnapModelPartial(accountGrowsnapId: Int): GrowsnapModelPartial {
    val growsnapEntity = appComponent()?.growsnapListDao()?.select(accountGrowsnapId)
    val tagEntityList = appComponent()?.growsnapListTagDataDao()?.selectByGrowsnapId(accountGrowsnapId)
    val photoEntityList = appComponent()?.growsnapListPhotoDao()?.selectByGrowsnapId(accountGrowsnapId)

    return GrowsnapModelPartial().apply {
        // Throws here if the component is null or no row exists for the id.
        account_growsnap_id = growsnapEntity!!.accountGrowsnapId
        account_list_id = growsnapEntity.accountListId
        design_categories_id = growsnapEntity.designCategoriesId
        type = growsnapEntity.type
        title = growsnapEntity.title
        event_date = convertYYMMDD(growsnapEntity.eventDate)
        end_date = convertYYMMDD(growsnapEntity.endDate)
        movie = growsnapEntity.movie
        movie_thumbnail = growsnapEntity.movieThumbnail
        audio = growsnapEntity.audio
        message = growsnapEntity.message
        weather = growsnapEntity.weather
        place = growsnapEntity.place

        photos = arrayListOf()
        // Each photo row adds its photoFile; a row with a null photoFile throws.
        photoEntityList?.forEach {
            photos!!.add(it.photoFile!!)
        }

        gs_thumbnail = growsnapEntity.gsThumbnail

        account_tag_id = arrayListOf()
        height = hashMapOf()
        weight = hashMapOf()
        weight_unit = hashMapOf()

        // Maps get a key only when that value is present, so tags 5 (height 80) and 7 (no height)
        // give account_tag_id [5, 7] and height {5=80}.
        tagEntityList?.forEach {
            account_tag_id!!.add(it.accountTagId)
            it.height?.let { height ->
                this.height!![it.accountTagId] = height
            }
            it.weight?.let { weight ->
                this.weight!![it.accountTagId] = weight
            }
            it.weightUnit?.let { weightUnit ->
                this.weight_unit!![it.accountTagId] = weightUnit
            }
        }

        print_name = growsnapEntity.name
        print_age = growsnapEntity.age
        print_age_month = growsnapEntity.ageMonth
    }
}
