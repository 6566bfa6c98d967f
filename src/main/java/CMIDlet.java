/*
 * MIDlet entry point: the constructor stores the instance statically, startApp shows one shared
 * canvas, and destroyApp notifies the platform, then clears both statics.
 */
import com.classic.game.core.GameCanvas;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class CMIDlet extends MIDlet {
    public static GameCanvas canvas;
    public static CMIDlet midlet;

    public CMIDlet() {
        midlet = this;
    }

    @Override
    public void destroyApp(boolean unconditional) {
        midlet.notifyDestroyed();
        midlet = null;
        canvas = null;
    }

    @Override
    public void pauseApp() {
    }

    @Override
    public void startApp() {
        // Resuming after a pause reuses the existing canvas instead of building a new one.
        if (canvas == null) {
            canvas = new GameCanvas(this);
        }
        Display.getDisplay(midlet).setCurrent(canvas);
    }
}
