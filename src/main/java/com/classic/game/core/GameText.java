/*
 * Holds the game's display strings as public static fields: purchase prompts with their matching
 * success notices, reward notices, story passages, weapon help, an info screen, upgrade labels and
 * short dialog texts. Nothing here computes anything; callers index into the arrays, so each
 * array's order and length are what other code relies on.
 */
package com.classic.game.core;

final public class GameText {

    /**
     * Thirteen purchase prompts, where each index names the same item as the entry at that index
     * in purchaseSuccessMessages, so both arrays must be reordered or extended together.
     */
    public static String[] purchaseConfirmMessages = {
            "是否在为金币不足发愁？10000金币，仅需2元（不含通信费），通过短信代收，是否确定？",
            "是否在为金币不足发愁？20000金币，仅需4元（不含通信费），通过短信代收，是否确定？",
            "是否在为金币不足发愁？30000金币，仅需5元（不含通信费），购买后附送金币双倍掉落功能。通过短信代收，是否确定？",
            "直接将能量结晶升至满级！仅需1元（不含通信费），通过短信代收，是否确定？",
            "直接将粒子光炮升至满级！仅需1元（不含通信费），通过短信代收，是否确定？",
            "直接将异种装甲升至满级！仅需1元（不含通信费），通过短信代收，是否确定？",
            "直接将扭曲光盾升至满级！仅需1元（不含通信费），通过短信代收，是否确定？",
            "直接将烈焰星河升至满级，只需1元（不含通信费），发送1条短信，1元/条(不含通信费)是否发送?",
            "战机火力不够强劲？购买僚机吧。白色光帆，第一架战机专用！仅需1元（不含通信费），通过短信代收，是否确定？",
            "战机火力不够强劲？购买僚机吧。天空守卫，第二架战机专用！仅需1元（不含通信费），通过短信代收，是否确定？",
            "战机火力不够强劲？购买僚机吧。鎏金战戟，第三架战机专用！仅需1元（不含通信费），通过短信代收，是否确定？",
            "已经死亡！是否复活继续战斗？复活后附送两个加血道具。仅需1元（不含通信费），通过短信代收，是否确定？",
            "立刻开启全部关卡！赠送新兵礼包，包含烈焰星河*2，能量结晶*2，金币*2000，仅需4元（不含通信费），通过短信代收，是否确定？@"
    };

    /**
     * Shown after a purchase completes and indexed the same way as purchaseConfirmMessages; the
     * last entry ends with an '@' character, as the last entry of several other arrays here does.
     */
    public static String[] purchaseSuccessMessages = {
            "恭喜获得10000金币",
            "恭喜获得20000金币",
            "恭喜获得30000金币",
            "恭喜能量结晶技能已升至满级",
            "恭喜粒子光炮技能已升至满级",
            "恭喜异种装甲技能已升至满级",
            "恭喜扭曲光盾技能已升至满级",
            "恭喜烈焰星河技能已升至满级",
            "恭喜获得僚机-白色光帆",
            "恭喜获得僚机-天空守卫",
            "恭喜获得僚机-鎏金战戟",
            "恭喜复活成功，获得生命回复*2",
            "恭喜购买成功，获得烈焰星河*2，能量结晶*2，金币*2000@"
    };

    /**
     * Nine reward notices for gold or items.
     */
    public static String[] goldRewardMessages = {
            "恭喜获得300金币",
            "恭喜获得500金币",
            "恭喜获得1000金币",
            "恭喜获得烈焰新河",
            "恭喜获得能量结晶",
            "恭喜获得生命回复",
            "恭喜获得2000金币",
            "恭喜获得3000金币",
            "恭喜获得4000金币@"
    };

    /**
     * Seven story passages in narrative order.
     */
    public static String[] storyTexts = {
            "在星际侵略成为了不容忽视问题的今天。地球设立了防戍基地。然而，就在这一天，基地遭到了不明势力的攻击。",
            "虽然造成了伤亡，我们还是击退了敌人。是恐怖袭击，还是战争？抱着疑问，我们前往米思尔，地球指挥部枢纽。",
            "外围游荡的敌机表明米思尔已经陷落。不过，我们还是不惜一切代价进入米思尔，希望能得到一些有用的的资料。",
            "我们返回基地，没有人怀疑这是一场战争。任务很快下达，我们需要夺回这片只属于地球，只属于我们的美丽星空。",
            "敌人的数量远远超过预料，不过我们还是俘虏了几架战机，得知他们正在袭击另一座城市。我们立刻奔袭。",
            "漆黑的城市，死寂的宁静，这座城市已经毫无生命的气息，当他们在战火中哀嚎期盼我们解救的时候，我们在哪？",
            "没有胜利后的丝毫喜悦，伤痕累累的战机在阳光的沐浴下前行。我们取得这次决战的胜利，但这只是漫长战争的开始。"
    };

    public static String[] weaponDescriptions = {
            "散花弹，范围巨大但威力较弱。自动触发。",
            "蓝焰弹，范围较小但威力巨大。自动触发。",
            "棱镜光束，摧毁在一条直线的敌人。点击下方对应图标触发。",
            "闪电风暴，对屏幕内敌人造成伤害。点击下方对应图标触发。",
            "机体释放护盾线圈，暂时处于无敌状态。自动触发。",
            "恢复机体100%的血量。自动触发。"
    };

    /**
     * Fields are separated by '|', and the string begins with five separators before the first
     * field.
     */
    public static String gameInfoText = "|||||游戏名称：雷电战机 异星侵袭|游戏类型：射击|示例游戏工作室|客服电话：12345678900|客服邮箱：support@mail.example|游戏版本：1.0|免责声明：示例游戏工作室为《雷电战机 异星侵袭》游戏的软件著作权人。示例游戏工作室授权示例运营公司在中国大陆从事本游戏的商业运营。示例游戏工作室负责处理本游戏运营的相关客户服务及技术支持！";

    public static String[] rewardMessages = {
            "恭喜获得100金币",
            "恭喜获得300金币",
            "恭喜获得生命回复",
            "恭喜获得500金币",
            "恭喜获得600金币",
            "恭喜获得能量结晶*2",
            "恭喜获得500金币，能量结晶*1，烈焰新河*1"
    };

    /**
     * Each entry pairs an attribute name with the word for increase, joined by '|'.
     */
    public static String[] upgradeAttributeNames = {
            "获得金币数量|提升",
            "攻击力|提升",
            "防御力|提升",
            "扭曲光盾持续时间|提升",
            "烈焰星河攻击力|提升@"
    };

    /**
     * Single-string labels for loading, the dialog buttons, and failure or status notices; most of
     * the notices end with '@'.
     */
    public static String loadingText = "载入中";
    public static String confirmText = "确定";
    public static String cancelText = "取消";
    public static String trialOverText = "游戏试玩已结束@";
    public static String insufficientGoldText = "金币不足，购买失败！可以在商城中够买金@";
    public static String cannotUpgradeText = "金币不足，无法升级！@";
    public static String maxLevelText = "等级已满！@";
    public static String alreadyBoughtText = "您已购买了此僚机！@";
    public static String notUnlockedText = "尚未开启，请挑战上一关卡!@";

}
