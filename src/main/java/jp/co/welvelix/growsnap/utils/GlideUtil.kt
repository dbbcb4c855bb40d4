/*
 * Wraps Glide image loading into ImageViews from a local File or a URL string, scoped either to a
 * Context or to a Fragment. Callers build RequestOptions with getRequestOptions and pass them in.
 * Each loader chains load, an optional size override, the options, a listener from
 * requestListener, and finally into(this). The listener fires the caller's callback when the
 * request ends, whether it loaded or failed.
 */
package jp.co.welvelix.growsnap.utils

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import java.io.File

private const val ASPECT_RATIO_GS = 1.3987421f
private const val ASPECT_RATIO_NENGA = 1.4941847f

/**
 * The defaults give fitCenter only, and getRequestOptions(false, false) sets no scaling transform.
 * With both flags true, fitCenter is applied before centerCrop.
 */
fun getRequestOptions(fitCenter: Boolean = true, isCrop: Boolean = false): RequestOptions {
    val options = RequestOptions()

    if (fitCenter) {
        options.fitCenter()
    }

    if(isCrop){
        options.centerCrop()
    }

    return options
}

/**
 * コンテキスト経由で読み込み画像指定
 *
 * load first
 * apply option
 * setting listener
 * config target
 */
fun ImageView.loadOnContext(
    context: Context,
    file: File,
    options: RequestOptions,
    onLoadingFinished: () -> Unit = {}
) {

    // A new listener is made per call, so each request reports only to its own callback.
    var listener = requestListener(onLoadingFinished)

    Glide.with(context)
        .load(file)
        .apply(options)
        .listener(listener)
        .into(this)
}
fun ImageView.loadOnContext(
    context: Context,
    file: File,
    options: RequestOptions,
    width: Int,
    height: Int,
    onLoadingFinished: () -> Unit = {}
) {

    var listener = requestListener(onLoadingFinished)
    // override makes Glide decode to width by height pixels instead of the view's measured size.
    Glide.with(context)
        .load(file)
        .override(width,height)
        .apply(options)
        .listener(listener)
        .into(this)
}

fun ImageView.loadUrlOnContext(
    context: Context,
    url: String,
    options: RequestOptions,
    onLoadingFinished: () -> Unit = {}
) {

    var listener = requestListener(onLoadingFinished)

    Glide.with(context)
        .load(url)
        .apply(options)
        .listener(listener)
        .into(this)
}

/**
 * Fragment経由で読み込み画像指定
 */
fun ImageView.loadOnFragment(
    fragment: Fragment,
    file: File,
    options: RequestOptions,
    onLoadingFinished: () -> Unit = {}
) {
    var listener = requestListener(onLoadingFinished)

    // Glide.with(fragment) ties the request to the fragment's lifecycle rather than to a Context.
    Glide.with(fragment)
        .load(file)
        .apply(options)
        .listener(listener)
        .into(this)
}
/**
 * file may be null here; Glide then fails the load, and the listener still runs the callback.
 */
fun ImageView.loadOnFragment(
    fragment: Fragment,
    file: File?,
    options: RequestOptions,
    width: Int,
    height: Int,
    onLoadingFinished: () -> Unit = {}
) {

    var listener = requestListener(onLoadingFinished)
    Glide.with(fragment)
        .load(file)
        .override(width,height)
        .apply(options)
        .listener(listener)
        .into(this)
}

fun ImageView.loadUrlOnFragment(
    fragment: Fragment,
    url: String,
    options: RequestOptions,
    onLoadingFinished: () -> Unit = {}
) {

    var listener = requestListener(onLoadingFinished)

    Glide.with(fragment)
        .load(url)
        .apply(options)
        .listener(listener)
        .into(this)
}

/**
 * Both callbacks return false, so Glide still puts the loaded or error drawable on the target
 * itself.
 */
private fun requestListener(onLoadingFinished: () -> Unit) = object : RequestListener<Drawable> {
    override fun onLoadFailed(
        e: GlideException?,
        model: Any?,
        target: Target<Drawable>,
        isFirstResource: Boolean
    ): Boolean {
        onLoadingFinished()
        return false
    }

    override fun onResourceReady(
        resource: Drawable,
        model: Any,
        target: Target<Drawable>,
        dataSource: DataSource,
        isFirstResource: Boolean
    ): Boolean {
        onLoadingFinished()
        return false
    }
}
/**
 * gsType 1 returns ASPECT_RATIO_GS; any other value, such as 0 or 2, falls to ASPECT_RATIO_NENGA.
 */
fun selectAspectRatio(gsType: Int): Float {
    return when (gsType == 1) {       // GS
        true -> ASPECT_RATIO_GS
        else -> ASPECT_RATIO_NENGA
    }
}
