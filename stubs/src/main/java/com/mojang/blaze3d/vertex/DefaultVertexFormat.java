/* Stand-in of DefaultVertexFormat for running the mod outside the game: the vertex formats the mod names. */
package com.mojang.blaze3d.vertex;

import java.util.List;

public class DefaultVertexFormat {
    /** POSITION_TEX_COLOR. */
    public static final VertexFormat f_85819_ = new VertexFormat(List.of("Position", "UV0", "Color"));
}
