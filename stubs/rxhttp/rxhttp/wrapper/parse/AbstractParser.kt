// Stand-in for RxHttp (rxhttp.*): base of the app's reply parsers.
package rxhttp.wrapper.parse

import java.io.IOException
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import okhttp3.Response

abstract class AbstractParser<T> {
    /** The T the reply is parsed into. */
    protected val mType: Type

    /** Takes T from the subclass' type argument, e.g. `class P : ResponseParser<Bean>()`. */
    protected constructor() {
        mType = (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0]
    }

    constructor(type: Type) {
        mType = type
    }

    @Throws(IOException::class)
    abstract fun onParse(response: Response): T
}
