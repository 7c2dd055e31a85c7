/*
 * Stand-in for a particle effects library (a renderer): it keeps the emitter's settings and where
 * it emits, and draws nothing.
 */
package com.effects.particles;

import android.app.Activity;

public class ParticleEmitter {

    public int emitX, emitY;
    public boolean emitting;

    public ParticleEmitter(Activity activity, int maxParticles, int drawableRes, long timeToLive) {
    }

    public ParticleEmitter setAcceleration(float value, int angle) {
        return this;
    }

    public ParticleEmitter setScaleRange(float min, float max) {
        return this;
    }

    public ParticleEmitter setFadeOut(long millis) {
        return this;
    }

    public ParticleEmitter setRotationSpeedRange(float min, float max) {
        return this;
    }

    public ParticleEmitter setSpeedRange(float min, float max, int minAngle, int maxAngle) {
        return this;
    }

    public void emit(int x, int y, int particlesPerSecond, int emittingTime) {
        emitX = x;
        emitY = y;
        emitting = true;
    }

    public void stopEmitting() {
        emitting = false;
    }
}
