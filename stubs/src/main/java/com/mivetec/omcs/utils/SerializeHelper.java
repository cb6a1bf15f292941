// Stand-in for the OMCS serialize helper.
package com.mivetec.omcs.utils;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

public class SerializeHelper {
    public static ByteBuf wrappedBuffer(byte[] bytes) {
        return Unpooled.wrappedBuffer(bytes);
    }
}
