/*
 * Models one editable photo template: it loads a JSON parts list into an ordered layer list, fills
 * text layers from the model, fetches images and rendered text through three injected resolver
 * callbacks, and paints the layers onto a canvas or bitmap. The order of `layers` is the stacking
 * order, with index 0 at the front; the structural edit methods below recompute z-indexes through
 * updateZIndex after each change. Callers set the resolvers and growsnapModel, call load, then
 * prepare, and only then draw. toData and toJSON write the same structure back as one attribute
 * header followed by one object per layer.
 */
package jp.co.welvelix.growsnap.edit

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Build
import java.io.File
import java.io.InputStream
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.LinkedList
import java.util.Locale
import java.util.TreeSet
import java.util.concurrent.ConcurrentHashMap
import jp.co.welvelix.growsnap.R
import jp.co.welvelix.growsnap.api.model.GrowsnapModelPartial
import jp.co.welvelix.growsnap.api.model.StampModel
import jp.co.welvelix.growsnap.common.getAppVersion
import jp.co.welvelix.growsnap.common.isRomanNumberString
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.newFixedThreadPoolContext
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class Template(val context: Context) {


    /**
     * Pairs a photo file with the path it was picked from; unuploadedPhotos builds these from
     * images flagged by addFileForImageReplace.
     */
    class FileInfo(val file: File, orignPath: String?) {
        val originPath: String? = orignPath
    }

    /**
     * Front-most layer first: drawTo iterates in reverse so the last element is painted first, and
     * updateZIndex gives index 0 the highest zIndex.
     */
    var layers = LinkedList<Parts>()
    /**
     * Entries are added in load0 and addStamp; the other methods here only change `layers`.
     */
    var partsById = mutableMapOf<Int, Parts>()

    companion object {
        // Three threads per processor; runs stamp resolution, text rendering and every layer's
        // prepare step in collectResources.
        val staticImageProcessPool = newFixedThreadPoolContext(Runtime.getRuntime().availableProcessors() * 3, "static-resource-collector-thread")
        // Mask photo fetches run here, on their own three threads apart from the stamp and text
        // work.
        val maskProcessPool = newFixedThreadPoolContext(3, "mask-image-collector-thread")
        const val PRINT_MARGIN = 18.897637795275593
    }

    lateinit var name: String
    lateinit var type: String
    var width: Double = 0.0
    var height: Double = 0.0
    var templateId: Int = 0
    var typefaceSet: Int = 0
    var maskCount: Int = 0
    lateinit var color: String
    lateinit var titleAlign: String
    lateinit var personAlign: String
    lateinit var personLang: String
    var textSlineSpacing: Double = 0.0
    /**
     * Multiplies width and height in draw to get the output bitmap size.
     */
    var scale: Float = 1.0f
    var editingContext: EditingContext? = null
    var free: Boolean = false


    /**
     * Concurrent map because resolver callbacks on pool threads write to it while other tasks are
     * running.
     */
    val imageCache: MutableMap<File, Image> = ConcurrentHashMap()
    var originPath: ArrayList<String> = arrayListOf()
    val stamps = ArrayList<StampModel>()

    /**
     * Compact JSON, rebuilt from the layers on every read.
     */
    val json: String
        get() = this.toJSON(false)

    val data: JSONArray
        get() = this.toData()

    lateinit var growsnapModel: GrowsnapModelPartial
    var templateDefaultTitle: String? = null

    /**
     * Each resolver must call its callback exactly once; a null result counts as a failure in
     * collectResources, and using any resolver before it is assigned throws.
     */
    lateinit var textResolver: (Map<String, String>, (InputStream?) -> Unit) -> Unit
    lateinit var stampResolver: (String, (File?) -> Unit) -> Unit
    lateinit var photoResolver: (String, (File?) -> Unit) -> Unit

    /**
     * Only JSONException is wrapped; TemplateExceptions thrown by load0 pass through unchanged,
     * and other exceptions (such as a NumberFormatException from the template id) are not wrapped.
     */
    @Throws(TemplateException::class)
    fun load(json: JSONObject) {
        try {
            load0(json)
        } catch (e : JSONException) {
            throw TemplateException(e)
        }
    }

    /**
     * Looks up the file by the name as rewritten in collectResources, including the appended query
     * parameter, then looks up its cached Image; before resources are collected it returns null.
     */
    fun getImage(filename: String): Image? {
        return stampFiles[filename]?.let { imageCache[it] }
    }

    /**
     * Keyed by the requested stamp name, so layer names must match the names collectResources sent
     * to stampResolver.
     */
    val stampFiles = ConcurrentHashMap<String, File>()

    /**
     * Reading this also assigns a fresh svgName to every Text layer as a side effect. Keys take
     * the form "<templateId>_<yyyyMMddHHmmss>_<zIndex>", for example "12_<timestamp>_3", so two
     * reads within the same second produce the same keys.
     */
    val textSVGs: Map<String, String> get() {
        val svgs = mutableMapOf<String, String>()
        val nowKey = "${templateId}_${SimpleDateFormat("yyyyMMddHHmmss").format(Date())}"
        for (layer in layers) {
            if (layer is Text) {
                val svgNm = "${nowKey}_${layer.zIndex}"
                layer.svgName = svgNm
                svgs[svgNm] = layer.getSVG()
            }
        }
        return svgs
    }

    /**
     * Lists only masks whose cached Image carries the addedByEditing flag, which
     * addFileForImageReplace sets; images fetched by collectResources do not carry it.
     */
    val unuploadedPhotos: List<FileInfo> get() {
        val added = arrayListOf<FileInfo>()
        for (layer in layers) {
            if (layer is Mask) {
                imageCache[layer.file]?.let {
                    if (it.addedByEditing) {
                        added.add(FileInfo(layer.file, it.originPath))
                    }
                }
            }
        }
        return added
    }

    val photoNames: List<String> get() {
        val photoNames = arrayListOf<String>()
        for (layer in layers) {
            if (layer is Mask) {
                // Throws if any mask has no photo.
                photoNames.add(layer.photo!!.filename)
            }
        }
        return photoNames
    }

    /**
     * Element 0 is the attribute header, with every value written as a string; load0 reads the
     * values back with getDouble, getInt and getBoolean, which org.json parses from strings. The
     * layers follow in list order, front first.
     */
    fun toData(): JSONArray {
        val data = JSONArray()

        data.put(mutableMapOf("name" to name,
                "type" to type,
                "width" to width.toString(),
                "height" to height.toString(),
                "typeface_set" to typefaceSet.toString(),
                "person_lang" to personLang,
                "title_align" to titleAlign,
                "person_align" to personAlign,
                "color" to color,
                "format_version" to "3",
                "device_info" to "android ${Build.VERSION.RELEASE} - ${Build.FINGERPRINT}",
                "app_version" to getAppVersion(),
                "textset_line_spacing" to textSlineSpacing.toString(),
                "free" to free.toString()
        ))

        for (layer in layers) {
            val map = mutableMapOf<String, Any>()
            layer.appendToJSON(map)
            data.put(map)
        }
        return data
    }

    fun toJSON(pretty: Boolean): String {
        val data = toData()
        return if (pretty) data.toString(4) else data.toString()
    }

    /**
     * Fills the first mask, in front-to-back order, that still has no photo; if every mask already
     * has one, nothing changes.
     */
    fun addPhoto(filename: String, orientation: Int) {
        for (layer in layers) {
            if (layer is Mask) {
                if (layer.photo == null) {
                    layer.addPhoto(filename, orientation)
                    break
                }
            }
        }
    }

    /**
     * Only the first Text layer of the given type is updated; if no layer matches, the call does
     * nothing.
     */
    private fun setText(type: String, text: String) {
        for (layer in layers) {
            if (layer is Text) {
                if (layer.type == type) {
                    layer.value = text
                    break
                }
            }
        }
    }

    /**
     * Cuts at the first '?', so "a.png?v=2" becomes "a.png" and a name without '?' is returned
     * unchanged.
     */
    private fun stripParameter(s: String): String {
        val index = s.indexOf("?")
        return if (index > -1) {
            s.substring(0, index)
        } else {
            s
        }
    }

    /**
     * Collects every query suffix, '?' included, from stamp thumbnails and from stamp, text-stamp
     * and background layer names. The seeded "" keeps the set non-empty, so the result is "" when
     * no suffix exists. last() gives the lexicographically greatest suffix, so between "?v=10" and
     * "?v=9", "?v=9" wins.
     */
    private fun getParameter(): String {
        val pattern = TreeSet<String>()
        pattern.add("")
        for (ss in stamps) {
            val index = ss.thumbnail.indexOf("?")
            if (index > -1) {
                val s = ss.thumbnail.substring(index)
                pattern.add(s)
            }
        }
        for (layer in layers) {
            if (layer is TextStamp) {
                val index = layer.name.indexOf("?")
                if (index > -1) {
                    val s = layer.name.substring(index)
                    pattern.add(s)
                }
            } else if (layer is Stamp) {
                val index = layer.name.indexOf("?")
                if (index > -1) {
                    val s = layer.name.substring(index)
                    pattern.add(s)
                }
            } else if (layer is Background) {
                val index = layer.name.indexOf("?")
                if (index > -1) {
                    val s = layer.name.substring(index)
                    pattern.add(s)
                }
            }
        }
        return pattern.last()
    }

    /**
     * Rewrites every stamp and background name to carry the same query parameter and resolves each
     * distinct name once. Text layers are rendered through textResolver and mask photos fetched
     * through photoResolver. It returns false if any of these fail; otherwise it attaches the
     * files to the layers and runs prepare on every layer concurrently.
     */
    suspend fun collectResources(): Boolean {

        val loadTasks = arrayListOf<
                Deferred<Boolean>
                >()
        val maskTasks = arrayListOf<
                Deferred<Boolean>
                >()

        // A set, so a stamp used by several layers is resolved only once.
        val names = HashSet<String>()
        val parameter = getParameter()
        for (ss in stamps) {
            // This mutates the shared StampModel objects, so the rewritten thumbnail persists
            // after this call.
            ss.thumbnail = stripParameter(ss.thumbnail) + parameter
            names.add(ss.thumbnail)
        }
        for (layer in layers) {
            if (layer is TextStamp) {
                layer.name = stripParameter(layer.name) + parameter
                names.add(layer.name)
            } else if (layer is Stamp) {
                layer.name = stripParameter(layer.name) + parameter
                names.add(layer.name)
            } else if (layer is Background) {
                layer.name = stripParameter(layer.name) + parameter
                names.add(layer.name)
            }
        }
        for (filename in names) {
            val task = GlobalScope.async(staticImageProcessPool) {
                // Bridges the callback API to a suspending result; a resolver that never calls
                // back leaves this task suspended forever, and a second callback makes resume
                // throw.
                suspendCoroutine<Boolean> { coro ->
                    stampResolver(filename) { file ->
                        if (file != null) {
                            imageCache[file] = Image(file)
                            stampFiles[filename] = file
                        }
                        coro.resume(file != null)
                    }
                }
            }
            loadTasks.add(task)
        }

        var maskCount = 0
        for (layer in layers) {
            if (layer is Mask) {
                maskCount++
            }
        }

        for (layer in layers) {
            if (layer is Text) {
                loadTasks.add(GlobalScope.async(staticImageProcessPool) {
                    // Built on the pool thread from the text values that applyTextFromModel set
                    // beforehand.
                    val param = layer.getServerRenderingParameter(this@Template)
                    val success = suspendCoroutine<Boolean> { coro ->
                        textResolver(param) { stream ->
                            if (stream != null) {
                                layer.stream = stream
                            }
                            coro.resume(stream != null)
                        }
                    }
                    success
                })
            } else if (layer is Mask) {
                maskTasks.add(GlobalScope.async(maskProcessPool) {
                    // A mask with no photo resolves to false, which makes the whole collection
                    // fail.
                    val filename = layer.photo?.filename
                    val success = suspendCoroutine<Boolean> { coro ->
                        if (filename == null) {
                            coro.resume(false)
                        } else {
                            photoResolver(filename) { file ->
                                if (file != null) {
                                    imageCache[file] = Image(file)
                                    layer.file = file
                                }
                                coro.resume(file != null)
                            }
                        }
                    }
                    success
                })
            }
        }

        // Stamp and text tasks are awaited first, then mask tasks. After the first failure the
        // remaining tasks are no longer awaited, but they are not cancelled either and keep
        // running in GlobalScope.
        var hasError = false
        for (res in loadTasks) {
            if (!hasError && !res.await()) {
                hasError = true
            }
        }
        for (res in maskTasks) {
            if (!hasError && !res.await()) {
                hasError = true
            }
        }
        if (hasError) {
            return false
        }

        val prepareTasks = arrayListOf<
                Deferred<
                        Unit
                        >
                >()
        // Reaching this point means every name in `names` resolved to a file, so each stamp and
        // background layer finds its entry in stampFiles.
        for (layer in layers) {
            if (layer is TextStamp) {
                layer.file = stampFiles[layer.name]!!
            } else if (layer is Stamp) {
                layer.file = stampFiles[layer.name]!!
            } else if (layer is Background) {
                layer.file = stampFiles[layer.name]!!
            }
            // Every layer gets a prepare task, masks and text included.
            prepareTasks.add(GlobalScope.async(staticImageProcessPool) {
                layer.prepare()
            })
        }
        // An exception thrown by a layer's prepare surfaces at await and propagates out of this
        // method.
        for (task in prepareTasks) {
            task.await()
        }

        return true
    }

    /**
     * A non-null templateDefaultTitle replaces the model title. A missing or unparseable event or
     * end date, including the null caught from `!!`, falls back to the current time.
     */
    fun applyTextFromModel() {
        growsnapModel.let { model ->
            var title = model.title
            templateDefaultTitle?.let {
                title = it
            }
            setText("title", title ?: "")
            val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.JAPAN)
            val eventDate = try {
                sdf.parse(model.event_date!!)
            } catch (e: Exception) {
                Date()
            }
            val endDate = try {
                sdf.parse(model.end_date!!)
            } catch (e: Exception) {
                Date()
            }
            setPlace(model.place, eventDate, endDate)
            setPerson(model.print_name, model.print_age, model.print_age_month)
        }
    }

    /**
     * Uses the English resources, with month and weekday names, when the place is null, empty, or
     * passes isRomanNumberString once spaces are removed; otherwise it uses the numeric formats.
     * Equal dates give the single-day form. A later end year gives multi-year, and a later end
     * month gives multi-month. Anything else gives single-month, which includes an end date
     * earlier than the event date. For example, event month 3 day 30 and end month 4 day 2 in the
     * same year give multi-month.
     */
    private fun setPlace(place: String?, eventDate: Date, endDate: Date) {
        val roman = if (place != null && place != "") isRomanNumberString(place.replace(" ", "")) else true
        val sb = StringBuilder()
        val eventCal = Calendar.getInstance()
        eventCal.time = eventDate
        val eventYear = eventCal.get(Calendar.YEAR)
        val eventMonth = eventCal.get(Calendar.MONTH) + 1
        val eventDay = eventCal.get(Calendar.DATE)
        val endCal = Calendar.getInstance()
        endCal.time = endDate
        val endYear = endCal.get(Calendar.YEAR)
        val endMonth = endCal.get(Calendar.MONTH) + 1
        val endDay = endCal.get(Calendar.DATE)
        if (roman) {
            val sfm = SimpleDateFormat("MMM", Locale.US)
            val dfm = SimpleDateFormat("E", Locale.US)
            val eventMonthName = sfm.format(eventCal.time)
            val eventDayName = dfm.format(eventCal.time)
            // Compares exact instants; when both dates fall back to separate Date() calls they can
            // differ by milliseconds and drop into the single-month branch.
            if (eventDate == endDate) {
                sb.append(context.resources.getString(R.string.growsnap_creator_date_en_single_day,
                        eventDayName,
                        eventMonthName,
                        eventDay.toString(),
                        eventYear.toString()))
            } else {
                val endMonthName = sfm.format(endCal.time)
                if (endYear > eventYear) {
                    sb.append(context.resources.getString(R.string.growsnap_creator_date_en_multi_year,
                            eventMonthName,
                            eventDay.toString(),
                            eventYear.toString(),
                            endMonthName,
                            endDay.toString(),
                            endYear.toString()))
                } else if (endMonth > eventMonth) {
                    sb.append(context.resources.getString(R.string.growsnap_creator_date_en_multi_month,
                            eventMonthName,
                            eventDay.toString(),
                            endMonthName,
                            endDay.toString(),
                            eventYear.toString()))
                } else {
                    sb.append(context.resources.getString(R.string.growsnap_creator_date_en_single_month,
                            eventMonthName,
                            eventDay.toString(),
                            endDay.toString(),
                            eventYear.toString()))
                }
            }
        } else {
            if (eventDate == endDate) {
                sb.append(context.resources.getString(R.string.growsnap_creator_date_single_day,
                        eventYear.toString(),
                        eventMonth.toString(),
                        eventDay.toString()))
            } else if (endYear > eventYear) {
                sb.append(context.resources.getString(R.string.growsnap_creator_date_multi_year,
                        eventYear.toString(),
                        eventMonth.toString(),
                        eventDay.toString(),
                        endYear.toString(),
                        endMonth.toString(),
                        endDay.toString()))
            } else if (endMonth > eventMonth) {
                sb.append(context.resources.getString(R.string.growsnap_creator_date_multi_month,
                        eventYear.toString(),
                        eventMonth.toString(),
                        eventDay.toString(),
                        endMonth.toString(),
                        endDay.toString()))
            } else {
                sb.append(context.resources.getString(R.string.growsnap_creator_date_single_month,
                        eventYear.toString(),
                        eventMonth.toString(),
                        eventDay.toString(),
                        endDay.toString()))
            }
        }
        // An empty, non-null place still appends the separating space.
        if (place != null) {
            sb.append(" ")
            sb.append(place)
        }
        setText("place", sb.toString())
    }

    /**
     * The month text is set only for "en"; for other languages any month layer keeps its current
     * value.
     */
    private fun setPerson(name: String?, ageYear: String?, ageMonth: String? = null) {
        if (personLang == "en") {
            setText("person", name ?: "")
            setText("year", ageYear ?: "")
            setText("month", ageMonth ?: "")
        } else {
            setText("person", name ?: "")
            setText("year", ageYear ?: "")
        }
    }

    @Throws(TemplateException::class)
    suspend fun prepare(): Unit = coroutineScope {
        val job = async {
            applyTextFromModel()
            val success = try {
                collectResources()
            } catch (e: Exception) {
                throw TemplateException(e)
            }
            if (!success) {
                throw TemplateException("Failed collecting resource.")
            }
        }
        job.await()
    }

    /**
     * save and restore keep each layer's canvas transforms from leaking into the next layer.
     */
    fun drawTo(canvas: Canvas) {
        for (layer in layers.reversed()) {
            canvas.save()
            layer.draw(canvas)
            canvas.restore()
        }
    }

    fun eachPartsReverse(callback: (Parts) -> Unit) {
        for (layer in layers.reversed()) {
            callback(layer)
        }
    }

    fun eachParts(callback: (Parts) -> Unit) {
        for (layer in layers) {
            callback(layer)
        }
    }

    /**
     * The canvas scale only corrects for rounding: a width of 100.4 at scale 2 gives w = 200.8, a
     * 201-pixel bitmap and a factor of about 0.999. The scale field is not applied to the canvas
     * here.
     */
    fun draw(): Bitmap {
        val w = (width * scale).toDouble()
        val h = (height * scale).toDouble()
        val bitmap = Bitmap.createBitmap(Math.round(w).toInt(),
                Math.round(h).toInt(),
                Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.scale((w / bitmap.width).toFloat(), (h / bitmap.height).toFloat())
        drawTo(canvas)
        return bitmap
    }

    /**
     * Only JSONException is caught; calling this before load has assigned the lateinit fields
     * still throws.
     */
    override fun toString(): String {
        return try {
            toJSON(true)
        } catch (e: JSONException) {
            "Error(${e.message})"
        }
    }

    /**
     * Accepts two shapes. When "update_date" is present, its first key is parsed as the mask count
     * and also selects the parts array: with {"2": …}, maskCount becomes 2 and parts["2"] is
     * returned. An empty update_date leaves maskCount at its current value, which throws if that
     * is zero or less. Otherwise "parts" is the array itself and masks are counted from index 1,
     * skipping the header. This adds to any existing maskCount without resetting it.
     */
    private fun stripPartsListFromJSON(json: JSONObject): JSONArray {
        if (json.has("update_date")) {
            val maskCountStr = json.getJSONObject("update_date").keys().let {
                if (it.hasNext()) {
                    it.next()
                } else null
            }
            if (maskCountStr != null) {
                try {
                    maskCount = maskCountStr.toInt(10)
                } catch (e: NumberFormatException) {
                    throw TemplateException("Invalid mask count[$maskCountStr]")
                }
            }
            if (maskCount <= 0) {
                throw TemplateException("Invalid mask count[$maskCount]")
            }
            return json.getJSONObject("parts").getJSONArray(maskCountStr)
        } else {
            val parts = json.getJSONArray("parts")
            val count = parts.length()
            for (i in 1 until count) {
                val part = parts.getJSONObject(i)
                if (part.getString("item_key") == "maskitem") {
                    maskCount++
                }
            }
            return parts
        }
    }

    /**
     * Element 0 holds the template attributes and each later element becomes one layer, appended
     * in file order, so the first part becomes the front layer. An unknown item_key aborts the
     * load with the layers added so far left in place.
     */
    private fun load0(json: JSONObject) {
        val data = stripPartsListFromJSON(json)
        val attrs = data.getJSONObject(0)

        name = attrs.getString("name")
        type = attrs.getString("type")
        width = attrs.getDouble("width")
        height = attrs.getDouble("height")
        typefaceSet = attrs.getInt("typeface_set")
        personLang = attrs.getString("person_lang")
        titleAlign = attrs.getString("title_align")
        personAlign = attrs.getString("person_align")
        color = attrs.getString("color")
        textSlineSpacing = attrs.getDouble("textset_line_spacing")
        free = attrs.getBoolean("free")

        val num = Regex("[^0-9]")
        // Keeps only the digits of the name: "tpl_012" gives 12 and "a1b2" gives 12. A name with
        // no digits, or too many, throws NumberFormatException.
        templateId = num.replace(name, "").toInt()

        val numberOfParts = data.length()
        for (partsId in 1 until numberOfParts) {
            val p = data.getJSONObject(partsId)
            val itemKey = p.getString("item_key")
            val taskType = if (p.has("type")) p.getString("type") else null

            val parts: Parts? = when (itemKey) {
                "backgrounditem" -> Background(this)
                "maskitem" -> Mask(this)
                "stampitem" -> Stamp(this)
                "text_item" -> Text(this)
                "textstampitem" -> TextStamp(this)
                else -> null
            }
            if (parts != null) {
                partsById[parts.id] = parts
                parts.load(p)
                layers.add(parts)
            } else {
                throw TemplateException("Invalid item_key '$itemKey'")
            }
        }
        updateZIndex()
    }

    /**
     * Both passes scan from the front and skip backgrounds. Every layer is tried with the flag
     * false before any is tried with true, so a back layer that matches in the first pass beats a
     * front layer that only matches in the second.
     */
    fun hitTestFor(x: Float, y: Float): Parts? {
        for (layer in layers) {
            if (layer !is Background && layer.hit(x, y, false)) {
                return layer
            }
        }
        for (layer in layers) {
            if (layer !is Background && layer.hit(x, y, true)) {
                return layer
            }
        }
        return null
    }

    /**
     * Compares by identity and never removes a Background; if the part is not found, the list and
     * z-indexes stay unchanged.
     */
    fun deleteParts(layer: Parts) {
        val size = layers.size
        for (i in 0 until size) {
            val l = layers[i]
            if (l !is Background && l === layer) {
                layers.removeAt(i)
                updateZIndex()
                break
            }
        }
    }

    /**
     * zIndex counts down from the front: three layers get 2, 1 and 0. With more than one layer,
     * bit 0x01 marks the front layer and bit 0x02 marks the second-to-last layer. With exactly two
     * layers, the front layer gets both bits, giving 3.
     */
    fun updateZIndex() {
        val max = layers.size
        for (i in 0 until layers.size) {
            val layer = layers[i]
            layer.zIndex = max - i - 1
            layer.zIndexState = 0
        }
        if (max > 1) {
            layers[0].apply {
                zIndexState = zIndexState or 0x01
            }
            if (max > 1) {
                layers[layers.size - 2].apply {
                    zIndexState = zIndexState or 0x02
                }
            }
        }
    }

    /**
     * The copy is offset by 10 on each axis and inserted at the original's index, so it sits
     * directly in front of the original, which moves back one place.
     */
    fun duplicateParts(parts: Parts): Parts {
        val newParts = parts.clone()
        newParts.x += 10.0
        newParts.y += 10.0
        layers.add(layers.indexOf(parts), newParts)
        updateZIndex()
        return newParts
    }

    /**
     * Moving forward puts the part at index 0. Moving back inserts it before the current last
     * element, so the bottom-most layer stays last. baseKey records which way the part was moved.
     */
    fun arrangeParts(parts: Parts, moveToFront: Boolean) {
        layers.remove(parts)
        if (moveToFront) {
            parts.baseKey = "stamp_f"
            layers.addFirst(parts)
        } else {
            parts.baseKey = "stamp_b"
            layers.add(layers.size - 1, parts)
        }
        updateZIndex()
    }

    /**
     * Installs the given objects as they are; getState, by contrast, builds its list from
     * parts.clone() results.
     */
    fun setState(state: List<Parts>) {
        layers.clear()
        for (parts in state) {
            layers.add(parts)
        }
        updateZIndex()
    }

    fun getState(): List<Parts> {
        val state = arrayListOf<Parts>()
        for (parts in layers) {
            state.add(parts.clone())
        }
        return state
    }

    /**
     * Stamp kind 2 becomes a Stamp and any other kind becomes a TextStamp. An origin size of -1 or
     * less falls back to the bitmap's pixel size; otherwise the stored value is divided by 10, so
     * 1234 gives 123.4. The new stamp goes to the front, is registered in partsById and becomes
     * the selected part.
     */
    fun addStamp(stamp: StampModel, x: Float, y: Float, scale: Float, file: File, i: Image) {
        val newStamp = if (stamp.kind == 2) {
            Stamp(this).apply {
                this.file = file
                this.flipX = false
                this.name = stamp.thumbnail
                this.itemKey = "stampitem"
            }
        } else {
            TextStamp(this).apply {
                this.file = file
                this.flipX = false
                this.name = stamp.thumbnail
                this.itemKey = "textstampitem"
            }
        }
        newStamp.apply {
            this.scaleX = scale.toDouble()
            this.scaleY = scale.toDouble()
            this.x = x.toDouble()
            this.y = y.toDouble()
            this.rotate = 0.0
            this.baseKey = "stamp_f"

            if (stamp.originWidth > -1) {
                this.width = stamp.originWidth / 10.0
            } else {
                this.width = i.bitmap.width.toDouble()
            }
            if (stamp.originHeight > -1) {
                this.height = stamp.originHeight / 10.0
            } else {
                this.height = i.bitmap.height.toDouble()
            }

            this.initialScaleX = scaleX
            this.initialScaleY = scaleY
        }
        layers.addFirst(newStamp)
        partsById[newStamp.id] = newStamp

        editingContext?.selectedParts = newStamp
        updateZIndex()
    }

    /**
     * Without an existing Text, creates a free text layer at the front. Its width of (template
     * width - 110) / 2 at scale 2 spans the template width minus 110. Font size is 45 divided by
     * the line count, so three lines give 15; empty text counts as one line. The callback receives
     * the result of the render request.
     */
    fun updateText(text: Text?, align: String, color: String, textData: String, callback: (Boolean) -> Unit): Text {
        val base = text ?: Text(this).apply {
            this.type = "free"
            this.font = typefaceSet
            this.x = 55.0
            this.y = 253.0
            this.scaleX = 2.0
            this.scaleY = 2.0
            this.rotate = 0.0
            this.width = (this@Template.width - 110.0) / 2.0
            this.height = 82.0
            this.baseKey = "stamp_f"
            this.itemKey = "text_item"

        }.also {
            layers.addFirst(it)
            updateZIndex()
        }
        base.size = 45.0 / textData.lines().size
        base.align = align
        base.color = color
        base.value = textData
        base.requestRender(callback)
        return base
    }

    /**
     * Caches the image with addedByEditing set, so unuploadedPhotos reports it once a mask's file
     * is this file; only the bare file name is returned.
     */
    fun addFileForImageReplace(file: File, detectFace: Boolean, originPath: String): String {
        val i = Image(file)
        i.addedByEditing = true
        i.originPath = originPath
        imageCache[file] = i
        if (detectFace) {
            i.detectFace(context)
        }
        return file.name
    }

}
