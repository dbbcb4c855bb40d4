/*
 * Provides one onboarding page for a pager. The view is inflated from a fixed layout.
 * onViewCreated then reads the page index from the fragment arguments, picks that page's title,
 * message and asset image name, and decodes the image from the app assets into the main ImageView.
 */
package jp.co.welvelix.growsnap

import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.fragment.app.Fragment

import java.io.IOException

import kotlin.io.use

/**
 * <pre>
 * ClassName	OnBoardingFlagment
 * Description	チュートリアルスクリーン用 ViewPager コンテンツフラグメント
 *
 * </pre>
 */
class OnBoardingFlagment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        return inflater.inflate(R.layout.fragment_onboarding, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The caller must set the arguments before the view is created, because newInstance
        // supplies none and !! throws on a null bundle. A bundle without "position" gives 0, which
        // is the first page.
        val position: Int = this.arguments!!.getInt("position")

        // タイトル・説明文・画像名
        val title: String
        val message: String
        val imageName: String

        // 表示ページ別コンテンツ定義
        when (position) {
            0 -> {
                title = view.resources.getString(R.string.onboradingPageMainText1)
                message = view.resources.getString(R.string.onboradingPageText1)
                imageName = "onboarding_image1.png"
            }
            1 -> {
                title = view.resources.getString(R.string.onboradingPageMainText2)
                message = view.resources.getString(R.string.onboradingPageText2)
                imageName = "onboarding_image2.png"
            }
            2 -> {
                title = view.resources.getString(R.string.onboradingPageMainText3)
                message = view.resources.getString(R.string.onboradingPageText3)
                imageName = "onboarding_image3.png"
            }
            else ->{
                title = view.resources.getString(R.string.onboradingPageMainText4)
                message = view.resources.getString(R.string.onboradingPageText4)
                imageName = "onboarding_image4.png"
            }
        }

        // Main Image
        val  ivMain = view.findViewById<ImageView>(R.id.onboardingMainImage)
        // A missing asset raises IOException, which is only printed and leaves the image view
        // empty; use closes the stream in both cases.
        try {
            // AssetManagerの取得
            val assetManager = resources.assets

            // input stream
            // * 自動でcloseされる
            assetManager.open(imageName).use {
                // Bitmapに変換
                val bmp = BitmapFactory.decodeStream(it)
                // decodeStream returns null for data it cannot decode, so in that case the view is
                // cleared rather than throwing.
                ivMain.setImageBitmap(bmp)
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }


    }

    companion object {
        /**
         * Returns a fragment with no arguments, so the caller has to attach a bundle holding
         * "position".
         */
        fun newInstance(): OnBoardingFlagment {
            return OnBoardingFlagment()
        }
    }
}
