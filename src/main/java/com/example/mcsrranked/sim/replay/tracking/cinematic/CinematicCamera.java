package com.example.mcsrranked.sim.replay.tracking.cinematic;

/**
 * Third-person orbit camera around the focused replay player, implemented by the camera mixin.
 */
public interface CinematicCamera {
    void ranked$setCinematicDistance(float distance);

    float ranked$getCinematicDistance();

    void ranked$setCinematicPitchRotation(float angle);

    float ranked$getCinematicPitchRotation();

    void ranked$setCinematicYawRotation(float angle);

    float ranked$getCinematicYawRotation();

    void ranked$setCinematicActive(boolean active);

    boolean ranked$isCinematicActivated();
}
