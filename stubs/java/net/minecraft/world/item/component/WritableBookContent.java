// Stand-in for Minecraft's net.minecraft.world.item.component.WritableBookContent; see README.
package net.minecraft.world.item.component;

import java.util.List;

import net.minecraft.server.network.Filterable;

/** The pages of a book and quill. */
public record WritableBookContent(List<Filterable<String>> pages) {
}
