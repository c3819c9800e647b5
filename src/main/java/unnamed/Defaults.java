/*
 * Single-constant enum; DEFAULT is its only value.
 */
package unnamed;

public enum Defaults {
    DEFAULT
}
