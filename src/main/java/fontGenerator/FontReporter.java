/*
 * Adds coded reporting to Reporter. Each call builds a fresh FontLogger carrying the code and the
 * arguments, so earlier reports stay unaltered, and counts it as an error.
 */
package fontGenerator;

/**
 * The reporter of the font generator.
 */
public final class FontReporter extends Reporter {

    /** Reports the error of a FontLogger code with the arguments of its text. */
    public void report(int code, String... arguments) {
        final FontLogger error = FontLogger.create(false);
        error.code = code;
        error.arguments = arguments;
        report(error);
    }
}
