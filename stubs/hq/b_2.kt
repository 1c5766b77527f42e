// Stand-in for Kotlin reflection's class id, under its minified name: equal by name.
package hq

data class b_2(val name: String) {
    companion object {
        fun m(name: String) = b_2(name)
    }
}
