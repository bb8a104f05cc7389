package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Consumer;

/** Stand-in for DataFixerUpper's DataResult: a result, or an error message with an optional partial result. */
public final class DataResult<R> {
    private final R result;
    private final String error;
    private final Lifecycle lifecycle;

    private DataResult(R result, String error, Lifecycle lifecycle) {
        this.result = result;
        this.error = error;
        this.lifecycle = lifecycle;
    }

    public static <R> DataResult<R> success(R result) {
        return success(result, Lifecycle.experimental());
    }

    public static <R> DataResult<R> success(R result, Lifecycle lifecycle) {
        return new DataResult<>(result, null, lifecycle);
    }

    public static <R> DataResult<R> error(String message) {
        return new DataResult<>(null, message, Lifecycle.experimental());
    }

    public Optional<R> result() {
        return error == null ? Optional.ofNullable(result) : Optional.empty();
    }

    /**
     * This stub has no factory for a partial result, so an error always gives an empty Optional
     * after onError runs. DataFixerUpper can return a partial value in that case.
     */
    public Optional<R> resultOrPartial(Consumer<String> onError) {
        if (error != null) {
            onError.accept(error);
        }
        return Optional.ofNullable(result);
    }

    public Lifecycle lifecycle() {
        return lifecycle;
    }
}
