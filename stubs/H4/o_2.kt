// Stand-in for the Flutter embedding's method-call handler (not served by our registries), under the name the handler uses.
package H4

interface o_2 {
    fun onMethodCall(call: n_2, result: p_2)
}
