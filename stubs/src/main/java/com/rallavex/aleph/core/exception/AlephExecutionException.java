package com.rallavex.aleph.core.exception;

/**
 * Stand-in for the maker's graph ORM (aleph) over Nebula Graph, backed by a small in-memory engine:
 * a statement could not be parsed or executed. Unchecked.
 */
public class AlephExecutionException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public AlephExecutionException(String message) {
        super(message);
    }

    public AlephExecutionException(String message, Throwable cause) {
        super(message, cause);
    }
}
