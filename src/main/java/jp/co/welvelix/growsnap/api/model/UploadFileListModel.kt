/*
 * Groups the UploadFileModel records of uploaded files.
 */
package jp.co.welvelix.growsnap.api.model

import java.util.ArrayList

//アップロードしたファイルリスト
class UploadFileListModel: BaseModel() {
    var uploadFileList: ArrayList<UploadFileModel>? = null
}
