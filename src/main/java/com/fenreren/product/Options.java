/*
 * Fills the public fields of a subclass, inherited ones included, from command line arguments by
 * reflection, matching each -name to the field of that name. Any failure throws
 * IllegalArgumentException, which execute turns into status 1.
 */
package com.fenreren.product;

import java.lang.reflect.Field;

/**
 * Command line options: each public field of a subclass is an option of the same name.
 */
public abstract class Options {

    /** Sets the fields named by {@code -name value}, or {@code -name} alone for a boolean. */
    public void parse(String[] args) {
        for (int i = 0; i < args.length; i++) {
            final Field field;
            try {
                // An argument without a leading dash looks up the empty name, which no field has,
                // so it is reported as an unknown option.
                field = getClass().getField(args[i].startsWith("-") ? args[i].substring(1) : "");
            } catch (final NoSuchFieldException e) {
                throw new IllegalArgumentException("Unknown option " + args[i]);
            }
            final Class<?> type = field.getType();
            try {
                if (type == boolean.class) {
                    // Booleans take no value and can only be turned on: -featureMode sets the
                    // field to true.
                    field.setBoolean(this, true);
                } else if (++i == args.length) {
                    throw new IllegalArgumentException("Missing value of option " + args[i - 1]);
                } else if (type == int.class) {
                    field.setInt(this, Integer.parseInt(args[i]));
                } else if (type == char.class) {
                    field.setChar(this, args[i].charAt(0));
                } else {
                    // Any other field type receives the text as is.
                    field.set(this, args[i]);
                }
            } catch (final IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
