/*
 * Shows one stamp thumbnail from the editing context's template and hands stamps to
 * EditingContext. A tap works out a top-left position that centers the stamp on the template, then
 * drops and commits it at once. A long press drops the stamp at the view's own position inside
 * globalViewBounds and leaves it uncommitted. While droppingStamp is non-null, onTouchEvent sends
 * each touch event to onTouchDropStamp so the stamp follows the finger. init must run before any
 * touch or click, because editingContext is lateinit.
 */
package jp.co.welvelix.growsnap.edit

import android.content.Context
import android.graphics.Matrix
import android.graphics.drawable.BitmapDrawable
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.ImageView
import jp.co.welvelix.growsnap.api.model.StampModel

// タップでテンプレート中央にスタンプを配置し、長押しでスタンプのドラッグを開始する。
// ドラッグ中のタッチイベントはEditingContextへ渡す。
class StampImageView(context: Context?, attrs: AttributeSet) : ImageView(context, attrs) {
    private val location = intArrayOf(0, 0)
    private val tempPoint = FloatArray(2)
    private val tempMatrixValues = FloatArray(9)
    /**
     * Set only by init; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var editingContext: EditingContext
    private var stampModel: StampModel? = null

    /**
     * While no stamp is being dropped, these hold the last touch point inside the view. A long
     * press shifts them by the image offset, and during a drag they are subtracted as the grab
     * offset.
     */
    private var startX = 0
    private var startY = 0

    init {
        isLongClickable = true

        setOnClickListener {
            invalidate()

            stampModel ?: return@setOnClickListener
            val drawable = drawable ?: return@setOnClickListener
            if (drawable !is BitmapDrawable) {
                return@setOnClickListener
            }
            val bitmap = drawable.bitmap

            val scale = getScale()
            val imageViewWidth: Float = width.toFloat()
            val imageViewHeight: Float = height.toFloat()
            // 拡大縮小後の画像とビューのずれ(半分)を計算する。
            val startXWithoutScale: Int =
                ((bitmap.width * scale - imageViewWidth) / 2f).toInt()
            // Example: a 100 px bitmap at scale 0.5 is 50 px wide; in an 80 px view the offset is
            // (50 - 80) / 2 = -15, so the offset is negative when the scaled image is smaller than
            // the view.
            val startYWithoutScale: Int =
                ((bitmap.height * scale - imageViewHeight) / 2f).toInt()

            // テンプレートの中央に配置する。
            editingContext.imageCoordinatesToScreenCoordinates(
                (editingContext.template.width.toFloat() / 2f),
                editingContext.template.height.toFloat() / 2f,
                tempPoint
            )

            location[0] = tempPoint[0].toInt()
            location[1] = tempPoint[1].toInt()
            // Together with the next step this subtracts half the scaled bitmap size from the
            // template center. With the numbers above: cx + 15 - 40 = cx - 25, which is half of
            // 50.
            location[0] -= startXWithoutScale
            location[1] -= startYWithoutScale

            // ビューの幅・高さの半分を除外する。
            location[0] -= (imageViewWidth / 2f).toInt()
            location[1] -= (imageViewHeight / 2f).toInt()

            editingContext.dropStamp(bitmap, stampModel!!, scale, location[0], location[1])
            // Committing right after the drop places the stamp without any drag.
            editingContext.commitDroppingStamp()
        }

        setOnLongClickListener {
            invalidate()

            stampModel ?: return@setOnLongClickListener false
            val drawable = drawable ?: return@setOnLongClickListener false
            if (drawable !is BitmapDrawable) {
                return@setOnLongClickListener false
            }
            val bitmap = drawable.bitmap

            val scale = getScale()
            val imageViewWidth: Float = width.toFloat()
            val imageViewHeight: Float = height.toFloat()
            // 拡大縮小後の画像とビューのずれ(半分)を計算する。
            val startXWithoutScale: Int =
                ((bitmap.width * scale - imageViewWidth) / 2f).toInt()
            val startYWithoutScale: Int =
                ((bitmap.height * scale - imageViewHeight) / 2f).toInt()

            // タッチ位置を画像基準に補正する。
            startX += startXWithoutScale
            startY += startYWithoutScale

            // The view's window position minus globalViewBounds gives its position inside the
            // editing area; the image offset is then removed.
            getLocationInWindow(location)
            location[0] -= editingContext.globalViewBounds.left
            location[1] -= editingContext.globalViewBounds.top

            location[0] -= startXWithoutScale
            location[1] -= startYWithoutScale

            // The drop is not committed, so later touch events in onTouchEvent move the stamp.
            // Returning true consumes the long press.
            editingContext.dropStamp(bitmap, stampModel!!, scale, location[0], location[1])

            true
        }
    }

    // ImageViewのmatrixから拡大縮小の値を取得する。
    private fun getScale(): Float {
        imageMatrix.getValues(tempMatrixValues)
        // The larger of the two axis scales is used as the stamp's scale.
        val scale = Math.max(tempMatrixValues[Matrix.MSCALE_X], tempMatrixValues[Matrix.MSCALE_Y])
        return scale
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (event == null) {
            return super.onTouchEvent(event)
        }
        // UP・CANCELで親Viewのインターセプト禁止を解除する。
        when (event.actionMasked) {
            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                parent.requestDisallowInterceptTouchEvent(false)
            }
        }

        // Example: a view at window x 300, globalViewBounds.left 20 and startX 40 give 240 for the
        // drop position.
        if (editingContext.droppingStamp != null) {
            // ドラッグ中。
            parent.requestDisallowInterceptTouchEvent(true)

            getLocationInWindow(location)
            location[0] -= editingContext.globalViewBounds.left
            location[1] -= editingContext.globalViewBounds.top
            location[0] -= startX
            location[1] -= startY
            editingContext.onTouchDropStamp(event, location[0], location[1])
            return true
        } else {
            // This records the grab point before super runs its click and long-click detection.
            startX = event.x.toInt()
            startY = event.y.toInt()
        }

        return super.onTouchEvent(event)
    }

    fun init(editingContext: EditingContext, stampModel: StampModel?) {
        this.editingContext = editingContext
        this.stampModel = stampModel

        // With no model, or no image for the thumbnail, the bitmap is cleared. With no model, both
        // listeners return early.
        val image = stampModel?.run {
            editingContext.template.getImage(this.thumbnail)
        }
        if (image == null) {
            setImageBitmap(null)
            return
        }
        setImageBitmap(image.bitmap)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Both dimensions come from the measured width, so the view is square.
        val w = measuredWidth
        val h = measuredWidth
        setMeasuredDimension(w, h)
    }
}
