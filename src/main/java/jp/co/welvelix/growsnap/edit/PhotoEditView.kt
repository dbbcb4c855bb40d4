/*
 * Shows a photo inside a shaped mask and lets the user pan and pinch it, then eases the photo back
 * into allowed bounds after the gesture. Setup builds three paths in document units from the
 * mask's operations. The first is the mask's transformed extent. The second is a border fitted to
 * the view. The third is a dimmed overlay with a hole. A fitting matrix maps document units to
 * view pixels. onDraw applies that fitting matrix and a per-photo matrix to draw the bitmap, then
 * draws the overlay and border. Touch events write the photo's x, y and scale. When a gesture
 * ends, rewind clamps those values and RewindTimeAnimator decays the photo toward the clamped
 * targets. Nothing draws or reacts to touch until init has been called.
 */
package jp.co.welvelix.growsnap.edit

import android.animation.TimeAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.os.SystemClock
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * Photo state lives in mask.photo, and every gesture, draw and rewind path dereferences it with
 * !!.
 */
class PhotoEditView(context: Context, attrs: AttributeSet) : View(context, attrs) {
    /**
     * The geometry flag is set once, on the first draw after init, and nothing resets it. Later
     * size or mask changes therefore do not rebuild the paths.
     */
    private var initialized = false
    private var viewGeometoryInitialized = false

    private lateinit var editingContext: EditingContext
    private lateinit var mask: Mask

    private val tempMatrix = Matrix()
    private val fittingMatrix = Matrix()

    private var maskPath = Path()
    private var maskPathBorder = Path()
    private var maskPathWithForeground = Path()

    private var geometricMaskPath = Path()
    private var geometricMaskPathBounds = RectF()

    private val multiTouch = MultiTouch(context)

    /**
     * These record the photo's position and scale when a gesture starts or changes pointer count.
     * updatePhoto measures movement from them.
     */
    private var startX = 0.0
    private var startY = 0.0
    private var startScaleX = 0.0
    private var startScaleY = 0.0
    /**
     * This is the lower bound that rewind clamps the scale to.
     */
    private var minScale = 0.001

    /**
     * The overlay colour is black at alpha 160 of 255. It dims everything outside the mask hole.
     */
    private val foregroundPaint = Paint().apply {
        val a = 160
        val r = 0
        val g = 0
        val b = 0
        setARGB(a, r, g, b)
        isAntiAlias = true
    }

    private val borderPaint = Paint().apply {
        style = Paint.Style.STROKE
        isAntiAlias = true
        val a = 255
        val r = 255
        val g = 255
        val b = 255
        setARGB(a, r, g, b)
    }

    private val photoPaint = Paint().apply {
        isAntiAlias = true
    }

    /**
     * This holds two pointers, each with a current and a start point, as x/y pairs, so it needs 8
     * floats.
     */
    private var tempPoints = FloatArray(8)

    /**
     * The border stroke is twice editingContext.density wide.
     */
    fun init(editingContext: EditingContext, mask: Mask) {
        this.editingContext = editingContext
        this.mask = mask
        initialized = true
        borderPaint.strokeWidth = editingContext.density * 2
        this.invalidate()
    }

    /**
     * initGeometry needs measuredWidth and measuredHeight, so it is deferred to the first draw
     * rather than run in init. The photo is drawn before the overlay, so the overlay dims the
     * parts of the photo outside the hole.
     */
    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        canvas ?: return

        if (!initialized) return

        val maxWidth = measuredWidth.toFloat()
        val maxHeight = measuredHeight.toFloat()

        if (!viewGeometoryInitialized) {
            viewGeometoryInitialized = true
            initGeometry(maxWidth, maxHeight)
        }

        canvas.apply {
            save()
            drawPhoto(canvas)
            restore()

            save()
            drawMask(canvas)
            restore()
        }
    }

    /**
     * This does not invalidate. The new angle shows on the next draw, where drawPhoto rotates the
     * photo about the bitmap centre.
     */
    fun rotateTo(angle: Double) {
        mask.photo!!.rotate = angle
    }

    /**
     * The local maskPath shadows the field. The field is reached as path or this.maskPath.
     * tempMatrix is scratch space, and every user resets or sets it first.
     */
    private fun initGeometry(maxWidth: Float, maxHeight: Float) {
        val matrix = tempMatrix
        val path = maskPath
        val maskPath = mask.maskPath
        val ops = maskPath.operations

        path.reset()
        for (op in ops) {
            // 0: moveTo, 1: cubicTo, 2: close
            when (op.type) {
                0 -> {
                    path.moveTo(op.ax.toFloat(), op.ay.toFloat())
                }
                1 -> {
                    path.cubicTo(
                            op.cx1.toFloat(), op.cy1.toFloat(),
                            op.cx2.toFloat(), op.cy2.toFloat(),
                            op.ax.toFloat(), op.ay.toFloat()
                    )
                }
                2 -> {
                    path.close()
                }
            }
        }

        // This transform scales the mask, centres its native iphoneWidth/iphoneHeight box inside
        // mask.width/height, rotates it, and moves it to mask.x/y.
        val geometricPath = geometricMaskPath
        val geometricPathBounds = geometricMaskPathBounds
        geometricPath.reset()

        // geometricPathの計算
        geometricPath.addPath(this.maskPath)
        matrix.reset()
        matrix.postScale(mask.scaleX.toFloat(), mask.scaleY.toFloat())
        matrix.postTranslate(
                ((mask.width - maskPath.iphoneWidth) * mask.scaleX / 2.0).toFloat(),
                ((mask.height - maskPath.iphoneHeight) * mask.scaleY / 2.0).toFloat()
        )
        matrix.postRotate(mask.rotate.toFloat())

        matrix.postTranslate(mask.x.toFloat(), mask.y.toFloat())
        geometricPath.transform(matrix)

        // geometricPathの移動を考慮しないサイズ
        geometricPath.computeBounds(geometricPathBounds, true)

        // Shifting the path to the origin makes the second computeBounds return left = top = 0.
        // drawPhoto only reads the width and height.
        matrix.reset()
        matrix.postTranslate(-geometricPathBounds.left, -geometricPathBounds.top)
        geometricPath.transform(matrix)

        // geometricPathの移動を考慮したサイズ
        geometricPath.computeBounds(geometricPathBounds, true)

        // boderのpathを計算
        // scale, rotate と移動でできるbounds を書き出し
        // (0,0)から始るようにtranslateを追加
        maskPathBorder.apply {
            reset()
            addPath(this@PhotoEditView.maskPath)
        }

        // The border omits the centring and x/y moves and keeps only scale and rotation. It is
        // then shifted so its bounds start at (0,0).
        matrix.reset()
        matrix.postScale(mask.scaleX.toFloat(), mask.scaleY.toFloat())
        matrix.postRotate(mask.rotate.toFloat())

        maskPathBorder.apply {
            transform(matrix)
            val bounds = RectF()
            maskPathBorder.computeBounds(bounds, true)

            matrix.reset()
            matrix.postTranslate(-bounds.left, -bounds.top)
            transform(tempMatrix)
        }

        // ドキュメントをビュー画面に収め、中央に配置するmatrix
        val margin = 0.2f
        // Each side gets a 20% margin. For a 1000x1000 view and a 300x150 border, the area is
        // 600x600 and scale = min(2, 4) = 2. The border becomes 600x300, offset by (0, 150) inside
        // the padding, so its top-left lands at (200, 350).
        fittingMatrix.apply {
            reset()

            val boundsWith = RectF()
            maskPathBorder.computeBounds(boundsWith, true)

            val paddingX = maxWidth * margin
            val paddingY = maxHeight * margin
            val maxDrawWidth = maxWidth - paddingX * 2
            val maxDrawHeight = maxHeight - paddingY * 2
            val width = boundsWith.width().toDouble()
            val height = boundsWith.height().toDouble()
            val scaleX = (maxWidth - paddingX * 2.0) / width
            val scaleY = (maxHeight - paddingY * 2.0) / height
            val scale = Math.min(scaleX, scaleY)

            postScale(scale.toFloat(), scale.toFloat())
            postTranslate(paddingX, paddingY)
            postTranslate(
                    ((maxDrawWidth - width * scale) / 2).toFloat(),
                    ((maxDrawHeight - height * scale) / 2).toFloat()
            )

            // 座標をドキュメントと合わせる
            maskPathBorder.transform(fittingMatrix)
        }

        // With EVEN_ODD filling, the area where the view rectangle and the fitted border overlap
        // is left unfilled. That leaves a clear hole where the photo shows.
        maskPathWithForeground.apply {
            reset()
            fillType = Path.FillType.EVEN_ODD
            moveTo(0.0f, 0.0f)
            lineTo(maxWidth, 0.0f)
            lineTo(maxWidth, maxHeight)
            lineTo(0.0f, maxHeight)
            close()

            addPath(maskPathBorder)
        }
    }

    private fun drawMask(canvas: Canvas) {
        canvas.drawPath(maskPathWithForeground, foregroundPaint)
        canvas.drawPath(maskPathBorder, borderPaint)
    }

    /**
     * If the bitmap is not yet in imageCache, nothing is drawn. The overlay still appears.
     */
    private fun drawPhoto(canvas: Canvas) {
        val template = editingContext.template
        val image = template.imageCache[mask.file] ?: return

        val drawWidth = (geometricMaskPathBounds.width().toDouble())
        val drawHeight = (geometricMaskPathBounds.height().toDouble())
        val boundingWidth = (mask.maskPath.iphoneWidth * mask.scaleX)
        val boundingHeight = (mask.maskPath.iphoneHeight * mask.scaleY)
        // For a 200x100 mask box, a 400x400 image and photo scale 1, scaleForFill = max(0.5, 0.25)
        // = 0.5. The image becomes 200x200 and covers the box in both directions.
        val imageWidth = (image.originWidth)
        val imageHeight = (image.originHeight)

        // imageを外枠に合わせるための基本倍率
        // 外枠の幅 / 画像の幅 , 外枠の高さ / 画像の高さ の大きい方
        val scaleForFill = Math.max(
                        boundingWidth / imageWidth * mask.photo!!.scaleX,
                        boundingHeight / imageHeight * mask.photo!!.scaleY
        )

        // scaleForFillを適用した画像のサイズ
        val scaledImageWidth = imageWidth * scaleForFill
        val scaledImageHeight = imageHeight * scaleForFill

        // Dividing by scaleForFill gives plain half the image size in bitmap pixels. Rotation
        // happens before scaling, so it pivots on the bitmap centre.
        val centerXOffset = (scaledImageWidth / 2 / scaleForFill).toFloat()
        val centerYOffset = (scaledImageHeight / 2 / scaleForFill).toFloat()

        val matrix = tempMatrix
        matrix.apply {
            reset()

            // 中心に移動
            postTranslate(-centerXOffset, -centerYOffset)
            postRotate(mask.photo!!.rotate.toFloat())

            // 中心を左上(原点)に移動
            postTranslate(centerXOffset, centerYOffset)

            // 外枠を外れない最小のサイズ
            postScale(scaleForFill.toFloat(), scaleForFill.toFloat())

            // drawable bounds内に収まるようにするための補正
            postTranslate(
                        ((drawWidth - scaledImageWidth) / 2).toFloat(),
                        ((drawHeight - scaledImageHeight) / 2).toFloat()
            )

            // アンカー変更
            postTranslate(
                        (mask.photo!!.x * boundingWidth).toFloat(),
                        (mask.photo!!.y * boundingHeight).toFloat()
            )

            // ドキュメントをビュー画面に収めたサイズに変換するmatrix
            canvas.concat(fittingMatrix)

            // 写真を追加
            canvas.concat(this)


            // The bitmap is drawn at (0,0) in its own pixels. All placement comes from
            // fittingMatrix followed by the photo matrix concatenated above.
            canvas.drawBitmap(image.bitmap, 0f, 0f, photoPaint)
        }
    }

    // 焼き戻し
	private var rewindX = 0.0
	private var rewindY = 0.0
	private var rewindScaleX = 0.0
	private var rewindScaleY = 0.0

    /**
     * The animator is stopped right after construction. It runs only when rewind starts it.
     */
    private val rewindAnimator = RewindTimeAnimator().apply {
        cancel()
    }

	/**
	 * The animator ignores its own duration. It computes elapsed time from startTime and stops
	 * itself once durationTime has passed.
	 */
	inner class RewindTimeAnimator : TimeAnimator() {
		var keyX = 0.0
		var keyY = 0.0
		var keyScaleX = 0.0
		var keyScaleY = 0.0
		var startTime = 0L
		var durationTime = 0L

		init {
			setTimeListener(object : TimeAnimator.TimeListener {
				override fun onTimeUpdate(animation: TimeAnimator?, totalTime: Long, deltaTime: Long) {
					val currentTime = SystemClock.uptimeMillis()
					val durationTime = currentTime - startTime
					// Elapsed milliseconds are turned into frames at 60 per second, so the decay
					// depends on time rather than on how often updates arrive.
					val frames = durationTime / 16.666666666666668
					// Once time runs out, the animator snaps to the exact targets, because the
					// exponential decay never quite reaches them.
					if (durationTime > this@RewindTimeAnimator.durationTime) {
						cancel()
						mask.photo!!.x = rewindX
						mask.photo!!.y = rewindY
						mask.photo!!.scaleX = rewindScaleX
						mask.photo!!.scaleY = rewindScaleY
					} else {
						val order = 0.15
						mask.photo!!.x = interpolateFor(keyX, rewindX, order, frames)
						mask.photo!!.y = interpolateFor(keyY, rewindY, order, frames)
						mask.photo!!.scaleX = interpolateFor(keyScaleX, rewindScaleX, order, frames)
						mask.photo!!.scaleY = interpolateFor(keyScaleY, rewindScaleY, order, frames)
					}
					invalidate()
				}
			})
		}

		/**
		 * The remaining gap shrinks by a factor of (1 - interpolation) per frame. With 0.15, each
		 * frame removes 15% of what is left. The gap is narrowed to Float precision before the
		 * target is added back.
		 */
		fun interpolateFor(from: Double, to: Double, interpolation: Double, frame: Double): Double {
			return ((from - to) * Math.pow(1 - interpolation, frame)).toFloat() + to
		}

		/**
		 * This snapshots the current values as decay origins. It picks the longest of the four
		 * computed durations, so every value reaches its threshold before the snap.
		 */
		override fun start() {
			keyX = mask.photo!!.x
			keyY = mask.photo!!.y
			keyScaleX = mask.photo!!.scaleX
			keyScaleY = mask.photo!!.scaleY

			val order = 0.15
			val threshould = 0.001
			val durationX = computeDuration(mask.photo!!.x, rewindX, threshould, order)
			val durationY = computeDuration(mask.photo!!.y, rewindY, threshould, order)
			val thresholdForScale = 0.0001
			val durationScaleX = computeDuration(mask.photo!!.scaleX, rewindScaleX, thresholdForScale, order)
			val durationScaleY = computeDuration(mask.photo!!.scaleY, rewindScaleY, thresholdForScale, order)
			val durationMs = Math.max(
				Math.max(
					Math.max(durationX, durationY),
					durationScaleX
				),
				durationScaleY
			) * 1000 / 60

			// Long.MAX_VALUE keeps TimeAnimator from ending on its own, so only the listener's
			// elapsed-time check decides when it stops.
			setDuration(Long.MAX_VALUE)
			durationTime = durationMs.toLong()
			startTime = SystemClock.uptimeMillis()
			super.start()
		}

		/**
		 * This returns the frames needed for the gap to fall to the threshold under 0.85 decay.
		 * For a gap of 0.5 and threshold 0.001, ln(0.002)/ln(0.85) + 1 ≈ 39.2 frames, which start
		 * converts to about 654 ms. A gap already under the threshold gives a negative result, so
		 * the first update snaps.
		 */
		private fun computeDuration(from: Double, to: Double, threshold: Double, interpolation: Double): Double {
			if (from == to) return 0.0
			val num: Double
			val denom: Double
			if (from > to) {
				num = from
				denom = to
			} else {
				num = to
				denom = from
			}
			return Math.log(threshold / (num - denom)) / Math.log(1.0 - interpolation) + 1
		}
	}

    /**
     * Any touch stops a running rewind so the finger takes over from the current animated values.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        rewindAnimator.cancel()

        if (event == null) return super.onTouchEvent(event)
        if (!initialized) return super.onTouchEvent(event)
        if (!viewGeometoryInitialized) return super.onTouchEvent(event)

        multiTouch.update(event)
        // STATE_CHANGE records the start values that later moves are measured from. Any state other
        // than STATE_CHANGE or STATE_MOVE starts the rewind.
        when (multiTouch.state) {
            MultiTouch.STATE_CHANGE -> {
                startX = mask.photo!!.x
                startY = mask.photo!!.y
                startScaleX = mask.photo!!.scaleX
                startScaleY = mask.photo!!.scaleY
            }
            MultiTouch.STATE_MOVE -> {
                updatePhoto()
            }
            else -> {
                rewind()
            }
        }
        this@PhotoEditView.invalidate()
        return true
    }

    /**
     * Photo x/y are stored as fractions of the mask box (iphoneWidth*scaleX by
     * iphoneHeight*scaleY), matching how drawPhoto offsets the photo.
     */
    private fun updatePhoto() {
        val multiTouch = this.multiTouch
        val matrix = this.tempMatrix
        val points = this.tempPoints
        if (multiTouch.pointers == MultiTouch.POINTER_SINGLE) {
            points[0] = multiTouch.cx1.toFloat()
            points[1] = multiTouch.cy1.toFloat()
            points[2] = multiTouch.sx1.toFloat()
            points[3] = multiTouch.sy1.toFloat()
            // Inverting fittingMatrix followed by the box scale maps view pixels to box fractions.
            // With a 200-unit box and fit scale 2, a 100 px drag moves x by 0.25.
            matrix.set(fittingMatrix)
            matrix.postScale(
                    (mask.maskPath.iphoneWidth * mask.scaleX).toFloat(),
                    (mask.maskPath.iphoneHeight * mask.scaleY).toFloat()
            )
            matrix.invert(matrix)
            matrix.mapPoints(points)
            val ncx = points[0]
            val ncy = points[1]
            val nsx = points[2]
            val nsy = points[3]
            val photo = mask.photo!!
            photo.x = startX + ncx - nsx
            photo.y = startY + ncy - nsy
        } else if (multiTouch.pointers == MultiTouch.POINTER_DOUBLE) {
            points[0] = multiTouch.cx1.toFloat()
            points[1] = multiTouch.cy1.toFloat()
            points[2] = multiTouch.sx1.toFloat()
            points[3] = multiTouch.sy1.toFloat()

            points[4] = multiTouch.cx2.toFloat()
            points[5] = multiTouch.cy2.toFloat()
            points[6] = multiTouch.sx2.toFloat()
            points[7] = multiTouch.sy2.toFloat()

            // 写真内部の座標系
            matrix.set(fittingMatrix)
            // This first step maps only into document units.
            matrix.invert(matrix)
            matrix.mapPoints(points)

            // mask中心座標への変換行列
            matrix.reset()
            // Dividing by the box size and subtracting 0.5 expresses the points relative to the
            // mask centre, in box fractions.
            matrix.postScale(
                    (mask.maskPath.iphoneWidth * mask.scaleX).toFloat(),
                    (mask.maskPath.iphoneHeight * mask.scaleY).toFloat()
            )
            matrix.invert(matrix)
            matrix.postTranslate(-0.5f, -0.5f)

            // 座標系の変換
            matrix.mapPoints(points)
            val cx1 = points[0]
            val cy1 = points[1]
            val sx1 = points[2]
            val sy1 = points[3]
            val cx2 = points[4]
            val cy2 = points[5]
            val sx2 = points[6]
            val sy2 = points[7]

            // タッチ開始時に押下された2点で構成される直線の長さからの拡大率を計算
            val dc = cx2 - cx1
            val dc2 = dc * dc
            val dcy = cy2 - cy1
            val dcy2 = dcy * dcy
            val ds = sx2 - sx1
            val ds2 = ds * ds
            val dsy = sy2 - sy1
            val dsy2 = dsy * dsy
            // This is the ratio of the current finger distance to the starting distance. Fingers
            // 0.2 apart that spread to 0.4 give deltaScale 2.
            val deltaScale = Math.sqrt((dc2 + dcy2) / (ds2 + dsy2).toDouble()).toFloat()

            // タッチ開始時の2タッチ座標中心
            val im = 0.5f
            val mcx = sx1 + ds * im
            val mcy = sy1 + dsy * im

            // The matrix composes start scale and position, then scales about the starting finger
            // midpoint and moves that midpoint to its new place. The result is MTRANS = (start -
            // mid)·delta + newMid and MSCALE = startScale·delta.
            matrix.reset()
            matrix.postScale(startScaleX.toFloat(), startScaleY.toFloat())
            matrix.postTranslate(startX.toFloat(), startY.toFloat())
            matrix.postTranslate(-mcx, -mcy)
            matrix.postScale(deltaScale, deltaScale)

            // X軸とY軸の移動量をeasingし、タッチ開始時の2タッチ座標中心が移動したように見せる
            val ease = 0.5f
            // A 0.5 weight on the summed displacement of both fingers averages them, so the
            // midpoint follows the mean drag.
            val ncx = mcx + (cx1 - sx1 + (cx2 - sx2)) * ease
            val ncy = mcy + (cy1 - sy1 + (cy2 - sy2)) * ease

            matrix.postTranslate(ncx, ncy)

            matrix.getValues(tempMatrixValues)

            val photo = mask.photo!!
            photo.x = tempMatrixValues[Matrix.MTRANS_X].toDouble()
            photo.y = tempMatrixValues[Matrix.MTRANS_Y].toDouble()
            photo.scaleX = tempMatrixValues[Matrix.MSCALE_X].toDouble()
            photo.scaleY = tempMatrixValues[Matrix.MSCALE_Y].toDouble()
        }
    }

    private val tempMatrixValues = FloatArray(9)

    /**
     * This computes clamped targets from the current photo state and animates toward them. Only
     * scaleX is tested for the scale clamp, and both axes are then set equal.
     */
    private fun rewind() {
		rewindX = mask.photo!!.x
		rewindY = mask.photo!!.y
		rewindScaleX = mask.photo!!.scaleX
		rewindScaleY = mask.photo!!.scaleY

        if (rewindScaleX < minScale) {
            rewindScaleX = minScale
            rewindScaleY = minScale
        } else if (rewindScaleX > 2) {
            rewindScaleX = 2.0
            rewindScaleY = 2.0
        }

        val imageCash = editingContext.template.imageCache
        val image = imageCash[mask.file]
        val maxScale: Double
        if (image != null) {
            val imageXLengt = image.originWidth.toDouble()
            val imageYLengt = image.originHeight.toDouble()
            // maxScale is the image's short side over its long side. For a 400x300 image it is
            // 0.75. A missing bitmap uses 1.
            maxScale = Math.min(imageXLengt, imageYLengt) / Math.max(imageXLengt, imageYLengt)
        } else {
            maxScale = 1.0
        }
        // For scale 1.5 and maxScale 0.75, availableMove = (2 - 1)/2 = 0.5, so x and y are limited
        // to ±0.5.
        val availableMove = (rewindScaleX / maxScale - 1) / 2
        if (rewindScaleX > maxScale) {
            if (rewindX < -availableMove) {
				rewindX = -availableMove
            }
            if (rewindX > availableMove) {
				rewindX = availableMove
            }
            if (rewindY < -availableMove) {
				rewindY = -availableMove
            }
            if (rewindY > availableMove) {
				rewindY = availableMove
            }
        } else {
            // Here availableMove is zero or negative, so these checks limit x and y to
            // [availableMove, -availableMove]. For scale 0.375 with maxScale 0.75, that range is
            // ±0.25.
            if (availableMove > rewindX) {
				rewindX = availableMove
            } else if (-availableMove < rewindX) {
				rewindX = -availableMove
            }
            if (availableMove > rewindY) {
				rewindY = availableMove
            } else if (-availableMove < rewindY) {
				rewindY = -availableMove
            }
        }
		rewindAnimator.start()
    }

    /**
     * This reuses rewind's clamping but cancels the animation at once and writes the targets
     * directly, so the photo jumps to its final values.
     */
    fun commit() {
		rewind()
		rewindAnimator.cancel()
        mask.photo!!.x = rewindX
        mask.photo!!.y = rewindY
        mask.photo!!.scaleX = rewindScaleX
        mask.photo!!.scaleY = rewindScaleY

    }
}
