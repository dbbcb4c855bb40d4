/*
 * Passes the saved File on to an optional callback; a null callback does nothing.
 */
package jp.co.welvelix.growsnap.service

import java.io.File

class SaveFileCallback(private val callback: ((File)-> Unit)?) : (File)-> Unit {
    override fun invoke(dest: File) {
        if(callback != null)
            callback.invoke(dest)
    }
}
