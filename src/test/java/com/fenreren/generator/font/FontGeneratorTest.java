/*
 * Runs the generator end to end on a sample BDF copied into a temporary classpath, one test a
 * feature, each time through execute with a freshly written .fonts.list. Every run passes the
 * classpath, the output directory and the properties path, plus the extra options of that test.
 * The assertions read the output directory back. They check exact text for the generic format, hex
 * of the raw bytes for the binary one, and the properties and list files.
 */
package com.fenreren.generator.font;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * One test a job of the font generator, each through execute on the sample font.
 */
public class FontGeneratorTest {

    /** The classpath and output directories. */
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    private File root;
    private File out;

    /** Copies the sample font to the classpath. */
    @Before
    public void setUp() throws IOException {
        root = folder.newFolder("cp");
        out = new File(folder.getRoot(), "out");
        Files.copy(new File("src/test/resources/sample.bdf").toPath(), new File(root, "sample.bdf").toPath());
    }

    private int run(String... entryAndOptions) throws IOException {
        Files.write(new File(root, "t.fonts.list").toPath(), ("# comment\n\n" + entryAndOptions[0]).getBytes());
        // The six fixed arguments go into an array of 5 + n slots, and the n - 1 extra options
        // follow from index 6. run("sample.bdf", "-verbose", "1") thus gives eight arguments.
        final String[] args = Arrays.copyOf(new String[] { "-classpath", root.getPath(), "-outputDir", out.getPath(), "-propertiesPath", out + "/p" }, 5 + entryAndOptions.length);
        System.arraycopy(entryAndOptions, 1, args, 6, entryAndOptions.length - 1);
        return new FontGenerator().execute(args);
    }

    private String read(String name) throws IOException {
        // ISO-8859-1 maps each byte to one char, so binary output survives the round trip through
        // a String.
        return new String(Files.readAllBytes(new File(out, name).toPath()), "ISO-8859-1");
    }

    private String hex() throws IOException {
        final String font = read("sample.bdf");
        // BigInteger with signum 1 reads the bytes as unsigned, and zero padding to twice the
        // length keeps leading zero bytes in the hex.
        return String.format("%0" + (font.length() * 2) + "x", new BigInteger(1, font.getBytes("ISO-8859-1")));
    }

    /** Job 1. */
    @Test
    public void binaryBigEndian() throws IOException {
        assertEquals(0, run("sample.bdf"));
        assertEquals("0008000600010003" + "0000002e000400000000" + "00000041000400000004" + "00000042000400000008"
                + "00000440" + "699f9900" + "74744700", hex());
        final String properties = read("p");
        assertTrue(properties.contains("\nfonts.resources=sample.bdf\n") && properties.contains("\nej.microui.user.fonts=/sample.bdf\n"));
        // 38 is 8 + 10 * 3, the binary header plus the table entries of three glyphs.
        assertTrue(properties.endsWith("\nfonts.heap.usage=38\n"));
    }

    /** Job 2. */
    @Test
    public void binaryLittleEndian() throws IOException {
        assertEquals(0, run("sample.bdf", "-endianness", "Little"));
        // The capitalised value Little is expected to be accepted, with the header and table
        // fields written low byte first.
        assertTrue(hex().startsWith("08000600010003002e000000040000000000"));
    }

    /** Job 3. */
    @Test
    public void generic() throws IOException {
        assertEquals(0, run("sample.bdf", "-outputFormat", "0"));
        // At bpp 1, each 4-wide, 8-row cell takes 32 bits, hence eight hex digits a glyph.
        assertEquals("8 6 1 3\n0x2e 4 00000440\n0x41 4 699f9900\n0x42 4 74744700\n", read("sample.bdf"));
    }

    /** Job 4. */
    @Test
    public void rangesAndBpp() throws IOException {
        // The ranges 0x41 and 0x2e-0x2f select two glyphs, since the sample has no 0x2f, and bpp 2
        // doubles each bitmap to 16 hex digits.
        assertEquals(0, run("sample.bdf:0x41,0x2e-0x2f:2", "-outputFormat", "0"));
        assertEquals("8 6 2 2\n0x2e 4 0000000000303000\n0x41 4 3cc3c3ffc3c30000\n", read("sample.bdf"));
    }

    /** Job 5. */
    @Test
    public void featureMode() throws IOException {
        assertEquals(0, run("sample.bdf", "-featureMode"));
        // In feature mode the properties are expected to carry the features key instead of the
        // user fonts key, and both list files must appear.
        assertTrue(read("p").matches("#.*\nej.microui.features.fonts=/sample.bdf\n#\n#.*\nfonts.heap.usage=38\n"));
        assertEquals("sample.bdf\n", read("generated_fonts.list"));
        assertEquals("sample.bdf\n", read("resources.list"));
    }

    /** Job 6. */
    @Test
    public void unchangedFontsAreNotGeneratedAgain() throws IOException {
        assertEquals(0, run("sample.bdf"));
        // Overwriting the output with "kept" shows whether the next run rewrites it; with the
        // source and the entry unchanged, it must not.
        Files.write(new File(out, "sample.bdf").toPath(), "kept".getBytes());
        assertEquals(0, run("sample.bdf"));
        assertEquals("kept", read("sample.bdf"));
        // Changing bpp to 2 must regenerate the font even though the source bytes are the same,
        // and the binary header then shows bpp 2.
        assertEquals(0, run("sample.bdf::2"));
        assertTrue(hex().startsWith("000800060002"));
        Files.write(new File(out, "sample.bdf").toPath(), "kept".getBytes());
        // Appending a newline changes the source's CRC32, so the same entry must regenerate the
        // font again.
        Files.write(new File(root, "sample.bdf").toPath(), "\n".getBytes(), StandardOpenOption.APPEND);
        assertEquals(0, run("sample.bdf::2"));
        assertTrue(hex().startsWith("000800060002"));
    }

    /** Job 7. */
    @Test
    public void staleFilesLeaveTheOutputDirectory() throws IOException {
        // A stale file in a subdirectory must be removed by the cleanup, while the output, the
        // properties file and both cache files stay.
        new File(out, "sub").mkdirs();
        Files.write(new File(out, "sub/old").toPath(), "old".getBytes());
        assertEquals(0, run("sample.bdf"));
        assertFalse(new File(out, "sub/old").exists());
        for (final String name : new String[] { "sample.bdf", "p", "font_cache_info", "source_cache_info" }) {
            assertTrue(name, new File(out, name).exists());
        }
    }

    /** Job 8. */
    @Test
    public void errorsGiveStatusOneAndNoCache() throws IOException {
        // Each run fails at a different check. They are an unknown option, a missing option value,
        // a bad output format, a bad endianness, a missing font, min above max, three bounds and
        // bpp 3. The rest are no glyph in range, four fields, and the list itself, which has no
        // FONT_ASCENT and so cannot load as a font.
        final String[][] runs = { { "sample.bdf", "-bogus" }, { "sample.bdf", "-verbose" }, { "sample.bdf", "-outputFormat", "x" },
            { "sample.bdf", "-endianness", "middle" }, { "missing.bdf" }, { "sample.bdf:0x42-0x41" }, { "sample.bdf:65-0-66" },
            { "sample.bdf::3" }, { "sample.bdf:0x30" }, { "sample.bdf:::" }, { "t.fonts.list" } };
        for (final String[] next : runs) {
            assertEquals(Arrays.toString(next), 1, run(next));
            assertFalse(new File(out, "font_cache_info").exists());
        }
    }

    /** Job 9. */
    @Test
    public void verboseLevels() throws IOException {
        final PrintStream stdout = System.out;
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // System.out is swapped because Logger.print writes there, and the finally block restores
        // it even when an assertion fails.
        System.setOut(new PrintStream(bytes));
        try {
            run("sample.bdf", "-verbose", "1");
            final String one = bytes.toString();
            assertTrue(one, one.contains("Generation of sample.bdf done.") && one.contains("required size = 38 bytes"));
            assertFalse(one.contains("initializing generator"));
            // The second run appends to the same buffer, and at level 2 the initialization message
            // must now appear.
            run("sample.bdf:0x41", "-verbose", "2");
            assertTrue(bytes.toString().contains("initializing generator"));
        } finally {
            System.setOut(stdout);
        }
    }
}
