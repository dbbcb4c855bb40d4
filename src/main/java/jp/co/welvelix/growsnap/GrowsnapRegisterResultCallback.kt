/*
 * Handles the result of registering a growsnap in GrowsnapCreatorActivity. After hiding the
 * progress overlay it stops on a null result, or on a false one with an error toast. On success it
 * starts the photo uploads and records the returned id as the work-in-progress id and in the send
 * and temp data. It then saves the send data to the database, reads that row back, and opens
 * GrowsnapEditorActivity with backPoint "creator" and the two modal flags.
 */
package jp.co.welvelix.growsnap

import android.widget.Toast
import jp.co.welvelix.growsnap.api.model.GrowsnapModelPartial
import jp.co.welvelix.growsnap.utils.SharedPrefUtil
import jp.co.welvelix.growsnap.utils.appComponent

/**
 * The invoke arguments are the outcome, the new growsnap id (which must be non-null when the
 * outcome is true), and two flags passed unchanged to the editor screen as showModalPhoto and
 * showModalAlbum.
 */
internal class GrowsnapRegisterResultCallback(
    private val activity: GrowsnapCreatorActivity,
    private val sharedPrefUtil: SharedPrefUtil
) :
    (
    Boolean?,
    Int?,
    Boolean,
    Boolean
) -> Unit {
    /**
     * Progress is always hidden first, whatever the result.
     */
    override fun invoke(result: Boolean?, growsnapId: Int?, showModalPhoto: Boolean, showModalAlbum: Boolean) {

        // 処理終了
        activity.showGlobalProgress(false)

        // A null result means there is no outcome, so nothing else happens.
        if (result == null) {
            return
        }
        // 失敗時、エラー表示
        if (!result) {
            // On failure nothing is uploaded, stored or navigated to.
            Toast.makeText(activity,
                activity.resources.getText(R.string.growsnap_creator_register_error), Toast.LENGTH_LONG).show()
            return
        }

        // 成功時、画像を全てアップロード
        activity.upLoadPhotos()

        // This must be set before setWipGrowsnapId and the database select, because both read
        // registerGrowsnapId.
        activity.registerGrowsnapId = growsnapId!!

        // 登録中パラメータを設定
        sharedPrefUtil.setWipGrowsnapId(activity.registerGrowsnapId)

        // 登録データに取得したIDを反映させる
        activity.registerSendData?.growsnap_list_id = growsnapId
        // If the send data or temp data is null, its assignment is skipped, but the save below
        // throws when registerSendData is null.
        activity.tempSaveRegisterData?.account_growsnap_id = growsnapId

        // データベースに保存する
        activity.saveGrowsnapToDataBase(activity.registerSendData!!)

        // データーベースで保存したレコードを取得
        val registerTarget = activity.appComponent().growsnapListDao().select(activity.registerGrowsnapId)!!
        // 表示用に足りないデータを補充する
        val growsnapModelPartial: GrowsnapModelPartial = activity.forwardBuildData(registerTarget)
        // 遷移パラメータ
        val growsnapEditor = hashMapOf("backPoint" to "creator", "showModalPhoto" to showModalPhoto, "showModalAlbum" to showModalAlbum)
        growsnapEditor["backPoint"] = "creator"
        // データを設定
        val setBundle = activity.setGrowsnapModelPartial(growsnapModelPartial)
        // 登録後、GS編集画面へ遷移
        activity.forwardActivity(
            GrowsnapEditorActivity::class.java,
            true,
            growsnapEditor,
            bundle = setBundle
        )
    }
}
