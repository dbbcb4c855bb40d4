/*
 * Hosts the photo print upload screen. It attaches or reuses a PhotoPrintUploadFragment, reads the
 * file paths and return page from the launching intent, and builds a PhotoPrintUploadPresenter
 * from them and the current user. When the fragment reports onNext, the presenter's send file
 * names and S3 directory go to Api.photoPrintAddCart. On success the screen opens MainActivity on
 * the order page; on failure it shows an error dialog. Pressing back asks for confirmation, then
 * deletes the user's queued print photos before leaving.
 */
package jp.co.welvelix.growsnap.photoprint

import android.app.AlertDialog
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import jp.co.welvelix.growsnap.BaseActivity
import jp.co.welvelix.growsnap.MainActivity
import jp.co.welvelix.growsnap.R
import jp.co.welvelix.growsnap.api.Api
import jp.co.welvelix.growsnap.common.GrowsnapApplication
import jp.co.welvelix.growsnap.common.getStringFromResource
import jp.co.welvelix.growsnap.launch
import jp.co.welvelix.growsnap.launchUI
import jp.co.welvelix.growsnap.utils.appComponent
import kotlinx.coroutines.runBlocking

class PhotoPrintUploadActivity: BaseActivity(), PhotoPrintUploadFragment.PhotoPrintUploadFragmentListener {

    private lateinit var uploadFragment : PhotoPrintUploadFragment

    private var filePathList : ArrayList<String>? = null

    var webRepage : String? = null

    lateinit var presenterPhotoPrint : PhotoPrintUploadPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_photoprint_upload)

        findViewById<View>(R.id.uploadTopBar)
                .findViewById<TextView>(R.id.toolbarTitleText).text = getString(R.string.upload_title)
        findViewById<View>(R.id.uploadTopBar)
                .findViewById<TextView>(R.id.toolbarBackText).text = ""
        findViewById<View>(R.id.uploadTopBar)
                .findViewById<ImageButton>(R.id.toolbarBackImage)
                .setOnClickListener { onBackPressed() }

        // After a recreation the fragment manager has already restored the fragment, so it is
        // reused rather than added a second time into the container.
        supportFragmentManager.findFragmentById(R.id.container).also {
            if (it == null) {
                this.uploadFragment = PhotoPrintUploadFragment.newInstance()
                supportFragmentManager
                        .beginTransaction()
                        .add(R.id.container, this.uploadFragment, "uploadFragment")
                        .commit()
            } else {
                this.uploadFragment = it as PhotoPrintUploadFragment
            }
        }

        // webRepage falls back to an empty string only when extras exist; with no extras it stays
        // null, but filePathList is then null too and the screen exits below.
        intent.extras?.also {
            filePathList = it.getStringArrayList("filePathList")
            webRepage = it.getString("webRepage") ?: ""
        }

        // Returning here leaves presenterPhotoPrint uninitialised, so onNext must not run after
        // this early exit.
        if (filePathList == null) {
            backActivity()
            return
        }

        val activeUserData = GrowsnapApplication.instance.user
        this.activeUserData = activeUserData

        // A missing user or file list throws a NullPointerException here instead of reaching the
        // presenter.
        presenterPhotoPrint = PhotoPrintUploadPresenter(  this,
                                        application as GrowsnapApplication,
                                        uploadFragment,
                                        activeUserData ?: throw NullPointerException(),
                                        filePathList ?: throw NullPointerException())

    }


    override fun onNext(callback: (() -> Unit)?) {
        showGlobalProgress(true)
        launch {
            val result = runBlocking {
                // The first name is skipped, so a list of [a, b, c] sends only [b, c] to the cart
                // call.
                val keyNames = presenterPhotoPrint.getSendFileNameList().drop(1)
                val s3Dir = presenterPhotoPrint.getSendS3Dir()
                Api.photoPrintAddCart(keyNames, s3Dir)
            }
            // On failure the screen stays open. The callback is invoked only on this path, after
            // the dialog is shown.
            if (!result) {
                launchUI {
                    showGlobalProgress(false)
                    AlertDialog.Builder(this@PhotoPrintUploadActivity)
                            .setMessage(getStringFromResource(R.string.upload_next_error_message))
                            .setPositiveButton(getStringFromResource(R.string.upload_error_button)) { _,_ -> }
                            .show()
                    callback?.invoke()
                }
                return@launch
            }

            // Removes the top back stack entry before forwarding, and finish() closes this screen
            // afterwards.
            GrowsnapApplication.instance.activityBackStack.pop()
            forwardActivity(MainActivity::class.java, false, hashMapOf("mainPageKey" to "OrderFragment", "webRepage" to (webRepage ?: throw NullPointerException())))
            finish()
        }
    }

    override fun onBackPressed() {
        launchUI {
            AlertDialog.Builder(this@PhotoPrintUploadActivity)
                    .setMessage(getStringFromResource(R.string.upload_back_confirm_message))
                    .setPositiveButton(getStringFromResource(R.string.upload_back_confirm_yes)) { _,_ ->
                        val fileUploadQueueDataDao = appComponent().fileUploadQueueDataDao()
                        // Clears every queued print photo for the user; with no user the id passed
                        // is an empty string.
                        fileUploadQueueDataDao.deleteAllPrintPhoto(activeUserData?.userId ?: "")
                        backActivity()
                    }
                    .setNegativeButton(getStringFromResource(R.string.upload_back_confirm_no)) { _,_ -> }
                    .show()
        }
    }
}
