/*
 * Base class for an item placed on a template: it holds position, scale, rotation and size, loads
 * them from JSON, tests touches against the transformed outline and draws a translucent white
 * rounded highlight behind the item the editing context has selected. Subclasses supply
 * serialization, cloning, preparation and the item's own drawing through drawTo, and may narrow
 * hit testing with passThroughForHit or their own region path. The temporary Path, Matrix, Region
 * and point fields are reused by hit, draw and updatePrintLocation, so those calls on one instance
 * must not overlap. Each instance takes the next value of the file-level counter as its id.
 */
package jp.co.welvelix.growsnap.edit

import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Region
import kotlin.math.abs
import kotlin.math.min

import org.json.JSONObject

/** 部品の内部識別用の連番 */
var internalId: Int = 0

/**
 * 部品
 * @param template 雛形
 */
abstract class Parts(val template: Template) {

    companion object {
        // FIRST: 先頭, LAST: 最後, OTHER： その他
        const val Z_INDEX_STATE_FIRST = 1
        const val Z_INDEX_STATE_OTHER = 0
        const val Z_INDEX_STATE_LAST = 2
    }

    /** 配置位置ｘ */
    var x = 0.0

    /** 配置位置ｙ */
    var y = 0.0

    /** 拡大率（幅）*/
    var scaleX = 0.0

    /** 拡大率（高さ）*/
    var scaleY = 0.0

    /** 保持：スケールX */
    var initialScaleX = 0.0

    /** 保持：スケールY */
    var initialScaleY = 0.0

    /** 幅 */
    var width = 0.0

    /** 高さ */
    var height = 0.0

    /** 回転 */
    var rotate = 0.0

    /** アイテムキー*/
    lateinit var itemKey: String

    /** 基準キー */
    var baseKey = ""

    /** 印刷位置ｘ */
    var xPrint = 0.0

    /** 印刷位置ｙ */
    var yPrint = 0.0

    /** 印刷用の中央位置ｘ　*/
    var centerXPrint = 0.0

    /** 印刷用の中央位置ｙ　*/
    var centerYPrint = 0.0

    /** z軸状態 */
    var zIndexState = 0

    /** z軸順 */
    var zIndex = 0

    /** インスタンス毎のID */
    val id: Int

    //判定用の一時的な四角形・リージョン
    private var tempRect = RectF()
    /**
     * tempRegion2 is the clip rectangle for setPath; tempRegion receives the filled outline.
     */
    private var tempRegion2 = Region()
    private var tempRegion = Region()

    //判定用の一時的なパス
    private var tempPath = Path()

    //内部計算用のmatrix
    private var tempMatrix = Matrix()

    /** 内部計算用ポイント */
    private var tempPoint = FloatArray(2)

    /** 選択時の背景 */
    private val backPaint: Paint


    /** 初期化（読み込み時） */
    open fun load(item: JSONObject) {
        // getDouble and getString throw JSONException when a key is missing, so these nine keys
        // are required, while the print fields are optional.
        x = item.getDouble("x")
        y = item.getDouble("y")
        scaleX = item.getDouble("scale_x")
        scaleY = item.getDouble("scale_y")
        width = item.getDouble("width")
        height = item.getDouble("height")
        rotate = item.getDouble("rotate")
        itemKey = item.getString("item_key")
        baseKey = item.getString("base_key")

        //初期の拡大率を保持
        initialScaleX = scaleX
        initialScaleY = scaleY
        // Only center_x_print is checked; when it is present, the other three print keys must be
        // present too.
        if (item.has("center_x_print")) {
            centerXPrint = item.getDouble("center_x_print")
            centerYPrint = item.getDouble("center_y_print")
            xPrint = item.getDouble("x_print")
            yPrint = item.getDouble("y_print")
        }
    }

    /** JSON追加処理（親処理、子処理）*/
    abstract fun appendToJSON(item: MutableMap<String, Any>)

    /**　領域パス　*/
    open fun getRegionPath(path: Path, matrix: Matrix, hitToBounds: Boolean) {
        //配置検知範囲に適用(拡大・縮小・回転)
        matrix.postScale(scaleX.toFloat(), scaleY.toFloat())
        matrix.postRotate(rotate.toFloat())
        matrix.postTranslate(x.toFloat(), y.toFloat())
        // The matrix scales, then rotates about the origin, then translates, so corner (0,0) lands
        // on (x, y): a 100×50 item at scale 2, rotate 90 spans x-100..x and y..y+200.
        path.moveTo(0f, 0f)
        path.lineTo(width.toFloat(), 0f)
        path.lineTo(width.toFloat(), height.toFloat())
        path.lineTo(0f, height.toFloat())
        path.close()
        path.transform(matrix)
    }

    /** 透過（子処理）*/
    open fun passThroughForHit(x: Float, y: Float) = false

    /** 判定 */
    fun hit(x: Float, y: Float, hitToBounds: Boolean): Boolean {
        //パスのリセット
        tempMatrix.reset()
        // Both are reset because getRegionPath post-concatenates onto the matrix and appends to
        // the path.
        tempPath.reset()

        //パスの取得
        getRegionPath(tempPath, tempMatrix, hitToBounds)

        // パスの外接矩形を取得
        tempPath.computeBounds(tempRect, true)

        //外接矩形をクリップ範囲としてリージョンに適用
        tempRegion2.set(tempRect.left.toInt(), tempRect.top.toInt(), tempRect.right.toInt(), tempRect.bottom.toInt())
        // The region is the rotated outline itself, not its bounding box; hitToBounds true skips
        // passThroughForHit so the whole outline counts.
        tempRegion.setPath(tempPath, tempRegion2)

        //リージョンにタッチXY を含む かつ 透過判定が無し or ボーダ による　判定
        return tempRegion.contains(x.toInt(), y.toInt()) && (hitToBounds || !passThroughForHit(x, y))
    }

    /** コピー */
    protected fun copyTo(parts: Parts) {

        //始点位置コピー
        parts.x = x
        parts.y = y
        //拡大率縮小
        parts.scaleX = scaleX
        parts.scaleY = scaleY
        parts.width = width
        parts.height = height
        //角度
        parts.rotate = rotate
        // itemKey is lateinit, so copying from an instance whose key was never set throws.
        parts.itemKey = itemKey
        parts.baseKey = baseKey
        //印刷位置
        parts.centerXPrint = centerXPrint
        parts.centerYPrint = centerYPrint
        parts.xPrint = xPrint
        parts.yPrint = yPrint
        parts.zIndex = zIndex
        parts.baseKey = baseKey
        parts.zIndexState = zIndexState
        parts.tempMatrix = tempMatrix
        parts.initialScaleX = initialScaleX
        parts.initialScaleY = initialScaleY
    }

    /** クローン */
    abstract fun clone(): Parts

    /** 準備 */
    abstract fun prepare()

    /** 描写 */
    fun draw(canvas: Canvas) {
        val editingContext = template.editingContext
        if (editingContext != null && editingContext.selectedParts != null) {
            // The highlight uses the same transform as getRegionPath; dividing the radius by the
            // smaller absolute scale keeps the drawn corners at least 3 × density: density 2 with
            // scales 4 and 2 gives radius 3, drawn as 12 by 6.
            if (editingContext.selectedParts == this) {
                tempMatrix.reset()
                tempMatrix.postScale(scaleX.toFloat(), scaleY.toFloat())
                tempMatrix.postRotate(rotate.toFloat())
                tempMatrix.postTranslate(x.toFloat(), y.toFloat())
                val sx = abs(scaleX)
                val sy = abs(scaleY)
                val m = min(sx, sy).toFloat()
                tempPath.reset()
                tempPath.addRoundRect(
                    0f,
                    0f,
                    width.toFloat(),
                    height.toFloat(),
                    3f * editingContext.density / m,
                    3f * editingContext.density / m,
                    Path.Direction.CW
                )
                tempPath.transform(tempMatrix)
                canvas.drawPath(tempPath, backPaint)
            }
        }
        // Called for every item, after the highlight so the highlight sits behind it.
        drawTo(canvas)
    }

    /** 描写（子処理移譲） */
    protected abstract fun drawTo(canvas: Canvas)

    /** 印刷位置更新　 */
    protected fun updatePrintLocation(flipX: Boolean) {

        //値の一時取得
        val matrix = tempMatrix
        val point = tempPoint

        //リセット
        matrix.reset()

        //画像反転＞＞スケール縮小＞マイナス＞＞幅移動
        if (flipX) {
            // Mirroring about x=0 and shifting by width keeps the item within 0..width before
            // scale, rotate and translate, so the center below is the same with or without flipX.
            matrix.postScale(-1f, 1f)
            matrix.postTranslate(width.toFloat(), 0f)
        }

        //拡大・縮小・回転・移動処理
        matrix.postScale(scaleX.toFloat(), scaleY.toFloat())
        matrix.postRotate(rotate.toFloat())
        // The same constant offset goes into the translation and into xPrint/yPrint, so the center
        // and corner print positions agree.
        matrix.postTranslate((x + 18.897637795275593).toFloat(), (y + 18.897637795275593).toFloat())
        // For an unrotated 100×50 item at scale 1 the mapped center is (x + 50 + offset, y + 25 +
        // offset).
        point[0] = (width / 2.0).toFloat()
        point[1] = (height / 2.0).toFloat()
        matrix.mapPoints(point)

        //印刷用の座標更新
        centerXPrint = point[0].toDouble() //中心位置計測
        centerYPrint = point[1].toDouble()
        xPrint = x + 18.897637795275593 //余白を加算した位置
        yPrint = y + 18.897637795275593
    }

    /**
     * ids count up from 1 across every Parts instance and are never reused; backPaint is white at
     * alpha 0x80 out of 0xff.
     */
    init {

        //内部識別用の連番
        internalId++
        id = internalId

        //選択時の背景（半透明の白）
        val paint = Paint()
        paint.setARGB(0x80, 0xff, 0xff, 0xff)
        backPaint = paint
    }
}
