/*
 * Singleton that builds its KSerializer lazily through SerializerInitializer; serializer() returns
 * the cached value.
 */
package compose;

import androidx.compose.runtime.internal.StabilityInferred;

import j2.LazyHolder;

import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.Serializable;

@Serializable
@StabilityInferred(parameters = 1)
public final class RouteSerializerHolder {
    public static final RouteSerializerHolder INSTANCE = new RouteSerializerHolder();

    /**
     * With PUBLICATION mode, several threads may run the initializer at the same time, but only
     * the first result published is kept and returned to every caller.
     */
    public static final Object serializerLazy = LazyKt.lazy(LazyThreadSafetyMode.PUBLICATION, new SerializerInitializer());

    public final KSerializer serializer() {
        return (KSerializer)((LazyHolder)serializerLazy).getValue();
    }
}
