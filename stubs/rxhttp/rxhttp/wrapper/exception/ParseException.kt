// Stand-in for RxHttp (rxhttp.*): a reply the server marked as failed (errorCode = its code, message = its text).
package rxhttp.wrapper.exception

import java.io.IOException
import okhttp3.Response

class ParseException(val errorCode: String, message: String?, @Suppress("UNUSED_PARAMETER") response: Response) :
    IOException(message)
