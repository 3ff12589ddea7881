// Stand-in for Minecraft's net.minecraft.world.level.levelgen.structure.Structure; see README.
package net.minecraft.world.level.levelgen.structure;

// A kind of structure (an entry of the structure registry); placed ones are StructureStarts.
public class Structure {
}
