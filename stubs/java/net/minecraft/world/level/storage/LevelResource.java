// Stand-in for Minecraft's net.minecraft.world.level.storage.LevelResource; see README.
package net.minecraft.world.level.storage;

// A file or folder inside the world folder.
public class LevelResource {
    public static final LevelResource ROOT = new LevelResource(".");

    private final String id;

    private LevelResource(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    @Override
    public String toString() {
        return "/" + id;
    }
}
