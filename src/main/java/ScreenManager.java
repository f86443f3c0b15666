/*
 * Builds the game's static text forms and routes their commands. The constructor stores the
 * Display, the ScoreSubmitter and the screen to return to, then creates the four commands and
 * fills the forms. Forms and commands are static, so the static show methods work only after an
 * instance exists. The score screens reload both totals through ScoreSubmitter each time they are
 * shown. commandAction moves between forms, submits from the confirmation form or ends the MIDlet.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

/**
 * 界面管理器 —— 管理游戏各个 Form 界面的构建和跳转逻辑<br>
 *
 * 负责维护以下界面：
 * <ul>
 *   <li>标题界面、帮助界面、信息界面</li>
 *   <li>积分结果界面、积分界面、详细信息界面、重播确认界面</li>
 * </ul>
 * 并通过 commandAction 统一处理界面间的命令跳转。
 */
public final class ScreenManager implements CommandListener {

    /* ================= 界面对象 ================= */

    public static Form titleForm = new Form(" ");          // 标题界面
    public static Form helpForm = new Form(" ");           // 帮助界面
    public static Form infoForm = new Form(" ");           // 信息界面
    public static Form resultForm = new Form("");          // 积分结果界面
    public static Form scoreForm = new Form("");           // 积分界面
    public static Form detailForm = new Form("");          // 详细信息界面
    /**
     * restartCommand on any other form shows this form, and a second restartCommand here submits.
     */
    public static Form gameOverForm = new Form("");        // 重播确认界面

    /* ================= 命令对象 ================= */

    public static Command backCommand;              // 返回命令
    public static Command mainMenuCommand;          // 主菜单命令
    public static Command exitCommand;              // 退出命令
    public static Command restartCommand;           // 重播命令

    /* ================= 公共引用 ================= */

    public static Displayable previousScreen = null;  // 上一个界面
    public static ScoreSubmitter submitter = null;    // 积分上传
    public static Display display = null;             // 显示器

    static {
        // 预先取得字体
        Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        // The returned fonts are not kept; only the calls run, when the class loads.
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_UNDERLINED, Font.SIZE_MEDIUM);
    }

    /**
     * 构造方法 —— 初始化引用并构建所有界面
     */
    public ScreenManager(Display dis, ScoreSubmitter scoreSubmitter,
                         Displayable preferredScreen) {
        display = dis;                // 设置显示器
        submitter = scoreSubmitter;   // 设置积分上传
        setPreviousScreen(preferredScreen);  // 设置初始界面
        // The commands are created in buildScreens, so they stay null until this constructor has
        // run.
        buildScreens();               // 构建所有界面
    }

    /* ================= 公开方法 ================= */

    /**
     * 设置上一个界面
     */
    private static void setPreviousScreen(Displayable d) {
        previousScreen = d;
    }

    /**
     * 加载积分，积分不为 0 时重建积分结果界面
     *
     * @return 累计积分
     */
    public static int showResult() {
        // Both scores are reloaded on every call. The result form is rebuilt only when the total
        // is non-zero; otherwise it keeps its earlier content.
        ScoreSubmitter.loadUpScore();       // 加载累计积分
        ScoreSubmitter.loadPlayScore();     // 加载本次积分
        if (ScoreSubmitter.upScore != 0) {
            resultForm.deleteAll();           // 清空结果界面
            resultForm.append(new StringBuffer()
                .append(TextResources.texts[10])
                .append(ScoreSubmitter.upScore).append("\n").toString());
            resultForm.append(TextResources.texts[11]);
            resultForm.append(TextResources.texts[25]);
            resultForm.append(TextResources.texts[20]);
        }

        return ScoreSubmitter.upScore;    // 返回累计积分
    }

    /**
     * 显示积分界面，并检测累计积分是否达到上限<br>
     *
     * @return 累计积分未达到 5000 时为 true；达到时显示积分界面并返回 false
     */
    public static boolean showScoreLimit() {
        ScoreSubmitter.loadUpScore();  // 加载累计积分
        ScoreSubmitter.loadPlayScore();    // 加载本次积分
        // Cleared and refilled on every call. Commands are added only at the limit, and under MIDP
        // adding a command already present has no effect.
        scoreForm.deleteAll();         // 清空积分界面
        scoreForm.append(new StringBuffer()
            .append(TextResources.texts[16])
            .append(ScoreSubmitter.playScore).append("\n").toString());
        scoreForm.append(new StringBuffer()
            .append(TextResources.texts[21])
            .append(ScoreSubmitter.upScore).append("\n").toString());

        // At 5000 or more, the form is shown with the exit and main-menu commands and false is
        // returned. For example, 5000 gives false, and 4999 gives true without changing the
        // screen.
        if (ScoreSubmitter.upScore >= 5000)  // 积分满
        {
            scoreForm.append(TextResources.texts[24]);
            scoreForm.addCommand(ScreenManager.exitCommand);      // 退出游戏
            scoreForm.addCommand(ScreenManager.mainMenuCommand);  // 主菜单
            display.setCurrent(scoreForm);  // 跳转到积分界面
            return false;
        }

        return true;
    }

    /**
     * 退出前检查积分：未达上限时可直接退出；达到上限时 showScoreLimit 已显示积分界面，退出等待上传
     */
    public static boolean isExitAllowed() {
        // Same check as showScoreLimit, including its screen change at the limit.
        return showScoreLimit();
    }

    /** 显示帮助界面 */
    public static void showHelp() {
        display.setCurrent(helpForm);
    }

    /** 显示信息界面 */
    private static void showInfo() {
        display.setCurrent(infoForm);
    }

    /**
     * 显示标题界面
     */
    public static void showTitle() {
        display.setCurrent(titleForm);
    }

    /** 显示结束界面：积分为 0 时显示信息界面，否则显示积分结果界面 */
    public static void showEndScreen() {
        int score;
        // A zero total shows infoForm; any other value shows resultForm as just rebuilt by
        // showResult.
        if ((score = ScreenManager.showResult()) == 0) {
            showInfo();
        } else {
            display.setCurrent(resultForm);
            return;
        }
    }

    /* ================= 命令动作处理 ================= */

    /**
     * 命令动作回调 —— 处理界面间跳转
     *
     * @param cmd 命令对象
     * @param d   当前界面
     */
    public final void commandAction(Command cmd, Displayable d) {
        System.out.println("command");
        // Back from the confirmation or detail form goes to resultForm; from any other form it
        // goes to previousScreen.
        if (cmd == backCommand) {
            // 返回命令
            if (d == gameOverForm || d == detailForm) {
                // 重播确认/详细信息界面 → 返回积分结果界面
                display.setCurrent(resultForm);
            } else {
                // 其他 → 返回上一个界面
                display.setCurrent(previousScreen);
            }
        } else if (cmd == restartCommand) {
            // 重播命令
            if (d != gameOverForm) {
                // 先显示重播确认界面
                display.setCurrent(gameOverForm);
                // The first restart only asks for confirmation.
                return;
            }
            // 在确认界面再次选择 → 提交
            submitter.submit();
        } else {
            // mainMenuCommand always returns to previousScreen, as backCommand does outside the
            // confirmation and detail forms.
            if (cmd == mainMenuCommand) {
                // 主菜单命令 → 返回上一个界面
                display.setCurrent(previousScreen);
                return;
            }
            // The cast requires ScoreSubmitter.sender to be the MIDlet.
            if (cmd == exitCommand) {
                // 退出命令 → 通知 MIDlet 销毁
                ((MIDlet) ScoreSubmitter.sender).notifyDestroyed();
            }
        }
    }

    /* ================= 界面构建 ================= */

    /**
     * 构建所有界面的内容和命令
     */
    private void buildScreens() {
        // --- 创建命令对象 ---
        backCommand = new Command(TextResources.texts[2], Command.BACK, 0);
        // All four commands have priority 0; the BACK, OK and EXIT types only guide where the
        // device places them.
        restartCommand = new Command(TextResources.texts[3], Command.OK, 0);
        mainMenuCommand = new Command(TextResources.texts[23], Command.BACK, 0);
        exitCommand = new Command(TextResources.texts[8], Command.EXIT, 0);

        // --- 帮助界面 ---
        helpForm.append(TextResources.texts[13]);
        helpForm.addCommand(backCommand);       // 添加返回命令
        helpForm.setCommandListener(this);           // 设置命令监听

        // --- 标题界面 ---
        titleForm.append(TextResources.texts[12]);
        titleForm.addCommand(backCommand);           // 添加返回命令
        titleForm.setCommandListener(this);          // 设置命令监听

        // --- 重播确认界面 ---
        gameOverForm.append(new StringBuffer()
            .append(TextResources.texts[17])
            .append(BMidlet.getPrice(0))
            .append(TextResources.texts[28]).toString());
        gameOverForm.addCommand(restartCommand);    // 重播命令
        gameOverForm.addCommand(backCommand);       // 返回命令
        gameOverForm.setCommandListener(this);           // 设置命令监听

        // --- 积分界面 ---
        scoreForm.setCommandListener(this);              // 设置命令监听

        // --- 信息界面 ---
        infoForm.append(TextResources.texts[15]);
        infoForm.addCommand(backCommand);           // 添加返回命令
        infoForm.setCommandListener(this);               // 设置命令监听

        // --- 详细信息界面 ---
        detailForm.append(TextResources.texts[27]);
        // detailForm is given backCommand but no listener in this method.
        detailForm.addCommand(backCommand);               // 添加返回命令

        // --- 积分结果界面 ---
        resultForm.addCommand(backCommand);           // 添加返回命令
        // resultForm carries restartCommand, which commandAction answers by showing gameOverForm
        // first.
        resultForm.addCommand(restartCommand);        // 添加重播命令
        resultForm.setCommandListener(this);               // 设置命令监听
    }
}
