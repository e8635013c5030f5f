// Stand-in for Minecraft's ComponentSerialization.
package net.minecraft.network.chat;

import io.netty.buffer.ByteBuf;
import java.util.Optional;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.Utf8String;
import net.minecraft.network.VarInt;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.chat.contents.PlainTextContents;
import net.minecraft.network.chat.contents.TranslatableContents;

/**
 * Sends components whole: contents (literal text, or key + fallback + arguments), style, then siblings.
 * Arguments that are components, strings or boxed numbers/booleans keep their kind; any other argument is sent as its text.
 */
public final class ComponentSerialization {
    /**
     * This writes its own layout of type bytes, UTF-8 strings and VarInts. Minecraft encodes the
     * component through its codec as NBT, so bytes written by one cannot be read by the other.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, Component> STREAM_CODEC =
            StreamCodec.of(ComponentSerialization::write, ComponentSerialization::read);
    /**
     * This is the very same codec as STREAM_CODEC. Minecraft's trusted codec is a separate one
     * that reads the NBT without the usual size quota.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, Component> TRUSTED_STREAM_CODEC = STREAM_CODEC;
    public static final StreamCodec<RegistryFriendlyByteBuf, Optional<Component>> OPTIONAL_STREAM_CODEC = ByteBufCodecs.optional(STREAM_CODEC);

    private static final int MAX_TEXT = 262144;

    private ComponentSerialization() {}

    private static void write(ByteBuf buf, Component component) {
        if (component.getContents() instanceof TranslatableContents t) {
            buf.writeByte(1);
            Utf8String.write(buf, t.getKey(), MAX_TEXT);
            buf.writeBoolean(t.getFallback() != null);
            if (t.getFallback() != null) Utf8String.write(buf, t.getFallback(), MAX_TEXT);
            VarInt.write(buf, t.getArgs().length);
            for (Object arg : t.getArgs()) writeArg(buf, arg);
        } else {
            // Any contents that are not translatable are sent as the literal text they produce.
            // Kinds that Minecraft keeps, such as keybind, score or selector contents, arrive here
            // as plain literals.
            buf.writeByte(0);
            StringBuilder text = new StringBuilder();
            component.getContents().visit((style, s) -> {
                text.append(s);
                return Optional.empty();
            }, Style.EMPTY);
            Utf8String.write(buf, text, MAX_TEXT);
        }
        writeStyle(buf, component.getStyle());
        VarInt.write(buf, component.getSiblings().size());
        for (Component sibling : component.getSiblings()) write(buf, sibling);
    }

    private static Component read(ByteBuf buf) {
        MutableComponent out;
        if (buf.readByte() == 1) {
            String key = Utf8String.read(buf, MAX_TEXT);
            String fallback = buf.readBoolean() ? Utf8String.read(buf, MAX_TEXT) : null;
            Object[] args = new Object[VarInt.read(buf)];
            for (int i = 0; i < args.length; i++) args[i] = readArg(buf);
            out = MutableComponent.create(new TranslatableContents(key, fallback, args));
        } else {
            out = MutableComponent.create(PlainTextContents.create(Utf8String.read(buf, MAX_TEXT)));
        }
        out.setStyle(readStyle(buf));
        int siblings = VarInt.read(buf);
        for (int i = 0; i < siblings; i++) out.append(read(buf));
        return out;
    }

    private static void writeArg(ByteBuf buf, Object arg) {
        switch (arg) {
            case Component c -> { buf.writeByte(0); write(buf, c); }
            case Integer i -> buf.writeByte(2).writeInt(i);
            case Long l -> buf.writeByte(3).writeLong(l);
            case Double d -> buf.writeByte(4).writeDouble(d);
            case Float f -> buf.writeByte(5).writeFloat(f);
            case Boolean b -> buf.writeByte(6).writeBoolean(b);
            default -> { buf.writeByte(1); Utf8String.write(buf, String.valueOf(arg), MAX_TEXT); }
        }
    }

    private static Object readArg(ByteBuf buf) {
        return switch (buf.readByte()) {
            case 0 -> read(buf);
            case 2 -> buf.readInt();
            case 3 -> buf.readLong();
            case 4 -> buf.readDouble();
            case 5 -> buf.readFloat();
            case 6 -> buf.readBoolean();
            default -> Utf8String.read(buf, MAX_TEXT);
        };
    }

    /** One byte says which parts are set (bit 0 colour, then two bits per flag: set, value), then the colour. */
    private static void writeStyle(ByteBuf buf, Style style) {
        int bits = style.getColor() != null ? 1 : 0;
        Boolean[] flags = style.flags();
        for (int i = 0; i < flags.length; i++) {
            if (flags[i] != null) bits |= (flags[i] ? 3 : 1) << (1 + 2 * i);
        }
        VarInt.write(buf, bits);
        if (style.getColor() != null) buf.writeInt(style.getColor().getValue());
    }

    private static Style readStyle(ByteBuf buf) {
        int bits = VarInt.read(buf);
        TextColor color = (bits & 1) != 0 ? TextColor.fromRgb(buf.readInt()) : null;
        Boolean[] flags = new Boolean[4];
        for (int i = 0; i < flags.length; i++) {
            int f = bits >> (1 + 2 * i) & 3;
            flags[i] = f == 0 ? null : f == 3;
        }
        return Style.create(color, flags[0], flags[1], flags[2], flags[3]);
    }
}
