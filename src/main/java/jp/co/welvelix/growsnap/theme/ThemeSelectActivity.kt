/*
 * Shows a theme picker and sends the user on with the chosen theme. onCreate reads the intent
 * extras: the suggested theme list is required. Either creation data is supplied for a first
 * creation, or an existing model plus its photo paths is supplied for re-creation. onCreate then
 * replaces any existing picker fragments and builds a presenter around a fresh
 * ThemeSelectFragment. When the fragment reports a choice through onForwardActivity, creation data
 * goes to GrowsnapInputActivity, while a model is regenerated on a coroutine tied to job and then
 * opened in GrowsnapEditorActivity. onSaveInstanceState writes state under the same keys that
 * onCreate reads from the intent.
 */
package jp.co.welvelix.growsnap.theme

import android.os.Bundle
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast
import androidx.preference.PreferenceManager
import com.appsflyer.AppsFlyerLib
import java.io.File
import java.util.Date
import jp.co.welvelix.growsnap.BaseActivity
import jp.co.welvelix.growsnap.GrowsnapEditorActivity
import jp.co.welvelix.growsnap.GrowsnapInputActivity
import jp.co.welvelix.growsnap.R
import jp.co.welvelix.growsnap.ThemeActivity
import jp.co.welvelix.growsnap.api.model.GrowsnapCreatePrepareData
import jp.co.welvelix.growsnap.api.model.GrowsnapModelPartial
import jp.co.welvelix.growsnap.api.model.SuggestThemeList
import jp.co.welvelix.growsnap.api.model.SuggestThemeModel
import jp.co.welvelix.growsnap.common.CommonInProgress
import jp.co.welvelix.growsnap.common.GrowsnapApplication
import jp.co.welvelix.growsnap.common.createGs
import jp.co.welvelix.growsnap.db.model.TagData
import jp.co.welvelix.growsnap.utils.appComponent
import kotlinx.android.synthetic.main.activity_theme_select.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.parceler.Parcel
import org.parceler.Parcels

/**
 * テーマ選択
 */
class ThemeSelectActivity : BaseActivity(), ThemeSelectFragment.ThemeSelectFragmentListener {
    /**
     * Created fresh in onCreate after any existing picker fragments are removed, and handed to the
     * presenter as its view.
     */
    private lateinit var themeSelectFragment: ThemeSelectFragment
    /**
     * Built at the end of onCreate; the search button reads its current page for the tracking
     * event name.
     */
    private lateinit var presenter: ThemeSelectPresenter

    /**
     * Holds its own copy of the required suggestion list; every hand-off wraps a new
     * SuggestThemeList filled from it.
     */
    private lateinit var suggestThemeList: ArrayList<SuggestThemeModel>

    /** グロースナップ作成パラメータ(今回作成時) */
    private lateinit var growsnapCreatePrepareData: GrowsnapCreatePrepareData
    /**
     * Parent of the background re-creation coroutine, so cancelling it in onDestroy also stops
     * that work.
     */
    private var job: Job? = null // job全体を管理

    /**
     * Starts empty so that onSaveInstanceState and the search button can always wrap it, even on
     * the first-creation path where no photos are supplied.
     */
    private var createdPhotoPathList: ArrayList<String> = ArrayList()

    /** グロースナップデータ(再作成時) */
    private lateinit var growsnapModel: GrowsnapModelPartial

    /**
     * Any missing required extra sends the user back with backActivity, and the method returns
     * before the fragment or presenter is created.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_theme_select)
        job = Job()

        val title = themeSelectTopBar.findViewById<TextView>(R.id.toolbarTitleText)
        title.text = getString(R.string.theme_select_title)


        val back = themeSelectTopBar.findViewById<TextView>(R.id.toolbarBackText)
        back.text = ""

        themeSelectTopBar.findViewById<ImageButton>(R.id.toolbarBackImage).setOnClickListener { onBackPressed() }

        val searchImage = resources.getDrawable(R.drawable.ic_search_black_24dp, theme)
        themeSelectTopBar.findViewById<ImageButton>(R.id.toolbarRightEndImage).setImageDrawable(searchImage)

        if (intent.extras != null) {
            val bundle = intent.extras!!

            // 必須。テーマ画像表示リスト
            val suggestThemeList_ = Parcels.unwrap<SuggestThemeList>(bundle.getParcelable("suggestThemeList")) ?: run {
                backActivity() // エラーのため前画面へ戻る
                return
            }
            // Copies the entries so later hand-offs do not share the unwrapped object's list.
            suggestThemeList = ArrayList<SuggestThemeModel>()
            suggestThemeList.addAll(suggestThemeList_.list)

            // 初回作成時はこれが必須なので取得
            val parent: GrowsnapCreatePrepareData? =
                Parcels.unwrap<GrowsnapCreatePrepareData>(bundle.getParcelable("growsnapCreatePrepareData"))
            // When this extra is absent the field stays uninitialized, and the isInitialized
            // checks later treat the screen as re-creation from a model.
            if (parent != null) {
                growsnapCreatePrepareData = parent
            }

            // These stay null when only a model is supplied; the presenter then receives no
            // preselected theme or dates.
            var themeId: Int? = null
            var selectedGalleryPathList: ArrayList<String>? = null
            var selectedGalleryDateList: ArrayList<String>? = null
            if (parent != null) {
                themeId = growsnapCreatePrepareData.themeId
                selectedGalleryPathList = growsnapCreatePrepareData.selectedGalleryPathList
                selectedGalleryDateList = growsnapCreatePrepareData.selectedGalleryDateList
            }

            // createdPhotoPathListを取得する
            val growsnapCreatedPhotoPathList = Parcels.unwrap<CreatedPhotoPathList>(bundle.getParcelable("createdPhotoPathList"))
            // 既存のものから作成の場合
            val growsnapModel_ = Parcels.unwrap<GrowsnapModelPartial>(bundle.getParcelable("growsnapModelPartial")) ?: run {
                // Both keys are accepted: the search button and onSaveInstanceState write
                // "growsnapModel", while the editor hand-off uses "growsnapModelPartial".
                Parcels.unwrap<GrowsnapModelPartial>(bundle.getParcelable("growsnapModel"))
            }
            if (growsnapModel_ != null) {
                growsnapModel = growsnapModel_
                // Priority runs from the explicit photo list, to the model's photos, to an empty
                // list; for example, with no list extra and null photos the result is empty, and
                // the screen closes.
                createdPhotoPathList = growsnapCreatedPhotoPathList?.list ?: growsnapModel.photos ?: ArrayList<String>()
                if (createdPhotoPathList.isEmpty()) {
                    // 写真がない場合は前画面へ戻る
                    backActivity()
                    return
                }
                // For re-creation the model's photos replace any gallery paths taken from the
                // creation data.
                selectedGalleryPathList = createdPhotoPathList
            }
            themeSelectTopBar.findViewById<ImageButton>(R.id.toolbarRightEndImage).setOnClickListener {
                // The page number is zero-padded to two digits, so page 3 yields an event ending
                // in "_03".
                AppsFlyerLib.getInstance().trackEvent(
                    this,
                    "tap_gs_create_search_design_" + "%02d".format(presenter.getCurrentPage()),
                    null
                )
                // Forwards the same state this screen received, so the search screen can return to
                // an equivalent picker.
                val parentIntent = Bundle()
                // 通常作成でも編集でも同じ
                if (this::growsnapCreatePrepareData.isInitialized) {
                    parentIntent.putParcelable(
                        "growsnapCreatePrepareData",
                        Parcels.wrap(growsnapCreatePrepareData)
                    )
                }
                if (this::growsnapModel.isInitialized) {
                    parentIntent.putParcelable(
                        "growsnapModel",
                        Parcels.wrap(growsnapModel)
                    )
                }
                val suggestThemeList = SuggestThemeList()
                suggestThemeList.list.addAll(this.suggestThemeList)
                parentIntent.putParcelable(
                    "suggestThemeList",
                    Parcels.wrap(suggestThemeList)
                )
                parentIntent.putParcelable(
                    "createdPhotoPathList",
                    Parcels.wrap(CreatedPhotoPathList(createdPhotoPathList))
                )

                forwardActivity(ThemeActivity::class.java, true, null, null, parentIntent)
            }

            // Must be set before loadSelectedTagList runs, because that method dereferences it
            // with !!.
            activeUserData = GrowsnapApplication.instance.user

            // 既存のThemeSelectFragment/ThemeSelectItemFragmentを削除してから追加する
            if (supportFragmentManager.fragments != null) {
                for(fragment in supportFragmentManager.fragments) {
                    if (fragment is ThemeSelectFragment || fragment is ThemeSelectItemFragment) {
                        supportFragmentManager.beginTransaction().remove(fragment).commit()
                    }
                }
            }
            themeSelectFragment =
                ThemeSelectFragment.newInstance()
            supportFragmentManager.beginTransaction()
                .add(R.id.container, themeSelectFragment, "themeSelectFragment")
                .commit()
            // Created after the fragment transaction is committed; the selected tag list is read
            // from the database and preferences at this point.
            presenter = ThemeSelectPresenter(
                themeSelectFragment,
                themeId,
                this.suggestThemeList,
                selectedGalleryPathList /* 選択写真の画像リスト */,
                selectedGalleryDateList /* 選択写真の画像日付リスト */,
                loadSelectedTagList()
            )
        } else {
            backActivity() // エラーのため前画面へ戻る
        }
    }

    /**
     * Activityを再構築する際のためにデータを保存する
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        if (this::growsnapCreatePrepareData.isInitialized) {
            outState.putParcelable(
                "growsnapCreatePrepareData",
                Parcels.wrap(growsnapCreatePrepareData)
            )
        }
        if (this::growsnapModel.isInitialized) {
            outState.putParcelable(
                "growsnapModel",
                Parcels.wrap(growsnapModel)
            )
        }

        // Wrapped in a fresh SuggestThemeList because only a Parcel-annotated type can go through
        // Parcels.wrap.
        val suggestThemeList = SuggestThemeList()
        suggestThemeList.list.addAll(this.suggestThemeList)

        outState.putParcelable("suggestThemeList", Parcels.wrap(suggestThemeList))
        outState.putParcelable("createdPhotoPathList", Parcels.wrap(CreatedPhotoPathList(createdPhotoPathList)))
    }

    /**
     * Returns null when the account has no tags in the database, and an empty list when the
     * preference is blank. Otherwise it returns matching tags in preference order; for example,
     * "3,7" with stored tag ids 3 and 5 yields only tag 3, and a repeated id adds its tag twice.
     */
    private fun loadSelectedTagList(): List<TagData>? {
        // 取得したID群に対応するタグデータ一覧を返す
        val tagDao = appComponent().tagDao()
        val accountListId = activeUserData!!.accountListId
        // A null result from the DAO is handled the same way as having no tags.
        val dbTagList = tagDao.selectAll(accountListId) ?: ArrayList()

        if (dbTagList.isEmpty()) {
            return null
        } else {
            val selectedTagList = ArrayList<TagData>()
            val preferences = PreferenceManager.getDefaultSharedPreferences(this)
            // idで取得
            val selectedTagIdListString =
                preferences.getString("selectedTagIdList", "") ?: ""

            if (selectedTagIdListString == "") {
                // 何も選択されていない
            } else {
                val selectedTagIdList = selectedTagIdListString.split(",")
                // 選択されたもののうちでaccountTagIdに該当するタグデータを取得する
                for (i in selectedTagIdList) {
                    val selectedTagDataList = dbTagList.filter {
                        i.toIntOrNull() == it.accountTagId
                    }
                    if (selectedTagDataList.isNotEmpty()) {
                        selectedTagList.addAll(selectedTagDataList)
                    }
                }
            }
            return selectedTagList
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling here stops a re-creation that is still running when the screen closes.
        job?.cancel()
        // The shared in-progress theme id returns to -1 whenever this screen is destroyed.
        CommonInProgress.gsCreateThemeId = -1 // リセット
    }

    override fun onBackPressed() {
        backActivity()
    }

    /**
     * Called by the fragment with the chosen theme. Creation data takes precedence, so the model
     * branch runs only when no creation data was supplied.
     */
    override fun onForwardActivity(themeId: Int, themeTitle: String, parsonLang: String) {
        val parentIntent: Bundle = Bundle()

        val suggestThemeList = SuggestThemeList()
        suggestThemeList.list.addAll(this.suggestThemeList)
        parentIntent.putParcelable(
            "suggestThemeList",
            Parcels.wrap(suggestThemeList)
        )

        if (this::growsnapCreatePrepareData.isInitialized) {
            // 選択したテーマのサムネイルをgs_creatorにコピーしておく
            val baseDir = File(cacheDir.path + "/gs_creator").path
            val baseThumb = File(baseDir, "gs_thumb.jpg")
            val dir = File(cacheDir.path + "/gs_creator_theme").path
            val thumb = File(dir, "gs_thumb_${themeId}.jpg")
            if (baseThumb.exists()) {
                baseThumb.delete()
            }
            if (thumb.exists()) {
                thumb.copyTo(baseThumb)
            }

            // This is the same object as the field, so the theme changes also stay on this
            // activity.
            val createPrepareData = growsnapCreatePrepareData
            createPrepareData.themeId = themeId
            createPrepareData.personLang = parsonLang

            // The chosen theme's title becomes the title only when no calendar id is set;
            // otherwise the existing title is kept.
            if (createPrepareData.calendarId == null) {
                createPrepareData.themeTitle = themeTitle
            }
            parentIntent.putParcelable(
                "growsnapCreatePrepareData",
                Parcels.wrap(createPrepareData)
            )

            forwardActivity(GrowsnapInputActivity::class.java, true, null, null, parentIntent)
        } else if (this::growsnapModel.isInitialized) {
            // In the code here, the progress indicator is hidden again only on the failure path.
            showGlobalProgress(true)
            // 既存のグロースナップを元にバックグラウンドで再作成して編集画面へ進む
            val tempInternalDir: File = File(cacheDir.path + "/gs_creator")

            val imagePathList = createdPhotoPathList

            // The coroutine runs under job rather than as an independent task, so onDestroy can
            // cancel it.
            GlobalScope.launch(job!!) {
                createGs(
                    this@ThemeSelectActivity,
                    tempInternalDir,
                    imagePathList!!,
                    themeId,
                    growsnapModel!!,
                    null,
                    true,
                    true
                )
                { isSuccess,
                  growsnapAlbumThumbnailBitmap,
                  growsnapRegisterModel,
                  gsTextParamList_string ->
                    if (isSuccess == false) {
                        // Hides the progress indicator and shows the failure toast on the main
                        // thread, because the callback runs on the background coroutine.
                        launch(Dispatchers.Main) {
                            showGlobalProgress(false)
                            Toast.makeText(
                                this@ThemeSelectActivity,
                                resources.getText(R.string.growsnap_creator_create_failed),
                                Toast.LENGTH_LONG
                            ).show()
                        }
                    } else {
                        // Removes the top entry of the shared activity back stack before moving on
                        // to the editor; an empty stack is left alone.
                        if (GrowsnapApplication.instance.activityBackStack.size > 0) {
                            GrowsnapApplication.instance.activityBackStack.pop()
                        }

                        // Records the chosen theme on the model, so the editor receives the model
                        // together with its photo paths and the generated template JSON.
                        growsnapModel.design_categories_id = themeId
                        parentIntent.putParcelable("growsnapModelPartial", Parcels.wrap(growsnapModel))
                        parentIntent.putStringArrayList("imagePathList", imagePathList)
                        parentIntent.putString("templateJson", gsTextParamList_string)
                        forwardActivity(
                            GrowsnapEditorActivity::class.java,
                            false,
                            null,
                            null,
                            parentIntent
                        )
                    }
                }
            }
        }
    }

    /**
     * A Parcel-annotated wrapper, so the photo path list can travel through Parcels.wrap in
     * bundles.
     */
    @Parcel
    data class CreatedPhotoPathList (
        var list: ArrayList<String> = arrayListOf()
    )
}
