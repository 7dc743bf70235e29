/*
 * Builds one properties value from the generated files: the formatter turns each file into text,
 * and the results are joined in array order by the separator.
 */
package fontGenerator;

import java.util.Arrays;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * A property whose value lists the font files, each formatted, joined by a separator.
 */
public final class ListProperty {

    /** The key of the property. */
    public final String key;

    private final char separator;
    private final Function<FontFile, String> formatter;

    /** Creates a list property. */
    public ListProperty(String key, char separator, Function<FontFile, String> formatter) {
        this.key = key;
        this.separator = separator;
        this.formatter = formatter;
    }

    /** Returns the value of the property for the font files. */
    public String format(FontFile[] files) {
        // With ',' as separator and files a and b through FontNameFormatter, this gives /a,/b; an
        // empty array gives an empty string.
        return Arrays.stream(files).map(formatter).collect(Collectors.joining(String.valueOf(separator)));
    }
}
