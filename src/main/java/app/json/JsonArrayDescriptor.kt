/*
 * Describes the JsonArray serial form with its fixed serial name and one element named by its
 * index as text. d returns j.c, and element descriptors are delegated to elementDescriptor.
 */
package app.json

import kotlinx.serialization.descriptors.f_2
import kotlinx.serialization.descriptors.h_2
import kotlinx.serialization.descriptors.j
import kotlinx.serialization.internal.b_2

object JsonArrayDescriptor : f_2 {
    val SERIAL_NAME = "kotlinx.serialization.json.JsonArray"
    val elementDescriptor = b_2(kotlinx.serialization.json.b_2.a_3.b(), 1)

    override fun a(): String = SERIAL_NAME

    override fun c(): Boolean { return false }

    override fun d(): h_2 {
        return j.c
    }

    override fun e(): Int { return 1 }

    override fun f(index: Int) = index.toString()

    override fun g(index: Int): f_2 {
        return elementDescriptor.g(index)
    }

    /**
     * Queries elementDescriptor but discards its answer, always returning false.
     */
    override fun h(index: Int) =
        false.also { elementDescriptor.h(index) }
}
