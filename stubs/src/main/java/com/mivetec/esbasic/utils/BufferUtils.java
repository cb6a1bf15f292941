// Stand-in for the esbasic buffer utilities.
package com.mivetec.esbasic.utils;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

public class BufferUtils {
    /** A heap buffer, so array() is available. */
    public static ByteBuf newBuffer() {
        return Unpooled.buffer();
    }
}
