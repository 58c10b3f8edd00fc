/** Stand-in for Minecraft 1.21.1 TypeFilter: narrows a base type to a sub-type. */
package net.minecraft;

public interface TypeFilter<B, T extends B> {
    T downcast(B obj);

    Class<? extends B> getBaseClass();
}
