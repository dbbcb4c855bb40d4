/*
 * Keeps a FragmentManager in fgm and adds nothing to GlobalSceneManager.
 */
package jp.co.welvelix.growsnap.scene

import android.content.Context

import androidx.fragment.app.FragmentManager

class MyPageSceneManager(context: Context, var fgm: FragmentManager) : GlobalSceneManager(context) {
}
