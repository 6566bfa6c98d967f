package app.reward;

import com.classic.game.core.BattleUnit;
import com.classic.game.core.GameCanvas;
import com.classic.game.core.GameMenu;
import com.classic.game.core.ScoreTracker;

public final class RewardGrant {
    public static String[] purchasePrompts;
    public static int rewardIndex;
    public static String[] rewardCodes;
    public static String[] rewardMessages;
    public static boolean[] unlocked;

    static {
        boolean[] zs = new boolean[13];
        zs[0] = true;
        zs[1] = true;
        zs[2] = true;
        zs[3] = true;
        zs[4] = true;
        zs[5] = true;
        zs[6] = true;
        zs[7] = true;
        zs[8] = true;
        zs[9] = true;
        zs[10] = true;
        zs[11] = true;
        unlocked = zs;
        purchasePrompts = new String[]{"10000 gold COINS, whether to buy?", "10000 gold COINS, whether to buy?", "10000 gold COINS, whether to buy?", "10000 gold COINS, whether to buy?", "10000 gold COINS, whether to buy?", "10000 gold COINS, whether to buy?", "10000 gold COINS, whether to buy?", "10000 gold COINS, whether to buy?", "10000 gold COINS, whether to buy?", "10000 gold COINS, whether to buy?", "10000 gold COINS, whether to buy?", "10000 gold COINS, whether to buy?", "10000 gold COINS, whether to buy?"};
        rewardCodes = new String[]{"002", "003", "004", "005", "006", "007", "008", "009", "010", "011", "012", "013", "001"};
        rewardMessages = new String[]{"\u606d\u559c\u83b7\u5f9710000\u91d1\u5e01", "\u606d\u559c\u83b7\u5f9720000\u91d1\u5e01", "\u606d\u559c\u83b7\u5f9730000\u91d1\u5e01", "This skill reaches the top level", "This skill reaches the top level", "This skill reaches the top level", "This skill reaches the top level", "This skill reaches the top level", "Get white sail", "Get sky guardian", "Get gilt halberd", "Congratulations to the resurrection success", "\u606d\u559c\u8d2d\u4e70\u6210\u529f\uff0c\u83b7\u5f97\u70c8\u7130\u661f\u6cb3*2\uff0c\u80fd\u91cf\u7ed3\u6676*2\uff0c\u91d1\u5e01*2000"};
    }

    public static void grantReward() {
        // state 100 marks a pending reward request
        if (RewardState.getState() == 100) {
            if (rewardIndex == 0) {
                GameCanvas.gold += 10000;
                GameCanvas.totalGold += 10000;
            }
            if (rewardIndex == 1) {
                GameCanvas.gold += 20000;
                GameCanvas.totalGold += 20000;
            }
            if (rewardIndex == 2) {
                GameCanvas.gold += 30000;
                GameCanvas.totalGold += 30000;
                GameMenu.tutorialShown = true;
            }
            if (rewardIndex == 3) {
                GameMenu.skillLevels[0] = 5;
            }
            if (rewardIndex == 4) {
                GameMenu.skillLevels[1] = 5;
            }
            if (rewardIndex == 5) {
                GameMenu.skillLevels[2] = 5;
            }
            if (rewardIndex == 6) {
                GameMenu.skillLevels[3] = 5;
            }
            if (rewardIndex == 7) {
                GameMenu.skillLevels[4] = 5;
            }
            if (rewardIndex == 8) {
                GameMenu.ownedPlanes[0] = true;
            }
            if (rewardIndex == 9) {
                GameMenu.ownedPlanes[1] = true;
            }
            if (rewardIndex == 10) {
                GameMenu.ownedPlanes[2] = true;
            }
            if (rewardIndex == 12) {
                BattleUnit.itemCounts[8] += 2;
                BattleUnit.itemCounts[4] += 2;
                GameCanvas.gold += 2000;
                GameCanvas.totalGold += 30000;
                BattleUnit.flagY = true;
                BattleUnit.flagZ = false;
                GameCanvas.cachedImage = null;
            }
            if (rewardIndex == 11) {
                GameCanvas.setGameState((byte) 3);
                GameCanvas.player.slideThreshold[0] = GameCanvas.player.slideThreshold[1];
                GameCanvas.player.setCharacter((byte) 3);
                GameCanvas.player.setSpeed(64);
                BattleUnit.usingShield = true;
                if (GameMenu.startGold < 300) {
                    GameMenu.startGold = 300;
                }
                BattleUnit.itemCounts[12] += 2;
                if (GameCanvas.player.mainSprite != null) {
                    if (GameCanvas.player.storeSlot == 0) {
                        GameCanvas.player.mainSprite.laneIndex = 0;
                    } else if (GameCanvas.player.storeSlot == 1) {
                        GameCanvas.player.mainSprite.laneIndex = 3;
                    } else if (GameCanvas.player.storeSlot == 2) {
                        GameCanvas.player.mainSprite.laneIndex = 6;
                    }
                }
            }
            GameCanvas.showMessage((byte) 0, rewardMessages[rewardIndex]);
            ScoreTracker.record("mrwj_SCORE");
            if (rewardIndex >= 8 && rewardIndex <= 10 && GameCanvas.player != null && !GameCanvas.player.petActive && GameMenu.ownedPlanes[GameMenu.selectedWingSlot]) {
                GameMenu.selectSlot(GameMenu.selectedWingSlot);
            }
            RewardState.state = 0;
        }
    }

    public static void requestReward(int index) {
        rewardIndex = index;
        RewardState.state = 100;
    }
}
