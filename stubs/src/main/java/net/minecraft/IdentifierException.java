// Stand-in for Minecraft's IdentifierException.
package net.minecraft;

/** Thrown when text is not a valid identifier. */
public class IdentifierException extends RuntimeException {
    public IdentifierException(String message) {
        super(message);
    }
}
