package com.fensalia.fairtrade.network;

import com.fensalia.fairtrade.FairTrade;
import com.fensalia.fairtrade.speech.SpeechStyle;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Something an entity says: the text, a line, a note, how it is styled and for how many ticks.
 *
 * The {@link SpeechStyle.Look look} rides as an ordinal and {@link #overlay overlay} as a flag bit,
 * packed into one int.
 */
public record SpeechPayload(int entity, Component text, Component line,
                            Component note, int style, int ticks) implements CustomPacketPayload {

    public static final Type<SpeechPayload> TYPE = new Type<>(FairTrade.id("speech"));

    public static final StreamCodec<RegistryFriendlyByteBuf, SpeechPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT,                      SpeechPayload::entity,
            ComponentSerialization.TRUSTED_STREAM_CODEC, SpeechPayload::text,
            ComponentSerialization.TRUSTED_STREAM_CODEC, SpeechPayload::line,
            ComponentSerialization.TRUSTED_STREAM_CODEC, SpeechPayload::note,
            ByteBufCodecs.VAR_INT,                      SpeechPayload::style,
            ByteBufCodecs.VAR_INT,                      SpeechPayload::ticks,
            SpeechPayload::new);

    /** Packs a look and its overlay flag into the one {@link #style} number. */
    public static SpeechPayload of(int entity, Component text, Component line, Component note,
                                   SpeechStyle.Look look, boolean overlay, int ticks) {
        // Bit 0 is the overlay flag and the higher bits hold the look's ordinal, e.g. ordinal 2
        // with overlay gives 5.
        return new SpeechPayload(entity, text, line, note, look.ordinal() * 2 + (overlay ? 1 : 0), ticks);
    }

    public SpeechStyle.Look look() {
        // A negative style keeps its sign through the arithmetic shift, so byOrdinal may receive a
        // negative ordinal.
        return SpeechStyle.Look.byOrdinal(style >> 1);
    }

    public boolean overlay() {
        return (style & 1) != 0;
    }

    @Override
    public Type<SpeechPayload> type() {
        return TYPE;
    }
}
