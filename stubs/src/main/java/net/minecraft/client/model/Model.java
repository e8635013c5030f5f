// Stand-in for Minecraft's Model.
package net.minecraft.client.model;

/** A model drawn from a render state of type S. */
public abstract class Model<S> {
}
