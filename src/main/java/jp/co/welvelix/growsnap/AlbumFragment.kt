/*
 * Provides the album screen as a fragment, built through a factory method, whose view is inflated
 * from the album layout.
 */
package jp.co.welvelix.growsnap

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/**
 * アルバム画面
 */
class AlbumFragment : BaseFragmentV4() {

    companion object {
        fun newInstance(): AlbumFragment {
            val fragment = AlbumFragment()
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_album, container, false)
    }
}
