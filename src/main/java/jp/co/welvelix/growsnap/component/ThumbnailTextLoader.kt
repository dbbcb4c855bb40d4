/*
 * Forwards the parameter map and the callback to getGsText with the template's context; when the
 * stream arrives, and on which thread, is left to getGsText.
 */
package jp.co.welvelix.growsnap.component

import java.io.InputStream

import jp.co.welvelix.growsnap.common.getGsText
import jp.co.welvelix.growsnap.edit.Template

class ThumbnailTextLoader(private val template: Template): (Map<String, String>, (InputStream?) -> Unit) -> Unit {
    override fun invoke(
        paramters: Map<String, String>,
        callback: (InputStream?) -> Unit
    ) {
        getGsText(template.context, paramters, callback)
    }
}
