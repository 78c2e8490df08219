/*
 * Holds only a numeric user identifier, compared by value as a data class.
 */
package io.britera.android.patient.model

data class User(
    val userId: Int
)
