/*
 * Mutable crop placement of a child image; the defaults mean unmoved, unscaled and unrotated.
 */
package jp.co.welvelix.growsnap.component

/**
 * 子供画像の切り抜き情報（位置・拡大率・回転角度）
 */
class ChildImageClipInfo {
    var x: Float = 0f
    var y: Float = 0f
    var scale: Float = 1f
    var rotation: Float = 0f
}
