// Stand-in for Minecraft's Utf8String.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import java.nio.charset.StandardCharsets;

/** Strings as a VarInt byte length and UTF-8 bytes, limited in characters. */
public final class Utf8String {
    private Utf8String() {}

    /**
     * Over-limit strings throw IllegalStateException here and in write, where Minecraft uses
     * netty's DecoderException and EncoderException.
     */
    public static String read(ByteBuf buf, int maxLength) {
        int bytes = VarInt.read(buf);
        if (bytes > maxLength * 3) throw new IllegalStateException("String too long: " + bytes + " bytes, max " + maxLength * 3);
        byte[] data = new byte[bytes];
        buf.readBytes(data);
        String text = new String(data, StandardCharsets.UTF_8);
        if (text.length() > maxLength) throw new IllegalStateException("String too long: " + text.length() + " > " + maxLength);
        return text;
    }

    public static void write(ByteBuf buf, CharSequence text, int maxLength) {
        if (text.length() > maxLength) throw new IllegalStateException("String too long: " + text.length() + " > " + maxLength);
        byte[] data = text.toString().getBytes(StandardCharsets.UTF_8);
        VarInt.write(buf, data.length);
        buf.writeBytes(data);
    }
}
