package jp.co.welvelix.growsnap.component

/**
 * アイコン画像の切り抜き情報（616×616の切り抜き枠に対する位置・拡大率・回転角度）
 */
class ChildImageClipInfo {
    var x: Float = 0f
    var y: Float = 0f
    var scale: Float = 1f
    /** 度 */
    var rotation: Float = 0f
}
