/*
 * Stand-in for the checker framework's DocumentChecker interface, which the host program that
 * loads a checker hands in. It cannot be had here; this holds only the members galvaro uses.
 */
package com.ibm.tools;

/**
 * A checker that a host program configures with setProperty and then runs on one resource
 * at a time with validate.
 */
public interface DocumentChecker {

    /** Sets a property of the checker; names the checker does not know are ignored. */
    public void setProperty(String name, Object value);

    /** Returns the value of a property, or null if the checker does not know the name. */
    public Object getProperty(String name);

    /** Checks the resource and returns one result per finding. */
    public CheckerResult[] validate(String resource) throws CheckerException;
}
