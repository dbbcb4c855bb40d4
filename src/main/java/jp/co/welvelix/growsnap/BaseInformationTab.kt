/*
 * Base for information tab fragments: on attach it keeps the host as its listeners when the host
 * implements those interfaces, tells the fragment listener on each resume, and clears both on
 * detach.
 */
package jp.co.welvelix.growsnap

import android.content.Context
import jp.co.welvelix.growsnap.listener.GrowsnapFragmentListener
import jp.co.welvelix.growsnap.listener.InformationListener

/**
 * インフォメーションタブでのベースクラス
 */
open class BaseInformationTab : BaseFragmentV4() {

    var listener: InformationListener? = null

    var growsnapFragmentListener: GrowsnapFragmentListener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is InformationListener) {
            listener = context
        }
        if (context is GrowsnapFragmentListener) {
            growsnapFragmentListener = context
        }
    }

    override fun onResume() {
        super.onResume()
        growsnapFragmentListener?.onFragmentViewCreated()
    }

    override fun onDetach() {
        super.onDetach()
        // Clearing both references keeps the fragment from holding on to a detached host.
        listener = null
        growsnapFragmentListener = null
    }

}
