/*
 * Search bar that turns typed words into removable chips: pressing Enter moves the input text into
 * a new chip and reports the keyword list through ChipsSearchListener. ChipsListManager owns the
 * chip views and keeps them in the decision area in list order, while the outer view wires up the
 * input field, hint, cancel button and soft keyboard. The horizontal scroll view holds a back
 * reference to this view, forwards taps to onClickFromScrollView, and is scrolled to its right end
 * after every layout so the newest chip stays in view. The hint comes back whenever the chip list
 * is cleared or emptied.
 */
package jp.co.welvelix.growsnap.component

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import java.util.ArrayList

import jp.co.welvelix.growsnap.R

class ChipsView : LinearLayout {
    /**
     * Optional; every callback is skipped while it is null.
     */
    var listener : ChipsSearchListener? = null
    val chipsListManager: ChipsListManager = ChipsListManager()
    private var viewHeight = 0

    interface ChipsSearchListener {
        fun onStart()
        fun onClick()
        fun onCancel()
        fun onSearch(words: ArrayList<String>)
        fun onDelete(item: ChipsItem)
    }

    var barHeight: Int
        set(height) {
            val lp = findViewById<LinearLayout>(R.id.chipsViewBase).layoutParams
            lp.height = height
            findViewById<LinearLayout>(R.id.chipsViewBase).layoutParams = lp
        }
        get() {
            return viewHeight
        }

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }

    /**
     * Showing the bar resets the input and makes it focusable again; hiding it takes away
     * focusability and drops every chip.
     */
    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        when(visibility) {
            View.VISIBLE -> {
                findViewById<TwoByteOnlyEditText>(R.id.inputText).setText("")
                findViewById<TwoByteOnlyEditText>(R.id.inputText).isFocusable = true
                findViewById<TwoByteOnlyEditText>(R.id.inputText).isFocusableInTouchMode = true
                listener?.onStart()
            }
            View.INVISIBLE, View.GONE -> {
                findViewById<TwoByteOnlyEditText>(R.id.inputText).isFocusable = false
                findViewById<TwoByteOnlyEditText>(R.id.inputText).isFocusableInTouchMode = false
                clearKeyword()
            }
        }
    }

    /**
     * Called by the scroll view on each touch release: focuses the input, opens the soft keyboard
     * and then notifies onClick.
     */
    fun onClickFromScrollView() {
        findViewById<TwoByteOnlyEditText>(R.id.inputText).requestFocus()
        val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.showSoftInput(findViewById<TwoByteOnlyEditText>(R.id.inputText), 0)

        listener?.onClick()
    }

    /**
     * Run from every constructor: inflates chips_view into this layout before initializeView looks
     * up its children.
     */
    private fun init() {
        LayoutInflater.from(context).inflate(R.layout.chips_view, this)
        initializeView()
    }

    private fun initializeView() {
        // Must be set before the scroll view gets a touch, since it calls back into this view on
        // ACTION_UP.
        findViewById<ChipsViewHorizontalScrollView>(R.id.scrollView).chipsView = this

        val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

        // Consume clicks on the base so they do nothing
        findViewById<LinearLayout>(R.id.chipsViewBase).setOnClickListener {
        }

        findViewById<TwoByteOnlyEditText>(R.id.inputText).setOnTouchListener(object: OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                listener?.onStart()

                findViewById<TextView>(R.id.gsSeachHint).visibility = View.INVISIBLE

                // Returning false leaves the touch to the EditText, so focusing and cursor
                // placement still happen.
                return false
            }
        })

        findViewById<LinearLayout>(R.id.scrollBase).setOnClickListener(object : OnClickListener {
            override fun onClick(v: View?) {
                findViewById<TwoByteOnlyEditText>(R.id.inputText).requestFocus()
                inputMethodManager.hideSoftInputFromWindow(findViewById<TwoByteOnlyEditText>(R.id.inputText).windowToken, 0)
            }
        })

        findViewById<TwoByteOnlyEditText>(R.id.inputText).setOnKeyListener(object : OnKeyListener {
            override fun onKey(v: View?, keyCode: Int, event: KeyEvent): Boolean {
                // On each key press the hint is shown only when the field is empty and no chips
                // exist.
                if (event.action == KeyEvent.ACTION_DOWN) {
                    if ((v as EditText).text.toString() == "" && chipsListManager.size == 0) {
                        findViewById<TextView>(R.id.gsSeachHint).visibility = View.VISIBLE
                    } else {
                        findViewById<TextView>(R.id.gsSeachHint).visibility = View.INVISIBLE
                    }
                }


                // Enter with empty text is ignored; otherwise the text becomes a chip, the field
                // is cleared and the full keyword list is reported.
                if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                    if ((v as EditText).text.toString() == "") {
                        return false
                    }
                    inputMethodManager.hideSoftInputFromWindow(v.windowToken, 0)
                    chipsListManager.add((v).text.toString())
                    v.setText("")

                    listener?.onSearch(chipsListManager.getKeywords())
                }
                // Always false, so the EditText still handles every key itself.
                return false
            }
        })

        findViewById<ChipsViewHorizontalScrollView>(R.id.scrollView).viewTreeObserver.addOnGlobalLayoutListener(object: ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Runs on every layout pass, so after a chip is added the row scrolls to show it
                // at the right end.
                findViewById<ChipsViewHorizontalScrollView>(R.id.scrollView).fullScroll(FOCUS_RIGHT)
            }
        })

        findViewById<TextView>(R.id.cancelButton).setOnClickListener(object : OnClickListener {
            override fun onClick(p0: View?) {
                // Cancel resets the chips, input text and keyboard, then notifies onCancel.
                findViewById<TextView>(R.id.gsSeachHint).visibility = View.VISIBLE
                chipsListManager.clear()
                findViewById<TwoByteOnlyEditText>(R.id.inputText).setText("")

                inputMethodManager.hideSoftInputFromWindow(findViewById<TwoByteOnlyEditText>(R.id.inputText).getWindowToken(), 0)
                listener?.onCancel()
            }
        })
    }

    fun getKeyword(): ArrayList<String> {
        return chipsListManager.getKeywords()
    }

    fun clearKeyword() {
        chipsListManager.clear()
    }

    /*
     * 表示リスト管理クラス
     */
    inner class ChipsListManager : ChipsItem.ClickListener {
        private val chipsItemList = ArrayList<ChipsItem>()

        /**
         * The stored value is never used; the getter returns the current list size.
         */
        var size : Int = 0
            get() {return chipsItemList.size}

        fun add(itemString: String, itemId: Int? = null) {
            val chipsItem = ChipsItem(this, context, itemString, itemId)
            chipsItemList.add(chipsItem)
            applyView()
        }

        /**
         * Each chip is removed before being re-added, so no chip is added while it still has a
         * parent, and all chips end up at the end of the decision area in list order.
         */
        fun applyView() {
            for (chipsItem in this.chipsItemList) {
                findViewById<LinearLayout>(R.id.decisionAreaView).removeView(chipsItem)
                findViewById<LinearLayout>(R.id.decisionAreaView).addView(chipsItem)
            }

        }

        fun clear() {
            for(gsItem in chipsItemList) {
                findViewById<LinearLayout>(R.id.decisionAreaView).removeView(gsItem)
            }

            chipsItemList.clear()
            findViewById<TextView>(R.id.gsSeachHint).visibility = View.VISIBLE
        }

        /**
         * Only chips without an item id count as keywords: add("cat") contributes "cat", while
         * add("cat", 3) is shown but left out of the list.
         */
        fun getKeywords() : ArrayList<String> {
            val wordList = ArrayList<String>()

            for(item in chipsItemList) {
                if (item.getItemId() == null) {
                    wordList.add(item.keyword)
                }
            }

            return wordList
        }

        /**
         * The listener sees the chip before it leaves the list; after that the hint returns if no
         * chips remain, and a search runs again with the remaining keywords.
         */
        override fun onDeleteClick(view: ChipsItem) {
            for(i in this.chipsItemList) {
                if (view == i) {
                    findViewById<LinearLayout>(R.id.decisionAreaView).removeView(view)
                }
            }
            listener?.onDelete(view)
            chipsItemList.remove(view)
            if( chipsItemList.size == 0) {
                findViewById<TextView>(R.id.gsSeachHint).visibility = View.VISIBLE
            }
            listener?.onSearch(getKeywords())
        }
    }

    /*
     * 表示アイテムのView
     */
    class ChipsItem(parent: ChipsListManager, context: Context, itemText: String, itemId: Int?): LinearLayout(context) {
        /**
         * Item id given to add; null marks a plain typed keyword.
         */
        private var id : Int? = null

        var keyword = ""

        init {
            val view = LayoutInflater.from(context).inflate(R.layout.chips_view_item, this)
            view.findViewById<TextView>(R.id.chipItemText).text = itemText
            this.keyword = itemText
            this.id = itemId
            val listener : ClickListener = parent
            // The delete icon reports this chip to the owning manager, which removes it and runs
            // the search again.
            view.findViewById<ImageView>(R.id.chipItemDelete).setOnClickListener(object : OnClickListener {
                override fun onClick(view: View?) {
                    listener.onDeleteClick(this@ChipsItem)
                }
            })
        }

        fun getItemId(): Int? {
            return id
        }

        fun setId(id: Int?) {
            this.id = id
        }

        interface ClickListener {
            fun onDeleteClick(view: ChipsItem)
        }
    }
}
