/*
 * Drawer listener with all four DrawerLayout callbacks left empty, so drawer opening, closing,
 * sliding and state changes trigger nothing.
 */
package jp.co.welvelix.growsnap

import android.view.View

import androidx.drawerlayout.widget.DrawerLayout

class NavigationDrawerListener : DrawerLayout.DrawerListener {
    override fun onDrawerStateChanged(newState: Int) {
    }

    override fun onDrawerClosed(drawerView: View) {

    }

    override fun onDrawerOpened(drawerView: View) {

    }

    override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
    }
}
