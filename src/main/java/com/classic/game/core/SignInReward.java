/*
 * Runs a seven-day daily sign-in reward screen on static state saved through SaveData.
 * updateStreak compares today's date, taken from a fresh CalendarClock, with the last claim date;
 * it then keeps, repeats or resets dayIndex and reports whether today was already claimed. draw
 * shows the day tiles. handleTouch grants the reward for dayIndex once, records the date, advances
 * the index and saves.
 */
package com.classic.game.core;

import javax.microedition.lcdui.Graphics;

import com.engine.sound.SoundIds;
import com.engine.sound.SoundManager;

public final class SignInReward {
    /** 今日是否已领取签到奖励 */
    public static boolean rewardClaimed;

    /** 上次领取奖励的日 */
    public static int lastDay;

    /** 上次领取奖励的月 */
    public static int lastMonth;

    /** 上次领取奖励的年 */
    public static int lastYear;

    /** 当前连续签到天数索引（0-7） */
    public static int dayIndex;

    /** 每天对应的奖励描述文字 */
    public static String[] rewardDescriptions;

    /** 日期工具 */
    public static CalendarClock calendar;

    static {
        rewardDescriptions = new String[]{
            "Obtaining 300 golds",
            "Obtaining 300 golds",
            "Get HP recovery",
            "Obtaining 300 golds",
            "Obtaining 300 golds",
            "Get Energy crystal*2",
            "Obtaining 300 golds, Energy crystal*1,*1 Flammable galaxy"
        };
        // Replaced with a new instance whenever a date is read, since a CalendarClock keeps the
        // moment of its creation.
        calendar = new CalendarClock();
    }

    // --- 日期计算 ---
    private static int daysSince(int year, int month, int day) {
        // Returns an absolute day number: the days of the years before, then the day of the year
        // (in a leap year, 1 March adds 31 + 29 + 1 = 61).
        int total = 365 * (year - 1) + (year - 1) / 4 - (year - 1) / 100 + (year - 1) / 400;
        // Adds the lengths of the months before the given month. With month 1 the loop does
        // nothing, so day 31 of month 1 and day 1 of month 2 in one year give numbers exactly one
        // apart.
        for (int m = 1; m < month; m++) {
            switch (m) {
                case 2:  // 二月
                    // Gregorian rule: a year divisible by 4 but not by 100, or divisible by 400.
                    // The & and | operators evaluate both sides but give the same result as && and
                    // ||.
                    boolean isLeap = (year % 4 == 0 & year % 100 != 0) | (year % 400 == 0);
                    total += isLeap ? 29 : 28;
                    break;
                case 4:  // 四月
                case 6:  // 六月
                case 9:  // 九月
                case 11: // 十一月
                    total += 30;
                    break;
                case 1:  // 一月
                case 3:  // 三月
                case 5:  // 五月
                case 7:  // 七月
                case 8:  // 八月
                case 10: // 十月
                case 12: // 十二月
                    total += 31;
                    break;
            }
        }
        return total + day;
    }

    /**
     * 绘制签到界面。
     */
    public static void draw(Graphics g) {
        GameCanvas.fillScreen(g, 0);

        // 绘制第6层
        LevelData.drawLayer(g, (short) 6);

        // 绘制所有已领取的天（对象 18 至 17+dayIndex）
        for (int i = 0; i < dayIndex; i++) {
            LevelData.drawObject(g, (short) 6, i + 18);
        }

        // 当前可领取的天（对象 11 + dayIndex）
        if (!rewardClaimed) {
            LevelData.drawObject(g, (short) 6, dayIndex + 11);
        } else {
            // 叠加半透明黑色并显示对象 25
            GraphicsUtil.fillTiled(g, 0, 0, 384, 640, 0xB2000000);
            LevelData.drawObject(g, (short) 6, 25);
        }
    }

    // --- 触摸处理 ---
    public static void handleTouch(int x, int y) {
        // 尝试点击当前可领取的天
        boolean canClaimNextDay = GameCanvas.hitButton(x, y, LevelData.getBounds(6, 11 + dayIndex));
        // A claim needs both a hit on today's tile and no claim yet; otherwise the touch falls
        // through to the close-button check.
        if (canClaimNextDay && !rewardClaimed) {
            SoundManager.soundEffects.playSound(SoundIds.select, 1);
            rewardClaimed = true;
            int currentDay = dayIndex;

            // 根据当前天数发放奖励
            switch (currentDay) {
                // Gold rewards add to both gold and totalCoins; days 2 and 5 give items only, and
                // a dayIndex of 7 matches no case.
                case 0:
                    GameCanvas.gold += 100;
                    GameCanvas.totalCoins += 100;
                    break;
                case 1:
                    GameCanvas.gold += 300;
                    GameCanvas.totalCoins += 300;
                    break;
                case 2:
                    BattleUnit.itemCounts[12]++; // HP回复
                    break;
                case 3:
                    GameCanvas.gold += 500;
                    GameCanvas.totalCoins += 500;
                    break;
                case 4:
                    GameCanvas.gold += 600;
                    GameCanvas.totalCoins += 600;
                    break;
                case 5:
                    BattleUnit.itemCounts[4] += 2;  // 能量水晶
                    break;
                case 6:
                    GameCanvas.gold += 500;
                    GameCanvas.totalCoins += 500;
                    BattleUnit.itemCounts[4]++;
                    BattleUnit.itemCounts[8]++;
                    break;
            }

            // 显示奖励消息
            GameCanvas.showMessage((byte) 1, GameText.rewardMessages[currentDay]);

            // 将今天日期记录为已签到
            calendar = new CalendarClock();
            // The claim date is taken at the moment of claiming, so updateStreak later measures
            // the gap from this day.
            lastDay = Integer.parseInt(calendar.getDay());
            lastMonth = Integer.parseInt(calendar.getMonth());
            lastYear = Integer.parseInt(calendar.getYear());

            // 前进到下一天
            dayIndex++;
            // After the seventh claim, dayIndex rests at 7; updateStreak moves it back to 6 on the
            // next consecutive day.
            if (dayIndex >= 7) {
                // 七天全部领完后保持为7
                dayIndex = 7;
            }

            // 保存进度
            SaveData.save(SaveData.SCORE);
        } else {
            // 已领取时点击对象 25 则离开界面
            boolean closeButton = GameCanvas.hitButton(x, y, LevelData.getBounds(6, 25));
            // Closing is only possible once today's reward has been taken.
            if (closeButton && rewardClaimed) {
                SoundManager.soundEffects.playSound(SoundIds.select, 1);
                GameMenu.startFade(0, 5);
            }
        }
    }

    /**
     * 根据今天的日期更新连续签到天数，返回今天是否已签到。
     */
    public static boolean updateStreak() {
        calendar = new CalendarClock();
        int day = Integer.parseInt(calendar.getDay());
        int month = Integer.parseInt(calendar.getMonth());
        int year = Integer.parseInt(calendar.getYear());
        boolean alreadyToday = false;

        // Both values being zero means no claim has ever been stored, since the static fields
        // start at 0.
        if (lastDay == 0 && lastMonth == 0) {
            // 首次使用
            dayIndex = 0;
        } else if (day == lastDay && month == lastMonth && year == lastYear) {
            // 同一天
            alreadyToday = true;
        } else {
            // Example: a last claim on the previous day gives a span of 1 and keeps dayIndex,
            // which handleTouch already advanced. A span of 2 or more, or a negative span if the
            // clock went back, restarts at day 0.
            int daysSpan = daysSince(year, month, day) - daysSince(lastYear, lastMonth, lastDay);
            if (daysSpan == 1) {
                // 刚好间隔1天
                if (dayIndex >= 7) {
                    // Once all seven days are claimed, each further consecutive day reuses the
                    // last day's index 6.
                    dayIndex = 6;
                }
            } else {
                // 中断，重新开始
                dayIndex = 0;
            }
        }
        // Only reports the result; rewardClaimed is not changed here.
        return alreadyToday;
    }
}
