/*
 * Prints each reported logger's message after "ERROR: " on standard error and counts it; hasErrors
 * drives the exit status of execute.
 */
package fontGenerator;

/**
 * Reports errors on the standard error and counts them.
 */
public class Reporter {

    private int errors;

    /** Prints the message of the logger as an error. */
    public void report(Logger logger) {
        System.err.println("ERROR: " + logger.getMessage());
        errors++;
    }

    /** Returns {@code true} if an error was reported. */
    public boolean hasErrors() {
        return errors > 0;
    }
}
