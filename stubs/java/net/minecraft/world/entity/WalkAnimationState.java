// Stand-in for Minecraft's net.minecraft.world.entity.WalkAnimationState; see README.
package net.minecraft.world.entity;

// Limb swing: speed eases toward the movement each tick and position accumulates it.
public class WalkAnimationState {
    private float speedOld, speed, position;

    public void update(float movement, float multiplier) {
        speedOld = speed;
        speed += (movement - speed) * multiplier;
        position += speed;
    }

    public float speed(float partialTick) { return speedOld + (speed - speedOld) * partialTick; }

    public float position() { return position; }

    public float position(float partialTick) { return position - speed * (1.0F - partialTick); }
}
