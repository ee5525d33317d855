/* Stand-in of BufferBuilder for running the mod outside the game: collects whole vertices of one batch, draws nothing. */
package com.mojang.blaze3d.vertex;

import java.util.LinkedHashSet;
import java.util.Set;

public class BufferBuilder implements VertexConsumer {
    private boolean building;
    private VertexFormat.Mode mode;
    private VertexFormat format;
    private final Set<String> current = new LinkedHashSet<>();
    private int vertices;

    public void m_166779_(VertexFormat.Mode mode, VertexFormat format) {
        if (building) throw new IllegalStateException("Already building!");
        this.building = true;
        this.mode = mode;
        this.format = format;
        this.vertices = 0;
        this.current.clear();
    }

    /**
     * Coordinates are ignored; only the element name is recorded, while the game's builder writes
     * the values into its buffer.
     */
    @Override
    public VertexConsumer m_5483_(double x, double y, double z) {
        return put("Position");
    }

    @Override
    public VertexConsumer m_7421_(float u, float v) {
        return put("UV0");
    }

    @Override
    public VertexConsumer m_85950_(float red, float green, float blue, float alpha) {
        return put("Color");
    }

    @Override
    public void m_5752_() {
        if (!building) throw new IllegalStateException("Not building!");
        if (!current.equals(new LinkedHashSet<>(format.elements))) {
            throw new IllegalStateException("Vertex has " + current + ", format wants " + format.elements);
        }
        current.clear();
        vertices++;
    }

    private VertexConsumer put(String element) {
        if (!building) throw new IllegalStateException("Not building!");
        if (!format.elements.contains(element)) {
            throw new IllegalStateException(element + " is not in the format " + format.elements);
        }
        current.add(element);
        return this;
    }

    /** Ends the batch; returns how many whole vertices it held. */
    int finish() {
        if (!building) throw new IllegalStateException("Not building!");
        if (!current.isEmpty()) throw new IllegalStateException("Unfinished vertex " + current);
        if (vertices % mode.primitiveLength != 0) {
            throw new IllegalStateException(vertices + " vertices do not make whole " + mode);
        }
        building = false;
        return vertices;
    }
}
