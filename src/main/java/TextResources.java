/**
 * Holds the shared UI strings, which are read by array position, so entries must keep their order.
 * titlesReady is a constant set when the interface is initialized by calling collectTitles. That
 * method gathers entries 4 to 8 into a local array and always returns true.
 */
public interface TextResources {
    String[] texts = {
        "成功！",               //0
        "失败!",                //1
        "返回",                 //2
        "上传",
        "开始游戏",
        "变玩家分数为19000",
        "关于",
        "积分换奖",
        "退出",
        "确认发送",            //9
        "未上传的积分是：",
        "提示：积分最高可累积5000分。上传后方可继续累计。\n", //11
        "上传成功！您的未上传积分已清零。请继续努力。", //12
        "上传失败，请重新上传。",                     //13
        "确定",
        "积分为零不能上传!",   //15
        "您本次游戏得分为：",  //16
        "积分上传每次", //17
        "积分上传",
        "没用字符",    //19
        "wap.portal.example",//20
        "兑换星光积分为：", //21
        "已经保存！",           //22
        "返回主菜单",
        "您的积分已超出5000分请立即上传，上传后方可继续累计。", //24
        "积分换奖请访问：\nwww.portal.example\n",// 25
        "进入网站",
        "网站错误!",
        "元，不会产生其他费用。"
    };
    final boolean titlesReady = collectTitles();
    static boolean collectTitles() {
        String[] titles = {texts[4], texts[5], texts[6], texts[7], texts[8]};
        return true;
    }
}
