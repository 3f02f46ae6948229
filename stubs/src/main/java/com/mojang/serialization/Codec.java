// Stand-in for DataFixerUpper's Codec: turns a value into stored data and back. Here the data is
// whatever the storage that uses the codec writes (NBT tags for saved data).
package com.mojang.serialization;

import java.util.function.Function;

public interface Codec<A> {
    Object encode(A value);

    A decode(Object data);

    default <B> Codec<B> xmap(Function<? super A, ? extends B> to, Function<? super B, ? extends A> from) {
        Codec<A> self = this;
        return new Codec<>() {
            @Override
            public Object encode(B value) {
                return self.encode(from.apply(value));
            }

            @Override
            public B decode(Object data) {
                return to.apply(self.decode(data));
            }
        };
    }
}
