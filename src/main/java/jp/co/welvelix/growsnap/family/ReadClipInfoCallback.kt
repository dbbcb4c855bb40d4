/*
 * Bridges a file-based callback to a suspended coroutine. It reads the given JSON file, builds a
 * ChildImageClipInfo from it, and resumes the continuation with that result or with null.
 */
package jp.co.welvelix.growsnap.family

import java.io.File
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import jp.co.welvelix.growsnap.component.ChildImageClipInfo
import org.json.JSONObject

/**
 * JSONファイルから切り抜き情報を読み取るためのコールバッククラス
 */
class ReadClipInfoCallback(private val ret: Continuation<ChildImageClipInfo?>) : (File?) -> Unit {

    override fun invoke(data: File?) {

        // ファイルからデータを取り出す
        val jsonString = data?.readLines()?.fold("") { a, s -> a + s} ?: ""

        // Each path resumes exactly once, since resuming a continuation a second time throws.
        if(jsonString != "") {
            try {

                val clipInfo = ChildImageClipInfo()

                val jsonObject = JSONObject(jsonString)
                // Missing keys fall back to position 0, scale 1 and rotation 0, and rotation is
                // read from the key "rotate". Malformed JSON goes to the catch block and yields
                // null.
                clipInfo.x = jsonObject.optDouble("x", 0.0).toFloat()
                clipInfo.y = jsonObject.optDouble("y", 0.0).toFloat()
                clipInfo.scale = jsonObject.optDouble("scale", 1.0).toFloat()
                clipInfo.rotation = jsonObject.optDouble("rotate", 0.0).toFloat()

                ret.resume(clipInfo)

            } catch (e: Exception) {
                ret.resume(null)
            }

        } else {

            ret.resume(null)

        }
    }

}
