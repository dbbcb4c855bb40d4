/*
 * Brings up the Python server replacement at most once per JVM and waits until its port accepts
 * connections. Tests and the program's start call start(), which is synchronized. start() returns
 * at once when a process launched here is alive or something already listens on the port. The
 * static init also installs a default uncaught-exception handler, because the application's own
 * crash handler passes failures on to it.
 */
package jp.co.welvelix.growsnap

import java.io.File
import java.net.Socket

/**
 * Starts the server replacement (stubs/server/server.py) on 127.0.0.1:18080 once per JVM, for the tests and the
 * program's start. Its bucket folder is target/bucket, its log target/server.log.
 */
object ServerReplacement {
    const val PORT = 18080
    val bucket = File("target/bucket")
    val log = File("target/server.log")
    private var process: Process? = null

    init {
        // Android gives every process a default uncaught-exception handler, to which GrowsnapApplication's crash
        // handler hands on; the JVM has none (the hand-on threw, killing the coroutine worker and its CPU permit
        // until Dispatchers.Default starved). This one prints the failure instead.
        Thread.setDefaultUncaughtExceptionHandler { t, e -> System.err.println("uncaught in ${t.name}"); e.printStackTrace() }
    }

    @Synchronized
    fun start() {
        // A server already listening on the port, even from another JVM, is reused rather than
        // started twice.
        if (process?.isAlive == true || reachable()) return
        // The search walks from the working directory up to the root. first() throws
        // NoSuchElementException if no parent holds the script.
        val script = generateSequence(File("").absoluteFile) { it.parentFile }
            .map { File(it, "stubs/server/server.py") }.first { it.exists() }
        bucket.mkdirs()
        process = ProcessBuilder("python3", script.path, "--port", "$PORT", "--bucket", bucket.absolutePath)
            .redirectErrorStream(true).redirectOutput(log).start()
        // The shutdown hook stops the child process when the JVM exits, so no server outlives the
        // run.
        Runtime.getRuntime().addShutdownHook(Thread { process?.destroy() })
        // This polls for up to about ten seconds, 100 tries 100 ms apart. A single accepted
        // connection counts as ready.
        repeat(100) { if (reachable()) return; Thread.sleep(100) }
        error("server replacement did not start: see target/server.log")
    }

    /**
     * Any exception, such as a refused connection, means the port is not ready yet.
     */
    private fun reachable() = try { Socket("127.0.0.1", PORT).close(); true } catch (e: Exception) { false }
}
