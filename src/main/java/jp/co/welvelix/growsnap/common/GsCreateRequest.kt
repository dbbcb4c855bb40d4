package jp.co.welvelix.growsnap.common

import android.content.Context
import android.graphics.Bitmap
import java.io.File
import jp.co.welvelix.growsnap.api.model.GrowsnapModelPartial
import jp.co.welvelix.growsnap.api.model.GrowsnapRegisterModel

/**
 * growsnap作成の依頼内容（createGsの引数）
 */
internal class GsCreateRequest(
    val themeId: Int,
    val deleteDirectory: Boolean,
    val directory: File,
    val context: Context,
    val imagePathList: List<String>,
    val callback: ((Boolean, Bitmap?, GrowsnapRegisterModel?, String?) -> Unit)?,
    val gsModelPartial: GrowsnapModelPartial,
    val title: String?,
    val upload: Boolean
)

/**
 * createGsの本体：依頼内容をまとめてCreateGsCoroutineで作成する
 */
internal suspend fun createGsBlock(themeId: Int, deleteDirectory: Boolean, directory: File, context: Context, imagePathList: List<String>, callback: (Boolean, Bitmap?, GrowsnapRegisterModel?, String?) -> Unit, gsModelPartial: GrowsnapModelPartial, title: String?, upload: Boolean) =
    CreateGsCoroutine(GsCreateRequest(themeId, deleteDirectory, directory, context, imagePathList, callback, gsModelPartial, title, upload)).run()
