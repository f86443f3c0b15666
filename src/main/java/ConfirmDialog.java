/*
 * Asks whether to quit, on a Form that listens to its own two commands. OK goes to
 * GameScreen.shutdown, and any other command puts the canvas back. Both show and the return path
 * find the Display through the MIDlet held by the canvas.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/**
 * Asks whether to quit: OK ends the game, Back returns to the canvas.
 */
public final class ConfirmDialog extends Form implements CommandListener {
  private GameScreen game;
  private Command okCommand = new Command("确定", Command.OK, 1);
  private Command backCommand = new Command("返回", Command.BACK, 1);

  public ConfirmDialog(GameScreen game) {
    super("提示");
    this.game = game;
    append("确定退出游戏吗？");
    addCommand(okCommand);
    addCommand(backCommand);
    setCommandListener(this);
  }

  public final void show() {
    Display.getDisplay(game.midlet).setCurrent(this);
  }

  public final void commandAction(Command command, Displayable displayable) {
    if (command == okCommand) {
      game.shutdown();
    } else {
      Display.getDisplay(game.midlet).setCurrent(game);
    }
  }
}
