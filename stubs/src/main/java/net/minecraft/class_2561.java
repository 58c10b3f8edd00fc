/** Stand-in for Minecraft 1.21.1 Text (class_2561): a literal with a style and sibling texts. */
package net.minecraft;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.mojang.brigadier.Message;

import java.util.List;
import java.util.Optional;

/**
 * Literal strings are the only content a text can have here, so kinds of text in the game's Text
 * such as translatable or score texts cannot be built or read back.
 */
public interface class_2561 extends Message, StringVisitable {
    /** The literal of this text alone, without its siblings. */
    String getLiteral();

    class_2583 getStyle();

    List<class_2561> getSiblings();

    @Override
    default String getString() {
        return StringVisitable.super.getString();
    }

    @Override
    default <T> Optional<T> visit(StringVisitable.StyledVisitor<T> visitor, class_2583 parent) {
        class_2583 style = getStyle().withParent(parent);
        Optional<T> r = visitor.accept(style, getLiteral());
        if (r.isPresent()) return r;
        for (class_2561 sibling : getSiblings()) {
            r = sibling.visit(visitor, style);
            if (r.isPresent()) return r;
        }
        return Optional.empty();
    }

    default class_5481 asOrderedText() {
        return class_2477.method_10517().method_30934(this);
    }

    default class_5250 method_27661() {
        class_5250 copy = new class_5250(getLiteral());
        copy.method_10862(getStyle());
        for (class_2561 s : getSiblings()) copy.method_10852(s);
        return copy;
    }

    static class_5250 method_43470(String literal) {
        return new class_5250(literal);
    }

    static class_5250 method_43473() {
        return new class_5250("");
    }

    /** Stand-in for Text.Serialization (class_2562): the JSON form of a text. */
    final class class_2562 {
        private class_2562() {
        }

        /**
         * The registries argument is ignored, whereas the game's serializer uses it.
         */
        public static String method_10867(class_2561 text, class_7225.class_7874 registries) {
            return toJsonTree(text).toString();
        }

        public static JsonElement toJsonTree(class_2561 text) {
            class_2583 style = text.getStyle();
            if (style.isEmpty() && text.getSiblings().isEmpty()) {
                return new JsonPrimitive(text.getLiteral());
            }
            JsonObject o = new JsonObject();
            o.addProperty("text", text.getLiteral());
            if (style.getColor() != null) {
                String name = null;
                for (class_124 f : class_124.values()) {
                    if (f.method_543() && f.method_532().equals(style.getColor())) {
                        name = f.method_537();
                        break;
                    }
                }
                o.addProperty("color", name != null ? name : String.format("#%06X", style.getColor()));
            }
            if (style.boldValue() != null) o.addProperty("bold", style.boldValue());
            if (style.italicValue() != null) o.addProperty("italic", style.italicValue());
            if (style.underlinedValue() != null) o.addProperty("underlined", style.underlinedValue());
            if (style.strikethroughValue() != null) o.addProperty("strikethrough", style.strikethroughValue());
            if (style.obfuscatedValue() != null) o.addProperty("obfuscated", style.obfuscatedValue());
            if (style.getClickEvent() != null) {
                JsonObject c = new JsonObject();
                c.addProperty("action", style.getClickEvent().action().asString());
                c.addProperty("value", style.getClickEvent().value());
                o.add("clickEvent", c);
            }
            if (style.getHoverEvent() != null) {
                // Only show_text hover events are written and any other hover action is left out,
                // whereas the game also writes show_item and show_entity.
                class_2561 shown = style.getHoverEvent().getValue(class_2568.class_5247.field_24342);
                if (shown != null) {
                    JsonObject h = new JsonObject();
                    h.addProperty("action", "show_text");
                    h.add("contents", toJsonTree(shown));
                    o.add("hoverEvent", h);
                }
            }
            if (!text.getSiblings().isEmpty()) {
                JsonArray extra = new JsonArray();
                for (class_2561 s : text.getSiblings()) extra.add(toJsonTree(s));
                o.add("extra", extra);
            }
            return o;
        }

        /** Reads a text back from its JSON form; null when the JSON is not a text. */
        public static class_5250 fromJson(String json) {
            // Any parse or read error gives null here, whereas the game's fromJson throws on
            // malformed JSON or an invalid text.
            try {
                return fromJsonTree(JsonParser.parseString(json));
            } catch (RuntimeException e) {
                return null;
            }
        }

        public static class_5250 fromJsonTree(JsonElement e) {
            if (e == null || e.isJsonNull()) return null;
            if (e.isJsonPrimitive()) return method_43470(e.getAsString());
            if (e.isJsonArray()) {
                class_5250 first = null;
                for (JsonElement part : e.getAsJsonArray()) {
                    class_5250 t = fromJsonTree(part);
                    if (t == null) return null;
                    if (first == null) first = t;
                    else first.method_10852(t);
                }
                // An empty array gives an empty text, whereas the game's codec rejects an empty
                // component list.
                return first == null ? method_43473() : first;
            }
            JsonObject o = e.getAsJsonObject();
            class_5250 text = method_43470(o.has("text") ? o.get("text").getAsString() : "");
            class_2583 style = class_2583.field_24360;
            if (o.has("color")) {
                String c = o.get("color").getAsString();
                class_124 f = class_124.method_533(c);
                if (f != null && f.method_543()) style = style.method_10977(f);
                else if (c.startsWith("#")) style = style.withColor(Integer.parseInt(c.substring(1), 16));
            }
            if (o.has("bold")) style = style.withBold(o.get("bold").getAsBoolean());
            if (o.has("italic")) style = style.method_10978(o.get("italic").getAsBoolean());
            if (o.has("underlined") && o.get("underlined").getAsBoolean()) style = style.withFormatting(class_124.UNDERLINE);
            if (o.has("strikethrough") && o.get("strikethrough").getAsBoolean()) style = style.withFormatting(class_124.STRIKETHROUGH);
            if (o.has("obfuscated") && o.get("obfuscated").getAsBoolean()) style = style.withFormatting(class_124.OBFUSCATED);
            if (o.has("clickEvent")) {
                JsonObject c = o.getAsJsonObject("clickEvent");
                String action = c.get("action").getAsString();
                for (class_2558.class_2559 a : class_2558.class_2559.values()) {
                    if (a.asString().equals(action)) style = style.method_10958(new class_2558(a, c.get("value").getAsString()));
                }
            }
            if (o.has("hoverEvent")) {
                JsonObject h = o.getAsJsonObject("hoverEvent");
                if ("show_text".equals(h.get("action").getAsString())) {
                    class_2561 shown = fromJsonTree(h.get("contents"));
                    if (shown != null) style = style.method_10949(new class_2568(class_2568.class_5247.field_24342, shown));
                }
            }
            text.method_10862(style);
            if (o.has("extra")) {
                for (JsonElement part : o.getAsJsonArray("extra")) {
                    class_5250 t = fromJsonTree(part);
                    if (t != null) text.method_10852(t);
                }
            }
            return text;
        }
    }
}
