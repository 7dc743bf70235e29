/*
 * Base class of the output formats. generate filters the entry's glyphs by its ranges and reports
 * and stops when none remain. Otherwise it opens the output path and hands the font and the
 * selected glyphs to the subclass's write. A subclass may fill statistics during write, and
 * callers read them afterwards through getStatistics.
 */
package fontGenerator;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A generated font file: the selected glyphs of a font, encoded in a format.
 */
public abstract class FontFile {

    private final String path;
    private final String name;

    /** The statistics of the last generation. */
    protected final Statistics statistics = new Statistics();

    /** Creates the font file at path of the font name, its path relative to the output directory. */
    public FontFile(String path, String name) {
        this.path = path;
        this.name = name;
    }

    /** Returns the name of the font. */
    public String getName() {
        return name;
    }

    /** Returns the path of the file relative to the output directory: the name. */
    public String getRelativePath() {
        // Returns the same string as getName.
        return name;
    }

    /** Returns the statistics of the last generation. */
    public Statistics getStatistics() {
        return statistics;
    }

    /** Writes the glyphs that the entry selects; returns {@code false} after reporting an error. */
    public boolean generate(FontEntry entry, FontReporter reporter) {
        final List<Font.Glyph> glyphs = new ArrayList<Font.Glyph>();
        // glyphs is a TreeMap, so the selection comes out in increasing code order, as write
        // expects.
        for (final Font.Glyph glyph : entry.font.glyphs.values()) {
            // A null or empty range array selects everything. Otherwise a glyph is kept when any
            // range contains its code, so 0x2e-0x2f keeps 0x2e.
            boolean selected = (entry.ranges == null) || (entry.ranges.length == 0);
            for (int i = 0; !selected && (i < entry.ranges.length); i++) {
                selected = (entry.ranges[i].min <= glyph.code) && (glyph.code <= entry.ranges[i].max);
            }
            if (selected) {
                glyphs.add(glyph);
            }
        }
        if (glyphs.isEmpty()) {
            // An empty selection writes nothing and leaves any existing file at the path
            // unchanged.
            reporter.report(5, name);
            return false;
        }
        // FileOutputStream truncates an existing file, and the stream is closed on both the
        // success and the failure path.
        try (OutputStream out = new FileOutputStream(path)) {
            write(out, entry.font, glyphs);
            return true;
        } catch (final IOException e) {
            reporter.report(6, path, e.getMessage());
            return false;
        }
    }

    /** Writes the font with the selected glyphs, by increasing code. */
    protected abstract void write(OutputStream out, Font font, List<Font.Glyph> glyphs) throws IOException;

    /**
     * The statistics of a generation.
     */
    public static final class Statistics {

        /**
         * Package-private so the formats in this package can set it; GenericFontFile never does,
         * so it stays 0 for its files.
         */
        int heapUsage;

        /** Returns the heap that the font needs when loaded, in bytes. */
        public int getHeapUsage() {
            return heapUsage;
        }
    }
}
