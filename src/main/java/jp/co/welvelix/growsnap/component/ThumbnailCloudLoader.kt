/*
 * Gets a named image through getCloudImage with the template's context and passes the result,
 * which may be null, straight to the callback.
 */
package jp.co.welvelix.growsnap.component

import java.io.File

import jp.co.welvelix.growsnap.common.getCloudImage
import jp.co.welvelix.growsnap.edit.Template

class ThumbnailCloudLoader(private val template: Template):(String, (File?) -> Unit) -> Unit {
    override fun invoke(filename: String, callback: (File?) -> Unit) {
        callback(getCloudImage(template.context, filename))
    }
}
