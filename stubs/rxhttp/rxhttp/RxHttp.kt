// Stand-in for RxHttp (rxhttp.*): the awaitable call, tryAwait, toClass, toDownload, and the name rxhttp.RxHttp
// under which the app also imports the request class.
package rxhttp

import java.io.File
import java.io.IOException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Response
import rxhttp.wrapper.entity.Progress
import rxhttp.wrapper.parse.AbstractParser
import rxhttp.wrapper.utils.Converter

typealias RxHttp = rxhttp.wrapper.param.RxHttp

interface IAwait<T> {
    /** Runs the call on Dispatchers.IO and returns the parsed reply; throws on any failure. */
    suspend fun await(): T
}

/** Like await(), but null on any failure. */
suspend fun <T> IAwait<T>.tryAwait(): T? = try {
    await()
} catch (e: CancellationException) {
    throw e
} catch (e: Throwable) {
    null
}

/** The whole reply body as a T (no envelope), with Gson. */
inline fun <reified T> RxHttp.toClass(): IAwait<T> = toParser(object : AbstractParser<T>() {
    override fun onParse(response: Response): T = Converter.convert(response, mType)
})

/** Saves the reply body to destPath; progress (0–100, 100 once the file is complete) is reported on the main thread. */
fun RxHttp.toDownload(destPath: String, progress: suspend (Progress) -> Unit): IAwait<String> = object : IAwait<String> {
    override suspend fun await(): String = withContext(Dispatchers.IO) {
        execute().use { response ->
            if (!response.isSuccessful) throw IOException("HTTP ${response.code} ${response.request.url}")
            val body = response.body ?: throw IOException("empty body")
            val total = body.contentLength()
            var done = 0L
            var last = -1
            File(destPath).apply { parentFile?.mkdirs() }.outputStream().use { out ->
                val input = body.byteStream()
                val buffer = ByteArray(8192)
                while (true) {
                    val n = input.read(buffer)
                    if (n < 0) break
                    out.write(buffer, 0, n)
                    done += n
                    val p = if (total > 0) (done * 100 / total).toInt() else -1
                    if (p in (last + 1)..99) {
                        last = p
                        withContext(Dispatchers.Main) { progress(Progress(p)) }
                    }
                }
            }
            withContext(Dispatchers.Main) { progress(Progress(100)) }
            destPath
        }
    }
}
