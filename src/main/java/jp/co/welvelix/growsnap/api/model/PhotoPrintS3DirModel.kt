/*
 * Wraps a single path string, which is empty until a value is assigned.
 */
package jp.co.welvelix.growsnap.api.model

class PhotoPrintS3DirModel : BaseModel() {
    var path: String = ""
}
