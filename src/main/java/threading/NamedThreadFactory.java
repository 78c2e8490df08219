/*
 * Thread factory that wraps each task in a PriorityRunnable, creates the thread with the JDK
 * default factory, and gives it a fixed name.
 */
package threading;

import common.PriorityRunnable;

import checks.Preconditions;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/* Creates threads that carry the given name */
public final class NamedThreadFactory implements ThreadFactory {

    public final ThreadFactory defaultFactory = Executors.defaultThreadFactory();

    public final String threadName;

    public NamedThreadFactory(String name) {
        Preconditions.checkNotNull(name, "Name must not be null");
        threadName = name;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        PriorityRunnable priorityRunnable = new PriorityRunnable(
                runnable, 1
        );

        final Thread t = defaultFactory.newThread(priorityRunnable);
        // Replaces the default factory's pool-based name, so every thread from one factory carries
        // the identical name passed to the constructor.
        t.setName(threadName);

        return t;
    }
}
