/*
 * Fragment that inflates the grow snap layout and keeps the host activity as a
 * GrowsnapFragmentListener while attached. The listener is set only when the context implements
 * that interface and is cleared on detach. It is therefore null before attach, after detach, or
 * under any other host.
 */
package jp.co.welvelix.growsnap

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import jp.co.welvelix.growsnap.listener.GrowsnapFragmentListener

class GrowsnapSearchFragment : BaseFragmentV4() {

    var growsnapFragmentListener: GrowsnapFragmentListener? = null

    companion object {
        fun newInstance(): GrowsnapSearchFragment {
            return GrowsnapSearchFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_growsnap, container, false)
    }
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is GrowsnapFragmentListener) {
            growsnapFragmentListener = context
        }
    }

    override fun onDetach() {
        super.onDetach()
        growsnapFragmentListener = null
    }
}
