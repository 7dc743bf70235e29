/*
 * Writes resources.list in the given directory, one relative path a line in array order, replacing
 * any earlier file; an IOException reaches the caller instead of a reporter.
 */
package fontGenerator;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.stream.Collectors;

/**
 * Writes resources.list: the relative path of each font file, one a line.
 */
public final class ResourceListWriter {

    private final String outputDir;

    /** Creates a writer of the list in outputDir. */
    public ResourceListWriter(String outputDir) {
        this.outputDir = outputDir;
    }

    /** Writes the list of the font files. */
    public void write(FontFile[] files) throws IOException {
        Files.write(new File(outputDir, "resources.list").toPath(), Arrays.stream(files).map(new ResourceFormatter()).collect(Collectors.toList()));
    }
}
