/*
 * Encoder singleton whose encode throws NullPointerException for a null object and
 * ClassCastException otherwise, writing nothing.
 */
package unnamed;

import java.util.Objects;

public final class MessagingEventEncoder implements ObjectEncoder {
    public static final MessagingEventEncoder INSTANCE = new MessagingEventEncoder();

    static {
        EncoderField.of("messagingClientEventExtension");
    }

    @Override
    public final void encode(Object obj, Object context) {
        Objects.requireNonNull(obj);
        throw new ClassCastException();
    }
}
