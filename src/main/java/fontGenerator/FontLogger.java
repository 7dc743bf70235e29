/*
 * Maps error codes to format strings: FontReporter sets a code and its arguments on a FontLogger,
 * and Logger.getMessage formats TEXTS[code] with them.
 */
package fontGenerator;

/**
 * The messages of the font generator.
 */
public final class FontLogger extends Logger {

    /**
     * Indexed by code, so the order fixes the numbers that callers pass. The count of %s in each
     * text must match the arguments passed with that code.
     */
    private static final String[] TEXTS = {
        "Unexpected failure",
        "%s: font file %s not found",
        "%s: invalid character range %s",
        "%s: invalid bpp %s (1, 2, 4 or 8)",
        "%s: cannot load font %s: %s",
        "%s: no character selected",
        "Cannot write %s: %s",
        "%s: invalid entry %s (PATH[:RANGES[:BPP]])",
        "Invalid output format %s",
        "Invalid endianness %s (big or little)",
    };

    private FontLogger(boolean progressEnabled) {
        super(progressEnabled);
    }

    /** Creates a font logger that prints progress messages when progressEnabled. */
    public static FontLogger create(boolean progressEnabled) {
        return new FontLogger(progressEnabled);
    }

    @Override
    protected String getText(int code) {
        return TEXTS[code];
    }
}
