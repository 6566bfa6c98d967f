package com.classic.game.core;

/**
 * Stage kinds 100, 103 and 104: an invisible line that acts once while it is updated, i.e. while
 * flag 4 is set or its active box is on screen. params[0] 0 ends the level (the player climbs off
 * the screen), 1 starts the stage's story script (state 8), 2 shows tutorial hint params[1] (4 to
 * 7, 7 the last), which waits on its button, once the hint before it has been pressed, as long as
 * the tutorial is not done. It is removed afterwards. A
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
            case 2:
                if (!BattleUnit.tutorialDone) {
                    if (GameCanvas.tutorialActive || GameCanvas.tutorialIndex != this.params[1] - 1) {
                        return true;
                    }
                    GameCanvas.tutorialButtonHit = false;
                    GameCanvas.tutorialLastHint = this.params[1] == 7;
                    GameCanvas.tutorialActive = true;
                }
                break;
        }
        this.finishAction();
        return true;
    }
}
