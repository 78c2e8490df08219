/*
 * Describes JsonPrimitive by a descriptor built from its serial name, e_2.j and an empty
 * descriptor array. Encoding casts the value to c_2, which throws ClassCastException otherwise. It
 * then calls ComparisonUtils.fail on the encoder and throws NullPointerException should that
 * return.
 */
package app.json

import kotlinx.serialization.a_2
import kotlinx.serialization.descriptors.e_2
import kotlinx.serialization.descriptors.f_2
import kotlinx.serialization.descriptors.g_2
import kotlinx.serialization.descriptors.h_2
import kotlinx.serialization.json.c_2
import util.ComparisonUtils

object JsonPrimitiveSerializer : a_2 {

    val descriptor: g_2 =
        h_2.c(
            "kotlinx.serialization.json.JsonPrimitive",
            e_2.j,
            *arrayOf<f_2>()
        )

    override fun a(encoder: androidx.navigation.serialization.f_2, value: Any) {
        value as c_2
        ComparisonUtils.fail(encoder)
        throw NullPointerException()
    }

    override fun b(): f_2 = descriptor
}
