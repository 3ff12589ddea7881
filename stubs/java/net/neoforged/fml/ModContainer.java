// Stand-in for NeoForge's (FML) net.neoforged.fml.ModContainer; see README.
package net.neoforged.fml;

public class ModContainer {
}
