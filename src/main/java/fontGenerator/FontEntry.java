/*
 * Holds one parsed entry for FontFile.generate, which selects every glyph when ranges is null or
 * an empty array.
 */
package fontGenerator;

/**
 * A parsed fonts list entry: the loaded font and the characters to encode.
 */
public final class FontEntry {

    /** The path of the font, relative to its classpath directory. */
    public final String name;

    /** The absolute path of the font. */
    public final String sourcePath;

    /** The loaded font. */
    public final Font font;

    /** The selected characters; null: all. */
    public final CharacterRange[] ranges;

    /** Creates a font entry. */
    public FontEntry(String name, String sourcePath, Font font, CharacterRange[] ranges) {
        this.name = name;
        this.sourcePath = sourcePath;
        this.font = font;
        this.ranges = ranges;
    }
}
