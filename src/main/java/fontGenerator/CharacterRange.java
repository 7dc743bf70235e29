/*
 * Immutable pair of inclusive code bounds; FontListParser only builds ranges whose min is no
 * greater than max.
 */
package fontGenerator;

/**
 * A range of character codes, bounds included.
 */
public final class CharacterRange {

    /** The first code. */
    public final int min;

    /** The last code. */
    public final int max;

    /** Creates the range from min to max. */
    public CharacterRange(int min, int max) {
        this.min = min;
        this.max = max;
    }
}
