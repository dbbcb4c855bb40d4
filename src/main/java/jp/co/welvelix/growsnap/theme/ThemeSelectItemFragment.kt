/*
 * Shows one theme's thumbnail preview, with an AI badge and a progress overlay. A bitmap can
 * arrive before or after the view exists: setBitmap always caches it in thumbBitmap and applies it
 * only once imageView is bound, and onCreateView re-applies the cached bitmap. The badge's
 * visibility follows isAiDetectTheme each time a view is created or a bitmap is set.
 */
package jp.co.welvelix.growsnap.theme

import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.view.animation.AnimationUtils
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import jp.co.welvelix.growsnap.R
import jp.co.welvelix.growsnap.db.model.TagData

class ThemeSelectItemFragment : Fragment() {

    companion object {
        fun newInstance(): ThemeSelectItemFragment {
            return ThemeSelectItemFragment()
        }

    }

    lateinit var imageView: ImageView
    lateinit var gsThemePreviewProgress: LinearLayout
    lateinit var progressGif: ImageView
    lateinit var imageAI: ImageView

    var themeId:Int = -1
    var thumbBitmap:Bitmap? = null
    var themeTitle:String = ""
    var tagDataList:List<TagData>? = null
    var isAiDetectTheme : Boolean = false

    var isReadyForward:Boolean = false

    var personLang:String = ""

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val v = inflater.inflate(R.layout.fragment_theme_select_item, container, false)
        imageView = v.findViewById(R.id.gsThemePreviewImage) as ImageView
        gsThemePreviewProgress = v.findViewById(R.id.gsThemePreviewProgress) as LinearLayout
        progressGif = v.findViewById(R.id.progressGif) as ImageView
        imageAI = v.findViewById(R.id.gsThemePreviewAI) as ImageView

        // Applies a bitmap that was delivered before this view was created.
        thumbBitmap?.let {
            setBitmap(it)
        }

        // The badge layout is visible by default, so it is hidden here when the theme is not
        // AI-detected.
        if(!isAiDetectTheme) {
            imageAI.visibility = View.GONE
        }
        return v
    }

    fun setBitmap(bitmap:Bitmap) {
        // Calls made before onCreateView skip the view updates and only cache the bitmap below.
        if(this::imageView.isInitialized) {
            imageView.setImageBitmap(bitmap)

            if(!isAiDetectTheme) {
                imageAI.visibility = View.GONE
            } else {
                imageAI.visibility = View.VISIBLE
            }

            context?.resources?.displayMetrics?.let {
                // Elevation is 2 dp in pixels, for example 2 × 2.75 = 5.5 px; 3.0 is used only if
                // the density cannot be read.
                val density = context?.resources?.displayMetrics?.density ?: 3.0f
                imageView.elevation = (2 * density)
            }
        }
        thumbBitmap = bitmap
    }

    private fun showProgress() {
        // The overlay is made invisible while the GIF loads, then shown and faded in.
        gsThemePreviewProgress.visibility = View.INVISIBLE

        Glide.with(this)
                .load(R.drawable.light)
                .into(progressGif)

        gsThemePreviewProgress.visibility = View.VISIBLE
        val animation = AnimationUtils.loadAnimation(context, R.anim.fadein)
        gsThemePreviewProgress.startAnimation(animation)
    }

    private fun hideProgress() {
        // Returns early when the fragment has no activity, so Glide and the animation are not set
        // up for a fragment that is detached.
        if (activity == null) {
            return
        }
        val manager = Glide.with(this)
        manager.clear(progressGif)
        gsThemePreviewProgress.visibility = View.GONE
        val animation = AnimationUtils.loadAnimation(context, R.anim.fadeout)
        gsThemePreviewProgress.startAnimation(animation)
    }
}
