/*
 * Stand-in for the checker framework's CheckerException, which the host program hands in. It
 * cannot be had here; this holds only the members galvaro uses.
 */
package com.ibm.tools;

/**
 * Thrown when a checker cannot produce its results.
 */
public class CheckerException extends Exception {

    public CheckerException(Throwable cause) {
        super(cause);
    }
}
