/** Stand-in for Minecraft 1.21.1 MutableText (class_5250): a text whose style and siblings can be changed. */
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.UnaryOperator;

public class class_5250 implements class_2561 {
    private final String literal;
    private final List<class_2561> siblings = new ArrayList<>();
    private class_2583 style = class_2583.field_24360;

    public class_5250(String literal) {
        this.literal = literal == null ? "" : literal;
    }

    @Override
    public String getLiteral() {
        return literal;
    }

    @Override
    public class_2583 getStyle() {
        return style;
    }

    @Override
    public List<class_2561> getSiblings() {
        return siblings;
    }

    public class_5250 method_10862(class_2583 style) {
        // A null style falls back to the empty style here, whereas Minecraft's setStyle stores the
        // argument as given.
        this.style = style == null ? class_2583.field_24360 : style;
        return this;
    }

    public class_5250 method_10852(class_2561 text) {
        siblings.add(text);
        return this;
    }

    public class_5250 method_27693(String text) {
        return method_10852(class_2561.method_43470(text));
    }

    public class_5250 method_27694(UnaryOperator<class_2583> styleUpdater) {
        return method_10862(styleUpdater.apply(style));
    }

    public class_5250 method_27692(class_124 formatting) {
        return method_10862(style.withFormatting(formatting));
    }

    public class_5250 method_27695(class_124... formattings) {
        class_2583 s = style;
        for (class_124 f : formattings) s = s.withFormatting(f);
        return method_10862(s);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_5250 t && literal.equals(t.literal) && style.equals(t.style) && siblings.equals(t.siblings);
    }

    @Override
    public int hashCode() {
        return Objects.hash(literal, style, siblings);
    }

    @Override
    public String toString() {
        return getString();
    }
}
