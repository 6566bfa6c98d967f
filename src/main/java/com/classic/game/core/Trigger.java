package com.classic.game.core;

/**
 * Stage kinds 100, 103 and 104: an invisible line that acts once while it is updated, i.e. while
 * flag 4 is set or its active box is on screen. params[0] 0 ends the level (the player climbs off
 * the screen), 1 starts the stage's story script (state 8). It is removed afterwards. A
 * non-negative params[2] links an actor, as for the monsters: the trigger waits until the linked
 * actor's health is gone.
 */
public final class Trigger extends ActorController {
    @Override
    public final boolean update() {
        if (super.update()) {
            return true;
        }
        if (this.params[2] >= 0 && GameCanvas.actors[this.params[2]].stats[0] > 0) {
            return true;
        }
        switch (this.params[0]) {
            case 0:
                GameCanvas.exitingStage = true;
                break;
            case 1:
                GameCanvas.setState((byte) 8);
                break;
        }
        this.finishAction();
        return true;
    }
}
