/*
 * Describes JsonNull by a descriptor built from its serial name, i.c and an empty descriptor
 * array. Encoding casts the value to JsonNull, which throws ClassCastException for any other type.
 * It then calls ComparisonUtils.fail on the encoder and throws NullPointerException should that
 * return.
 */
package app.json

import kotlinx.serialization.a_2
import kotlinx.serialization.descriptors.f_2
import kotlinx.serialization.descriptors.g_2
import kotlinx.serialization.descriptors.h_2
import kotlinx.serialization.descriptors.i
import kotlinx.serialization.json.JsonNull
import util.ComparisonUtils

object JsonNullSerializer : a_2 {

    val descriptor: g_2 =
        h_2.c(
            "kotlinx.serialization.json.JsonNull",
            i.c,
            *arrayOf<f_2>()
        )

    override fun a(encoder: androidx.navigation.serialization.f_2, value: Any) {
        value as JsonNull
        ComparisonUtils.fail(encoder)
        throw NullPointerException()
    }

    override fun b(): f_2 = descriptor
}
