/*
 * Immutable holder of a field name; of is a static factory equivalent to the constructor.
 */
package unnamed;

/**
 * A named field of an encoded object.
 */
public final class EncoderField {
    public final String name;

    public EncoderField(String name) {
        this.name = name;
    }

    public static EncoderField of(String name) {
        return new EncoderField(name);
    }
}
