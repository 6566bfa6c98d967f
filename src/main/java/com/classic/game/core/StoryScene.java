package com.classic.game.core;

import app.asset.AssetPaths;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

/**
 * Stage story scripts, run in game state 8. A Trigger switches play to state 8, and the stage's
 * next event that has not run yet starts its script. Dialog lines go to state 9, choices to state
 * 13 (the answer lands in choiceResults), and both come back to state 8, where the script goes on.
 * The end of a script returns to play; a stage jump goes to state 12.
 *
 * script.bin (AssetPaths.scriptFile), big-endian:
 * byte S; int offsets[S + 1] (absolute; block S is the shared block);
 * stage block: short T; T x {UTF text; short n; n shorts of sign triples {pos, type, arg}};
 * short K; int scriptOffsets[K + 1]; scriptOffsets[K] bytes of commands;
 * shared block: byte V; V x byte varKinds; short E; E x {byte stage; short script};
 * short C; C x {UTF title; byte n; n x UTF option}.
 *
 * Commands, an opcode byte and its arguments: 0 end; 1 dialog {byte type, short actor, short text,
 * short boxPos}; 2 choice {byte choice}; 3 set {byte var, short value}; 4 if {byte source (0 vars,
 * 1 choiceResults), byte index, short value, short target}: unless equal, go on at the target
 * offset of the script; 5 wait {short frames}; 6 stage {byte stage, short x, short y, byte flag};
 * 7 music {byte music}; 8 caption {short text, short frames}.
 */
public final class StoryScene {
    /**
     * vars[6] is set to 1 on every stage entry, so "if vars[6] != 0" always jumps.
     */
    public static int[] vars;
    /**
     * 0 keeps the variable, 2 resets it on every stage entry, others on a new game.
     */
    public static byte[] varKinds;
    /**
     * The running script (-1 none), the offset of its next command, and frames left to wait.
     */
    public static int runLine;
    public static int runStep;
    public static int runWait;
    public static String[] choiceTitles;
    public static String[][] choiceOptions;
    public static int[] choiceResults;
    public byte[] scriptData;
    public int[] scriptOffsets;
    public String[] dialogTexts;
    public short[][] dialogSigns;
    /**
     * The actor the script holds (flag 2048): the speaker of the last dialog line.
     */
    public ActorController controlled;
    /**
     * Event ids of this stage, in table order.
     */
    public short[] eventQueue;

    /**
     * The empty state, kept when script.bin cannot be read: seven variables, no events, no choices.
     */
    public static void initStatic() {
        vars = new int[7];
        varKinds = new byte[7];
        EventTable.events = new EventTable[0];
        choiceTitles = new String[0];
        choiceOptions = new String[0][];
        choiceResults = new int[0];
        runLine = -1;
    }

    /**
     * Reads the shared block: variable kinds, the event table and the choices.
     */
    public static void loadScripts() {
        try {
            DataInputStream in = openBlock(-1);
            varKinds = new byte[in.readByte()];
            in.readFully(varKinds);
            vars = new int[varKinds.length];
            EventTable[] events = new EventTable[in.readShort()];
            for (int i = 0; i < events.length; i++) {
                events[i] = new EventTable();
                events[i].stage = in.readByte();
                events[i].script = in.readShort();
            }
            EventTable.events = events;
            String[] titles = new String[in.readShort()];
            String[][] options = new String[titles.length][];
            for (int i = 0; i < titles.length; i++) {
                titles[i] = in.readUTF();
                options[i] = new String[in.readByte()];
                for (int j = 0; j < options[i].length; j++) {
                    options[i][j] = in.readUTF();
                }
            }
            choiceTitles = titles;
            choiceOptions = options;
            choiceResults = new int[titles.length];
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens script.bin at a stage's block, or at the shared block for -1.
     */
    private static DataInputStream openBlock(int block) throws Exception {
        DataInputStream in = GraphicsUtil.openDataStream(AssetPaths.scriptFile);
        int[] offsets = new int[in.readByte() + 1];
        for (int i = 0; i < offsets.length; i++) {
            offsets[i] = in.readInt();
        }
        in.readFully(new byte[offsets[block < 0 ? offsets.length - 1 : block] - 1 - 4 * offsets.length]);
        return in;
    }

    /**
     * Reads the stage's texts and scripts and lists its events.
     */
    public final void load(byte stage) {
        try {
            DataInputStream in = openBlock(stage);
            dialogTexts = new String[in.readShort()];
            dialogSigns = new short[dialogTexts.length][];
            for (int i = 0; i < dialogTexts.length; i++) {
                dialogTexts[i] = in.readUTF();
                dialogSigns[i] = new short[in.readShort()];
                for (int j = 0; j < dialogSigns[i].length; j++) {
                    dialogSigns[i][j] = in.readShort();
                }
            }
            scriptOffsets = new int[in.readShort() + 1];
            for (int i = 0; i < scriptOffsets.length; i++) {
                scriptOffsets[i] = in.readInt();
            }
            scriptData = new byte[scriptOffsets[scriptOffsets.length - 1]];
            in.readFully(scriptData);
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        int count = 0;
        for (int i = 0; i < EventTable.events.length; i++) {
            if (EventTable.events[i].stage == stage) {
                count++;
            }
        }
        eventQueue = new short[count];
        for (int i = EventTable.events.length - 1; i >= 0; i--) {
            if (EventTable.events[i].stage == stage) {
                eventQueue[--count] = (short) i;
            }
        }
    }

    /**
     * Entering state 8. Back from a dialog (9) or a choice (13) the running script goes on; from
     * play the stage's first event that has not run yet starts, if there is one.
     */
    public static void begin() {
        if (GameCanvas.gameState != 9 && GameCanvas.gameState != 13) {
            short[] queue = GameCanvas.storyScene.eventQueue;
            runLine = -1;
            for (int i = 0; queue != null && i < queue.length; i++) {
                EventTable event = EventTable.events[queue[i]];
                if (event.state == 0) {
                    event.state = 1;
                    runLine = event.script;
                    runStep = 0;
                    runWait = 0;
                    break;
                }
            }
        }
    }

    /**
     * Leaving state 8. Once the script is over, the actor it held is let go.
     */
    public static void end() {
        StoryScene scene = GameCanvas.storyScene;
        if (runLine < 0 && scene.controlled != null) {
            scene.controlled.clearFlag(2048);
            scene.controlled = null;
        }
    }

    /**
     * The world stands still under the script.
     */
    public static void drawOverlay(Graphics g) {
        GameCanvas.drawWorld(g);
    }

    /**
     * Runs commands until one hands over to another state or waits. With no script left, play
     * resumes.
     */
    public final void update() {
        if (runWait > 0) {
            runWait--;
            return;
        }
        while (GameCanvas.gameState == 8) {
            if (runLine < 0) {
                GameCanvas.setState((byte) 3);
                return;
            }
            int pos = scriptOffsets[runLine] + runStep;
            switch (scriptData[pos]) {
                case 0:
                    runLine = -1;
                    break;
                case 1:
                    GameCanvas.dialogType = scriptData[pos + 1];
                    GameCanvas.dialogActorId = readShort(pos + 2);
                    GameCanvas.dialogTextId = readShort(pos + 4);
                    GameCanvas.dialogBoxPos = readShort(pos + 6);
                    hold(GameCanvas.getActor(GameCanvas.dialogActorId));
                    runStep += 8;
                    GameCanvas.setState((byte) 9);
                    break;
                case 2:
                    GameCanvas.choiceId = scriptData[pos + 1];
                    runStep += 2;
                    GameCanvas.setState((byte) 13);
                    break;
                case 3:
                    vars[scriptData[pos + 1]] = readShort(pos + 2);
                    runStep += 4;
                    break;
                case 4: {
                    int value = scriptData[pos + 1] == 0 ? vars[scriptData[pos + 2]] : choiceResults[scriptData[pos + 2]];
                    runStep = value != readShort(pos + 3) ? readShort(pos + 5) : runStep + 7;
                    break;
                }
                case 5:
                    runWait = readShort(pos + 1);
                    runStep += 3;
                    return;
                case 6:
                    GameCanvas.pendingStage = scriptData[pos + 1];
                    GameCanvas.pendingX = readShort(pos + 2);
                    GameCanvas.pendingY = readShort(pos + 4);
                    GameCanvas.pendingFlag = scriptData[pos + 6];
                    runLine = -1;
                    GameCanvas.setState((byte) 12);
                    break;
                case 7:
                    GameCanvas.playMusic(scriptData[pos + 1]);
                    runStep += 2;
                    break;
                case 8:
                    StoryTexts.show(dialogTexts[readShort(pos + 1)], readShort(pos + 3));
                    runStep += 5;
                    break;
                default:
                    Logger.error("runScript(): unknown command " + scriptData[pos] + " at " + pos);
                    runLine = -1;
                    break;
            }
        }
    }

    private short readShort(int pos) {
        return (short) GraphicsUtil.readBigEndian(scriptData, pos, 2);
    }

    /**
     * Lets go of the actor held so far and holds the new one (none for -1).
     */
    private void hold(ActorController actor) {
        if (controlled != actor) {
            if (controlled != null) {
                controlled.clearFlag(2048);
            }
            controlled = actor;
            if (actor != null) {
                actor.setFlag(2048);
            }
        }
    }
}
