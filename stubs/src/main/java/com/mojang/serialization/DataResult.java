// Stand-in for DataFixerUpper's DataResult: a value or an error message.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;

public final class DataResult<R> {
    private final R value;
    private final String error;

    private DataResult(R value, String error) {
        this.value = value;
        this.error = error;
    }

    public static <R> DataResult<R> success(R value) {
        return new DataResult<>(value, null);
    }

    public static <R> DataResult<R> error(Supplier<String> message) {
        // The supplier is called at once, whereas DataFixerUpper keeps it until the message is
        // read.
        return new DataResult<>(null, message.get());
    }

    public boolean isSuccess() { return error == null; }
    public Optional<R> result() { return isSuccess() ? Optional.ofNullable(value) : Optional.empty(); }
    public Optional<String> error() { return Optional.ofNullable(error); }

    public R getOrThrow() {
        if (error != null) throw new IllegalStateException(error);
        return value;
    }

    public <U> DataResult<U> map(Function<? super R, ? extends U> f) {
        return isSuccess() ? success(f.apply(value)) : new DataResult<>(null, error);
    }

    public <U> DataResult<U> flatMap(Function<? super R, DataResult<U>> f) {
        return isSuccess() ? f.apply(value) : new DataResult<>(null, error);
    }
}
