/*
 * Requests template parts for one template and photo count, with every parameter sent as a string.
 * Its fields are public because TemplatePartsCallback resumes result and TemplatePartsCloseLambda
 * calls closeCallback, and this instance is passed to that callback.
 */
package jp.co.welvelix.growsnap.api

import jp.co.welvelix.growsnap.api.interface_.Theme
import jp.co.welvelix.growsnap.common.GrowsnapApplication

import kotlin.coroutines.Continuation

internal class TemplatePartsLambda(val result: Continuation<String?>, val templateId: Int, val photoCount: Int, val closeCallback: (() -> Unit)?) : ((Boolean) -> Unit) {
    override fun invoke(isConnect: Boolean) {
        ApiService.unConvertService(Theme::class.java)
            .getTemplateParts(
                account_list_id = GrowsnapApplication.instance.accountListId.toString(),
                hash = GrowsnapApplication.instance.hash,
                id = templateId.toString(),
                photoCount = photoCount.toString()
            )
            .enqueue(TemplatePartsCallback(this))

    }}
