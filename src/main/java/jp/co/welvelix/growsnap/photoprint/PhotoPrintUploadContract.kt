package jp.co.welvelix.growsnap.photoprint

import jp.co.welvelix.growsnap.BasePresenter
import jp.co.welvelix.growsnap.BaseView

interface PhotoPrintUploadContract {
    interface View: BaseView<Presenter> {
        var maxCount: Int

        fun setEnableNextButton(enable: Boolean)

        fun setVisibilityResendButton(visibility: Boolean)

        val isAttach: Boolean

        fun refreshCount(currentCount: Int)

        fun refreshTime()
    }

    interface Presenter: BasePresenter {
        /**
         * The presenter's upload file names; the activity sends all but the first to the cart.
         */
        val sendFileNameList: List<String>

        val sendS3Dir: String

        fun sendTest(count:Int)

        fun refreshAutoCount()
    }
}
