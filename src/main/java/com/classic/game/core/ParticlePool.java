package com.classic.game.core;

import javax.microedition.lcdui.Graphics;

/**
 * Small coloured dots in world coordinates. GameCanvas updates them after the bullets and draws
 * them over the bullets; each frees its slot when its life runs out.
 */
public final class ParticlePool {
    public static Particle[] particles = new Particle[300];

    /**
     * Puts a particle into the first free slot from the top, or returns null when all are taken.
     */
    public static Particle add(int x, int y, int speedX, int speedY, int life, int color) {
        for (int i = particles.length - 1; i >= 0; i--) {
            if (particles[i] == null) {
                Particle particle = new Particle();
                particle.x = x;
                particle.y = y;
                particle.speedX = speedX;
                particle.speedY = speedY;
                particle.life = life;
                particle.color = color;
                particle.slot = i;
                particles[i] = particle;
                return particle;
            }
        }
        return null;
    }

    public static final class Particle {
        public int x;
        public int y;
        public int speedX;
        public int speedY;
        public int life;
        public int color;
        public int slot;

        public void update() {
            x += speedX;
            y += speedY;
            if (--life <= 0) {
                particles[slot] = null;
            }
        }

        public void draw(Graphics g) {
            g.setColor(color);
            g.fillRect(x - GameCanvas.cameraX - 1, y - GameCanvas.cameraY - 1, 3, 3);
        }
    }
}
