/*
 * Stand-in for the checker framework's CheckerResult interface, which the host program hands
 * in. It cannot be had here; this holds only the members galvaro uses.
 */
package com.ibm.tools;

/**
 * One finding of a checker: where it is in the resource and what it says.
 */
public interface CheckerResult {

    public int getLineNumber();

    public int getOffset();

    public String getMessage();
}
