/*
 * Formats a font file as its getRelativePath value, for example sample.bdf.
 */
package fontGenerator;

import java.util.function.Function;

/**
 * Formats a font file as its path relative to the output directory.
 */
public final class ResourceFormatter implements Function<FontFile, String> {

    @Override
    public String apply(FontFile file) {
        return file.getRelativePath();
    }
}
