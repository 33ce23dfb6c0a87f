// Stand-in for the Flutter embedding's method-call result (not served by our registries), under the name the handler uses.
package H4

/** The one reply to a call: [c] success, [b] error, [a] not implemented. */
interface p_2 {
    fun c(result: Any?)
    fun b(code: String, message: String?, details: Any?)
    fun a()
}
