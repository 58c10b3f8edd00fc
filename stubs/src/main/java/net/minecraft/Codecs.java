/** Stand-in for Minecraft 1.21.1 Codecs/TextCodecs: the value codecs the item components here need. */
package net.minecraft;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public final class Codecs {
    private Codecs() {
    }

    /** Builds a codec from an encode function and a decode function over any ops. */
    public interface Encoder<A> {
        <T> DataResult<T> encode(DynamicOps<T> ops, A value);
    }

    public interface Decoder<A> {
        <T> DataResult<A> decode(DynamicOps<T> ops, T input);
    }

    public static <A> Codec<A> of(Encoder<A> encoder, Decoder<A> decoder) {
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input) {
                return encoder.encode(ops, input);
            }

            @Override
            public <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
                return decoder.decode(ops, input);
            }
        };
    }

    public static final Codec<Integer> INT = of(
            new Encoder<>() {
                public <T> DataResult<T> encode(DynamicOps<T> ops, Integer v) {
                    return DataResult.success(ops.createInt(v));
                }
            },
            new Decoder<>() {
                public <T> DataResult<Integer> decode(DynamicOps<T> ops, T in) {
                    return ops.getNumberValue(in).map(Number::intValue);
                }
            });

    public static final Codec<String> STRING = of(
            new Encoder<>() {
                public <T> DataResult<T> encode(DynamicOps<T> ops, String v) {
                    return DataResult.success(ops.createString(v));
                }
            },
            new Decoder<>() {
                public <T> DataResult<String> decode(DynamicOps<T> ops, T in) {
                    return ops.getStringValue(in);
                }
            });

    /** A text stored as its JSON string, as custom names and lore lines are. */
    public static final Codec<class_2561> STRINGIFIED_TEXT = of(
            new Encoder<>() {
                public <T> DataResult<T> encode(DynamicOps<T> ops, class_2561 v) {
                    return DataResult.success(ops.createString(class_2561.class_2562.method_10867(v, DynamicRegistryManager.INSTANCE)));
                }
            },
            new Decoder<>() {
                public <T> DataResult<class_2561> decode(DynamicOps<T> ops, T in) {
                    return ops.getStringValue(in).flatMap(s -> {
                        class_2561 t = class_2561.class_2562.fromJson(s);
                        return t == null ? DataResult.error(() -> "Not a text: " + s) : DataResult.success(t);
                    });
                }
            });

    /** An NBT compound, copied into or out of the target format. */
    public static final Codec<class_2487> NBT_COMPOUND = of(
            new Encoder<>() {
                public <T> DataResult<T> encode(DynamicOps<T> ops, class_2487 v) {
                    return DataResult.success(class_2509.field_11560.convertTo(ops, v));
                }
            },
            new Decoder<>() {
                public <T> DataResult<class_2487> decode(DynamicOps<T> ops, T in) {
                    DataResult<String> snbt = ops.getStringValue(in);
                    NbtElement nbt;
                    if (snbt.isSuccess()) {
                        try {
                            nbt = StringNbtReader.parse(snbt.getOrThrow());
                        } catch (IllegalArgumentException e) {
                            return DataResult.error(e::getMessage);
                        }
                    } else {
                        nbt = ops.convertTo(class_2509.field_11560, in);
                    }
                    return nbt instanceof class_2487 c ? DataResult.success(c) : DataResult.error(() -> "Not a compound tag: " + nbt);
                }
            });

    /** A list of values, at most {@code max} long. */
    public static <A> Codec<List<A>> list(Codec<A> element, int max) {
        return of(
                new Encoder<>() {
                    public <T> DataResult<T> encode(DynamicOps<T> ops, List<A> values) {
                        if (values.size() > max) return DataResult.error(() -> "List too long: " + values.size() + " > " + max);
                        List<T> out = new ArrayList<>();
                        for (A a : values) {
                            DataResult<T> r = element.encodeStart(ops, a);
                            if (r.isError()) return r;
                            out.add(r.getOrThrow());
                        }
                        return DataResult.success(ops.createList(out.stream()));
                    }
                },
                new Decoder<>() {
                    public <T> DataResult<List<A>> decode(DynamicOps<T> ops, T in) {
                        return ops.getStream(in).flatMap(stream -> {
                            List<A> out = new ArrayList<>();
                            for (T t : (Iterable<T>) stream::iterator) {
                                DataResult<A> r = element.parse(ops, t);
                                // The first failing element ends decoding with an error and no
                                // partial list, whereas the library's list codec keeps the
                                // elements that did decode as a partial result.
                                if (r.isError()) return DataResult.error(() -> r.error().get().message());
                                out.add(r.getOrThrow());
                            }
                            if (out.size() > max) return DataResult.error(() -> "List too long: " + out.size() + " > " + max);
                            return DataResult.success(out);
                        });
                    }
                });
    }

    public static <A, B> Codec<B> xmap(Codec<A> codec, Function<A, B> to, Function<B, A> from) {
        return of(
                new Encoder<>() {
                    public <T> DataResult<T> encode(DynamicOps<T> ops, B value) {
                        return codec.encodeStart(ops, from.apply(value));
                    }
                },
                new Decoder<>() {
                    public <T> DataResult<B> decode(DynamicOps<T> ops, T in) {
                        return codec.parse(ops, in).map(to);
                    }
                });
    }
}
