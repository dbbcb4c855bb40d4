/*
 * Shows a slide-up drawer that pages through the template's stamps, fifteen per page, in a
 * ViewPager with a page indicator. init must run after editingContext is set and before visible
 * changes, because it splits the stamps into pages and creates the pager, adapter and indicator
 * that paging and toggle use. Each page is inflated when the pager asks for it, and its stamp
 * views are filled from that page's slots. Setting visible animates the drawer's top between the
 * parent's bottom edge and one drawer height above it. valueAnimator holds the slide in progress
 * so the next slide can stop it.
 */
package jp.co.welvelix.growsnap.edit

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.LinearLayout

import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import jp.co.welvelix.growsnap.R
import jp.co.welvelix.growsnap.api.model.StampModel
import jp.co.welvelix.growsnap.component.PageIndicator

class StampDrawer(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {
    lateinit var editingContext: EditingContext
    companion object {
        /**
         * Number of stamp slots on each page.
         */
        private const val NUM_GRID_ITEMS = 15
    }

    lateinit var background: View
    lateinit var pager: ViewPager
    lateinit var indicator: PageIndicator
    lateinit var adapter: PagerAdapter

    /**
     * Backing flag for visible; the setter goes through toggle, so every change animates.
     */
    private var _visible = false
    var visible: Boolean
        get() = _visible
        set(value) { toggle(value) }

    /**
     * The running or most recent slide, kept so a new slide can cancel it.
     */
    private var valueAnimator: ValueAnimator? = null

    fun init() {
        val stampData = ArrayList<Array<StampModel?>>()
        val stamps = editingContext.template.stamps
        // Ceiling division: 31 stamps give (31 + 14) / 15 = 3 pages, and zero stamps give no
        // pages.
        val stampTableCount = (stamps.size + NUM_GRID_ITEMS - 1) / NUM_GRID_ITEMS
        var stampDataIndex = 0
        for (stampTableIndex in 0 until stampTableCount) {
            // Every page has exactly NUM_GRID_ITEMS slots, and slots past the last stamp stay
            // null; 31 stamps leave the third page with one stamp and 14 nulls.
            val data = Array<StampModel?>(NUM_GRID_ITEMS, { null } )
            stampData.add(data)
            for (dataIndex in 0 .. NUM_GRID_ITEMS - 1) {
                if (stamps.size > stampDataIndex) {
                    data[dataIndex] = stamps.get(stampDataIndex)
                }
                // The index advances for empty slots too, so it always equals page times 15 plus
                // slot.
                stampDataIndex += 1
            }
        }

        background = findViewById(R.id.editorStampDrawerBackground)
        pager = findViewById(R.id.editorStampPager)
        indicator = findViewById(R.id.editorStampPagerIndicator)
        adapter = object : PagerAdapter() {
            override fun getCount(): Int {
                return stampData.size
            }

            // Each page is keyed by its own root view, which instantiateItem returns.
            override fun isViewFromObject(view: View, `object`: Any): Boolean {
                return view == `object`
            }

            override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            }

            // Walks the view tree depth first and collects stamp and shadow views in layout order;
            // that order decides which slot each view shows.
            private fun findImageView(rootView: ViewGroup, imageViews: ArrayList<StampImageView>, shadowImageViews: ArrayList<StampShadowImageView>) {
                for (index in 0 until rootView.childCount) {
                    val childView = rootView.getChildAt(index)
                    if (childView is ViewGroup) {
                        findImageView(childView, imageViews, shadowImageViews)
                    } else if (childView is StampImageView) {
                        imageViews.add(childView)
                    } else if (childView is StampShadowImageView) {
                        shadowImageViews.add(childView)
                    }
                }
            }

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val inflater = LayoutInflater.from(context)
                // attachToRoot is false, so the page is added on the next line and also returned
                // as its key object.
                val item = inflater.inflate(R.layout.growsnap_editor_stamp_table, container, false) as ViewGroup
                container.addView(item)
                // レイアウト内の StampImageView と StampShadowImageView を検索する
                val imageViews = ArrayList<StampImageView>(NUM_GRID_ITEMS)
                val shadowViews = ArrayList<StampShadowImageView>(NUM_GRID_ITEMS)
                findImageView(item, imageViews, shadowViews)
                val data = stampData[position]
                // The n-th shadow view and the n-th image view both get slot n, so a shadow and
                // its image show the same stamp; null slots are passed on as null.
                for ((index, view) in shadowViews.withIndex()) {
                    val dataItem = data[index]
                    view.init(editingContext, dataItem)
                }
                for ((index, view) in imageViews.withIndex()) {
                    val dataItem = data[index]
                    view.init(editingContext, dataItem)
                }
                // Posted, so the pager lays out and redraws after the new page has been attached
                // rather than during instantiation.
                this@StampDrawer.post {
                    this@StampDrawer.pager.requestLayout()
                    this@StampDrawer.pager.invalidate()
                }
                return item
            }
        }
        pager.adapter = adapter
        pager.addOnPageChangeListener(object: ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                // Keeps the indicator's selected page in step with the pager; its maxCount is set
                // once, from the page count at init.
                indicator.selectedPage(position)
            }
        })
        indicator.maxCount = adapter.count
    }

    private fun toggle(visible: Boolean) {
        // Setting the same value again does nothing, so a running slide is not restarted.
        if (_visible == visible) {
            return
        }
        _visible = visible
        val parentView = parent as View
        // Slide positions are measured from the parent's bottom edge; with a 1000 px parent and a
        // 400 px drawer, top moves between 1000 and 600.
        val baseTop = parentView.measuredHeight.toFloat()
        if (visible) {
            // Each opening starts on the first page.
            pager.currentItem = 0
            // Stops any running slide so that two animators never write top at once. A closing
            // slide hides the drawer as it ends, so it is stopped before the drawer is shown.
            valueAnimator?.cancel()
            setVisibility(View.VISIBLE)
            valueAnimator = ValueAnimator.ofFloat(baseTop, baseTop - measuredHeight).apply {
                addUpdateListener {
                    val v = it.animatedValue as Float
                    // Writes the animated value straight to top without a layout pass, and redraws
                    // the background every frame so it follows the drawer.
                    top = v.toInt()
                    background.invalidate()
                }
                addListener(object: Animator.AnimatorListener {
                    override fun onAnimationRepeat(p0: Animator) {
                        background.invalidate()
                    }

                    override fun onAnimationEnd(p0: Animator) {
                        background.invalidate()
                    }

                    override fun onAnimationCancel(p0: Animator) {
                        background.invalidate()
                    }

                    override fun onAnimationStart(p0: Animator) {
                        background.invalidate()
                    }
                })
                interpolator = AccelerateDecelerateInterpolator()
                // Each slide lasts 300 ms and eases in and out.
                duration = 300
                start()
            }
        } else {
            // Stops an opening slide first; the closing slide always starts from the fully open
            // position, not from where a stopped slide left off.
            valueAnimator?.cancel()
            valueAnimator = ValueAnimator.ofFloat(baseTop - measuredHeight, baseTop).apply {
                addUpdateListener {
                    val v = it.animatedValue as Float
                    top = v.toInt()
                    background.invalidate()
                }
                addListener(object: Animator.AnimatorListener {
                    override fun onAnimationRepeat(p0: Animator) {
                        background.invalidate()
                    }

                    override fun onAnimationEnd(p0: Animator) {
                        background.invalidate()
                        // Hidden only at the end, so the drawer stays visible while it slides out.
                        setVisibility(View.INVISIBLE)
                    }

                    override fun onAnimationCancel(p0: Animator) {
                        background.invalidate()
                    }

                    override fun onAnimationStart(p0: Animator) {
                        background.invalidate()
                    }
                })
                interpolator = AccelerateDecelerateInterpolator()
                duration = 300
                start()
            }
        }
    }
}
