/*
 * Holds all menu state in static fields and drives the menu screens through three entry points:
 * handleTouch turns a tap into state changes, renderScreen draws the current screen each frame,
 * and drawFade steps the fade overlay. Most buttons do not switch screens at once. They set
 * buttonPressed, pendingAction and the object to highlight, and renderScreen runs the action after
 * five highlighted frames, usually by calling startFade. The fade later calls setScreen,
 * startLevel or setState once the overlay is fully dark. setScreen frees the images of some
 * screens as they are left and loads those of the screen being entered. Gold, item counts, skill
 * levels and unlock flags are shared with GameCanvas, BattleUnit and SaveData, and purchases,
 * upgrades and the prize reel change them directly.
 */
package com.classic.game.core;

import app.asset.AssetPaths;
import app.reward.RewardGrant;
import com.engine.sound.SoundIds;
import com.engine.sound.SoundManager;
import com.hlsdk.HualeFacade;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Menu screens: stage select, boss mode, fighter select, upgrades, shop,
// result reel, help, settings, and the fade transitions between them.
public final class GameMenu {
    /**
     * Background shared by screens 9 and 17. loadPageImage fills it on entering either screen and
     * setScreen nulls it on leaving either, so moving from one to the other still reloads it.
     */
    public static Image pageImage;
    /**
     * Frame counter for the boss preview. drawBossSelect advances the animation only on even
     * values and wraps the counter to 0 once it passes 600.
     */
    public static int levelAnimTick;
    /**
     * Drawn once per skill level on screen 4. setScreen loads it on entering screen 4 and nulls it
     * on leaving.
     */
    public static Image levelPipImage;
    /**
     * Drawn over a skill whose level is 5, the top level. It is loaded and released with screen 4,
     * like the pip image.
     */
    public static Image skillMaxedImage;
    /**
     * Preview unit for fighter select. setScreen builds it, with a Follower as its pet, on
     * entering screen 3 when it is null, and drops both on leaving. renderScreen's screen-3 branch
     * uses player and player.pet without checks, so it needs screen 3 to have been entered first.
     */
    public static BattleUnit player;
    /**
     * Help page, 0 or 1. The forward button only moves from 0 to 1, the back button only down to
     * 0, and renderScreen shows helpImage on page 0 only.
     */
    public static int helpPage;
    /**
     * Turns screen 13 into the 10000-gold full upgrade of selectedSkill instead of a shop
     * purchase. The skill-detail button sets it and either dialog button clears it.
     */
    public static boolean buyingFullUpgrade;
    public static byte stateByte;
    public static Image stageSelMenuImage;
    /**
     * Page of the stage grid, 0 or 1. A slot's stage index is stagePage * 4 + slot, so page 1 slot
     * 2 is stage 6. setScreen resets it to 0 on each entry to screen 1.
     */
    public static int stagePage;
    /**
     * Set to reelClip[0] + reelClip[2] (81 + 223 = 304) when the reel is shuffled or spun. It is
     * still 0 when the static block computes reelEnd from it.
     */
    public static int slotStartX;
    /**
     * Set by drawFade after a mode-4 fade switches the game state.
     */
    public static boolean stateEntered;
    /**
     * Cleared by enter and resetCounter.
     */
    private static int stageSelTimer;
    /**
     * Position of the fighter preview, read again from layer 3's origin on every frame in
     * renderScreen.
     */
    private static short previewX;
    private static short previewY;
    /**
     * Position in prizeOrder chosen by GameCanvas.pickPrizeIndex when the reel is shuffled. The
     * prize won on the spin tap is prizeOrder[prizeIndex].
     */
    public static int prizeIndex;
    public static int reelSpan;
    /**
     * Pixels the two reel strips move up this frame: 20 while waiting for the spin and reelSpeed
     * after it. At or below minReelSpeed it also arms the stop check in drawResult.
     */
    public static int reelStep;
    public static int reelTarget;
    /**
     * Sizes of the HUD bar images. loadImages reads them only when the images have loaded, and
     * drawHud scales the bars by these widths.
     */
    public static int hpBarHeight;
    private static int upgradeSlot;
    /**
     * HP bar fill width in pixels, set by setScaleRatio.
     */
    private static short hpBarFill;
    public static int hpBarWidth;
    public static int energyBarHeight;
    public static int energyBarWidth;
    public static int pcHeight;
    public static int pcWidth;
    /**
     * Holds the bounds of HUD objects 7 and 8 while drawHud draws the bars. Each call replaces it
     * with the array that getBounds returns.
     */
    private static short[] hudBounds = new short[4];
    /**
     * Key buffers of two entries each, zeroed by onDestroy.
     */
    private static byte[] pressedKeys = new byte[2];
    private static byte[] releasedKeys = new byte[2];
    public static Image hpBarImage = null;
    public static Image energyBarImage = null;
    public static Image extraImage = null;
    public static Image[] extraImages = null;
    public static Image pcImage = null;
    public static byte menuRow = 0;
    public static byte menuColumn = 0;
    /**
     * Current menu screen. Each id is also the LevelData layer the screen draws and hit-tests, so
     * screen 4 draws layer 4 and checks taps against getBounds(4, n). It is only assigned in
     * setScreen, which also frees and loads the screen's images.
     */
    public static int screen = 0;
    public static int screenArg = 0;
    /**
     * Screen left by the last setScreen call. setScreen uses it to decide which images to free.
     */
    public static int previousScreen = 0;
    /**
     * Press in progress. Most buttons that queue an action check it first, so one action waits at
     * a time. renderScreen clears it after running pendingAction.
     */
    private static boolean buttonPressed = false;
    /**
     * Action run when the highlight ends. renderScreen maps each id to a fade or a state change,
     * while 2222 and other ids with no case only show the highlight.
     */
    private static int pendingAction = -1;
    private static int pressTicks = 0;
    /**
     * LevelData layer and object drawn as the pressed highlight. They name the button that was
     * hit, for example layer 1 object 16 for stage select's back button.
     */
    private static short pressedLayer = 0;
    private static short pressedObject = 0;
    /**
     * Reset by clearImages, which also sets the duration to 600.
     */
    public static int effectTimer = 0;
    public static int effectDuration = 500;
    public static int effectCounter = 0;
    public static Image overlayImage = null;
    public static Image glowImage = null;
    public static Image flashImage = null;
    /**
     * Origin flags. The back actions 19 (upgrades) and 20 (shop) use them to pick the screen or
     * state to fade back to, and clear each flag they follow.
     */
    public static boolean upgradesFromResult = false;
    public static boolean upgradesFromHangar = false;
    public static boolean shopFromHangar = false;
    public static boolean shopFromUpgrades = false;
    /**
     * Makes the next action 2 fade back to screen 9 instead of into game state 1. It is set when
     * help is opened from screen 9.
     */
    public static boolean helpFromMain = false;
    public static boolean upgradesFromMain = false;
    /**
     * Set when a boss is chosen on screen 2. Fighter select's back action 18 then returns to
     * screen 2 instead of screen 1, and its start button starts the boss.
     */
    public static boolean bossMode = false;
    public static boolean shopFromBattle = false;
    // Double gold drop, bought with the 30000-gold pack; kept in the save.
    public static boolean doubleGold = false;
    /**
     * Prompt for each shop item on screen 13, indexed by shopSelection 0..8.
     */
    public static String[] purchasePrompts = {"是否购买小金币包，仅需2元",
            "是否购买中金币包，仅需4元",
            "是否购买大金币包，并可永久开启双倍掉落金币。仅需5元",
            "whether to buy?", "whether to buy?", "whether to buy?", "whether to buy?", "whether to buy?",
            "whether to buy?"};
    /**
     * Prompt for the full upgrade, indexed by selectedSkill 0..4.
     */
    public static String[] fullUpgradePrompts = {"10000 gold COINS, whether to buy?", "10000 gold COINS, whether to buy?",
            "10000 gold COINS, whether to buy?", "10000 gold COINS, whether to buy?",
            "10000 gold COINS, whether to buy?"};
    /**
     * Switches screen 13 to the shortage text. Both of its buttons then leave the dialog or ask
     * for more coins instead of buying.
     */
    private static boolean notEnoughGold = false;
    public static Image[] skillDetailImages = new Image[5];
    public static boolean displayMusic = true;
    /**
     * Four pages of five achievements, in the same order as achievementTexts. drawAchievements
     * reads the row for achievementPage.
     */
    public static boolean[][] achievementUnlocked = {new boolean[5], new boolean[5], new boolean[5], new boolean[5]};
    /**
     * Layer-14 objects drawn for unlocked achievements, one for each position on a page.
     */
    public static short[] achievementIconIds = {9, 10, 11, 12, 13};
    public static String[][] achievementTexts = {{"1.New recruit|First level completed", "2.Sergeancy|Third level completed",
            "3.Meritorious pilot|Complete all levels in common mode", "4.War Machine|Killing 500 enemies in total",
            "5.Battlefield Reaper|Killing 1000 enemies in total"},
            {"6.Scrounger|Obtaining 10,000 golds", "7.Gold Magnate|Obtaining 50,000 golds",
            "8.Extremely Wealthy|Obtaining 100,000 golds", "9.Senior Pilot|The score reaches 10,000",
            "10.Ace Pilot|The score reaches 50,000"},
            {"11.Lord of Sky|The score reaches 100,000", "12.Collector|Purchasing three wing planes",
            "13.Infinite Gold|Energy conversion reaches the top level",
            "14.Bullet Storm|Particle cannon reaches the top level",
            "15.Impregnable Fortress|Alien armor reaches the top level"},
            {"16.Twisting Master|Twisted light shield reaches the top level",
            "17.King of Destruction|Flammable galaxy reaches the top level",
            "18.Machinery Master|Complete enhancement of all items", "19.Challenger|Complete all levels in Boss mode",
            "20.Expert in Avoidance|Complete any level without getting damaged"}};
    // Sprite pages of the boss previews shown in boss mode.
    public static short[] bossSpriteIds = {63, 61, 65, 62, 58, 64};
    /**
     * Boss shown on screen 2, 0..5, reset to 0 on each entry. The stage it starts is bossLevel +
     * 8.
     */
    public static int bossLevel = 0;
    /**
     * Three stars for each of the six bosses, drawn as layer-2 objects 13..15.
     */
    public static boolean[][] bossStars = {new boolean[3], new boolean[3], new boolean[3], new boolean[3], new boolean[3],
            new boolean[3]};
    /**
     * Level of each of the five skills, 0..5. The level indexes upgradeCosts for the next step and
     * levelPercents for the label, and 5 is the top level.
     */
    public static short[] skillLevels = new short[5];
    public static Image[] skillIcons = new Image[5];
    public static String[] skillNames = {"Crystal+", "Fire+", "Armor+", "Defense+", "Slay+"};
    public static String[] levelPercents = {"0%", "20%", "40%", "60%", "80%", "100%"};
    /**
     * Shop item on screen 7: -1 before the first tap, then 0..8. Items 0..2 go to RewardGrant,
     * 3..5 are item packs and 6..8 are wing planes.
     */
    public static int shopSelection = -1;
    public static boolean shopFlag = false;
    public static byte[] selectWeaponBuffer = new byte[2];
    public static int shopCounter = 0;
    public static int[] itemPrices = {2, 4, 5, 2, 2, 2, 2, 2, 2};
    public static boolean priceFlag = false;
    /**
     * Wing planes bought in the shop as items 6, 7 and 8.
     */
    public static boolean[] wingOwned = new boolean[3];
    /**
     * Fighter preview slide. previewTargetY starts at 720 and drops 20 per frame while it is above
     * previewStopY (450), so it settles at 440 after 14 frames. Only then does the fighter sprite
     * animate.
     */
    public static short previewStartY = 180;
    public static short previewTargetY = 720;
    public static short previewBaseY = 180;
    public static short previewStopY = 450;
    public static int previewTimer = 0;
    public static int previewFrame = 0;
    public static boolean popupVisible = false;
    public static boolean popupClosing = false;
    /**
     * Which of the six bosses can be fought. Clearing normal stage k, for k below 6, unlocks boss
     * k.
     */
    public static boolean[] modeUnlocked;
    public static boolean[] planeUnlocked;
    public static String[] coinPrompts;
    public static int coinSelection;
    public static int coinCount;
    public static int coinOffset;
    public static int coinIndex;
    public static int coinTarget;
    /**
     * Cleared at the start of each handleTouch.
     */
    public static boolean touchHandled;
    public static boolean[] fighterUnlocked;
    /**
     * Fighter 0..2 for the preview and the stage start. It picks the character, the pet animation
     * and the highlight object 7 + fighter on layer 3.
     */
    public static int selectedFighter;
    /**
     * Skill chosen on screen 4: -1 before any choice, then 0..4. Screens 5 and 13 use it to index
     * their tables.
     */
    public static short selectedSkill;
    /**
     * Gold for the next level, indexed by the current level. Going from 0 to 1 costs 1000 and from
     * 4 to 5 costs 5000, which is 15000 for all five levels.
     */
    public static int[] upgradeCosts;
    public static boolean firstEntry;
    /**
     * Prize id won on the last spin, or -1 before any spin. It indexes prizeTexts.
     */
    public static int prizeId;
    /**
     * Achievement page, 0..3.
     */
    public static short achievementPage;
    /**
     * Return targets of screen 13: fromSkillDetail goes back to screen 5, fromUpgrades to screen
     * 4, and otherwise the dialog returns to screen 7. fromCoinShop marks a dialog opened from
     * screen 12.
     */
    public static boolean fromSkillDetail;
    public static boolean fromUpgrades;
    public static boolean fromCoinShop;
    /**
     * Text for each prize id 0..8, shown once when the reel stops.
     */
    public static String[] prizeTexts;
    /**
     * Energy, 0..300. drawHud draws the energy bar at energy / 300 of its width.
     */
    public static int energy;
    private static int[][] sidePositions;
    public static int sideIndex;
    public static byte[] sideState;
    public static Image[] sideImages;
    public static Image sideImage;
    public static int sideSelection;
    public static final String[] emptyTexts;
    private static boolean tipShown;
    private static short[] tipOffsets;
    private static byte tipIndex;
    /**
     * Stage handed to GameCanvas.startLevel by a mode-2 fade. Values 0..7 are normal stages and
     * 8..13 are bosses.
     */
    public static byte selectedStage;
    /**
     * Eight normal stages, with only stage 0 open at start. Clearing stage k, for k below 7, opens
     * stage k + 1.
     */
    public static boolean[] stageUnlocked;
    /**
     * Title images of the four slots on the current stage page. They are null while screen 1 is
     * not shown.
     */
    public static Image[] stageTitleImages;
    public static int titleOffsetX;
    public static int titleOffsetY;
    /**
     * Stage slot 0..3 picked on screen 1, or -1. Fighter select's start button prefers it over a
     * boss.
     */
    public static short selectedSlot;
    public static boolean titleShown;
    private static String inputText;
    private static int stageSelTab;
    public static String[] labelTexts;
    /**
     * Layer-1 objects for the three stars of each of the four slots.
     */
    public static short[][] starObjectIds;
    /**
     * When set, actions 4 and 13 restore cameraX, cameraY and the four screenRect values from the
     * six entries of savedCamera, in that order.
     */
    private static boolean cameraSaved;
    public static int armorIndex;
    public static byte[] armorBase;
    /**
     * Level of each armor, 0..3. Action 9 raises it by one for armorCosts[armor][level] gold.
     */
    public static byte[] armorLevels;
    private static boolean armorMenuOpen;
    private static String[] armorNames;
    private static String[] armorDescriptions;
    private static int[][] armorCosts;
    private static int armorTicks;
    private static boolean leftPanelOpen;
    private static boolean rightPanelOpen;
    private static boolean confirmOpen;
    private static int[] savedCamera;
    public static String[] captionTexts;
    public static boolean[] captionShown;
    public static boolean captionActive;
    public static int captionX;
    public static int captionY;
    public static int captionWidth;
    public static int captionHeight;
    public static int captionTick;
    private static Image helpImage;
    private static int helpScrollX;
    private static int helpScrollY;
    private static byte[] helpKeys;
    /**
     * 1 while the pause menu is open, 0 otherwise.
     */
    public static int pauseState;
    public static int pauseSelection;
    public static boolean pauseRequested;
    /**
     * Set when the result screen starts another stage directly. Opening or closing the pause menu
     * clears it.
     */
    public static boolean nextStageStarted;
    /**
     * Reel speed in pixels per frame after the spin. shufflePrizes sets 40, and drawResult takes
     * 15 off every 20 frames while the speed is above 15. So 40 becomes 25 and then 10, and at 10
     * the stop check is armed.
     */
    public static int reelSpeed;
    /**
     * Height of one prize cell. Nine cells make a strip of 720 pixels, which is reelLength.
     */
    public static int slotHeight;
    public static final int reelLength;
    /**
     * Reel window as {x, y, width, height}. drawResult clips the strips to it.
     */
    public static final int[] reelClip;
    /**
     * The nine prize ids 0..8 in reel order, shuffled by shufflePrizes. Cell i draws sprite frame
     * prizeOrder[i] + 141.
     */
    public static int[] prizeOrder;
    public static int reelEnd;
    public static int reelDistance;
    /**
     * Offsets of two copies of the strip. The second starts 720 below the first, and each strip
     * jumps back down once its last cell scrolls to the top, so the window keeps showing cells.
     */
    public static int firstReelOffset;
    public static int secondReelOffset;
    public static boolean reelStopped;
    /**
     * Frames since the last slow-down step.
     */
    public static int slowdownTicks;
    public static int minReelSpeed;
    /**
     * Pixels every cell is drawn higher after the stop. It is set to 208 minus the y of the
     * winning cell.
     */
    public static int snapOffset;
    public static final Random trackRandom;
    public static boolean prizeMessageShown;
    public static short lastPrize;
    private static String pendingText;
    /**
     * Fade state. fadeAlpha steps by fadeStep each frame in the direction fadeIncreasing gives,
     * and fadeMode picks what happens at the dark end.
     */
    public static int fadeStep;
    public static int fadeAlpha;
    public static int fadeMode;
    public static boolean fadeIncreasing;
    public static boolean fadeActive;
    public static int fadeTarget;
    /**
     * Top y of the dialog box in the top, middle and bottom position.
     */
    private static final short[] dialogBoxY = {40, 311, 500};

    static {
        // The first entry of each unlock table (boss modes, planes, fighters and stages) starts
        // open, and the rest start false.
        boolean[] modes = new boolean[6];
        modes[0] = true;
        modeUnlocked = modes;
        boolean[] planes = new boolean[3];
        planes[0] = true;
        planeUnlocked = planes;
        // The coin count is joined into these texts once, when the class initializes. Later
        // changes to GameCanvas.gold do not appear in them.
        coinPrompts = new String[]{"开启本僚机需要5个硬币，您当前的硬币数为"
                + GameCanvas.gold + "，是否开启？",
                "开启本飞机需要5个硬币，您当前的硬币数为"
                + GameCanvas.gold + "，是否开启？", "购买成功",
                "您目前剩余" + GameCanvas.gold
                + "，个硬币，无法开启此项目，是否购买硬币"};
        coinSelection = -1;
        coinCount = 0;
        coinOffset = 0;
        coinIndex = -1;
        coinTarget = -1;
        touchHandled = false;
        boolean[] fighters = new boolean[3];
        fighters[0] = true;
        fighterUnlocked = fighters;
        selectedFighter = 0;
        selectedSkill = -1;
        upgradeCosts = new int[]{1000, 2000, 3000, 4000, 5000};
        firstEntry = true;
        prizeId = -1;
        achievementPage = 0;
        fromSkillDetail = false;
        fromUpgrades = false;
        fromCoinShop = false;
        prizeTexts = new String[]{"Obtaining 300 golds", "Obtaining 500 golds", "Obtaining 1000 golds", "Get Flammable galaxy",
                "Get Energy crystal", "Get HP recovery", "Obtaining 2000 golds", "Obtaining 3000 golds",
                "Obtaining 4000 golds"};
        // Energy starts full at 300, the same maximum drawHud divides by.
        energy = 300;
        sidePositions = new int[][]{{9, 608}, {8, 599}, {6, 591}, {6, 583}, {6, 576}, {375, 608}, {376, 599}, {378, 591},
                {378, 583}, {378, 576}};
        sideIndex = 0;
        sideState = new byte[2];
        sideImages = new Image[3];
        sideImage = null;
        sideSelection = -1;
        emptyTexts = new String[0];
        tipShown = false;
        tipOffsets = new short[10];
        tipIndex = 0;
        selectedStage = 0;
        boolean[] stages = new boolean[8];
        stages[0] = true;
        stageUnlocked = stages;
        stageTitleImages = new Image[4];
        titleOffsetX = 0;
        titleOffsetY = 0;
        selectedSlot = -1;
        titleShown = false;
        inputText = "";
        stageSelTab = 0;
        labelTexts = GameText.upgradeAttributeNames;
        starObjectIds = new short[][]{{17, 18, 19}, {20, 21, 22}, {23, 24, 25}, {26, 27, 28}};
        cameraSaved = false;
        armorIndex = 0;
        // Base value for each armor; entry 2 stays 0.
        byte[] base = new byte[5];
        base[0] = 3;
        base[1] = 6;
        base[3] = 9;
        base[4] = 9;
        armorBase = base;
        armorLevels = new byte[5];
        armorMenuOpen = false;
        armorNames = new String[0];
        armorDescriptions = new String[0];
        armorCosts = new int[][]{new int[3], new int[3], new int[3], new int[3], new int[3]};
        armorTicks = 0;
        leftPanelOpen = false;
        rightPanelOpen = false;
        confirmOpen = false;
        savedCamera = new int[6];
        captionTexts = GameText.weaponDescriptions;
        captionShown = new boolean[6];
        captionActive = false;
        captionX = 0;
        captionY = 0;
        captionWidth = 0;
        captionHeight = 0;
        captionTick = 0;
        helpImage = null;
        helpScrollX = 0;
        helpScrollY = 0;
        helpKeys = new byte[2];
        pauseState = 0;
        pauseSelection = 0;
        pauseRequested = false;
        nextStageStarted = false;
        reelSpeed = 30;
        slotHeight = 80;
        // 720 is nine cells of slotHeight 80.
        reelLength = 720;
        // With x 81 and width 223, slotStartX becomes 81 + 223 = 304 wherever it is computed.
        reelClip = new int[]{81, 394, 223, 93};
        prizeOrder = new int[9];
        // slotStartX is still 0 here, so reelEnd starts at 720. shufflePrizes recomputes it as 304
        // + 720 = 1024.
        reelEnd = slotStartX + slotHeight * 9;
        reelDistance = 0;
        firstReelOffset = 0;
        secondReelOffset = slotHeight * 9;
        reelStopped = false;
        slowdownTicks = 0;
        minReelSpeed = 15;
        snapOffset = 0;
        trackRandom = new Random();
        prizeMessageShown = false;
        lastPrize = -1;
        pendingText = null;
        // A fade in from 0 reaches 255 on its sixth step (48 * 6 = 288, clamped to 255). A fade
        // out from 255 also ends on its sixth step.
        fadeStep = 48;
        fadeAlpha = 0;
        fadeMode = 0;
        fadeIncreasing = false;
        fadeActive = false;
        fadeTarget = 0;
    }

    /**
     * Reads the layout file before the HUD images. Each bar image is loaded only while its field
     * is null, and the size fields change only when an image is present, so a missing image leaves
     * the old sizes in place.
     */
    public static void loadImages() {
        LevelData.load(AssetPaths.questVarFile);
        if (hpBarImage == null) {
            hpBarImage = GraphicsUtil.loadImage("hong");
        }
        if (hpBarImage != null) {
            hpBarHeight = hpBarImage.getHeight();
            hpBarWidth = hpBarImage.getWidth();
        }
        if (energyBarImage == null) {
            energyBarImage = GraphicsUtil.loadImage("lan");
        }
        if (energyBarImage != null) {
            energyBarHeight = energyBarImage.getHeight();
            energyBarWidth = energyBarImage.getWidth();
        }
        if (pcImage == null) {
            pcImage = GraphicsUtil.loadImage("pc");
        }
        if (pcImage != null) {
            pcHeight = pcImage.getHeight();
            pcWidth = pcImage.getWidth();
        }
    }

    /**
     * Slot -1 stops the follower. Any other value sets its animation, building a new Follower only
     * when the animation changes, so reselecting the same slot keeps its state. pet must
     * not be null when slot is not -1.
     */
    public static void selectSlot(int slot) {
        if (GameCanvas.player != null) {
            if (slot == -1) {
                GameCanvas.player.petActive = false;
            } else {
                // Compares against the pet's current animation, so the pet must exist even while
                // it is inactive.
                if (GameCanvas.player.pet.animType != slot) {
                    GameCanvas.player.pet = null;
                    GameCanvas.player.pet = new Follower(GameCanvas.player);
                    GameCanvas.player.pet.setAnimation((short) slot);
                }
                GameCanvas.player.petActive = true;
            }
        }
    }

    /**
     * Dispatches a tap at (x, y) on the current screen. Buttons that open or leave a screen only
     * set pendingAction plus the layer and object to highlight; renderScreen runs the action after
     * the highlight. menuDepth goes up on each step deeper and down on each back button.
     * handleBack picks its button from that depth, so every increment here needs its matching
     * decrement.
     */
    public static final void handleTouch(int x, int y) {
        touchHandled = false;
        // Each case hit-tests against the layer whose number matches the screen. Most cases test
        // every button without breaking out, so for one tap the handlers below run in order.
        switch (screen) {
            case 1:
                // Previous-page arrow. It always highlights, but only on page 1 does it reload the
                // titles for stages 1..4, with suffix 2 for an unlocked stage and 1 for a locked
                // one.
                if (GameCanvas.hitButton(x, y, LevelData.getBounds(1, 14))) {
                    if (!buttonPressed) {
                        SoundManager.soundEffects.playSound(SoundIds.select, 1);
                        buttonPressed = true;
                        pendingAction = 2222;
                        pressedLayer = 1;
                        pressedObject = 14;
                    }
                    if (stagePage == 1) {
                        stagePage--;
                        for (int i = 0; i < 4; i++) {
                            int number = i + 1;
                            if (stageUnlocked[i]) {
                                stageTitleImages[i] = GraphicsUtil.loadImage("dtxt" + number + "2");
                            } else {
                                stageTitleImages[i] = GraphicsUtil.loadImage("dtxt" + number + "1");
                            }
                        }
                    }
                    break;
                }
                // Next-page arrow, the mirror of the previous one. It loads the titles for stages
                // 5..8, where number 5 checks stageUnlocked[4].
                if (GameCanvas.hitButton(x, y, LevelData.getBounds(1, 15))) {
                    if (!buttonPressed) {
                        SoundManager.soundEffects.playSound(SoundIds.select, 1);
                        buttonPressed = true;
                        pendingAction = 2222;
                        pressedLayer = 1;
                        pressedObject = 15;
                    }
                    if (stagePage == 0) {
                        stagePage++;
                        for (int i = 0; i < 4; i++) {
                            int number = i + 5;
                            if (stageUnlocked[number - 1]) {
                                stageTitleImages[i] = GraphicsUtil.loadImage("dtxt" + number + "2");
                            } else {
                                stageTitleImages[i] = GraphicsUtil.loadImage("dtxt" + number + "1");
                            }
                        }
                    }
                    break;
                }
                // Back button. It lowers menuDepth, and action 2 then fades into game state 1
                // through mode 4, unless help was opened from screen 9.
                if (GameCanvas.hitButton(x, y, LevelData.getBounds(1, 16))) {
                    if (!buttonPressed) {
                        SoundManager.soundEffects.playSound(SoundIds.uiClose, 1);
                        GameCanvas.menuDepth--;
                        buttonPressed = true;
                        pendingAction = 2;
                        pressedLayer = 1;
                        pressedObject = 16;
                    }
                    break;
                }
                // Slot buttons 6..9 pick slots 0..3. selectedSlot is set before the lock check.
                // Only an unlocked slot goes one level deeper and fades to fighter select (screen
                // 3).
                if (GameCanvas.hitButton(x, y, LevelData.getBounds(1, 6))) {
                    SoundManager.soundEffects.playSound(SoundIds.select, 1);
                    selectedSlot = 0;
                    if (!stageUnlocked[stagePage * 4]) {
                        GameCanvas.showMessage((byte) 0, "Locked, complete the previous level first!");
                        break;
                    }
                    GameCanvas.menuDepth++;
                    startFade(3, 1);
                    break;
                }
                if (GameCanvas.hitButton(x, y, LevelData.getBounds(1, 7))) {
                    SoundManager.soundEffects.playSound(SoundIds.select, 1);
                    selectedSlot = 1;
                    if (!stageUnlocked[stagePage * 4 + 1]) {
                        GameCanvas.showMessage((byte) 0, "Locked, complete the previous level first!");
                        break;
                    }
                    GameCanvas.menuDepth++;
                    startFade(3, 1);
                    break;
                }
                if (GameCanvas.hitButton(x, y, LevelData.getBounds(1, 8))) {
                    SoundManager.soundEffects.playSound(SoundIds.select, 1);
                    selectedSlot = 2;
                    if (!stageUnlocked[stagePage * 4 + 2]) {
                        GameCanvas.showMessage((byte) 0, "Locked, complete the previous level first!");
                        break;
                    }
                    GameCanvas.menuDepth++;
                    startFade(3, 1);
                    break;
                }
                if (GameCanvas.hitButton(x, y, LevelData.getBounds(1, 9))) {
                    SoundManager.soundEffects.playSound(SoundIds.select, 1);
                    selectedSlot = 3;
                    if (!stageUnlocked[stagePage * 4 + 3]) {
                        GameCanvas.showMessage((byte) 0, "Locked, complete the previous level first!");
                        break;
                    }
                    GameCanvas.menuDepth++;
                    startFade(3, 1);
                }
                break;
            case 2:
                // Back to game state 1 through action 2. The two arrows below keep bossLevel in
                // 0..5.
                if (GameCanvas.hitButton(x, y, LevelData.getBounds(2, 9)) && !buttonPressed) {
                    SoundManager.soundEffects.playSound(SoundIds.uiClose, 1);
                    GameCanvas.menuDepth--;
                    buttonPressed = true;
                    pendingAction = 2;
                    pressedLayer = 2;
                    pressedObject = 9;
                }
                if (GameCanvas.hitButton(x, y, LevelData.getBounds(2, 6))) {
                    if (!buttonPressed) {
                        SoundManager.soundEffects.playSound(SoundIds.select, 1);
                        buttonPressed = true;
                        pendingAction = 2222;
                        pressedLayer = 2;
                        pressedObject = 6;
                    }
                    if (bossLevel > 0) {
                        bossLevel--;
                    }
                }
                if (GameCanvas.hitButton(x, y, LevelData.getBounds(2, 7))) {
                    if (!buttonPressed) {
                        SoundManager.soundEffects.playSound(SoundIds.select, 1);
                        buttonPressed = true;
                        pendingAction = 2222;
                        pressedLayer = 2;
                        pressedObject = 7;
                    }
                    if (bossLevel < 5) {
                        bossLevel++;
                    }
                }
                if (GameCanvas.hitButton(x, y, LevelData.getBounds(2, 10))) {
                    if (!buttonPressed) {
                        SoundManager.soundEffects.playSound(SoundIds.select, 1);
                        buttonPressed = true;
                        pendingAction = 2222;
                        pressedLayer = 2;
                        pressedObject = 10;
                    }
                    // Start, which needs an unlocked boss. bossMode, set here, tells fighter
                    // select to start stage bossLevel + 8 and to go back to screen 2. A locked
                    // boss names bossLevel + 1 in its message and leaves menuDepth unchanged.
                    if (bossLevel < 6 && modeUnlocked[bossLevel]) {
                        GameCanvas.menuDepth++;
                        bossMode = true;
                        startFade(3, 1);
                        break;
                    }
                    GameCanvas.showMessage((byte) 0, "Challenge after completing the " + (bossLevel + 1) + "th level!");
                }
                break;
            case 3:
                // Fighter buttons 7..9. Changing fighter clears the preview effects and restarts
                // BattleUnit's frame count.
                for (int i = 0; i < 3; i++) {
                    if (GameCanvas.hitButton(x, y, LevelData.getBounds(3, i + 7))) {
                        GameCanvas.clearBullets();
                        BattleUnit.frameTick = 0;
                        SoundManager.soundEffects.playSound(SoundIds.select, 1);
                        selectedFighter = i;
                    }
                }
                // Start button 16. A picked, unlocked slot wins: page 0 slot 3 starts stage 3 and
                // clears selectedSlot. Otherwise an unlocked boss starts, with bossLevel 2 giving
                // stage 10, and bossMode is cleared. menuDepth goes to 0 even when neither branch
                // starts a stage.
                if (GameCanvas.hitButton(x, y, LevelData.getBounds(3, 16))) {
                    SoundManager.soundEffects.playSound(SoundIds.select, 1);
                    if (selectedFighter != -1) {
                        if (selectedSlot != -1 && stageUnlocked[stagePage * 4 + selectedSlot]) {
                            selectedStage = (byte) (stagePage * 4 + selectedSlot);
                            startFade(-1, 2);
                            selectedSlot = -1;
                        } else if (bossLevel < 6 && modeUnlocked[bossLevel]) {
                            selectedStage = (byte) (bossLevel + 8);
                            startFade(-1, 2);
                            bossMode = false;
                        }
                        GameCanvas.menuDepth = 0;
                    } else {
                        GameCanvas.showMessage((byte) 0, "Select a fighter!");
                    }
                }
                // Back. Action 18 fades to screen 2 in boss mode and to screen 1 otherwise.
                if (GameCanvas.hitButton(x, y, LevelData.getBounds(3, 15)) && !buttonPressed) {
                    SoundManager.soundEffects.playSound(SoundIds.select, 1);
                    GameCanvas.menuDepth--;
                    buttonPressed = true;
                    pendingAction = 18;
                    pressedLayer = 3;
                    pressedObject = 15;
                }
                // Shop. Action 17 fades to screen 7, and shopFromHangar makes the shop's back
                // return to screen 3.
                if (GameCanvas.hitButton(x, y, LevelData.getBounds(3, 14)) && !buttonPressed) {
                    GameCanvas.menuDepth++;
                    SoundManager.soundEffects.playSound(SoundIds.select, 1);
                    buttonPressed = true;
                    shopFromHangar = true;
                    pendingAction = 17;
                    pressedLayer = 3;
                    pressedObject = 14;
                }
                // Upgrades. Action 1 fades to screen 4, and upgradesFromHangar makes its back
                // return here.
                if (GameCanvas.hitButton(x, y, LevelData.getBounds(3, 13)) && !buttonPressed) {
                    GameCanvas.menuDepth++;
                    upgradesFromHangar = true;
                    SoundManager.soundEffects.playSound(SoundIds.select, 1);
                    buttonPressed = true;
                    pendingAction = 1;
                    pressedLayer = 3;
                    pressedObject = 13;
                }
                break;
            case 4:
                // The free-coin object calls the facade's showFreeCoin at once, with no highlight
                // and no press check.
                if (GameCanvas.hitButton(x, y, LevelData.getBounds(4, 57))) {
                    HualeFacade.Instance().showFreeCoin();
                }
                // Back uses action 19, which picks the return target from the upgrades origin
                // flags. Object 17 opens skill detail (action 21, screen 5), and object 16 opens
                // the shop with shopFromUpgrades set.
                if (GameCanvas.hitButton(x, y, LevelData.getBounds(4, 18)) && !buttonPressed) {
                    SoundManager.soundEffects.playSound(SoundIds.select, 1);
                    GameCanvas.menuDepth--;
                    buttonPressed = true;
                    pendingAction = 19;
                    pressedLayer = 4;
                    pressedObject = 18;
                }
                if (GameCanvas.hitButton(x, y, LevelData.getBounds(4, 17)) && !buttonPressed) {
                    GameCanvas.menuDepth++;
                    SoundManager.soundEffects.playSound(SoundIds.select, 1);
                    buttonPressed = true;
                    pendingAction = 21;
                    pressedLayer = 4;
                    pressedObject = 17;
                }
                if (GameCanvas.hitButton(x, y, LevelData.getBounds(4, 16)) && !buttonPressed) {
                    GameCanvas.menuDepth++;
                    SoundManager.soundEffects.playSound(SoundIds.select, 1);
                    buttonPressed = true;
                    shopFromUpgrades = true;
                    pendingAction = 17;
                    pressedLayer = 4;
                    pressedObject = 16;
                }
                // Skill icons are objects 6..10, and tapping one selects it.
                for (short i = 0; i < 5; i++) {
                    if (GameCanvas.hitButton(x, y, LevelData.getBounds(4, i + 6))) {
                        SoundManager.soundEffects.playSound(SoundIds.select, 1);
                        if (selectedSkill == i) {
                            // A second tap on the already selected skill posts
                            // Input 16512; the first tap only selects it.
                            Input.press(16512);
                        } else {
                            selectedSkill = i;
                        }
                    }
                }
                // Upgrade buttons are objects 11..15. For example, skill 2 at level 2 with 3500
                // gold pays upgradeCosts[2] = 3000, keeps 500 and reaches level 3. Too little gold
                // opens screen 13 at once, with no fade, in its shortage form, and it returns to
                // screen 4. The save runs after every tap, including one at the top level.
                for (short i = 0; i < 5; i++) {
                    if (GameCanvas.hitButton(x, y, LevelData.getBounds(4, i + 11))) {
                        SoundManager.soundEffects.playSound(SoundIds.shengji, 1);
                        if (skillLevels[i] != 5 && !buttonPressed) {
                            buttonPressed = true;
                            pendingAction = 2222;
                            pressedLayer = 4;
                            pressedObject = (short) (i + 11);
                        }
                        upgradeSlot = i;
                        if (skillLevels[upgradeSlot] < 5 && GameCanvas.gold >= upgradeCosts[skillLevels[upgradeSlot]]) {
                            GameCanvas.gold -= upgradeCosts[skillLevels[upgradeSlot]];
                            skillLevels[upgradeSlot]++;
                        } else if (skillLevels[upgradeSlot] >= 5) {
                            GameCanvas.showMessage((byte) 0, "You reach the top level!");
                        } else {
                            notEnoughGold = true;
                            fromUpgrades = true;
                            setScreen(13);
                        }
                        SaveData.save(SaveData.SCORE);
                        selectedSkill = i;
                    }
                }
                break;
            case 5:
                // Free-coin object, as on screen 4.
                if (GameCanvas.hitButton(x, y, LevelData.getBounds(5, 8))) {
                    HualeFacade.Instance().showFreeCoin();
                }
                // Back to upgrades: action 1 fades to screen 4.
                if (GameCanvas.hitButton(x, y, LevelData.getBounds(5, 7)) && !buttonPressed) {
                    SoundManager.soundEffects.playSound(SoundIds.select, 1);
                    GameCanvas.menuDepth--;
                    buttonPressed = true;
                    pendingAction = 1;
                    pressedLayer = 5;
                    pressedObject = 7;
                }
                // Full upgrade. It reads skillLevels[selectedSkill], so selectedSkill must be
                // 0..4. Screen 4's renderer turns -1 into 0, and screen 5 is only opened from
                // screen 4. A skill below level 5 opens screen 13 as a full-upgrade dialog that
                // returns here.
                if (GameCanvas.hitButton(x, y, LevelData.getBounds(5, 6))) {
                    if (!buttonPressed) {
                        SoundManager.soundEffects.playSound(SoundIds.select, 1);
                        buttonPressed = true;
                        pendingAction = 2222;
                        pressedLayer = 5;
                        pressedObject = 6;
                    }
                    if (skillLevels[selectedSkill] == 5) {
                        GameCanvas.showMessage((byte) 0, "This skill reaches the top level!");
                        break;
                    }
                    fromSkillDetail = true;
                    buyingFullUpgrade = true;
                    setScreen(13);
                }
                break;
            case 7:
                // Shop items are objects 6..14. The first tap selects an item and a second tap on
                // it opens the purchase dialog. A wing plane that is already owned shows a message
                // and ends the whole handler.
                for (int i = 0; i < 9; i++) {
                    if (GameCanvas.hitButton(x, y, LevelData.getBounds(7, i + 6))) {
                        SoundManager.soundEffects.playSound(SoundIds.select, 1);
                        if (shopSelection == i) {
                            if (shopSelection == 6 && wingOwned[0] || shopSelection == 7 && wingOwned[1]
                                    || shopSelection == 8 && wingOwned[2]) {
                                GameCanvas.showMessage((byte) 0, "You've purchased this wing plane!");
                                return;
                            }
                            setScreen(13);
                        } else {
                            shopSelection = i;
                        }
                    }
                }
                // Back. Action 20 uses the shop origin flags.
                if (GameCanvas.hitButton(x, y, LevelData.getBounds(7, 15)) && !buttonPressed) {
                    SoundManager.soundEffects.playSound(SoundIds.select, 1);
                    GameCanvas.menuDepth--;
                    buttonPressed = true;
                    pendingAction = 20;
                    pressedLayer = 7;
                    pressedObject = 15;
                }
                if (GameCanvas.hitButton(x, y, LevelData.getBounds(7, 16))) {
                    HualeFacade.Instance().showFreeCoin();
                }
                break;
            case 9:
                // Object 6 clears the stage data and releases the stage on every hit, even while a
                // press is pending. Action 2 then fades.
                if (GameCanvas.hitButton(x, y, LevelData.getBounds(9, 6))) {
                    if (!buttonPressed) {
                        SoundManager.soundEffects.playSound(SoundIds.select, 1);
                        buttonPressed = true;
                        pendingAction = 2;
                        pressedLayer = 9;
                        pressedObject = 6;
                    }
                    clearStageData();
                    GameCanvas.releaseStage();
                }
                // Upgrades from screen 9 (action 1). upgradesFromMain makes their back return to
                // screen 9.
                if (GameCanvas.hitButton(x, y, LevelData.getBounds(9, 5)) && !buttonPressed) {
                    upgradesFromMain = true;
                    SoundManager.soundEffects.playSound(SoundIds.select, 1);
                    buttonPressed = true;
                    pendingAction = 1;
                    pressedLayer = 9;
                    pressedObject = 5;
                }
                // Action 22 fades into game state 3 through mode 4.
                if (GameCanvas.hitButton(x, y, LevelData.getBounds(9, 3)) && !buttonPressed) {
                    SoundManager.soundEffects.playSound(SoundIds.select, 1);
                    buttonPressed = true;
                    pendingAction = 22;
                    pressedLayer = 9;
                    pressedObject = 3;
                }
                // Help. Action 23 fades to screen 15.
                if (GameCanvas.hitButton(x, y, LevelData.getBounds(9, 4)) && !buttonPressed) {
                    helpFromMain = true;
                    SoundManager.soundEffects.playSound(SoundIds.select, 1);
                    buttonPressed = true;
                    pendingAction = 23;
                    pressedLayer = 9;
                    pressedObject = 4;
                }
                break;
            case 10:
                // Spin. It is accepted only while GameCanvas.prizeSpun is false; the tap sets it
                // and shufflePrizes clears it.
                if (GameCanvas.hitButton(x, y, LevelData.getBounds(10, 10)) && !GameCanvas.prizeSpun) {
                    SoundManager.soundEffects.playSound(SoundIds.select, 1);
                    GameCanvas.prizeSpun = true;
                    slotStartX = reelClip[0] + reelClip[2];
                    // The prize is granted at the tap, before the reel stops, and prize ids 0..8
                    // follow prizeTexts. Gold prizes go to both gold and totalCoins. Items go to
                    // itemCounts slots 8, 4 and 12, the same slots the HUD and the shop packs use.
                    switch (prizeId = prizeOrder[prizeIndex]) {
                        case 0:
                            GameCanvas.gold += 300;
                            GameCanvas.totalCoins += 300;
                            break;
                        case 1:
                            GameCanvas.gold += 500;
                            GameCanvas.totalCoins += 500;
                            break;
                        case 2:
                            GameCanvas.gold += 1000;
                            GameCanvas.totalCoins += 1000;
                            break;
                        case 3:
                            BattleUnit.itemCounts[8]++;
                            break;
                        case 4:
                            BattleUnit.itemCounts[4]++;
                            break;
                        case 5:
                            BattleUnit.itemCounts[12]++;
                            break;
                        case 6:
                            GameCanvas.gold += 2000;
                            GameCanvas.totalCoins += 2000;
                            break;
                        case 7:
                            GameCanvas.gold += 3000;
                            GameCanvas.totalCoins += 3000;
                            break;
                        case 8:
                            GameCanvas.gold += 4000;
                            GameCanvas.totalCoins += 4000;
                            break;
                        default:
                            break;
                    }
                    SaveData.save(SaveData.SCORE);
                }
                // Upgrades from the result, only after the reel has stopped. It sets game state 11
                // at once and action 1 fades to screen 4; upgradesFromResult later leads back to
                // screen 10.
                if (GameCanvas.hitButton(x, y, LevelData.getBounds(10, 14)) && reelStopped) {
                    SoundManager.soundEffects.playSound(SoundIds.select, 1);
                    upgradesFromResult = true;
                    if (!buttonPressed) {
                        buttonPressed = true;
                        pendingAction = 1;
                        pressedLayer = 10;
                        pressedObject = 14;
                    }
                    GameCanvas.setState((byte) 11);
                }
                // Continue, only after the reel has stopped. The score is submitted first, then a
                // cleared stage unlocks more. Stage 2 opens boss 2 and stage 3, stage 6 opens only
                // stage 7, and stages 7 and above open nothing here. The save runs before the next
                // stage or screen is chosen.
                if (GameCanvas.hitButton(x, y, LevelData.getBounds(10, 15)) && reelStopped) {
                    SoundManager.soundEffects.playSound(SoundIds.select, 1);
                    GameCanvas.submitScore(GameCanvas.levelScore);
                    if (!GameCanvas.stageFailed) {
                        if (GameCanvas.stageId < 6) {
                            modeUnlocked[GameCanvas.stageId] = true;
                        }
                        if (GameCanvas.stageId < 7) {
                            stageUnlocked[GameCanvas.stageId + 1] = true;
                        }
                    }
                    SaveData.save(SaveData.SCORE);
                    if (!GameCanvas.stageFailed) {
                        // Normal stages 0..6 move straight on to the next stage. Boss stages 8..12
                        // move on only when the next boss is unlocked (stage 9 checks
                        // modeUnlocked[2] for stage 10) and otherwise go to boss select. Stage 7
                        // returns to stage select and stage 13 to boss select.
                        if (!GameCanvas.stageFailed && GameCanvas.stageId != 7 && GameCanvas.stageId != 13) {
                            if (GameCanvas.stageId < 7) {
                                selectedStage = (byte) (GameCanvas.stageId + 1);
                                startFade(-1, 2);
                                nextStageStarted = true;
                                break;
                            }
                            if (GameCanvas.stageId > 7 && modeUnlocked[GameCanvas.stageId + 1 - 8]) {
                                selectedStage = (byte) (GameCanvas.stageId + 1);
                                startFade(-1, 2);
                                nextStageStarted = true;
                                break;
                            }
                            startFade(2, 1);
                            break;
                        }
                        if (GameCanvas.stageId == 7) {
                            startFade(1, 1);
                            break;
                        }
                        startFade(2, 1);
                        break;
                    }
                    // A failed stage is replayed.
                    selectedStage = GameCanvas.stageId;
                    startFade(-1, 2);
                    nextStageStarted = true;
                }
                break;
            case 12:
                // Object 3 queues action 12, which marks the stage failed and fades to screen 1.
                if (GameCanvas.hitButton(x, y, LevelData.getBounds(12, 3))) {
                    SoundManager.soundEffects.playSound(SoundIds.select, 1);
                    buttonPressed = true;
                    pendingAction = 12;
                    pressedLayer = 12;
                    pressedObject = 3;
                    break;
                }
                // Object 2 with enough gold requests reward 11 and only highlights. Otherwise it
                // opens screen 13 in its shortage form with fromCoinShop set, which changes what
                // both dialog buttons do.
                if (GameCanvas.hitButton(x, y, LevelData.getBounds(12, 2))) {
                    if (GameCanvas.gold >= 10000) {
                        GameCanvas.gold -= 3000;
                        SoundManager.soundEffects.playSound(SoundIds.select, 1);
                        RewardGrant.requestReward(11);
                        notEnoughGold = false;
                        fromCoinShop = false;
                        buttonPressed = true;
                        pendingAction = 2222;
                        pressedLayer = 12;
                        pressedObject = 2;
                        break;
                    }
                    fromCoinShop = true;
                    notEnoughGold = true;
                    setScreen(13);
                }
                break;
            case 13:
                // Confirm of a normal purchase dialog. Each branch that cannot pay sets
                // notEnoughGold, which turns this same dialog into the shortage form without
                // changing screens.
                if (!notEnoughGold) {
                    if (GameCanvas.hitButton(x, y, LevelData.getBounds(13, 2))) {
                        SoundManager.soundEffects.playSound(SoundIds.goumai, 1);
                        // A full upgrade costs 10000 and sets the selected skill straight to 5,
                        // whatever its current level. buyingFullUpgrade is cleared whether or not
                        // it was paid.
                        if (buyingFullUpgrade) {
                            if (GameCanvas.gold >= 10000) {
                                GameCanvas.gold -= 10000;
                                if (selectedSkill == 0) {
                                    skillLevels[0] = 5;
                                }
                                if (selectedSkill == 1) {
                                    skillLevels[1] = 5;
                                }
                                if (selectedSkill == 2) {
                                    skillLevels[2] = 5;
                                }
                                if (selectedSkill == 3) {
                                    skillLevels[3] = 5;
                                }
                                if (selectedSkill == 4) {
                                    skillLevels[4] = 5;
                                }
                                if (fromSkillDetail) {
                                    setScreen(5);
                                    fromSkillDetail = false;
                                } else {
                                    setScreen(7);
                                }
                            } else {
                                notEnoughGold = true;
                            }
                            buyingFullUpgrade = false;
                        } else {
                            // Items 3..5 cost 3000 and add three to the same itemCounts slots the
                            // prize reel uses (8, 4 and 12). Items 0..2 are handed to
                            // RewardGrant.purchase and the dialog stays open. Items 6..8 cost
                            // 10000 and mark a wing plane as owned.
                            int item = shopSelection;
                            if (item >= 3 && item <= 5) {
                                if (GameCanvas.gold >= 3000) {
                                    if (fromSkillDetail) {
                                        setScreen(5);
                                        fromSkillDetail = false;
                                    } else {
                                        setScreen(7);
                                    }
                                    GameCanvas.gold -= 3000;
                                    if (item >= 0) {
                                        switch (item) {
                                            case 3:
                                                BattleUnit.itemCounts[8] += 3;
                                                GameCanvas.showMessage((byte) 0, "Get Flammable galaxy*3");
                                                break;
                                            case 4:
                                                BattleUnit.itemCounts[4] += 3;
                                                GameCanvas.showMessage((byte) 0, "Get Energy crystal*3");
                                                break;
                                            case 5:
                                                BattleUnit.itemCounts[12] += 3;
                                                GameCanvas.showMessage((byte) 0, "Get HP recovery*3");
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                } else {
                                    notEnoughGold = true;
                                }
                            } else if (item >= 0 && item <= 2) {
                                RewardGrant.purchase(item);
                            } else if (GameCanvas.gold >= 10000) {
                                if (fromSkillDetail) {
                                    setScreen(5);
                                    fromSkillDetail = false;
                                } else {
                                    setScreen(7);
                                }
                                GameCanvas.gold -= 10000;
                                if (item == 6) {
                                    wingOwned[0] = true;
                                }
                                if (item == 7) {
                                    wingOwned[1] = true;
                                }
                                if (item == 8) {
                                    wingOwned[2] = true;
                                }
                            } else {
                                notEnoughGold = true;
                            }
                        }
                    }
                } else if (GameCanvas.hitButton(x, y, LevelData.getBounds(13, 2))) {
                    if (!fromCoinShop) {
                        if (fromSkillDetail) {
                            setScreen(5);
                            fromSkillDetail = false;
                            notEnoughGold = false;
                        } else if (fromUpgrades) {
                            setScreen(4);
                            fromUpgrades = false;
                            notEnoughGold = false;
                        } else {
                            notEnoughGold = false;
                            setScreen(7);
                        }
                    }
                    HualeFacade.Instance().showFreeCoin();
                }
                // Cancel. Outside the coin-shop case it returns the same way confirm does and
                // clears both dialog flags. From screen 12 it queues action 12 instead.
                if (GameCanvas.hitButton(x, y, LevelData.getBounds(13, 3))) {
                    if (!fromCoinShop) {
                        SoundManager.soundEffects.playSound(SoundIds.select, 1);
                        if (fromSkillDetail) {
                            setScreen(5);
                            fromSkillDetail = false;
                        } else if (fromUpgrades) {
                            setScreen(4);
                            fromUpgrades = false;
                        } else {
                            setScreen(7);
                        }
                        notEnoughGold = false;
                        buyingFullUpgrade = false;
                        break;
                    }
                    SoundManager.soundEffects.playSound(SoundIds.select, 1);
                    buttonPressed = true;
                    pendingAction = 12;
                    pressedLayer = 13;
                    pressedObject = 3;
                    fromCoinShop = false;
                }
                break;
            case 14:
                // Back through action 2. Objects 7 and 8 step achievementPage within 0..3.
                if (GameCanvas.hitButton(x, y, LevelData.getBounds(14, 6)) && !buttonPressed) {
                    SoundManager.soundEffects.playSound(SoundIds.uiClose, 1);
                    GameCanvas.menuDepth--;
                    buttonPressed = true;
                    pendingAction = 2;
                    pressedLayer = 14;
                    pressedObject = 6;
                }
                if (GameCanvas.hitButton(x, y, LevelData.getBounds(14, 7))) {
                    if (!buttonPressed) {
                        SoundManager.soundEffects.playSound(SoundIds.select, 1);
                        buttonPressed = true;
                        pendingAction = 2222;
                        pressedLayer = 14;
                        pressedObject = 7;
                    }
                    if (achievementPage < 3) {
                        achievementPage++;
                    }
                }
                if (GameCanvas.hitButton(x, y, LevelData.getBounds(14, 8))) {
                    if (!buttonPressed) {
                        SoundManager.soundEffects.playSound(SoundIds.select, 1);
                        buttonPressed = true;
                        pendingAction = 2222;
                        pressedLayer = 14;
                        pressedObject = 8;
                    }
                    if (achievementPage > 0) {
                        achievementPage--;
                    }
                }
                break;
            case 15:
                // Object 8 moves forward only from page 0, and object 9 moves back to 0.
                if (GameCanvas.hitButton(x, y, LevelData.getBounds(15, 8))) {
                    if (!buttonPressed) {
                        SoundManager.soundEffects.playSound(SoundIds.select, 1);
                        buttonPressed = true;
                        pendingAction = 2222;
                        pressedLayer = 15;
                        pressedObject = 8;
                    }
                    if (helpPage <= 0) {
                        helpPage++;
                    }
                }
                if (GameCanvas.hitButton(x, y, LevelData.getBounds(15, 9))) {
                    if (!buttonPressed) {
                        SoundManager.soundEffects.playSound(SoundIds.select, 1);
                        buttonPressed = true;
                        pendingAction = 2222;
                        pressedLayer = 15;
                        pressedObject = 9;
                    }
                    if (helpPage > 0) {
                        helpPage--;
                    }
                }
                // Back through action 2, which returns to screen 9 when help was opened there.
                if (GameCanvas.hitButton(x, y, LevelData.getBounds(15, 6)) && !buttonPressed) {
                    SoundManager.soundEffects.playSound(SoundIds.uiClose, 1);
                    GameCanvas.menuDepth--;
                    buttonPressed = true;
                    pendingAction = 2;
                    pressedLayer = 15;
                    pressedObject = 6;
                }
                break;
            case 16:
                // Ranking has only its back button.
                if (GameCanvas.hitButton(x, y, LevelData.getBounds(16, 6)) && !buttonPressed) {
                    SoundManager.soundEffects.playSound(SoundIds.uiClose, 1);
                    GameCanvas.menuDepth--;
                    buttonPressed = true;
                    pendingAction = 2;
                    pressedLayer = 16;
                    pressedObject = 6;
                }
                break;
            case 17:
                // Settings back through action 2; object 2 toggles music.
                if (GameCanvas.hitButton(x, y, LevelData.getBounds(17, 4)) && !buttonPressed) {
                    SoundManager.soundEffects.playSound(SoundIds.uiClose, 1);
                    GameCanvas.menuDepth--;
                    buttonPressed = true;
                    pendingAction = 2;
                    pressedLayer = 17;
                    pressedObject = 4;
                }
                if (GameCanvas.hitButton(x, y, LevelData.getBounds(17, 2))) {
                    SoundManager.soundEffects.playSound(SoundIds.select, 1);
                    if (displayMusic) {
                        displayMusic = false;
                    } else {
                        displayMusic = true;
                    }
                    // Turning music off stops what is playing and disables the manager. Turning it
                    // on re-enables it and resumes the music.
                    if (!displayMusic) {
                        SoundManager.pauseAll();
                        SoundManager.soundEnabled = false;
                        break;
                    }
                    SoundManager.soundEnabled = true;
                    SoundManager.resumeMusic();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Type 0 scales the HP bar fill as width * hp / maxHp; for example, 120 * 30 / 90 = 40.
     * stats[1] must not be 0. Other types are ignored.
     */
    public static void setScaleRatio(BattleUnit unit, byte type) {
        switch (type) {
            case 0:
                hpBarFill = (short) (hpBarWidth * unit.stats[0] / unit.stats[1]);
                break;
            default:
                break;
        }
    }

    /**
     * Draws the current screen, then either the highlight of a press in progress or its pending
     * action. Queued button actions run only here, so a press takes effect only while frames are
     * being rendered.
     */
    public static void renderScreen(Graphics graphics) {
        switch (screen) {
            case 1:
                LevelData.drawLayer(graphics, (short) 1);
                // Titles loaded by setScreen or by the page arrows; a null image is skipped.
                for (short i = 0; i < 4; i++) {
                    if (stageTitleImages[i] != null) {
                        LevelData.drawImage(graphics, stageTitleImages[i], LevelData.getBounds(1, i + 10));
                    }
                }
                for (short slot = 0; slot < 4; slot++) {
                    for (short star = 0; star < 3; star++) {
                        // levelMedals is indexed like stageUnlocked, by page * 4 + slot.
                        // starObjectIds gives the layer object for each slot's three stars.
                        if (GameCanvas.levelMedals[stagePage * 4 + slot][star]) {
                            LevelData.drawObject(graphics, (short) 1, starObjectIds[slot][star]);
                        }
                    }
                }
                break;
            case 2:
                drawBossSelect(graphics);
                break;
            case 3: {
                LevelData.drawLayer(graphics, (short) 3);
                // Needs player from setScreen(3). The unit and its pet are moved to the layer
                // origin and reset from selectedFighter on every frame, so a fighter tap shows on
                // the next frame.
                previewX = LevelData.getOriginX();
                previewY = LevelData.getOriginY();
                short x = previewX;
                short y = previewY;
                player.pet.posX = x;
                player.posX = x;
                player.pet.posY = y;
                player.posY = y;
                player.setCharacter((byte) selectedFighter);
                player.recalcStats();
                player.pet.setAnimation((short) selectedFighter);
                // Slide the fighter preview in, then settle it on the target position.
                if (previewTargetY > previewStopY) {
                    previewTargetY -= 20;
                } else {
                    player.mainSprite.update();
                }
                // Each frame moves a fifth of the gap plus 4 pixels, so a gap of 260 moves 56.
                // Once within 5 pixels it snaps to the target.
                if (previewY < previewTargetY) {
                    previewY += (previewTargetY - previewY) / 5 + 4;
                } else if (previewY > previewTargetY) {
                    previewY -= (previewY - previewTargetY) / 5 + 4;
                } else {
                    previewY = previewTargetY;
                    player.pet.follow();
                }
                if (Math.abs(previewY - previewTargetY) < 5) {
                    previewY = previewTargetY;
                }
                player.pet.entryIndex = -1;
                player.pet.render(graphics, x, y);
                player.render(graphics, x, y);
                player.clearSprites();
                // Walks all 500 effect slots from the top. Finished effects without flag 16, and
                // effects outside screenRect, are released and their slot nulled; the rest update
                // and draw.
                for (int i = 499; i >= 0; i--) {
                    if (GameCanvas.bullets[i] != null) {
                        if (!GameCanvas.bullets[i].hasFlag(16) && GameCanvas.bullets[i].animationDone()) {
                            GameCanvas.bullets[i].destroy();
                            GameCanvas.bullets[i] = null;
                        } else if (!GraphicsUtil.rectsOverlap(GameCanvas.bullets[i].bounds, GameCanvas.screenRect)) {
                            GameCanvas.bullets[i].destroy();
                            GameCanvas.bullets[i] = null;
                        } else {
                            GameCanvas.bullets[i].update();
                            GameCanvas.bullets[i].animate();
                            GameCanvas.bullets[i].draw(graphics);
                        }
                    }
                }
                // Highlights the chosen fighter's button, object 7..9.
                if (selectedFighter != -1) {
                    LevelData.drawObject(graphics, (short) 3, selectedFighter + 7);
                }
                break;
            }
            case 4: {
                LevelData.drawLayer(graphics, (short) 4);
                // Gold is drawn at object 51.
                GraphicsUtil.drawNumber(graphics, String.valueOf(GameCanvas.gold), LevelData.getBounds(4, 51), 6, (byte) 0);
                if (selectedSkill != -1) {
                    LevelData.drawObject(graphics, (short) 4, selectedSkill + 6);
                } else {
                    // -1 means no skill chosen yet. It becomes 0 so that skillIcons, skillNames
                    // and the other tables below are never indexed with -1. That first frame draws
                    // no selection highlight.
                    selectedSkill = 0;
                }
                // Objects 52..56 mark the skills at level 5.
                for (short i = 0; i < 5; i++) {
                    if (skillLevels[i] == 5) {
                        LevelData.drawImage(graphics, skillMaxedImage, LevelData.getBounds(4, i + 52));
                    }
                }
                // Pips: skill s at level L draws objects s * 5 + 20 through s * 5 + 19 + L, so
                // skill 2 at level 3 draws 30, 31 and 32.
                for (short skill = 0; skill < 5; skill++) {
                    int level = skillLevels[skill];
                    short pip = 0;
                    for (; level > 0; level--) {
                        LevelData.drawImage(graphics, levelPipImage, LevelData.getBounds(4, skill * 5 + 20 + pip));
                        pip++;
                    }
                }
                // Icon and label of the selected skill; skill 2 at level 3 reads "Armor+60%".
                LevelData.drawImage(graphics, skillIcons[selectedSkill], LevelData.getBounds(4, 5));
                GraphicsUtil.drawWrappedText(graphics,
                        skillNames[selectedSkill] + levelPercents[skillLevels[selectedSkill]],
                        (short) 0, LevelData.getBounds(4, 19), 17, 6616574);
                // Next-level cost at objects 45..49. It is hidden at level 5, where upgradeCosts
                // has no entry.
                for (short i = 0; i < 5; i++) {
                    if (skillLevels[i] < 5) {
                        GraphicsUtil.drawNumber(graphics, String.valueOf(upgradeCosts[skillLevels[i]]), LevelData.getBounds(4, i + 45), 6, (byte) 0);
                    }
                }
                break;
            }
            case 5:
                LevelData.drawLayer(graphics, (short) 5);
                // selectedSkill must be 0..4 here, as for screen 5's full-upgrade button.
                LevelData.drawImage(graphics, skillDetailImages[selectedSkill], LevelData.getBounds(5, 5));
                break;
            case 7:
                LevelData.drawLayer(graphics, (short) 7);
                GraphicsUtil.drawNumber(graphics, String.valueOf(GameCanvas.gold), LevelData.getBounds(7, 5), 6, (byte) 0);
                // Highlights the selected shop item, objects 6..14.
                if (shopSelection != -1) {
                    LevelData.drawObject(graphics, (short) 7, shopSelection + 6);
                }
                break;
            case 9:
                // Anchor 17 is TOP | HCENTER, so the image is centered on x 192, half the
                // 384-pixel width.
                graphics.drawImage(pageImage, 192, 0, 17);
                LevelData.drawLayer(graphics, (short) 9);
                break;
            case 10:
                drawResult(graphics);
                break;
            case 12:
                LevelData.drawLayer(graphics, (short) 12);
                break;
            case 13: {
                LevelData.drawLayer(graphics, (short) 13);
                // The shortage text replaces the prompt. Otherwise a full upgrade uses
                // selectedSkill and a purchase uses shopSelection, which must then be 0..8.
                if (notEnoughGold) {
                    GraphicsUtil.drawWrappedText(graphics, "Gold is not enough, whether for more gold COINS?", (short) 0,
                            LevelData.getBounds(13, 4), 17, 0);
                    break;
                }
                GraphicsUtil.drawWrappedText(graphics, buyingFullUpgrade ? fullUpgradePrompts[selectedSkill] : purchasePrompts[shopSelection],
                        (short) 0, LevelData.getBounds(13, 4), 17, 0);
                break;
            }
            case 14:
                drawAchievements(graphics);
                break;
            case 15:
                LevelData.drawLayer(graphics, (short) 15);
                if (helpPage == 0) {
                    // Anchor 3 is HCENTER | VCENTER, which centers the image at (192, 320), the
                    // middle of a 384 by 640 screen.
                    graphics.drawImage(helpImage, 192, 320, 3);
                }
                break;
            case 16:
                drawRanking(graphics);
                break;
            case 17:
                graphics.drawImage(pageImage, 192, 0, 17);
                LevelData.drawLayer(graphics, (short) 17);
                // Object 2 shows music on and object 3 shows music off.
                if (displayMusic) {
                    LevelData.drawObject(graphics, (short) 17, 2);
                    break;
                }
                LevelData.drawObject(graphics, (short) 17, 3);
                break;
            default:
                break;
        }
        // A pressed button stays highlighted for a few frames before its action runs.
        if (buttonPressed) {
            // Frames 1..5 draw the highlight. The sixth runs pendingAction and clears the press.
            if (++pressTicks <= 5) {
                LevelData.drawObject(graphics, pressedLayer, pressedObject);
            } else {
                switch (pendingAction) {
                    case 1:
                        startFade(4, 1);
                        break;
                    case 2:
                        // Help opened from screen 9 returns there. Every other back that uses
                        // action 2 fades into game state 1.
                        if (helpFromMain) {
                            startFade(9, 1);
                            helpFromMain = false;
                            break;
                        }
                        startFade(1, 4);
                        break;
                    case 4:
                        // Restores the six saved camera values when a camera was saved; otherwise
                        // nothing happens.
                        if (cameraSaved) {
                            GameCanvas.cameraX = savedCamera[0];
                            GameCanvas.cameraY = savedCamera[1];
                            GameCanvas.screenRect[0] = savedCamera[2];
                            GameCanvas.screenRect[1] = savedCamera[3];
                            GameCanvas.screenRect[2] = savedCamera[4];
                            GameCanvas.screenRect[3] = savedCamera[5];
                            cameraSaved = false;
                        }
                        break;
                    // Actions 5 and 14 close the right panel through mode 6 with target 4, and
                    // action 6 closes the left panel with target 3.
                    case 5:
                        startFade(4, 6);
                        break;
                    case 6:
                        startFade(3, 6);
                        break;
                    case 7:
                        startFade(1, 4);
                        break;
                    case 8:
                        confirmOpen = false;
                        break;
                    case 9:
                        // Armor upgrade. Level 3 is the cap, and the cost is
                        // armorCosts[armor][level].
                        if (armorLevels[armorIndex] >= 3) {
                            GameCanvas.showMessage((byte) 0, "Armor has reached the highest");
                            return;
                        }
                        if (GameCanvas.gold >= armorCosts[armorIndex][armorLevels[armorIndex]]) {
                            GameCanvas.gold -= armorCosts[armorIndex][armorLevels[armorIndex]];
                            armorLevels[armorIndex]++;
                            armorMenuOpen = false;
                            break;
                        }
                        GameCanvas.showMessage((byte) 0, "Insufficient energy!");
                        return;
                    case 10:
                        armorMenuOpen = false;
                        break;
                    // Marks the stage failed, then fades to screen 1.
                    case 12:
                        GameCanvas.stageFailed = true;
                        startFade(1, 1);
                        break;
                    case 13:
                        if (cameraSaved) {
                            GameCanvas.cameraX = savedCamera[0];
                            GameCanvas.cameraY = savedCamera[1];
                            GameCanvas.screenRect[0] = savedCamera[2];
                            GameCanvas.screenRect[1] = savedCamera[3];
                            GameCanvas.screenRect[2] = savedCamera[4];
                            GameCanvas.screenRect[3] = savedCamera[5];
                            cameraSaved = false;
                            break;
                        }
                        // With no saved camera, starts selectedStage instead.
                        startFade(-1, 2);
                        break;
                    case 14:
                        startFade(4, 6);
                        break;
                    case 16:
                        popupVisible = false;
                        break;
                    case 17:
                        startFade(7, 1);
                        break;
                    case 18:
                        // Back from fighter select. In boss mode it goes to screen 2 and clears
                        // bossMode; otherwise it drops the slot choice and goes to screen 1.
                        if (bossMode) {
                            startFade(2, 1);
                            bossMode = false;
                            break;
                        }
                        selectedSlot = -1;
                        startFade(1, 1);
                        break;
                    case 19:
                        // The flags are checked in order and each one that is set is cleared. If
                        // more than one is set, the last startFade wins, because each call
                        // overwrites fadeTarget.
                        if (upgradesFromResult) {
                            startFade(10, 1);
                            upgradesFromResult = false;
                        }
                        if (upgradesFromHangar) {
                            startFade(3, 1);
                            upgradesFromHangar = false;
                        }
                        if (upgradesFromMain) {
                            startFade(9, 1);
                            upgradesFromMain = false;
                        }
                        break;
                    case 20:
                        if (shopFromHangar) {
                            startFade(3, 1);
                            shopFromHangar = false;
                        }
                        if (shopFromUpgrades) {
                            startFade(4, 1);
                            shopFromUpgrades = false;
                        }
                        // A shop opened from battle returns to game state 3 through mode 4.
                        if (shopFromBattle) {
                            startFade(3, 4);
                            shopFromBattle = false;
                        }
                        break;
                    case 21:
                        startFade(5, 1);
                        break;
                    case 22:
                        startFade(3, 4);
                        break;
                    case 23:
                        startFade(15, 1);
                        break;
                    default:
                        break;
                }
                buttonPressed = false;
                pressTicks = 0;
            }
        }
    }

    /**
     * Opens the menu on screen 12 under game state 11 and clears pending input.
     */
    public static final void enter() {
        GameCanvas.setState((byte) 11);
        stageSelTimer = 0;
        setScreen(12);
        Input.reset();
    }

    /**
     * Works in two passes: it frees what the screen being left had loaded, then loads what the new
     * screen needs. Called with the current screen, it frees and reloads the same images. It
     * switches at once; the fades reach it through drawFade.
     */
    public static void setScreen(int newScreen) {
        previousScreen = screen;
        screen = newScreen;
        switch (previousScreen) {
            case 1:
                stageSelTab = 0;
                stageSelMenuImage = null;
                // titleShown and the shared extra image are cleared too, so the next entry reloads
                // them.
                for (short i = 0; i < stageTitleImages.length; i++) {
                    stageTitleImages[i] = null;
                }
                titleShown = false;
                GameCanvas.menuExtraImage = null;
                break;
            case 2:
                // Boss sprite pages stay loaded only while screen 2 is up. drawBossSelect reads
                // them through bossSpriteIds[bossLevel].
                GameData.unloadPage(bossSpriteIds[0]);
                GameData.unloadPage(bossSpriteIds[1]);
                GameData.unloadPage(bossSpriteIds[2]);
                GameData.unloadPage(bossSpriteIds[3]);
                GameData.unloadPage(bossSpriteIds[4]);
                GameData.unloadPage(bossSpriteIds[5]);
                break;
            case 3:
                // Dropping player makes the next entry build a new unit for whichever fighter is
                // selected then.
                GameCanvas.clearBullets();
                player.pet = null;
                player = null;
                break;
            case 4:
                // Releases the images of screen 4.
                levelPipImage = null;
                for (short i = 0; i < skillIcons.length; i++) {
                    skillIcons[i] = null;
                }
                skillMaxedImage = null;
                break;
            case 5:
                for (int i = 0; i < skillDetailImages.length; i++) {
                    skillDetailImages[i] = null;
                }
                break;
            case 9:
                pageImage = null;
                break;
            case 15:
                helpImage = null;
                break;
            case 17:
                pageImage = null;
                break;
            default:
                break;
        }
        // Loads the images the new screen needs and resets its state.
        switch (screen) {
            case 1:
                // The shortage dialog keeps its text until its cancel's action 12 has faded here.
                notEnoughGold = false;
                GameCanvas.scrollOffset = 0;
                stageSelTab = 0;
                stagePage = 0;
                for (int i = 0; i < 4; i++) {
                    int number = i + 1;
                    if (stageUnlocked[i]) {
                        stageTitleImages[i] = GraphicsUtil.loadImage("dtxt" + number + "2");
                    } else {
                        stageTitleImages[i] = GraphicsUtil.loadImage("dtxt" + number + "1");
                    }
                }
                titleShown = false;
                // Loaded only when missing.
                if (GameCanvas.menuExtraImage == null) {
                    GameCanvas.menuExtraImage = GraphicsUtil.loadImage("wkq");
                }
                break;
            case 2:
                GameData.loadPage(bossSpriteIds[0]);
                GameData.loadPage(bossSpriteIds[1]);
                GameData.loadPage(bossSpriteIds[2]);
                GameData.loadPage(bossSpriteIds[3]);
                GameData.loadPage(bossSpriteIds[4]);
                GameData.loadPage(bossSpriteIds[5]);
                // bossLevel starts at 0 on each entry.
                bossLevel = 0;
                break;
            case 3:
                // Loads sprite pages 8 and 7 and sets the camera to the full 384 by 640 screen.
                // renderScreen destroys preview effects whose bounds leave screenRect, so
                // screenRect has to cover the screen here.
                GameData.loadPage((short) 8);
                GameData.loadPage((short) 7);
                GameCanvas.cameraX = 0;
                GameCanvas.cameraY = 0;
                GameCanvas.screenRect[0] = 0;
                GameCanvas.screenRect[1] = 0;
                GameCanvas.screenRect[2] = 384;
                GameCanvas.screenRect[3] = 640;
                // The unit is built only once per visit, with the animation of selectedFighter at
                // stats[6], flags 16 and 8, and a Follower attached as its pet.
                if (player == null) {
                    player = new BattleUnit();
                    short[] stats = new short[15];
                    stats[6] = GameCanvas.PLAYER_ANIMS[selectedFighter];
                    player.setData(stats);
                    player.setFlag(16);
                    player.setFlag(8);
                    player.pet = new Follower(player);
                }
                GameCanvas.clearBullets();
                break;
            case 4:
                levelPipImage = GraphicsUtil.loadImage("xz11");
                skillIcons[0] = GraphicsUtil.loadImage("shjtb");
                skillIcons[1] = GraphicsUtil.loadImage("lzpt");
                skillIcons[2] = GraphicsUtil.loadImage("zjtb");
                skillIcons[3] = GraphicsUtil.loadImage("fttb");
                skillIcons[4] = GraphicsUtil.loadImage("bstb");
                skillMaxedImage = GraphicsUtil.loadImage("zq233");
                break;
            case 5:
                skillDetailImages[0] = GraphicsUtil.loadImage("nljj233");
                skillDetailImages[1] = GraphicsUtil.loadImage("lzgd233");
                skillDetailImages[2] = GraphicsUtil.loadImage("yzzj233");
                skillDetailImages[3] = GraphicsUtil.loadImage("nqgp233");
                skillDetailImages[4] = GraphicsUtil.loadImage("lyxh233");
                break;
            case 9:
                loadPageImage();
                break;
            case 15:
                helpImage = GraphicsUtil.loadImage("help");
                break;
            case 17:
                loadPageImage();
                break;
            default:
                break;
        }
    }

    // Starts a fade; mode 1 switches screen, 2 starts a stage, 4 sets the game state,
    // 5 sets the sub state and 6 toggles a side panel once the screen is dark.
    public static void startFade(int target, int mode) {
        // Mode 3 starts fully dark and only fades out. Every other mode fades in from 0 and acts
        // when fadeAlpha reaches 255. A mode-1 fade takes 6 frames in and 6 out, 12 in all.
        fadeMode = mode;
        fadeIncreasing = true;
        fadeActive = true;
        fadeTarget = target;
        fadeAlpha = 0;
        if (fadeMode == 3) {
            fadeAlpha = 255;
            fadeIncreasing = false;
        }
    }

    /**
     * Draws the in-play HUD: layer 8, score and gold, objects 9..11 with the counts from
     * itemCounts slots 8, 4 and 12 at objects 12..14, the HP and energy bars, and object 15 while
     * BattleUnit.usingShield is set. It reads GameCanvas.player, so it needs a running stage.
     */
    public static void drawHud(Graphics graphics) {
        LevelData.drawLayer(graphics, (short) 8);
        GraphicsUtil.drawNumber(graphics, String.valueOf(GameCanvas.player.score), LevelData.getBounds(8, 5), 6, (byte) 0);
        GraphicsUtil.drawNumber(graphics, String.valueOf(GameCanvas.gold), LevelData.getBounds(8, 6), 6, (byte) 0);
        for (int i = 0; i < 3; i++) {
            LevelData.drawObject(graphics, (short) 8, i + 9);
        }
        GraphicsUtil.drawNumber(graphics, String.valueOf(BattleUnit.itemCounts[8]), LevelData.getBounds(8, 12), 6, (byte) 3);
        GraphicsUtil.drawNumber(graphics, String.valueOf(BattleUnit.itemCounts[4]), LevelData.getBounds(8, 13), 6, (byte) 3);
        GraphicsUtil.drawNumber(graphics, String.valueOf(BattleUnit.itemCounts[12]), LevelData.getBounds(8, 14), 6, (byte) 3);
        hudBounds = LevelData.getBounds(8, 7);
        // The bar shrinks from the left: it draws the right-hand part of the image, anchored at
        // its right edge (anchor 10 is RIGHT | VCENTER). For example, a width of 120 with 45 of 90
        // HP draws 60 pixels starting at source x 60. stats[1] must not be 0.
        graphics.drawRegion(hpBarImage, hpBarWidth - GameCanvas.player.stats[0] * hpBarWidth / GameCanvas.player.stats[1], 0,
                GameCanvas.player.stats[0] * hpBarWidth / GameCanvas.player.stats[1], hpBarHeight, 0,
                hudBounds[0] + hudBounds[2], hudBounds[1], 10);
        hudBounds = LevelData.getBounds(8, 8);
        // The energy bar works like the HP bar against a maximum of 300. Energy 150 on a 100-pixel
        // image draws 50 pixels starting at source x 50.
        graphics.drawRegion(energyBarImage, energyBarWidth - energy * energyBarWidth / 300, 0, energy * energyBarWidth / 300,
                energyBarHeight, 0, hudBounds[0] + hudBounds[2], hudBounds[1], 10);
        if (BattleUnit.usingShield) {
            LevelData.drawObject(graphics, (short) 8, 15);
        }
    }

    public static final void onResume() {
    }

    // Stage end (state 4): the stage's coins become spendable gold, raised by skill 0 (gold gain)
    // as the score is.
    public static void updateStats() {
        // Example: 200 stage coins with bonusPercent 150 add 200 + 200 * 50 / 100 = 300 gold.
        // Below 100 the bonus term is negative and lowers the gain.
        GameCanvas.gold += GameCanvas.levelCoins + GameCanvas.levelCoins * (BattleUnit.bonusPercent - 100) / 100;
    }

    // Stage end, after the medals: keeps the result.
    public static void saveResult() {
        SaveData.save(SaveData.SCORE);
    }

    // Entering the dialog state (9): the box grows open again before its text shows.
    public static void prepareDialog() {
        GraphicsUtil.animStep = 0;
        GameCanvas.dialogReady = false;
    }

    /**
     * Draws the story dialog box at boxPos (0 top, 1 middle, 2 bottom) and returns its one-line
     * text rect {x, y, w, h}. The box grows open over the first frames; once it is open
     * dialogReady is set and the text may be drawn.
     */
    public static short[] dialogRect(Graphics graphics, short boxPos) {
        // The box is always at x 24, 336 wide and 18 high. boxPos indexes dialogBoxY, so it must
        // be 0, 1 or 2.
        short[] rect = new short[]{24, dialogBoxY[boxPos], 336, 18};
        // dialogReady is only set here and cleared by prepareDialog, so it stays true once the
        // frame has grown.
        if (GraphicsUtil.drawGrowingFrame(graphics, rect)) {
            GameCanvas.dialogReady = true;
        }
        return rect;
    }

    // The HUD is drawn whole by drawHud each frame; it keeps no state to step in play.
    public static void updateHud() {
    }

    // The play controls are the HUD buttons drawn by drawHud; nothing more is drawn here.
    public static void drawControls() {
    }

    // No menu screen scrolls, so drags and releases on the menu change nothing.
    public static void dragPanel() {
    }

    public static void releasePanel() {
    }

    /**
     * Advances the fade one step and paints the overlay. Modes 1..6 move fadeAlpha by fadeStep. At
     * 0, every mode except 2 ends the fade. At 255, modes 1, 2, 4, 5 and 6 run their action and
     * turn around, except mode 2, which ends dark after starting the stage.
     */
    public static void drawFade(Graphics graphics) {
        switch (fadeMode) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                if (fadeIncreasing) {
                    fadeAlpha += fadeStep;
                    break;
                }
                fadeAlpha -= fadeStep;
                break;
            default:
                break;
        }
        if (fadeAlpha <= 0) {
            switch (fadeMode) {
                case 1:
                case 3:
                case 4:
                case 5:
                case 6:
                    fadeAlpha = 0;
                    fadeActive = false;
                    break;
                default:
                    break;
            }
        } else if (fadeAlpha >= 255) {
            switch (fadeMode) {
                case 1:
                    fadeAlpha = 255;
                    fadeIncreasing = false;
                    // Target -1 only fades in and out, without switching screens.
                    if (fadeTarget != -1) {
                        setScreen(fadeTarget);
                    }
                    break;
                case 2:
                    fadeAlpha = 255;
                    fadeActive = false;
                    fadeIncreasing = false;
                    // The fade is marked finished at full dark, before startLevel is called.
                    GameCanvas.startLevel(selectedStage);
                    break;
                case 4:
                    fadeAlpha = 255;
                    fadeIncreasing = false;
                    // Mode 4 passes the target to GameCanvas.setState, marks stateEntered and
                    // resets menuMode to 0.
                    GameCanvas.setState((byte) fadeTarget);
                    stateEntered = true;
                    GameCanvas.menuMode = 0;
                    // Entering game state 1 shows the banner ad unless gameState is 3.
                    if (fadeTarget == 1 && GameCanvas.gameState != 3) {
                        AdBanner.showBannerAd();
                    }
                    break;
                case 5:
                    fadeAlpha = 255;
                    fadeIncreasing = false;
                    // Mode 5 sets GameCanvas.menuMode to the target.
                    GameCanvas.menuMode = (byte) fadeTarget;
                    break;
                case 6:
                    fadeAlpha = 255;
                    fadeIncreasing = false;
                    // Targets 1 and 2 open the left and right panels; 3 and 4 close them.
                    if (fadeTarget == 1) {
                        leftPanelOpen = true;
                        break;
                    }
                    if (fadeTarget == 2) {
                        rightPanelOpen = true;
                        break;
                    }
                    if (fadeTarget == 3) {
                        leftPanelOpen = false;
                        break;
                    }
                    if (fadeTarget == 4) {
                        rightPanelOpen = false;
                    }
                    break;
                default:
                    break;
            }
        }
        // fadeAlpha is shifted into the top byte of the fill color, so an alpha of 128 gives
        // 0x80000000.
        GraphicsUtil.fillTiled(graphics, 0, 0, 384, 640, fadeAlpha << 24);
    }

    /**
     * Clears the same timer that enter resets.
     */
    public static final void resetCounter() {
        stageSelTimer = 0;
    }

    /**
     * Draws screen 16: nine rank rows at objects 16..24. rankIds picks each name, and the
     * entry with index 8 gets its own color.
     */
    private static void drawRanking(Graphics graphics) {
        LevelData.drawLayer(graphics, (short) 16);
        // Row n shows rankScores[n] and the name rankNames[rankIds[n]] at object 16 + n.
        for (short n = 0; n < 9; n++) {
            GraphicsUtil.drawNumber(graphics, String.valueOf(GameCanvas.rankScores[n]), LevelData.getBounds(16, n + 16), 6, (byte) 2);
            GraphicsUtil.drawWrappedText(graphics, GameCanvas.rankNames[GameCanvas.rankIds[n]], (short) 0,
                    LevelData.getBounds(16, n + 16), 24, GameCanvas.rankIds[n] == 8 ? 15156268 : 6616574);
        }
    }

    public static void refreshScreen() {
    }

    /**
     * Draws one page of five achievements. An unlocked entry gets its icon and a different text
     * color; a locked one gets only its text.
     */
    private static void drawAchievements(Graphics graphics) {
        LevelData.drawLayer(graphics, (short) 14);
        for (short i = 0; i < 5; i++) {
            if (achievementUnlocked[achievementPage][i]) {
                LevelData.drawObject(graphics, (short) 14, achievementIconIds[i]);
            }
        }
        for (int i = 0; i < 5; i++) {
            GraphicsUtil.drawWrappedText(graphics, achievementTexts[achievementPage][i], (short) 0, LevelData.getBounds(14, i + 9), 17,
                    achievementUnlocked[achievementPage][i] ? 15986980 : 1048575);
        }
    }

    /**
     * Drops the three effect images and resets the timer. The duration becomes 600, not the 500 it
     * starts at.
     */
    public static void clearImages() {
        if (overlayImage != null) {
            overlayImage = null;
        }
        if (glowImage != null) {
            glowImage = null;
        }
        if (flashImage != null) {
            flashImage = null;
        }
        effectTimer = 0;
        effectDuration = 600;
    }

    /**
     * Needs the boss pages from setScreen(2). The boss sprite is drawn at (192, 230) and advances
     * every second frame, so the preview runs at half the frame rate. For bossLevel 2 the label
     * reads "3/6".
     */
    private static void drawBossSelect(Graphics graphics) {
        LevelData.drawLayer(graphics, (short) 2);
        GameData.loadedPages[bossSpriteIds[bossLevel]].drawFrame(graphics, 4, GameCanvas.bossPreviewFrame[0], 192, 230, false);
        if (levelAnimTick++ % 2 == 0) {
            GameData.loadedPages[bossSpriteIds[bossLevel]].advance(4, GameCanvas.bossPreviewFrame);
        }
        if (levelAnimTick > 600) {
            levelAnimTick = 0;
        }
        for (int i = 0; i < 3; i++) {
            if (bossStars[bossLevel][i]) {
                LevelData.drawObject(graphics, (short) 2, i + 13);
            }
        }
        GraphicsUtil.drawNumber(graphics, (bossLevel + 1) + "/6",
                LevelData.getBounds(2, 8), 3, (byte) 1);
    }

    public static void onStart() {
    }

    // Result screen with the prize reel.
    private static void drawResult(Graphics graphics) {
        // Kills and score are fixed. The coin field shows lastCoins until the reel stops after a
        // spin, and then the current gold, which already includes any gold prize.
        LevelData.drawLayer(graphics, (short) 10);
        GraphicsUtil.drawNumber(graphics, String.valueOf(GameCanvas.lastKills), LevelData.getBounds(10, 5), 3, (byte) 0);
        GraphicsUtil.drawNumber(graphics, String.valueOf(GameCanvas.levelScore), LevelData.getBounds(10, 6), 3, (byte) 0);
        if (GameCanvas.prizeSpun && reelStopped) {
            GraphicsUtil.drawNumber(graphics, String.valueOf(GameCanvas.gold), LevelData.getBounds(10, 7), 3, (byte) 0);
        } else {
            GraphicsUtil.drawNumber(graphics, String.valueOf(GameCanvas.lastCoins), LevelData.getBounds(10, 7), 3, (byte) 0);
        }
        if (GameCanvas.prizeSpun) {
            // The continue and upgrades buttons appear, and the prize text is shown once, only
            // after the stop.
            if (reelStopped) {
                LevelData.drawObject(graphics, (short) 10, 15);
                LevelData.drawObject(graphics, (short) 10, 14);
                if (!prizeMessageShown) {
                    GameCanvas.showMessage((byte) 1, prizeTexts[prizeId]);
                    prizeMessageShown = true;
                }
            }
        } else {
            LevelData.drawObject(graphics, (short) 10, 10);
        }
        graphics.setClip(reelClip[0], reelClip[1], reelClip[2], reelClip[3]);
        // reelSlowing, set here, turns on the slow-down below. Before the spin the strips scroll
        // at 20 per frame, which is above minReelSpeed, so they never stop.
        if (GameCanvas.prizeSpun) {
            GameCanvas.reelSlowing = true;
            if (!reelStopped) {
                reelStep = reelSpeed;
            }
        } else {
            reelStep = 20;
        }
        // Slow-down: a reelSpeed of 40 drops to 25 after 20 frames and to 10 after 40.
        if (GameCanvas.reelSlowing && !reelStopped && reelSpeed > minReelSpeed && ++slowdownTicks >= 20) {
            reelSpeed -= minReelSpeed;
            slowdownTicks = 0;
        }
        if (!reelStopped) {
            firstReelOffset -= reelStep;
            secondReelOffset -= reelStep;
        }
        // First strip: cell i sits at slotHeight * i + firstReelOffset. While slow, the winning
        // cell stops the reel when its y is 198..207; a y of 203 gives snapOffset 5. For the other
        // cells, once cell 8 reaches y 0 or above, the strip jumps down by 720, so an offset of
        // -640 becomes 720.
        for (int i = 0; i < 9; i++) {
            int y = slotHeight * i + firstReelOffset;
            if (reelStep <= minReelSpeed && prizeId == prizeOrder[i]) {
                // Stop once the won prize lines up with the window.
                if (y > 197 & y <= 207) {
                    snapOffset = 208 - y;
                    reelSpeed = 0;
                    reelStopped = true;
                }
            } else if (i == 8 && y <= 0) {
                firstReelOffset = slotHeight * 9 + y;
            }
            LevelData.sprites.drawFrame(graphics, prizeOrder[i] + 141, 0, y - snapOffset, 442, false);
        }
        // Second strip, with the same logic on its own offset.
        for (int i = 0; i < 9; i++) {
            int y = slotHeight * i + secondReelOffset;
            if (reelStep <= minReelSpeed && prizeId == prizeOrder[i]) {
                if (y > 197 & y <= 207) {
                    snapOffset = 208 - y;
                    reelSpeed = 0;
                    reelStopped = true;
                }
            } else if (i == 8 && y <= 0) {
                secondReelOffset = slotHeight * 9 + y;
            }
            LevelData.sprites.drawFrame(graphics, prizeOrder[i] + 141, 0, y - snapOffset, 442, false);
        }
        // Restores the full-screen clip.
        graphics.setClip(0, 0, 384, 640);
    }

    public static void onStop() {
    }

    /**
     * Zeroes both two-entry key buffers.
     */
    public static final void onDestroy() {
        pressedKeys[0] = 0;
        pressedKeys[1] = 0;
        releasedKeys[0] = 0;
        releasedKeys[1] = 0;
    }

    public static final short[] getTouchBounds() {
        return null;
    }

    public static final void onPause() {
    }

    /**
     * Opens the pause menu at its first entry.
     */
    public static void openPauseMenu() {
        pauseState = 1;
        pauseSelection = 0;
        pauseRequested = false;
        nextStageStarted = false;
    }

    /**
     * Closes the pause menu. Opening and closing both clear the pause request and the next-stage
     * flag.
     */
    public static void closePauseMenu() {
        pauseState = 0;
        pauseRequested = false;
        nextStageStarted = false;
    }

    // Shuffles the nine prizes onto the reel and resets the reel state.
    public static void shufflePrizes() {
        // Builds the pool 0..8 (index 0 keeps its default 0) and draws one value per round. Each
        // round picks a position in the remaining pool and rebuilds the pool without that value.
        // The values are distinct, so each round removes one entry and nine rounds give an order
        // of all nine ids.
        int[] pool = new int[9];
        pool[1] = 1;
        pool[2] = 2;
        pool[3] = 3;
        pool[4] = 4;
        pool[5] = 5;
        pool[6] = 6;
        pool[7] = 7;
        pool[8] = 8;
        int[] shuffled = new int[pool.length];
        int filled = 0;
        while (filled < shuffled.length) {
            // Picks a position by taking the random value modulo the pool's length. The pool
            // shrinks by one each round, from 9 entries to 1.
            int pick = Math.abs(trackRandom.nextInt()) % pool.length;
            shuffled[filled] = pool[pick];
            int[] rest = new int[pool.length - 1];
            int count = 0;
            for (int k = 0; k < pool.length; k++) {
                if (pool[pick] != pool[k]) {
                    rest[count] = pool[k];
                    count++;
                }
            }
            filled++;
            pool = rest;
        }
        prizeOrder = shuffled;
        prizeMessageShown = false;
        // The winning position is chosen from the new order.
        prizeIndex = GameCanvas.pickPrizeIndex(shuffled);
        GameCanvas.prizeSpun = false;
        GameCanvas.reelSlowing = false;
        // The reel restarts at 40, the speed drawResult slows down from.
        reelSpeed = 40;
        reelStep = 0;
        reelEnd = (slotStartX = reelClip[0] + reelClip[2]) + slotHeight * 9;
        reelSpan = reelLength;
        reelTarget = reelClip[0] + reelClip[2] + (prizeIndex + 2) * slotHeight + reelLength - (slotStartX + slotHeight * 9);
        // Example: prizeIndex 3 gives 304 - 5 * 80 = -96.
        reelTarget = reelClip[0] + reelClip[2] - (prizeIndex + 2) * slotHeight;
        // Both strips return to their start: the first at 0 and the second 720 below it.
        firstReelOffset = 0;
        secondReelOffset = slotHeight * 9;
        slowdownTicks = 0;
        reelStopped = false;
        snapOffset = 0;
    }

    // Back key: presses the back button of the current menu.
    public static void handleBack() {
        // Presses the same button and action as tapping the screen's back button, so both paths
        // share the highlight and the menuDepth decrement. menuIndex 0 is the stage chain, where
        // menuDepth picks the screen: 1 is stage select, 2 fighter select, 3 upgrades or shop, and
        // 4 skill detail or shop. menuIndex 1..5 press the back buttons of layers 2, 15, 16, 14
        // and 17.
        switch (GameCanvas.menuIndex) {
            case 0:
                if (GameCanvas.menuDepth == 1) {
                    if (!buttonPressed) {
                        GameCanvas.menuDepth--;
                        buttonPressed = true;
                        pendingAction = 2;
                        pressedLayer = 1;
                        pressedObject = 16;
                    }
                    break;
                }
                if (GameCanvas.menuDepth == 2) {
                    if (!buttonPressed) {
                        GameCanvas.menuDepth--;
                        buttonPressed = true;
                        pendingAction = 18;
                        pressedLayer = 3;
                        pressedObject = 15;
                    }
                    break;
                }
                if (GameCanvas.menuDepth == 3) {
                    // Depth 3 returns here and never reaches the depth-4 check.
                    switch (screen) {
                        case 4:
                            if (!buttonPressed) {
                                GameCanvas.menuDepth--;
                                buttonPressed = true;
                                pendingAction = 19;
                                pressedLayer = 4;
                                pressedObject = 18;
                            }
                            return;
                        case 7:
                            if (!buttonPressed) {
                                GameCanvas.menuDepth--;
                                buttonPressed = true;
                                pendingAction = 20;
                                pressedLayer = 7;
                                pressedObject = 15;
                            }
                            return;
                        default:
                            return;
                    }
                }
                if (GameCanvas.menuDepth == 4) {
                    switch (screen) {
                        case 5:
                            if (!buttonPressed) {
                                GameCanvas.menuDepth--;
                                buttonPressed = true;
                                pendingAction = 1;
                                pressedLayer = 5;
                                pressedObject = 7;
                            }
                            break;
                        case 7:
                            if (!buttonPressed) {
                                GameCanvas.menuDepth--;
                                buttonPressed = true;
                                pendingAction = 20;
                                pressedLayer = 7;
                                pressedObject = 15;
                            }
                            break;
                        default:
                            break;
                    }
                }
                break;
            case 1:
                if (!buttonPressed) {
                    GameCanvas.menuDepth--;
                    buttonPressed = true;
                    pendingAction = 2;
                    pressedLayer = 2;
                    pressedObject = 9;
                }
                break;
            case 2:
                if (!buttonPressed) {
                    GameCanvas.menuDepth--;
                    buttonPressed = true;
                    pendingAction = 2;
                    pressedLayer = 15;
                    pressedObject = 6;
                }
                break;
            case 3:
                if (!buttonPressed) {
                    GameCanvas.menuDepth--;
                    buttonPressed = true;
                    pendingAction = 2;
                    pressedLayer = 16;
                    pressedObject = 6;
                }
                break;
            case 4:
                if (!buttonPressed) {
                    GameCanvas.menuDepth--;
                    buttonPressed = true;
                    pendingAction = 2;
                    pressedLayer = 14;
                    pressedObject = 6;
                }
                break;
            case 5:
                if (!buttonPressed) {
                    GameCanvas.menuDepth--;
                    buttonPressed = true;
                    pendingAction = 2;
                    pressedLayer = 17;
                    pressedObject = 4;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Runs before GameCanvas.releaseStage from screen 9.
     */
    private static void clearStageData() {
        // Nulls each actor and then the array, then clears the animation list and the effect
        // slots.
        if (GameCanvas.actors != null) {
            for (int i = GameCanvas.actors.length - 1; i >= 0; i--) {
                GameCanvas.actors[i] = null;
            }
            GameCanvas.actors = null;
        }
        if (GameCanvas.animList != null) {
            GameCanvas.animList.clear();
        }
        GameCanvas.clearBullets();
    }

    /**
     * Shared by screens 9 and 17.
     */
    private static void loadPageImage() {
        pageImage = GraphicsUtil.loadImage("page");
    }
}
