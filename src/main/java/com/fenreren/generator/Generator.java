/*
 * Drives one generation run. execute creates the options and the reporter, parses the arguments,
 * creates a logger and then calls run, which a subclass builds from the protected steps here.
 * Those steps share the classpath list, two digest tables and a set of written file names. The
 * previous digests are loaded from source_cache_info in the output directory, and this run's
 * digests are recorded per source. The needed order is initialize first, then parseClasspath
 * before loadFontList, registerSource before isModified for a path, the writers, and finish last,
 * because finish deletes every file under the output directory whose name was not written before
 * it.
 */
package com.fenreren.generator;

import com.fenreren.product.Options;

import fontGenerator.FontFile;
import fontGenerator.FontListEntry;
import fontGenerator.ListProperty;
import fontGenerator.Logger;
import fontGenerator.Reporter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.zip.CRC32;

/**
 * A generator of the outputs of the lists found on a classpath.
 */
public abstract class Generator implements Runnable {

    /**
     * Name of the digest file in the output directory; finish adds it to the written names so that
     * its own cleanup keeps it.
     */
    private static final String SOURCE_CACHE = "source_cache_info";

    /** The options of the run. */
    protected Options options;

    /** The reporter of the errors of the run. */
    protected Reporter reporter;

    /**
     * Set by execute only after the options are parsed, so info must not be called before that;
     * error does not use this field.
     */
    private Logger logger;
    /**
     * Filled by parseClasspath and walked by loadFontList; an empty list makes loadFontList return
     * an empty array.
     */
    private List<File> classpath = new ArrayList<File>();
    /**
     * Maps a source path to the CRC32 hex digest stored by the last run; it stays empty when there
     * is no cache or it cannot be read.
     */
    private final Properties previousDigests = new Properties();
    /**
     * Digests recorded by registerSource during this run; finish stores them, and they become the
     * next run's previous digests.
     */
    private final Properties digests = new Properties();
    /**
     * Bare file names, not paths, of this run's outputs. finish keeps any file under the output
     * directory whose name is here, in whatever subdirectory.
     */
    private final Set<String> writtenNames = new HashSet<String>();

    /** Creates the options object. */
    protected abstract Options createOptions();

    /** Creates the reporter. */
    protected abstract Reporter createContext();

    /** Creates a logger that prints progress messages when progressEnabled. */
    protected abstract Logger createLogger(boolean progressEnabled);

    /** Returns {@code true} if the file is the generator jar. */
    protected abstract boolean isGeneratorJar(File file);

    /** Parses the arguments and runs; returns 0 when no error was reported, 1 otherwise. */
    public final int execute(String[] args) {
        // The options and the reporter must exist before parsing, because a parse failure is
        // reported through error, which needs the reporter.
        options = createOptions();
        reporter = createContext();
        try {
            options.parse(args);
        } catch (final IllegalArgumentException e) {
            // Unknown options, missing values and bad numbers end here with status 1, before any
            // logger exists or run starts; NumberFormatException is an IllegalArgumentException.
            error(e.getMessage());
            return 1;
        }
        // Progress messages are enabled only when System.console() is non-null, so they stay off
        // without an interactive terminal.
        logger = createLogger(System.console() != null);
        run();
        // The status reflects every error reported during run, whether or not run went on after
        // it.
        return reporter.hasErrors() ? 1 : 0;
    }

    /** Clears the state of a previous run and, with the cache enabled, loads its source digests. */
    protected void initialize() {
        // Clearing all three tables lets the same instance run again without stale digests or
        // names.
        previousDigests.clear();
        digests.clear();
        writtenNames.clear();
        if (isCacheEnabled()) {
            // When the file is absent, as on a first run, or cannot be read, only a level 1
            // message is printed. previousDigests then stays empty, so isModified reports every
            // source as modified.
            try (FileInputStream in = new FileInputStream(new File(getGeneratorOptions().outputDir, SOURCE_CACHE))) {
                previousDigests.load(in);
            } catch (final IOException e) {
                info(1, "No source cache: " + e, false);
            }
        }
    }

    /** Reads the classpath directories, the generator jar left out. */
    protected void parseClasspath() {
        classpath = new ArrayList<File>();
        for (final String path : getGeneratorOptions().classpath.split(File.pathSeparator)) {
            final File file = new File(path);
            // The generator jar itself is never searched for lists.
            if (!isGeneratorJar(file)) {
                classpath.add(file);
            }
        }
    }

    /** Reads the entries of each *.fonts.list under the classpath; {@code null} after reporting an error. */
    protected FontListEntry[] loadFontList() {
        final List<FontListEntry> entries = new ArrayList<FontListEntry>();
        for (final File root : classpath) {
            // listFiles yields every regular file under root, recursively and sorted, so the lists
            // are read in a stable order.
            for (final File list : listFiles(root, new ArrayList<File>())) {
                if (!list.getName().endsWith(".fonts.list")) {
                    continue;
                }
                try {
                    final List<String> lines = Files.readAllLines(list.toPath(), StandardCharsets.UTF_8);
                    for (int i = 0; i < lines.size(); i++) {
                        final String text = lines.get(i).trim();
                        // Lines are trimmed, and blank lines and # comments are skipped without
                        // shifting the numbering. An entry on the third line of t.fonts.list gets
                        // the location <path>/t.fonts.list:3.
                        if ((text.length() > 0) && !text.startsWith("#")) {
                            entries.add(new FontListEntry(root, list + ":" + (i + 1), text));
                        }
                    }
                } catch (final IOException e) {
                    error("Cannot read " + list + ": " + e);
                    // A read failure abandons all lists, including the entries already collected
                    // from earlier ones.
                    return null;
                }
            }
        }
        return entries.toArray(new FontListEntry[0]);
    }

    /** Records the digest of the data of the source at path. */
    protected void registerSource(String path, byte[] data) {
        // The CRC32 covers the whole data and is stored as hex without leading zeros, keyed by the
        // given path; registering a path twice keeps the last digest.
        final CRC32 crc = new CRC32();
        crc.update(data);
        digests.setProperty(path, Long.toHexString(crc.getValue()));
    }

    /** Returns {@code false} if the previous run recorded the same digest for the source. */
    protected boolean isModified(String path) {
        // A path not registered in this run yields "", and a path absent from the previous run
        // yields null. Either way the comparison fails and the source counts as modified, so
        // registerSource must be called first.
        return !digests.getProperty(path, "").equals(previousDigests.getProperty(path));
    }

    /** Returns {@code true} if an output directory is set. */
    protected boolean isCacheEnabled() {
        // The same setting also turns on the source cache and the cleanup in finish.
        return (getGeneratorOptions().outputDir != null) && (getGeneratorOptions().outputDir.length() > 0);
    }

    /** Returns {@code true} if a message of that level and kind is printed. */
    protected boolean isEnabled(int level, boolean progress) {
        // With verbose 1, levels 0 and 1 print and level 2 does not; a progress message also needs
        // the logger's progressEnabled.
        return (level <= getGeneratorOptions().verbose) && (!progress || logger.progressEnabled);
    }

    /** Prints the message if its level and kind are enabled. */
    protected void info(int level, String message, boolean progress) {
        if (isEnabled(level, progress)) {
            logger.print(message);
        }
    }

    /** Returns the options. */
    protected GeneratorOptions getGeneratorOptions() {
        // The cast holds only while createOptions returns a GeneratorOptions subclass.
        return (GeneratorOptions) options;
    }

    /** Writes the properties to the properties file, if set, replacing it when overwrite. */
    protected void writeProperties(FontFile[] files, boolean overwrite, ListProperty... properties) {
        final String path = getGeneratorOptions().propertiesPath;
        // Without a properties path, nothing is written and no name is recorded.
        if (path == null) {
            return;
        }
        // Only the name is recorded; that name is what finish matches when the properties file
        // lies under the output directory.
        writtenNames.add(new File(path).getName());
        final Properties values = new Properties();
        for (final ListProperty property : properties) {
            values.setProperty(property.key, property.format(files));
        }
        // With overwrite false the stream appends, so each call adds a separate block with its own
        // header comment from Properties.store. Passing true replaces the previous run's content.
        try (FileOutputStream out = new FileOutputStream(path, !overwrite)) {
            values.store(out, null);
        } catch (final IOException e) {
            // A write failure is counted as an error, but the caller carries on.
            error("Cannot write " + path + ": " + e);
        }
    }

    /** Writes the name of each font file, one a line, to name.list in the output directory. */
    protected void writeListFile(FontFile[] files, String name) {
        // The list is placed in the output directory under the given name plus .list, so a name
        // "x" gives x.list.
        final File file = new File(getGeneratorOptions().outputDir, name + ".list");
        writtenNames.add(file.getName());
        try {
            // Files.write with a list of lines writes UTF-8, ends each name with the line
            // separator and replaces any earlier file.
            Files.write(file.toPath(), Arrays.stream(files).map(FontFile::getName).collect(Collectors.toList()));
        } catch (final IOException e) {
            error("Cannot write " + file + ": " + e);
        }
    }

    /** Returns {@code true} for the generator jar and the files that this run wrote. */
    protected boolean isRelevantFile(File file) {
        // Matching by name alone also keeps same-named files in any subdirectory.
        return isGeneratorJar(file) || writtenNames.contains(file.getName());
    }

    /** With an output directory, stores the source digests and deletes the files that are not relevant. */
    protected void finish() {
        // Without an output directory there is no cache to store and no directory to clean.
        if (!isCacheEnabled()) {
            return;
        }
        final File outputDir = new File(getGeneratorOptions().outputDir);
        // Registered before the cleanup loop, so the cache just written survives it.
        writtenNames.add(SOURCE_CACHE);
        try (FileOutputStream out = new FileOutputStream(new File(outputDir, SOURCE_CACHE))) {
            digests.store(out, null);
        } catch (final IOException e) {
            // A failure to store the cache is only a level 1 message, so the exit status is
            // unaffected.
            info(1, "Cannot write source cache: " + e, false);
        }
        // Every file at any depth is deleted unless its name was written in this run or it is the
        // generator jar. Directories themselves are left in place, and a failed delete is ignored.
        for (final File file : listFiles(outputDir, new ArrayList<File>())) {
            if (!isRelevantFile(file)) {
                file.delete();
            }
        }
    }

    /**
     * A fresh logger carries the message, so this works before execute sets the logger field.
     */
    private void error(String message) {
        reporter.report(createLogger(false).withMessage(message));
    }

    private static List<File> listFiles(File directory, List<File> files) {
        // listFiles returns null for a non-directory or an unreadable one, which leaves the list
        // unchanged and ends that branch of the recursion.
        final File[] children = directory.listFiles();
        if (children != null) {
            // Sorting by path makes the order independent of the file system.
            Arrays.sort(children);
            for (final File child : children) {
                if (child.isDirectory()) {
                    listFiles(child, files);
                } else {
                    files.add(child);
                }
            }
        }
        // The list passed in is filled and returned, so callers pass a new empty one.
        return files;
    }
}
