/*
 * Caches PathSegment.Type.values() once, since each values() call returns a fresh array.
 */
package path;

import androidx.graphics.path.PathSegment;

public abstract class PathSegmentTypes {
    public static final PathSegment.Type[] types = PathSegment.Type.values();
}
