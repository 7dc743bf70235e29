/*
 * Writes the binary format in one buffer in the chosen byte order. An 8-byte header holds height,
 * baseline, bpp and glyph count as 16-bit values. A table of 10 bytes a glyph follows, each entry
 * a 32-bit code, a 16-bit width and a 32-bit offset. The bitmaps come last, back to back.
 */
package fontGenerator;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;

/**
 * The binary format: a header, a table of glyphs and their bitmaps.
 */
public final class BinaryFontFile extends FontFile {

    private final boolean bigEndian;

    /** Creates a binary font file at path, in big or little endian. */
    public BinaryFontFile(String path, String name, boolean bigEndian) {
        super(path, name);
        this.bigEndian = bigEndian;
    }

    @Override
    protected void write(OutputStream out, Font font, List<Font.Glyph> glyphs) throws IOException {
        final int count = glyphs.size();
        final byte[][] bitmaps = new byte[count][];
        // The size is computed before allocation: three glyphs with 4-byte bitmaps need 8 + 30 +
        // 12 = 50 bytes.
        int size = 8 + (10 * count);
        for (int i = 0; i < count; i++) {
            bitmaps[i] = glyphs.get(i).getBitmap();
            size += bitmaps[i].length;
        }
        final ByteBuffer buffer = ByteBuffer.allocate(size).order(bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
        buffer.putShort((short) font.height).putShort((short) font.baseline).putShort((short) font.bpp).putShort((short) count);
        int offset = 0;
        for (int i = 0; i < count; i++) {
            // Offsets count from the start of the bitmap area, so 4-byte bitmaps get offsets 0, 4
            // and 8.
            buffer.putInt(glyphs.get(i).code).putShort((short) glyphs.get(i).width).putInt(offset);
            offset += bitmaps[i].length;
        }
        for (final byte[] bitmap : bitmaps) {
            buffer.put(bitmap);
        }
        out.write(buffer.array());
        // Heap usage counts only the header and the table, not the bitmaps: 8 + 10 * 3 = 38 for
        // three glyphs.
        statistics.heapUsage = 8 + (10 * count);
    }
}
