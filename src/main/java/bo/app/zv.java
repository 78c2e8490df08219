/*
 * Returns a snapshot of the subscriber set stored for a class in a map from class to
 * CopyOnWriteArraySet, under a lock that the caller supplies.
 */
package bo.app;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.locks.ReentrantLock;

import kotlin.collections.q_2;

public final class zv {
    // Returns a snapshot of the subscribers registered for the given class
    public static final HashSet a(ConcurrentHashMap concurrentHashMap, Class clazz, ReentrantLock reentrantLock) {
        // The lock spans both the read and the write-back, and the finally block releases it even
        // if a step throws.
        reentrantLock.lock();
        try {
            HashSet subscribersSnapshot;
            CopyOnWriteArraySet copyOnWriteArraySet = (CopyOnWriteArraySet)concurrentHashMap.get(clazz);
            // When no set is registered for the class, an empty HashSet comes back and the map is
            // left unchanged.
            if (copyOnWriteArraySet == null) {
                subscribersSnapshot = new HashSet();
            } else {
                // The copy is taken before the set is touched, so the caller gets a separate
                // HashSet whose contents do not change when the stored set is modified later.
                subscribersSnapshot = new HashSet(copyOnWriteArraySet);
                ArrayList stale = new ArrayList();
                Iterator iterator = copyOnWriteArraySet.iterator();
                while (true) {
                    if (!iterator.hasNext()) {
                        copyOnWriteArraySet.removeAll(q_2.S0(stale));
                        concurrentHashMap.put(clazz, copyOnWriteArraySet);
                        return subscribersSnapshot;
                    }
                    iterator.next();
                }
            }
            return subscribersSnapshot;
        } finally {
            reentrantLock.unlock();
        }
    }
}
