/* Stand-in of VertexFormat for running the mod outside the game: the element names of a vertex, in order. */
package com.mojang.blaze3d.vertex;

import java.util.List;

public class VertexFormat {
    final List<String> elements;

    public VertexFormat(List<String> elements) {
        this.elements = List.copyOf(elements);
    }

    public enum Mode {
        QUADS(4);

        final int primitiveLength;

        Mode(int primitiveLength) {
            this.primitiveLength = primitiveLength;
        }
    }
}
