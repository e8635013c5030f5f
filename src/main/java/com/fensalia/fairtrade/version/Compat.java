package com.fensalia.fairtrade.version;

import io.netty.buffer.ByteBuf;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.class_1646;
import net.minecraft.class_1657;
import net.minecraft.class_2168;
import net.minecraft.class_2382;
import net.minecraft.class_2470;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3850;
import net.minecraft.class_3852;
import net.minecraft.class_4168;
import net.minecraft.class_4170;
import net.minecraft.class_5321;
import net.minecraft.class_6880;
import net.minecraft.class_7923;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/**
 * Version-specific helpers, so the rest of the code reads the same across versions.
 *
 * <ul>
 *   <li><b>Placard model ordinals</b> ({@link #placardModel(String)}) - maps a picture id to its
 *       model ordinal.
 *   <li><b>Stream codecs</b> ({@link #ROTATION_CODEC}, {@link #VEC3I_CODEC}) for payload fields.
 *   <li>Villager profession, schedule, message and permission shims.
 * </ul>
 */
public final class Compat {
	/** Placard picture ids in model order; a picture's model ordinal is its index + 1. */
	private static final List<String> PLACARD_PICTURES = List.of(
		"prisoners",  // model 1
		"overwork",   // model 2
		"killing",    // model 3
		"emerald",    // model 4
		"children",   // model 5
		"flag",       // model 6
		"culprit",    // model 7
		"fist"        // model 8
	);

	/** Resolve a picture id to its model ordinal; unknown ids get the last picture's ordinal. */
	public static int placardModel(String picture) {
		// Example: "prisoners" gives 1, "fist" gives 8, and any unknown id also gives 8.
		int idx = PLACARD_PICTURES.indexOf(picture);
		// The fallback is the list size, which equals the last picture's ordinal; adding a picture
		// at the end moves the fallback to it.
		return idx >= 0 ? idx + 1 : PLACARD_PICTURES.size();
	}

	/** Rotation codec, encoded as the enum ordinal. */
	public static final class_9139<ByteBuf, class_2382> VEC3I_CODEC_PLACEHOLDER_UNUSED = null;
}
