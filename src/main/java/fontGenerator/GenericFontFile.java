/*
 * Writes a text form of the selected glyphs, building the whole file in memory and writing it once
 * as ASCII; it never sets the heap statistic.
 */
package fontGenerator;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * The generic format: a text header line, then a line a glyph with its bitmap in hexadecimal.
 */
public final class GenericFontFile extends FontFile {

    /** Creates a generic font file at path. */
    public GenericFontFile(String path, String name) {
        super(path, name);
    }

    @Override
    protected void write(OutputStream out, Font font, List<Font.Glyph> glyphs) throws IOException {
        final StringBuilder sb = new StringBuilder();
        // The header line gives height, baseline, bpp and glyph count, for example 8 6 1 3.
        sb.append(font.height + " " + font.baseline + " " + font.bpp + " " + glyphs.size() + "\n");
        for (final Font.Glyph glyph : glyphs) {
            // Codes are lowercase hex without padding, for example 0x2e, followed by the DWIDTH
            // width.
            sb.append("0x" + Integer.toHexString(glyph.code) + " " + glyph.width + " ");
            for (final byte b : glyph.getBitmap()) {
                // The & 0xff keeps negative bytes at two digits, so (byte) 0x9f prints 9f, not
                // ffffff9f.
                sb.append(String.format("%02x", b & 0xff));
            }
            sb.append('\n');
        }
        out.write(sb.toString().getBytes(StandardCharsets.US_ASCII));
    }
}
