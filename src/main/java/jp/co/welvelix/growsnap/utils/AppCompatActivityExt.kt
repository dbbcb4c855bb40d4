/*
 * Extension functions on AppCompatActivity that run fragment transactions, check a runtime
 * permission and reach the application's dependency graph. Each fragment function puts its steps
 * into a lambda for the private transact helper, which begins a transaction on
 * supportFragmentManager, runs the lambda and commits it. The ANIMATION_TYPE constants choose
 * which slide animations replaceFragmentInActivity applies. checkPermission returns true only when
 * the permission is already granted; otherwise it issues a request and returns false.
 */
package jp.co.welvelix.growsnap.utils

import android.content.pm.PackageManager
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import android.view.View
import jp.co.welvelix.growsnap.R
import jp.co.welvelix.growsnap.common.GrowsnapApplication
import jp.co.welvelix.growsnap.di.AppComponent

/**
 * アクティビティのフラグメントを置き換える汎用拡張関数
 */
fun AppCompatActivity.replaceFragmentInActivity(
    fragment: Fragment,
    frameId: Int,
    isStack: Boolean = false,
    animationType: Int = ANIMATION_TYPE_NONE
) {
    // Animations are set before replace because a transaction applies them only to operations
    // added after the call; ANIMATION_TYPE_NONE, or any unmatched value, falls through and keeps
    // the default transition.
    supportFragmentManager.transact {
        when (animationType) {
            // FORWARD and BACK pick mirrored pairs of the slide animation resources.
            ANIMATION_TYPE_FORWARD -> setCustomAnimations(
                R.anim.slide_in_right, R.anim.slide_out_left
            )
            ANIMATION_TYPE_BACK -> setCustomAnimations(
                R.anim.slide_in_left, R.anim.slide_out_right
            )
        }
        replace(frameId, fragment)
        // Without the back-stack entry the replaced fragment is removed for good, and Back does
        // not restore it.
        if (isStack) {
            addToBackStack(null)
        }
    }
}

fun AppCompatActivity.replaceFragmentWithSharedElementInActivity(
    fragment: Fragment,
    frameId: Int,
    sharedView: View,
    transitionName: String,
    isStack: Boolean = false
) {
    supportFragmentManager.transact {
        // Reordering is allowed so the fragment manager can optimize the operations, which shared
        // element transitions between fragments rely on.
        setReorderingAllowed(true)
        // transitionName is matched against a view with that transition name in the incoming
        // fragment.
        addSharedElement(sharedView, transitionName)
        replace(frameId, fragment)
        if (isStack) {
            addToBackStack(null)
        }
    }
}

/**
 * アクティビティにフラグメントを追加する汎用拡張関数
 */
fun AppCompatActivity.addFragmentToActivity(fragment: Fragment, tag: String) {
    supportFragmentManager.transact {
        // Adding with no container makes a fragment with no view, which can be found again by this
        // tag.
        add(fragment, tag)
    }
}

/**
 * FragmentManagerの当て込みをラップしたやつ
 */
private fun FragmentManager.transact(action: FragmentTransaction.() -> Unit) {
    // フラグメントトランザクション開始
    beginTransaction().apply {
        // フラグメントアクションを行い
        action()
    }.commit()
}

/**
 * 権限のチェック
 */
fun AppCompatActivity.checkPermission(
    permission: String = android.Manifest.permission.READ_EXTERNAL_STORAGE,
    requestCode: Int = MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE
): Boolean {
    // 既に許可されているか
    if (ContextCompat.checkSelfPermission(
            this, permission
        ) != PackageManager.PERMISSION_GRANTED
    ) {
        // 拒否していた場合
        if (ActivityCompat.shouldShowRequestPermissionRationale(
                this, permission
            )
        ) {
            // 許可を促す
            ActivityCompat.requestPermissions(
                this, arrayOf(permission),
                requestCode
            )
        } else {
            // 許可を促す
            ActivityCompat.requestPermissions(
                this, arrayOf(permission),
                requestCode
            )
        }
        // False means a request was issued, and the user's answer arrives later in the activity's
        // permission result callback with requestCode.
        return false
    } else {
        return true
    }
}

fun AppCompatActivity.appComponent(): AppComponent {
    // The cast throws ClassCastException if the application class is not GrowsnapApplication.
    return (application as GrowsnapApplication).appComponent()
}

/**
 * The explicit JVM name keeps this from clashing with the extension above, which compiles to a
 * static method with the same parameters.
 */
@JvmName("appComponentOf") fun appComponent(activity: AppCompatActivity) = activity.appComponent()

const val ANIMATION_TYPE_NONE: Int = -1
const val ANIMATION_TYPE_FORWARD: Int = 1
const val ANIMATION_TYPE_BACK: Int = 2

// 権限リクエスト
private val MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 123
private const val MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 124
