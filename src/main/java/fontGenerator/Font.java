/*
 * Parses BDF text into glyphs and encodes each glyph as a packed bitmap. The constructor scans the
 * lines once and remembers the last words of each keyword. At each BITMAP it builds a Glyph from
 * the remembered BBX, ENCODING and DWIDTH plus the hex rows that follow. Glyph is an inner class
 * that reads the font's height, baseline and bpp when it encodes, so all glyphs share one cell
 * height.
 */
package fontGenerator;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * A BDF bitmap font, encoded at the bits per pixel that its entry asks for.
 */
public final class Font {

    /** The bits per pixel of the encoding. */
    public final int bpp;

    /** The height of a glyph: ascent plus descent. */
    public final int height;

    /** The baseline: the ascent. */
    public final int baseline;

    /** The glyphs by increasing code. */
    public final Map<Integer, Glyph> glyphs = new TreeMap<Integer, Glyph>();

    private final byte[] data;

    /** Reads the BDF file data, to be encoded at bpp. */
    public Font(byte[] data, int bpp) throws IOException {
        this.data = data;
        this.bpp = bpp;
        // ISO-8859-1 maps each byte to one char, so decoding never fails, whatever the bytes.
        final String[] lines = new String(data, StandardCharsets.ISO_8859_1).split("\r?\n");
        // The last line read of each keyword: a glyph takes the ENCODING, DWIDTH and BBX before its BITMAP.
        final Map<String, String[]> last = new HashMap<String, String[]>();
        for (int i = 0; i < lines.length; i++) {
            final String[] words = lines[i].trim().split("\\s+");
            last.put(words[0], words);
            if (words[0].equals("BITMAP")) {
                final int[] box = new int[4];
                for (int j = 0; j < 4; j++) {
                    // A BITMAP that comes before any BBX, ENCODING or DWIDTH line throws
                    // IOException through value.
                    box[j] = value(last, "BBX", j + 1);
                }
                final String[] rows = new String[box[1]];
                for (int r = 0; r < rows.length; r++) {
                    // The next box[1] lines are consumed as hex rows, so the outer loop resumes
                    // after them.
                    rows[r] = lines[++i].trim();
                }
                final int code = value(last, "ENCODING", 1);
                // Negative encodings are skipped, and a repeated code keeps the later glyph.
                if (code >= 0) {
                    glyphs.put(code, new Glyph(code, value(last, "DWIDTH", 1), box, rows));
                }
            }
        }
        // Read after the loop, so the last FONT_ASCENT and FONT_DESCENT lines count; if either is
        // missing, the constructor throws.
        this.baseline = value(last, "FONT_ASCENT", 1);
        this.height = baseline + value(last, "FONT_DESCENT", 1);
    }

    private static int value(Map<String, String[]> last, String keyword, int index) throws IOException {
        if (!last.containsKey(keyword)) {
            throw new IOException(keyword + " missing");
        }
        // Malformed lines can also raise NumberFormatException or ArrayIndexOutOfBoundsException
        // here; FontListParser catches both as RuntimeException.
        return Integer.parseInt(last.get(keyword)[index]);
    }

    /** Returns the bytes of the BDF file. */
    public byte[] getInputData() {
        return data;
    }

    /**
     * A character of the font: a cell of its width and the font height.
     */
    public final class Glyph {

        /** The character code. */
        public final int code;

        /** The width of the cell. */
        public final int width;

        private final int[] box;
        private final String[] rows;

        Glyph(int code, int width, int[] box, String[] rows) {
            this.code = code;
            this.width = width;
            this.box = box;
            this.rows = rows;
        }

        /** Encodes the cell row by row, bpp bits a pixel, most significant first, padded to a byte. */
        public byte[] getBitmap() {
            // The cell spans the glyph width by the font height, not the BBX, so empty margin rows
            // are encoded too. Width 4, height 8 and bpp 2 give 64 bits, or 8 bytes.
            final int pixels = width * height;
            final byte[] bitmap = new byte[(pixels * bpp + 7) / 8];
            for (int p = 0; p < pixels; p++) {
                if (isSet(p % width, p / width)) {
                    for (int bit = p * bpp; bit < (p + 1) * bpp; bit++) {
                        // A set pixel sets all of its bpp bits, for example bit 9 lands in byte 1
                        // under mask 0x40; unset pixels stay 0.
                        bitmap[bit >> 3] |= 0x80 >> (bit & 7);
                    }
                }
            }
            return bitmap;
        }

        private boolean isSet(int x, int y) {
            // BBX is width, height, x offset and y offset of the bitmap from the origin.
            final int c = x - box[2];
            // The BBX top sits at cell row baseline - (y offset + height). With baseline 6, height
            // 2 and y offset 0, cell rows 4 and 5 map to rows 0 and 1.
            final int r = y - (baseline - (box[3] + box[1]));
            if ((c < 0) || (c >= box[0]) || (r < 0) || (r >= box[1])) {
                return false;
            }
            // Each hex digit holds four pixels, the leftmost in bit 3, so column 5 reads digit 1,
            // bit 2.
            return ((Character.digit(rows[r].charAt(c / 4), 16) >> (3 - (c % 4))) & 1) != 0;
        }
    }
}
