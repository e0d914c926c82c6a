package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' pending result. The in-process data layer answers at once,
 * so await never blocks.
 */
public class PendingResult<R> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public R await() {
        return result;
    }
}
