/*
 * Tracks one- and two-finger gestures from a stream of MotionEvents and reports whether the
 * gesture state changed. The shared TouchEvent object first reduces each event to a pointer count
 * plus the ids and coordinates of up to two remaining pointers. update then compares that count
 * with the previous one to detect the start and end of a touch, records start points on finger
 * down or up and current points on moves, and decides tap or long press. The long-press timer is
 * posted on a main-thread Handler, and movement, a second finger or lifting cancels it. update
 * must see every event of a gesture, in order.
 */
package jp.co.welvelix.growsnap.edit

import android.content.Context
import android.os.Handler
import android.view.MotionEvent
import android.view.ViewConfiguration
import kotlin.math.abs

/** タッチ判定用
 */
class MultiTouch(val context: Context) {


    /**
     * A singleton, so every MultiTouch instance reads and writes these same fields; each update
     * overwrites what the previous one parsed.
     */
    object TouchEvent {

        /**
         * Number of pointers still down after this event; 0 after ACTION_UP or ACTION_CANCEL.
         */
        var len = 0

        var move = false

        /**
         * True for a down or up of any finger, which makes MultiTouch.update record new start
         * points.
         */
        var startOrEnd = false

        var pointer1 = MotionEvent.PointerCoords()

        var pointer2 = MotionEvent.PointerCoords()

        /**
         * Ids keep their last values when fewer pointers are down, so only len tells which of
         * pointer1/pointer2 are current.
         */
        var id1 = -1

        var id2 = -1

        /** 更新　 */
        fun update(event: MotionEvent) {
            //actionの更新
            val action = event.action and MotionEvent.ACTION_MASK
            // Both flags are cleared first, so an event that is neither a move nor a down/up, such
            // as ACTION_CANCEL, leaves both false.
            move = false
            startOrEnd = false
            // These are MotionEvent's action codes. Masking with ACTION_MASK drops the pointer
            // index bits.
            if (action == MotionEvent.ACTION_MOVE) { //移動
                move = true
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_POINTER_UP) { //開始/終了
                startOrEnd = true
            }

            //終了の種類
            val actionRev = when {
            action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL -> { //終了（全ての指）
                1
            }
                action == MotionEvent.ACTION_POINTER_UP -> { //終了（一部の指）
                    2
                }
                else -> { //その他
                    0
                }
            }

            // actionRev 1 means every finger is up, 2 means one finger of several lifted, 0
            // anything else.
            if (actionRev == 1) { //終了
                len = 0
                return
            }

            len = event.pointerCount
            // On ACTION_POINTER_UP the lifting pointer is still in pointerCount, so its index is
            // skipped and len is lowered at the end: three fingers with index 1 lifting give
            // pointer1 from index 0, pointer2 from index 2, and len 2.
            val pi2 = if (actionRev == 2) {
                event.actionIndex
            } else {
                -1
            }
            var index = 0
            for (i in 0 until len) {
                if (actionRev == 2 && pi2 == i) {
                    continue
                }
                if (index == 0) {
                    id1 = event.getPointerId(i)
                    event.getPointerCoords(i, pointer1)
                } else if (index == 1) {
                    id2 = event.getPointerId(i)
                    event.getPointerCoords(i, pointer2)
                } else {
                    // Only two pointers are kept; further fingers still count in len.
                    break
                }
                ++index
            }
            if (actionRev == 2) {
                --len
            }
        }


    }

    /** 全タッチ数 */
    private var len = 0

    /** 状態 */
    var state = 0

    /** タップ　 */
    var tapped = false

    /** 移動回数 */
    private var moved = 0

    /** 使用中のポインタ数 */
    var pointers = 0

    /** 長押　*/
    var longTap = false

    /** 長押のイベント */
    var longTapHandler: (() -> Unit)? = null

    /** 長押のタイマー稼働中 */
    private var longTapTimerScheduled = false

    /** 固定値の宣言 */
    companion object TouchConstants {
        /**
         * update returns true only when state switches to a different one of these values.
         */
        const val STATE_NONE = 0
        const val STATE_CHANGE = 1
        const val STATE_MOVE = 2

        const val POINTER_NONE = 0
        const val POINTER_SINGLE = 1
        const val POINTER_DOUBLE = 2
    }

    //座標    s:始点x,y　c:現在位置x,y
    var sx1 = 0
    var sy1 = 0
    var sx2 = 0
    var sy2 = 0
    var cx1 = 0
    var cy1 = 0
    var cx2 = 0
    var cy2 = 0

    /** 紐づくID */
    private var id1 = -1
    private var id2 = -1

    /** メインスレッドのHandler */
    private val handler = Handler(context.mainLooper)

    /** 長押時の処理 */
    private val onLongTap = Runnable {
        // longTap is set before the callback runs, so the callback can read it.
        longTap = true
        val h = longTapHandler
        h?.invoke()
    }

    /**　長押タイマー開始　*/
    private fun startLongTapTimer() {
        // The flag keeps at most one pending post, so repeated starts queue nothing extra and
        // cancel knows whether removal is needed.
        if (longTapTimerScheduled) return
        longTapTimerScheduled = true
        val timeout = ViewConfiguration.getLongPressTimeout().toLong() //長押とみなす時間
        handler.postDelayed(onLongTap, timeout)
    }

    /**　長押タイマーのキャンセル */
    private fun cancelLogTapTimer() {
        if (!longTapTimerScheduled) return
        longTapTimerScheduled = false
        handler.removeCallbacks(onLongTap)
    }

    /** 状態変更 */
    private fun setState(newState: Int): Boolean {
        // A second move in a row returns false even though cx1/cy1 changed, because only a change
        // of state counts.
        if (state == newState) return false
        state = newState
        return true
    }

    /** 更新         */
    fun update(event: MotionEvent): Boolean {
        TouchEvent.update(event) //イベントの更新

        // len still holds the previous count here, so comparing it with len1 detects the first
        // finger landing and the last one lifting.
        val len1 = TouchEvent.len

        if (len == 0 && len1 > 0) {
            //タッチ開始時
            moved = 0

            // タップ・長押の状態をリセット
            tapped = false
            longTap = false

            //長押タイマー開始
            startLongTapTimer()
        } else if (len > 0 && len1 == 0) {
            //長押タイマーのキャンセル
            cancelLogTapTimer()

            //移動回数０の時
            if (moved == 0 && (event.action and MotionEvent.ACTION_MASK) != MotionEvent.ACTION_CANCEL) {
                tapped = true
            }
        }
        len = len1

        //
        //開始 or 終了
        if (TouchEvent.startOrEnd) {

            //タッチ数間での場合分け
            when (len) {
                // Also reached when one finger of two lifts: the remaining finger becomes a new
                // start point, so a pinch continues as a drag. Counts other than 1 or 2 only
                // increase moved and fall through to the move check and the reset below.
                1 -> {
                    //始点記録（接触タイミング）
                    pointers = POINTER_SINGLE
                    id1 = TouchEvent.id1
                    sx1 = TouchEvent.pointer1.x.toInt()
                    sy1 = TouchEvent.pointer1.y.toInt()
                    cx1 = sx1
                    cy1 = sy1
                    id2 = -1

                    //状態：変化あり
                    return setState(STATE_CHANGE)
                }
                2 -> {

                    //移動加算（＞＞移動数として記録）
                    ++moved

                    //長押タイマーのキャンセル
                    cancelLogTapTimer()

                    //ピンチイン・アウトの始点記録
                    pointers = POINTER_DOUBLE
                    id1 = TouchEvent.id1
                    sx1 = TouchEvent.pointer1.x.toInt()
                    sy1 = TouchEvent.pointer1.y.toInt()
                    cx1 = sx1
                    cy1 = sy1
                    id2 = TouchEvent.id2
                    sx2 = TouchEvent.pointer2.x.toInt()
                    sy2 = TouchEvent.pointer2.y.toInt()
                    cx2 = sx2
                    cy2 = sy2

                    //状態：変化あり
                    return setState(STATE_CHANGE)
                }
                //移動加算（＞＞移動数として記録）
                else -> ++moved
            }
        }

        //移動あり
        if (TouchEvent.move) {

            //タッチ数間での場合分け　
            when (len) {
                //移動
                1 ->
                {
                    // Moves are applied only to the finger whose start was recorded; any other
                    // case falls through to the reset at the end.
                    if (pointers == POINTER_SINGLE && id1 == TouchEvent.id1) {

                        //移動量が小さい間は移動とみなさない
                        if (moved == 0) {
                            // Until movement is first counted, the finger must leave a box around
                            // the start: a delta of (9, -9) returns false and changes nothing,
                            // (10, 0) starts the drag.
                            val dx = TouchEvent.pointer1.x.toInt() - sx1
                            val dy = TouchEvent.pointer1.y.toInt() - sy1
                            if (abs(dx) < 10 && abs(dy) < 10) {
                                return false
                            }
                        }

                        //移動加算
                        ++moved

                        //長押：キャンセルタイマ
                        cancelLogTapTimer()

                        cx1 = TouchEvent.pointer1.x.toInt()
                        cy1 = TouchEvent.pointer1.y.toInt()

                        //状態：移動
                        return setState(STATE_MOVE)
                    }
                }
                //ピンチイン・アウト ２本のタッチ
                2 -> {

                    //移動加算
                    ++moved

                    //長押：キャンセルタイマ
                    cancelLogTapTimer()

                    //２つタッチあり の場合
                    if (pointers == POINTER_DOUBLE) { //２つタッチあり

                        //"id1"と"id2"の組み合わせに該当あり の場合
                        val m =
                            if (id1 == TouchEvent.id1 && id2 == TouchEvent.id2) { //"id1"と"id2"の組み合わせに該当
                                // The event may list the two fingers in either order; m = 2 swaps
                                // pointer1 and pointer2 so cx1/cy1 keep following id1.
                                1
                            } else if (id2 == TouchEvent.id1 && id1 == TouchEvent.id2) { //ID逆順
                                2
                            } else { //該当なし
                                0
                            }


                        // 該当あり　の場合
                        if (m > 0) { //該当あり

                            //変化量（＞＞現在値に反映）
                            if (m == 1) {
                                cx1 = TouchEvent.pointer1.x.toInt()
                                cy1 = TouchEvent.pointer1.y.toInt()
                                cx2 = TouchEvent.pointer2.x.toInt()
                                cy2 = TouchEvent.pointer2.y.toInt()
                            } else {
                                cx1 = TouchEvent.pointer2.x.toInt()
                                cy1 = TouchEvent.pointer2.y.toInt()
                                cx2 = TouchEvent.pointer1.x.toInt()
                                cy2 = TouchEvent.pointer1.y.toInt()
                            }

                            //状態：移動（＞＞拡大・縮小）
                            return setState(STATE_MOVE)
                        }
                    }
                }
            }
        }

        //ID初期化
        id1 = -1
        // Reached when no branch returned: a release, three or more fingers, unmatched ids, or an
        // event that is neither a down/up nor a move. With pointers cleared, later moves are
        // ignored until a down records new start points.
        id2 = -1

        //ポインタ無し
        pointers = POINTER_NONE

        //状態：なし
        return setState(STATE_NONE)
    }
}
