/*
 * Runs the game on its own thread. Each tick of at least 35 ms polls the key bits, sends them
 * through handleSceneKey to the play handler, the menu or the status screen, advances the current
 * scene, then repaints and pads the frame. sceneId picks the scene: 0 is play, 1 is the menu, 2 is
 * the status screen and 5 is a map load that counts loadStep down one stage per frame before
 * switching to play. Key events arrive on the UI thread and either set bits in keyStates and
 * preStates for the loop to poll, or, for soft and number keys, call handleSceneKey directly.
 * Position, level, board and managers are static and shared with the other game classes; while
 * messageSender is active, update, paint and key handling all defer to it.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class GameScreen extends FullCanvas implements Runnable {
  /**
   * Scene selector: 0 play, 1 menu, 2 status screen, 5 map loading. Any other value does nothing
   * in update and draws nothing in paintScene's switch. It starts at 1, so the menu comes first.
   */
  public static int sceneId = 1;
  /**
   * playerRow and playerCol form the flat cell index playerRow * mapCols + playerCol used with the
   * GameBoard lookups. load_map overwrites both from the start-point entry.
   */
  public static int playerCol;
  public static int playerRow;
  /**
   * Zero-based: load_map opens "/" + (level + 1) + ".m", and quests are started with level + 1.
   */
  public static int level = 0;
  /**
   * Requested direction: 1, 2, 3 or 4 from the direction keys, and 0 when a poll finds no key
   * bits. playerAction reads it only when no action is still running.
   */
  public static int pendingMove;
  public MenuScreen menuScreen;
  public static GameBoard board;
  public Font font;
  public static QuestManager questManager;
  public static QuestData questData;
  public static GameScene player;
  /**
   * While true, play-scene keys only page the dialog (fire) and are otherwise swallowed.
   */
  public static boolean dialogActive;
  /**
   * Dialog paging stage used by nextDialog: 0 means the text is not yet loaded, 1 means it is
   * showing.
   */
  public int nextDialogIdx;
  public int msgIdx;
  public Image bottomPanel;
  public Image topPanel;
  public Image loadingImage;
  public boolean paused = false;
  /**
   * 75 bytes, holding 25 entries of (id, row, col) stored at (id - 1) * 3, so ids run from 1 to
   * 25.
   */
  public static byte[] item_xy_table;
  public static int mapRows;
  public static int mapCols;
  public static int itemCount;
  public static int startPoint;
  /**
   * Each buffer size equals the end of the last frame in its table: monster 1697 + 1939 = 3636,
   * decor 5827 + 160 = 5987, item 15116 + 329 = 15445.
   */
  final int MONSTER_SIZE = 3636;
  final int decor_bin_size = 5987;
  final int item_bin_size = 15445;
  public byte[] monsterData = new byte[MONSTER_SIZE];
  public byte[] decorData = new byte[decor_bin_size];
  public byte[] itemData = new byte[item_bin_size];
  /**
   * {offset, length} pairs into itemData. Each offset is the previous offset plus its length, so
   * the entries tile the buffer with no gaps.
   */
  public int[][] itemFrames = new int[][] {{0, 230}, {230, 224}, {454, 256}, {710, 223}, {933, 218}, {1151, 311}, {1462, 310}, {1772, 292}, {2064, 286}, {2350, 339}, {2689, 380}, {3069, 262}, {3331, 272}, {3603, 323}, {3926, 238}, {4164, 254}, {4418, 264}, {4682, 354}, {5036, 347}, {5383, 254}, {5637, 325}, {5962, 331}, {6293, 254}, {6547, 265}, {6812, 267}, {7079, 195}, {7274, 195}, {7469, 196}, {7665, 195}, {7860, 301}, {8161, 440}, {8601, 279}, {8880, 220}, {9100, 242}, {9342, 303}, {9645, 288}, {9933, 244}, {10177, 264}, {10441, 341}, {10782, 382}, {11164, 260}, {11424, 300}, {11724, 282}, {12006, 214}, {12220, 109}, {12329, 109}, {12438, 516}, {12954, 418}, {13372, 373}, {13745, 386}, {14131, 284}, {14415, 389}, {14804, 312}, {15116, 329}};
  public int[][] monsterFrames = new int[][] {{0, 1697}, {1697, 1939}};
  public int[][] decorFrames = new int[][] {{0, 172}, {172, 184}, {356, 219}, {575, 219}, {794, 167}, {961, 156}, {1117, 212}, {1329, 213}, {1542, 207}, {1749, 214}, {1963, 196}, {2159, 200}, {2359, 194}, {2553, 198}, {2751, 199}, {2950, 207}, {3157, 194}, {3351, 209}, {3560, 214}, {3774, 256}, {4030, 175}, {4205, 176}, {4381, 191}, {4572, 187}, {4759, 205}, {4964, 202}, {5166, 195}, {5361, 206}, {5567, 260}, {5827, 160}};
  public static int SCREEN_WIDTH = 208;
  public static int SCREEN_HEIGHT = 208;
  /**
   * Advanced once per play tick and wrapped at 119. drawWorld steps pickup animations when it is a
   * multiple of 6.
   */
  public static int frame_count = 0; //0-118
  public static boolean hw_sj = false; //full version purchased
  public static int heldItem = 0;
  public static ShotManager shotManager;
  public static MonsterSprites monsterSprites;
  public static ResourceUtil resourceUtil;
  public PagedText statusBox;
  public PagedText messageBox;
  public Sprite pickupSprite;
  public Image itemIcon;
  public int iconIndex = -1;
  public Image deadIcon;
  public BMidlet midlet;
  public MessageSender messageSender;
  public ConfirmDialog confirmDialog;
  /**
   * keyStates holds the direction and fire bits seen since the last poll. preStates holds the bits
   * to drop after the next poll, set by a release or a consumed key.
   */
  public int keyStates;
  public int preStates;
  /**
   * Start, end and elapsed time of the last sleepFrame repaint, in milliseconds.
   */
  public long cur_time_s = 0L;
  public long cur_time_e = 0L;
  public long cur_time_t = 0L;
  public int polledKeys = 0;
  public static boolean running = true;
  public long loopTime;
  public static boolean scriptRunning = false; //an event script is running
  public static boolean playerDead = false; //player is dead
  public int introTimer = 0;
  public int msgLine = 0;
  public int scrollTimer = 0;
  /**
   * Three quest ids shown by the quick info list. Filled slots stay packed at the front, and 0
   * means empty.
   */
  public byte[] quickSlots = {0, 0, 0};
  public int quickInfoTimer = 0;
  /**
   * Active refill: 1 energy, 2 stamina, 3 power. While it is above 0, update adds one point per
   * tick instead of running player actions, and clears it once the add call returns true.
   */
  public int refillType = 0;
  /**
   * Added to the y of the bottom HUD, hints and quick list.
   */
  public int yOffset = 0;
  /**
   * 77 + 208 - 176 = 109 pixels at the default screen width.
   */
  public int barWidth = 77 + SCREEN_WIDTH - 176;
  /**
   * Next load stage. Only stages 6 down to 0 do work; higher values just advance the progress bar.
   */
  public static int loadStep = 10;
  public int moveDir = 0;
  /**
   * Cleared by clearActions before a map load. update sends the game back to the menu when
   * actionState is 3.
   */
  public int actionTimer = 0; //frames left of the current action
  public int actionState = 0; //0 idle, 1 moving, 2 shooting
  /**
   * Tile bytes of the cell that getPos last examined. playerAction moves only when tileLayer > 0
   * and tileBlock and tileDoor are both 0.
   */
  public byte tileLayer;
  public byte tileBlock;
  public byte tileObject;
  public byte tileDoor;
  /**
   * Row and column of the target cell computed by getPos.
   */
  public int x;
  public int y;
  /**
   * Shot requested this tick: -1 none, 0 grenade, 1 normal shot. playerAction resets it after
   * every tick.
   */
  public int shot_index = -1;
  /**
   * 1 normal, 2 fast. It becomes player.step, so a move lasts 8 / 1 = 8 or 8 / 2 = 4 ticks, and
   * shooting is only allowed at 1.
   */
  public int speedMode = 1;
  public Vector hints = new Vector();
  /**
   * Entries 0, 1 and 4 are play-scene hints, 2 and 3 are status-screen hints, and 5 is drawn while
   * the player is dead.
   */
  public String[] hintTexts = {"按“7”键可获得炮弹。", "  按“9”键获得空中支援。", "  战绩不足,按#键购买。", "  按*号键获得顶级装备。", "  按＃键可修理机甲。", "  按确认键复活。"};
  /**
   * Indexed by purchase id 0..6 in requestPurchase. The prices are built into the text from
   * BMidlet.getPrice when the screen is created.
   */
  public String[] purchasePrompts = {"您现在弹药不足，按确认键可购买补给弹药，本次收费" + BMidlet.getPrice(2) + "元，无其他费用。", "您现在弹药不足，按确认键可购买空中支援，本次收费" + BMidlet.getPrice(2) + "元，无其他费用。", "您当前的战绩数量不足，按确认键可购买100点战绩！本次收费" + BMidlet.getPrice(2) + "元，无其他费用。", "按确认键升级本项装备至顶级！本次收费" + BMidlet.getPrice(2) + "元,无其他费用.", "您的机甲损伤过重，按确认键可进行整体修理！本次收费" + BMidlet.getPrice(2) + "元，无其他费用。", "敬爱的用户，本游戏试用已经结束，请按确认键进入新战场；花费" + BMidlet.getPrice(4) + "元，无其他费用。取消键退出游戏。", "您已死亡，游戏结束！按确认键可让机甲复活继续游戏！本次花费" + BMidlet.getPrice(2) + "元，无其他费用。取消键退出！"};
  public int purchaseId = -1;
  /**
   * Frames left for the popup in messageBox. It is counted down in drawPopup, once per paint.
   */
  public int popupTimer = 0;
  public Player music;
  public boolean hasMusic = false;

  /**
   * Restores new-game values without loading a map. The row and column of 8 are replaced by the
   * start-point entry (startPoint 4) when load_map runs.
   */
  public final void resetGame() {
    pendingMove = 0;
    playerCol = 8;
    playerRow = 8;
    level = 0;
    startPoint = 4;
    questManager.loadData();
    player.reset();
    heldItem = 0;
    refillType = 0;
    shotManager.grenades = 20;
    shotManager.airSupport = 2;
    scriptRunning = false;
    speedMode = 1;
    quickSlots = new byte[] {0, 0, 0};
    quickInfoTimer = 0;
    scrollTimer = 0;
    board.pickupLog.removeAllElements();
    iconIndex = -1;
  }

  /**
   * init runs before the thread starts, so the loop finds messageSender, menuScreen and the text
   * boxes ready. With sceneId at 1, the loop touches none of the objects built by createObjects
   * and loadResources until the scene changes.
   */
  public GameScreen(BMidlet midlet) {
    this.midlet = midlet;
    init();

    new Thread(this).start();
  }

  public final void paint(Graphics g) {
    paintScene(g);
  }

  /**
   * Returns the bits seen since the last poll, then drops those released or consumed. A press and
   * release that both fall between two polls is therefore still reported once: 256 is returned,
   * then cleared.
   */
  private int consumeKeys() {
    int k = keyStates;
    keyStates &= ~preStates;
    preStates = 0;
    return k;
  }

  /**
   * Each pass includes update's own repaint and 30 ms pad, then tops the whole tick up to 35 ms.
   * When shutdown clears running, the loop ends and the midlet exits from this thread.
   */
  public final void run() {
    System.out.println("GameCanvas run start");

    while (running) {
      long start = System.currentTimeMillis();
      handleInput();
      update();
      loopTime = System.currentTimeMillis() - start;
      if (loopTime < 35L) {
        try {
          Thread.sleep(35L - loopTime);
        } catch (Exception e) {
        }
      }
    }
    midlet.exitApp();
  }

  /**
   * serviceRepaints blocks until paint has finished, so the sleep pads paint time plus the sleep
   * to d ms. A slow paint just skips the sleep.
   */
  public final void sleepFrame(int d) {
    cur_time_s = System.currentTimeMillis();
    repaint();
    serviceRepaints();
    cur_time_e = System.currentTimeMillis();
    cur_time_t = cur_time_e - cur_time_s;
    if (cur_time_t < d) {
      try {
        Thread.sleep(d - cur_time_t);
      } catch (InterruptedException e) {
      }
    }
  }

  /**
   * Called when the canvas is hidden; it stops the music and shows the pause overlay unless a
   * purchase message is active.
   */
  public final void hideNotify() {
    pauseGame();
  }

  /**
   * Handles at most one key per tick, checked in the order up, down, left, right, fire. A true
   * result consumes the bit so the key acts once. A false result leaves it set, so a held
   * direction is handled again on every tick.
   */
  private void handleInput() {
    try {
      polledKeys = consumeKeys();

      if ((polledKeys & 2) != 0) { //up
        if (handleSceneKey(polledKeys, 2)) {
          consumeKey(2);
        }
        return;
      }
      if ((polledKeys & 0x40) != 0) { //down
        if (handleSceneKey(polledKeys, 64)) {
          consumeKey(64);
        }
        return;
      }
      if ((polledKeys & 4) != 0) { //left
        if (handleSceneKey(polledKeys, 4)) {
          consumeKey(4);
        }
        return;
      }
      if ((polledKeys & 0x20) != 0) { //right
        if (handleSceneKey(polledKeys, 32)) {
          consumeKey(32);
        }
        return;
      }
      if ((polledKeys & 0x100) != 0) { //fire
        if (handleSceneKey(polledKeys, 256)) {
          consumeKey(256);
        }
        return;
      }
      // An empty poll passes action 0, which clears pendingMove in play and so stops walking once
      // the keys are released.
      if (polledKeys == 0) {
        handleSceneKey(polledKeys, 0);
      }
      return;
    } catch (Exception e) {
      e.printStackTrace();
      System.out.println("SceneManager.gameinput");
      return;
    }
  }

  /**
   * Soft keys and '0', '7', '9', '*' and '#' bypass the bit queue and go straight to
   * handleSceneKey on the UI thread, with their own action codes; their return value is ignored.
   */
  public final void keyPressed(int keyCode) {
    if (keyCode == -6) { //left soft key
      handleSceneKey(polledKeys, 0x02000);
      return;
    }
    if (keyCode == -7) { //right soft key
      handleSceneKey(polledKeys, 0x04000);
      return;
    }
    if (keyCode == '0') {
      handleSceneKey(polledKeys, 0x08000);
      return;
    }
    if (keyCode == '7') {
      handleSceneKey(polledKeys, 0x10000);
      return;
    }
    if (keyCode == '9') {
      handleSceneKey(polledKeys, 0x20000);
      return;
    }
    if (keyCode == '*') {
      handleSceneKey(polledKeys, 0x457);
      return;
    }
    if (keyCode == '#') {
      handleSceneKey(polledKeys, 0x8ae);
      return;
    }

    // Other keys become a bit of 1 << gameAction. With the standard MIDP codes, UP 1 gives 2, LEFT
    // 2 gives 4, RIGHT 5 gives 32, DOWN 6 gives 64 and FIRE 8 gives 256, matching the bits
    // handleInput tests.
    int action = getGameAction(keyCode);
    int bit = 0;
    if (keyCode == '7') {
      bit = 64;
    } else if (keyCode == '9') {
      bit = 32;
    } else if (keyCode == '3') {
      bit = 2;
    } else if (keyCode == '1') {
      bit = 4;
    } else {
      if (action == 0) {
        return;
      }
      bit = 1 << action;
    }
    pressKey(bit);
  }

  /**
   * Also removes the bit from preStates, so a key pressed again before the next poll is not
   * dropped by an earlier release.
   */
  private void pressKey(int key) {
    keyStates |= key;
    preStates &= ~key;
  }

  /**
   * Mapping mirrors keyPressed. The bit is only marked and cleared at the next poll, so a short
   * press is still seen once.
   */
  public final void keyReleased(int keyCode) {
    int action = getGameAction(keyCode);
    int bit = 0;
    if (keyCode == '7') {
      bit = 64;
    } else if (keyCode == '9') {
      bit = 32;
    } else if (keyCode == '3') {
      bit = 2;
    } else if (keyCode == '1') {
      bit = 4;
    } else {
      if (action == 0) {
        return;
      }
      bit = 1 << action;
    }
    markReleased(bit);
  }

  /**
   * Removes the bit now and also marks it in preStates, so a handled key does not act again until
   * it is pressed again.
   */
  private void consumeKey(int key) {
    keyStates &= ~key;
    preStates |= key;
  }

  private void markReleased(int key) {
    preStates |= key;
  }

  private void init() {
    nextDialogIdx = 0;
    msgIdx = 0;

    // Small system font; it is also used to set the shared PagedText font.
    font = Font.getFont(0, 0, Font.SIZE_SMALL);
    // PagedText.font is static, so every PagedText shares this font.
    PagedText.font = font;

    // Dialog box that is as wide as the screen minus 13, in white. messageBox below is the
    // 176-wide green popup text.
    statusBox = new PagedText(SCREEN_WIDTH - 13, 2, 0xffffff);
    messageBox = new PagedText(176, 3, 0xa4dc58);
    menuScreen = new MenuScreen(this);
    resourceUtil = new ResourceUtil();
    initMusic();
    messageSender = new MessageSender(this);
    confirmDialog = new ConfirmDialog(this);
  }

  /**
   * Panels and icons used by drawHud, drawLoading and the pause screen. They must be loaded before
   * the first play or loading paint.
   */
  public final void loadMenuImages() {
    bottomPanel = ResourceUtil.loadImage("menu1");
    topPanel = ResourceUtil.loadImage("menu2");
    loadingImage = ResourceUtil.loadImage("loading");
    deadIcon = ResourceUtil.loadImage("ren");
  }

  /**
   * Reads the three data buffers before the board is built.
   */
  public final void loadResources() {
    questData = new QuestData();
    loadDataFiles();
    board = new GameBoard(this);
  }

  public final void loadItemGrid() {
    Image img = ResourceUtil.loadImage("item");
    pickupSprite = new Sprite(img, 8, 10);
    // Five two-frame loops. drawWorld picks loop pickupType - 1, so pickup types 1..5 animate
    // frames 0/5 through 4/9.
    final int[][] sequences = {
      new int[] {0, 5}, new int[] {1, 6}, new int[] {2, 7}, new int[] {3, 8}, new int[] {4, 9}
    };
    final boolean[] flags = {
      true, true, true, true, true
    };
    pickupSprite.setSequences(sequences, flags);
  }

  /**
   * Builds the player, quest, shot and monster objects that update, paintScene and the key
   * handlers use in scenes 0, 2 and 5.
   */
  public final void createObjects() {
    player = new GameScene(this);
    questManager = new QuestManager(this);
    shotManager = new ShotManager(this);
    monsterSprites = new MonsterSprites();
  }

  /**
   * Loading resumes from the current loadStep value.
   */
  public static void restartGame() {
    running = true;
    sceneId = 5;
  }

  private void update() {
    // While paused or while a purchase message is active, nothing advances; the frame is only
    // repainted.
    if (paused) {
      waitFrame();
      return;
    }

    if (messageSender.active) {
      waitFrame();
      return;
    }

    // Hints are rebuilt each tick before the scene runs, so they reflect the current ammunition
    // and energy.
    refreshHints();

    switch (sceneId) {
    case 0:
      // A dead player freezes the play scene; the death hint is drawn by paintScene.
      if (playerDead) return;
      // The counter stops at 300. The trial check needs more than 295, so it fires 296 ticks after
      // a load into level 0 or 1 reset the counter.
      if (introTimer < 300) introTimer++;
      // trial time is over: back to the menu and offer the full version
      if (introTimer > 295 && level >= 1 && !hw_sj) {
        // The menu is shown first, then the offer for the full version (purchase 5) is sent.
        menuScreen.setState(0);
        sceneId = 1;
        MenuScreen.fullVersion = false;
        requestPurchase(5);
        return;
      }
      if (actionState == 3) {
        sceneId = 1;
        return;
      }
      frame_count++;
      if (frame_count >= 119) frame_count = 0;

      // With no action running, no dialog and an active script, the whole tick goes to the current
      // quest's script.
      if (actionTimer == 0 && scriptRunning && !statusBox.hasText && player.alive) {
        questManager.advanceQuest(QuestManager.currentQuestId);
        return;
      }

      // The world is frozen while the dialog box shows text or the player is dead.
      if (!statusBox.hasText && player.alive) {
        try {
          shotManager.updateShots();
        } catch (Exception e) {
          e.printStackTrace();
          System.out.println("shotAction");
        }
        if (refillType > 0) {
          boolean refilled = false;
          switch (refillType) {
          case 1:
            refilled = player.addEnergy(1);
            break;
          case 2:
            refilled = player.addStamina(1);
            break;
          case 3:
            refilled = player.addPower(1);
            break;
          default:
            break;
          }
          if (refilled) refillType = 0;
        } else if (player.alive) {
          try {
            playerAction();
          } catch (Exception e) {
            e.printStackTrace();
            System.out.println("playerAction");
          }
        }

        // linkAt gives a 1-based index into monsterList, where 0 marks a cell with no monster. An
        // exception in one monster is printed so the others still run.
        for (int i1 = 0; i1 < GameBoard.gridWidth; i1++) {
          for (int j = 0; j < GameBoard.gridHeight; j++) {
            int cell = GameBoard.slotMap[i1][j];

            try {
              if (GameBoard.linkAt(cell) > 0 && GameBoard.linkAt(cell) <= monsterSprites.monsterList.length && monsterSprites.monsterList[GameBoard.linkAt(cell) - 1] != null) {
                monsterSprites.monsterList[GameBoard.linkAt(cell) - 1].think();
              }
            } catch (Exception e) {
              e.printStackTrace();
              System.out.println("sceneManager.monsterAction");
            }
          }
        }
      }
      break;
    case 1:
      break;
    case 5:
      // map loading, one step per frame counting down to 0
      switch (loadStep) {
      // After stage 0, loadStep is set to 8 and then decremented to 7, so a later restartGame
      // idles one frame at 7 before stage 6. The first load begins at 10 and idles at 10 to 7.
      case 0:
        sceneId = 0;
        loadStep = 8;
        // The "maxlevel" record keeps the highest level reached. Reaching a higher level, or
        // having no record, saves it and adds 50 to the play score.
        if (midlet.loadRecord("maxlevel") == null || level > midlet.loadRecord("maxlevel")[0]) {
          midlet.saveRecord(new byte[] {(byte) level}, "maxlevel");
          showPopup("发现新地图，获得50豆子积分");
          ScoreSubmitter.addScore(50 + ScoreSubmitter.loadPlayScore());
        }
        // Restarts the trial timer on the first two levels.
        if (level <= 1) introTimer = 0;
        break;
      case 1:
        monsterSprites.buildMonsterList();
        player.sprite.setPosition(board.screenX(GameBoard.focusX, GameBoard.focusY), board.screenY(GameBoard.focusX, GameBoard.focusY));
        break;
      case 2:
        board.resetOffset();
        board.initDrawing();
        break;
      case 3:
        board.createSprites();
        break;
      case 4:
        questManager.applyResults();
        break;
      case 5:
        clearActions();
        // The map must be loaded before updateSlots and the later stages, which read the new
        // grids.
        load_map(level);
        board.updateSlots();
        break;
      case 6:
        // Stage 6 frees the previous map's sprites and the image cache before the new map is read.
        board.releaseSprites();
        monsterSprites.releaseAll();
        ResourceUtil.clearCache(40);
        break;
      default:
        break;
      }

      waitFrame();
      loadStep--;
      return;
    default:
      break;
    }
    waitFrame();
  }

  /**
   * Cells are drawn in grid order, so each cell's monster, player and pickup are painted over
   * those of earlier cells.
   */
  private void drawWorld(Graphics g) {
    board.paint(g);
    for (int i1 = 0; i1 < GameBoard.gridWidth; i1++) {
      for (int j = 0; j < GameBoard.gridHeight; j++) {
        int cell = GameBoard.slotMap[i1][j];
        if (GameBoard.linkAt(cell) > 0 && GameBoard.linkAt(cell) <= monsterSprites.monsterList.length && monsterSprites.monsterList[GameBoard.linkAt(cell) - 1] != null) {
          monsterSprites.monsterList[GameBoard.linkAt(cell) - 1].draw(g, playerRow, playerCol);
        }

        if (i1 == GameBoard.focusX && j == GameBoard.focusY) {
          player.paintSprites(g);
          if (player.alive) board.drawEffects(g);
        }
        if (GameBoard.pickupTypeAt(cell) > 0) {
          // The pickup is drawn 8 pixels above its cell's screen position.
          pickupSprite.setPosition(board.screenX(i1, j), board.screenY(i1, j) - 8);
          pickupSprite.drawSequence(g, GameBoard.pickupTypeAt(cell) - 1);
          if (frame_count % 6 == 0) {
            pickupSprite.advanceFrame(GameBoard.pickupTypeAt(cell) - 1);
          }
        }
      }
    }

    shotManager.drawShotIcon(g);
    shotManager.drawEffects(g);
    player.paintGameOver(g);
    drawHud(g);
    // Banner naming the active refill type, drawn over the HUD.
    if (refillType > 0) {
      g.setColor(65535);
      g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);

      switch (refillType) {
      case 1:
        g.drawString("正在进行生命补给", SCREEN_WIDTH / 2, 50, Graphics.TOP | Graphics.HCENTER);
        break;
      case 2:
        g.drawString("正在进行护甲补给", SCREEN_WIDTH / 2, 50, Graphics.TOP | Graphics.HCENTER);
        break;
      case 3:
        g.drawString("正在进行燃油补给", SCREEN_WIDTH / 2, 50, Graphics.TOP | Graphics.HCENTER);
        break;
      default:
        break;
      }
    }
    g.setColor(0xffffff);
    // The list shows for quickInfoTimer painted frames; the counter is decremented here during
    // paint, not in update.
    if (quickInfoTimer > 0) {
      quickInfoTimer--;
      for (int k1 = 0; k1 < quickSlots.length; k1++) {
        // Only slots holding ids 1..9 are listed, one line every 18 pixels.
        if (quickSlots[k1] > 0 && quickSlots[k1] < 10) {
          g.drawString(questData.questDescriptions[quickSlots[k1]], 5, 5 + 18 * k1 + (yOffset == 0 ? 0 : 5), 0);
        }
      }
    }
  }

  public final void waitFrame() {
    sleepFrame(30);
  }

  private void paintScene(Graphics g) {
    // The pause overlay replaces the whole scene until the right soft key resumes the game.
    if (paused) {
      g.setColor(0);
      g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
      g.setFont(font);
      g.setColor(0x395d7b);
      g.fillRect(SCREEN_WIDTH / 2 - 86 / 2, 78, 86, 21);
      g.setColor(0xffcb9c);
      g.drawRect(SCREEN_WIDTH / 2 - 86 / 2, 78, 86, 21);
      g.setColor(0xffffff);
      g.drawString("右软键继续", SCREEN_WIDTH / 2, 78 + 2, Graphics.TOP | Graphics.HCENTER);
      return;
    }

    if (messageSender.active) {
      messageSender.paint(g);
      return;
    }

    try {
      g.setFont(font);

      switch (sceneId) {
      case 0:
        if (statusBox.hasText) {
          drawWorld(g);
          drawDialogBox(g);
        } else {
          drawWorld(g);
        }

        if (playerDead) {
          g.setColor(65535);
          g.drawString(hintTexts[5], 88, 50, Graphics.TOP | Graphics.HCENTER);
        }
        break;
      case 1:
        menuScreen.paint(g);
        break;
      case 2:
        drawHud(g);
        player.paintStatus(g);
        break;
      case 5:
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        drawLoading(g, loadStep, 10);
        break;
      default:
        break;
      }

      g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);

      // The popup is hidden while the dialog box is open, but popupTimer is not counted down then.
      if (!statusBox.hasText) drawPopup(g);

      // One line at y 168 shows the hints, clipped to a single text line.
      if (statusBox.hasText || hints == null || hints.size() <= 0) return;
      g.setColor(65535);
      g.setClip(0, 168 + yOffset, SCREEN_WIDTH, statusBox.lineHeight);
      if (hints.size() == 1) {
        g.drawString((String) hints.elementAt(0), SCREEN_WIDTH / 2, 170 + yOffset, Graphics.TOP | Graphics.HCENTER);
      } else {
        // two hint lines scrolling upwards in turn
        int top = 167 - scrollOffset() * 2 + yOffset;
        // msgLine picks which of the first two hints is on top. scrollOffset swaps them after each
        // scroll.
        g.drawString((String) hints.elementAt(msgLine), SCREEN_WIDTH / 2, top, Graphics.TOP | Graphics.HCENTER);
        g.drawString((String) hints.elementAt(1 - msgLine), SCREEN_WIDTH / 2, top + statusBox.lineHeight + 1, Graphics.TOP | Graphics.HCENTER);
      }
    } catch (Exception e) {
      e.printStackTrace();
      System.out.println("SceneManager.drawScene:" + e.toString());
    }
  }

  /**
   * Worked: scrollTimer 1..49 returns 0, and 50..58 returns 0..8, which the caller doubles to a
   * 0..16 pixel rise. At 59, msgLine flips and the timer restarts. Each hint holds for about 50
   * frames, then slides up over 9 frames.
   */
  private int scrollOffset() {
    if (++scrollTimer > 58) {
      msgLine = 1 - msgLine;
      scrollTimer = 0;
    }
    if (scrollTimer < 50) return 0;
    return scrollTimer - 50;
  }

  /**
   * Quick slots hold quest ids 1..9 (a request's index in dialogLines and questDescriptions), with
   * 0 meaning empty. Adding fills the first empty slot, skips
   * ids already present and does nothing when all three are full. Removing shifts later slots
   * left, keeping filled slots packed at the front. Ids outside 1..9 only show the list.
   */
  public final void updateSlot(int questId, boolean add) {
    System.out.println("setindex==" + questId);
    // The list is shown for 40 frames whatever the outcome, including invalid ids.
    quickInfoTimer = 40;
    if (questId <= 0 || questId >= 10) {
      quickInfoTimer = 40;
      return;
    } else if (add) {
      if (!isQuickSlot(questId)) {
        for (int i = 0; i < quickSlots.length; i++) {
          if (quickSlots[i] == 0) {
            quickSlots[i] = (byte) questId;
            return;
          }
        }
      }
    } else {
      for (int i = 0; i < quickSlots.length; i++) {
        if (quickSlots[i] == questId) {
          quickSlots[i] = 0;
          // Worked: slots {2, 5, 7} minus 2 become {5, 7, 0}.
          for (int j = i + 1; j < quickSlots.length; j++) {
            questId = quickSlots[j];
            quickSlots[j] = 0;
            quickSlots[j - 1] = (byte) questId;
          }
          return;
        }
      }
    }

    quickInfoTimer = 40;
  }

  private boolean isQuickSlot(int questId) {
    for (int i = 0; i < quickSlots.length; i++) {
      if (quickSlots[i] == questId) return true;
    }
    return false;
  }

  /**
   * Opens the dialog for request idx, adds ids 1..9 to the quick slots and shows the first page of
   * questData.dialogLines[idx].
   */
  public final void selectItem(int idx) {
    dialogActive = true;
    msgIdx = idx;
    if (idx > 0 && idx < 10) {
      updateSlot(idx, true);
    }
    nextDialogIdx = 0;
    nextDialog();
  }

  /**
   * Called once on open and then on each fire press. Each press drops a page until the text fits.
   * When it fits, the next press clears it, and with nextDialogIdx at 1 that ends the dialog.
   */
  private void nextDialog() {
    if (statusBox.hasText) {
      if (!statusBox.fitsOnPage()) {
        statusBox.removeFirstPage();
        return;
      }
      statusBox.clear();
    }
    if (nextDialogIdx < 1) {
      statusBox.setText(questData.dialogLines[msgIdx]);
    }

    if (nextDialogIdx == 1) {
      dialogActive = false;
      return;
    }
    nextDialogIdx++;
  }

  /**
   * The loop finishes its current tick before exiting, because run checks running only at the top.
   */
  public final void shutdown() {
    if (hasMusic) {
      releaseMusic();
    }
    running = false;
  }

  private void drawHud(Graphics g) {
    g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
    g.drawImage(topPanel, 0, 0, 0);
    g.drawImage(bottomPanel, 0, SCREEN_HEIGHT - bottomPanel.getHeight(), 0);
    // A running refill shows icons 0..2 in place of the held item.
    if (refillType > 0) {
      switch (refillType) {
      case 1:
        drawItemIcon(g, SCREEN_WIDTH - 23, 185 + yOffset, 0);
        break;
      case 2:
        drawItemIcon(g, SCREEN_WIDTH - 23, 185 + yOffset, 1);
        break;
      case 3:
        drawItemIcon(g, SCREEN_WIDTH - 23, 185 + yOffset, 2);
        break;
      default:
        break;
      }
    } else if (heldItem > 0) {
      drawItemIcon(g, SCREEN_WIDTH - 23, 185 + yOffset, heldItem - 1);
    }

    if (!player.alive) g.drawImage(deadIcon, 3, 185 + yOffset, 0);
    // bars are covered from the right by the missing part
    g.setColor(0x596f93);
    // barWidth = 77 + 208 - 176 = 109. At 60% the cover starts at 75 + 65 = 140 and is 44 px wide.
    g.fillRect(75 + player.energyPercent() * barWidth / 100, 188 + yOffset, barWidth - player.energyPercent() * barWidth / 100, 4);
    g.fillRect(75 + player.staminaPercent() * barWidth / 100, 193 + yOffset, barWidth - player.staminaPercent() * barWidth / 100, 4);
    g.fillRect(75 + player.powerPercent() * barWidth / 100, 198 + yOffset, barWidth - player.powerPercent() * barWidth / 100, 4);
    resourceUtil.drawNumber(g, shotManager.grenades, 28, 195 + yOffset, 2, 0);
    resourceUtil.drawNumber(g, shotManager.airSupport, 50, 195 + yOffset, 2, 0);
    resourceUtil.drawNumber(g, player.points, 77, yOffset > 0 ? yOffset : 0, 4, 1);
    resourceUtil.drawNumber(g, player.lives, 4, 197 + yOffset, 0, 0);
  }

  /**
   * refillType 1..3 show icons 0..2; otherwise heldItem - 1 is shown.
   */
  private void drawItemIcon(Graphics g, int x, int y, int icon) {
    if (icon != iconIndex) {
      itemIcon = null;
    }
    iconIndex = icon;
    itemIcon = ResourceUtil.loadImage("g" + iconIndex);
    g.drawImage(itemIcon, x, y, 0);
  }

  /**
   * Worked with maxStep 10 and width 208: curStep 10 gives x 104 and width 0, curStep 5 gives x 52
   * and width 104, and curStep 0 gives x 0 and width 208. The bar grows outward from the centre as
   * loading counts down.
   */
  public final void drawLoading(Graphics graphics, int curStep, int maxStep) {
    System.out.println("level==" + level);
    graphics.setColor(0);
    graphics.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
    graphics.setColor(0xffff00);
    graphics.fillRect(curStep * (SCREEN_WIDTH / 2) / maxStep, SCREEN_HEIGHT / 2 - loadingImage.getHeight() / 2, (maxStep - curStep) * SCREEN_WIDTH / maxStep, loadingImage.getHeight());
    graphics.drawImage(loadingImage, 0, SCREEN_HEIGHT / 2, Graphics.VCENTER | Graphics.LEFT);
  }

  /**
   * Each read fills a whole fixed-size buffer; the frame tables give each frame's offset and
   * length within them.
   */
  private void loadDataFiles() {
    resourceUtil.readResourceBytes("/m.f", 0, monsterData.length, monsterData);
    resourceUtil.readResourceBytes("/decor.f", 0, decorData.length, decorData);
    resourceUtil.readResourceBytes("/item.f", 0, itemData.length, itemData);
  }

  private void load_map(int idx) {
    InputStream is = null;
    try {
      // Map layout: one byte each for rows, columns and item-mark count; then four bytes per cell
      // (floor, wall, code, link) in row order; then three bytes (id, row, col) per item mark.
      System.out.println("start to read");
      is = getClass().getResourceAsStream("/" + (idx + 1) + ".m");
      System.out.println("readok");
      mapRows = (byte) is.read();
      mapCols = (byte) is.read();

      System.out.println("r==" + mapRows + "  c==" + mapCols);
      itemCount = is.read();

      System.out.println("itemMarkes==" + itemCount);
      GameBoard.floorTiles = null;
      GameBoard.wallTiles = null;
      GameBoard.cellCodes = null;
      GameBoard.cellMeta = null;
      GameBoard.cellLinks = null;

      GameBoard.floorTiles = new byte[mapRows][mapCols];
      GameBoard.wallTiles = new byte[mapRows][mapCols];
      GameBoard.cellCodes = new byte[mapRows][mapCols];
      GameBoard.cellMeta = new byte[mapRows][mapCols];
      GameBoard.cellLinks = new byte[mapRows][mapCols];
      System.out.println("cc");
      for (int i = 0; i < mapRows; i++) {
        for (int j = 0; j < mapCols; j++) {
          GameBoard.floorTiles[i][j] = (byte) is.read();
          GameBoard.wallTiles[i][j] = (byte) is.read();
          GameBoard.cellCodes[i][j] = (byte) is.read();
          GameBoard.cellLinks[i][j] = (byte) is.read();
          // cellMeta starts at 0 and is filled only from the item marks below, with the mark id at
          // its cell.
          GameBoard.cellMeta[i][j] = 0;
        }
      }
      System.out.println("dd");
      if (item_xy_table != null) item_xy_table = null;
      item_xy_table = new byte[75];
      // each item mark: id, row, col
      byte[] tmp_item = new byte[itemCount * 3];
      // Reads all item marks in one call, three bytes per mark.
      is.read(tmp_item, 0, itemCount * 3);
      for (int i = 0; i < itemCount; i++) {
        GameBoard.cellMeta[tmp_item[i * 3 + 1]][tmp_item[i * 3 + 2]] = tmp_item[i * 3];
      }
      System.out.println("ff");
      for (int i = 0; i < itemCount; i++) {
        for (int j = 0; j < 3; j++) {
          // Copies each mark into its id slot, so the start point is found by id and not by file
          // order.
          item_xy_table[(tmp_item[i * 3] - 1) * 3 + j] = tmp_item[i * 3 + j];
        }
      }
      System.out.println("ee");
      // From here on itemCount is the table's capacity of 25 ids.
      itemCount = 25;
      System.out.println("startpoint==" + startPoint);
      // Worked: startPoint 4 reads row from table byte 10 and column from byte 11.
      playerRow = item_xy_table[(startPoint - 1) * 3 + 1];
      System.out.println("gg");
      playerCol = item_xy_table[(startPoint - 1) * 3 + 2];
      System.out.println("loadData out");
    } catch (IOException e) {
      e.printStackTrace();
      System.out.println("SceneManager.loadmapdata:" + e.toString());
      return;
    } finally {
      // The stream is closed on both paths, and a close error is only printed.
      if (is != null) {
        try {
          is.close();
        } catch (IOException e) {
          e.printStackTrace();
          System.out.println("SceneManager.loadmapdata.close:" + e.toString());
        }
      }
    }
  }

  /**
   * Runs once per frame. A new action is chosen only when the previous one has no frames left
   * (actionTimer == 0).
   */
  private void playerAction() {
    // Fast mode needs at least 2 power; below that it falls back to normal speed.
    if (speedMode == 2 && GameScene.power < 2) {
      speedMode = 1;
    }

    if (actionTimer == 0) {
      player.step = speedMode;
      // Standing on a marked cell first offers quest mode 3. When that starts a quest, the tick
      // ends without a new action.
      if (GameBoard.metaAt(playerRow * mapCols + playerCol) > 0 && questManager.tryStartQuest(level + 1, GameBoard.metaAt(playerRow * mapCols + playerCol), 3)) {
        return;
      }
      // A shot takes 6 ticks. Grenades use maxStats[4] and cost one grenade; normal shots use
      // maxStats[3].
      if (shot_index >= 0 && speedMode == 1) {
        actionState = 2;
        actionTimer = 6;
        if (shot_index == 0) {
          shotManager.addBullet(playerRow, playerCol, GameScene.direction, 0, player.maxStats[4]);
          shotManager.grenades--;
        } else if (shot_index == 1) {
          shotManager.addBullet(playerRow, playerCol, GameScene.direction, 1, player.maxStats[3]);
        }
      } else if (pendingMove == 0) {
        actionState = 0;
      } else {
        moveDir = pendingMove;
        getPos(moveDir);
        // the first press only turns the player, the next one moves
        if (tileLayer > 0 && tileBlock == 0 && tileDoor == 0 && moveDir == GameScene.direction) {
          actionState = 1;
          // 8 / step is 8 ticks at normal speed and 4 ticks when fast.
          actionTimer = 8 / player.step;
        } else {
          actionState = 0;
        }
        GameScene.direction = moveDir;
      }
    }
    if (actionState == 1) {
      // moveCursor receives the ticks left, so the sprite can place itself partway between cells.
      player.moveCursor(moveDir, actionTimer);
      actionTimer--;
    } else if (actionState == 2) {
      actionTimer--;
    }
    // shot_index is cleared every tick, so a fire request is acted on only if it arrives when no
    // action is running.
    if (actionTimer == 0) moveDir = 0;
    shot_index = -1;
  }

  /**
   * Row change for a direction: 3 gives -1, 4 gives +1, anything else 0. rdy does the same for the
   * column with 1 and 2, so direction 1 targets (row, col - 1).
   */
  private static int rdx(int dir) {
    return (dir == 3) ? -1 : (dir == 4 ? 1 : 0);
  }

  private static int rdy(int dir) {
    return (dir == 1) ? -1 : (dir == 2 ? 1 : 0);
  }

  /**
   * Fills x, y and the tile fields for the neighbour in direction dir. A blocked neighbour with a
   * marked cell starts quest mode 1 unless a script is running.
   */
  private void getPos(int dir) {
    x = playerRow + rdx(dir);
    y = playerCol + rdy(dir);

    if (x >= 0 && x < mapRows && y >= 0 && y < mapCols) {
      tileLayer = GameBoard.floorTileAt(x * mapCols + y);
      tileBlock = GameBoard.terrainAt(x * mapCols + y);
      tileObject = GameBoard.metaAt(x * mapCols + y);
      tileDoor = GameBoard.linkAtXY(x, y);
      if (tileObject > 0 && tileBlock != 0 && !scriptRunning) {
        questManager.tryStartQuest(level + 1, tileObject, 1);
        return;
      }
    } else {
      // Off the map, clearActions zeroes tileLayer, so playerAction will not move. If the current
      // cell is marked, quest mode 2 is started.
      clearActions();
      if (GameBoard.metaAt(playerRow * mapCols + playerCol) > 0) {
        System.out.println("in");
        if (!scriptRunning) {
          questManager.tryStartQuest(level + 1, GameBoard.metaAt(playerRow * mapCols + playerCol), 2);
        }
        System.out.println("out");
        return;
      }
    }
  }

  /**
   * Also used before a map load, so no move or shot carries over into the new map.
   */
  public final void clearActions() {
    actionTimer = 0;
    actionState = 0;
    tileLayer = 0;
    tileBlock = 0;
    tileObject = 0;
    tileDoor = 0;
  }

  /**
   * The result tells handleInput whether to consume the bit. Direction, fire and '7' return false
   * so holding them repeats; the other keys act once. The result is ignored on the keyPressed
   * path. A dead player has every key consumed and ignored.
   */
  private boolean handleGameKey(int keyState) {
    if (!player.alive) {
      return true;
    }
    switch (keyState) {
    case 2: //up
      setMove(1);
      return false;
    case 4: //left
      setMove(3);
      return false;
    case 32: //right
      setMove(4);
      return false;
    case 64: //down
      setMove(2);
      return false;
    case 256: //fire
      if (!scriptRunning) {
        shot_index = 1;
      }
      return false;
    case 0x457: //'*'
      quickInfoTimer = 30;
      return true;
    case 0x8ae: //'#'
      // The repair offer only appears at 30% energy or less.
      if (player.energyPercent() <= 30) {
        requestPurchase(4);
      }
      return true;
    case 0x02000: //left soft key
      // Left soft key leaves play for the menu at state 0 and drops any open dialog text.
      MenuScreen.state = 0;
      sceneId = 1;
      statusBox.clear();
      return true;
    case 0x04000: //right soft key
      // Right soft key first cancels a running refill; only when none is running does it open the
      // menu.
      if (refillType > 0) {
        refillType = 0;
      } else {
        GameScene.enterMenu();
      }
      return true;
    case 0x08000: //'0'
      speedMode = (speedMode == 1) ? 2 : 1;
      return true;
    case 0x10000: //'7'
      // With no grenades left, '7' offers purchase 0 instead of firing.
      if (!scriptRunning) {
        if (shotManager.grenades > 0) {
          shot_index = 0;
        } else {
          requestPurchase(0);
        }
      }
      return false;
    case 0x20000: //'9'
      // With no air support left, '9' offers purchase 1.
      if (shotManager.airSupport > 0) {
        shotManager.callAirSupport();
      } else {
        requestPurchase(1);
      }
      return true;
    case 0:
      pendingMove = 0;
      return false;
    default:
      return false;
    }
  }

  private static void setMove(int mo) {
    pendingMove = mo;
  }

  private void resumeGame() {
    if (hasMusic) playMusic();
    paused = false;
  }

  /**
   * Routes an action code to whatever owns input now, in this order: the pause screen, the
   * purchase message, then the current scene. True means the key was used.
   */
  private boolean handleSceneKey(int state, int action) {
    if (paused) {
      // Only the right soft key code (0x4000) leaves the pause; every key is reported as handled.
      if (action == 0x4000) {
        resumeGame();
      }
      return true;
    }

    if (messageSender.active) {
      messageSender.handleKey(action);
      return true;
    }
    switch (sceneId) {
    case 0:
      if (dialogActive) {
        if (action == 256) nextDialog();
        return true;
      }
      return handleGameKey(action);
    case 1:
      return menuScreen.keyPressed(action);
    case 2:
      // The status screen turns '*' into purchase 3 and '#' into purchase 2; other keys go to the
      // player's status handler.
      if (action == 0x457) {
        requestPurchase(3);
        return true;
      }
      if (action == 0x8ae) {
        requestPurchase(2);
        return true;
      }
      return player.handleKey(action);
    default:
      return false;
    }
  }

  /**
   * In play, the list gets the grenade hint at 0 grenades, the air-support hint at 0 air support,
   * and the repair hint when energy is 30% or less. The status screen gets hints 2 and 3; other
   * scenes get none.
   */
  private void refreshHints() {
    hints.removeAllElements();
    if (sceneId == 0) {
      if (shotManager.grenades <= 0) {
        hints.addElement(hintTexts[0]);
      }
      if (shotManager.airSupport <= 0) {
        hints.addElement(hintTexts[1]);
      }
      if (player.energyPercent() > 30) {
        return;
      }
      hints.addElement(hintTexts[4]);
    } else {
      if (sceneId != 2) {
        return;
      }
      hints.addElement(hintTexts[2]);
      hints.addElement(hintTexts[3]);
    }
  }

  /**
   * Ids 0..6 index purchasePrompts; other ids are ignored. The code is "000" plus id + 1, e.g. id 5
   * sends "0006".
   */
  public final void requestPurchase(int id) {
    if (id >= 0 && id < 7) {
      purchaseId = id;
      // The cost is 4 only for id 5 and 2 for every other id.
      if (purchaseId == 3 || purchaseId != 5) {
        messageSender.cost = 2;
      } else {
        messageSender.cost = 4;
      }
      String code = "000" + (id + 1);
      messageSender.send(purchasePrompts[purchaseId], code);
    }
  }

  /**
   * Only a result of 0 grants the purchase recorded in purchaseId; other results change nothing.
   */
  public final void onPurchaseResult(int result) {
    System.out.println("secussed  id==" + purchaseId);
    if (result == 0) {
      switch (purchaseId) {
      case 0:
        shotManager.addGrenades(20);
        return;
      case 1:
        shotManager.addAirSupport(2);
        return;
      case 2:
        player.points += 100;
        return;
      case 3:
        player.upgradeStat(player.cursor, 11);
        return;
      case 4:
        player.restoreStaminaAndPower();
        return;
      case 5:
        // Purchase 5 unlocks the full version, returns to the game and stores the flags under
        // "comfirm" so the unlock survives a restart.
        showPopup("游戏难度提升！/n请注意保存进度！");
        menuScreen.returnToGame();
        hw_sj = true;
        MenuScreen.fullVersion = true;
        try {
          midlet.saveRecord(midlet.serializeFlags(), "comfirm");
          return;
        } catch (IOException ex1) {
          ex1.printStackTrace();
          return;
        }
      case 6:
        player.lives = 0;
        player.resetForNewRound();
        break;
      default:
        break;
      }
    }
  }

  /**
   * pauseGame does not pause while a message is being sent, so on return only the music needs
   * restarting. Otherwise the pause overlay stays until the right soft key.
   */
  public final void showNotify() {
    if (messageSender.active) resumeGame();
  }

  /**
   * Music is stopped even when the pause itself is skipped for an active message.
   */
  private void pauseGame() {
    stopMusic();

    if (messageSender.active) {
      System.out.println("pause not on");
      return;
    }
    System.out.println("pause  on");
    paused = true;
  }

  /**
   * Shows str for 30 painted frames.
   */
  public final void showPopup(String str) {
    popupTimer = 30;
    messageBox.setText(str);
  }

  /**
   * Worked: with popupTimer 30..11 the text is drawn every frame, and at 10..1 only on even
   * values, so it blinks. When the count reaches 0 the text is cleared.
   */
  private void drawPopup(Graphics g) {
    // blinks during the last frames
    if (popupTimer > 10 || popupTimer % 2 == 0) {
      if (messageBox.hasText) messageBox.paint(g, SCREEN_WIDTH / 2, 40, true);
    }
    if (popupTimer > 0) {
      popupTimer--;
      if (popupTimer == 0) messageBox.clear();
    }
  }

  /**
   * Filled and outlined 56-pixel box at y 120, with the dialog text starting 8 pixels lower.
   */
  private void drawDialogBox(Graphics graphics) {
    graphics.setColor(12387);
    graphics.fillRect(0, 120, SCREEN_WIDTH - 1, 56);
    graphics.setColor(26004);
    graphics.drawRect(0, 120, SCREEN_WIDTH - 1, 56);
    statusBox.paint(graphics, 0, 128, false);
  }

  /**
   * Creates the MIDI player once, with a loop count of -1 so it repeats forever. Errors are only
   * printed.
   */
  private void initMusic() {
    if (music == null) {
      try {
        music = Manager.createPlayer(getClass().getResourceAsStream("/text.mid"), "audio/midi");
        music.prefetch();
        music.realize();
        music.setLoopCount(-1);
      } catch (IOException ex) {
        ex.printStackTrace();
      } catch (MediaException ex) {
        ex.printStackTrace();
      }
    }
  }

  /**
   * Starts the music only while the loop is running and the player is not already started.
   */
  public final void playMusic() {
    if (!running) {
      return;
    }
    if (music.getState() != Player.STARTED) {
      try {
        music.start();
      } catch (MediaException ex) {
        ex.printStackTrace();
      }
    }
  }

  public final void stopMusic() {
    if (music != null) {
      try {
        music.stop();
      } catch (MediaException ex) {
      }
    }
  }

  /**
   * Stops, then deallocates the player to free its resources, then requests garbage collection.
   */
  private void releaseMusic() {
    if (music != null) {
      try {
        music.stop();
      } catch (MediaException ex1) {
      }
      music.deallocate();
    }
    System.gc();
  }
}
