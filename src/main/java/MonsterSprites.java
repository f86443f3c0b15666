/*
 * Holds the sprites for creature types 1 to 4 and for the death animation, loading each image on
 * its first draw. buildMonsterList scans GameBoard's map twice, first counting and then filling an
 * exactly sized array of Chaser objects, and replaces each creature cell's link value with the
 * creature's 1-based index. drawMonster picks the sprite and frame from the type, the direction
 * code and the display state.
 */
import javax.microedition.lcdui.Graphics;

/**
 * 怪物精灵管理类 —— 管理游戏中怪物的动画渲染
 *
 * <p>类型 1 使用带动画序列的精灵，类型 2-4 各使用一个精灵，
 * 死亡状态使用单独的精灵。</p>
 */
public final class MonsterSprites {
    /* ================= 实例字段 ================= */

    /** 类型 1 怪物精灵（带 2 个动画序列） */
    public Sprite playerSprite;

    /** 怪物精灵数组（类型 2-4） */
    public Sprite[] monsterSprites;

    /** 死亡状态精灵 */
    public Sprite bossSprite;

    /** 活动怪物列表 */
    public Chaser[] monsterList;


    /**
     * 构造方法 —— 初始化所有怪物精灵和动画序列
     *
     * <p>为每种怪物设置精灵尺寸、偏移量和动画序列。</p>
     */
    public MonsterSprites() {
        // Three entries for types 2-4, indexed by type - 2.
        monsterSprites = new Sprite[3];

        // === 初始化类型 1 精灵 ===
        playerSprite = new Sprite(33, 39);       // 精灵尺寸 33x39
        playerSprite.setOffset(14, 36);          // 偏移量

        // === 初始化类型 2-4 精灵 ===
        monsterSprites[0] = new Sprite(35, 32);
        monsterSprites[0].setOffset(17, 25);
        monsterSprites[1] = new Sprite(31, 34);
        monsterSprites[1].setOffset(15, 33);
        monsterSprites[2] = new Sprite(35, 34);
        monsterSprites[2].setOffset(17, 33);

        // === 设置类型 1 的动画序列：每帧重复 3 次 ===
        playerSprite.setSequences(new int[][]{
            {1, 1, 1, 2, 2, 2},
            {4, 4, 4, 5, 5, 5}
        }, new boolean[]{true, true});

        // === 初始化死亡精灵 ===
        bossSprite = new Sprite(32, 32);
        bossSprite.setOffset(16, 32);
    }

    /**
     * 释放所有怪物精灵图像资源
     */
    public final void releaseAll() {
        // Images come back on the next drawMonster, which reloads any sprite whose hasImage is
        // false.
        playerSprite.releaseImage();
        monsterSprites[0].releaseImage();
        monsterSprites[1].releaseImage();
        monsterSprites[2].releaseImage();
        bossSprite.releaseImage();
    }

    /**
     * 构建活动怪物列表
     *
     * <p>遍历地图所有格子，找到所有 ID>0 的怪物位置，
     * 创建 Chaser 对象，并把怪物序号写入 cellLinks。</p>
     */
    public final void buildMonsterList() {
        monsterList = null;
        int count = 0;

        // 第一遍：统计怪物数量（ID > 0）
        for (int row = 0; row < GameScreen.mapRows; row++) {
            for (int col = 0; col < GameScreen.mapCols; col++) {
                // The first pass sizes the array so that the second pass can fill it without
                // growing it.
                if (GameBoard.creatureIdAtXY(row, col) > 0) {
                    count++;
                }
            }
        }

        monsterList = new Chaser[count];
        int index = 0;

        // 第二遍：创建 Chaser 对象，填入 monsterList
        for (int row = 0; row < GameScreen.mapRows; row++) {
            for (int col = 0; col < GameScreen.mapCols; col++) {
                byte monsterID;
                if ((monsterID = GameBoard.creatureIdAtXY(row, col)) > 0) {
                    // The Chaser receives the cell's link value before it is overwritten below;
                    // its stats come from itemStats at monsterID - 1.
                    monsterList[index] = new Chaser(
                        row, col, monsterID,
                        GameScreen.questData.itemStats[monsterID - 1],
                        GameBoard.cellLinks[row][col]
                    );
                    // index is incremented before the write, so the first creature writes 1 and no
                    // creature writes 0.
                    index++;
                    // 将怪物序号（从 1 开始）写入 cellLinks
                    GameBoard.cellLinks[row][col] = (byte) index;
                }
            }
        }
    }

    /**
     * 在屏幕上渲染怪物精灵
     *
     * <p>显示状态大于 3 时不绘制，等于 3 时绘制死亡精灵。</p>
     *
     * @param graphics     图形上下文
     * @param x            怪物在屏幕上的 X 坐标
     * @param y            怪物在屏幕上的 Y 坐标
     * @param monsterID    怪物类型
     * @param animFrame    方向帧编码（大于 2 时水平翻转）
     * @param displayState 显示状态（0-3）
     * @param timestamp    死亡动画计时
     */
    public final void drawMonster(Graphics graphics, int x, int y,
                                  int monsterID, int animFrame, int displayState, int timestamp) {
        // States above 3 draw nothing, and state 3 draws the death sprite for every type.
        if (displayState > 3) {
            return;
        }

        // --- 死亡状态（displayState=3）：绘制死亡动画 ---
        if (displayState == 3) {
            // The image is loaded on first need and kept. The frame is timestamp / 2, so each
            // frame lasts two timestamp steps.
            if (!bossSprite.hasImage()) {
                bossSprite.setImage(ResourceUtil.loadImage("m-died"));
            }
            // timestamp/2 作为帧索引
            bossSprite.drawAt(graphics, x, y, timestamp / 2);
            return;
        }

        if (monsterID == 1) {
            // --- 类型 1 精灵绘制 ---
            if (!playerSprite.hasImage()) {
                playerSprite.setImage(ResourceUtil.loadImage("monster-a"));
            }
            // animFrame > 2 时水平翻转
            playerSprite.drawFlags = (animFrame > 2) ? 8192 : 0;

            switch (displayState) {
                case 0:
                    // animFrame 1 or 3 gives frame 0, and 2 or 4 gives frame 3; values above 2
                    // also set the flip flag 8192.
                    playerSprite.drawAt(graphics, x, y, ((animFrame - 1) % 2) * 3);
                    break;

                case 1:
                    // 状态 1：播放动画序列
                    playerSprite.setPosition(x, y);
                    // The sequence is chosen by (animFrame - 1) % 2, and each of its frames
                    // repeats three times; it advances only for animFrame 1 to 4.
                    playerSprite.drawSequence(graphics, (animFrame - 1) % 2);
                    if (animFrame >= 1 && animFrame <= 4) {
                        playerSprite.advanceFrame((animFrame - 1) % 2);
                    }
                    break;

                case 2:
                    playerSprite.drawAt(graphics, x, y, ((animFrame - 1) % 2) * 3);
                    break;

                default:
                    break;
            }
        } else if (monsterID > 1 && monsterID <= 4) {
            // --- 类型 2-4 精灵绘制 ---
            if (monsterSprites[monsterID - 2].hasImage() == false) {
                // The file name is built from monsterID - 2, so type 2 loads "monster-0".
                monsterSprites[monsterID - 2].setImage(
                    ResourceUtil.loadImage(new StringBuffer()
                        .append("monster-")
                        .append(monsterID - 2)
                        .toString()));
            }

            monsterSprites[monsterID - 2].drawFlags = (animFrame > 2) ? 8192 : 0;
            // The frame is 0 or 1, from (animFrame - 1) % 2.
            monsterSprites[monsterID - 2].drawAt(graphics, x, y,
                (animFrame - 1) % 2);
        }

    }

}
