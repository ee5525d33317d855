/* Stand-in of the Camera for running the mod outside the game: first person at the player's eyes. */
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class Camera {
    private Vec3 position = new Vec3(0.0, 0.0, 0.0);
    private float xRot;
    private float yRot;

    /** Puts the camera at the entity's eyes, looking where it looks. */
    void setup(Entity entity) {
        this.position = entity.m_20182_().m_82520_(0.0, entity.m_20192_(), 0.0);
        this.xRot = entity.m_146909_();
        this.yRot = entity.m_146908_();
    }

    public Vec3 m_90583_() {
        return position;
    }

    public float m_90589_() {
        return xRot;
    }

    public float m_90590_() {
        return yRot;
    }
}
