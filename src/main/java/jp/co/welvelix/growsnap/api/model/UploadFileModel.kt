/*
 * Describes one uploaded file by its device, origin and server paths.
 */
package jp.co.welvelix.growsnap.api.model

//アップロードしたファイル
class UploadFileModel: BaseModel() {
    var account_growsnap_id: Int? = null
    var device_path: String? = null
    var file_path: String? = null
    var account_upload_temp_id: Int? = null
    var device_origin_path: String? = null
}
