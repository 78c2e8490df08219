package app.scope

import androidx.lifecycle.Q_2
import androidx.lifecycle.T_2
import app.extras.MutableExtras
import kotlin.jvm.internal.b_2
import reflection.ClassUtils
import util.ComparisonUtils

/**
 * Factory that creates an instance of the requested class.
 */
object ScopeFactory : T_2 {
    /**
     * Builds the instance from the Java class that corresponds to the requested Kotlin class.
     */
    override fun c(
        modelClass: b_2,
        extras: MutableExtras
    ): Q_2 = ComparisonUtils.createInstance(ClassUtils.toJavaClass(modelClass))
}
