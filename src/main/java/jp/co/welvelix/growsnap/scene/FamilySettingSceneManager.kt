/*
 * Adds nothing; inherits every GlobalSceneManager screen transition unchanged.
 */
package jp.co.welvelix.growsnap.scene

import android.content.Context

class FamilySettingSceneManager(context: Context): GlobalSceneManager(context){

}
