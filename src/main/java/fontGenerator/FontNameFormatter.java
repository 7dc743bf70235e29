/*
 * Formats a font file as "/" plus its name, for example /sample.bdf.
 */
package fontGenerator;

import java.util.function.Function;

/**
 * Formats a font file as its name behind a slash.
 */
public final class FontNameFormatter implements Function<FontFile, String> {

    @Override
    public String apply(FontFile file) {
        return "/" + file.getName();
    }
}
