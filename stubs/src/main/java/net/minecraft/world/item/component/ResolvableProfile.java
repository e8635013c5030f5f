// Stand-in for Minecraft's ResolvableProfile.
package net.minecraft.world.item.component;

import com.mojang.authlib.GameProfile;

/** A player head's profile, here always resolved. */
public record ResolvableProfile(GameProfile profile) {
    public static ResolvableProfile createResolved(GameProfile profile) { return new ResolvableProfile(profile); }
}
