// Stand-in for RxHttp (rxhttp.*): the request class its annotation processor generates for the app, on OkHttp +
// Gson. Relative paths resolve against the app's default domain, Api.BASE_URL. get → query string, postForm → form body
// (multipart with files; null values left out), postJson → JSON object body.
// Setting: the system property "zhongzhi.server" (e.g. http://127.0.0.1:18080), when set, replaces the scheme,
// host and port of every request URL (path and query kept).
package rxhttp.wrapper.param

import android.content.Context
import android.util.Log
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.yield
import okhttp3.FormBody
import okhttp3.Headers
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import okio.ByteString.Companion.encodeUtf8
import rxhttp.IAwait
import rxhttp.wrapper.cahce.CacheMode
import rxhttp.wrapper.parse.AbstractParser

abstract class RxHttp internal constructor(private val method: String, private val url: String) {
    private val headers = Headers.Builder()
    private var cacheMode: CacheMode? = null

    fun addHeader(key: String, value: String?) = apply { headers.set(key, value ?: "") }

    fun setCacheMode(cacheMode: CacheMode) = apply { this.cacheMode = cacheMode }

    protected abstract fun body(): RequestBody?

    protected open fun query(url: HttpUrl.Builder) {}

    fun <T> toParser(parser: AbstractParser<T>): IAwait<T> = object : IAwait<T> {
        // yield: the reply reaches the caller on a later turn of its loop, never before the caller has gone on.
        override suspend fun await(): T = withContext(Dispatchers.IO) { execute().use { parser.onParse(it) } }.also { yield() }
    }

    private fun request(): Request {
        onParamAssembly?.invoke(this)
        val builder = (if (url.startsWith("http")) url else defaultDomain + url).toHttpUrl().newBuilder()
        System.getProperty(SERVER)?.toHttpUrl()?.let { builder.scheme(it.scheme).host(it.host).port(it.port) }
        query(builder)
        return Request.Builder().url(builder.build()).headers(headers.build()).method(method, body()).build()
    }

    /** Blocking; the cache modes read / write the reply under the app's cache dir. */
    internal fun execute(): Response {
        val request = request()
        val cache = cacheMode?.let { File(cacheDir(), (request.method + " " + request.url).encodeUtf8().md5().hex()) }
        if (cacheMode == CacheMode.ONLY_CACHE) {
            if (cache == null || !cache.isFile) throw IOException("no cached reply for ${request.url}")
            return Response.Builder().request(request).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body(cache.readBytes().toResponseBody(JSON)).build()
        }
        val response = client.newCall(request).execute()
        if (debug) Log.d("RxHttp", "${request.method} ${request.url} -> ${response.code}")
        if (cache == null || !response.isSuccessful) return response
        val type = response.body?.contentType()
        val bytes = response.body?.bytes() ?: ByteArray(0)
        cache.parentFile?.mkdirs()
        cache.writeBytes(bytes)
        return response.newBuilder().body(bytes.toResponseBody(type)).build()
    }

    companion object {
        /** System property naming the server that stands in for every host the app names. */
        const val SERVER = "zhongzhi.server"
        private val JSON = "application/json; charset=utf-8".toMediaType()
        private val client = OkHttpClient()
        private var debug = false
        private var onParamAssembly: ((RxHttp) -> Any?)? = null
        private val defaultDomain by lazy {
            Class.forName("com.dortavo.zhongzhiedu.http.Api").getField("BASE_URL").get(null) as String
        }

        private fun cacheDir() = File(
            (Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as Context).cacheDir,
            "rxhttp"
        )

        @JvmStatic
        fun get(url: String) = RxHttpNoBodyParam(url)

        @JvmStatic
        fun postForm(url: String) = RxHttpFormParam(url)

        @JvmStatic
        fun postJson(url: String) = RxHttpJsonParam(url)

        /** debug: log each request's method, URL and status. */
        @JvmStatic
        fun setDebug(debug: Boolean, @Suppress("UNUSED_PARAMETER") segmentPrint: Boolean = false) {
            this.debug = debug
        }

        /** Runs on every request before it is sent. */
        @JvmStatic
        fun setOnParamAssembly(onParamAssembly: (RxHttp) -> Any?) {
            this.onParamAssembly = onParamAssembly
        }
    }
}

class RxHttpNoBodyParam internal constructor(url: String) : RxHttp("GET", url) {
    private val params = ArrayList<Pair<String, Any?>>()
    fun add(key: String, value: Any?, isAdd: Boolean = true) = apply { if (isAdd) params += key to value }
    override fun body(): RequestBody? = null
    override fun query(url: HttpUrl.Builder) = params.forEach { url.addQueryParameter(it.first, it.second?.toString()) }
}

class RxHttpFormParam internal constructor(url: String) : RxHttp("POST", url) {
    private val params = ArrayList<Pair<String, Any>>()
    private val files = ArrayList<Pair<String, File>>()
    fun add(key: String, value: Any?) = apply { if (value != null) params += key to value }
    fun addFile(key: String, file: File) = apply { files += key to file }
    override fun body(): RequestBody {
        if (files.isEmpty()) return FormBody.Builder().apply { params.forEach { add(it.first, it.second.toString()) } }.build()
        return MultipartBody.Builder().setType(MultipartBody.FORM).apply {
            params.forEach { addFormDataPart(it.first, it.second.toString()) }
            files.forEach { addFormDataPart(it.first, it.second.name, it.second.asRequestBody("application/octet-stream".toMediaType())) }
        }.build()
    }
}

class RxHttpJsonParam internal constructor(url: String) : RxHttp("POST", url) {
    private val json = JsonObject()
    fun add(key: String, value: Any?) = apply { json.add(key, gson.toJsonTree(value)) }
    /** Merges the top-level fields of a JSON object. */
    fun addAll(jsonObject: String) = apply { JsonParser.parseString(jsonObject).asJsonObject.entrySet().forEach { json.add(it.key, it.value) } }
    override fun body(): RequestBody = json.toString().toRequestBody("application/json; charset=utf-8".toMediaType())

    private companion object {
        val gson = Gson()
    }
}
