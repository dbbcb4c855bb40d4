/*
 * Loads a template for the editor, either from JSON that was already supplied or, when none is
 * given, from data fetched through preparingData for the child's growsnap id. Both paths load the
 * template, append its stamp list and prepare it inside a coroutine stored in job, then show the
 * edit screen through launchUI. Errors during preparation or display go to fail. Supplied JSON
 * whose status is 600 only shows the server's alert message and loads nothing.
 */
package jp.co.welvelix.growsnap

import java.io.File

import jp.co.welvelix.growsnap.api.Api
import jp.co.welvelix.growsnap.api.model.GrowsnapModelPartial
import jp.co.welvelix.growsnap.edit.EditingContext
import jp.co.welvelix.growsnap.edit.Template

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import org.json.JSONObject

/** 編集用に選択された情報を使ってテンプレートを読み込む。 */
internal suspend fun GrowsnapEditorActivity.loadTemplateData(
    scope: CoroutineScope,
    templateJsonString: String?,
    template: Template,
    childData: GrowsnapModelPartial,
) {
    if (templateJsonString != null) {
        // すでにテンプレートは選択済みで、その情報を JSON で渡された場合
        val json = JSONObject(templateJsonString)
        // The status matches only when it is stored as the integer 600; a string "600" fails the
        // check and falls through to loading.
        if (json.has("status") && json["status"] == 600) {
            // サーバーからの警告メッセージを表示
            Api.apiInterface?.onAlertMessage(json["message"] as String)
        } else {
            // 画像やテンプレートの読み込み
            template.load(json)
            childData.photos?.forEach {
                // Each photo path contributes only its file name to the template.
                template.addPhoto(File(it).name, 1)
            }
            job = (
                scope.launch {
                    // A null stamp list leaves the stamps unchanged, and fetched stamps are
                    // appended rather than replacing existing ones before prepare runs.
                    Api.getStampList(template.templateId)?.forEach {
                        // スタンプを追加
                        template.stamps.add(it)
                    }
                    try {
                        template.prepare()
                    } catch (e: Exception) {
                        // Cancellation is rethrown so the coroutine ends as cancelled instead of
                        // being reported through fail; any other error stops the job before the
                        // edit screen is shown.
                        if (e is CancellationException) throw e
                        fail(e)
                        return@launch
                    }
                    try {
                        // The editing buffer is cleared only on this path.
                        EditingContext.clearBuffer()
                        launchUI { showEditContext(template, childData) }
                    } catch (e: Exception) {
                        fail(e)
                    }
                }
            )
        }
    } else {
        // 引数で渡された JSON が無い場合、子編集の ID の情報をもとに読み込み
        preparingData(childData.account_growsnap_id as Int) { success, json ->
            if (success) {
                // テンプレートの読み込み
                template.load(json!!)
                job = (
                    scope.launch {
                        Api.getStampList(template.templateId)?.forEach {
                            // スタンプを追加
                            template.stamps.add(it)
                        }
                        try {
                            template.prepare()
                        } catch (e: Exception) {
                            if (e is CancellationException) throw e
                            fail(e)
                            return@launch
                        }
                        try {
                            // Unlike the JSON path, this one also shows the design edit coach
                            // after the edit screen and leaves the editing buffer as it is.
                            launchUI {
                                showEditContext(template, childData)
                                showDesignEditCoach()
                            }
                        } catch (e: Exception) {
                            fail(e)
                        }
                    }
                )
            }
        }
    }
}
