// Stand-in for Minecraft's com.mojang.blaze3d.vertex.DefaultVertexFormat; see README.
package com.mojang.blaze3d.vertex;

import com.mojang.blaze3d.vertex.VertexFormat.Element;

/**
 * Holds only four of Minecraft's default formats.
 */
public final class DefaultVertexFormat {
    public static final VertexFormat NEW_ENTITY = new VertexFormat(Element.POSITION, Element.COLOR, Element.UV0, Element.UV1, Element.UV2, Element.NORMAL);
    public static final VertexFormat POSITION_COLOR = new VertexFormat(Element.POSITION, Element.COLOR);
    public static final VertexFormat POSITION_TEX = new VertexFormat(Element.POSITION, Element.UV0);
    public static final VertexFormat POSITION_TEX_COLOR = new VertexFormat(Element.POSITION, Element.UV0, Element.COLOR);

    private DefaultVertexFormat() {
    }
}
