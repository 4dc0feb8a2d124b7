// Stand-in for RxHttp (rxhttp.*): reply body → object, with Gson.
package rxhttp.wrapper.utils

import com.google.gson.Gson
import java.io.IOException
import java.lang.reflect.Type
import okhttp3.Response

object Converter {
    /**
     * This stub always parses the reply with this one Gson instance. The library instead uses the
     * converter set up for the request or for RxHttp, which is Gson unless it has been changed.
     */
    private val gson = Gson()

    @JvmStatic
    @Throws(IOException::class)
    fun <T> convert(response: Response, type: Type): T {
        if (!response.isSuccessful) throw IOException("HTTP ${response.code} ${response.request.url}")
        val body = response.body?.string()
        return gson.fromJson<T>(body, type) ?: throw IOException("empty body ${response.request.url}")
    }
}
