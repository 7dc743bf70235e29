/*
 * Serves both as the message carrier that Reporter prints and as the printer of information
 * messages. A message set with withMessage wins over the code; otherwise the subclass's text for
 * the code is formatted with the arguments.
 */
package fontGenerator;

/**
 * A message of the generator: a given text, or the text of a code formatted with arguments.
 */
public abstract class Logger {

    /** The code of the message. */
    public int code;

    /** The arguments of the text of the code. */
    public String[] arguments;

    /** Whether progress messages are printed. */
    public final boolean progressEnabled;

    private String message;

    /** Creates a logger that prints progress messages when progressEnabled. */
    protected Logger(boolean progressEnabled) {
        this.progressEnabled = progressEnabled;
    }

    /** Sets the message, which replaces the text of the code, and returns this logger. */
    public Logger withMessage(String message) {
        this.message = message;
        return this;
    }

    /** Returns this logger. */
    public Logger ok() {
        return this;
    }

    /** Returns the message given, else the text of the code formatted with the arguments. */
    public String getMessage() {
        // A message from withMessage is not formatted, so a % inside it prints as is.
        return (message != null) ? message : String.format(getText(code), (Object[]) arguments);
    }

    /** Prints an information message on the standard output. */
    public void print(String text) {
        System.out.println(text);
    }

    /** Returns the text of a code, with a %s for each argument. */
    protected abstract String getText(int code);
}
