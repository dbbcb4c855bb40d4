/*
 * Declares the photo print upload contract: the view shows counts, the next and resend buttons and
 * attachment state, and the presenter provides the file names and S3 directory the activity sends.
 */
package jp.co.welvelix.growsnap.photoprint

import jp.co.welvelix.growsnap.BasePresenter
import jp.co.welvelix.growsnap.BaseView

interface PhotoPrintUploadContract {
    interface View: BaseView<Presenter> {
        fun getMaxCount(): Int

        fun setMaxCount(maxCount: Int)

        fun setEnableNextButton(enable: Boolean)

        fun setVisibilityResendButton(visibility: Boolean)

        fun isAttach(): Boolean

        fun refreshCount(currentCount: Int)

        fun refreshTime()
    }

    interface Presenter: BasePresenter {
        fun getSendFileNameList(): List<String>

        fun getSendS3Dir(): String

        fun sendTest(count:Int)

        fun refreshAutoCount()
    }
}
