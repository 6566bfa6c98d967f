package com.classic.game.core;

/**
 * Runs GameCanvas.loadStep while the game is in the loading state 2, one step with a short
 * sleep before each, until the step that starts the level (99) has run. paint in state 2 only
 * shows the progress and enters the stage. setState starts the thread before it sets gameState
 * to 2, so the first sleep comes before the first test.
 */
public final class LoaderThread extends Thread {

    @Override
    public void run() {
        try {
            do {
                Thread.sleep(20L);
            } while (GameCanvas.gameState == 2 && GameCanvas.loadStep() != 99);
        } catch (Exception ex) {
            Logger.error("LoaderThread >> " + ex);
            ex.printStackTrace();
        }
    }
}
