/*
 * Runs the title, menu and ending screens of a J2ME game. paint draws whatever the static state
 * field selects, and keyPressed sends key codes to moveSelection, handleSelect and handleBack,
 * which change state, selectedIndex, subMode and the message box. The intro state counts timer
 * down from 40, runs GameScreen loading steps on set frames, and then opens the sound setting
 * menu. The save submenu writes or reads record 1 of the "GameRecord" record store, using
 * serialize and deserialize, which share one field order. startEnding loads the end image and
 * switches to the credits state, where drawCredits reveals and scrolls creditLines and then
 * returns to the main menu.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class MenuScreen {
   // 场景状态常量
   private static final int STATE_INTRO_ANIM = -2;  // 开场动画
   /**
    * paint has no case for this state, and negative states get no backdrop, so the menu draws
    * nothing here unless a message is showing.
    */
   private static final int STATE_GAME_START = -3;  // 游戏开始
   private static final int STATE_MAIN_MENU = 0;    // 主菜单
   private static final int STATE_SAVE_MENU = 2;    // 存档菜单
   private static final int STATE_INFO = 3;         // 游戏指南
   private static final int STATE_STORY = 4;        // 剧情内容
   private static final int STATE_SOUND_SETTING = 5; // 音效设置
   private static final int STATE_CREDITS_KEYPRESS = 6; // 制作人员名单（按键跳过）
   /**
    * keyPressed ignores select key 256 and back key 16384 in this state, but key 8192 still
    * reaches handleSelect.
    */
   private static final int STATE_FADE_OUT = 8;

   // 存档菜单子模式
   private static final int SAVE_MODE_LOAD_GAME = 2;  // 载入游戏

   // 当前菜单选择索引
   public int selectedIndex = 0;
   // 动画帧计数
   public int timer = 40;
   /**
    * Static, so the value is shared by every instance. paint draws the scrolling backdrop only for
    * states of zero or more.
    */
   public static int state = STATE_INTRO_ANIM;
   // 主菜单选项
   public String[] mainItems;
   // 暂停菜单选项
   public String[] pauseItems;
   // 存档菜单选项
   public String[] saveItems;
   // 游戏指南选项
   private String[] infoItems;
   // 音效设置选项
   public String[] soundItems;
   // 滚动箭头精灵
   public Sprite scrollArrows;
   // 选项两侧的箭头（亮/暗）
   public Image arrowLight;
   public Image arrowDark;
   // 游戏封面图
   public Image coverImage;
   // 主菜单背景（共3张，拼接）
   public Image[] menuBackgrounds;
   // 是否在游戏中打开的菜单
   public static boolean inGameMenu;
   // 是否已购买正式版
   public static boolean fullVersion;
   // 游戏主控实例
   public GameScreen game;
   // 结局界面图片
   public Image endImage;
   // 分页文本框（用于显示长文本）
   public PagedText messageBox;
   // 存档菜单子模式
   public int subMode = 0;
   // 背景移动偏移
   public int backgroundOffset = 0;
   // 制作人员名单内容（每行字符串）
   public String[] creditLines = new String[] {
      "历时几天的艰苦", "战斗，遏制了又", "一恐怖袭击，虽然", "这一小撮敌人已被",
      "剿灭，但是，幕后", "仍有一双巨大的", "黑手..", "",
      "开发：NovaPlay", "策划：林远", "程序：Alex", "美术：林远"
   };
   // 制作人员名单当前显示行数
   public int creditCount = 0;
   // 滚动偏移
   public int creditScrollY = 0;
   // 顶部行索引
   public int creditTop = 0;
   // 文本框是否正在显示
   public boolean messageShowing = false;
   // 左右软键标签
   public String leftSoftKey = "左软键";
   /**
    * These two labels must be declared above helpTexts, because its initializer appends them into
    * the controls text.
    */
   public String rightSoftKey = "右软键";
   // 帮助文本内容（每条对应一个选项）
   public String[] helpTexts = {
      "客服电话：/n 010-55550123",
      new StringBuffer()
         .append("方向键:控制移动/n5键:开火/n9键：空中支援/n7键：榴弹(射程远威力强)/n0键：飞行/")
         .append(rightSoftKey)
         .append("：技能菜单/n")
         .append(leftSoftKey)
         .append("：返回主菜单/n *键：任务提示")
         .toString(),
      "2014年2月至2016年9月期间，C亚帝国（东亚地区最强盛的国家之一）边境及驻外援建地区屡遭不明身份武装人员的袭击和破坏，造成重大人员伤亡和财产损失，将许许多多家庭推向痛苦的深渊，使千千万万无辜平民生活在恐怖阴影之中。多年来C国也采取了一些防范和打击措施，由于对方行踪不定，人员分散，打击不彻底（所谓“野火烧不尽，春风吹又生”），执政官员腐败和外交关系等诸多问题，从而影响了反恐斗争的有效机制。/n2016年6月10日凌晨，一伙不明身份的武装分子闯入C亚帝国驻罕蒙伊斯坦国一援建项目建筑工地，向施工人员疯狂扫射，造成15人死亡，6人重伤。事件发生后，亚国领导人高度重视。并指示外交部和驻罕蒙使馆要全力做好伤员救治及遇难者善后工作。罕蒙领导人对此事件予以高度重视，并配合C方对此进行全面调查，严惩凶手，完全消灭恐怖组织。/n玩家将扮演C国重装机甲士兵到邻国及周边地区协同或独立执行反恐任务，摧毁并消灭不明恐怖组织的基地及武装人员。"
   };
   // 存储对象
   private RecordStore recordStore; 

   /**
    * Loads the arrow, cover and backdrop images, and marks the scene as menu with the pause
    * variant turned off.
    */
   public MenuScreen(GameScreen game) {
      this.mainItems = new String[]{"开始游戏", "载  入", "积分换奖", "帮  助", "声  音", "退  出"};
      this.pauseItems = new String[]{"返回游戏", "保  存", "积分换奖", "帮  助", "声  音", "回主菜单"};
      this.saveItems = new String[]{"保  存", "载  入"};
      this.infoItems = new String[]{"发行商", "控制", "介绍"};
      this.soundItems = new String[]{"声音开启", "声音关闭"};
      this.game = game;
      GameScreen.sceneId = 1; // 1: 菜单界面
      inGameMenu = false;
      this.arrowLight = ResourceUtil.loadImage("arrlight");
      this.arrowDark = ResourceUtil.loadImage("arrdark");
      this.coverImage = ResourceUtil.loadImage("cover");
      this.menuBackgrounds = new Image[3];

      // Loads images 1 to 3 into slots 0 to 2. Slots 0 and 1 are the left and right frames, and
      // slot 2 is the scrolling tile.
      for(int i = 1; i < 4; ++i) {
         this.menuBackgrounds[i - 1] = ResourceUtil.loadImage("menuback-" + i);
      }

      this.scrollArrows = new Sprite(ResourceUtil.loadImage("scroll-arrows"), 11, 6);
      this.messageBox = new PagedText(123, 8, 16777215);
   }

   // 绘制菜单背景
   public final void drawBackdrop(Graphics g, boolean isPaused) {
      // A paused backdrop is limited to the framed box that starts at (23,26). Otherwise it covers
      // the whole screen.
      int clipX, clipY, clipW, clipH;
      if(isPaused) {
         clipX = 23;
         clipY = 26;
         clipW = GameScreen.SCREEN_WIDTH - 46;
         clipH = 169;
      } else {
         clipX = 0;
         clipY = 0;
         clipW = GameScreen.SCREEN_WIDTH;
         clipH = GameScreen.SCREEN_HEIGHT;
      }

      // The clip is set before the black fill, so the full-screen fillRect only clears the clipped
      // area.
      g.setClip(clipX, clipY, clipW, clipH);
      g.setColor(0);
      g.fillRect(0, 0, GameScreen.SCREEN_WIDTH, GameScreen.SCREEN_HEIGHT);

      int cols = 4;
      int rows = 5;

      // Draws a 4x5 grid of tiles, 36 px apart across and 64 px apart down. With an offset of 10,
      // row 0 sits at y=-54 and row 4 at y=202, so the tiles always cover the visible height.
      for(int i = 0; i < cols * rows; ++i) {
         int col = i % cols;
         int row = i / cols;
         int x = 24 + col * 36;
         int y = backgroundOffset + row * 64 - 64;
         g.drawImage(this.menuBackgrounds[2], x, y, 0);
      }

      g.drawImage(this.menuBackgrounds[0], 0, 0, 0);
      // Anchor 24 is TOP|RIGHT, so the right frame's right edge lines up with the screen edge.
      g.drawImage(this.menuBackgrounds[1], GameScreen.SCREEN_WIDTH, 0, 24);

      // The offset moves one pixel on each draw and wraps at 64, the same as the tile spacing, so
      // the grid scrolls down with no visible jump.
      ++backgroundOffset;
      if(backgroundOffset >= 64) {
         backgroundOffset = 0;
      }

      if(isPaused) {
         g.setColor(26265);
         g.drawRect(23, 26, GameScreen.SCREEN_WIDTH - 46, 169);
      }

   }

   /**
    * While a message is open it replaces every state's content. The scroll arrows show only when
    * there is an earlier or a later page.
    */
   public final void paint(Graphics g) {
      if(state >= 0) {
         this.drawBackdrop(g, inGameMenu);
      }

      if(this.messageShowing) {
         g.setColor(255, 255, 255);
         this.messageBox.paint(g, GameScreen.SCREEN_WIDTH / 2, 30, true);
         if(this.messageBox.hasPrevious()) {
            this.scrollArrows.drawAt(g, 88, 0, 1);
         }

         if(this.messageBox.hasNext()) {
            this.scrollArrows.drawAt(g, 88, 180, 3);
         }

      } else {
         switch (state) {
            case STATE_INTRO_ANIM:  // 开场动画
               // Above 25 the screen is white with the cover centred at the top. The cover stays
               // on screen while the timer waits at 25.
               if(this.timer > 25) {
                  g.setColor(255, 255, 255);
                  g.fillRect(0, 0, GameScreen.SCREEN_WIDTH, GameScreen.SCREEN_HEIGHT);
               }

               if(this.timer > 25) {
                  g.drawImage(this.coverImage, GameScreen.SCREEN_WIDTH / 2, 0, 17);
               }

               // Menu images load at frame 35, while the cover is still showing.
               if(this.timer == 35) {
                  this.game.loadMenuImages();
               }

               // Each loading step runs on exactly one frame, because the timer drops by one per
               // paint on its way from 24 to 1.
               if(this.timer < 25 && this.timer > 0) {
                  switch(this.timer) {
                     case 5:
                        this.game.createObjects();
                        break;
                     case 12:
                        this.game.loadItemGrid();
                        break;
                     case 15:
                        this.game.loadResources();
                        break;
                     // Case 20 has no break, so that frame drops the cover and then falls into
                     // case 23's 40 ms sleep.
                     case 20:
                        if(this.coverImage != null) {
                           this.coverImage = null;
                        }
                     case 23:
                        ResourceUtil.sleep(40);
                  }

                  this.game.drawLoading(g, this.timer, 25);
               }

               // The countdown stops at 25 and only resumes when handleSelect lowers it to 24, so
               // the player must press select after the cover.
               if(this.timer > 0 && this.timer != 25) {
                  --this.timer;
               }

               // The intro ends in the sound setting menu, not the main menu.
               if(this.timer == 0) {
                  this.setState(STATE_SOUND_SETTING);
               }
               break;
            case STATE_MAIN_MENU:  // 主菜单
               if(inGameMenu) {
                  g.setColor(12113132);  // 颜色#b8d4ec
                  // The pause menu starts at y 40 and the title menu at 36. Both use drawMenuItems
                  // with rows 26 px apart.
                  this.drawMenuItems(g, 40, this.pauseItems);  // 菜单起始 Y 坐标: 40
               } else {
                  this.drawMenuItems(g, 36, this.mainItems);
               }
               break;
            case STATE_SAVE_MENU:  // 存档菜单
               // Shows only the item for the current subMode next to "返回": subMode 1 shows save
               // and subMode 2 shows load.
               this.drawMenuItems(g, 56, new String[]{this.saveItems[this.subMode - 1], "返  回"});
               break;
            case STATE_INFO:  // 游戏指南
               this.drawMenuItems(g, 56, this.infoItems);
               break;
            case STATE_STORY:  // 剧情内容
               g.setClip(0, 0, 128, 128);
               g.setColor(16770948);
               this.messageBox.paint(g, 2, 15, false);
               break;
            case STATE_SOUND_SETTING:  // 音效设置
               this.drawMenuItems(g, 56, this.soundItems);
               break;
            case STATE_CREDITS_KEYPRESS:  // 制作人员名单（按键跳过）
               // The end image fills the screen, and the credit text is drawn over it.
               g.drawImage(this.endImage, 0, 0, 0);
               this.drawCredits(g);
               break;
         }
      }
   }

   // 绘制制作人员名单
   private void drawCredits(Graphics g) {
      // Phase one runs while fewer than 8 lines are shown. It adds a line every 30 frames, so from
      // startEnding's count of 1 it takes 210 frames to reach 8.
      int line;
      if(creditCount < 8) {
         ++timer;
         if(timer == 30) {
            ++creditCount;
            timer = 0;
         }
      } else {
         // Phase two moves the text up one step per frame. After 40 steps (20 px, one line) it
         // resets, drops the top line and reveals the next one, until all 12 are shown.
         --creditScrollY;
         if(creditScrollY <= -40) {
            if(creditTop < creditCount - 1) {
               creditScrollY = 0;
               if(creditTop < creditCount - 1) {
                  ++creditTop;
               }

               if(creditCount < creditLines.length) {
                  ++creditCount;
               }
            } else if(creditScrollY <= -50) {
               // Sets state directly instead of calling setState, so selectedIndex keeps its
               // value.
               state = STATE_MAIN_MENU;
               endImage = null;
               ResourceUtil.sleep(30);
            }
         }
      }

      g.setClip(0, 10, 176, 198);

      for(line = creditTop; line < creditCount; ++line) {
         g.setColor(1979221);
         g.drawString(creditLines[line], GameScreen.SCREEN_WIDTH / 2,
                 30 + (line - creditTop) * 20 + creditScrollY / 2, 17);
      }

   }

   // 开始结局播放
   public final void startEnding() {
      // creditCount starts at 1, so the first line is visible at once, and drawCredits uses timer
      // from 0 to time the next reveals.
      this.endImage = ResourceUtil.loadImage("end");
      GameScreen.sceneId = 1;
      state = STATE_CREDITS_KEYPRESS;
      this.timer = 0;
      this.creditCount = 1;
      inGameMenu = false;
      this.creditScrollY = 0;
      this.creditTop = 0;
   }

   // 绘制菜单项（箭头 + 文字）
   private void drawMenuItems(Graphics g, int startY, String[] items) {
      // Each row draws its text 5 px below the top of its arrow image, with both centred on the
      // screen. The selected row gets the light arrow and the light text colour.
      for(int i = 0; i < items.length; ++i) {
         Image arrow;
         if(i == this.selectedIndex) {
            g.setColor(12113132);  // 颜色#b8d4ec，菜单选中文字颜色
            g.drawString(items[i], GameScreen.SCREEN_WIDTH / 2, startY + 5 + i * 26, 17);
            arrow = this.arrowLight;
         } else {
            g.setColor(5992580);  // 颜色#5b7084，菜单文字颜色
            g.drawString(items[i], GameScreen.SCREEN_WIDTH / 2, startY + 5 + i * 26, 17);
            arrow = this.arrowDark;
         }

         g.drawImage(arrow, GameScreen.SCREEN_WIDTH / 2, startY + i * 26, 17);
      }

   }

   // 移动选择（上下或滚动文本）
   private void moveSelection(int direction) {
      // With a message open, only ±1 (up and down) scrolls pages, and ±2 (left and right) is
      // ignored.
      if(this.messageShowing) {
         if(direction == 1 || direction == -1) {
            this.messageBox.scroll(direction);
         }

      } else {
         // The default of 1 keeps the index at 0 in states the switch does not list.
         int maxIndex = 1;
         switch (state) {
            case STATE_MAIN_MENU:
               maxIndex = this.mainItems.length;
               break;
            case STATE_SAVE_MENU:
               maxIndex = 2;// 存档模式仅有两个选项
               break;
            case STATE_SOUND_SETTING:
               maxIndex = 2;// 音效设置仅有两个选项
               break;
            case STATE_INFO:
               // The info menu wraps for any direction, including ±2. With 3 items, index 0 and
               // direction -2, (0-2+3)%3 gives 1.
               this.selectedIndex = (this.selectedIndex + direction + this.infoItems.length) % this.infoItems.length;
               return;
         }

         if(direction == -1 | direction == 1) {
            // Only ±1 moves the selection here, wrapping at both ends. In the 6-item main menu,
            // index 0 moving up gives (0-1+6)%6=5.
            this.selectedIndex = (this.selectedIndex + direction + maxIndex) % maxIndex;
         }

      }
   }

   // 显示帮助信息文本
   private void showMessage(String msg) {
      this.messageBox.setText(msg);
      this.messageShowing = true;
   }

   // 确认选择当前选项
   private void handleSelect() {
      // While a message is open, select does nothing, and only handleBack closes the message.
      if(!this.messageShowing) {
         switch (state) {
            case STATE_INTRO_ANIM:
               // In the intro, select only acts while the timer holds at 25. Lowering it to 24
               // restarts the loading countdown.
               if(this.timer == 25) {
                  --this.timer;
                  return;
               }
               break;
            case STATE_MAIN_MENU:
               if(inGameMenu) {
                  switch(this.selectedIndex) {
                     case 0:
                        this.returnToGame();
                        break;
                     case 1:
                        // From the pause menu the save submenu opens in mode 1 (save).
                        this.enterSubMenu(1);
                        break;
                     case 2:
                        this.game.midlet.showScoreLimit();
                        break;
                     case 3:
                        this.setState(STATE_INFO);
                        break;
                     case 4:
                        this.setState(STATE_SOUND_SETTING);
                        break;
                     case 5:
                        // Leaves state at the main menu but clears the pause flag, so the next
                        // paint shows the title menu items.
                        inGameMenu = false;
                        this.selectedIndex = 0;
                  }
               } else {
                  switch (this.selectedIndex) {
                     case 0:
                        // Music starts only if sound is enabled in the sound setting menu.
                        if(this.game.hasMusic) {
									this.game.playMusic();
								}
                        this.startNewGame();
                        break;
                     case 1:
                        this.enterSubMenu(SAVE_MODE_LOAD_GAME);
                        break;
                     case 2:
                        this.game.midlet.showScoreLimit();
                        break;
                     case 3:
                        this.setState(STATE_INFO);
                        break;
                     case 4:
                        this.setState(STATE_SOUND_SETTING);
                        break;
                     case 5:
                        // The exit confirmation appears only if ScreenManager allows exiting. The
                        // return skips the break that follows.
                        if(ScreenManager.isExitAllowed()) {
                           this.game.confirmDialog.show();
                        }

                        return;
                  }
               }
               break;
            case STATE_SAVE_MENU:  // 存档菜单
               switch (this.selectedIndex) {
                  case 0:
                     switch(this.subMode) {
                        case 0:
                           this.startNewGame();
                           break;
                        case 1:
                           // After saving, control goes back to the main menu, and inGameMenu is
                           // still set, so it is the pause menu.
                           this.saveGame();
                           this.setState(STATE_MAIN_MENU);
                           break;
                        case SAVE_MODE_LOAD_GAME:
                           if(this.hasSaveRecord()) {
                              // The game is reset before loadGame so the loaded values replace the
                              // fresh ones. handleSelect ignores loadGame's return value.
                              this.game.resetGame();
                              this.loadGame();
                              inGameMenu = true;
                              this.setState(STATE_GAME_START);
                              GameScreen.restartGame();
                           } else {
                              this.game.showPopup("无存档");
                           }
                     }
                     break;
                  case 1:
                     this.setState(STATE_MAIN_MENU);
               }
               break;
            case STATE_INFO:
               // helpTexts is indexed in the same order as infoItems: publisher, controls,
               // introduction.
               this.showMessage(this.helpTexts[this.selectedIndex]);
               break;
            case STATE_SOUND_SETTING:
               // Stores the music choice in the game and starts or stops playback at once, then
               // returns to the main menu. Any other index returns early and leaves the state
               // unchanged.
               switch (this.selectedIndex) {
                  case 0:
                     this.game.hasMusic = true;
                     this.game.playMusic();
                     break;
                  case 1:
                     this.game.hasMusic = false;
                     this.game.stopMusic();
                     break;
                  default:
                     return;
               }

               this.setState(STATE_MAIN_MENU);
               break;
            case STATE_CREDITS_KEYPRESS:
               // Any select press during the credits jumps straight to the main menu.
               state = STATE_MAIN_MENU;
         }
      }
   }

   // 开始新游戏
   private void startNewGame() {
      // Sets state directly, so selectedIndex is not reset. inGameMenu makes later menu visits
      // show the pause items.
      inGameMenu = true;
      state = STATE_GAME_START;
      this.game.resetGame();
      GameScreen.restartGame();
   }

   // 返回游戏（从菜单）
   public final void returnToGame() {
      if(this.game.hasMusic) {
			this.game.playMusic();
		}
      // Scene 0 hands control to the game. The menu state stays at the main menu with index 0,
      // ready for the next pause.
      GameScreen.sceneId = 0; // 0: 游戏界面
      this.selectedIndex = 0;
   }

   // 进入存档子菜单
   private void enterSubMenu(int mode) {
      this.subMode = mode;
      this.setState(STATE_SAVE_MENU);
   }

   // 设置菜单状态
   public final void setState(int newState) {
      // Resetting the index keeps a position from a longer list out of a shorter one.
      state = newState;
      this.selectedIndex = 0;
   }

   // 返回上一层（关闭帮助文本）
   private void handleBack() {
      // Back closes an open message first. Otherwise only the info menu goes back to the main
      // menu, and back does nothing in other states.
      if(this.messageShowing) {
         this.messageBox.clear();
         this.messageShowing = false;
      } else {
         if(state == STATE_INFO) {
            this.setState(STATE_MAIN_MENU);
            this.messageBox.clear();
         }

      }
   }

   // 处理按键
   public final boolean keyPressed(int keyCode) {
      // Codes 2 and 64 step the selection by -1 and +1, codes 4 and 32 by -2 and +2, codes 256 and
      // 8192 select, and 16384 goes back. The method always reports the key as handled.
      switch (keyCode) {
         case 2:
            this.moveSelection(-1);
            break;
         case 4:
            this.moveSelection(-2);
            break;
         case 32:
            this.moveSelection(2);
            break;
         case 64:
            this.moveSelection(1);
            break;
         case 256:
            if(state != STATE_FADE_OUT) {
               this.handleSelect();
            }
            break;
         case 8192:
            this.handleSelect();
            break;
         case 16384:
            if(state != STATE_FADE_OUT) {
               this.handleBack();
            }
      }

      return true;
   }


   // 将游戏数据序列化为字节数组（用于保存）
   private byte[] serialize() throws IOException {
      // The write order here must match deserialize exactly. Arrays are written without their
      // lengths, so a save can only be read back when maxStats, levels, questData and quickSlots
      // have the same sizes at load time.
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      DataOutputStream dos = new DataOutputStream(bos);

      // 保存基本游戏状态
      dos.writeInt(GameScreen.level);
      dos.writeInt(GameScreen.player.lives);
      dos.writeInt(GameScreen.startPoint);

      // 保存角色属性
      for(int i = 0; i < GameScreen.player.maxStats.length; ++i) {
         dos.writeInt(GameScreen.player.maxStats[i]);
      }

      // 保存角色等级
      for(int i = 0; i < GameScreen.player.levels.length; ++i) {
         dos.writeInt(GameScreen.player.levels[i]);
      }

      // 保存其他游戏数据
      dos.writeInt(GameScreen.heldItem);
      dos.writeInt(GameScreen.shotManager.grenades);
      dos.writeInt(GameScreen.shotManager.airSupport);
      dos.writeInt(GameScene.energy);
      dos.writeInt(GameScene.stamina);
      dos.writeInt(GameScene.power);
      dos.writeInt(GameScreen.player.points);
      dos.write(QuestManager.questData);
      dos.write(this.game.quickSlots);

      // 保存拾取记录日志
      int logSize = GameScreen.board.pickupLog.size();
      dos.writeInt(logSize);
      if(logSize > 0) {
         byte[] logData = new byte[logSize * 3];
         for(int i = 0; i < logSize; ++i) {
            byte[] entry = (byte[]) GameScreen.board.pickupLog.elementAt(i);
            logData[i * 3] = entry[0];
            logData[i * 3 + 1] = entry[1];
            logData[i * 3 + 2] = entry[2];
         }
         dos.write(logData);
      }

      bos.close();
      dos.close();
      return bos.toByteArray();
   }

   // 反序列化游戏数据（用于加载记录）
   private void deserialize(byte[] data) throws IOException {
      // Reads the fields in the same order serialize wrote them, straight into the shared static
      // game state.
      ByteArrayInputStream bis = new ByteArrayInputStream(data);
      DataInputStream dis = new DataInputStream(bis);

      // 恢复基本游戏状态
      GameScreen.level = dis.readInt();
      GameScreen.player.lives = dis.readInt();
      GameScreen.startPoint = dis.readInt();

      // 恢复角色属性
      for(int i = 0; i < GameScreen.player.maxStats.length; ++i) {
         GameScreen.player.maxStats[i] = dis.readInt();
      }

      // 恢复角色等级
      for(int i = 0; i < GameScreen.player.levels.length; ++i) {
         GameScreen.player.levels[i] = dis.readInt();
      }

      // 恢复其他游戏数据
      GameScreen.heldItem = dis.readInt();
      GameScreen.shotManager.grenades = dis.readInt();
      GameScreen.shotManager.airSupport = dis.readInt();
      GameScene.energy = dis.readInt();
      GameScene.stamina = dis.readInt();
      GameScene.power = dis.readInt();
      GameScreen.player.points = dis.readInt();
      dis.read(QuestManager.questData);
      dis.read(this.game.quickSlots);

      // 恢复拾取记录日志
      int logSize = dis.readInt();
      // The log is cleared first, so loaded entries replace the current ones instead of being
      // added after them.
      GameScreen.board.pickupLog.removeAllElements();
      if(logSize > 0) {
         for(int i = 0; i < logSize; ++i) {
            byte[] entry = new byte[3];
            entry[0] = dis.readByte();
            entry[1] = dis.readByte();
            entry[2] = dis.readByte();
            GameScreen.board.pickupLog.addElement(entry);
         }
      }

      bis.close();
      dis.close();
   }

   // 保存游戏
   private void saveGame() {
      try {
         // Passing true creates the store if it does not exist. A next record ID of 1 means no
         // record was ever added, so the first save adds record 1 and later saves overwrite it.
         this.recordStore = RecordStore.openRecordStore("GameRecord", true);
         byte[] data = this.serialize();
         int id = this.recordStore.getNextRecordID();
         if(id == 1) {
            this.recordStore.addRecord(data, 0, data.length);
         } else {
            this.recordStore.setRecord(1, data, 0, data.length);
         }

         this.recordStore.closeRecordStore();
         this.recordStore = null;
      } catch (Exception ex) {
         ex.printStackTrace();
         System.out.println("menu.savegamerecord:" + ex.toString());
         // On any failure the store is closed through ScoreStorage, the field is cleared, and the
         // player sees a save-failed popup.
         ScoreStorage.closeStore(this.recordStore);
         this.recordStore = null;
         this.game.showPopup("保存失败");
      }

   }

   // 检查是否存在存档记录
   private boolean hasSaveRecord() {
      try {
         this.recordStore = RecordStore.openRecordStore("GameRecord", true);
         // Uses the same next-ID test as saveGame to detect an empty store. An exception is only
         // logged and falls through to return true.
         int id = this.recordStore.getNextRecordID();
         if(id == 1) {
            this.recordStore.closeRecordStore();
            this.recordStore = null;
            return false;
         }

         this.recordStore.closeRecordStore();
         this.recordStore = null;
      } catch (Exception ex) {
         ex.printStackTrace();
         System.out.println("menu.ishaverecord:" + ex.toString());
      }

      return true;
   }

   // 加载游戏记录
   private boolean loadGame() {
      try {
         this.recordStore = RecordStore.openRecordStore("GameRecord", true);
         int id = this.recordStore.getNextRecordID();
         if(id == 1) {
            this.recordStore.closeRecordStore();
            this.recordStore = null;
            return false;
         }

         // The save always lives in record 1, the only record saveGame writes.
         byte[] data = this.recordStore.getRecord(1);
         this.deserialize(data);
         this.recordStore.closeRecordStore();
         this.recordStore = null;
      } catch (Exception ex) {
         ex.printStackTrace();
         System.out.println("menu.loadrecord:" + ex.toString());
      }

      return true;
   }
}
