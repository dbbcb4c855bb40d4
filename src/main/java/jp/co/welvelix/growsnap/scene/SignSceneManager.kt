/*
 * Opens the sign-in, sign-up and password-reset screens. Each method builds an explicit Intent for
 * its activity from the shared ctx and passes it to the inherited changeView. No extras are
 * attached, so the target screens receive no data.
 */
package jp.co.welvelix.growsnap.scene

import android.content.Context
import android.content.Intent

import jp.co.welvelix.growsnap.PasswordFogotActivity
import jp.co.welvelix.growsnap.SignInActivity
import jp.co.welvelix.growsnap.SignUpActivity

/**
 * サインイン/サインアップに関する画面遷移用クラス
 * @constructor コンテキスト
 */
class SignSceneManager(context: Context) : GlobalSceneManager(context) {
    /**
     * 新規アカウントへ
     */
    fun showSignUp(){
        changeView(Intent(ctx, SignUpActivity::class.java))
    }
    /**
     * ログインへ
     */
    fun showSignIn(){
        changeView(Intent(ctx, SignInActivity::class.java))
    }

    /**
     * パスワードリセットへ
     */
    fun showPasswordFogot(){
        changeView(Intent(ctx, PasswordFogotActivity::class.java))
    }

}
