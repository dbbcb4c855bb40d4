/*
 * Subclass adding nothing; inherits every GlobalSceneManager screen transition as is.
 */
package jp.co.welvelix.growsnap.scene

import android.content.Context

class GrowsnapSceneManager(context: Context) : GlobalSceneManager(context)
