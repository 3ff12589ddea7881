// Stand-in for Minecraft's net.minecraft.server.packs.resources.ResourceManager; see README.
package net.minecraft.server.packs.resources;

import java.net.URL;
import java.util.Optional;

public interface ResourceManager extends ResourceProvider {
    /** The client's resources: assets/<namespace>/<path> on the class path (the mod's and the stand-in's). */
    ResourceManager ASSETS = location -> {
        URL url = ResourceManager.class.getClassLoader()
                .getResource("assets/" + location.getNamespace() + "/" + location.getPath());
        return Optional.ofNullable(url).map(Resource::new);
    };
}
