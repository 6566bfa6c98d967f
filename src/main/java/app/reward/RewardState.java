/*
 * Stores the reward request state: 0 when idle, 100 when a grant is pending.
 */
package app.reward;

public final class RewardState {
    public static byte state;

    static {
        state = 0;
    }

    public static byte getState() {
        return state;
    }
}
