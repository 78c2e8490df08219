package compose

import kotlinx.serialization.Serializable

/**
 * Navigation routes of the main screen (RouteSerializerHolder.java is the decompiled form of this
 * object; it is not built).
 */
@Serializable
object RouteSerializerHolder {
    /** The language choice. */
    @Serializable
    object LanguageSelection
}
