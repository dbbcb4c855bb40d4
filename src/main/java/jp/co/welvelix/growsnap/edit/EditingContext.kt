/*
 * Holds the template editor's state and turns touches into edits. init wires the views and
 * buttons, while fit and the panning matrix map template coordinates to the screen. The touch
 * handlers try handles first, then parts, then panning. Changes call saveState first, which stores
 * a snapshot in a companion list shared by all instances, so the first snapshot lasts until
 * clearBuffer and serves as the reset point. Coordinate conversions share one scratch matrix and
 * point array, so each result is read before the next conversion. A stamp dragged from the drawer
 * lives in the dropping fields until it is released.
 */
package jp.co.welvelix.growsnap.edit

import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Rect
import android.view.MotionEvent
import android.view.View

import com.appsflyer.AppsFlyerLib

import jp.co.welvelix.growsnap.GrowsnapEditorActivity
import jp.co.welvelix.growsnap.R
import jp.co.welvelix.growsnap.api.model.GrowsnapModelPartial
import jp.co.welvelix.growsnap.api.model.StampModel

/**
 * テンプレート編集画面の状態（選択中の部品、表示位置、ドロップ中のスタンプ、元に戻す履歴）と操作
 * @param changedCallback 変更の有無が変わったとき
 * @param callback 編集の終了時（テンプレート、GSのID、保存するか）
 */
class EditingContext(val context: GrowsnapEditorActivity,
                     val growsnapModel: GrowsnapModelPartial,
                     private val isEditGsInfo: Boolean,
                     private val changedCallback: (Boolean) -> Unit,
                     private val callback: (Template, Int, Boolean) -> Unit) {

    companion object {
        /** 編集前のGS情報 */
        var oldGrowsnapModel: GrowsnapModelPartial? = null

        /** 保存した状態（先頭が編集開始時） */
        private val buffer = ArrayList<List<Parts>>()

        /**
         * Until this runs, later instances reuse the same first snapshot and the same old GS
         * information.
         */
        fun clearBuffer() {
            buffer.clear()
            oldGrowsnapModel = null
        }
    }

    /**
     * Must be set through setTemplate before template is read; otherwise the access throws.
     */
    private lateinit var currentTemplate: Template
    val template: Template
        get() = currentTemplate
    /**
     * Pixels per dp, used for the header and footer bands in fit.
     */
    val density = context.resources.displayMetrics.density
    /** テンプレート座標から画面への当てはめ */
    val fittingMatrix = Matrix()
    /** ユーザーの移動・拡大 */
    val panningMatrix = Matrix()
    /** 編集領域の画面上の位置 */
    val globalViewBounds = Rect()
    /** 0: 通常、1: 部品の操作中、2: 表示の移動中 */
    var editingViewState = 0
    /**
     * The part whose handles are shown; null when nothing is selected.
     */
    var selectedParts: Parts? = null
    var maintainAspectRatio = false
    var isShowEditGSOptionDialog = false

    var droppingStamp: StampModel? = null
    var droppingStampBitmap: Bitmap? = null
    var droppingStampScale = 1f
    var droppingStampX = 0f
    var droppingStampY = 0f

    /**
     * Photo mask picked up by a long press for swapping. The start and current touch fields are in
     * template coordinates, and the current one also serves as the last drag position when a part
     * is moved.
     */
    var swapTarget: Mask? = null
    var swapTargetStartTouchX = 0f
    var swapTargetStartTouchY = 0f
    var swapTargetCurrentTouchX = 0f
    var swapTargetCurrentTouchY = 0f

    private lateinit var partsView: PartsView
    private lateinit var controlView: ControlView
    private val multiTouch = MultiTouch(context)
    private val startPanning = Matrix()
    private val inverse = Matrix()
    private val tempPoint = FloatArray(2)
    /**
     * The handle being dragged, from ACTION_DOWN until release.
     */
    private var activeHandle: ControlHandle? = null
    /**
     * Set once a drag has moved a part; this blocks both the long-press swap and opening the
     * editor on release.
     */
    private var movingParts = false
    /**
     * Keeps one drag to one history entry.
     */
    private var stateSavedForMove = false

    fun setTemplate(template: Template) {
        currentTemplate = template
        // Back-link so the template can reach this editing state.
        template.editingContext = this
    }

    /**
     * Wires the editor's views and buttons. The design as it is now becomes the reset point.
     */
    fun init() {
        partsView = context.findViewById(R.id.editorPartsView)
        controlView = context.findViewById(R.id.editorControlView)
        val stampDrawer = context.findViewById<StampDrawer>(R.id.editorStampDrawer)
        stampDrawer.editingContext = this
        stampDrawer.init()

        context.findViewById<View>(R.id.editorGrowsnapInput).setOnClickListener(InputOnClickListener(partsView, this))
        context.findViewById<View>(R.id.editorTheme).setOnClickListener(ThemeOnClickListener(partsView, this))
        context.findViewById<View>(R.id.editorReset).setOnClickListener(ResetOnClickListener(partsView, this))
        context.findViewById<View>(R.id.editorStamp).setOnClickListener { stampDrawer.visible = !stampDrawer.visible }
        context.findViewById<View>(R.id.editorText).setOnClickListener {
            track("text")
            TextInputDialog.show(context, this, null)
        }
        context.findViewById<View>(R.id.editorClose).setOnClickListener { context.onBackPressed() }
        context.findViewById<View>(R.id.editorSave).setOnClickListener {
            track("save")
            // -1 is passed when account_growsnap_id is null.
            callback(template, growsnapModel.account_growsnap_id ?: -1, true)
        }

        // Only the first editor since the last clearBuffer stores the reset point.
        if (buffer.isEmpty()) {
            buffer.add(template.getState())
        }
        // Refits whenever the view's bounds change.
        partsView.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ -> fit() }
        fit()
        partsView.init(this)
        controlView.init(this)
        // Opens the GS information input at once, as if the button had been pressed.
        if (isEditGsInfo) {
            context.findViewById<View>(R.id.editorGrowsnapInput).performClick()
        }
    }

    /**
     * Fits the template into the parts view, centred, leaving the header and footer bands free.
     */
    private fun fit() {
        partsView.getGlobalVisibleRect(globalViewBounds)
        val w = partsView.width.toFloat()
        val h = partsView.height.toFloat()
        // Before the first layout the size is zero, and nothing is fitted.
        if (w <= 0f || h <= 0f || template.width <= 0.0) return
        val band = 56f * density
        // Example: a 1080x1920 view at density 3 has 168 px bands; a 1000x1500 template gives
        // min(1.08, 1584/1500=1.056)=1.056, so it is drawn at 1056x1584 and offset by 12 and 168.
        val scale = Math.min(w / template.width.toFloat(), (h - band * 2) / template.height.toFloat())
        fittingMatrix.reset()
        fittingMatrix.postScale(scale, scale)
        fittingMatrix.postTranslate((w - template.width.toFloat() * scale) / 2f, (h - template.height.toFloat() * scale) / 2f)
        redraw()
    }

    fun redraw() {
        // partsView and controlView are both set in init, so before init this does nothing.
        if (::partsView.isInitialized) {
            partsView.invalidate()
            controlView.invalidate()
        }
    }

    fun track(keySuffix: String) {
        // For example, track("save") records tap_gs_edit_save.
        AppsFlyerLib.getInstance().trackEvent(context, "tap_gs_edit_$keySuffix", null)
    }

    /**
     * Keeps the state before a change, so the design counts as changed from now on.
     */
    fun saveState() {
        buffer.add(template.getState())
        // Every call adds a snapshot and reports the design as changed.
        changedCallback(true)
    }

    /**
     * Back to the design as it was when the editor opened.
     */
    fun reset() {
        val first = buffer.firstOrNull() ?: return
        selectedParts = null
        // The parts are cloned, so the template works on copies rather than on the stored
        // snapshot.
        template.setState(first.map { it.clone() })
        // Restores the GS information saved before editing, when there is any.
        oldGrowsnapModel?.let { template.growsnapModel = it }
        editTextPostProcessing(listOf("title", "place", "person", "year", "month"))
        // Reports the design as unchanged again.
        changedCallback(false)
        redraw()
    }

    fun screenCoordinatesToImageCoordinates(x: Float, y: Float, out: FloatArray) {
        // fittingMatrix followed by panningMatrix maps template to screen; inverting that product
        // maps screen points back.
        inverse.set(fittingMatrix)
        inverse.postConcat(panningMatrix)
        inverse.invert(inverse)
        out[0] = x
        out[1] = y
        inverse.mapPoints(out)
    }

    fun imageCoordinatesToScreenCoordinates(x: Float, y: Float, out: FloatArray) {
        // The same product without inverting; here inverse is only the shared scratch matrix.
        inverse.set(fittingMatrix)
        inverse.postConcat(panningMatrix)
        out[0] = x
        out[1] = y
        inverse.mapPoints(out)
    }

    /**
     * A stamp is picked up from the drawer at screen position x, y (relative to the editing area)
     * at the drawer's scale.
     */
    fun dropStamp(bitmap: Bitmap, stampModel: StampModel, scale: Float, x: Int, y: Int) {
        droppingStamp = stampModel
        droppingStampBitmap = bitmap
        screenCoordinatesToImageCoordinates(x.toFloat(), y.toFloat(), tempPoint)
        // The given point is taken as the stamp's top-left until the first touch moves it.
        droppingStampX = tempPoint[0]
        droppingStampY = tempPoint[1]
        // Screen length of one template unit: with a fit scale of 0.5 and no panning it is 0.5, so
        // a drawer scale of 1 becomes 2 template units per stamp pixel.
        imageCoordinatesToScreenCoordinates(1f, 0f, tempPoint)
        val unitX = tempPoint[0]
        imageCoordinatesToScreenCoordinates(0f, 0f, tempPoint)
        // The 0.0001 floor keeps a degenerate matrix from causing a division by zero.
        droppingStampScale = scale / Math.max(unitX - tempPoint[0], 0.0001f)
        redraw()
    }

    fun onTouchDropStamp(event: MotionEvent, x: Int, y: Int) {
        droppingStamp ?: return
        // x and y shift the event's view-relative position into the editing area.
        screenCoordinatesToImageCoordinates(x + event.x, y + event.y, tempPoint)
        // Centres the stamp under the finger; without a bitmap, no offset is applied.
        droppingStampX = tempPoint[0] - (droppingStampBitmap?.width ?: 0) * droppingStampScale / 2f
        droppingStampY = tempPoint[1] - (droppingStampBitmap?.height ?: 0) * droppingStampScale / 2f
        when (event.actionMasked) {
            MotionEvent.ACTION_UP -> commitDroppingStamp()
            MotionEvent.ACTION_CANCEL -> clearDroppingStamp()
        }
        redraw()
    }

    /**
     * The stamp being dropped becomes a part of the template and the selection.
     */
    fun commitDroppingStamp() {
        val stamp = droppingStamp ?: return
        val file = template.stampFiles[stamp.thumbnail]
        val image = template.getImage(stamp.thumbnail)
        // Without the stamp's file or image the drop is discarded, but the dropping state is still
        // cleared.
        if (file != null && image != null) {
            saveState()
            // Converts from drawer bitmap pixels to template image pixels to keep the on-screen
            // size: scale 2 with a 100 px drawer bitmap and a 200 px template image gives 1.
            val scale = droppingStampScale * (droppingStampBitmap?.width ?: image.bitmap.width) / image.bitmap.width
            template.addStamp(stamp, droppingStampX, droppingStampY, scale, file, image)
            template.layers.first.prepare()
        }
        clearDroppingStamp()
        redraw()
    }

    private fun clearDroppingStamp() {
        droppingStamp = null
        droppingStampBitmap = null
    }

    fun deleteSelectedParts() {
        val parts = selectedParts ?: return
        // The snapshot is taken first, so the history holds the design from before the deletion.
        saveState()
        template.deleteParts(parts)
        selectedParts = null
        redraw()
    }

    fun flipSelectedParts() {
        // Only stamps can be flipped; any other part is ignored.
        val parts = selectedParts as? Stamp ?: return
        saveState()
        parts.flipX = !parts.flipX
        parts.prepare()
        redraw()
    }

    /**
     * Writes a new free text, or the given one again, and selects it.
     */
    fun updateText(text: Text?, align: String, color: String, textData: String) {
        saveState()
        selectedParts = template.updateText(text, align, color, textData, EditTextCompleteCallback(this))
        redraw()
    }

    /**
     * The texts of the given types are set from the GS information again and rendered anew.
     */
    fun editTextPostProcessing(types: List<String>) {
        template.applyTextFromModel()
        template.eachParts { parts ->
            if (parts is Text && types.contains(parts.type)) {
                parts.requestRender(EditTextCompleteCallback(this))
            }
        }
        redraw()
    }

    fun addFileForImageReplace(file: java.io.File, detectFace: Boolean, originPath: String): String =
            template.addFileForImageReplace(file, detectFace, originPath)

    /**
     * Touches on the overlay: the handles of the selected part, then the parts themselves. A
     * tap selects a part, a tap on the selected one opens its editor, a drag moves it, and a long
     * press on a photo drags it onto another photo to swap the two. Touches on nothing go on to
     * the panning.
     */
    fun onTouchForControl(event: MotionEvent): Boolean {
        screenCoordinatesToImageCoordinates(event.x, event.y, tempPoint)
        val x = tempPoint[0]
        val y = tempPoint[1]
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // Handles are tried in this order, and the first one hit wins.
                activeHandle = listOf(controlView.deleteHandle, controlView.flipHandle, controlView.rotateHandle, controlView.scaleHandle)
                        .firstOrNull { it.hit(x, y) }
                activeHandle?.let {
                    editingViewState = 1
                    it.startEdit(event)
                    return true
                }
                val hit = template.hitTestFor(x, y) ?: run {
                    selectedParts = null
                    redraw()
                    // Returning false lets the caller hand the touch to panning.
                    return false
                }
                editingViewState = 1
                movingParts = false
                stateSavedForMove = false
                swapTargetStartTouchX = x
                swapTargetStartTouchY = y
                swapTargetCurrentTouchX = x
                swapTargetCurrentTouchY = y
                // Checked when the long press fires: only a photo mask that has not been dragged
                // becomes the swap target.
                multiTouch.longTapHandler = {
                    if (!movingParts && hit is Mask && hit.photo != null) {
                        swapTarget = hit
                        redraw()
                    }
                }
                multiTouch.update(event)
                // A tap on another part only selects it; the editor opens on a second tap through
                // openEditor.
                if (hit !== selectedParts) {
                    selectedParts = hit
                    redraw()
                }
            }
            MotionEvent.ACTION_MOVE -> {
                activeHandle?.let {
                    it.updateEdit(event)
                    return true
                }
                multiTouch.update(event)
                val parts = selectedParts ?: return true
                if (swapTarget != null) {
                    swapTargetCurrentTouchX = x
                    swapTargetCurrentTouchY = y
                } else if (multiTouch.state == MultiTouch.STATE_MOVE && parts !is Mask) {
                    if (!stateSavedForMove) {
                        stateSavedForMove = true
                        saveState()
                    }
                    movingParts = true
                    // Moves by the change since the last event: going from (100,100) to (110,105)
                    // shifts the part by 10 and 5.
                    parts.x += x - swapTargetCurrentTouchX
                    parts.y += y - swapTargetCurrentTouchY
                    swapTargetCurrentTouchX = x
                    swapTargetCurrentTouchY = y
                }
                redraw()
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                editingViewState = 0
                activeHandle?.let {
                    // The handle commits only when released over itself; a cancel passes false.
                    it.endEdit(event, event.actionMasked == MotionEvent.ACTION_UP && it.hit(x, y))
                    activeHandle = null
                    redraw()
                    return true
                }
                multiTouch.update(event)
                val target = swapTarget
                // Cleared before handling, so a cancelled swap simply drops the target.
                swapTarget = null
                if (target != null && event.actionMasked == MotionEvent.ACTION_UP) {
                    // Looks for another mask under the release point, excluding the dragged one.
                    val other = template.layers.firstOrNull { it is Mask && it !== target && it.hit(x, y, true) } as Mask?
                    if (other != null) {
                        saveState()
                        target.swap(other)
                        target.prepare()
                        other.prepare()
                    }
                } else if (event.actionMasked == MotionEvent.ACTION_UP && multiTouch.tapped && !movingParts) {
                    openEditor(selectedParts)
                }
                redraw()
            }
        }
        return true
    }

    private var lastTapped: Parts? = null

    /**
     * The second tap on the same part opens the photo or text editor.
     */
    private fun openEditor(parts: Parts?) {
        if (parts != null && parts === lastTapped) {
            when {
                parts is Mask && parts.photo != null -> PhotoEditDialog.show(context, this, parts)
                parts is Text && parts.free -> TextInputDialog.show(context, this, parts)
            }
        }
        // Updated on every tap, so tapping A, then B, then A opens nothing.
        lastTapped = parts
    }

    /**
     * One finger moves the whole design, two fingers zoom it.
     */
    fun onTouchForPan(event: MotionEvent) {
        val changed = multiTouch.update(event)
        if (changed && multiTouch.state != MultiTouch.STATE_NONE) {
            // When MultiTouch reports a change, the current matrix becomes the base; every move
            // rebuilds from that base, so steps are not added twice.
            startPanning.set(panningMatrix)
        }
        if (multiTouch.state == MultiTouch.STATE_MOVE) {
            editingViewState = 2
            panningMatrix.set(startPanning)
            if (multiTouch.pointers == MultiTouch.POINTER_DOUBLE) {
                val startDistance = Math.hypot((multiTouch.sx2 - multiTouch.sx1).toDouble(), (multiTouch.sy2 - multiTouch.sy1).toDouble())
                val distance = Math.hypot((multiTouch.cx2 - multiTouch.cx1).toDouble(), (multiTouch.cy2 - multiTouch.cy1).toDouble())
                // Two fingers starting at one point would divide by zero, so no zoom is applied
                // then.
                if (startDistance > 0) {
                    val scale = (distance / startDistance).toFloat()
                    // Zooms about the starting midpoint by the ratio of distances: fingers 200 px
                    // apart spread to 300 give 1.5.
                    panningMatrix.postScale(scale, scale, (multiTouch.sx1 + multiTouch.sx2) / 2f, (multiTouch.sy1 + multiTouch.sy2) / 2f)
                }
            } else {
                // One finger moves the design by its total offset from where it started.
                panningMatrix.postTranslate((multiTouch.cx1 - multiTouch.sx1).toFloat(), (multiTouch.cy1 - multiTouch.sy1).toFloat())
            }
            redraw()
        } else if (multiTouch.state == MultiTouch.STATE_NONE) {
            // Once MultiTouch reports no gesture, the view leaves the panning state.
            editingViewState = 0
        }
    }
}
