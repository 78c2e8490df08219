package com.nortadex.britera.framework.core.func;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A value that may be absent. A present Optional never holds null. It is Serializable so that it
 * can be a field of Serializable entities; the held value must then be Serializable too.
 */
public final class Optional<T> implements Serializable {

    private static final long serialVersionUID = 0;

    private static final Optional<Object> ABSENT = new Optional<>(null);

    private final T value;

    private Optional(final T value) {
        this.value = value;
    }

    /**
     * Throws NullPointerException for a null reference; use fromNullable when null is possible.
     */
    public static <T> Optional<T> of(final T reference) {
        return new Optional<>(Preconditions.checkNotNull(reference));
    }

    @SuppressWarnings("unchecked")
    public static <T> Optional<T> absent() {
        return (Optional<T>) ABSENT;
    }

    public static <T> Optional<T> fromNullable(final T nullableReference) {
        return nullableReference == null ? Optional.<T>absent() : new Optional<>(nullableReference);
    }

    /**
     * The present values in their original order; absent entries are skipped.
     */
    public static <T> List<T> presentInstancesAsList(final Iterable<? extends Optional<? extends T>> optionals) {
        final List<T> result = new ArrayList<>();
        for (final Optional<? extends T> optional : optionals) {
            if (optional.isPresent()) {
                result.add(optional.get());
            }
        }
        return result;
    }

    public boolean isPresent() {
        return value != null;
    }

    public boolean isAbsent() {
        return value == null;
    }

    /**
     * Throws IllegalStateException when absent, so callers check isPresent first.
     */
    public T get() {
        if (value == null) {
            throw new IllegalStateException("Optional.get() cannot be called on an absent value");
        }
        return value;
    }

    public T or(final T defaultValue) {
        return value != null ? value : defaultValue;
    }

    public T orNull() {
        return value;
    }

    /**
     * Absent stays absent and the function is not called. A null result from the function gives
     * absent.
     */
    public <R> Optional<R> map(final Function1<? super T, R> function) {
        return value != null ? Optional.fromNullable(function.call(value)) : Optional.<R>absent();
    }

    public <R> Optional<R> flatMap(final Function1<? super T, Optional<R>> function) {
        return value != null ? function.call(value) : Optional.<R>absent();
    }

    /**
     * Present only when the value is an instance of the given type, e.g. an
     * Optional&lt;Throwable&gt; holding a RestApiException gives a present
     * Optional&lt;RestApiException&gt;.
     */
    public <R> Optional<R> toType(final Class<R> type) {
        return type.isInstance(value) ? Optional.of(type.cast(value)) : Optional.<R>absent();
    }

    /**
     * This Optional when present; otherwise the Optional the supplier returns.
     */
    public Optional<T> onAbsentReturn(final Function0<Optional<T>> supplier) {
        return value != null ? this : supplier.call();
    }

    public <X extends Throwable> T getOrThrow(final X exception) throws X {
        if (value == null) {
            throw exception;
        }
        return value;
    }

    /**
     * Runs the consumer only when present, and returns this Optional for chaining.
     */
    public Optional<T> doOnPresent(final Consumer<? super T> consumer) {
        if (value != null) {
            consumer.accept(value);
        }
        return this;
    }

    /**
     * Runs the action only when absent, and returns this Optional for chaining.
     */
    public Optional<T> doOnAbsent(final Action action) {
        if (value == null) {
            action.run();
        }
        return this;
    }

    @Override
    public String toString() {
        return value != null ? "Optional.of(" + value + ")" : "Optional.absent()";
    }
}
