// Stand-in for RxHttp (rxhttp.*): nested generic types for the parsers, and download progress.
package rxhttp.wrapper.entity

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

class ParameterizedTypeImpl private constructor(
    private val rawType: Type,
    private val actualTypeArguments: Array<Type>
) : ParameterizedType {
    override fun getRawType() = rawType
    override fun getActualTypeArguments() = actualTypeArguments.clone()
    override fun getOwnerType(): Type? = null

    companion object {
        /**
         * raw<args>; surplus arguments nest into the last type parameter, e.g.
         * get(BaseResponseModel, List, T) = BaseResponseModel<List<T>>.
         */
        @JvmStatic
        operator fun get(rawType: Type, vararg actualTypeArguments: Type): ParameterizedTypeImpl {
            val n = (rawType as? Class<*>)?.typeParameters?.size ?: actualTypeArguments.size
            if (n == 0 || actualTypeArguments.size <= n) return ParameterizedTypeImpl(rawType, arrayOf(*actualTypeArguments))
            val nested = get(actualTypeArguments[n - 1], *actualTypeArguments.copyOfRange(n, actualTypeArguments.size))
            return ParameterizedTypeImpl(rawType, arrayOf(*actualTypeArguments.copyOfRange(0, n - 1), nested))
        }
    }
}

/** progress: 0–100. */
class Progress(val progress: Int)
