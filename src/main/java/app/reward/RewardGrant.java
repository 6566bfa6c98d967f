/*
 * Grants in-game rewards in two steps: purchase or requestReward records an index and sets
 * RewardState to 100, then a later grantReward call applies that reward, shows its message, saves,
 * and resets the state to 0. The arrays share one index from 0 to 12. Indices 0 to 2 add gold, 3
 * to 7 raise a skill, 8 to 10 unlock a wing, 11 revives the player, and 12 is a bundle of items
 * and gold.
 */
package app.reward;

import com.classic.game.core.BattleUnit;
import com.classic.game.core.GameCanvas;
import com.classic.game.core.GameMenu;
import com.classic.game.core.SaveData;
import com.yc.framework.plugin.cz.CzPlugin;

public final class RewardGrant {
    public static String[] purchasePrompts;
    public static int rewardIndex;
    public static String[] rewardCodes;
    public static String[] rewardMessages;
    /**
     * Has thirteen entries; the static block sets entries 0 to 11 true and leaves entry 12 false.
     */
    public static boolean[] unlocked;

    static {
        unlocked = new boolean[13];
        unlocked[0] = true;
        unlocked[1] = true;
        unlocked[2] = true;
        unlocked[3] = true;
        unlocked[4] = true;
        unlocked[5] = true;
        unlocked[6] = true;
        unlocked[7] = true;
        unlocked[8] = true;
        unlocked[9] = true;
        unlocked[10] = true;
        unlocked[11] = true;
        purchasePrompts = new String[]{"10000 gold COINS, whether to buy?", "10000 gold COINS, whether to buy?", "10000 gold COINS, whether to buy?", "10000 gold COINS, whether to buy?", "10000 gold COINS, whether to buy?", "10000 gold COINS, whether to buy?", "10000 gold COINS, whether to buy?", "10000 gold COINS, whether to buy?", "10000 gold COINS, whether to buy?", "10000 gold COINS, whether to buy?", "10000 gold COINS, whether to buy?", "10000 gold COINS, whether to buy?", "10000 gold COINS, whether to buy?"};
        // These are billing codes passed to CzPlugin.charge; entry 12 uses 001, while entries 0 to
        // 11 run from 002 to 013.
        rewardCodes = new String[]{"002", "003", "004", "005", "006", "007", "008", "009", "010", "011", "012", "013", "001"};
        rewardMessages = new String[]{"\u606d\u559c\u83b7\u5f9710000\u91d1\u5e01", "\u606d\u559c\u83b7\u5f9720000\u91d1\u5e01", "\u606d\u559c\u83b7\u5f9730000\u91d1\u5e01", "This skill reaches the top level", "This skill reaches the top level", "This skill reaches the top level", "This skill reaches the top level", "This skill reaches the top level", "Get white sail", "Get sky guardian", "Get gilt halberd", "Congratulations to the resurrection success", "\u606d\u559c\u8d2d\u4e70\u6210\u529f\uff0c\u83b7\u5f97\u70c8\u7130\u661f\u6cb3*2\uff0c\u80fd\u91cf\u7ed3\u6676*2\uff0c\u91d1\u5e01*2000"};
    }

    public static void grantReward() {
        // state 100 marks a pending reward request
        if (RewardState.getState() == 100) {
            // Each index from 0 to 12 matches exactly one of the following independent checks.
            if (rewardIndex == 0) {
                // Gold and totalCoins rise together; for example, index 1 adds 20000 to each.
                GameCanvas.gold += 10000;
                GameCanvas.totalCoins += 10000;
            }
            if (rewardIndex == 1) {
                GameCanvas.gold += 20000;
                GameCanvas.totalCoins += 20000;
            }
            if (rewardIndex == 2) {
                GameCanvas.gold += 30000;
                GameCanvas.totalCoins += 30000;
                // Only index 2 also turns on doubleGold.
                GameMenu.doubleGold = true;
            }
            if (rewardIndex == 3) {
                // Indices 3 to 7 set skill levels 0 to 4 straight to 5, whatever the current level
                // is.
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
                GameMenu.wingOwned[0] = true;
            }
            if (rewardIndex == 9) {
                GameMenu.wingOwned[1] = true;
            }
            if (rewardIndex == 10) {
                GameMenu.wingOwned[2] = true;
            }
            if (rewardIndex == 12) {
                BattleUnit.itemCounts[8] += 2;
                BattleUnit.itemCounts[4] += 2;
                GameCanvas.gold += 2000;
                GameCanvas.totalCoins += 2000;
                // The bundle also marks the offer as handled, hides it and drops its overlay
                // image.
                GameCanvas.offerHandled = true;
                BattleUnit.offerShown = false;
                GameCanvas.overlayImage = null;
            }
            if (rewardIndex == 11) {
                GameCanvas.setState((byte) 3);
                // Revival refills stats[0] from stats[1], and energy only gets a floor of 300, so
                // a player at 450 keeps 450.
                GameCanvas.player.stats[0] = GameCanvas.player.stats[1];
                GameCanvas.player.changeState((byte) 3);
                GameCanvas.player.setCooldown((short) 64);
                BattleUnit.usingShield = true;
                if (GameMenu.energy < 300) {
                    GameMenu.energy = 300;
                }
                BattleUnit.itemCounts[12] += 2;
                // The sprite is reset only when one is loaded; character ids 0, 1 and 2 map to
                // sprites 0, 3 and 6, three times the id, and any other id keeps its sprite.
                if (GameCanvas.player.mainSprite != null) {
                    if (GameCanvas.player.characterId == 0) {
                        GameCanvas.player.setSprite((short) 0, (byte) 0);
                    } else if (GameCanvas.player.characterId == 1) {
                        GameCanvas.player.setSprite((short) 3, (byte) 0);
                    } else if (GameCanvas.player.characterId == 2) {
                        GameCanvas.player.setSprite((short) 6, (byte) 0);
                    }
                }
            }
            GameCanvas.showMessage((byte) 0, rewardMessages[rewardIndex]);
            // The save runs right after the reward is applied, before the state is cleared.
            SaveData.save(SaveData.SCORE);
            // After a wing reward, the selected fighter's slot is reselected only when a player
            // exists, no pet is active and that fighter's wing is owned.
            if (rewardIndex >= 8 && rewardIndex <= 10 && GameCanvas.player != null && !GameCanvas.player.petActive && GameMenu.wingOwned[GameMenu.selectedFighter]) {
                GameMenu.selectSlot(GameMenu.selectedFighter);
            }
            // Clearing the state last makes each request apply once; later calls do nothing until
            // requestReward runs again.
            RewardState.state = 0;
        }
    }

    // A purchase goes through billing with the item's code; only a paid answer grants the item.
    public static void purchase(int index) {
        // When charge returns false, rewardIndex and the state are left untouched.
        if (CzPlugin.charge(rewardCodes[index])) {
            requestReward(index);
        }
    }

    /**
     * Grants nothing by itself; the effect waits for the next grantReward call, and a second
     * request before then overwrites the first index.
     */
    public static void requestReward(int index) {
        rewardIndex = index;
        RewardState.state = 100;
    }
}
