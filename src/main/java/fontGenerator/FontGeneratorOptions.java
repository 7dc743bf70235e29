package fontGenerator;

import com.fenreren.generator.GeneratorOptions;

/**
 * The options of the font generator.
 */
public final class FontGeneratorOptions extends GeneratorOptions {

    /** The output format: 0 generic, any other number binary; null: binary. */
    public String outputFormat;

    /** The byte order of the binary format: big or little. */
    public String endianness = "big";
}
