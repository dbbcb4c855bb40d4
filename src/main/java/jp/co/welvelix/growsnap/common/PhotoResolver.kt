package jp.co.welvelix.growsnap.common

import java.io.File

import jp.co.welvelix.growsnap.api.model.GrowsnapRegisterModel

internal class PhotoResolver(val coroutine: CreateGsCoroutine, val registerSendData: GrowsnapRegisterModel?) :
    (String, (File?) -> Unit) -> Unit {
    override fun invoke(filename: String, callback: (File?) -> Unit) {
        val file = File(coroutine.request.directory.path, filename)
        Log.log("======result file => ${file.path}")
        // Records every resolved photo name in the register data. This fails if registerSendData
        // or its photos list is null. The template resolves its photos on several threads at once.
        synchronized(registerSendData!!) { registerSendData.photos!!.add(file.name) }
        callback.invoke(file)
    }
}
