package de.brilaro.http_utils

import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.File
import java.security.MessageDigest

/**
 * Answers kept on disk (after init) or in memory, each with the time it was stored or the version
 * time of its content.
 */
class HttpCache private constructor(private val dir: File?) {
    private class Entry(val time: Long, val response: HttpResponse)

    private val memory = HashMap<String, Entry>()

    private fun fileOf(request: HttpRequest): File? {
        val d = dir ?: return null
        val digest = MessageDigest.getInstance("SHA-1").digest(request.cacheKey.toByteArray())
        return File(d, digest.joinToString("") { "%02x".format(it) })
    }

    @Synchronized
    private fun entry(request: HttpRequest): Entry? {
        memory[request.cacheKey]?.let { return it }
        val f = fileOf(request)?.takeIf { it.exists() } ?: return null
        return try {
            DataInputStream(f.inputStream().buffered()).use {
                val time = it.readLong()
                val code = it.readInt()
                val content = ByteArray(it.readInt())
                it.readFully(content)
                Entry(time, HttpResponse(code, content))
            }
        } catch (e: Exception) {
            null
        }
    }

    @Synchronized
    fun putResponse(request: HttpRequest, response: HttpResponse, time: Long) {
        val f = fileOf(request)
        if (f == null) {
            memory[request.cacheKey] = Entry(time, response)
            return
        }
        f.parentFile?.mkdirs()
        DataOutputStream(f.outputStream().buffered()).use {
            it.writeLong(time)
            it.writeInt(response.code)
            it.writeInt(response.content.size)
            it.write(response.content)
        }
    }

    fun hasResponse(request: HttpRequest): Boolean = entry(request) != null

    @Synchronized
    fun remove(request: HttpRequest) {
        memory.remove(request.cacheKey)
        fileOf(request)?.delete()
    }

    /**
     * The stored answer if it was stored at or after the given time.
     */
    fun getIfNotOlderThan(request: HttpRequest, time: Long): HttpResponse? =
        entry(request)?.takeIf { it.time >= time }?.response

    companion object {
        private var global = HttpCache(null)

        /**
         * Keeps the answers in dir from now on.
         */
        @JvmStatic
        @Synchronized
        fun init(dir: File) {
            global = HttpCache(dir)
        }

        @JvmStatic
        @Synchronized
        fun getGlobalCache(): HttpCache = global

        @JvmStatic
        fun getWithTimestampAtLeast(request: HttpRequest, time: Long): HttpResponse? =
            getGlobalCache().getIfNotOlderThan(request, time)
    }
}
