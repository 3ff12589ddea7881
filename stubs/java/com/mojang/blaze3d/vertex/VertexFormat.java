// Stand-in for Minecraft's com.mojang.blaze3d.vertex.VertexFormat; see README.
package com.mojang.blaze3d.vertex;

import java.util.List;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;

/** An ordered list of vertex attributes; element i is bound to attribute location i. */
public class VertexFormat {
    /** One attribute: its shader name, GL component type, component count and whether it is normalized. */
    public record Element(String name, int glType, int count, boolean normalized, int bytes) {
        static final Element POSITION = new Element("Position", GL11.GL_FLOAT, 3, false, 12);
        static final Element COLOR = new Element("Color", GL11.GL_UNSIGNED_BYTE, 4, true, 4);
        static final Element UV0 = new Element("UV0", GL11.GL_FLOAT, 2, false, 8);
        static final Element UV1 = new Element("UV1", GL11.GL_SHORT, 2, false, 4);
        static final Element UV2 = new Element("UV2", GL11.GL_SHORT, 2, false, 4);
        static final Element NORMAL = new Element("Normal", GL11.GL_BYTE, 3, true, 4);
    }

    private final List<Element> elements;
    private final int[] offsets;
    private final int vertexSize;

    VertexFormat(Element... elements) {
        this.elements = List.of(elements);
        offsets = new int[elements.length];
        int size = 0;
        for (int i = 0; i < elements.length; i++) {
            offsets[i] = size;
            size += elements[i].bytes();
        }
        vertexSize = size;
    }

    public List<String> getElementAttributeNames() {
        return elements.stream().map(Element::name).toList();
    }

    public int getVertexSize() {
        return vertexSize;
    }

    /** Byte offset of the named element in a vertex, or -1 when the format lacks it. */
    int offset(Element element) {
        int index = elements.indexOf(element);
        return index < 0 ? -1 : offsets[index];
    }

    /** Points attribute locations 0..n-1 of the bound VAO at the bound array buffer. */
    void setupAttributes() {
        for (int i = 0; i < elements.size(); i++) {
            Element e = elements.get(i);
            GL20.glEnableVertexAttribArray(i);
            if (e.glType() == GL11.GL_SHORT)
                GL30.glVertexAttribIPointer(i, e.count(), e.glType(), vertexSize, offsets[i]);
            else
                GL20.glVertexAttribPointer(i, e.count(), e.glType(), e.normalized(), vertexSize, offsets[i]);
        }
    }

    @Override
    public String toString() {
        return "VertexFormat" + getElementAttributeNames();
    }

    public enum Mode {
        LINES(GL11.GL_LINES), DEBUG_LINES(GL11.GL_LINES), TRIANGLES(GL11.GL_TRIANGLES),
        /** Drawn as two triangles per quad through an index buffer. */
        QUADS(GL11.GL_TRIANGLES);

        public final int asGLMode;

        Mode(int asGLMode) {
            this.asGLMode = asGLMode;
        }
    }
}
