// Stand-in for Kotlin reflection's binary class, under its minified name: it reads a real class's annotations by reflection.
package aq

import hq.b_2
import ip.a1_2

class r_2(private val klass: Class<*>) {
    /** Visits each class annotation, then ends the visit. */
    fun h(visitor: c_2, cached: ByteArray?) {
        klass.annotations.forEach { visitor.b(b_2.m(it.annotationClass.java.name), a1_2()) }
        visitor.a()
    }

    interface c_2 {
        fun a()
        fun b(classId: b_2, source: a1_2): a_2?
    }

    interface a_2
}
