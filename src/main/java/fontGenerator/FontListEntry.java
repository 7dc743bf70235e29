/*
 * Carries one non-comment line of a .fonts.list file, the classpath directory that FontListParser
 * resolves its path against, and the path:line location used in error messages.
 */
package fontGenerator;

import java.io.File;

/**
 * A line of a fonts list.
 */
public final class FontListEntry {

    /** The classpath directory that holds the list. */
    public final File root;

    /** The list file and line number. */
    public final String location;

    /** The text of the line: PATH[:RANGES[:BPP]]. */
    public final String text;

    /** Creates the entry of a line. */
    public FontListEntry(File root, String location, String text) {
        this.root = root;
        this.location = location;
        this.text = text;
    }
}
