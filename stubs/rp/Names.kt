// Stand-in for Kotlin reflection's annotation names and class ids, under their minified names.
package rp

import hq.b_2

object b0_2 {
    const val a = "java.lang.annotation.Repeatable"
    const val d = "kotlin.jvm.JvmRepeatable"
    const val f = "java.lang.annotation.Documented"
    const val i = "java.lang.annotation.Inherited"
    const val j = "kotlin.annotation.Repeatable"
    const val k = "kotlin.annotation.MustBeDocumented"
    const val l = "kotlin.annotation.Target"
}

object a0_2 {
    object a {
        fun a() = b_2.m(b0_2.j)
    }
}
