/*
 * Single-method contract: encode receives an object and a context, both untyped.
 */
package unnamed;

public interface ObjectEncoder {
    void encode(Object obj, Object context);
}
