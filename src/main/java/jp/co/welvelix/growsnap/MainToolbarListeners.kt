/*
 * Click listeners for toolbar areas that react to nothing: each is a stateless object whose
 * onClick ignores its view, so one instance can be set on any number of views.
 */
package jp.co.welvelix.growsnap

import android.view.View

/**
 * ホームのツールバー戻る領域: マイページへはアイコンのリスナーが遷移するので、領域自体は何もしない
 */
object GrowsnapHomeBackAreaListener : View.OnClickListener {
    override fun onClick(v: View?) {
    }
}

/**
 * ホーム以外のタブのツールバー: アイコンを表示しないので、タップしても何もしない
 */
object OtherBackAreaListener : View.OnClickListener {
    override fun onClick(v: View?) {
    }
}

object OtherBackImageListener : View.OnClickListener {
    override fun onClick(v: View?) {
    }
}

object OtherRightEndListener : View.OnClickListener {
    override fun onClick(v: View?) {
    }
}

object OtherRightListener : View.OnClickListener {
    override fun onClick(v: View?) {
    }
}
