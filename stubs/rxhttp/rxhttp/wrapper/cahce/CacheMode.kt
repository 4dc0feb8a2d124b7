// Stand-in for RxHttp (rxhttp.*; the package name is the library's own spelling): reply cache modes.
package rxhttp.wrapper.cahce

enum class CacheMode {
    /** Only the cached reply for the request; fails if there is none. */
    ONLY_CACHE,
    /** The network; a successful reply is written to the cache. */
    NETWORK_SUCCESS_WRITE_CACHE
}
