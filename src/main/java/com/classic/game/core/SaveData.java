package com.classic.game.core;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * The game's record stores, one record each. "mrwj_SCORE" holds what is kept between runs:
 * <pre>
 * int gold, totalCoins, lifetimeScore, totalScore, totalKills
 * short n + n x short            GameMenu.skillLevels
 * byte n + n x boolean           GameMenu.wingOwned, stageUnlocked, modeUnlocked
 * byte rows + rows x (byte n + n x boolean)   GameMenu.bossStars, GameCanvas.levelMedals,
 *                                GameMenu.achievementUnlocked
 * byte n + n x int               GameCanvas.rankIds, rankScores, BattleUnit.itemCounts
 * boolean GameMenu.displayMusic, GameMenu.doubleGold, BattleUnit.tutorialDone
 * int SignInReward.lastDay, lastMonth, lastYear, dayIndex
 * </pre>
 * "mrwj_ROL" holds the player as BattleUnit.saveState writes it at stage entry; it is read back
 * whole into BattleUnit.savedState. A failed read or write is logged and the game goes on.
 */
public final class SaveData {
    public static final String SCORE = "mrwj_SCORE";
    public static final String ROLE = "mrwj_ROL";
    private static final String[] STORES = {SCORE, ROLE};

    /**
     * Writes the current values into the named store, replacing its record.
     */
    public static void save(String store) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            if (SCORE.equals(store)) {
                writeScore(out);
            } else {
                BattleUnit.saveState(GameCanvas.player, out);
            }
            out.close();
            byte[] data = bytes.toByteArray();
            RecordStore records = RecordStore.openRecordStore(store, true);
            if (records.getNumRecords() == 0) {
                records.addRecord(data, 0, data.length);
            } else {
                records.setRecord(1, data, 0, data.length);
            }
            records.closeRecordStore();
        } catch (Exception ex) {
            Logger.error("SaveData save " + store + " >> " + ex);
        }
    }

    /**
     * Reads the named store back, if it has a record: the score store into the game's values, the
     * player store into BattleUnit.savedState.
     */
    public static void load(String store) {
        try {
            byte[] data = null;
            RecordStore records = RecordStore.openRecordStore(store, true);
            if (records.getNumRecords() > 0) {
                data = records.getRecord(1);
            }
            records.closeRecordStore();
            if (data == null) {
                return;
            }
            if (SCORE.equals(store)) {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
                readScore(in);
                in.close();
            } else {
                BattleUnit.savedState = data;
            }
        } catch (Exception ex) {
            Logger.error("SaveData load " + store + " >> " + ex);
        }
    }

    public static void loadAll() {
        for (int i = 0; i < STORES.length; i++) {
            load(STORES[i]);
        }
    }

    /**
     * Deletes both stores. The values in memory stay until the app restarts.
     */
    public static void clearAll() {
        for (int i = 0; i < STORES.length; i++) {
            try {
                RecordStore.deleteRecordStore(STORES[i]);
            } catch (Exception ex) {
                Logger.error("SaveData clear " + STORES[i] + " >> " + ex);
            }
        }
        BattleUnit.savedState = null;
    }

    private static void writeScore(DataOutputStream out) throws Exception {
        out.writeInt(GameCanvas.gold);
        out.writeInt(GameCanvas.totalCoins);
        out.writeInt(GameCanvas.lifetimeScore);
        out.writeInt(GameCanvas.totalScore);
        out.writeInt(GameCanvas.totalKills);
        GraphicsUtil.writeShortArray(out, GameMenu.skillLevels);
        writeFlags(out, GameMenu.wingOwned);
        writeFlags(out, GameMenu.stageUnlocked);
        writeFlags(out, GameMenu.modeUnlocked);
        writeFlagTable(out, GameMenu.bossStars);
        writeFlagTable(out, GameCanvas.levelMedals);
        writeFlagTable(out, GameMenu.achievementUnlocked);
        writeInts(out, GameCanvas.rankIds);
        writeInts(out, GameCanvas.rankScores);
        writeInts(out, BattleUnit.itemCounts);
        out.writeBoolean(GameMenu.displayMusic);
        out.writeBoolean(GameMenu.doubleGold);
        out.writeBoolean(BattleUnit.tutorialDone);
        out.writeInt(SignInReward.lastDay);
        out.writeInt(SignInReward.lastMonth);
        out.writeInt(SignInReward.lastYear);
        out.writeInt(SignInReward.dayIndex);
    }

    private static void readScore(DataInputStream in) throws Exception {
        GameCanvas.gold = in.readInt();
        GameCanvas.totalCoins = in.readInt();
        GameCanvas.lifetimeScore = in.readInt();
        GameCanvas.totalScore = in.readInt();
        GameCanvas.totalKills = in.readInt();
        int count = in.readShort();
        for (int i = 0; i < count; i++) {
            GameMenu.skillLevels[i] = in.readShort();
        }
        readFlags(in, GameMenu.wingOwned);
        readFlags(in, GameMenu.stageUnlocked);
        readFlags(in, GameMenu.modeUnlocked);
        readFlagTable(in, GameMenu.bossStars);
        readFlagTable(in, GameCanvas.levelMedals);
        readFlagTable(in, GameMenu.achievementUnlocked);
        readInts(in, GameCanvas.rankIds);
        readInts(in, GameCanvas.rankScores);
        readInts(in, BattleUnit.itemCounts);
        GameMenu.displayMusic = in.readBoolean();
        GameMenu.doubleGold = in.readBoolean();
        BattleUnit.tutorialDone = in.readBoolean();
        SignInReward.lastDay = in.readInt();
        SignInReward.lastMonth = in.readInt();
        SignInReward.lastYear = in.readInt();
        SignInReward.dayIndex = in.readInt();
    }

    private static void writeFlags(DataOutputStream out, boolean[] flags) throws Exception {
        out.writeByte(flags.length);
        for (int i = 0; i < flags.length; i++) {
            out.writeBoolean(flags[i]);
        }
    }

    private static void readFlags(DataInputStream in, boolean[] flags) throws Exception {
        int count = in.readByte();
        for (int i = 0; i < count; i++) {
            flags[i] = in.readBoolean();
        }
    }

    private static void writeFlagTable(DataOutputStream out, boolean[][] table) throws Exception {
        out.writeByte(table.length);
        for (int i = 0; i < table.length; i++) {
            writeFlags(out, table[i]);
        }
    }

    private static void readFlagTable(DataInputStream in, boolean[][] table) throws Exception {
        int count = in.readByte();
        for (int i = 0; i < count; i++) {
            readFlags(in, table[i]);
        }
    }

    private static void writeInts(DataOutputStream out, int[] values) throws Exception {
        out.writeByte(values.length);
        for (int i = 0; i < values.length; i++) {
            out.writeInt(values[i]);
        }
    }

    private static void readInts(DataInputStream in, int[] values) throws Exception {
        int count = in.readByte();
        for (int i = 0; i < count; i++) {
            values[i] = in.readInt();
        }
    }
}
