/*
 * Carries a name and defines status codes 1 to 7, plus a share friend limit of 40, as compile-time
 * constants for comparisons.
 */
package jp.co.welvelix.growsnap.api.model

class ShareApproveReceiveModel : BaseModel() {

    companion object {
        const val SHARE_FRIEND_LIMIT = 40
        const val STATUS_SUCCESS = 1
        const val STATUS_DID_COMPLETE = 2
        const val STATUS_EXPIRED = 3
        const val STATUS_INVALID = 4
        const val STATUS_SELF_URL = 5
        const val STATUS_OVER_LIMIT = 6
        const val STATUS_OTHER_OVER_LIMIT = 7
    }
    var name: String? = ""
}
