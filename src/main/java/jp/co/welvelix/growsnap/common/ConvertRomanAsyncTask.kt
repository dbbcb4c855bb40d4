/*
 * Runs one HTTP request off the main thread and hands the response body, or null, to the callback.
 * The caller passes the method, the URL and, for POST, a single form value, which doInBackground
 * sends as a multipart body; onPostExecute then delivers the result on the main thread.
 */
package jp.co.welvelix.growsnap.common

import android.os.AsyncTask
import java.io.BufferedInputStream
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.URL
import java.util.UUID
import javax.net.ssl.HttpsURLConnection
import kotlin.io.forEachLine

class ConvertRomanAsyncTask(private val callback: (String?) -> Unit) :
    AsyncTask<String, Unit, String>() {

    /**
     * Random for each instance, so the delimiter is unlikely to appear inside the form value; the
     * same string goes into both the Content-Type header and the body.
     */
    private val boundary = "*****" + UUID.randomUUID() + "*****"
    private val lineEnd = "\r\n"

    /**
     * params[0] is the HTTP method, params[1] the URL and params[2] the form value, read only for
     * POST. Returns the body only for status 200; any other status or any exception yields null.
     */
    override fun doInBackground(vararg params: String): String? {

        val url = URL(params[1])
        val urlConnection = url.openConnection() as java.net.HttpURLConnection

        urlConnection.readTimeout = 10000
        urlConnection.connectTimeout = 20000
        urlConnection.requestMethod = params[0]


        if (params[0] == "POST") {
            urlConnection.instanceFollowRedirects = false
            urlConnection.doOutput = true
            urlConnection.doInput = true
            urlConnection.useCaches = false
            urlConnection.setRequestProperty("Content-Type", "multipart/form-data; boundary=$boundary")
        }

        return try {
            if(params[0] == "POST") {

                // One form part named "name" holding params[2], then the closing boundary line.
                val requestString = "${"--" + boundary + lineEnd}${"Content-Disposition: form-data; name=\"name\"" + lineEnd + lineEnd}${params[2] + lineEnd}${"--" + boundary + "--" + lineEnd}"
                urlConnection.connect()

                val outputStream = urlConnection.outputStream
                val writer = BufferedWriter(OutputStreamWriter(outputStream, "UTF-8"))
                writer.write(requestString)
                writer.flush()
                writer.close()
                outputStream.close()
            }

            val responseCode = urlConnection.responseCode

            return if (responseCode == HttpsURLConnection.HTTP_OK) {
                readStream(BufferedInputStream(urlConnection.inputStream))
            } else {
                Log.log("ERROR $responseCode")
                null
            }

        } catch (e: Exception) {
            e.printStackTrace()
            null
        } finally {
            urlConnection.disconnect()
        }
    }

    override fun onPostExecute(result: String?) {
        super.onPostExecute(result)
        callback(result)
    }

    private fun readStream(inputStream: BufferedInputStream): String {
        val builder = StringBuilder()
        // Line breaks are dropped, so a two-line body "a\nb" comes back as "ab".
        BufferedReader(InputStreamReader(inputStream)).forEachLine {
            builder.append(it)
        }

        return builder.toString()
    }

}
