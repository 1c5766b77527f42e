/*
 * Keeps a fixed set of b_2 ids built by b_2.m from six b0_2 values, plus one more from b0_2.j, and
 * checks an r_2 by passing it a visitor whose b callback sets a flag when a visited class id
 * equals a0_2.a.a().
 */
package reflect

import aq.r_2

import hq.b_2

import rp.a0_2
import rp.b0_2

import ip.a1_2

internal object RepeatableAnnotationIds {
    private val REPEATABLE_ANNOTATIONS: Set<b_2> =
        listOf(b0_2.a, b0_2.k, b0_2.l, b0_2.d, b0_2.f, b0_2.i).map(b_2::m).toSet()

    private val REPEATABLE_ANNOTATION_ID: b_2 = b_2.m(b0_2.j)

    val repeatableAnnotations: Set<b_2>
        get() = REPEATABLE_ANNOTATIONS

    val repeatableAnnotationId: b_2
        get() = REPEATABLE_ANNOTATION_ID

    /**
     * The callback returns null for every id and a does nothing, so found only records whether
     * some visited id matched.
     */
    fun hasRepeatableAnnotation(klass: r_2): Boolean {
        var found = false
        klass.h(object : r_2.c_2 {
            override fun a() = Unit

            override fun b(classId: b_2, source: a1_2): r_2.a_2? {
                if (classId == a0_2.a.a()) {
                    found = true
                }
                return null
            }
        }, null)
        return found
    }
}
