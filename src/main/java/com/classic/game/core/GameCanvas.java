/*
 * Runs the game as one canvas whose run loop repaints every frameDelay milliseconds, so paint both
 * advances and draws the current gameState. setState frees what the state being left holds and
 * prepares the next one. State 15 suspends sound, and the menu, play, story and pause states skip
 * their teardown when entering it and their setup when returning from it. A stage starts through
 * startLevel or goToStage, which lead through loadStage to loading state 2; loadStep advances
 * loadProgress one step per call, and paint calls enterStage once the finishing animation ends,
 * which enters play state 3. Each play frame, updateActors rebuilds the update and draw lists from
 * the actors table, runActors and updateBullets advance the world, scrollCamera moves the view and
 * drawWorld paints it back to front. Nearly all state is static and shared with GameMenu,
 * BattleUnit, StoryScene and Input, and the touch and key callbacks either feed Input bit masks or
 * move the player directly.
 */
package com.classic.game.core;

import android.content.Context;
import android.media.AudioManager;

import app.asset.AssetPaths;
import app.reward.RewardGrant;
import com.classic.AirRain.Alien.JoyYiCaiLibActivity;
import com.engine.sound.SoundIds;
import com.engine.sound.SoundManager;
import com.engine.sound.SoundVolume;
import com.hlsdk.HualeFacade;
import com.hlsdk.ad.IAd;

import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class GameCanvas extends Canvas implements Runnable {
    /**
     * Screen-space point the player is steered toward when followTouch and touchFollowActive are
     * both set. It is written only in play state 3: by pointerPressed for taps with y between 60
     * and 355, and by pointerDragged for y between 60 and 635.
     */
    public static int touchTargetX;
    public static int touchTargetY;
    /**
     * Set by play-state taps that reach the button handler, which are those outside the y band 60
     * to 355; until then the touch-follow step in paint leaves the player where it is.
     */
    public static boolean touchFollowActive;
    /**
     * Tutorial progress. Steps 0 to 3 are timed hints that paint advances; later steps wait for
     * the highlighted button. enterStage resets it to 0 on stage 0.
     */
    public static int tutorialStep;
    /**
     * When set, the tutorial shows hint 7 and ends as soon as the highlighted button is hit, which
     * also sets BattleUnit.tutorialDone.
     */
    public static boolean tutorialLastHint;
    public static boolean tutorialActive;
    public static Image screenImage;
    public static Image storyOverlayImage;
    /**
     * Frames spent in splash state 0; the second image takes over at 30 and the menu follows after
     * 60.
     */
    public static int splashTick;
    public static MIDlet midlet;
    public static Image skipImage;
    public static short stateCounter;
    public static Image menuBackground;
    public static short dialogBoxPos;
    public static short dialogExtra;
    public static short dialogTextId;
    public static ActorController dialogActor;
    /**
     * Box of the current dialog or choice list in screen pixels as {x, y, width, height}. State 9
     * fetches it again from GameMenu.dialogRect every frame, and setState(13) builds it for the
     * choice list.
     */
    public static short[] dialogRect;
    public static int scrollSpeed;
    /**
     * World coordinates of the screen's top-left corner. Actors and world-space animations are
     * drawn at their position minus these, and screenRect is derived from them.
     */
    public static int cameraX;
    public static int cameraY;
    /**
     * cameraX + 192, the horizontal middle of the 384 px wide screen; the wake-up checks in
     * updateActors accept actors within 308 px of it on either side.
     */
    public static int cameraCenterX;
    /**
     * cameraY + 160, and cameraMidY below is cameraY + 320; updateCamera recomputes both whenever
     * the camera moves.
     */
    public static int cameraQuarterY;
    public static int cameraMidY;
    public static ActorController focusActor;
    /**
     * The hero built by startLevel and dropped by releaseStage. The play and result states, the
     * drag handler in states 3, 8 and 9, and the map wrap in updateCamera use it directly, so it
     * must be set while those run.
     */
    public static BattleUnit player;
    public static byte playerType;
    public static byte followerType;
    /**
     * Destination that transition state 12 passes to goToStage on its eighth frame.
     */
    public static byte pendingStage;
    public static short pendingX;
    public static short pendingY;
    public static byte pendingFlag;
    /**
     * Tells enterStage how much story state to reset. 0 (set by startLevel) clears every story
     * variable whose kind is nonzero and every event state. 2 (set by goToStage) moves the player
     * to the entry point and then, like 1, clears only the kind-2 variables.
     */
    public static byte dirtyState;
    public static Image spareImage;
    /**
     * Frame counters for BattleUnit.timedBuff and BattleUnit.timedBoost; paint resets each one
     * when its buff expires.
     */
    public static int firstBuffTimer;
    public static int secondBuffTimer;
    /**
     * Random drops: spawnTick counts play frames, and once it passes spawnDelay a drop actor
     * appears at the top of the screen. The next delay is then drawn between spawnLevel * 50 and
     * (spawnLevel + 1) * 50, for example between 100 and 150 for spawnLevel 2. This field keeps
     * the camera top at the moment of the last drop.
     */
    public static int lastSpawnY;
    public static int spawnTick;
    public static int spawnDelay;
    public static int spawnLevel;
    public static int levelCounter;
    /**
     * Dialog styles 0 and 1 get the typewriter reveal, the paging and the box in state 9; other
     * values show only the running world.
     */
    public static short dialogType;
    public static short dialogActorId;
    public static boolean startPressed;
    public static short resultStep;
    public static boolean followTouch;
    private static int enterX;
    public static short lastCreatedSlot;
    /**
     * Actor table indexed by slot. Slots below level.frameCount hold the level's own actors and
     * are never freed by updateActors, while createActor hands out slots from frameCount upward.
     * releaseStage and the end of run drop the whole table.
     */
    public static ActorController[] actors;
    /**
     * Number of valid entries in updateList, and drawCount below in drawList; updateActors
     * rebuilds both from zero each time it runs.
     */
    public static short updateCount;
    public static short drawCount;
    public static String[] choiceOptions;
    public static byte choiceId;
    public static int choiceCursor;
    /**
     * One frame counter pair for each of the first five icons a dialog page draws.
     */
    public static byte[][] dialogIconFrames = new byte[5][2];
    private static int enterY;
    private static byte enterFlag;
    private static Image splashImage;
    private static Image secondSplashImage;
    private static Image shownSplashImage;
    private static String dialogString;
    private static int dialogSignCount;
    /**
     * Dialog signs as flat triples of text position, sign type and argument; dialogSignCount is
     * the array length divided by 3.
     */
    private static short[] dialogSigns;
    private static int dialogColor;
    /**
     * Text colour in effect when drawDialogText finished. The next page starts with it, so a
     * colour sign keeps acting across a page break.
     */
    private static int savedColor;
    /**
     * Index window into dialogString, and into choiceTitle in state 13, for the current page.
     * drawDialogText lowers dialogEnd to the first character that no longer fits, and the next
     * page starts there.
     */
    private static int dialogStart;
    private static int dialogEnd;
    /**
     * Loading progress shown as a percentage. loadStep runs the step equal to its value and then
     * increments it, and paint state 2 clamps it at 100 and sets it to 101 once the finishing
     * animation may end.
     */
    static short loadProgress;
    private static String choiceTitle;
    /**
     * Keeps the run loop going. closeMessage clears it for message actions 7 and 8, after which
     * run releases everything and destroys the MIDlet.
     */
    public static boolean running;
    /**
     * Reset to 0 by setState; states 12 and 16 time their steps by it, and the dialog reveals a
     * character on its even values.
     */
    public static int stateFrame;
    public static byte previousState;
    /**
     * Current state, read by paint, the input callbacks and setState; previousState holds the
     * state before the last setState call.
     */
    public static byte gameState;
    public static byte prevStageId;
    /**
     * Stage being loaded or played. It indexes GameData.segmentIndices; values below 8 are scored
     * with levelStars, and 8 to 13 also write GameMenu.bossStars[stageId - 8].
     */
    public static byte stageId;
    /**
     * fpsCounter counts frames in the current one-second window, and fpsValue holds the count from
     * the last full window.
     */
    public static int fpsCounter;
    public static int fpsValue;
    public static Image overlayImage;
    public static int tutorialTick;
    public static boolean tutorialTapped;
    public static byte targetFps = 50;
    /**
     * Frame budget in milliseconds for run; 50 ms gives about 20 frames a second while a frame's
     * work fits in it.
     */
    public static byte frameDelay = 50;
    private static byte[] tempBytes = new byte[2];
    public static Stage level = null;
    public static StoryScene storyScene = null;
    public static Image pauseImage = null;
    public static Image pauseHintImage = null;
    public static GameCanvas instance = null;
    /**
     * Milliseconds of work in the last frame, measured from its start to the end of
     * serviceRepaints, with the sleep excluded.
     */
    public static long lastFrameMs = 0L;
    /**
     * Starts at 0, so the first loop pass finds the window expired, publishes fpsValue 0 and opens
     * a real window.
     */
    public static long fpsWindowStart = 0L;
    /**
     * Hint images indexed by tutorialIndex. They are filled while the tutorial shows and nulled by
     * unloadTutorialImages.
     */
    public static Image[] tutorialImages = new Image[8];
    /**
     * Hint on screen. 0 to 3 are timed hints; 4 to 7 point at a HUD button and also index
     * TUTORIAL_BUTTONS at tutorialIndex - 4. It indexes screenPos and tutorialImages too.
     */
    public static int tutorialIndex = 0;
    /**
     * Set by hideNotify while the loop runs. paint then shows only the pause screen until key bit
     * 8192 arrives, which pointerPressed sends for a tap while paused.
     */
    public static boolean paused = false;
    public static boolean spareFlagA = false;
    public static boolean spareFlagB = false;
    public static boolean spareFlagC = false;
    /**
     * Largest step per frame, in pixels, that the touch-follow code moves the player along each
     * axis.
     */
    public static int followStepX = 15;
    public static int followStepY = 15;
    /**
     * Last drag point, or -1 while no drag is in progress. The first pointerDragged after a
     * release only records the point, and pointerReleased resets both values.
     */
    public static int touchX = -1;
    public static int touchY = -1;
    public static boolean stageFailed = false;
    /**
     * Indexed by tutorialIndex - 4. Each pair is the group and item passed to LevelData.getBounds.
     */
    public static final short[][][] TUTORIAL_BUTTONS = {{{8, 10}}, {{8, 9}}, {{8, 9}}, {{8, 11}}};
    /**
     * Set by hitButton when the highlighted tutorial button is tapped; paint reads it to end the
     * current hint.
     */
    public static boolean tutorialButtonHit = false;
    /**
     * BattleUnit.maxLevel for each selectable fighter, indexed by GameMenu.selectedFighter.
     */
    public static int[] maxLevels = {2, 5, 8};
    static int spareCounter = 0;
    public static byte loadIndex = 0;
    public static short[] spareRect = new short[4];
    /**
     * Nine entries; the menu touch handler uses the length to loop over the buttons at
     * LevelData.getBounds(0, i + 4).
     */
    public static final String[] MENU_LABELS = {"开始游戏", "Boss模式", "帮组关于", "英雄榜", "更多游戏", "成就", "设置", "退出", "free"};
    /**
     * Highlighted main-menu item, 0 to 8. The same index picks the button object drawn in mode 0
     * and the action run in paint.
     */
    public static byte menuIndex = 0;
    /**
     * Sub-screen of state 1: -1 is the intro, 0 the main menu and 8 the SignInReward screen. A tap
     * turns -2 into -1.
     */
    public static byte menuMode = -1;
    public static boolean menuFlag = false;
    /**
     * Mode handed to GameMenu.startFade once menuTransition has shown the object at
     * (menuHighlightGroup, menuHighlightItem) for six frames.
     */
    public static byte menuNextMode = -1;
    public static byte menuHighlightGroup = -1;
    public static byte menuHighlightItem = -1;
    public static boolean menuTransition = false;
    public static int menuTransitionTick = 0;
    /**
     * Frame counter pair for each action of page 53, sized from its actionCount when the intro
     * starts.
     */
    private static byte[][] introFrames = null;
    public static byte[] bossPreviewFrame = new byte[2];
    public static byte[] tutorialFrame = new byte[2];
    public static int spareValue = 10;
    public static boolean firstLaunch = true;
    public static boolean spareFlagD = false;
    /**
     * Intro progress: -1 slides the story panels, and 0 and 1 play actions 0 and 1 of page 53 once
     * each.
     */
    public static int introPhase = -1;
    /**
     * Title stage: 1 loops action 2 until a tap, 2 plays action 3 once and then fades on, and -1
     * means done.
     */
    public static int introTitlePhase = 0;
    /**
     * True until the first menu entry, and only that entry plays the intro.
     */
    public static boolean firstMenuEntry = true;
    /**
     * Back-key depth; each menu item that opens a screen adds one.
     */
    public static int menuDepth = 0;
    public static byte spareByte = 0;
    public static Image introPageImage = null;
    public static boolean introSkipped = false;
    public static Image spareImageB = null;
    public static int menuCounter = 0;
    public static Image introPanel1 = null;
    public static Image introPanel2 = null;
    public static Image introPanel3 = null;
    public static Image introPanel4 = null;
    public static Image introCaption1 = null;
    public static Image introCaption2 = null;
    public static Image introCaption3 = null;
    public static Image introCaption4 = null;
    /**
     * Frames the current panel pair has held in place; past 20 the panels slide out.
     */
    public static int introPauseTick = 0;
    /**
     * Element 0 holds the x of each story panel. Panels 1 and 3 start one width left of the screen
     * and slide right; panels 2 and 4 start at x 384 and slide left. Each moves by a tenth of its
     * width per frame.
     */
    public static short[] panel1X = new short[4];
    public static short[] panel2X = new short[4];
    public static short[] panel3X = new short[4];
    public static short[] panel4X = new short[4];
    /**
     * Which panel pair is sliding: 0 for panels 1 and 2, 1 for panels 3 and 4.
     */
    public static int introPair = 0;
    /**
     * Makes the start interstitial show once per menu entry; setState(1) clears it.
     */
    private static boolean startAdShown = false;
    private static boolean spareFlagE = false;
    public static byte[][] spareFrames = {new byte[2], new byte[2], new byte[2], new byte[2], new byte[2], new byte[2],
            new byte[2], new byte[2]};
    public static int spareIntA = 209;
    public static int spareIntB = 0;
    public static int spareIntC = 0;
    /**
     * Parallel leaderboard columns in rank order. Id 8 marks the player's row, which submitScore
     * overwrites and re-sorts.
     */
    public static int[] rankIds = {0, 1, 2, 3, 4, 5, 6, 7, 8};
    public static String[] rankNames = {"Bonnie", "Ashley", "Catherine", "Debbie", "Elizabeth", "Frederica", "Heidi", "Lareina", "ME"};
    public static int[] rankScores = {100000, 90000, 70000, 50000, 30000, 10000, 5000, 1000, 0};
    public static boolean spareFlagF = false;
    /**
     * Earned medals per stage row (stageId % 8) and star. newLevelMedals marks the medals earned
     * for the first time; setState(4) sets both together.
     */
    public static boolean[][] levelMedals = {new boolean[3], new boolean[3], new boolean[3], new boolean[3], new boolean[3],
            new boolean[3], new boolean[3], new boolean[3]};
    public static boolean[][] newLevelMedals = {new boolean[3], new boolean[3], new boolean[3], new boolean[3], new boolean[3],
            new boolean[3], new boolean[3], new boolean[3]};
    public static byte[][] medalFrames = {new byte[2], new byte[2], new byte[2], new byte[2], new byte[2], new byte[2], new byte[2],
            new byte[2], new byte[2], new byte[2], new byte[2], new byte[2], new byte[2], new byte[2], new byte[2],
            new byte[2], new byte[2], new byte[2], new byte[2], new byte[2], new byte[2], new byte[2], new byte[2],
            new byte[2], new byte[2], new byte[2], new byte[2], new byte[2]};
    public static int[] emptyInts = new int[0];
    private static String[] levelCodes = {"001", "002", "003", "004", "005", "001", "007"};
    public static int spareIntD = 0;
    public static Image spareImageC = null;
    public static Image spareImageD = null;
    public static int spareIntE = 3;
    public static Image menuExtraImage = null;
    public static int spareIntF = 0;
    public static int spareIntG = 0;
    public static int spareIntH = 5;
    public static boolean[] spareFlags = new boolean[6];
    public static int[] spareSteps = {30, 40, 50, 60, 70, 80, 90};
    /**
     * Alpha passed to GraphicsUtil.buildShade on the first frame of transition state 12.
     */
    public static short fadeAlpha = 255;
    private static Image loadingImage = null;
    private static byte[] loadingDoneFrame = new byte[2];
    /**
     * Frame counter for the loading animation on page 54; when action 1 brings it back to 0,0,
     * loading ends.
     */
    public static byte[] loadingFrame = new byte[2];
    /**
     * When set, the play state advances only the player's frame and control; other actors,
     * bullets, the camera and the score count-up stop.
     */
    public static boolean playerOnly = false;
    /**
     * Overlay animations that drawWorld draws on top of everything else. Each slot holds one item
     * and its own frame counter pair.
     */
    public static PlayList animList;
    /**
     * Top margin that centres text in an 18 px line: with fontHeight 12 it is (18 - 12) >> 1 = 3.
     */
    public static final byte dialogLineOffset = (byte) (18 - TextRenderer.fontHeight >> 1);
    /**
     * drawDialogText stops applying signs at a position once more than this many icons have been
     * placed.
     */
    public static byte dialogIconLimit = 18;
    /**
     * Frames a fully revealed dialog page has stayed up; at 20 the page turns.
     */
    public static short dialogWaitTick = 0;
    /**
     * Characters revealed so far on the dialog page; it grows by one every second frame.
     */
    public static short dialogVisibleChars = 0;
    /**
     * Gates the text reveal in state 9 and input in state 13. In state 13, paint sets it once
     * drawGrowingFrame reports the frame complete.
     */
    public static boolean dialogReady = false;
    /**
     * Vertical spacing in pixels used by wake rules 3 to 6 in updateActors.
     */
    public static int waveSpacing = 45;
    /**
     * Visible world area as {left, top, right, bottom}, not x, y, width, height. updateCamera
     * rebuilds it, and actors are tested against it for drawing and waking.
     */
    public static int[] screenRect = new int[4];
    /**
     * Wider area: one screen beyond each edge on wrapping maps (types 0 and 1), and half a screen
     * beyond on other types.
     */
    public static int[] extendedRect = new int[4];
    /**
     * World x of the camera on wrapping maps; each wrap adds 608, and enterStage resets it to 128.
     */
    static int scrollOffset = 128;
    /**
     * Wraps done in this stage; type 0 maps allow 2 and type 1 maps allow 3.
     */
    private static int wrapCount = 0;
    public static boolean spareFlagG = false;
    public static short[] spareRectB = new short[4];
    /**
     * Position in updateList where runActors resumes after an actor's update changed gameState; -1
     * means start from 0.
     */
    static int updateResume = -1;
    public static boolean spareFlagH = false;
    /**
     * Page ids of the three heroes, indexed by playerType. They are preloaded once and kept across
     * stage loads.
     */
    public static final byte[] PLAYER_ANIMS = {9, 10, 11};
    public static final byte[] SECONDARY_ANIMS = {1, 2, 0};
    /**
     * Slot numbers collected by updateActors. In one pass, actors beyond the 400th to update or
     * the 300th to draw are left out for that frame. drawList is kept sorted by depth, highest
     * first.
     */
    public static short[] updateList = new short[400];
    public static short[] drawList = new short[300];
    /**
     * Fixed pool of 500 bullet slots, null when free. addBullet fills downward from a start slot,
     * and clearLowerBullets empties only slots 0 to 299.
     */
    public static Bullet[] bullets = new Bullet[500];
    /**
     * Three effect slots. Each effect is an int[] whose entry 0 is its kind, and addScreenEffect
     * keeps at most one effect of each kind.
     */
    public static int[][] screenEffects = new int[3][];
    /**
     * Set when fade-out effect 4 completes; drawWorld then paints the screen black every frame
     * until fade-in effect 5 runs.
     */
    public static boolean screenBlackout = false;
    /**
     * Goes with messageType: -1 means none, 0 a timed note drawn over the state, 1 a modal closed
     * by any key, and 2 a confirm or cancel prompt. messageResult gets 1 for confirm and 0 for
     * cancel, and messageAction picks what closeMessage does.
     */
    public static String messageText = null;
    public static byte messageType = -1;
    public static byte messageResult = -1;
    private static byte messageTick = 0;
    public static short[] messageRect = new short[4];
    public static byte messageAction = -1;
    public static boolean prizeSpun = false;
    public static boolean reelSlowing = false;
    public static short resultTickA = 0;
    public static short resultTickB = 0;
    public static int resultCountA = 0;
    public static int resultCountB = 0;
    public static int resultCountC = 0;
    public static int resultCountD = 0;
    /**
     * Enemies in the stage, set from level.activeCount on entry; the kill star needs 99 % of this
     * count.
     */
    public static short levelEnemyCount = 0;
    public static short levelKills = 0;
    /**
     * Health lost by stage end: the player's stats[1] minus stats[0].
     */
    public static short damageTaken = 0;
    public static int totalKills = 0;
    public static int totalScore = 0;
    public static int levelScore = 0;
    public static int lifetimeScore = 0;
    public static int levelCoins = 0;
    public static int totalCoins = 0;
    /**
     * Stars for the stage just finished: 0 for no damage, 1 for enough kills (stages below 8
     * only), and 2 for ending with stats[0] equal to stats[1]. They are cleared again when the
     * result state is left.
     */
    public static boolean[] levelStars = new boolean[3];
    public static int lastCoins = 0;
    public static int lastKills = 0;
    public static int finalScore = 0;
    public static boolean playerDamaged = false;
    /**
     * While set, play counts deathDelay down each frame and then raises gameOverPending.
     */
    public static boolean deathDelayActive = false;
    public static int deathDelay = 0;
    /**
     * Once set, pointerPressed and pointerDragged ignore play input.
     */
    public static boolean gameOverPending = false;
    public static boolean revived = false;
    public static boolean spareFlagI = false;
    /**
     * Spendable gold, kept between runs; totalCoins only counts what was ever earned.
     */
    public static int gold = 0;
    /**
     * Set with the free-item offer: item buttons then work without stock.
     */
    public static boolean freeItems = false;
    public static boolean offerHandled = false;
    /**
     * While set, the player climbs off the top of the screen and the stage ends.
     */
    public static boolean exitingStage = false;
    public static boolean attackPaused = false;
    public static int shieldFrame = 0;
    public static boolean lowHealthTriggered = false;
    public static boolean lowHealthFlash = false;
    public static boolean lowHealthDone = false;
    public static int hintStep = 0;
    public static boolean bossIntro = false;
    /**
     * Length in frames of the red border that startIntro adds; the border grows over the first
     * half and shrinks over the second.
     */
    public static int bossIntroTimer = 0;
    /**
     * Divides effect lengths given in frames; must not be 0.
     */
    public static int speedDivisor = 4;
    public static short backdropX = 0;
    public static short backdropY = 0;
    /**
     * Screen position of the tutorial pointer animation for each tutorialIndex, 0 to 7.
     */
    public int[][] screenPos = new int[][] {{200, 15}, {180, 40}, {320, 15}, {330, 35}, {348, 570}, {40, 600}, {40, 600}, {112, 600}};

    static {
        // Gives the shared play list 50 item slots and 50 frame-counter slots when PlayList leaves
        // them null. drawWorld indexes both arrays by the same slot number, so they must stay the
        // same length.
        PlayList list = new PlayList();
        if (list.slots == null) {
            list.slots = new short[50][];
        }
        if (list.frameCounters == null) {
            list.frameCounters = new byte[50][];
        }
        animList = list;
    }

    /**
     * Startup runs in a fixed order: game tables from the data file, story scripts, menu images,
     * graphics helpers, saved data, sound and volume, then menu state 1, the text renderer, the
     * common animation pages and the frame thread. The thread starts before instance and
     * storyScene are assigned.
     */
    public GameCanvas(MIDlet midlet) {
        int index = 0;
        // -1 makes the first setState(1) take the default branch of its release switch, so nothing
        // is freed.
        gameState = -1;
        previousState = -1;
        GameData.loadIndex();
        try {
            DataInputStream stream = new DataInputStream(GraphicsUtil.openResource(AssetPaths.gameDataFile));
            // The header is a count byte followed by count + 1 ints; the table readers that follow
            // consume the rest of the stream in this order.
            int[] offsets = new int[stream.readByte() + 1];
            for (; index < offsets.length; index++) {
                offsets[index] = stream.readInt();
            }
            GameDataLoader.readStringTables(stream);
            GameDataLoader.readNodeTables(stream);
            GameDataLoader.readPlayerTables(stream);
            GameDataLoader.readUnitTables(stream);
            GameDataLoader.readGroupTables(stream);
            GameDataLoader.readItemTables(stream);
            GameDataLoader.readPetTables(stream);
            GameDataLoader.readGemTables(stream);
            stream.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        StoryScene.initStatic();
        StoryScene.loadScripts();
        GameMenu.loadImages();
        GraphicsUtil.init();
        firstLaunch = true;
        SaveData.loadAll();
        SaveData.load(SaveData.SCORE);
        pauseImage = GraphicsUtil.loadImage("zant1");
        pauseHintImage = GraphicsUtil.loadImage("zant2");
        SoundManager.initSoundEffects();
        // The game volume has 6 steps, and the default is half the top step, 3.
        SoundVolume.levelCount = 6;
        SoundVolume.maxLevel = 6;
        SoundVolume.audioManager = (AudioManager) JoyYiCaiLibActivity.sActivity.getApplicationContext()
                .getSystemService(Context.AUDIO_SERVICE);
        SoundVolume.streamMax = SoundVolume.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        SoundVolume.streamVolume = SoundVolume.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        SoundVolume.defaultLevel = SoundVolume.maxLevel / 2;
        // map the system volume onto the game's volume steps
        SoundVolume.level = (int) (SoundVolume.streamVolume * 1.0F / SoundVolume.streamMax * SoundVolume.levelCount);
        // Worked example: with a stream maximum of 15, volume 7 gives 7 / 15 * 6 = 2.8, truncated
        // to 2. Volume 1 gives 0.4, truncated to 0, which this raises to 1 so a nonzero system
        // volume is never shown as silent.
        if (SoundVolume.level == 0 && SoundVolume.streamVolume > 0) {
            SoundVolume.level = 1;
        }
        if (GameMenu.displayMusic) {
            SoundManager.soundEnabled = true;
            SoundManager.effectsEnabled = true;
        }
        // Runs before midlet is stored and before the thread starts, so the menu images load on
        // this thread.
        setState((byte) 1);
        setFullScreenMode(true);
        TextRenderer.init();
        GameCanvas.midlet = midlet;
        // These pages are kept across every stage load by loadStep, so later stages never reload
        // them.
        preloadCommon();
        new Thread(this).start();
        instance = this;
        storyScene = new StoryScene();
    }

    /**
     * Scans from slot down to 0, takes the first empty entry and returns its index, or -1 when all
     * of them are full. Slots above the start are never used, so callers choose the band they
     * fill. For example, start 299 with slots 299 and 298 taken returns 297.
     */
    public static final int addBullet(Bullet bullet, int slot) {
        for (; slot >= 0; slot--) {
            if (bullets[slot] == null) {
                bullets[slot] = bullet;
                return slot;
            }
        }
        return -1;
    }

    /**
     * Free slots are scanned from level.frameCount upward, so slots below it are never handed
     * out here. Returns null when no slot is free or template is null. lastCreatedSlot is updated
     * whenever a free slot is found, even when template is null.
     */
    public static final ActorController createActor(ActorController template, short x, short y) {
        int slot = level.frameCount;
        while (true) {
            if (slot >= actors.length) {
                Logger.error("CGame.createObject():扩展对象已超：480");
                slot = -1;
                break;
            }
            if (actors[slot] == null) {
                lastCreatedSlot = (short) slot;
                break;
            }
            slot = (short) (slot + 1);
        }
        ActorController created;
        if (slot != -1 && template != null) {
            // ActorController.spawn builds the actor from the template at (x, y). The slot is
            // written back so that list building and removal can find the actor.
            actors[slot] = ActorController.spawn(template, x, y);
            actors[slot].slot = (short) slot;
            created = actors[slot];
        } else {
            created = null;
        }
        return created;
    }

    /**
     * Leaves play for the menu: releases the level, its actors, the play list and the bullets,
     * and drops the player.
     */
    public static void releaseStage() {
        focusActor = null;
        if (level != null) {
            level.release();
            level = null;
        }
        if (actors != null) {
            for (int i = actors.length - 1; i >= 0; i--) {
                actors[i] = null;
            }
            actors = null;
        }
        animList.clear();
        clearBullets();
        player = null;
    }

    /**
     * A defeated boss part with a follow-up announces it: a red border for bossIntroTimer frames
     * and the warning sound.
     */
    public static void startIntro() {
        addScreenEffect(new int[] {6, bossIntroTimer, bossIntroTimer});
        SoundManager.soundEffects.playSound(SoundIds.warning, 1);
    }

    /**
     * Builds a fresh BattleUnit from playerType and followerType, then loads stage mode. Mode 0 always
     * applies the selected hero. Other stages apply it only when unlocked and otherwise apply -1.
     * GameMenu.energy is raised to at least 300.
     */
    public static void startLevel(byte mode) {
        revived = false;
        BattleUnit hero = new BattleUnit();
        hero.characterId = playerType;
        hero.setData(new short[15]);
        hero.pet = new Follower(hero);
        hero.pet.setAnimation(followerType);
        // The hero's page id comes from PLAYER_ANIMS by playerType; loadStep step 91 loads this
        // page again for the player.
        hero.pageIndex = PLAYER_ANIMS[playerType];
        if (GameMenu.energy < 300) {
            GameMenu.energy = 300;
        }
        player = hero;
        hero.setCharacter((byte) GameMenu.selectedFighter);
        if (mode == 0) {
            GameMenu.selectSlot(GameMenu.selectedFighter);
        } else if (GameMenu.wingOwned[GameMenu.selectedFighter]) {
            GameMenu.selectSlot(GameMenu.selectedFighter);
        } else {
            GameMenu.selectSlot(-1);
        }
        BattleUnit.maxLevel = maxLevels[GameMenu.selectedFighter];
        // dirtyState 0 makes enterStage reset all story variables and event states, as for a fresh
        // start.
        dirtyState = 0;
        loadStage(mode);
    }

    /**
     * Enters a stage at a given point: through dirtyState 2, enterStage moves the player to (x, y)
     * and clears only the kind-2 story variables. flag is kept in enterFlag.
     */
    public static void goToStage(byte stage, int x, int y, byte flag) {
        enterX = x;
        enterY = y;
        enterFlag = flag;
        dirtyState = 2;
        loadStage(stage);
    }

    /**
     * Sets the message and a full-width box centred on y 320, four text lines tall in one width
     * band and two lines otherwise. Types 0 and 1 get four lines when the text is 384 to 767 px
     * wide; type 2 gets four when it is under 384 px. For example, type 0 text 500 px wide gives
     * 500 / 384 + 1 + 0 = 2, so four lines; with fontHeight 16 the box is 64 px tall and starts at
     * y 288.
     */
    public static void showMessage(byte type, String text) {
        int lines = 4;
        messageText = text;
        messageType = type;
        messageTick = 0;
        if (type == 0) {
            if (TextRenderer.getStringWidth(messageText) / 384 + 1 + type != 2) {
                lines = 2;
            }
        } else if (TextRenderer.getStringWidth(messageText) / 384 + type != 2) {
            lines = 2;
        }
        messageRect[3] = (short) (lines * TextRenderer.fontHeight);
        messageRect[2] = 384;
        messageRect[1] = (short) (320 - messageRect[3] / 2);
        messageRect[0] = 0;
    }

    /**
     * Writes score into the player's row (id 8), replacing the old score even when the new one is
     * lower. It then re-sorts all nine rows by score, highest first, carrying the ids along. For
     * example, 60000 against the initial table lands at index 3, between 70000 and 50000.
     */
    public static void submitScore(int score) {
        for (int i = 0; i < rankIds.length; i++) {
            if (rankIds[i] == 8) {
                rankScores[i] = score;
                // selection sort, highest score first
                for (int pos = 0; pos < rankScores.length - 1; pos++) {
                    int best = pos;
                    for (int next = pos + 1; next < rankScores.length; next++) {
                        if (rankScores[best] < rankScores[next]) {
                            best = next;
                        }
                    }
                    if (best != pos) {
                        int swapScore = rankScores[pos];
                        rankScores[pos] = rankScores[best];
                        rankScores[best] = swapScore;
                        int swapId = rankIds[pos];
                        rankIds[pos] = rankIds[best];
                        rankIds[best] = swapId;
                    }
                }
            }
        }
    }

    /**
     * A different non-null target resets Animation, and target must not be null because its y is
     * read. A BattleUnit is held 160 px below the middle, at screen y 480. For example, player y 2000
     * gives cameraY 1520.
     */
    public static void setFocus(ActorController target) {
        if (target != null && target != focusActor) {
            Animation.reset();
        }
        focusActor = target;
        if (target instanceof BattleUnit) {
            setCameraY(target.posY - 160);
        } else {
            setCameraY(target.posY);
        }
    }

    /**
     * Paint order, back to front: level, clouds, ordinary actors, ChaserMonster instances, bullets,
     * particles, blackout, screen effects, player effect, HUD, story texts, and the animation play
     * list on top. Shake effects change cameraY here during drawing, so the next frame's logic
     * also sees the shifted camera until the shake is undone.
     */
    public static void drawWorld(Graphics g) {
        if (level != null) {
            level.draw(g);
            CloudFireflyEffect.render(g);
        }
        // The draw list is sorted with the highest depth at index 0 and walked from the end, so
        // higher-depth actors are painted later, on top. ChaserMonster actors get a second pass,
        // so they sit above all other actors whatever their depth.
        for (int i = drawCount - 1; i >= 0; i--) {
            ActorController actor = actors[drawList[i]];
            if (!(actor instanceof ChaserMonster)) {
                actor.render(g, actor.posX - cameraX, actor.posY - cameraY);
            }
        }
        for (int i = drawCount - 1; i >= 0; i--) {
            ActorController actor = actors[drawList[i]];
            if (actor instanceof ChaserMonster) {
                actor.render(g, actor.posX - cameraX, actor.posY - cameraY);
            }
        }
        for (int i = bullets.length - 1; i >= 0; i--) {
            if (bullets[i] != null) {
                bullets[i].draw(g);
            }
        }
        for (int i = ParticlePool.particles.length - 1; i >= 0; i--) {
            if (ParticlePool.particles[i] != null) {
                ParticlePool.particles[i].draw(g);
            }
        }
        if (screenBlackout) {
            fillScreen(g, 0);
        }
        // Kinds 0 and 1 shake the camera, 2 and 3 flash colours, 4 and 5 fade to and from black,
        // and 6 draws a red border. Kinds 0 and 1 add their offset to cameraY directly, so play
        // logic between frames sees the shifted camera.
        for (byte index = 0; index < screenEffects.length; index++) {
            if (screenEffects[index] != null) {
                switch (screenEffects[index][0]) {
                    case 0:
                        // vertical shake for a fixed number of frames
                        if (screenEffects[index][1]-- > 0) {
                            // The step's sign is forced against the offset so far, so the camera
                            // swings around its base: with step 4 the offset runs 4, 0, -4, 0, 4
                            // and so on. When the frame count [1] runs out, the remaining offset
                            // [3] is subtracted and the slot is freed.
                            if (screenEffects[index][3] != 0) {
                                if (screenEffects[index][3] > 0) {
                                    if (screenEffects[index][2] > 0) {
                                        screenEffects[index][2] = -screenEffects[index][2];
                                    }
                                } else if (screenEffects[index][2] < 0) {
                                    screenEffects[index][2] = -screenEffects[index][2];
                                }
                            }
                            cameraY += screenEffects[index][2];
                            screenEffects[index][3] += screenEffects[index][2];
                            break;
                        }
                        cameraY -= screenEffects[index][3];
                        screenEffects[index] = null;
                        break;
                    case 1:
                        // vertical shake that fades out
                        if (screenEffects[index][2] != 0) {
                            // Each time the offset returns to 0, the amplitude shrinks by one
                            // toward 0. With 3 the offset runs 2, 0, -1, 0, 0, and the slot is
                            // freed on the frame after the amplitude reaches 0.
                            if (screenEffects[index][3] == 0) {
                                if (screenEffects[index][2] > 0) {
                                    screenEffects[index][2]--;
                                } else {
                                    screenEffects[index][2]++;
                                }
                            } else if (screenEffects[index][3] > 0) {
                                if (screenEffects[index][2] > 0) {
                                    screenEffects[index][2] = -screenEffects[index][2];
                                }
                            } else if (screenEffects[index][2] < 0) {
                                screenEffects[index][2] = -screenEffects[index][2];
                            }
                            cameraY += screenEffects[index][2];
                            screenEffects[index][3] += screenEffects[index][2];
                            break;
                        }
                        cameraY -= screenEffects[index][3];
                        screenEffects[index] = null;
                        break;
                    case 2:
                        // Flashes colour [2] on frames where the decremented count is odd. With
                        // [1] = 4, counts 3 and 1 flash and the slot is freed at 0.
                        screenEffects[index][1]--;
                        if ((screenEffects[index][1] & 1) != 0) {
                            fillScreen(g, screenEffects[index][2]);
                            break;
                        }
                        if (screenEffects[index][1] <= 0) {
                            screenEffects[index] = null;
                        }
                        break;
                    case 3:
                        // Alternates colour [2] on odd counts and [3] on even counts above 0, and
                        // ends at 0.
                        screenEffects[index][1]--;
                        if ((screenEffects[index][1] & 1) != 0) {
                            fillScreen(g, screenEffects[index][2]);
                            break;
                        }
                        if (screenEffects[index][1] > 0) {
                            fillScreen(g, screenEffects[index][3]);
                            break;
                        }
                        screenEffects[index] = null;
                        break;
                    case 4:
                        // fade to black
                        if (screenEffects[index][1] < 255) {
                            // Draws black at alpha [1] over the whole screen and raises the alpha
                            // by [2] each frame. At 255 or more the screen stays black through
                            // screenBlackout.
                            GraphicsUtil.fillTiled(g, 0, 0, 384, 640, screenEffects[index][1] << 24);
                            screenEffects[index][1] += screenEffects[index][2];
                            break;
                        }
                        fillScreen(g, 0);
                        screenBlackout = true;
                        screenEffects[index] = null;
                        break;
                    case 5:
                        // fade in from black
                        if (screenEffects[index][1] > 0) {
                            // Lowers the alpha by [2] each frame, after lifting any blackout.
                            screenBlackout = false;
                            GraphicsUtil.fillTiled(g, 0, 0, 384, 640, screenEffects[index][1] << 24);
                            screenEffects[index][1] -= screenEffects[index][2];
                            break;
                        }
                        screenBlackout = false;
                        screenEffects[index] = null;
                        break;
                    case 6: {
                        if (screenEffects[index][1] <= 0) {
                            screenEffects[index] = null;
                            break;
                        }
                        g.setColor(16711680);
                        int border;
                        // Thickness rises over the first half and falls over the second. With a
                        // total of 20 it is 5 with 15 frames left, 10 with 10 left and 5 with 5
                        // left, drawn as nested one-pixel rectangles.
                        if (screenEffects[index][1] > screenEffects[index][2] >> 1) {
                            border = screenEffects[index][2] - screenEffects[index][1];
                        } else {
                            border = screenEffects[index][1];
                        }
                        for (; border > 0; border--) {
                            g.drawRect(border, border, 384 - (border << 1), 640 - (border << 1));
                        }
                        screenEffects[index][1]--;
                        break;
                    }
                    default:
                        break;
                }
            }
        }
        if (BattleUnit.sceneActive) {
            BattleUnit.drawScene(g);
        }
        GameMenu.drawHud(g);
        StoryTexts.draw(g);
        // Play-list items are {page, action, x, y, flags}. Flag 4 places the item in world
        // coordinates and moves its y by scrollSpeed each frame. Flag 2 is passed as the last
        // drawFrame argument. Without flag 1, the item is removed once its frame counter is back
        // at 0,0.
        for (byte index = 0; index < animList.slots.length; index++) {
            if (animList.slots[index] != null) {
                short[] item = animList.slots[index];
                Page anim = GameData.loadedPages[item[0]];
                if (anim == null) {
                    Logger.error("AniPlayer >> 动画没有载入！animationID = " + item[0]);
                    animList.remove(index);
                } else {
                    if ((item[4] & 4) != 0) {
                        // Items longer than five hold further placements every five entries. All
                        // of them are drawn at the first counter's current frame, and only action
                        // item[1] advances, once per frame.
                        if (item.length > 5) {
                            for (int i = 0; i < item.length; i = (byte) (i + 5)) {
                                anim.drawFrame(g, item[i + 1], animList.frameCounters[index][0], item[i + 2] - cameraX, item[i + 3] - cameraY,
                                        (item[4] & 2) != 0);
                                item[i + 3] += scrollSpeed;
                            }
                            anim.advance(item[1], animList.frameCounters[index]);
                        } else {
                            anim.drawFrame(g, item[1], animList.frameCounters[index], item[2] - cameraX, item[3] - cameraY, (item[4] & 2) != 0);
                            item[3] += scrollSpeed;
                        }
                    } else {
                        // Without flag 4 the position is in screen pixels and does not scroll.
                        anim.drawFrame(g, item[1], animList.frameCounters[index], item[2], item[3], (item[4] & 2) != 0);
                    }
                    if ((item[4] & 1) == 0 && animList.frameCounters[index][0] == 0 && animList.frameCounters[index][1] == 0) {
                        animList.remove(index);
                    }
                }
            }
        }
    }

    /**
     * Fills the whole 384 by 640 logical screen, the size every layout in this file assumes.
     */
    public static void fillScreen(Graphics g, int color) {
        g.setColor(color);
        g.fillRect(0, 0, 384, 640);
    }

    /**
     * Draws one dialog page inside box. It walks positions from dialogStart to dialogStart +
     * dialogVisibleChars; at each one it first applies that position's signs (line break, inline
     * icon, palette colour or back to white) and then draws the character if it lies before
     * dialogEnd. A character that does not fit, or a line-break sign, ends the page at that
     * position by moving dialogEnd there, and later positions draw nothing.
     */
    private static void drawDialogText(Graphics g, short[] box) {
        int lineY = box[1] + dialogLineOffset;
        g.setColor(dialogColor);
        int pos = dialogStart;
        byte iconCount = 0;
        int lineCount = 0;
        int cursorX = box[0];
        for (; pos <= dialogStart + dialogVisibleChars; pos++) {
            int signIndex = 0;
            int newLine = 0;
            // each sign is a triple: text position, sign type, argument
            for (int sign = 0; sign < dialogSignCount && iconCount <= dialogIconLimit; sign++, signIndex += 3) {
                if (pos == dialogSigns[signIndex]) {
                    switch (dialogSigns[signIndex + 1]) {
                        case 0:
                            newLine = 1;
                            break;
                        case 1: {
                            // Icon signs store the frame number plus one. Each icon takes 16 px,
                            // and only the first five are drawn, each with its own counter in
                            // dialogIconFrames. Later icons still move the cursor. Icons past the
                            // end of the page wait for the next page, as characters do.
                            if (pos > dialogEnd) {
                                break;
                            }
                            byte icon = (byte) (dialogSigns[signIndex + 2] - 1);
                            if (cursorX + 16 > box[0] + box[2] - 2) {
                                lineCount++;
                                cursorX = box[0] + 2;
                                lineY += TextRenderer.fontHeight + 4;
                                if (lineCount > 0) {
                                    dialogEnd = pos;
                                    continue;
                                }
                            }
                            int iconX = (short) cursorX;
                            short iconY = (short) lineY;
                            if (iconCount < 5) {
                                iconX += 8;
                                GameData.loadedPages[GameData.firstIndex].drawFrame(g, icon, dialogIconFrames[iconCount], (short) iconX,
                                        (short) (iconY + 8), false);
                            }
                            cursorX += 16;
                            iconCount++;
                            break;
                        }
                        case 2: {
                            g.setColor(GraphicsUtil.palette[dialogSigns[signIndex + 2]]);
                            break;
                        }
                        case 3:
                            g.setColor(16777215);
                            break;
                        default:
                            System.out.println("matchDialogSign():no match the dialog text sign = " + dialogSigns[signIndex + 1]);
                            continue;
                    }
                }
            }
            if (pos < dialogEnd) {
                char ch = dialogString.charAt(pos);
                // lineCount is above 0 after the first wrap, so a page never holds more than one
                // line. With a 200 px box and characters 16 px wide, the thirteenth character
                // moves dialogEnd and waits for the next page.
                if (newLine != 0 || TextRenderer.getCharWidth(ch) + cursorX > box[0] + box[2]) {
                    lineCount++;
                    cursorX = box[0];
                    lineY += 18;
                    if (lineCount > 0) {
                        dialogEnd = pos;
                        continue;
                    }
                }
                TextRenderer.drawString(g, String.valueOf(ch), cursorX, lineY, 20, g.getColor());
                // Characters below 0x7F advance by half the full character width; all others
                // advance by the full width.
                cursorX += ch < '\u007f' ? TextRenderer.halfCharWidth : TextRenderer.fontCharWidth;
                // Drawing the last character marks the page as the final one, which state 9 checks
                // before returning to the story.
                if (pos == dialogString.length() - 1) {
                    dialogEnd = dialogString.length();
                }
            }
        }
        // Kept so the next page resumes in the colour this page ended with.
        savedColor = g.getColor();
    }

    public static final void removeBullet(short slot) {
        bullets[slot] = null;
    }

    /**
     * A new effect replaces an effect of the same kind in that effect's slot; otherwise it takes
     * the lowest free slot. With all three slots busy with other kinds, the new effect is dropped
     * and logged.
     */
    public static final void addScreenEffect(int[] effect) {
        int freeSlot = -1;
        for (int i = 0; i < screenEffects.length; i++) {
            if (screenEffects[i] == null) {
                if (freeSlot < 0) {
                    freeSlot = i;
                }
            } else if (screenEffects[i][0] == effect[0]) {
                screenEffects[i] = null;
                screenEffects[i] = effect;
                return;
            }
        }
        if (freeSlot >= 0) {
            screenEffects[freeSlot] = effect;
        } else {
            Logger.error("屏幕特效已满，最大同时可以共存数量:3");
        }
    }

    /**
     * Releases the pages listed in ids, then any image that no remaining page still uses. Images
     * are tracked one bit each in long words, so image 70 is bit 6 of word 1. Every listed page
     * must be loaded.
     */
    private static void unloadAnimations(int[] ids, Page[] anims, Tile[] images) {
        long[] released = new long[images.length / 64 + 1];
        for (int i = 0; i < ids.length; i++) {
            anims[ids[i]].markTiles(released);
            anims[ids[i]].release();
            anims[ids[i]] = null;
        }
        long[] stillUsed = new long[images.length / 64 + 1];
        for (int i = 0; i < anims.length; i++) {
            if (anims[i] != null) {
                anims[i].markTiles(stillUsed);
            }
        }
        // keep images that other loaded animations still use
        for (int i = 0; i < images.length; i++) {
            if ((stillUsed[i / 64] & 1L << i % 64) != 0L) {
                released[i / 64] &= ~(1L << i % 64);
            }
        }
        for (int i = 0; i < images.length; i++) {
            if ((released[i / 64] & 1L << i % 64) != 0L) {
                images[i].release();
                images[i] = null;
            }
        }
    }

    /**
     * Releases every loaded page whose id is not set in keep, then every loaded image that no kept
     * page uses, so images used only by a released page go too. With an empty keep set, as at the
     * end of run, every page and image is released.
     */
    private static final void releaseUnused(long[] keep) {
        int index = 0;
        long[] usedImages = new long[GameData.tileCount / 64 + 1];
        for (int i = 0; i < GameData.pageSlots; i++) {
            if ((keep[i / 64] & 1L << i % 64) != 0L) {
                if (GameData.loadedPages[i] != null) {
                    GameData.loadedPages[i].markTiles(usedImages);
                }
            } else if (GameData.loadedPages[i] != null) {
                GameData.loadedPages[i].release();
                GameData.loadedPages[i] = null;
            }
        }
        for (; index < GameData.tileCount; index++) {
            if (GameData.loadedTiles[index] != null && (usedImages[index / 64] & 1L << index % 64) == 0L) {
                GameData.loadedTiles[index].release();
                GameData.loadedTiles[index] = null;
            }
        }
    }

    public static boolean hitButton(int x, int y, short[] rect) {
        boolean hit;
        // Edges count as inside: rect {10, 20, 30, 40} accepts x 10 to 40 and y 20 to 60.
        if (x >= rect[0] && x <= rect[0] + rect[2] && y >= rect[1] && y <= rect[1] + rect[3]) {
            hit = true;
        } else {
            hit = false;
        }
        // during the tutorial only the highlighted button counts
        if (hit && tutorialActive && tutorialIndex > 3) {
            short[] expected = LevelData.getBounds(TUTORIAL_BUTTONS[tutorialIndex - 4][0][0], TUTORIAL_BUTTONS[tutorialIndex - 4][0][1]);
            // The match is by value, so any rectangle with the expected bounds counts. A tap
            // inside some other button returns false while the tutorial points elsewhere.
            if (expected[0] == rect[0] && expected[1] == rect[1] && expected[2] == rect[2] && expected[3] == rect[3]) {
                tutorialButtonHit = true;
            } else {
                hit = false;
            }
        }
        return hit;
    }

    /**
     * Picks a prize slot with a weighted roll: 9 looks for ids 6 to 8, 7 and 8 look for ids 3 to 5,
     * and anything else for ids 0 to 2. Each comparison draws a fresh random id, so a match is not
     * certain, and slot 1 is returned when none matches.
     */
    public static int pickPrizeIndex(int[] ids) {
        short roll = GraphicsUtil.randomShort(0, 9);
        int i;
        if (roll == 9) {
            // Only the first nine ids are read, so ids needs at least nine entries.
            for (i = 0; i < 9; i++) {
                if (ids[i] == GraphicsUtil.randomShort(6, 8)) {
                    return i;
                }
            }
        } else {
            if (roll != 7 && roll != 8) {
                for (i = 0; i < 9; i++) {
                    if (ids[i] == GraphicsUtil.randomShort(0, 2)) {
                        return i;
                    }
                }
                return 1;
            }
            for (i = 0; i < 9; i++) {
                if (ids[i] == GraphicsUtil.randomShort(3, 5)) {
                    return i;
                }
            }
        }
        return 1;
    }

    /**
     * A negative id returns null without logging; an id past the table or an empty slot logs and
     * returns null. actors must not be null.
     */
    public static final ActorController getActor(int id) {
        ActorController actor = null;
        if (id >= 0) {
            if (id < actors.length) {
                actor = actors[id];
            }
            if (actor == null) {
                Logger.error("runScript()->getObject(): 角色没有创建,请检测是否为全局激活！actorID=" + id);
            }
        }
        return actor;
    }

    public static void unloadTutorialImages() {
        tutorialImages[0] = null;
        tutorialImages[1] = null;
        tutorialImages[2] = null;
        tutorialImages[3] = null;
        tutorialImages[4] = null;
        tutorialImages[5] = null;
        tutorialImages[6] = null;
        tutorialImages[7] = null;
    }

    /**
     * The first switch frees what the state being left (gameState) holds, the second loads what
     * next needs, and only then are previousState and gameState updated. States 1, 3, 8 and 11
     * skip both halves around state 15, so entering 15 and coming back leaves them as they were.
     * State 15 itself pauses sound on entry and resumes music on exit.
     */
    public static void setState(byte next) {
        stateFrame = 0;
        // release what the state being left holds
        switch (gameState) {
            case 0:
                splashImage = null;
                secondSplashImage = null;
                shownSplashImage = null;
                break;
            case 1:
                if (next != 15) {
                    menuBackground = null;
                    screenImage = null;
                    introFrames = null;
                    menuMode = -1;
                    introPageImage = null;
                    introPanel1 = null;
                    introPanel2 = null;
                    introPanel3 = null;
                    introPanel4 = null;
                    skipImage = null;
                    introCaption1 = null;
                    introCaption2 = null;
                    introCaption3 = null;
                    introCaption4 = null;
                    introTitlePhase = 0;
                    menuExtraImage = null;
                    // Page 53 is the page the intro draws; it is freed only when it and the tile
                    // table exist.
                    if (GameData.loadedPages[53] != null && GameData.loadedTiles != null) {
                        unloadAnimations(new int[] {53}, GameData.loadedPages, GameData.loadedTiles);
                    }
                }
                break;
            case 2:
                loadingImage = null;
                // Page 54 is the page the loading screen draws; it is freed when state 2 is left.
                if (GameData.loadedPages != null && GameData.loadedTiles != null) {
                    unloadAnimations(new int[] {54}, GameData.loadedPages, GameData.loadedTiles);
                }
                break;
            case 3:
                if (next != 15) {
                    GameMenu.shopSelection = -1;
                    Input.reset();
                }
                break;
            case 4:
                // Stars are cleared and prizes reshuffled when the result state is left; by then
                // setState(4) has already copied the stars into levelMedals.
                levelStars[0] = false;
                levelStars[2] = false;
                levelStars[1] = false;
                playerDamaged = false;
                GameMenu.shufflePrizes();
                break;
            case 8:
                if (next != 15) {
                    StoryScene.end();
                }
                break;
            case 9:
                dialogActor = null;
                dialogString = null;
                dialogSignCount = 0;
                dialogSigns = null;
                GraphicsUtil.animStep = 1;
                dialogReady = false;
                break;
            case 11:
                if (next != 15) {
                    GameMenu.closePauseMenu();
                }
                break;
            case 13:
                choiceTitle = null;
                choiceOptions = null;
                dialogRect = null;
                GraphicsUtil.animStep = 0;
                dialogReady = false;
                break;
            case 14:
                screenImage = null;
                break;
            case 15:
                SoundManager.resumeMusic();
                break;
            case 16:
                screenImage = null;
                break;
            default:
                break;
        }
        // prepare the state being entered
        switch (next) {
            case 0:
                splashImage = GraphicsUtil.loadImage("play");
                secondSplashImage = GraphicsUtil.loadImage("langtian");
                break;
            case 1:
                // Returning from state 15 keeps the menu exactly as it was.
                if (gameState != 15) {
                    if (menuBackground == null) {
                        menuBackground = GraphicsUtil.loadImage("bj122");
                    }
                    SoundManager.resumeMusic();
                    menuCounter = 0;
                    stageId = -1;
                    prevStageId = -1;
                    GraphicsUtil.spacing = 3;
                    Input.clear();
                    menuIndex = 0;
                    // The main menu is depth 0 for the back key, whatever path led back to it.
                    menuDepth = 0;
                    // Coming back with stateEntered set skips the intro and its images and keeps the
                    // current menuMode.
                    if (GameMenu.stateEntered) {
                        GameMenu.stateEntered = false;
                        break;
                    }
                    // introFrames is sized from page 53's action count, so the page must load
                    // before the array is made.
                    GameData.loadPage((short) 53);
                    introFrames = new byte[GameData.loadedPages[53].actionCount][2];
                    if (skipImage == null) {
                        skipImage = GraphicsUtil.loadImage("skip");
                    }
                    if (introPanel1 == null) {
                        introPanel1 = GraphicsUtil.loadImage("jq1");
                    }
                    if (introPanel2 == null) {
                        introPanel2 = GraphicsUtil.loadImage("jq2");
                    }
                    if (introPanel3 == null) {
                        introPanel3 = GraphicsUtil.loadImage("jq3");
                    }
                    if (introPanel4 == null) {
                        introPanel4 = GraphicsUtil.loadImage("jq4");
                    }
                    if (introCaption1 == null) {
                        introCaption1 = GraphicsUtil.loadImage("zi111");
                    }
                    if (introCaption2 == null) {
                        introCaption2 = GraphicsUtil.loadImage("zi222");
                    }
                    if (introCaption3 == null) {
                        introCaption3 = GraphicsUtil.loadImage("zi333");
                    }
                    if (introCaption4 == null) {
                        introCaption4 = GraphicsUtil.loadImage("zi444");
                    }
                    if (introPageImage == null) {
                        introPageImage = GraphicsUtil.loadImage("page");
                    }
                    // Panels 1 and 3 start one width left of the screen, and 2 and 4 at its right
                    // edge; paint slides them in from there.
                    panel1X[0] = (short) -introPanel1.getWidth();
                    panel2X[0] = 384;
                    panel3X[0] = (short) -introPanel3.getWidth();
                    panel4X[0] = 384;
                    // The sign-in streak is updated on each full menu entry, and its result
                    // decides the mode chosen below.
                    SignInReward.rewardClaimed = SignInReward.updateStreak();
                    startAdShown = false;
                    // The first entry plays the intro (mode -1). Later entries go to the menu (0)
                    // when SignInReward.updateStreak reported today's reward claimed, otherwise to the notice screen
                    // (8).
                    if (firstMenuEntry) {
                        menuMode = -1;
                        firstMenuEntry = false;
                    } else if (!firstMenuEntry && SignInReward.rewardClaimed) {
                        menuMode = 0;
                    } else {
                        menuMode = 8;
                    }
                    introPhase = -1;
                    introTitlePhase = 0;
                }
                break;
            case 2:
                // Loading starts silent. loadIndex -1 makes loadStep's first pre-increment load
                // segment 0.
                SoundManager.pauseAll();
                loadProgress = 0;
                GameData.loadPage((short) 54);
                loadingImage = GraphicsUtil.loadImage("page");
                BattleUnit.savedState = null;
                loadIndex = -1;
                new LoaderThread().start();
                break;
            case 3:
                if (gameState != 15) {
                    Input.reset();
                    GameMenu.startFade(-1, 3);
                    // The first random drop waits 300 to 450 frames after play starts.
                    spawnDelay = GraphicsUtil.randomShort(300, 450);
                    playerDamaged = false;
                    HualeFacade.Instance().closeBanner();
                }
                break;
            case 4:
                resultTickA = 0;
                resultTickB = 0;
                resultCountA = 0;
                resultCountB = 0;
                resultCountC = 0;
                resultCountD = 0;
                clearBullets();
                // Health lost is computed before the stats are used for the stars.
                damageTaken = (short) (player.stats[1] - player.stats[0]);
                resultStep = 0;
                // totalScore gains only the bonus part of levelScore here, while lifetimeScore
                // gains the level score plus the bonus. With levelScore 1000 and bonusPercent 150,
                // totalScore gains 500 and lifetimeScore 1500.
                finalScore = totalScore += levelScore * (BattleUnit.bonusPercent - 100) / 100;
                lifetimeScore = lifetimeScore + levelScore + levelScore * (BattleUnit.bonusPercent - 100) / 100;
                totalKills += levelKills;
                totalCoins += levelCoins;
                lastCoins = levelCoins;
                lastKills = levelKills;
                GameMenu.updateStats();
                // Ending at full stats (stats[0] equal to stats[1]) on a stage below 14 earns star
                // 2, or GameMenu.bossStars[stageId - 8][2] on stages 8 to 13, plus an achievement.
                if (player.stats[0] == player.stats[1] && stageId < 14) {
                    if (stageId < 8) {
                        levelStars[2] = true;
                    } else if (!GameMenu.bossStars[stageId - 8][2]) {
                        GameMenu.bossStars[stageId - 8][2] = true;
                    }
                    if (!GameMenu.achievementUnlocked[3][4]) {
                        GameMenu.achievementUnlocked[3][4] = true;
                    }
                }
                // An undamaged run earns star 0. On stages 8 to 13 it also sets the first two
                // bossStars entries, and on stages 7 and 13 it unlocks one achievement each.
                if (!playerDamaged) {
                    levelStars[0] = true;
                    if (!GameMenu.achievementUnlocked[0][2] && stageId == 7) {
                        GameMenu.achievementUnlocked[0][2] = true;
                    }
                    if (!GameMenu.achievementUnlocked[3][3] && stageId == 13) {
                        GameMenu.achievementUnlocked[3][3] = true;
                    }
                    if (stageId > 7 && stageId < 14) {
                        GameMenu.bossStars[stageId - 8][0] = true;
                        GameMenu.bossStars[stageId - 8][1] = true;
                    }
                }
                // Integer threshold: 150 enemies need 150 * 99 / 100 = 148 kills.
                if (levelKills >= levelEnemyCount * 99 / 100 && stageId < 8) {
                    levelStars[1] = true;
                }
                // Rows are stageId % 8, so stages 8 to 13 write rows 0 to 5 with whatever stars
                // they set.
                for (int i = 0; i < levelStars.length; i++) {
                    if (!levelMedals[stageId % 8][i] && levelStars[i]) {
                        levelMedals[stageId % 8][i] = true;
                        newLevelMedals[stageId % 8][i] = true;
                    }
                }
                // The totals were already added above, so replacing levelKills with a 1 or 0 flag
                // on stages 8 and up affects only what saveResult and later readers see.
                if (stageId >= 8) {
                    if (!playerDamaged) {
                        levelKills = 1;
                    } else {
                        levelKills = 0;
                    }
                }
                GameMenu.saveResult();
                HualeFacade.Instance().showAd(IAd.AD_MODE.INTERSTITIAL, IAd.AD_POS.GAME_PASSLEVEL);
                break;
            case 8:
                if (gameState != 15) {
                    StoryScene.begin();
                }
                break;
            case 9: {
                // The speaking actor, text and signs come from the story tables by dialogActorId
                // and dialogTextId. The first page spans the whole text until drawDialogText
                // shortens it.
                dialogActor = getActor(dialogActorId);
                dialogString = storyScene.dialogTexts[dialogTextId];
                dialogSigns = storyScene.dialogSigns[dialogTextId];
                dialogSignCount = dialogSigns.length / 3;
                dialogStart = 0;
                dialogEnd = dialogString.length();
                dialogColor = 16777215;
                dialogWaitTick = 0;
                switch (dialogType) {
                    case 0:
                        dialogVisibleChars = 0;
                        dialogRect = null;
                        break;
                    case 1:
                        // Type 1 always uses box position 2.
                        dialogBoxPos = 2;
                        dialogRect = null;
                        dialogVisibleChars = 0;
                        break;
                    default:
                        break;
                }
                GameMenu.prepareDialog();
                break;
            }
            case 11:
                if (gameState != 15) {
                    Input.clear();
                    GameMenu.openPauseMenu();
                }
                break;
            case 12:
                stateFrame = 0;
                break;
            case 13: {
                choiceTitle = StoryScene.choiceTitles[choiceId];
                choiceOptions = StoryScene.choiceOptions[choiceId];
                dialogStart = 0;
                dialogEnd = choiceTitle.length();
                choiceCursor = 0;
                Input.clear();
                // The box is as wide as the title and has one row per option plus one for the
                // title. With two options and fontHeight 16 it is 3 * 19 + 8 = 65 px tall; centred
                // on (192, 320), its top is 288.
                short boxHeight = (short) ((choiceOptions.length + 1) * (TextRenderer.fontHeight + 3) + 8);
                short boxWidth = TextRenderer.getStringWidth(choiceTitle);
                dialogRect = new short[] {(short) (192 - (boxWidth >> 1)), (short) (320 - (boxHeight >> 1)), boxWidth, boxHeight};
                GraphicsUtil.animStep = 0;
                dialogReady = false;
                break;
            }
            case 14:
                screenImage = GraphicsUtil.loadImage("music");
                break;
            case 15:
                SoundManager.pauseAll();
                break;
            case 16:
                screenImage = GraphicsUtil.loadImage("story1");
                storyOverlayImage = GraphicsUtil.loadImage("toum");
                break;
            default:
                break;
        }
        // Updated last, so both switches above still see the old state in gameState.
        previousState = gameState;
        gameState = next;
    }

    private static void addToUpdate(ActorController actor) {
        // Slots past the 400th are dropped for this pass without notice.
        if (updateCount < updateList.length) {
            updateList[updateCount++] = actor.slot;
        }
    }

    /**
     * Draws the active message and closes it by its type's rule: type 0 after its tick passes 45,
     * type 1 on any key, and type 2 on bit 4096 (confirm, result 1) or 8192 (cancel, result 0).
     */
    private static void drawMessage(Graphics g) {
        switch (messageType) {
            case 0: {
                GraphicsUtil.fillTiledRect(g, messageRect, -1072920476);
                GraphicsUtil.drawWrappedText(g, messageText, TextRenderer.halfFontHeight, messageRect, 17, 16777215);
                byte tick;
                // The tick stops at 46, which closes the note: about 46 frames from 0, or 14
                // frames after a tap sets it to 32.
                if (messageTick <= 45) {
                    tick = (byte) (messageTick + 1);
                    messageTick = tick;
                } else {
                    tick = messageTick;
                }
                messageTick = tick;
                if (tick > 45) {
                    closeMessage();
                    break;
                }
                break;
            }
            case 1: {
                // The box and its two lines are painted only while messageTick is at most 2; later
                // frames draw the text alone.
                if (messageTick++ <= 2) {
                    GraphicsUtil.fillTiledRect(g, messageRect, -2146684572);
                    g.setColor(48127);
                    g.drawLine(messageRect[0], messageRect[1] - 1, messageRect[0] + messageRect[2], messageRect[1] - 1);
                    g.drawLine(messageRect[0], messageRect[1] + messageRect[3], messageRect[0] + messageRect[2],
                            messageRect[1] + messageRect[3]);
                }
                GraphicsUtil.drawWrappedText(g, messageText, TextRenderer.halfFontHeight, messageRect, 17, 16777215);
                if (Input.anyPressed()) {
                    closeMessage();
                }
                break;
            }
            case 2: {
                // messageTick is never advanced for type 2, so the box is painted every frame.
                if (messageTick <= 3) {
                    GraphicsUtil.fillTiledRect(g, messageRect, -267636380);
                }
                GraphicsUtil.drawWrappedText(g, messageText, TextRenderer.halfFontHeight, messageRect, 17, 16777215);
                int labelY = messageRect[1] + messageRect[3] - 2;
                // The confirm label sits at the box's left edge and the cancel label at its right,
                // matching the tap zones in pointerPressed.
                TextRenderer.drawString(g, GameText.cancelText, messageRect[2] + messageRect[0], labelY, 40, 16777215);
                TextRenderer.drawString(g, GameText.confirmText, messageRect[0], labelY, 36, 16777215);
                if (Input.pressed(4096)) {
                    messageResult = 1;
                    closeMessage();
                }
                if (Input.pressed(8192)) {
                    messageResult = 0;
                    closeMessage();
                }
                // Input is cleared on every frame this prompt shows, so keys pressed meanwhile do
                // not reach the state underneath.
                Input.clear();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Draws the title at the top with a white rule under it, then one centred row per option
     * spaced fontHeight + 3 apart. The option at choiceCursor is red and the others white.
     */
    private static void drawChoices(Graphics g, short[] box) {
        TextRenderer.drawString(g, choiceTitle, box[0], box[1] + 4, 20, 0);
        g.setColor(16777215);
        g.drawLine(box[0] + 6, box[1] + TextRenderer.fontCharWidth + 4, box[0] + box[2] - 6, box[1] + TextRenderer.fontCharWidth + 4);
        for (int i = 0; i < choiceOptions.length; i++) {
            if (choiceCursor == i) {
                int centerX = (box[2] >> 1) + box[0];
                int top = box[1] + 9;
                TextRenderer.drawString(g, choiceOptions[i], centerX, (TextRenderer.fontHeight + 3) * (i + 1) + top, 17, 16711680);
            } else {
                int centerX = (box[2] >> 1) + box[0];
                int top = box[1] + 9;
                TextRenderer.drawString(g, choiceOptions[i], centerX, (TextRenderer.fontHeight + 3) * (i + 1) + top, 17, 16777215);
            }
        }
    }

    private static boolean inRect(int x, int y, short[] rect) {
        // Passes a four-entry copy of rect.
        return GraphicsUtil.isInsideRect(x, y, new short[] {rect[0], rect[1], rect[2], rect[3]});
    }

    /**
     * Maps the type code in GameData.spriteFlags to a class. Codes -11 and 0 give null, and
     * unlisted codes give a plain ActorController.
     */
    public static final ActorController newActorOfType(int index) {
        ActorController actor = null;
        switch (GameData.spriteFlags[index]) {
            case -11:
            case 0:
                break;
            case -10:
                actor = new ChaserMonster();
                break;
            case 30:
                actor = new ShooterMonster();
                break;
            case 60:
            case 109:
                actor = new ChaserMonster();
                break;
            case 90:
                actor = new PathMonster();
                break;
            case 100:
            case 103:
            case 104:
                actor = new Trigger();
                break;
            default:
                actor = new ActorController();
                break;
        }
        return actor;
    }

    public static void pauseSound() {
        SoundManager.pauseAll();
    }

    public static void playMusic(byte music) {
        SoundManager.playScene(music);
        // level must be loaded, since the music id is stored on it.
        level.musicId = music;
    }

    private static void addToDraw(ActorController actor) {
        // Only actors with flag 16 are drawn. drawList stays sorted by depth from highest at index
        // 0 to lowest; a binary search finds the insert point and later entries shift up by one.
        // For example, depths [5, 3, 1] with 4 inserted give [5, 4, 3, 1]. An equal depth goes in
        // front of the matching entry it meets, so it is painted after that entry.
        if (actor.isFlagSet(16) && drawCount < drawList.length) {
            if (drawCount > 0) {
                // binary search for the insert position by depth
                short depth = actor.depth;
                int low = 0;
                int high = drawCount - 1;
                int mid = -1;
                while (low <= high) {
                    mid = low + high >> 1;
                    if (depth > actors[drawList[mid]].depth) {
                        if (mid != 0 && depth >= actors[drawList[mid - 1]].depth) {
                            high = mid - 1;
                            continue;
                        }
                    } else if (depth < actors[drawList[mid]].depth) {
                        if (mid != drawCount - 1 && depth <= actors[drawList[mid + 1]].depth) {
                            low = mid + 1;
                            continue;
                        }
                        mid++;
                    }
                    break;
                }
                short insertAt = (short) mid;
                if (insertAt != drawCount) {
                    for (int i = drawCount; i > insertAt; i--) {
                        drawList[i] = drawList[i - 1];
                    }
                }
                drawList[insertAt] = actor.slot;
                drawCount++;
                return;
            }
            drawList[drawCount++] = actor.slot;
        }
    }

    public static void scrollCamera() {
        // Moves the camera by scrollSpeed each call and rebuilds the derived rectangles, which may
        // wrap the map.
        cameraY += scrollSpeed;
        updateCamera();
    }

    private static void loadStage(byte stage) {
        // State 2 reads stageId while loading, so it is set before the state switch.
        prevStageId = stageId;
        stageId = stage;
        setState((byte) 2);
    }

    private static void setCameraY(int y) {
        // Puts y at the vertical middle of the 640 px screen.
        cameraY = y - 320;
        updateCamera();
    }

    public static final void clearBullets() {
        for (int i = bullets.length - 1; i >= 0; i--) {
            bullets[i] = null;
        }
    }

    public static final void clearLowerBullets() {
        // Empties slots 0 to 299 and leaves slots 300 to 499 in flight.
        for (int i = 299; i >= 0; i--) {
            bullets[i] = null;
        }
    }

    public static void convertEnemyBullets() {
        // Turns every enemy bullet, except those fired by a Follower, into a drop actor at its
        // position. The drop ends with params[1] 5 and action 0. At the first failed createActor
        // the loop stops, and the remaining bullets stay bullets.
        for (int i = 0; i < bullets.length; i++) {
            if (bullets[i] != null && !bullets[i].fromPlayer && !(bullets[i].owner instanceof Follower)) {
                ActorController drop = createActor(level.dropTemplate, bullets[i].x, bullets[i].y);
                if (drop == null) {
                    return;
                }
                drop.setFlag(16);
                drop.setFlag(8);
                drop.params[1] = 0;
                drop.params[0] = 0;
                drop.pathId = 0;
                drop.setAction((short) 0);
                drop.params[1] = 5;
                bullets[i].destroy();
                bullets[i] = null;
            }
        }
    }

    /**
     * Rebuilds updateList and drawList from scratch each call, walking slots from the top down.
     * Actors flagged 128 are removed only at or above level.frameCount. Level-owned slots below
     * it keep their objects and are just skipped. The kind decides whether an actor updates,
     * draws, or both.
     */
    public static void updateActors() {
        updateCount = 0;
        drawCount = 0;
        for (int i = actors.length - 1; i >= 0; i--) {
            ActorController actor = actors[i];
            if (actor != null) {
                // Flag 128 marks an actor for removal.
                if (actor.isFlagSet(128)) {
                    if (i >= level.frameCount) {
                        actors[i] = null;
                    }
                } else {
                    switch (actor.unitType) {
                        case 0:
                            // Kind 0 always updates and asks to be drawn.
                            actor.prepareFrame();
                            addToUpdate(actor);
                            addToDraw(actor);
                            break;
                        case 30:
                        case 90:
                            // Kinds 30 and 90 sleep until activated (flag 4096). Once awake they
                            // update every frame but are drawn only while their hitBox overlaps
                            // the screen.
                            if (!actor.isFlagSet(4096)) {
                                // Flag 4 activates the actor at once; it then waits until the next
                                // pass to update.
                                if (actor.isFlagSet(4)) {
                                    actor.activate();
                                    break;
                                }
                                // wake up once the camera reaches the actor's wave line
                                switch (actor.params[1]) {
                                    // While an actor is asleep, each rule skips the rest of the
                                    // loop body, so it neither updates nor draws this pass. Every
                                    // rule also needs posX within 308 px of cameraCenterX, and
                                    // rule 0 needs posY at or past cameraY.
                                    case 0:
                                        if (actor.posY >= cameraY && actor.posX < cameraCenterX + 308 && actor.posX > cameraCenterX - 308) {
                                            actor.activate();
                                        }
                                        continue;
                                    case 1:
                                        if (actor.posY > cameraQuarterY && actor.posY > cameraMidY && actor.posX < cameraCenterX + 308
                                                && actor.posX > cameraCenterX - 308) {
                                            actor.activate();
                                        }
                                        continue;
                                    case 2:
                                        // Rule 2 compares with screenRect[3], the bottom edge of
                                        // the screen.
                                        if (actor.posY > screenRect[3] && actor.posX < cameraCenterX + 308 && actor.posX > cameraCenterX - 308) {
                                            actor.activate();
                                        }
                                        continue;
                                    case 3:
                                        if (actor.posY > cameraY + waveSpacing && actor.posX < cameraCenterX + 308
                                                && actor.posX > cameraCenterX - 308) {
                                            actor.activate();
                                        }
                                        continue;
                                    case 4:
                                        if (actor.posY > cameraY + waveSpacing * 2 && actor.posX < cameraCenterX + 308
                                                && actor.posX > cameraCenterX - 308) {
                                            actor.activate();
                                        }
                                        continue;
                                    case 5:
                                        // Rules 5 and 6 compare with a fixed world y, 180 and 225
                                        // with waveSpacing 45, not with the camera.
                                        if (actor.posY > waveSpacing * 4 && actor.posX < cameraCenterX + 308 && actor.posX > cameraCenterX - 308) {
                                            actor.activate();
                                        }
                                        continue;
                                    case 6:
                                        if (actor.posY > waveSpacing * 5 && actor.posX < cameraCenterX + 308 && actor.posX > cameraCenterX - 308) {
                                            actor.activate();
                                        }
                                        continue;
                                    default:
                                        continue;
                                }
                            }
                            actor.prepareFrame();
                            addToUpdate(actor);
                            if (GraphicsUtil.rectsOverlap(actor.hitBox, screenRect)) {
                                addToDraw(actor);
                            }
                            break;
                        case 60:
                            // Kind 60 updates and draws while on screen; off screen it keeps
                            // updating only with flag 4.
                            if (GraphicsUtil.rectsOverlap(actor.activeBox, screenRect)) {
                                actor.prepareFrame();
                                addToUpdate(actor);
                                addToDraw(actor);
                                break;
                            }
                            if (actor.isFlagSet(4)) {
                                addToUpdate(actor);
                            }
                            break;
                        case 100:
                        case 101:
                        case 102:
                        case 103:
                        case 104:
                            // Kinds 100 to 104 are never drawn; they update with flag 4 or while
                            // their activeBox overlaps the screen.
                            if (actor.isFlagSet(4)) {
                                addToUpdate(actor);
                                break;
                            }
                            if (GraphicsUtil.rectsOverlap(actor.activeBox, screenRect)) {
                                addToUpdate(actor);
                            }
                            break;
                        case 109:
                            // Kind 109 activates when it enters the screen. Off screen it is
                            // deactivated unless params[2] and params[1] are both non-negative.
                            if (GraphicsUtil.rectsOverlap(actor.hitBox, screenRect)) {
                                if (!actor.isFlagSet(4096)) {
                                    actor.activate();
                                }
                                actor.prepareFrame();
                                addToUpdate(actor);
                                addToDraw(actor);
                                break;
                            }
                            if (actor.params[2] >= 0 && actor.params[1] >= 0) {
                                break;
                            }
                            actor.deactivate();
                            break;
                        default:
                            // Other kinds draw while on screen and update off screen only with
                            // flag 4.
                            if (GraphicsUtil.rectsOverlap(actor.hitBox, screenRect)) {
                                actor.prepareFrame();
                                addToUpdate(actor);
                                addToDraw(actor);
                                break;
                            }
                            if (actor.isFlagSet(4)) {
                                addToUpdate(actor);
                            }
                            break;
                    }
                }
            }
        }
    }

    static int loadStep() throws Exception {
        // One loading step runs per call, chosen by loadProgress. Step 0 frees every page the new
        // stage doesn't need and clears the story script; 5 to 90 load one stage page per call; 91
        // loads the player's pages, 95 the story, 96 the stage and 99 its actors. Other values
        // only collect garbage. With 10 pages, steps 5 to 14 load them, step 15 jumps to 90 and
        // the next call runs 91.
        if (loadProgress == 0) {
            // bit set of animation ids that survive the stage change
            long[] keep = new long[GameData.pageSlots / 64 + 1];
            for (int i = GameData.segmentIndices[stageId].length - 1; i >= 0; i--) {
                short id = GameData.segmentIndices[stageId][i];
                keep[id / 64] |= 1L << id % 64;
            }
            // Kept: the stage's pages, page 1, the four common pages and the three hero pages.
            keep[0] |= 2L;
            keep[GameData.firstIndex / 64] |= 1L << GameData.firstIndex % 64;
            keep[GameData.secondIndex / 64] |= 1L << GameData.secondIndex % 64;
            keep[GameData.thirdIndex / 64] |= 1L << GameData.thirdIndex % 64;
            keep[GameData.fourthIndex / 64] |= 1L << GameData.fourthIndex % 64;
            for (int i = 0; i < PLAYER_ANIMS.length; i++) {
                keep[PLAYER_ANIMS[i] / 64] |= 1L << PLAYER_ANIMS[i] % 64;
            }
            // Bit 54 of word 0 keeps page 54, the loading animation drawn while loading runs.
            keep[0] |= 0x40000000000000L;
            releaseUnused(keep);
            storyScene.scriptData = null;
            storyScene.scriptOffsets = null;
            storyScene.dialogTexts = null;
            if (storyScene.controlled != null) {
                storyScene.controlled.clearFlag(2048);
                storyScene.controlled = null;
            }
            StoryScene.runLine = 0;
            StoryScene.runStep = 0;
            StoryScene.runWait = 0;
            storyScene.eventQueue = null;
            updateResume = -1;
            System.gc();
        } else if (loadProgress >= 5 && loadProgress <= 90) {
            if (++loadIndex < GameData.segmentIndices[stageId].length) {
                short id = GameData.segmentIndices[stageId][loadIndex];
                // Hero pages are already loaded and kept, so they are skipped.
                if (id != PLAYER_ANIMS[0] && id != PLAYER_ANIMS[1] && id != PLAYER_ANIMS[2]) {
                    GameData.loadPage(id);
                }
                // Progress 90 is turned back to 89 while pages remain, so step 91 never starts
                // before the last page has loaded.
                loadProgress = loadProgress == 90 ? 89 : loadProgress;
            } else {
                loadProgress = 90;
            }
        } else if (loadProgress == 91) {
            if (player != null) {
                GameData.loadPage(player.pageIndex);
                GameData.loadPage(player.mainSprite.spriteIndex);
            }
        } else if (loadProgress == 95) {
            // A fresh StoryScene replaces the old one before the stage's script is loaded.
            storyScene = new StoryScene();
            storyScene.load(stageId);
        } else if (loadProgress == 96) {
            level = Stage.load(stageId);
        } else if (loadProgress == 99) {
            level.produceActors();
        }
        System.gc();
        // Post-increment: the caller sees the step just run, for example 99 after level.produceActors, and
        // loadProgress is then 100.
        return loadProgress++;
    }

    private static void preloadCommon() {
        // Loads the four common pages and the three hero pages once at startup; loadStep keeps
        // these same ids.
        GameData.loadPage(GameData.firstIndex);
        GameData.loadPage(GameData.secondIndex);
        GameData.loadPage(GameData.thirdIndex);
        GameData.loadPage(GameData.fourthIndex);
        for (int i = 0; i < PLAYER_ANIMS.length; i++) {
            GameData.loadPage(PLAYER_ANIMS[i]);
        }
    }

    private static void enterStage() {
        // Called by paint once loading finishes. It resets story variables by dirtyState, points
        // the camera, sets the hero's sprite, clears what the last stage left behind, resets stats
        // and tutorial state, builds the actor lists and enters play state 3.
        switch (dirtyState) {
            case 0:
                for (int i = 0; i < StoryScene.vars.length; i++) {
                    if (StoryScene.varKinds[i] != 0) {
                        StoryScene.vars[i] = 0;
                    }
                }
                StoryScene.vars[6] = 1;
                for (int i = 0; i < EventTable.events.length; i++) {
                    if (EventTable.events[i] != null) {
                        EventTable.events[i].state = 0;
                    }
                }
                break;
            case 2:
                // Case 2 moves the player and then falls through to the kind-2 reset of case 1.
                player.moveTo((short) enterX, (short) enterY);
            case 1:
                for (int i = 0; i < StoryScene.vars.length; i++) {
                    if (StoryScene.varKinds[i] == 2) {
                        StoryScene.vars[i] = 0;
                    }
                }
                StoryScene.vars[6] = 1;
                break;
            default:
                break;
        }
        // The camera follows the level's focus actor if its slot is filled, and otherwise the
        // player.
        if (level.focusSlot >= 0 && actors[level.focusSlot] != null) {
            setFocus(actors[level.focusSlot]);
        } else {
            setFocus(player);
        }
        if (player.mainSprite != null) {
            // Heroes 0, 1 and 2 start with sprites 0, 3 and 6.
            if (player.characterId == 0) {
                player.setSprite((short) 0, (byte) 0);
            } else if (player.characterId == 1) {
                player.setSprite((short) 3, (byte) 0);
            } else if (player.characterId == 2) {
                player.setSprite((short) 6, (byte) 0);
            }
        }
        for (int i = 0; i < screenEffects.length; i++) {
            screenEffects[i] = null;
        }
        clearBullets();
        animList.clear();
        Input.clear();
        if (level.isActive()) {
            SaveData.save(SaveData.ROLE);
            resetStats();
            player.levelDone = false;
        }
        BattleUnit.lowHpLatched = false;
        stageFailed = false;
        if (stageId == 0) {
            tutorialStep = 0;
            BattleUnit.advanced = false;
        } else {
            BattleUnit.advanced = true;
        }
        levelCounter = 0;
        SaveData.save(SaveData.ROLE);
        resetStats();
        player.levelDone = false;
        // resetStats has just zeroed levelEnemyCount, so it ends equal to level.activeCount.
        levelEnemyCount += level.activeCount;
        GameMenu.setScaleRatio(player, (byte) 1);
        GameMenu.setScaleRatio(player, (byte) 0);
        player.damage(player.stats[1]);
        player.onEnterStage();
        // On stage 0 before the tutorial is done, the player gets at least one of item 12 and two
        // each of items 8 and 4. These are the items behind the buttons at rects (8,11), (8,9) and
        // (8,10) in pointerPressed. The tutorial starts with its first hint.
        if (stageId == 0 && !BattleUnit.tutorialDone) {
            tutorialActive = true;
            if (BattleUnit.itemCounts[12] <= 0) {
                BattleUnit.itemCounts[12] = 1;
            }
            if (BattleUnit.itemCounts[8] < 2) {
                BattleUnit.itemCounts[8] = 2;
            }
            if (BattleUnit.itemCounts[4] < 2) {
                BattleUnit.itemCounts[4] = 2;
            }
        }
        // The update and draw lists must be filled before the first play frame draws.
        updateActors();
        scrollOffset = 128;
        wrapCount = 0;
        for (int i = 0; i < GameMenu.captionShown.length; i++) {
            GameMenu.captionShown[i] = false;
        }
        setState((byte) 3);
    }

    private static void updateCamera() {
        // Derives cameraX, cameraCenterX, cameraQuarterY, cameraMidY, screenRect and extendedRect
        // from the camera. Map types 0 and 1 can also wrap and set cameraX from scrollOffset;
        // other types leave cameraX as it is.
        if (level.type == 0) {
            // wrap the camera back down when it reaches the top of the map
            if (cameraY <= 0 && wrapCount < 2) {
                // A wrap jumps the camera to the bottom screen of the map and shifts scrollOffset,
                // the player and its pet 608 px right, keeping the player's height on screen. For
                // example, a 3000 px map with cameraY -2 and the player 400 px below the top gives
                // cameraY 2360, player y 2760 and scrollOffset 128 + 608 = 736.
                int offsetY = player.posY - cameraY;
                scrollOffset += 608;
                wrapCount++;
                cameraY = level.animation.height - 640;
                player.posX += 608;
                player.posY = (short) (cameraY + offsetY);
                if (player.pet != null) {
                    player.pet.posX += 608;
                    player.pet.posY = (short) (offsetY + cameraY);
                }
            }
            // cameraX ends equal to scrollOffset, since + 192 - 192 cancels.
            cameraCenterX = (cameraX = scrollOffset + 192 - 192) + 192;
            cameraQuarterY = cameraY + 160;
            cameraMidY = cameraY + 320;
            screenRect[0] = (short) cameraX;
            screenRect[1] = (short) cameraY;
            screenRect[2] = (short) (cameraX + 384);
            screenRect[3] = (short) (cameraY + 640);
            extendedRect[0] = (short) (cameraX - 384);
            extendedRect[1] = (short) (cameraY - 640);
            extendedRect[2] = (short) (cameraX + 384);
            extendedRect[3] = (short) (cameraY + 640);
        } else if (level.type == 1) {
            // Type 1 maps wrap when the top reaches 512, up to three times.
            if (cameraY <= 512 && wrapCount < 3) {
                int offsetY = player.posY - cameraY;
                scrollOffset += 608;
                wrapCount++;
                cameraY = level.animation.height - 640;
                player.posX += 608;
                player.posY = (short) (offsetY + cameraY);
                if (player.pet != null) {
                    player.pet.posX += 608;
                    player.pet.posY = (short) (offsetY + cameraY);
                }
            }
            cameraCenterX = (cameraX = scrollOffset + 192 - 192) + 192;
            cameraQuarterY = cameraY + 160;
            cameraMidY = cameraY + 320;
            screenRect[0] = (short) cameraX;
            screenRect[1] = (short) cameraY;
            screenRect[2] = (short) (cameraX + 384);
            screenRect[3] = (short) (cameraY + 640);
            extendedRect[0] = (short) (cameraX - 384);
            extendedRect[1] = (short) (cameraY - 640);
            extendedRect[2] = (short) (cameraX + 384);
            extendedRect[3] = (short) (cameraY + 640);
        } else {
            cameraQuarterY = cameraY + 160;
            cameraMidY = cameraY + 320;
            screenRect[0] = cameraX;
            screenRect[1] = cameraY;
            screenRect[2] = cameraX + 384;
            screenRect[3] = cameraY + 640;
            // Other types extend half a screen past each side instead of a full screen.
            extendedRect[0] = screenRect[0] - 192;
            extendedRect[1] = screenRect[1] - 320;
            extendedRect[2] = screenRect[2] + 192;
            extendedRect[3] = screenRect[3] + 320;
        }
    }

    private static void runActors() {
        // Runs update and then postUpdate for each listed actor with flag 8, skipping slots that
        // have been emptied.
        byte stateBefore = gameState;
        int index;
        if (updateResume >= 0) {
            index = updateResume;
        } else {
            index = 0;
        }
        for (; index < updateCount; index++) {
            ActorController actor = actors[updateList[index]];
            if (actor != null && actor.isFlagSet(8)) {
                actor.update();
                actor.postUpdate();
                // a state change mid-update resumes from here next time
                if (gameState != stateBefore) {
                    // The resume index is that of the actor that changed the state, so it updates
                    // again first on the next call.
                    updateResume = index;
                    return;
                }
            }
        }
        updateResume = -1;
    }

    private static void updateBullets() {
        // Advances every bullet from the top slot down, then every particle. A delayed bullet only
        // drifts with the scroll. Otherwise the bullet ages and advances, then either turns into a
        // drop when its animation ends (convertOnEnd), is destroyed once outside the screen
        // extended one screen upward, or runs its state: 1 for flying, 2 for the hit animation.
        for (int i = bullets.length - 1; i >= 0; i--) {
            if (bullets[i] != null) {
                Bullet bullet = bullets[i];
                if (bullet.delay > 0) {
                    bullet.delay--;
                    bullet.y += scrollSpeed;
                    bullet.update();
                } else {
                    bullet.age++;
                    bullet.advance();
                    if (bullet.convertOnEnd) {
                        if (!bullet.hasFlag(16) && bullet.animationDone()) {
                            ActorController drop = createActor(level.dropTemplate, bullet.x, bullet.y);
                            if (drop != null) {
                                drop.setFlag(16);
                                drop.setFlag(8);
                                drop.params[1] = 10;
                                drop.params[0] = 0;
                                drop.pathId = 0;
                                drop.setAction((short) 2);
                                drop.params[1] = 20;
                                bullet.destroy();
                            }
                        }
                    } else if (!GraphicsUtil.rectsOverlap(bullet.bounds, new int[] {screenRect[0], screenRect[1] - 640, screenRect[2], screenRect[3]})) {
                        bullet.destroy();
                    } else {
                        switch (bullet.state) {
                            case 1:
                                // Enemy bullets inside BattleUnit's range while its scene is
                                // active meet a barrier. Flag-2 bullets vanish and others switch
                                // to their hit animation; a converting barrier also turns the
                                // bullet into a drop.
                                if (!bullet.fromPlayer && BattleUnit.isInRange(bullet.x - cameraX, bullet.y - cameraY) && BattleUnit.sceneActive) {
                                    if (BattleUnit.barrierBlocks) {
                                        if (bullet.hasFlag(2)) {
                                            bullet.destroy();
                                            break;
                                        }
                                        bullet.setAnimation(bullet.hitAnim);
                                        bullet.state = 2;
                                        break;
                                    }
                                    if (BattleUnit.barrierConverts) {
                                        if (bullet.hasFlag(2)) {
                                            bullet.destroy();
                                            break;
                                        }
                                        bullet.setAnimation(bullet.hitAnim);
                                        bullet.state = 2;
                                        if (bullet != null && !bullet.fromPlayer && !(bullet.owner instanceof Follower)) {
                                            ActorController drop = createActor(level.dropTemplate, bullet.x, bullet.y);
                                            if (drop != null) {
                                                drop.setFlag(16);
                                                drop.setFlag(8);
                                                drop.params[1] = 0;
                                                drop.params[0] = 0;
                                                drop.pathId = 0;
                                                drop.setAction((short) 0);
                                                drop.params[1] = 5;
                                                bullet.destroy();
                                            }
                                        }
                                        break;
                                    }
                                }
                                // When the flight animation ends (unless flag 16 is set), flag-1
                                // bullets play their hit animation; the others fire their child
                                // pattern, if any, and are destroyed.
                                if (!bullet.hasFlag(16) && bullet.animationDone()) {
                                    if (bullet.hasFlag(1)) {
                                        bullet.setAnimation(bullet.hitAnim);
                                        bullet.state = 2;
                                        break;
                                    }
                                    // spawn the follow-up pattern when the bullet expires
                                    if (bullet.childPattern > 0) {
                                        if (bullet != null) {
                                            Bullet.firePattern(bullet.owner, BulletData.emitters[bullet.childPattern][0][0], bullet.fromPlayer, bullet.x, bullet.y);
                                        }
                                    }
                                    bullet.destroy();
                                    break;
                                }
                                // Flag-1 bullets loop back to the flying animation.
                                if (bullet.hasFlag(1) && bullet.animationDone()) {
                                    bullet.setAnimation(bullet.flyAnim);
                                }
                                bullet.move();
                                bullet.animate();
                                break;
                            case 2:
                                // Flag-2 bullets leave the hit state and fly again.
                                if (bullet.hasFlag(2)) {
                                    bullet.setAnimation(bullet.flyAnim);
                                    bullet.state = 1;
                                }
                                // The bullet is destroyed when its hit animation ends.
                                if (bullet.animationDone()) {
                                    bullet.destroy();
                                    break;
                                }
                                if (bullet.animation != null && bullet.animation.hasFrame(bullet.currentAnim, bullet.frame[0])) {
                                    bullet.animate();
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        }
        for (int i = ParticlePool.particles.length - 1; i >= 0; i--) {
            if (ParticlePool.particles[i] != null) {
                ParticlePool.particles[i].update();
            }
        }
    }

    private static void closeMessage() {
        // Runs the message's action, then clears the message and input. Action 1 wipes all saves
        // when confirmed; actions 7 and 8 end the run loop.
        switch (messageAction) {
            case 1:
                if (messageResult == 1) {
                    SaveData.clearAll();
                }
                break;
            case 7:
            case 8:
                running = false;
                break;
            default:
                break;
        }
        messageText = null;
        messageType = -1;
        messageAction = -1;
        Input.clear();
    }

    private static final void resetStats() {
        // Zeroes the per-stage counters; totals and lifetime values are left alone.
        resultCountD = 0;
        finalScore = 0;
        lastKills = 0;
        lastCoins = 0;
        levelEnemyCount = 0;
        levelKills = 0;
        damageTaken = 0;
        levelScore = 0;
        levelCoins = 0;
        resultStep = 0;
        resultCountC = 0;
        resultCountB = 0;
        deathDelayActive = false;
    }

    /**
     * When the canvas is hidden while the loop runs, paused is set and sound stops, so paint shows
     * the pause screen. State 21 instead just blocks the caller for 500 ms, and state 15 already
     * has sound paused.
     */
    @Override
    protected final void hideNotify() {
        if (gameState == 21) {
            try {
                Thread.sleep(500L);
            } catch (Exception ex) {}
        } else {
            if (running && gameState != 15 && gameState != 21) {
                GameMenu.captionActive = false;
                paused = true;
                SoundManager.pauseAll();
            }
            Input.clear();
        }
    }

    /**
     * Sets the key's bits in Input.keyState, and keyReleased clears the same bits. The absolute
     * value makes a negative code map the same as its positive counterpart.
     */
    @Override
    protected final void keyPressed(int keyCode) {
        Input.setKeys(Input.keyState = Input.keyMask(Math.abs(keyCode)) | Input.keyState);
    }

    @Override
    protected final void keyReleased(int keyCode) {
        Input.setKeys(Input.keyState = ~Input.keyMask(Math.abs(keyCode)) & Input.keyState);
    }

    /**
     * One frame of the whole game: the pause screen, or a caption frame, a modal message or the
     * gameState handler, followed by the fade, the tutorial layer and the offer overlay on top.
     */
    @Override
    public final void paint(Graphics g) {
        if (paused) {
            fillScreen(g, 0);
            g.drawImage(pauseImage, 192 - pauseImage.getWidth() / 2, 320 - pauseImage.getHeight() / 2, 0);
            g.drawImage(pauseHintImage, 192 - pauseHintImage.getWidth() / 2, 640 - pauseHintImage.getHeight(), 0);
            if (Input.pressed(8192)) {
                SoundManager.resumeMusic();
                paused = false;
                Input.clear();
            }
        } else {
            // While a caption is active only the world is drawn, and no state handler runs.
            if (GameMenu.captionActive) {
                drawWorld(g);
                return;
            }
            // Modal message types 1 and 2 replace the whole frame; type 0 is drawn after the state
            // handler instead.
            if (messageType > 0) {
                drawMessage(g);
                return;
            }
            if (gameState == 3) {
                GameMenu.updateHud();
            }
            // stateFrame counts the frames painted since the last setState, from 1.
            stateFrame++;
            switch (gameState) {
                case 0:
                    // The first image shows for ticks 0 to 29 and the second from 30, and the menu
                    // follows once the tick passes 60; at 50 ms a frame that is about three
                    // seconds.
                    if (splashTick <= 30) {
                        shownSplashImage = splashImage;
                    }
                    if (splashTick >= 30) {
                        shownSplashImage = secondSplashImage;
                    }
                    if (splashTick > 60) {
                        setState((byte) 1);
                    }
                    // Drawn only if this frame did not leave the state.
                    if (gameState == 0) {
                        fillScreen(g, 16777215);
                        g.drawImage(shownSplashImage, 192, 320, 3);
                        splashTick++;
                    }
                    break;
                case 1:
                    switch (menuMode) {
                        case 0:
                            // 20608 holds every bit of 16512, which pointerPressed sends when the
                            // highlighted item is tapped again.
                            if (Input.pressed(20608)) {
                                switch (menuIndex) {
                                    case 0:
                                        menuDepth++;
                                        startPressed = true;
                                        GameMenu.startFade(11, 4);
                                        GameMenu.setScreen(1);
                                        break;
                                    case 1:
                                        menuDepth++;
                                        GameMenu.startFade(11, 4);
                                        GameMenu.setScreen(2);
                                        break;
                                    case 2:
                                        menuDepth++;
                                        GameMenu.startFade(11, 4);
                                        GameMenu.setScreen(15);
                                        break;
                                    case 3:
                                        menuDepth++;
                                        GameMenu.startFade(11, 4);
                                        GameMenu.setScreen(16);
                                        HualeFacade.Instance().closeBanner();
                                        if (gameState != 3) {
                                            AdBanner.showBannerAd();
                                        }
                                        break;
                                    case 4:
                                        menuDepth++;
                                        // Achievements for kills, coins, score, owned wings and
                                        // skill levels are granted here and saved before screen 14
                                        // opens.
                                        GameMenu.achievementPage = 0;
                                        if (!GameMenu.achievementUnlocked[0][0] && GameMenu.stageUnlocked[1]) {
                                            GameMenu.achievementUnlocked[0][0] = true;
                                        }
                                        if (!GameMenu.achievementUnlocked[0][1] && GameMenu.stageUnlocked[3]) {
                                            GameMenu.achievementUnlocked[0][1] = true;
                                        }
                                        if (!GameMenu.achievementUnlocked[0][3] && totalKills >= 500) {
                                            GameMenu.achievementUnlocked[0][3] = true;
                                        }
                                        if (!GameMenu.achievementUnlocked[0][4] && totalKills >= 1000) {
                                            GameMenu.achievementUnlocked[0][4] = true;
                                        }
                                        if (!GameMenu.achievementUnlocked[1][0] && totalCoins >= 10000) {
                                            GameMenu.achievementUnlocked[1][0] = true;
                                        }
                                        if (!GameMenu.achievementUnlocked[1][1] && totalCoins >= 50000) {
                                            GameMenu.achievementUnlocked[1][1] = true;
                                        }
                                        if (!GameMenu.achievementUnlocked[1][2] && totalCoins >= 100000) {
                                            GameMenu.achievementUnlocked[1][2] = true;
                                        }
                                        if (!GameMenu.achievementUnlocked[1][3] && lifetimeScore >= 10000) {
                                            GameMenu.achievementUnlocked[1][3] = true;
                                        }
                                        if (!GameMenu.achievementUnlocked[1][4] && lifetimeScore >= 50000) {
                                            GameMenu.achievementUnlocked[1][4] = true;
                                        }
                                        if (!GameMenu.achievementUnlocked[2][0] && lifetimeScore >= 100000) {
                                            GameMenu.achievementUnlocked[2][0] = true;
                                        }
                                        if (!GameMenu.achievementUnlocked[2][1] && GameMenu.wingOwned[0] && GameMenu.wingOwned[1]
                                                && GameMenu.wingOwned[2]) {
                                            GameMenu.achievementUnlocked[2][1] = true;
                                        }
                                        for (int i = 0; i < 3; i++) {
                                            if (!GameMenu.achievementUnlocked[2][i + 2] && GameMenu.skillLevels[i] == 5) {
                                                GameMenu.achievementUnlocked[2][i + 2] = true;
                                            }
                                        }
                                        if (!GameMenu.achievementUnlocked[3][0] && GameMenu.skillLevels[3] == 5) {
                                            GameMenu.achievementUnlocked[3][0] = true;
                                        }
                                        if (!GameMenu.achievementUnlocked[3][1] && GameMenu.skillLevels[4] == 5) {
                                            GameMenu.achievementUnlocked[3][1] = true;
                                        }
                                        // The block is left at the first skill below 5, so [3][2]
                                        // is set only when no skill level is below 5.
                                        checkUpgrades: {
                                            if (!GameMenu.achievementUnlocked[3][2]) {
                                                for (int i = 0; i < GameMenu.skillLevels.length; i++) {
                                                    if (GameMenu.skillLevels[i] < 5) {
                                                        break checkUpgrades;
                                                    }
                                                }
                                                GameMenu.achievementUnlocked[3][2] = true;
                                            }
                                        }
                                        SaveData.save(SaveData.SCORE);
                                        GameMenu.startFade(11, 4);
                                        GameMenu.setScreen(14);
                                        break;
                                    case 5:
                                        menuDepth++;
                                        GameMenu.startFade(11, 4);
                                        GameMenu.setScreen(17);
                                        break;
                                    case 6: {
                                        // Saves before quitting.
                                        SaveData.save(SaveData.SCORE);
                                        JoyYiCaiLibActivity.quitGame();
                                        break;
                                    }
                                    case 7:
                                        HualeFacade.Instance().showMoreGame();
                                        break;
                                    case 8:
                                        HualeFacade.Instance().showFreeCoin();
                                        break;
                                    default:
                                        break;
                                }
                            }
                            break;
                        default:
                            break;
                    }
                    if (1 == gameState) {
                        // A pending transition draws only the highlighted object for six frames
                        // and then fades to menuNextMode.
                        if (menuTransition) {
                            menuTransitionTick++;
                            LevelData.drawObject(g, menuHighlightGroup, menuHighlightItem);
                            if (menuTransitionTick < 6) {
                                break;
                            }
                            menuTransition = false;
                            menuTransitionTick = 0;
                            GameMenu.startFade(menuNextMode, 5);
                        }
                        switch (menuMode) {
                            case -1:
                                if (introPageImage != null) {
                                    g.drawImage(introPageImage, 192, 320, 3);
                                }
                                // A skip tap jumps straight to the title animation.
                                if (introPhase == -1 && introSkipped) {
                                    introPhase = 0;
                                }
                                if (introPhase == -1 && GameData.loadedPages[53] != null) {
                                    // two pairs of story panels slide in from opposite sides
                                    if (introPair == 0) {
                                        // Once both panels of a pair are fully past the far sides,
                                        // the next pair starts; after the second pair the title
                                        // follows.
                                        if (panel1X[0] > introPanel1.getWidth() + 384 && panel2X[0] < -introPanel2.getWidth()) {
                                            introPair = 1;
                                            introPauseTick = 0;
                                        }
                                    } else if (panel3X[0] > introPanel3.getWidth() + 384 && panel4X[0] < -introPanel4.getWidth()) {
                                        introPhase = 0;
                                    }
                                    if (introPair == 0) {
                                        // Panels slide in by a tenth of their width per frame,
                                        // hold for 20 frames, then slide on out. A 300 px panel
                                        // moves 30 px a frame and is in place after 10 frames.
                                        if (panel1X[0] < 0) {
                                            panel1X[0] += introPanel1.getWidth() / 10;
                                            g.drawImage(introPanel1, panel1X[0], 60, 0);
                                            g.drawImage(introCaption1, panel1X[0], introPanel1.getHeight() + 60 - introCaption1.getHeight(), 0);
                                            panel2X[0] -= introPanel2.getWidth() / 10;
                                            g.drawImage(introPanel2, panel2X[0], introPanel2.getHeight() + 70, 0);
                                            g.drawImage(introCaption2, panel2X[0],
                                                    introPanel2.getHeight() + 70 + introPanel2.getHeight() - introCaption2.getHeight(), 0);
                                        } else if (panel1X[0] >= 0 && panel2X[0] < 384 - introPanel2.getWidth()) {
                                            panel1X[0] += 0;
                                            g.drawImage(introPanel1, panel1X[0], 60, 0);
                                            g.drawImage(introCaption1, panel1X[0], introPanel1.getHeight() + 60 - introCaption1.getHeight(), 0);
                                            g.drawImage(introPanel2, panel2X[0], introPanel2.getHeight() + 70, 0);
                                            g.drawImage(introCaption2, panel2X[0],
                                                    introPanel2.getHeight() + 70 + introPanel2.getHeight() - introCaption2.getHeight(), 0);
                                            if (++introPauseTick > 20) {
                                                panel1X[0] += introPanel1.getWidth() / 10;
                                                g.drawImage(introPanel1, panel1X[0], 60, 0);
                                                g.drawImage(introCaption1, panel1X[0], introPanel1.getHeight() + 60 - introCaption1.getHeight(), 0);
                                                panel2X[0] -= introPanel2.getWidth() / 10;
                                                g.drawImage(introPanel2, panel2X[0], introPanel2.getHeight() + 70, 0);
                                                g.drawImage(introCaption2, panel2X[0],
                                                        introPanel2.getHeight() + 70 + introPanel2.getHeight() - introCaption2.getHeight(), 0);
                                            }
                                        }
                                    } else if (panel3X[0] < 0) {
                                        panel3X[0] += introPanel3.getWidth() / 10;
                                        g.drawImage(introPanel3, panel3X[0], 60, 0);
                                        g.drawImage(introCaption3, panel3X[0], introPanel3.getHeight() + 60 - introCaption3.getHeight(), 0);
                                        panel4X[0] -= introPanel4.getWidth() / 10;
                                        g.drawImage(introPanel4, panel4X[0], introPanel4.getHeight() + 70, 0);
                                        g.drawImage(introCaption4, panel4X[0],
                                                introPanel4.getHeight() + 70 + introPanel4.getHeight() - introCaption4.getHeight(), 0);
                                    } else if (panel3X[0] >= 0 && panel4X[0] < 384 - introPanel4.getWidth()) {
                                        panel3X[0] += 0;
                                        g.drawImage(introPanel3, panel3X[0], 60, 0);
                                        g.drawImage(introCaption3, panel3X[0], introPanel3.getHeight() + 60 - introCaption3.getHeight(), 0);
                                        g.drawImage(introPanel4, panel4X[0], introPanel4.getHeight() + 70, 0);
                                        g.drawImage(introCaption4, panel4X[0],
                                                introPanel4.getHeight() + 70 + introPanel4.getHeight() - introCaption4.getHeight(), 0);
                                        if (++introPauseTick > 20) {
                                            panel3X[0] += introPanel3.getWidth() / 10;
                                            g.drawImage(introPanel3, panel3X[0], 60, 0);
                                            g.drawImage(introCaption3, panel3X[0], introPanel3.getHeight() + 60 - introCaption3.getHeight(), 0);
                                            panel4X[0] -= introPanel4.getWidth() / 10;
                                            g.drawImage(introPanel4, panel4X[0], introPanel4.getHeight() + 70, 0);
                                            g.drawImage(introCaption4, panel4X[0],
                                                    introPanel4.getHeight() + 70 + introPanel4.getHeight() - introCaption4.getHeight(), 0);
                                        }
                                    }
                                    g.drawImage(skipImage, 384 - skipImage.getWidth(), 640 - skipImage.getHeight(), 0);
                                } else if (introPhase == 0 && GameData.loadedPages[53] != null) {
                                    // Actions 0 and 1 of page 53 play once each, in turn; a
                                    // counter back at 0,0 marks the end of each.
                                    GameData.loadedPages[53].drawFrame(g, introPhase, introFrames[introPhase][0], 132, 220, false);
                                    GameData.loadedPages[53].advance(introPhase, introFrames[introPhase]);
                                    if (introFrames[introPhase][0] == 0 && introFrames[introPhase][1] == 0) {
                                        introPhase = 1;
                                    }
                                } else if (introPhase == 1 && GameData.loadedPages[53] != null) {
                                    GameData.loadedPages[53].drawFrame(g, 1, introFrames[introPhase][0], 192, 220, false);
                                    GameData.loadedPages[53].advance(1, introFrames[1]);
                                    if (introFrames[1][0] == 0 && introFrames[1][1] == 0 && introTitlePhase == 0) {
                                        introTitlePhase = 1;
                                    }
                                }
                                // Action 2 loops until a tap sets the title phase to 2; the break
                                // skips the phase-2 step.
                                if (introTitlePhase == 1 && GameData.loadedPages[53] != null) {
                                    GameData.loadedPages[53].drawFrame(g, 2, introFrames[2][0], 192, 570, false);
                                    GameData.loadedPages[53].advance(2, introFrames[2]);
                                    break;
                                }
                                if (introTitlePhase == 2 && GameData.loadedPages[53] != null) {
                                    GameData.loadedPages[53].drawFrame(g, 3, introFrames[3][0], 132, 570, false);
                                    GameData.loadedPages[53].advance(3, introFrames[3]);
                                    // Action 3 plays once, then the same fade call the menu
                                    // transition uses starts with 8.
                                    if (introFrames[3][0] == 0 && introFrames[3][1] == 0) {
                                        introTitlePhase = -1;
                                        GameMenu.startFade(8, 5);
                                    }
                                }
                                break;
                            case 0:
                                // The start interstitial and the banner appear once per menu
                                // entry.
                                if (!startAdShown) {
                                    startAdShown = true;
                                    HualeFacade.Instance().showAd(IAd.AD_MODE.INTERSTITIAL, IAd.AD_POS.GAME_START);
                                    if (gameState != 3) {
                                        AdBanner.showBannerAd();
                                    }
                                }
                                g.drawImage(menuBackground, 192, 320, 3);
                                LevelData.drawLayer(g, (short) 0);
                                // Button objects are (0, menuIndex + 4), the same bounds the touch
                                // handler tests.
                                LevelData.drawObject(g, (short) 0, menuIndex + 4);
                                break;
                            case 8:
                                SignInReward.draw(g);
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                case 2:
                    if (2 == gameState) {
                        fillScreen(g, 0);
                        g.drawImage(loadingImage, 192, 0, 17);
                        // Progress above 100 is clamped for display.
                        if (loadProgress > 100) {
                            loadProgress = 100;
                        }
                        TextRenderer.drawString(g, "loading", 384 - TextRenderer.halfCharWidth * 7, 640, 40, 16777215);
                        // Zero to three dots, by progress modulo 4.
                        for (int i = 0; i < loadProgress % 4; i++) {
                            TextRenderer.drawString(g, ".", i * 6 + (384 - TextRenderer.halfCharWidth * 7), 640, 36, 16777215);
                        }
                        TextRenderer.drawString(g, String.valueOf(loadProgress) + "%", 384, 640, 40, 16777215);
                        // Action 0 loops while loading. From 99 on, action 1 plays, and once it
                        // ends with progress at 101, enterStage runs.
                        if (loadProgress < 99) {
                            GameData.loadedPages[54].drawFrame(g, 0, loadingFrame, 192, 320, false);
                        } else {
                            if (loadProgress >= 100) {
                                loadProgress = 101;
                            }
                            GameData.loadedPages[54].drawFrame(g, 1, loadingFrame, 192, 320, false);
                            if (loadingFrame[0] == 0 && loadingFrame[1] == 0 && loadProgress >= 101) {
                                enterStage();
                            }
                        }
                    }
                    break;
                case 3:
                    // The low-health warning sounds once until enterStage clears the latch.
                    if (BattleUnit.lowHpWarn && !BattleUnit.lowHpLatched) {
                        BattleUnit.lowHpLatched = true;
                        SoundManager.soundEffects.playSound(SoundIds.warning, 1);
                    }
                    if (deathDelayActive) {
                        if (deathDelay > 0) {
                            deathDelay--;
                        } else {
                            deathDelayActive = false;
                            gameOverPending = true;
                        }
                    }
                    // periodic random drop at the top of the screen
                    if (spawnTick++ > spawnDelay && !tutorialActive) {
                        spawnDelay = GraphicsUtil.randomShort(spawnLevel * 50, (spawnLevel + 1) * 50);
                        spawnTick = 0;
                        lastSpawnY = cameraY;
                        // Drops appear at a random x 100 to 284 px from the screen's left edge, on
                        // its top row. They take action 4 when randomShort(0, 2) gives 2 and
                        // action 10 otherwise.
                        short spawnX = (short) (GraphicsUtil.randomShort(100, 284) + cameraX);
                        short spawnY = (short) cameraY;
                        GraphicsUtil.randomShort(7, 8);
                        ActorController drop = createActor(level.dropTemplate, spawnX, spawnY);
                        if (drop != null) {
                            drop.setFlag(16);
                            drop.setFlag(8);
                            int action;
                            if (GraphicsUtil.randomShort(0, 2) == 2) {
                                action = 4;
                            } else {
                                action = 10;
                            }
                            drop.params[2] = (short) action;
                            drop.params[0] = 1;
                            drop.pathId = 0;
                            drop.setAction((short) action);
                        }
                    }
                    // Lists are rebuilt before actors run, so this frame sees the actors created
                    // last frame.
                    updateActors();
                    // The first timed buff lasts about 200 frames, the second BattleUnit.boostDuration
                    // frames.
                    if (BattleUnit.timedBuff && firstBuffTimer++ > 200) {
                        BattleUnit.timedBuff = false;
                        firstBuffTimer = 0;
                    }
                    if (BattleUnit.timedBoost && secondBuffTimer++ > BattleUnit.boostDuration) {
                        secondBuffTimer = 0;
                        BattleUnit.timedBoost = false;
                    }
                    if (BattleUnit.bombRequested) {
                        // A requested bomb fires emitter pattern 15 from the player.
                        Bullet.firePattern(player, BulletData.emitters[15][0][0], true);
                        BattleUnit.bombRequested = false;
                    }
                    if (playerOnly) {
                        player.prepareFrame();
                        player.updateControl();
                    } else {
                        // The tutorial freezes actors, bullets and the camera.
                        if (!tutorialActive) {
                            runActors();
                            updateBullets();
                            scrollCamera();
                        }
                        // Player state 1 blocks the pause key and the score count-up.
                        if (player.state != 1) {
                            if (Input.pressed(8192)) {
                                GameMenu.startFade(11, 4);
                                GameMenu.setScreen(9);
                            }
                            // count the pending score up gradually
                            if (player.pendingScore > 0) {
                                // Worked example: a pending 100 moves 12, then 11, then 9 points,
                                // an eighth each frame; once 8 or fewer remain, one point moves
                                // per frame.
                                if (player.pendingScore > 8) {
                                    int step = player.pendingScore >> 3;
                                    player.pendingScore -= step;
                                    player.score += step;
                                } else {
                                    player.pendingScore--;
                                    player.score++;
                                }
                            }
                        }
                    }
                    // Checked again because an actor's update may have changed the state.
                    if (3 == gameState) {
                        if (followTouch) {
                            int targetX = touchTargetX;
                            int targetY = touchTargetY;
                            if (touchFollowActive) {
                                // Follow moves the player toward the target by at most followStepX
                                // and followStepY per frame on each axis, in screen pixels. From x
                                // 100 to a target at 140 it moves 15, 15, then 10.
                                int screenX = player.posX - cameraX;
                                int screenY = player.posY - cameraY;
                                int dx = targetX - screenX;
                                int dy = targetY - screenY;
                                if (dx > 0) {
                                    dx = Math.abs(dx);
                                    int step = followStepX < dx ? followStepX : dx;
                                    player.posX += step;
                                    player.currentAnim = 7;
                                    BattleUnit.tiltDirection = 2;
                                    BattleUnit.controlLocked = true;
                                    BattleUnit.tiltTimer = BattleUnit.tiltFrames;
                                }
                                if (dx < 0) {
                                    int abs = Math.abs(dx);
                                    int step = followStepX < abs ? followStepX : abs;
                                    player.posX -= step;
                                    player.currentAnim = 5;
                                    BattleUnit.tiltDirection = 1;
                                    BattleUnit.controlLocked = true;
                                    BattleUnit.tiltTimer = BattleUnit.tiltFrames;
                                }
                                if (dy > 0) {
                                    dy = Math.abs(dy);
                                    int step = followStepY < dy ? followStepY : dy;
                                    player.posY += step;
                                }
                                if (dy < 0) {
                                    int abs = Math.abs(dy);
                                    int step = followStepY < abs ? followStepY : abs;
                                    player.posY -= step;
                                }
                            }
                        }
                        drawWorld(g);
                        GameMenu.drawControls();
                    }
                    break;
                case 4:
                    // The result state lasts one frame: the camera still scrolls, the victory
                    // plays, and state 11 opens GameMenu screen 10, whose setState call clears
                    // levelStars.
                    scrollCamera();
                    player.playVictory();
                    if (4 == gameState) {
                        setState((byte) 11);
                        GameMenu.setScreen(10);
                    }
                    break;
                case 6:
                    if (6 == gameState) {
                        fillScreen(g, 0);
                    }
                    break;
                case 8:
                    storyScene.update();
                    if (8 == gameState) {
                        StoryScene.drawOverlay(g);
                    }
                    break;
                case 9:
                    // Dialog runs over a live world: actors, bullets and the camera keep moving.
                    updateActors();
                    runActors();
                    updateBullets();
                    scrollCamera();
                    if (dialogReady) {
                        switch (dialogType) {
                            case 0:
                            case 1:
                                // After a fully shown page has stayed up 20 frames, the next page
                                // starts at dialogEnd in the colour the last one ended with, or
                                // the story resumes if the page reached the end of the text.
                                if (dialogWaitTick >= 20) {
                                    dialogWaitTick = 0;
                                    dialogVisibleChars = 0;
                                    if (dialogEnd == dialogString.length()) {
                                        setState((byte) 8);
                                        break;
                                    }
                                    dialogStart = dialogEnd;
                                    dialogEnd = dialogString.length();
                                    dialogColor = savedColor;
                                    break;
                                }
                                if (dialogVisibleChars < dialogEnd) {
                                    // One more character every second frame until
                                    // dialogVisibleChars reaches dialogEnd; then the wait count
                                    // starts.
                                    if ((stateFrame & 1) == 0) {
                                        dialogVisibleChars++;
                                    }
                                    break;
                                }
                                dialogWaitTick++;
                                break;
                            default:
                                break;
                        }
                    }
                    if (9 == gameState) {
                        drawWorld(g);
                        switch (dialogType) {
                            case 0: {
                                // The box is fetched every frame, and text is drawn only once
                                // dialogReady is set.
                                dialogRect = GameMenu.dialogRect(g, dialogBoxPos);
                                if (dialogReady && dialogRect != null) {
                                    drawDialogText(g, dialogRect);
                                }
                                break;
                            }
                            case 1: {
                                dialogRect = GameMenu.dialogRect(g, dialogBoxPos);
                                if (dialogReady && dialogRect != null) {
                                    drawDialogText(g, dialogRect);
                                }
                                break;
                            }
                            default:
                                break;
                        }
                    }
                    break;
                case 11:
                    GameMenu.refreshScreen();
                    if (11 == gameState) {
                        GameMenu.renderScreen(g);
                    }
                    break;
                case 12:
                    if (12 == gameState) {
                        // Transition: frame 1 draws the world and builds the shade, even frames up
                        // to 6 draw the backdrop, and frame 8 blacks out and enters the pending
                        // stage.
                        if (stateFrame == 1) {
                            drawWorld(g);
                            GraphicsUtil.buildShade((byte) 2, fadeAlpha);
                            break;
                        }
                        if (stateFrame >= 8) {
                            fillScreen(g, 0);
                            goToStage(pendingStage, pendingX, pendingY, pendingFlag);
                            break;
                        }
                        if (stateFrame % 2 == 0) {
                            GraphicsUtil.drawBackdrop(g);
                        }
                    }
                    break;
                case 13:
                    if (dialogReady) {
                        // Keys 1 and 2 move the cursor, clamped to the options; key 8 turns the
                        // title page; 16512 stores the choice in StoryScene.choiceResults and
                        // returns to the story.
                        if (Input.pressed(1)) {
                            if (--choiceCursor < 0) {
                                choiceCursor = 0;
                            }
                        } else if (Input.pressed(2) && ++choiceCursor >= choiceOptions.length) {
                            choiceCursor = choiceOptions.length - 1;
                        }
                        if (Input.pressed(8)) {
                            if (dialogEnd == choiceTitle.length()) {
                                dialogStart = 0;
                                dialogEnd = choiceTitle.length();
                            } else {
                                dialogStart = dialogEnd;
                                dialogEnd = choiceTitle.length();
                            }
                        }
                        if (Input.pressed(16512)) {
                            StoryScene.choiceResults[choiceId] = choiceCursor;
                            setState((byte) 8);
                            Input.clear();
                        }
                    }
                    if (13 == gameState) {
                        drawWorld(g);
                        // Options appear, and input opens, only once the growing frame is
                        // complete.
                        if (GraphicsUtil.drawGrowingFrame(g, dialogRect)) {
                            drawChoices(g, dialogRect);
                            dialogReady = true;
                        }
                    }
                    break;
                case 14:
                    // 4096 turns sound on and 8192 turns it off; both return to the menu.
                    if (Input.pressed(4096)) {
                        SoundManager.soundEnabled = true;
                        SoundManager.soundEffects.playSound(SoundIds.select, 1);
                        setState((byte) 1);
                    } else if (Input.pressed(8192)) {
                        SoundManager.soundEnabled = false;
                        SoundManager.pauseAll();
                        setState((byte) 1);
                    }
                    if (14 == gameState) {}
                    break;
                case 15:
                    if (gameState == 15) {}
                    break;
                case 16:
                    if (Input.pressed(8192)) {
                        startLevel((byte) 0);
                    }
                    if (gameState == 16) {
                        fillScreen(g, 0);
                        // two story pictures, each fading in and out
                        if (stateFrame < 63) {
                            g.drawImage(screenImage, 192, 0, 17);
                            // Overlay alpha is (63 - stateFrame) * 4 in the top byte: 248 on frame
                            // 1 and 4 on frame 62, so the picture fades in. Frames 63 to 125 fade
                            // it out the same way, frame 126 swaps in the second picture, 127 to
                            // 251 repeat the cycle, and frame 282 starts stage 0.
                            GraphicsUtil.fillTiled(g, 0, 0, 384, 640, 63 - stateFrame << 2 << 24);
                        } else if (stateFrame < 126) {
                            g.drawImage(screenImage, 192, 0, 17);
                            GraphicsUtil.fillTiled(g, 0, 0, 384, 640, stateFrame - 63 << 2 << 24);
                        } else if (stateFrame == 126) {
                            screenImage = null;
                            screenImage = GraphicsUtil.loadImage("story2");
                        } else if (stateFrame < 189) {
                            g.drawImage(screenImage, 192, 0, 17);
                            GraphicsUtil.fillTiled(g, 0, 0, 384, 640, 189 - stateFrame << 2 << 24);
                        } else if (stateFrame < 252) {
                            g.drawImage(screenImage, 192, 0, 17);
                            GraphicsUtil.fillTiled(g, 0, 0, 384, 640, stateFrame - 189 << 2 << 24);
                        } else if (stateFrame == 282) {
                            startLevel((byte) 0);
                        }
                        short[] textBox = {20, 335, 344, 290};
                        // The text scrolls up one pixel per frame from y 320.
                        GraphicsUtil.drawWrappedText(g, GameText.storyTexts[0], (short) (320 - stateFrame), textBox, 20, 16777215);
                        g.drawRegion(storyOverlayImage, 0, 0, 240, 98, 0, 0, 214, 0);
                        g.drawRegion(storyOverlayImage, 0, 0, 240, 98, 3, 0, 640, 36);
                        TextRenderer.drawString(g, "跳过", 384, 640, 40, 16777215);
                    }
                    break;
                case 18:
                    // Any tap sends 16512 in this state.
                    if (Input.pressed(16512)) {
                        setState((byte) 1);
                    }
                    if (gameState == 18) {
                        fillScreen(g, 0);
                        g.setColor(16711680);
                        g.drawString("Game trial ended", 152, 320, 0);
                    }
                    break;
                case 20:
                case 22:
                    break;
                case 21:
                    SoundManager.pauseAll();
                    break;
                case 23:
                    if (gameState == 23) {}
                    break;
                default:
                    Logger.error("undefined game state: gameState=" + gameState);
                    break;
            }
            if (messageType == 0) {
                drawMessage(g);
            }
        }
        // The fade is drawn over every state.
        if (GameMenu.fadeActive) {
            GameMenu.drawFade(g);
        }
        tutorial: {
            if (tutorialActive) {
                // The eight hint images are requested every frame the tutorial shows.
                // unloadTutorialImages drops them when it ends.
                tutorialImages[0] = GraphicsUtil.loadImage("jaio1");
                tutorialImages[1] = GraphicsUtil.loadImage("jaio2");
                tutorialImages[2] = GraphicsUtil.loadImage("jaio3");
                tutorialImages[3] = GraphicsUtil.loadImage("jaio4");
                tutorialImages[4] = GraphicsUtil.loadImage("jiaoxue123");
                tutorialImages[5] = GraphicsUtil.loadImage("jiaoxue12");
                tutorialImages[6] = GraphicsUtil.loadImage("jiaoxue1");
                tutorialImages[7] = GraphicsUtil.loadImage("bz4");
                int action = 0;
                // The last hint stays as hint 7 until its button is hit, which ends the tutorial
                // for good.
                if (tutorialLastHint) {
                    if (tutorialButtonHit) {
                        tutorialActive = false;
                        unloadTutorialImages();
                        tutorialLastHint = false;
                        BattleUnit.tutorialDone = true;
                        break tutorial;
                    }
                    tutorialIndex = 7;
                    action = 0;
                } else {
                    // the first hints advance on a timer or a tap
                    if (tutorialStep <= 3) {
                        // Timed hints advance after 26 frames or on a tap, and reaching step 4
                        // ends this run of hints.
                        if (tutorialTick++ > 25 || tutorialTapped) {
                            tutorialStep++;
                            tutorialTick = 0;
                            tutorialTapped = false;
                        }
                        action = 1;
                        if (tutorialStep == 4) {
                            tutorialActive = false;
                            break tutorial;
                        }
                    }
                    // A button hint ends when its button is hit; the step advances (up to 6) and
                    // page 66 is unloaded.
                    if (tutorialButtonHit) {
                        if (tutorialStep <= 5) {
                            tutorialStep++;
                        }
                        tutorialActive = false;
                        GameData.unloadPage((short) 66);
                        unloadTutorialImages();
                        break tutorial;
                    }
                    tutorialIndex = tutorialStep;
                }
                if (GameData.loadedPages[66] == null) {
                    GameData.loadPage((short) 66);
                }
                // Button hints dim the screen and redraw the expected button on top so it shows
                // through.
                if (tutorialIndex > 3) {
                    GraphicsUtil.fillTiled(g, 0, 0, 384, 640, -1308622848);
                }
                if (tutorialIndex > 3) {
                    LevelData.drawObject(g, TUTORIAL_BUTTONS[tutorialIndex - 4][0][0], TUTORIAL_BUTTONS[tutorialIndex - 4][0][1]);
                }
                // Timed hints play action 1 and the others action 0, at this hint's position; only
                // action 0's counter is advanced.
                GameData.loadedPages[66].drawFrame(g, action, tutorialFrame[0], screenPos[tutorialIndex][0], screenPos[tutorialIndex][1], false);
                GameData.loadedPages[66].advance(0, tutorialFrame);
                g.drawImage(tutorialImages[tutorialIndex], 75, 200, 0);
            }
        }
        // The offer overlay is drawn last, above everything, while BattleUnit.offerShown is set.
        if (BattleUnit.offerShown) {
            g.drawImage(overlayImage, 192, 320, 3);
            LevelData.drawLayer(g, (short) 19);
        }
    }

    protected final void pointer2Pressed(int x, int y) {
        // A second pointer is handled like the first, after input is cleared.
        Input.clear();
        pointerPressed(x, y);
    }

    protected final void pointer2Released(int x, int y) {
        Input.clear();
        pointerReleased(x, y);
    }

    @Override
    public final void pointerDragged(int x, int y) {
        // In play (3), story (8) and dialog (9) states, drags move the player by the finger's
        // motion; in state 11 they drag the panel. Overlays, the tutorial, captions and a pending
        // game over block drags.
        if (!BattleUnit.offerShown && !tutorialActive && !GameMenu.captionActive && !gameOverPending) {
            if (gameState == 11) {
                GameMenu.dragPanel();
            } else {
                if (y > 60 && y < 635 && gameState == 3) {
                    touchTargetX = x;
                    touchTargetY = y;
                }
                int dy;
                int dx;
                // The first point of a drag only sets the reference.
                if (touchX == -1 && touchY == -1) {
                    touchX = x;
                    touchY = y;
                    dy = 0;
                    dx = 0;
                } else {
                    dx = x - touchX;
                    dy = y - touchY;
                    // ignore jumps between separate touches
                    if (Math.abs(dx) > 100 || Math.abs(dy) > 100) {
                        // The reference is not updated on such a jump, so later moves are measured
                        // from the old point until one lands within 100 px of it.
                        return;
                    }
                }
                if (gameState == 3 || gameState == 8 || gameState == 9) {
                    if (!followTouch) {
                        player.posX += dx;
                        player.posY += dy;
                        if (dx < 0) {
                            player.tilt -= dx;
                            player.facing = 0;
                        } else {
                            player.tilt -= dx;
                            player.facing = 1;
                        }
                        // A vertical move is undone when it would take the player below y 580 or
                        // above y 50 on screen.
                        if (player.posY > cameraY + 580) {
                            player.posY -= dy;
                        }
                        if (player.posY - cameraY < 50) {
                            player.posY -= dy;
                        }
                        // The tilt animation needs more than 2 px of sideways motion.
                        if (dx > 0) {
                            if (dx > 2) {
                                player.currentAnim = 7;
                                BattleUnit.controlLocked = true;
                                BattleUnit.tiltDirection = 2;
                                BattleUnit.tiltTimer = BattleUnit.tiltFrames;
                            }
                        } else if (dx < 0 && dx < -2) {
                            player.currentAnim = 5;
                            BattleUnit.tiltDirection = 1;
                            BattleUnit.controlLocked = true;
                            BattleUnit.tiltTimer = BattleUnit.tiltFrames;
                        }
                    }
                    // In follow mode the drag also moves the player directly, with the same
                    // vertical limits and no 2 px threshold.
                    if (x < 384 && y < 640 && followTouch) {
                        player.posX += dx;
                        player.posY += dy;
                        if (player.posY > cameraY + 580) {
                            player.posY -= dy;
                        }
                        if (player.posY - cameraY < 50) {
                            player.posY -= dy;
                        }
                        if (dx > 0) {
                            player.currentAnim = 7;
                            BattleUnit.controlLocked = true;
                            BattleUnit.tiltDirection = 2;
                            BattleUnit.tiltTimer = BattleUnit.tiltFrames;
                        } else if (dx < 0) {
                            player.currentAnim = 5;
                            BattleUnit.tiltDirection = 1;
                            BattleUnit.controlLocked = true;
                            BattleUnit.tiltTimer = BattleUnit.tiltFrames;
                        }
                    }
                }
                touchX = x;
                touchY = y;
            }
        }
    }

    @Override
    public final void pointerPressed(int x, int y) {
        // Routes a tap: the offer overlay first, then timed tutorial hints, pause and messages,
        // then the handler for gameState, which mostly turns taps into Input bits.
        if (BattleUnit.offerShown) {
            // Bounds (19, 1) buy the offer; (19, 2) close it and open menu screen 1.
            if (hitButton(x, y, LevelData.getBounds(19, 1))) {
                RewardGrant.purchase(12);
            }
            if (hitButton(x, y, LevelData.getBounds(19, 2))) {
                BattleUnit.offerShown = false;
                overlayImage = null;
                setState((byte) 11);
                GameMenu.setScreen(1);
            }
        } else if (tutorialActive && tutorialStep <= 3) {
            // During timed hints a tap only advances the hint.
            tutorialTapped = true;
        } else {
            if (paused) {
                Input.press(8192);
                return;
            }
            if (messageType == 0) {
                // A tap cuts a timed note to its last 14 frames.
                messageTick = 32;
            }
            if (!gameOverPending && !GameMenu.fadeActive && !GameMenu.captionActive) {
                // Taps in the upper play area set the follow target and do nothing else.
                if (y > 60 && y < 355 && gameState == 3) {
                    touchTargetX = x;
                    touchTargetY = y;
                } else if (messageType > 0) {
                    // Type 1 closes on any tap. Type 2 takes taps in the bottom 20 px of its box:
                    // left of x 30 confirms and right of x 354 cancels.
                    if (messageType == 1) {
                        Input.press(20608);
                    } else if (y > messageRect[1] + messageRect[3] - 20 && y < messageRect[1] + messageRect[3]) {
                        if (x < 30) {
                            Input.press(4096);
                        } else if (x > 354) {
                            Input.press(8192);
                        }
                    }
                } else {
                    switch (gameState) {
                        case 0:
                            if (x > 304 && y > 600 && x < 384 && y < 640) {
                                GameMenu.startFade(1, 4);
                            }
                            break;
                        case 1:
                            switch (menuMode) {
                                case -2:
                                    menuMode = -1;
                                    break;
                                case -1:
                                    SoundManager.soundEffects.playSound(SoundIds.select, 1);
                                    // The skip area spans from the skip image's corner to the
                                    // screen's bottom-right.
                                    if (inRect(x, y,
                                            new short[] {(short) (384 - skipImage.getWidth()), (short) (640 - skipImage.getHeight()),
                                            384, 640}) && !introSkipped) {
                                        introSkipped = true;
                                    }
                                    // A tap during the looping title moves on to the closing
                                    // animation.
                                    if (introTitlePhase == 1) {
                                        introTitlePhase = 2;
                                    }
                                    break;
                                case 0:
                                    for (int i = 0; i < MENU_LABELS.length; i++) {
                                        // A first tap highlights an item, and a second tap on it
                                        // confirms.
                                        if (hitButton(x, y, LevelData.getBounds(0, i + 4))) {
                                            if (menuIndex == i) {
                                                SoundManager.soundEffects.playSound(SoundIds.uiOpen, 1);
                                                Input.press(16512);
                                                HualeFacade.Instance().closeBanner();
                                            } else {
                                                SoundManager.soundEffects.playSound(SoundIds.select, 1);
                                                menuIndex = (byte) i;
                                            }
                                        }
                                    }
                                    break;
                                case 8:
                                    SignInReward.handleTouch(x, y);
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 3:
                            // Any tap that reaches this handler enables touch follow.
                            touchFollowActive = true;
                            if (hitButton(x, y, LevelData.getBounds(8, 3))) {
                                GameMenu.startFade(11, 4);
                                GameMenu.setScreen(9);
                                SoundManager.soundEffects.playSound(SoundIds.select, 1);
                                HualeFacade.Instance().showAd(IAd.AD_MODE.INTERSTITIAL, IAd.AD_POS.GAME_PAUSE);
                            }
                            if (hitButton(x, y, LevelData.getBounds(8, 4))) {
                                GameMenu.startFade(11, 4);
                                GameMenu.setScreen(7);
                                GameMenu.shopFromBattle = true;
                                SoundManager.soundEffects.playSound(SoundIds.select, 1);
                            }
                            // One item per tap: the first matching item button ends the handler,
                            // and each item is used only while its timer is 0 or less.
                            if (hitButton(x, y, LevelData.getBounds(8, 11))) {
                                if (BattleUnit.itemTimers[12] <= 0) {
                                    player.useItem(12);
                                }
                                break;
                            }
                            if (hitButton(x, y, LevelData.getBounds(8, 9))) {
                                if (BattleUnit.itemTimers[8] <= 0) {
                                    player.useItem(8);
                                }
                                break;
                            }
                            if (hitButton(x, y, LevelData.getBounds(8, 10)) && BattleUnit.itemTimers[4] <= 0) {
                                player.useItem(4);
                            }
                            break;
                        case 6: {
                            short[] area = new short[4];
                            area[1] = 365;
                            area[2] = 35;
                            area[3] = 400;
                            if (inRect(x, y, area)) {
                                level = null;
                                stateCounter = 0;
                                setState((byte) 23);
                                SoundManager.soundEffects.playSound(SoundIds.select, 1);
                            }
                            break;
                        }
                        case 11:
                            GameMenu.handleTouch(x, y);
                            break;
                        case 14:
                            // The left half confirms (4096) and the right half declines (8192); x
                            // 192 itself does nothing.
                            if (x > 0 && x < 192) {
                                Input.press(4096);
                                break;
                            }
                            if (x > 192 && x < 384) {
                                Input.press(8192);
                            }
                            break;
                        case 15:
                            // The top half sends 4096, and a 70 px square at the bottom-left sends
                            // 8192.
                            if (x > 0 && x < 384 && y > 0 && y < 320) {
                                Input.press(4096);
                            }
                            if (x > 0 && x < 70 && y > 570 && y < 640) {
                                Input.press(8192);
                            }
                            break;
                        case 16:
                            if (x > 334 && x < 384 && y > 590 && y < 640) {
                                SoundManager.soundEffects.playSound(SoundIds.select, 1);
                                Input.press(8192);
                            }
                            break;
                        case 18:
                            if (x > 0 && x < 384 && y > 0 && y < 640) {
                                Input.press(16512);
                                SoundManager.soundEffects.playSound(SoundIds.select, 1);
                            }
                            break;
                        case 23:
                            if (x > 0 && y > 371 && x < 34 && y < 400) {
                                setState((byte) 1);
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Ends a drag: input and the drag reference are cleared, a dragged panel is released and
     * GameMenu.touchHandled is reset.
     */
    @Override
    public final void pointerReleased(int x, int y) {
        Input.clear();
        touchX = -1;
        touchY = -1;
        if (gameState == 11) {
            GameMenu.releasePanel();
        }
        GameMenu.touchHandled = false;
    }

    /**
     * Frame loop: each pass polls input, grants pending rewards, paints synchronously and sleeps
     * out the rest of the frameDelay budget. Once running goes false, it releases the level, all
     * pages and images, the actors, the story data, the bullets and the animations, then destroys
     * the MIDlet.
     */
    @Override
    public final void run() {
        running = true;
        lastFrameMs = System.currentTimeMillis();
        while (running) {
            long frameStart = System.currentTimeMillis();
            long frameEnd = frameDelay + frameStart;
            Input.poll();
            RewardGrant.grantReward();
            repaint();
            serviceRepaints();
            long now = System.currentTimeMillis();
            // The sleep fills the budget, with 10 ms as a floor: 30 ms of work on a 50 ms budget
            // sleeps 20, 45 ms sleeps 10, and 55 ms does not sleep.
            if (frameEnd > now) {
                long remaining = frameEnd - now;
                try {
                    if (remaining > 10L) {
                        Thread.sleep(frameEnd - now);
                    } else {
                        Thread.sleep(10L);
                    }
                } catch (Exception ex) {}
            }
            if (System.currentTimeMillis() - fpsWindowStart <= 1000L) {
                fpsCounter++;
            } else {
                fpsValue = fpsCounter;
                fpsCounter = 0;
                fpsWindowStart = System.currentTimeMillis();
            }
            lastFrameMs = now - frameStart;
        }
        if (!running) {
            focusActor = null;
            if (level != null) {
                level.release();
                level = null;
            }
            // An empty keep set frees every page and image.
            releaseUnused(new long[GameData.pageSlots / 64 + 1]);
            if (actors != null) {
                for (int i = actors.length - 1; i >= 0; i--) {
                    actors[i] = null;
                }
                actors = null;
            }
            storyScene.scriptData = null;
            storyScene.scriptOffsets = null;
            storyScene.dialogTexts = null;
            if (level != null) {
                level.frames = null;
            }
            clearBullets();
            animList.clear();
            Animation.clear();
            midlet.notifyDestroyed();
        }
    }
}
