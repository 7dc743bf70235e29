package com.fenreren.generator.font;

import com.fenreren.generator.Generator;

import fontGenerator.BinaryFontFile;
import fontGenerator.CharacterRange;
import fontGenerator.FontEntry;
import fontGenerator.FontFile;
import fontGenerator.FontGeneratorOptions;
import fontGenerator.FontListEntry;
import fontGenerator.FontListParser;
import fontGenerator.FontLogger;
import fontGenerator.FontNameFormatter;
import fontGenerator.FontReporter;
import fontGenerator.GenericFontFile;
import fontGenerator.ListProperty;
import fontGenerator.Logger;
import fontGenerator.Reporter;
import fontGenerator.ResourceFormatter;
import fontGenerator.ResourceListWriter;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * The fonts generator main class.
 */
public final class FontGenerator extends Generator {

    private static final String pathSeparator = File.pathSeparator;

    private final List<FontFile> generatedFonts;
    private static FontGenerator instance;

    public FontGenerator() {
	// Each construction replaces the static instance.
	FontGenerator.instance = this;
	this.generatedFonts = new ArrayList<FontFile>();
    }

    /**
     * Starts the generator from the command line.
     * @param args the options.
     */
    public static void main(String[] args) {
        System.exit(new FontGenerator().execute(args));
    }

    /**
     * Creates the options object to store the options.
     * @return a new FontGeneratorOptions instance.
     */
    @Override
    public final com.fenreren.product.Options createOptions() {
        return new FontGeneratorOptions();
    }

    /**
     * Creates the reporter.
     * @return a new FontReporter instance.
     */
    @Override
    public final Reporter createContext() {
        return new FontReporter();
    }

    /**
     * Creates the logger.
     * @return a new FontLogger instance.
     */
    @Override
    public final Logger createLogger(boolean progressEnabled) {
        return FontLogger.create(false);
    }

    /**
     * Check if the specified file is the generator jar.
     * @param file a File. May not be {@code null}.
     * @return {@code true} if the file name starts with "fontGenerator.jar".
     */
    @Override
    protected final boolean isGeneratorJar(File file) {
        return file.getName().startsWith("fontGenerator.jar");
    }

    /**
     * Check if the specified file is a relevant file: a file relevant for the parent generator,
     * a resources list, the font cache information file or a resource of a generated font.
     * @param file a File. May not be {@code null}.
     * @return {@code true} if the specified file is relevant,
     * {@code false} otherwise.
     * @throws NullPointerException if {@code file} is {@code null}.
     */
    @Override
    protected final boolean isRelevantFile(File file) {
        final String name = file.getName();
        // The prefix test also accepts names extending "resources.list" or "font_cache_info".
        if (super.isRelevantFile(file) || name.startsWith("resources.list") || name.startsWith("font_cache_info")) {
            return true;
        }
        return isGeneratedFontFile(file);
    }

    /**
     * Check if the specified file is a resource of a generated font.
     * @param file a File. May not be {@code null}.
     * @return {@code true} if the specified file is a resource of a generated font,
     * {@code false} otherwise.
     */
    private boolean isGeneratedFontFile(File file) {
        final String outputDir = getGeneratorOptions().outputDir;
        for (int i = 0; i < generatedFonts.size(); i++) {
            final FontFile fontFile = generatedFonts.get(i);
            // File.equals compares abstract paths without resolving them. A match needs the file
            // to be built from the same outputDir string and relative path.
            if (new File(outputDir, fontFile.getRelativePath()).equals(file)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The font generator entry point: reads the font cache information, loads and parses the
     * font list, converts the fonts that changed, then writes the output properties, the resources
     * list, the heap usage and the updated font cache information.
     */
    @Override
    public final void run() {
        try {
            // This clears fonts from a previous run so they are neither listed nor treated as
            // relevant files.
            generatedFonts.clear();

            // Initialize
            info(2, "initializing generator", false);
            initialize();

            // Setup cache
            info(2, "read font cache info", false);
            final Map<String, String> info = readCacheInfo();

            // Configure
            info(2, "parsing classpath", false);
            parseClasspath();
            info(2, "checking endianness", false);
            final boolean isBigEndian = isBigEndian();
            if (reporter.hasErrors()) {
                return;
            }

            // Get the output format
            info(2, "getting output format", false);
            final int outputFormat = getOutputFormat();
            if (reporter.hasErrors()) {
                return;
            }

            // Load and parse the list of fonts
            info(2, "loading and parsing font list", false);
            final FontListEntry[] entries = loadFontList();
            final FontEntry[] fonts;
            if (entries != null) {
                final FontListParser parser = new FontListParser((FontReporter)reporter);
                fonts = new FontEntry[entries.length];
                // Entries are parsed last to first, keeping fonts[i] aligned with entries[i]. The
                // parser may yield null, and those entries are skipped in the conversion loop.
                for (int i = fonts.length; --i >= 0;) {
                    fonts[i] = parser.parse(entries[i]);
                }
            } else {
                fonts = null;
            }
            if (reporter.hasErrors() || fonts == null) {
                return;
            }

            final String outputDir = ((FontGeneratorOptions)options).outputDir;

            // Convert the fonts
            info(2, "converting fonts", false);
            int maxHeapSize = 0;
            final Map<String, String> updatedInfo = new HashMap<String, String>();
            for (int i = fonts.length; --i >= 0;) {
                final FontEntry next = fonts[i];
                if (next != null) {
                    final String sourcePath = next.sourcePath;
                    final String outPath;
                    // Without an output directory, the output path is the source path itself. With
                    // one, the entry name is resolved under that directory.
                    if ((outputDir != null) && (outputDir.length() > 0)) {
                        outPath = new File(outputDir, next.name).getAbsolutePath();
                    } else {
                        outPath = sourcePath;
                    }
                    new File(outPath).getParentFile().mkdirs();

                    final FontFile fontFile;
                    // Only 0 selects the generic format. Any other value, including the default 1,
                    // selects the binary format using the endianness.
                    if (outputFormat == 0) {
                        fontFile = new GenericFontFile(outPath, next.name);
                    } else {
                        fontFile = new BinaryFontFile(outPath, next.name, isBigEndian);
                    }

                    registerSource(sourcePath, next.font.getInputData());
                    logEncodingAttempt(next);
                    // store info as string
                    final StringBuilder sb = new StringBuilder();
                    // The cache key holds the ranges joined with no separator, then a comma, then
                    // bpp. For example, ranges 0x20-0x7e and 0xa0-0xff with bpp 4 give
                    // "0x20-0x7e0xa0-0xff,4". With no ranges the key is just "4". Changing this
                    // format invalidates every existing cache entry.
                    if (next.ranges != null) {
                        for (final CharacterRange r : next.ranges) {
                            sb.append("0x").append(Integer.toHexString(r.min)).append("-0x").append(Integer.toHexString(r.max));
                        }
                        sb.append(",");
                    }
                    sb.append(next.font.bpp);
                    final String key = sb.toString();
                    updatedInfo.put(sourcePath, key);

                    // compare file info with the old version
                    boolean skipFile = !isModified(sourcePath) && key.equals(info.get(sourcePath));

                    // A font is reused without regeneration only when its source is unmodified and
                    // its key matches the cached key. The reused font is still added to
                    // generatedFonts, so it stays in the output properties and isRelevantFile
                    // still matches it. It never contributes to maxHeapSize.
                    if (skipFile) {
                        // file already encoded
                        generatedFonts.add(fontFile);
                    } else {
                        // Call the font generator.
                        if (fontFile.generate(next, (FontReporter) reporter)) {
                            // Get the statistics.
                            final int heapSize = fontFile.getStatistics().getHeapUsage();
                            // Only positive heap sizes count, and the maximum is kept rather than
                            // the sum. For example, fonts needing 300 and 500 bytes give 500.
                            if (heapSize > 0) {
                                info(1, "External fonts heap required size = " + heapSize + " bytes (useless when font is an internal font).", false);
                                maxHeapSize = Math.max(maxHeapSize, heapSize);
                            }
                            info(1, "Generation of " + fontFile.getName() + " done.", false);
                            generatedFonts.add(fontFile);
                        } else {
                            fonts[i] = null;
                        }
                    }
                }
            }

            if (reporter.hasErrors()) {
                return;
            }

            // Create the output properties files
            info(2, "creating output properties", false);
            // Fonts are added in reverse list order, so this array and the written properties list
            // them last to first.
            final FontFile[] fontFiles = generatedFonts.toArray(new FontFile[0]);
            final ListProperty userFontsProperty = new ListProperty("ej.microui.user.fonts", ':', new FontNameFormatter());
            final ListProperty featureFontsProperty = new ListProperty("ej.microui.features.fonts", ':', new FontNameFormatter());
            final ListProperty resourcesListProperty = new ListProperty("fonts.resources", getGeneratorOptions().separator, new ResourceFormatter());
            if (getGeneratorOptions().featureMode) {
                writeProperties(fontFiles, true, featureFontsProperty);
                writeListFile(fontFiles, "generated_fonts");
            } else {
                writeProperties(fontFiles, true, userFontsProperty, resourcesListProperty);
            }

            writeResourceList(fontFiles);

            // Save heap usage.
            final String propertiesPath = ((FontGeneratorOptions)options).propertiesPath;
            if (propertiesPath != null) {
                final Properties properties = new Properties();
                properties.setProperty("fonts.heap.usage", Integer.toString(maxHeapSize));
                // The file is opened in append mode, so the heap property is added after any
                // existing content instead of replacing it. Write failures are ignored.
                try (FileOutputStream out = new FileOutputStream(propertiesPath, true)) {
                    properties.store(out, "");
                } catch (final IOException e) {
                }
            }

            // Write font cache info
            info(2, "write font cache info", false);
            // The cache is written only at the end of a run that did not return early. After any
            // reported error the previous cache file is left unchanged.
            writeCacheInfo(updatedInfo);

            info(2, "finalizing generator", false);
            finish();

        } catch (final RuntimeException e) {
            // Something went wrong: report it and print the stacktrace.
            reporter.report(FontLogger.create(false).ok());
            e.printStackTrace();
        }
    }

    // ========================================================================

    private Map<String, String> readCacheInfo() {
        final Map<String, String> info = new HashMap<String, String>();
        if (isCacheEnabled()) {
            final File file = getCacheInfoFile();
            try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    // Each line is split on File.pathSeparator, the same delimiter writeCacheInfo
                    // uses. A line without that delimiter makes pair[1] throw
                    // ArrayIndexOutOfBoundsException, which is caught by run(). A missing file
                    // only logs a message and yields an empty map, so every font is regenerated.
                    final String[] pair = line.split(pathSeparator);
                    info.put(pair[0], pair[1]);
                }
            } catch (final IOException e) {
                info(1, "Cannot read font cache information file" + file + " " + e.toString(), false);
            }
        }
        return info;
    }

    private void writeCacheInfo(Map<String, String> info) {
        if (isCacheEnabled()) {
            final File file = getCacheInfoFile();
            try (BufferedWriter writer = new BufferedWriter(new FileWriter(file))) {
                // Only fonts from the current list are written, so entries for fonts no longer
                // listed are dropped. HashMap iteration order is unspecified, so line order may
                // change between runs.
                for (String key : info.keySet()) {
                    writer.write(key);
                    writer.write(pathSeparator);
                    writer.write(info.get(key));
                    writer.newLine();
                }
            } catch (final IOException e) {
                info(1, "Cannot create font cache information file " + e.toString(), false);
            }
        }
    }

    /**
     * Return file containing fonts cache information.
     *
     * @return File.
     */
    private File getCacheInfoFile() {
        final File directory = new File(getGeneratorOptions().outputDir);
        return new File(directory, "font_cache_info");
    }

    private void logEncodingAttempt(FontEntry font) {
        if (!isEnabled(1, false)) {
            return;
        }
        final StringBuffer sb = new StringBuffer();
        sb.append("Try to encode ");
        sb.append(font.name);
        sb.append(" with bpp = ");
        sb.append(font.font.bpp);
        sb.append(" ");
        if ((font.ranges == null) || (font.ranges.length == 0)) {
            sb.append("(all available characters)");
        } else {
            final int nbr = font.ranges.length;
            sb.append("(selected characters range");
            if (nbr > 1) {
                sb.append("s");
            }
            sb.append(": ");
            // Ranges are printed from the last down to index 1 with trailing commas, and then
            // index 0 closes the list. Three ranges print as r2, r1, r0.
            for (int i = nbr; --i > 0;) {
                appendRange(sb, font.ranges[i]);
                sb.append(", ");
            }
            appendRange(sb, font.ranges[0]);
            sb.append(")");
        }
        info(1, sb.toString(), false);
    }

    private static void appendRange(StringBuffer sb, CharacterRange range) {
        final int min = range.min;
        final int max = range.max;
        sb.append("[");
        // A range whose max is not above min prints as a single code point. For example,
        // 0x41..0x41 gives "[0x41]", while 0x20..0x7e gives "[0x20 to 0x7e]".
        if (max > min) {
            sb.append("0x" + Integer.toHexString(min));
            sb.append(" to ");
            sb.append("0x" + Integer.toHexString(max));
        } else {
            sb.append("0x" + Integer.toHexString(max));
        }
        sb.append("]");
    }

    /**
     * Determine the output format to be used.
     */
    private int getOutputFormat() {
        // Without the option the format is 1. A non-numeric value reports error code 8 and also
        // returns 1, and run() then stops on hasErrors.
        int format = 1;
        final String fo = ((FontGeneratorOptions)options).outputFormat;
        if (fo != null) {
            try {
                format = Integer.parseInt(fo);
            } catch (final Exception e) {
                final FontLogger error = FontLogger.create(false);
                error.code = 8;
                error.arguments = new String[] { fo };
                reporter.report(error);
            }
        }
        return format;
    }

    private boolean isBigEndian() {
        final String str = ((FontGeneratorOptions)options).endianness;
        // Big endian is the default. A null option throws inside the try, is reported as "null"
        // with code 9, and still returns true. Matching ignores case.
        boolean isBigEndian = true;
        boolean found = false;
        try {
            final String low = str.toLowerCase();
            if (low.equals("big")) {
                isBigEndian = true;
                found = true;
            } else if (low.equals("little")) {
                isBigEndian = false;
                found = true;
            }
        } catch (final Throwable t) {
            // do nothing
        }
        if (!found) {
            final FontLogger error = FontLogger.create(false);
            error.code = 9;
            error.arguments = new String[] { (str == null) ? "null" : str };
            reporter.report(error);
        }
        return isBigEndian;
    }

    /**
     * Generates the resources list file. Write errors are reported.
     * @param fontFiles the generated font files.
     */
    private void writeResourceList(final FontFile[] fontFiles) {
        // The resources list is produced only in feature mode.
        if (!getGeneratorOptions().featureMode) {
            return;
        }
        final String outputDir = ((FontGeneratorOptions)options).outputDir;
        try {
            new ResourceListWriter(outputDir).write(fontFiles);
        } catch (final IOException e) {
            reporter.report(FontLogger.create(false).withMessage(e.getMessage()));
        }
    }

}
