// Stand-in for NeoForge's net.neoforged.neoforge.client.event.RenderLevelStageEvent; see README.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;
import org.joml.Matrix4f;

// Posted by the game renderer at each stage of drawing the level (main target bound).
public class RenderLevelStageEvent extends Event {
    private final Stage stage;
    private final Matrix4f projectionMatrix;

    public RenderLevelStageEvent(Stage stage, Matrix4f projectionMatrix) {
        this.stage = stage;
        this.projectionMatrix = projectionMatrix;
    }

    public Stage getStage() {
        return stage;
    }

    public Matrix4f getProjectionMatrix() {
        return projectionMatrix;
    }

    public static final class Stage {
        // After everything in the level has been drawn, before the hand.
        public static final Stage AFTER_LEVEL = new Stage("after_level");
        private final String name;

        private Stage(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
