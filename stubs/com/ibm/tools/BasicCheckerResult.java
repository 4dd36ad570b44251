/*
 * Stand-in for the checker framework's BasicCheckerResult class, which the host program hands
 * in. It cannot be had here; this holds only the members galvaro uses.
 */
package com.ibm.tools;

/**
 * A CheckerResult holding the position and the message of one finding.
 */
public class BasicCheckerResult implements CheckerResult {

    private int lineNumber;
    private int offset;
    private String message;

    /**
      * @param   resource Checked resource
      * @param   errorType Kind of finding, as the checker numbers them
      * @param   level Severity: 2 for a warning, 3 for an error
      * @param   lineNumber Line of the finding, -1 when unknown
      * @param   offset Column of the finding, -1 when unknown
      * @param   message Text of the finding
      */
    public BasicCheckerResult(String resource, int errorType, int level, int lineNumber, int offset, String message) {
        this.lineNumber = lineNumber;
        this.offset = offset;
        this.message = message;
    }

    public int getLineNumber() {
        return lineNumber;
    }

    public int getOffset() {
        return offset;
    }

    public String getMessage() {
        return message;
    }
}
