// Stand-in for Minecraft's RenderPipeline.
package com.mojang.blaze3d.pipeline;

/** Names how something is drawn; the stand-in draws textured GUI quads only. */
public record RenderPipeline(String location) {}
