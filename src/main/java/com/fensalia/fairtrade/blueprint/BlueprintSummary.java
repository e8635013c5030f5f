/*
 * Packs one blueprint's identity, maker, profession, icon, tier, size, block count, material list,
 * ownership flag and optional workstation position into a single record that the codec below
 * carries from server to client.
 */
package com.fensalia.fairtrade.blueprint;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

/** A blueprint as sent to the client: what it is and what it asks for. */
public record BlueprintSummary(
		Identifier id,
		String name,
		String author,
		Optional<Identifier> profession,
		ItemStack icon,
		int tier,
		Vec3i size,
		int blocks,
		List<BlueprintMaterials.Material> materials,
		boolean own,
		Optional<BlockPos> workstation
) {
	/**
	 * Fields are written and read positionally in this pair order, which matches the record's
	 * components, so reordering one without the other breaks decoding. Each optional goes as a
	 * presence flag followed by its value.
	 */
	public static final StreamCodec<RegistryFriendlyByteBuf, BlueprintSummary> STREAM_CODEC = StreamCodec.composite(
			Identifier.STREAM_CODEC, BlueprintSummary::id,
			ByteBufCodecs.STRING_UTF8, BlueprintSummary::name,
			ByteBufCodecs.STRING_UTF8, BlueprintSummary::author,
			ByteBufCodecs.optional(Identifier.STREAM_CODEC), BlueprintSummary::profession,
			ItemStack.STREAM_CODEC, BlueprintSummary::icon,
			ByteBufCodecs.VAR_INT, BlueprintSummary::tier,
			Vec3i.STREAM_CODEC, BlueprintSummary::size,
			ByteBufCodecs.VAR_INT, BlueprintSummary::blocks,
			BlueprintMaterials.Material.STREAM_CODEC.apply(ByteBufCodecs.list()), BlueprintSummary::materials,
			ByteBufCodecs.BOOL, BlueprintSummary::own,
			ByteBufCodecs.optional(BlockPos.STREAM_CODEC), BlueprintSummary::workstation,
			BlueprintSummary::new);
}
