package com.fenreren.generator;

import com.fenreren.product.Options;

/**
 * The options common to the generators.
 */
public class GeneratorOptions extends Options {

    /** The directories searched for lists, separated by File.pathSeparator. */
    public String classpath = System.getProperty("java.class.path");

    /** The output directory; null or empty: each output overwrites its source. */
    public String outputDir;

    /** The properties file to write; null: none. */
    public String propertiesPath;

    /** The separator of the resources property. */
    public char separator = ',';

    /** Whether the feature outputs are written. */
    public boolean featureMode;

    /** The level of the messages printed. */
    public int verbose;
}
