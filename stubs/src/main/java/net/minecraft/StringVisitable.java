/** Stand-in for Minecraft 1.21.1 StringVisitable: a piece of text that can be walked part by part with its style. */
package net.minecraft;

import java.util.Optional;

public interface StringVisitable {
    /** Walks each styled literal part; a non-empty result stops the walk. */
    <T> Optional<T> visit(StyledVisitor<T> visitor, class_2583 style);

    default String getString() {
        StringBuilder sb = new StringBuilder();
        visit((style, part) -> {
            sb.append(part);
            return Optional.empty();
        }, class_2583.field_24360);
        return sb.toString();
    }

    static StringVisitable plain(String text) {
        return styled(text, class_2583.field_24360);
    }

    static StringVisitable styled(String text, class_2583 style) {
        return new StringVisitable() {
            @Override
            public <T> Optional<T> visit(StyledVisitor<T> visitor, class_2583 parent) {
                return visitor.accept(style.withParent(parent), text);
            }
        };
    }

    interface StyledVisitor<T> {
        Optional<T> accept(class_2583 style, String part);
    }
}
