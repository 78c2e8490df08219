/*
 * Reports JsonArrayDescriptor as its descriptor, while its encoding method a throws
 * ClassCastException for every value.
 */
package app.json

import kotlinx.serialization.a_2
import kotlinx.serialization.descriptors.f_2

object JsonArraySerializer : a_2 {
    val descriptor: f_2 = JsonArrayDescriptor

    override fun a(encoder: androidx.navigation.serialization.f_2, value: Any) {
        throw ClassCastException()
    }

    override fun b(): f_2 = descriptor
}
