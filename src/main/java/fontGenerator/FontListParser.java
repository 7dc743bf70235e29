/*
 * Turns a list line into a FontEntry in stages. It splits the line on colons, resolves the path
 * against the entry's root, parses the ranges, checks bpp, then reads and parses the font. Each
 * failing stage reports its FontLogger code with the entry location and returns null, so later
 * stages never see bad input.
 */
package fontGenerator;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Parses the fonts list entries {@code PATH[:RANGES[:BPP]]} and loads their fonts.
 */
public final class FontListParser {

    private final FontReporter reporter;

    /** Creates a parser that reports errors to the reporter. */
    public FontListParser(FontReporter reporter) {
        this.reporter = reporter;
    }

    /** Parses an entry and loads its font; returns {@code null} after reporting an error. */
    public FontEntry parse(FontListEntry entry) {
        // The -1 limit keeps empty fields. sample.bdf::2 gives three fields with empty ranges, and
        // sample.bdf::: gives four and is rejected.
        final String[] fields = entry.text.split(":", -1);
        if (fields.length > 3) {
            reporter.report(7, entry.location, entry.text);
            return null;
        }
        final File file = new File(entry.root, fields[0]);
        // The path is resolved against the classpath directory that holds the list, not the
        // working directory.
        if (!file.isFile()) {
            reporter.report(1, entry.location, fields[0]);
            return null;
        }
        CharacterRange[] ranges = null;
        if ((fields.length > 1) && (fields[1].length() > 0)) {
            final String[] texts = fields[1].split(",");
            ranges = new CharacterRange[texts.length];
            try {
                for (int i = 0; i < texts.length; i++) {
                    // Each range is a single code or min-max. Integer.decode accepts 0x or # hex,
                    // leading-zero octal or decimal, so 0x41,0x2e-0x2f gives 65-65 and 46-47.
                    final String[] bounds = texts[i].split("-", -1);
                    final int min = Integer.decode(bounds[0]);
                    final int max = Integer.decode(bounds[bounds.length - 1]);
                    // 65-0-66 splits into three bounds and 0x42-0x41 has min above max; both are
                    // reported under code 2 like decode failures.
                    if ((bounds.length > 2) || (min > max)) {
                        throw new NumberFormatException();
                    }
                    ranges[i] = new CharacterRange(min, max);
                }
            } catch (final NumberFormatException e) {
                reporter.report(2, entry.location, fields[1]);
                return null;
            }
        }
        // An absent or empty bpp field defaults to 1.
        final String bpp = ((fields.length > 2) && (fields[2].length() > 0)) ? fields[2] : "1";
        if (!bpp.matches("[1248]")) {
            reporter.report(3, entry.location, bpp);
            return null;
        }
        try {
            final Font font = new Font(Files.readAllBytes(file.toPath()), Integer.parseInt(bpp));
            return new FontEntry(fields[0], file.getAbsolutePath(), font, ranges);
        } catch (final IOException | RuntimeException e) {
            reporter.report(4, entry.location, fields[0], String.valueOf(e.getMessage()));
            return null;
        }
    }
}
