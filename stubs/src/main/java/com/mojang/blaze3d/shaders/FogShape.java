/* Stand-in of FogShape for running the mod outside the game. */
package com.mojang.blaze3d.shaders;

public enum FogShape {
    SPHERE,
    CYLINDER
}
