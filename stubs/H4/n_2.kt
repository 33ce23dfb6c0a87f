// Stand-in for the Flutter embedding's method call (not served by our registries), under the name the handler uses.
package H4

/** A call from the Dart side: method name [a] and its arguments, a map or null. */
class n_2(val a: String, val arguments: Any?) {
    /** The argument under [key], or null when there are no arguments or no such key. */
    @Suppress("UNCHECKED_CAST")
    fun <T> a(key: String): T? = (arguments as Map<*, *>?)?.get(key) as T?
}
