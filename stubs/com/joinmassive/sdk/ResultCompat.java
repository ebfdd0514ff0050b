// Stand-in for the Massive SDK, which no registry reached here serves.
package com.joinmassive.sdk;

/** The outcome of an SDK call: a failure holds its exception. */
public final class ResultCompat<T> {
    private final Throwable exception;

    ResultCompat(Throwable exception) {
        this.exception = exception;
    }

    public boolean isFailure() {
        return exception != null;
    }

    public Throwable exceptionOrNull() {
        return exception;
    }
}
