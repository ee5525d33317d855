/* Stand-in of Minecraft's EntityDataSerializers for running the mod outside the game: the ones the mod names. */
package net.minecraft.network.syncher;

public final class EntityDataSerializers {
    private EntityDataSerializers() {}

    public static final EntityDataSerializer<Integer> f_135028_ = new EntityDataSerializer<>() {}; // INT

    public static final EntityDataSerializer<String> f_135030_ = new EntityDataSerializer<>() {}; // STRING
}
