package com.mojang.serialization;

import java.util.function.Function;

/**
 * Stand-in for DataFixerUpper's com.mojang.serialization.Codec: here a plain two-way mapping between a value and a
 * primitive form (String, Number, Boolean), enough for option values.
 */
public interface Codec<A> {
    Codec<String> STRING = of(o -> o == null ? null : o.toString(), a -> a);
    /**
     * Input that fails to parse throws here, where DataFixerUpper's codecs return an error
     * DataResult instead.
     */
    Codec<Integer> INT = of(o -> o instanceof Number n ? n.intValue() : Integer.parseInt(o.toString()), a -> a);
    Codec<Long> LONG = of(o -> o instanceof Number n ? n.longValue() : Long.parseLong(o.toString()), a -> a);
    Codec<Double> DOUBLE = of(o -> o instanceof Number n ? n.doubleValue() : Double.parseDouble(o.toString()), a -> a);
    Codec<Float> FLOAT = of(o -> o instanceof Number n ? n.floatValue() : Float.parseFloat(o.toString()), a -> a);
    Codec<Boolean> BOOL = of(o -> o instanceof Boolean b ? b : Boolean.parseBoolean(o.toString()), a -> a);

    /** Stand-in-internal: reads a value back from its primitive form. */
    A decodePrimitive(Object primitive);

    /** Stand-in-internal: the primitive form of a value. */
    Object encodePrimitive(A value);

    static <A> Codec<A> of(Function<Object, A> decode, Function<A, Object> encode) {
        return new Codec<>() {
            @Override
            public A decodePrimitive(Object primitive) {
                return decode.apply(primitive);
            }

            @Override
            public Object encodePrimitive(A value) {
                return encode.apply(value);
            }
        };
    }

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        Codec<A> self = this;
        return of(o -> to.apply(self.decodePrimitive(o)), s -> self.encodePrimitive(from.apply(s)));
    }
}
