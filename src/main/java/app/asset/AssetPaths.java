/*
 * Holds resource paths under /bin as mutable static strings, plus one helper that opens a resource
 * through GraphicsUtil and reads its text lines until a closing html tag or the end of input.
 */
package app.asset;

import com.classic.game.core.GraphicsUtil;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.InputStreamReader;

public final class AssetPaths {
    /**
     * Directory prefixes end with a slash, so a file name can be appended directly.
     */
    public static String splitDir = "/bin/split/";
    public static String scriptDir = "/bin/Script/";
    public static int defaultIndex = 0;
    public static String animationFile = "/bin/ani/animation.bin";
    public static String choiceFile = "/bin/ani/choice.bin";
    public static String configFile = "/bin/ani/config.bin";
    public static String cssFile = "/bin/ani/CSS.bin";
    public static String flyerFile = "/bin/ani/flyer.bin";
    public static String gameDataFile = "/bin/ani/gameData.bin";
    public static String keyArrayFile = "/bin/ani/keyArray.bin";
    public static String mapFile = "/bin/ani/map.bin";
    public static String questVarFile = "/bin/ani/questvar.bin";
    public static String resFile = "/bin/ani/res.bin";
    public static String scenesFile = "/bin/ani/scenes.bin";
    public static String scriptFile = "/bin/ani/script.bin";
    public static String stringFile = "/bin/ani/string.bin";
    public static String uiFormFile = "/bin/ani/uiform.bin";
    public static String uiResFile = "/bin/ani/uires.bin";

    // Reads lines until the end of input or a closing html tag; the lines are discarded.
    public static void skipToHtmlEnd() {
        // Try-with-resources closes both the data stream and the reader when the loop ends or an
        // exception is thrown.
        try (DataInputStream inputStream = GraphicsUtil.openDataStream("/bin/ani/reName");
             BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream))) {
            while (true) {
                String line = reader.readLine();
                // A null line means end of input; upper-case and lower-case closing tags are
                // checked separately because indexOf is case-sensitive.
                if (line != null && line.indexOf("</HTML>") == -1) {
                    if (line.indexOf("</html>") != -1) break;
                } else {
                    break;
                }
            }
        } catch (Exception e) {
            // Any exception is printed and the method then returns normally.
            e.printStackTrace();
        }
    }
}
