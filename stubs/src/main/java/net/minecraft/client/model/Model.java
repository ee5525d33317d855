/* Stand-in of Model for running the mod outside the game. */
package net.minecraft.client.model;

public abstract class Model {
}
