// Stand-in for NeoForge's net.neoforged.neoforge.client.model.data.ModelData; see README.
package net.neoforged.neoforge.client.model.data;

/** Extra per-block model data; the stand-in's models use none. */
public final class ModelData {
    public static final ModelData EMPTY = new ModelData();

    private ModelData() {
    }
}
