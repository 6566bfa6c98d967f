/*
 * Parses the game's binary data tables from a DataInputStream into public static arrays. Each read
 * method consumes one section: counts come as signed bytes (or shorts for some inner lists),
 * strings as readUTF values and numbers as big-endian shorts. Because each method reads
 * sequentially, callers must invoke the methods in the stream's section order. readStringTables
 * must run before readItemTables, because names1Count sizes each item's effect slots.
 * readNodeTables also links nodes into successor chains stored in nodeFamilies, and copies each
 * chain head's names onto its members.
 */
package com.classic.game.core;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public final class GameDataLoader {
    public static short[][] groupStats;
    public static short[][] groupLinks;
    public static String[][] itemNames;
    public static short[][] itemStats;
    /**
     * Indexed as [item][effect slot][4 values]; the number of slots per item is names1Count.
     */
    public static short[][][] itemEffects;
    public static short[][] itemExtras;
    public static short[][] itemLinks;
    public static short[][] itemSkills;
    public static String[][] petNames;
    public static short[][] petStats;
    public static short[][] petSkillsA;
    public static short[][] petSkillsB;
    public static short[][] petSkillsC;
    public static String[][] gemNames;
    public static short[][] gemStats;
    public static short[][] gemSkills;
    public static short[][] gemLinks;

    // --- Group counts ---
    public static int stringGroupCount;
    /**
     * Number of names1 entries, which is also the fixed number of effect slots per item.
     */
    public static int names1Count;
    public static int names4Count;
    public static int versionByte;

    // --- String tables ---
    public static String[] names1;
    public static String[] names2;
    public static String[] names3;
    public static String[] names4;

    /**
     * Four shorts read after each names4 entry, indexed like names4.
     */
    public static short[][] nodeStats;
    public static String[][] nodeNames;
    /**
     * Twelve shorts per node; column 2 is the index of the next node in its chain, or -1 at the
     * chain's end.
     */
    public static short[][] nodeLinksA;
    public static short[][] nodeLinksB;
    public static short[][] nodeLinksC;
    public static short[][] nodeLinksD;
    /**
     * One array per chain, listing node indices from the chain's first node to its last.
     */
    public static short[][] nodeFamilies;

    public static int playerCount;
    public static String[][] playerNames;
    public static short[][] playerStats;
    public static short[][] playerSkillsA;
    public static short[][] playerSkillsB;

    public static int unitCount;
    public static String[][] unitNames;
    public static short[][] unitStats;
    public static short[][] unitSkillsA;
    public static short[][] unitSkillsB;

    public static String[][] groupNames;

    /**
     * Reads a version byte, then four string tables, each preceded by a signed byte count. Only
     * names4 entries carry extra data: four shorts each, stored in nodeStats. A negative count
     * throws NegativeArraySizeException, so each table holds at most 127 entries.
     */
    static void readStringTables(DataInputStream stream) throws IOException {
        versionByte = stream.readByte();
        names1 = new String[names1Count = stream.readByte()];
        for (int i = 0; i < names1Count; i++) {
            names1[i] = stream.readUTF();
        }
        names2 = new String[stream.readByte()];
        for (int i = 0; i < names2.length; i++) {
            names2[i] = stream.readUTF();
        }
        names3 = new String[stringGroupCount = stream.readByte()];
        for (int i = 0; i < stringGroupCount; i++) {
            names3[i] = stream.readUTF();
        }
        names4 = new String[names4Count = stream.readByte()];
        nodeStats = new short[names4Count][4];
        for (int i = 0; i < names4Count; i++) {
            names4[i] = stream.readUTF();
            nodeStats[i][0] = stream.readShort();
            nodeStats[i][1] = stream.readShort();
            nodeStats[i][2] = stream.readShort();
            nodeStats[i][3] = stream.readShort();
        }
    }

    static void readNodeTables(DataInputStream stream) throws IOException {
        int count = 0;
        // Only this count is read as unsigned: a raw byte of -56 becomes 200, allowing up to 255
        // nodes.
        int raw = stream.readByte();
        if (raw < 0) count = raw & 0xFF; else count = raw;
        nodeNames = new String[count][3];
        nodeLinksA = new short[count][12];
        nodeLinksB = new short[count][];
        nodeLinksC = new short[count][];
        nodeLinksD = new short[count][];
        for (int i = 0; i < count; i++) {
            nodeNames[i][0] = stream.readUTF();
            nodeNames[i][1] = stream.readUTF();
            nodeNames[i][2] = stream.readUTF();
            nodeLinksA[i][0] = stream.readShort();
            nodeLinksA[i][1] = stream.readShort();
            nodeLinksA[i][2] = stream.readShort();
            nodeLinksA[i][3] = stream.readShort();
            nodeLinksA[i][4] = stream.readShort();
            nodeLinksA[i][5] = stream.readShort();
            nodeLinksA[i][6] = stream.readShort();
            nodeLinksA[i][7] = stream.readShort();
            nodeLinksA[i][8] = stream.readShort();
            nodeLinksA[i][9] = stream.readShort();
            nodeLinksA[i][10] = stream.readShort();
            nodeLinksA[i][11] = stream.readShort();
            // The stream stores the B list, then D, then the doubled C list, so the assignments
            // follow that order rather than the order of the field names.
            nodeLinksB[i] = readShortArray(stream);
            nodeLinksD[i] = readShortArray(stream);
            nodeLinksC[i] = readShortArrayDouble(stream);
        }
        // Group nodes into chains via the successor index in column 2;
        // every node in a chain takes the names of the chain's first node.
        boolean[] isRoot = new boolean[count];
        for (int i = 0; i < count; i++) {
            isRoot[i] = true;
        }
        // Each successor link removes one from the count, so the count equals the number of nodes
        // no other node points to, as long as no node is named as a successor twice.
        int familyCount = count;
        for (int i = 0; i < count; i++) {
            short nextId = nodeLinksA[i][2];
            if (nextId != -1) {
                familyCount--;
                isRoot[nextId] = false;
            }
        }
        nodeFamilies = new short[familyCount][];
        int fidx = 0;
        // Walks from each root along column 2, recording visited indices as strings in a Vector.
        for (int root = 0; root < count; root++) {
            if (isRoot[root]) {
                Vector chain = new Vector();
                chain.addElement(String.valueOf(root));
                short next = nodeLinksA[root][2];
                while (next != -1) {
                    // A repeated index means the links loop; the walk stops there and keeps the
                    // chain gathered so far.
                    if (chain.contains(String.valueOf(next))) {
                        System.out.println(">>Error! \u6280\u80fd\u6570\u636e\u7f16\u8f91\u9519\u8bef\uff0c\u5347\u7ea7\u6570\u636e\u95f4\u975e\u5355\u4e00\u5173\u8054!\u8bf7\u4fee\u6b63");
                        break;
                    }
                    chain.addElement(String.valueOf(next));
                    next = nodeLinksA[next][2];
                }
                nodeFamilies[fidx] = new short[chain.size()];
                for (int i = 0; i < chain.size(); i++) {
                    nodeFamilies[fidx][i] = Short.parseShort((String) chain.elementAt(i));
                }
                fidx++;
            }
        }
        // Example: if node 0 points to 2, and nodes 1 and 2 end at -1, the families are {0, 2} and
        // {1}. Node 2 then takes node 0's first two names, while its third name stays its own.
        for (int fi = 0; fi < nodeFamilies.length; fi++) {
            for (int j = 1; j < nodeFamilies[fi].length; j++) {
                nodeNames[nodeFamilies[fi][j]][0] = nodeNames[nodeFamilies[fi][0]][0];
                nodeNames[nodeFamilies[fi][j]][1] = nodeNames[nodeFamilies[fi][0]][1];
            }
        }
    }

    static void readPlayerTables(DataInputStream stream) throws IOException {
        // Each player record is three strings and nine shorts, then two byte-counted short lists.
        playerNames = new String[playerCount = stream.readByte()][3];
        playerStats = new short[playerCount][9];
        playerSkillsA = new short[playerCount][];
        playerSkillsB = new short[playerCount][];
        for (int i = 0; i < playerCount; i++) {
            playerNames[i][0] = stream.readUTF();
            playerNames[i][1] = stream.readUTF();
            playerNames[i][2] = stream.readUTF();
            playerStats[i][0] = stream.readShort();
            playerStats[i][1] = stream.readShort();
            playerStats[i][2] = stream.readShort();
            playerStats[i][3] = stream.readShort();
            playerStats[i][4] = stream.readShort();
            playerStats[i][5] = stream.readShort();
            playerStats[i][6] = stream.readShort();
            playerStats[i][7] = stream.readShort();
            playerStats[i][8] = stream.readShort();
            playerSkillsA[i] = readShortArray(stream);
            playerSkillsB[i] = readShortArray(stream);
        }
    }

    /**
     * Unit records hold eight shorts; the second skill list stores its count in pairs, so a count
     * byte of 3 reads six shorts.
     */
    static void readUnitTables(DataInputStream stream) throws IOException {
        unitNames = new String[unitCount = stream.readByte()][3];
        unitStats = new short[unitCount][8];
        unitSkillsA = new short[unitCount][];
        unitSkillsB = new short[unitCount][];
        for (int i = 0; i < unitCount; i++) {
            unitNames[i][0] = stream.readUTF();
            unitNames[i][1] = stream.readUTF();
            unitNames[i][2] = stream.readUTF();
            unitStats[i][0] = stream.readShort();
            unitStats[i][1] = stream.readShort();
            unitStats[i][2] = stream.readShort();
            unitStats[i][3] = stream.readShort();
            unitStats[i][4] = stream.readShort();
            unitStats[i][5] = stream.readShort();
            unitStats[i][6] = stream.readShort();
            unitStats[i][7] = stream.readShort();
            unitSkillsA[i] = readShortArray(stream);
            unitSkillsB[i] = readShortArrayDouble(stream);
        }
    }

    /**
     * Each group stores a single name, so column 1 of groupNames stays null.
     */
    static void readGroupTables(DataInputStream stream) throws IOException {
        int groupCount = stream.readByte();
        groupNames = new String[groupCount][2];
        groupStats = new short[groupCount][8];
        groupLinks = new short[groupCount][];
        for (int i = 0; i < groupCount; i++) {
            groupNames[i][0] = stream.readUTF();
            short subCount = stream.readShort();
            // Replaces the eight-slot row allocated above with one sized by the short count in the
            // stream.
            groupStats[i] = new short[subCount];
            for (int j = 0; j < subCount; j++) {
                groupStats[i][j] = stream.readShort();
            }
            // The link count is stored in pairs: a stored 4 reads 8 shorts.
            int linkCount = stream.readShort() << 1;
            groupLinks[i] = new short[linkCount];
            for (int j = 0; j < linkCount; j++) {
                groupLinks[i][j] = stream.readShort();
            }
        }
    }

    static void readItemTables(DataInputStream stream) throws IOException {
        int itemCount = stream.readByte();
        itemNames = new String[itemCount][2];
        itemStats = new short[itemCount][15];
        // Slots beyond an item's effect count stay zero; an effect count above names1Count throws
        // ArrayIndexOutOfBoundsException.
        itemEffects = new short[itemCount][names1Count][4];
        itemExtras = new short[itemCount][5];
        itemLinks = new short[itemCount][];
        itemSkills = new short[itemCount][];
        for (int i = 0; i < itemCount; i++) {
            itemNames[i][0] = stream.readUTF();
            itemNames[i][1] = stream.readUTF();
            itemStats[i][0] = stream.readShort();
            itemStats[i][1] = stream.readShort();
            itemStats[i][2] = stream.readShort();
            itemStats[i][3] = stream.readShort();
            itemStats[i][4] = stream.readShort();
            itemStats[i][5] = stream.readShort();
            itemStats[i][6] = stream.readShort();
            itemStats[i][7] = stream.readShort();
            itemStats[i][8] = stream.readShort();
            itemStats[i][9] = stream.readShort();
            itemStats[i][10] = stream.readShort();
            itemStats[i][11] = stream.readShort();
            itemStats[i][12] = stream.readShort();
            itemStats[i][13] = stream.readShort();
            itemStats[i][14] = stream.readShort();
            short effectCount = stream.readShort();
            for (int j = 0; j < effectCount; j++) {
                itemEffects[i][j][0] = stream.readShort();
                itemEffects[i][j][1] = stream.readShort();
                itemEffects[i][j][2] = stream.readShort();
                itemEffects[i][j][3] = stream.readShort();
            }
            itemExtras[i][0] = stream.readShort();
            itemExtras[i][1] = stream.readShort();
            itemExtras[i][2] = stream.readShort();
            itemExtras[i][3] = stream.readShort();
            itemExtras[i][4] = stream.readShort();
            int linkCount = stream.readShort() << 1;
            itemLinks[i] = new short[linkCount];
            for (int j = 0; j < linkCount; j++) {
                itemLinks[i][j] = stream.readShort();
            }
            itemSkills[i] = readShortArray(stream);
        }
    }

    /**
     * Pet lists use short counts rather than the byte counts read by readShortArray.
     */
    static void readPetTables(DataInputStream stream) throws IOException {
        int petCount = stream.readByte();
        petNames = new String[petCount][2];
        petStats = new short[petCount][2];
        petSkillsA = new short[petCount][];
        petSkillsB = new short[petCount][];
        petSkillsC = new short[petCount][];
        for (int i = 0; i < petCount; i++) {
            petNames[i][0] = stream.readUTF();
            petNames[i][1] = stream.readUTF();
            petStats[i][0] = stream.readShort();
            petStats[i][1] = stream.readShort();
            short countA = stream.readShort();
            petSkillsA[i] = new short[countA];
            for (int j = 0; j < countA; j++) {
                petSkillsA[i][j] = stream.readShort();
            }
            short countB = stream.readShort();
            petSkillsB[i] = new short[countB];
            for (int j = 0; j < countB; j++) {
                petSkillsB[i][j] = stream.readShort();
            }
            short countC = stream.readShort();
            petSkillsC[i] = new short[countC];
            for (int j = 0; j < countC; j++) {
                petSkillsC[i][j] = stream.readShort();
            }
        }
    }

    /**
     * Each gem is two strings and sixteen shorts, followed by a skill list and a link list, both
     * byte-counted.
     */
    static void readGemTables(DataInputStream stream) throws IOException {
        int gemCount = stream.readByte();
        gemNames = new String[gemCount][2];
        gemStats = new short[gemCount][16];
        gemSkills = new short[gemCount][];
        gemLinks = new short[gemCount][];
        for (int i = 0; i < gemCount; i++) {
            gemNames[i][0] = stream.readUTF();
            gemNames[i][1] = stream.readUTF();
            gemStats[i][0] = stream.readShort();
            gemStats[i][1] = stream.readShort();
            gemStats[i][2] = stream.readShort();
            gemStats[i][3] = stream.readShort();
            gemStats[i][4] = stream.readShort();
            gemStats[i][5] = stream.readShort();
            gemStats[i][6] = stream.readShort();
            gemStats[i][7] = stream.readShort();
            gemStats[i][8] = stream.readShort();
            gemStats[i][9] = stream.readShort();
            gemStats[i][10] = stream.readShort();
            gemStats[i][11] = stream.readShort();
            gemStats[i][12] = stream.readShort();
            gemStats[i][13] = stream.readShort();
            gemStats[i][14] = stream.readShort();
            gemStats[i][15] = stream.readShort();
            gemSkills[i] = readShortArray(stream);
            gemLinks[i] = readShortArray(stream);
        }
    }

    // --- Array reading helpers ---
    private static short[] readShortArrayDouble(DataInputStream stream) throws IOException {
        // The byte count is in pairs; a negative count fails when the array is allocated.
        int len = stream.readByte() * 2;
        short[] arr = new short[len];
        for (int i = 0; i < len; i++) {
            arr[i] = stream.readShort();
        }
        return arr;
    }

    /**
     * Reads a signed byte count, then that many shorts; a count of 0 yields an empty array.
     */
    private static short[] readShortArray(DataInputStream stream) throws IOException {
        int len = stream.readByte();
        short[] arr = new short[len];
        for (int i = 0; i < len; i++) {
            arr[i] = stream.readShort();
        }
        return arr;
    }
}
