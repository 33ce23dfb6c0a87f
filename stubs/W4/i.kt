// Stand-in for the obfuscated collection helper the handler calls: hands on to Kotlin's toSet().
package W4

object i {
    fun <T> p(array: Array<out T>): Set<T> = array.toSet()
}
