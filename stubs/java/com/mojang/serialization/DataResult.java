// Stand-in for Mojang's DataFixerUpper com.mojang.serialization.DataResult; see README.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Supplier;

// A value, or an error message.
public final class DataResult<R> {
    private final R result;
    private final Supplier<String> error;

    private DataResult(R result, Supplier<String> error) {
        this.result = result;
        this.error = error;
    }

    /**
     * Only successes are made in this stub, unlike DataFixerUpper, which also has
     * DataResult.error, so here result() is never empty and getOrThrow never throws.
     */
    public static <R> DataResult<R> success(R result) {
        return new DataResult<>(result, null);
    }

    public Optional<R> result() {
        return error == null ? Optional.of(result) : Optional.empty();
    }

    public R getOrThrow() {
        if (error != null) throw new IllegalStateException(error.get());
        return result;
    }
}
