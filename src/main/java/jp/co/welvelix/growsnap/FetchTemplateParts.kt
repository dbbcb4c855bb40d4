package jp.co.welvelix.growsnap

import jp.co.welvelix.growsnap.api.Api

/**
 * テンプレートのパーツ情報(JSON文字列)をサーバから取得してコールバックに渡すとき
 */
suspend fun fetchTemplateParts(
    activity: GrowsnapCreatorActivity,
    themeId: Int,
    imagePathList: ArrayList<String>,
    callback: (imageIdList: ArrayList<String>, imagePathList: ArrayList<String>, jsonString: String) -> Unit,
    imageIdList: ArrayList<String>
) {
    // テンプレートのパーツ情報を取得する
    when (val jsonString = Api.getTemplateParts(themeId, imagePathList.size) { activity.backActivity() }) {
        null, "network error" -> {
            // ネットワークエラーの場合
        }
        else -> {// パーツ情報を取得できた場合
            // Runs for every response other than no reply or the literal "network error". On those
            // the callback is never called, so the caller is not told.
            callback(imageIdList, imagePathList, jsonString)
        }
    }
}
