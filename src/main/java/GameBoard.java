/*
 * Keeps a diagonal view of the tile map in two off-screen images and scrolls it by redrawing only
 * the cells that come into view. move adds pixel offsets, and when scrollY reaches ±4 it steps
 * GameScreen.playerRow/playerCol and rebuilds slotMap, which maps each visible slot to a flat map
 * index. scrollAndDraw then copies the shown buffer, shifted half a tile, into the other buffer
 * and flips drawPhase, which paint uses to pick the image to show. The static map arrays are
 * shared with other classes: cell codes up to 44 are terrain, 45-49 are pickups and 50-63 are
 * creatures.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 游戏地图类 —— 双缓冲滚屏地图
 *
 * 管理地图的渲染、滚动以及地图上的物品显示。
 * 可视网格为 26x8。
 */
public final class GameBoard {
    /* ------------------------------------------------
     * 视口和坐标系统
     * ------------------------------------------------ */
    public static int focusX = 12; // 角色所在槽位 X
    /**
     * The player's fixed slot in the visible grid; slotStartX and slotStartY are built so that
     * slot (focusX, focusY) maps to the player's own map cell.
     */
    public static int focusY = 3;  // 角色所在槽位 Y

    /**
     * Pixel offsets at which paint places the buffer. move accumulates them, and drawScroll moves
     * them back by 16 and 8 whenever it shifts the buffer contents, so the picture does not jump;
     * resetOffset restores -6 and 0.
     */
    public int scrollX = -6;  // 视口滚动 X（像素）
    public int scrollY = 0;   // 视口滚动 Y（像素）
    /**
     * columnX spaces slotY by tileWidth and shifts odd slots by half of it, and rowY steps each
     * slot by half of tileHeight, so neighbouring slots overlap diagonally.
     */
    public int tileWidth = 32;    // 单个瓦片宽度（像素）
    public int tileHeight = 16;   // 单个瓦片高度（像素）

    /* ------------------------------------------------
     * 双缓冲
     * ------------------------------------------------ */
    private Image frontBuffer;       // 前缓冲区
    private Image backBuffer;        // 后缓冲区
    private Graphics frontGraphics;  // 前缓冲绘图上下文
    private Graphics backGraphics;   // 后缓冲绘图上下文
    /**
     * Marks which image holds the latest picture. scrollAndDraw draws into the other image and
     * flips the value; initDrawing resets it to 0 after drawing into frontBuffer.
     */
    private int drawPhase = 0;       // 当前显示的缓冲：0=前缓冲，1=后缓冲

    /* ------------------------------------------------
     * 地图网格
     * ------------------------------------------------ */
    public static int gridWidth = 26;     // 可视网格宽度
    /**
     * There are 26 slots along the diagonal step and 8 cells within each; updateSlots fills them
     * as 13 even/odd pairs.
     */
    public static int gridHeight = 8;     // 可视网格高度

    /**
     * Map layers are indexed [map row][map col] over GameScreen.mapRows by mapCols; a flat index
     * idx means row idx / mapCols and column idx % mapCols.
     */
    public static byte[][] floorTiles;      // 地面瓦片数据 [row][col]，值减 1 为帧号，0 表示无
    public static byte[][] wallTiles;       // 墙壁瓦片数据 [row][col]，值减 1 为帧号，0 表示无
    /**
     * Code ranges: 1-44 are terrain drawn from itemSprites, 45-49 are pickups taken by move, and
     * 50-63 are creatures with IDs 1-14; move and clearCollected write 0 to empty a cell.
     */
    public static byte[][] cellCodes;       // 单元格操作码 [row][col]
    public static byte[][] cellMeta;        // 单元格元数据 [row][col]
    /**
     * buildMonsterList in MonsterSprites passes each creature cell's value to Chaser and then
     * overwrites it with the creature's 1-based list index.
     */
    public static byte[][] cellLinks;       // 单元格链接 [row][col]

    /**
     * Entries start at 0, which is itself a valid index, so updateSlots must run before anything
     * is drawn; fillSlots writes -1 for slots that fall off the map.
     */
    public static int[][] slotMap;   // 槽位映射：[slotX][slotY] → 地图一维索引，越界为 -1

    /* ------------------------------------------------
     * 缓冲区尺寸
     * ------------------------------------------------ */
    public int bufferWidth = 224;   // 双缓冲宽度
    /**
     * drawScroll clips and clears the target to exactly this size.
     */
    public int bufferHeight = 195;  // 双缓冲高度

    /* ------------------------------------------------
     * 原点（屏幕坐标）
     * ------------------------------------------------ */
    public int originX;  // 地图原点 X
    /**
     * Pixel position of slot (0, 0), set to (-16, -8) by the constructor; columnX and rowY add it
     * to every tile position.
     */
    public int originY;  // 地图原点 Y

    /* ------------------------------------------------
     * 精灵和外部资源
     * ------------------------------------------------ */
    private Sprite tileSprites;          // 瓦片精灵（用于绘制地面网格）
    /**
     * wallSprites and itemSprites are null until createSprites runs and again after
     * releaseSprites, and drawColumn, drawItemRow and drawEffects use them without a null check.
     */
    public LazyImageSet wallSprites;     // 墙壁装饰图
    public LazyImageSet itemSprites;     // 物品/怪物精灵
    public GameScreen game;              // 游戏屏幕引用

    // 拾取记录：{关卡号, 行, 列}，用于切换关卡后不重复生成物品
    public Vector pickupLog = new Vector();

    /**
     * Static so that other code can request a full rebuild; paint runs initDrawing on its next
     * call and then clears the flag.
     */
    public static boolean needsRedraw = false;  // 全局标志：是否需要完全重绘

    /**
     * 构造方法
     * 初始化槽位映射、缓冲区和精灵
     *
     * @param screen GameScreen 引用
     */
    public GameBoard(GameScreen screen) {
        game = screen;
        slotMap = new int[gridWidth][gridHeight];   // 槽位映射表

        initBuffer();    // 初始化双缓冲

        setOrigin(-16, -8);

        // 加载瓦片精灵，帧宽 30，帧高 18
        tileSprites = new Sprite(
            ResourceUtil.createImageFromBytes(0, screen.monsterFrames, screen.monsterData), 30, 18);
    }

    /**
     * 释放缓冲区和图像资源
     */
    public final void releaseImages() {
        // Only the images are dropped; frontGraphics and backGraphics still refer to them until
        // initDrawing sees a null buffer and calls initBuffer.
        frontBuffer = null;
        backBuffer = null;
        ResourceUtil.sleep(30);
    }

    /**
     * 初始化/重新创建双缓冲
     * 在 initDrawing() 中也会被调用
     */
    private void initBuffer() {
        // Images that still exist are kept, but both Graphics objects are fetched again on every
        // call.
        if (frontBuffer == null) {
            frontBuffer = Image.createImage(bufferWidth, bufferHeight);
        }
        if (backBuffer == null) {
            backBuffer = Image.createImage(bufferWidth, bufferHeight);
        }
        frontGraphics = frontBuffer.getGraphics();
        backGraphics = backBuffer.getGraphics();
    }

    /**
     * 释放地图装饰精灵资源
     */
    public final void releaseSprites() {
        itemSprites = null;
        wallSprites = null;
    }

    /**
     * 创建物品精灵和装饰精灵
     */
    public final void createSprites() {
        itemSprites = new LazyImageSet(game.itemData, game.itemFrames, game);
        wallSprites = new LazyImageSet(game.decorData, game.decorFrames, game);
    }

    /**
     * 重置滚动偏移
     */
    public final void resetOffset() {
        scrollX = -6;
        scrollY = 0;
    }

    /**
     * 初始化绘制 —— 地图切换或首次进入时调用
     * 清空缓冲区 → 绘制地面 → 重置绘制阶段
     */
    public final void initDrawing() {
        // 确保缓冲区存在
        if (frontBuffer == null || backBuffer == null) {
            initBuffer();
        }
        System.out.println("in initdraw");

        // Runs before any drawing so that pickups already logged for this level are not drawn back
        // in.
        clearCollected();
        // Full-buffer clips undo any clip left on these contexts by earlier drawing.
        frontGraphics.setClip(0, 0, frontBuffer.getWidth(), frontBuffer.getHeight());
        backGraphics.setClip(0, 0, backBuffer.getWidth(), backBuffer.getHeight());

        // 清空两个缓冲区
        frontGraphics.setColor(0, 0, 0);
        frontGraphics.fillRect(0, 0, frontBuffer.getWidth(), frontBuffer.getHeight());
        backGraphics.fillRect(0, 0, backBuffer.getWidth(), backBuffer.getHeight());

        // 绘制地面
        System.out.println("begin to draw floor");
        // Only frontBuffer receives the map here; backBuffer is filled by drawScroll on the first
        // cell step.
        drawFloor(frontGraphics);

        // 重置绘制阶段为 0（下次滚动时先写后缓冲）
        drawPhase = 0;
        System.out.println("out initdraw");
    }

    /**
     * 判断是否到达格子边界（scrollY 为 ±4）
     *
     * @return 是否可以移动到下一格
     */
    private boolean isScrollAligned() {
        // Only exact values count, so move's dScrollY must land on ±4. Steps that skip past it,
        // for example 3 then 6, never trigger a cell change.
        if (scrollY == 4
            || scrollY == -4) {
            return true;
        }
        return false;
    }

    /**
     * 更新槽位映射表
     * 根据当前角色位置刷新所有可见格子的映射
     */
    public final void updateSlots() {
        // 计算槽位起始坐标
        int startX = slotStartX();
        // With focusX 12 and focusY 3, the start is (playerRow - 9, playerCol - 3). Slot 12, row 3
        // then gets map cell (startX + 6 + 3, startY + 6 - 3), which is the player's own cell.
        int startY = slotStartY();

        // 填充槽位映射
        for (int i = 0; i < gridWidth / 2; ++i) {
            // Each i fills an even slot and an odd slot. The odd one starts one map row further,
            // so consecutive slots alternate, and 13 pairs cover all 26 slots.
            fillSlots(startX + i, startY + i, 2 * i, slotMap);       // 槽位2i
            fillSlots(startX + i + 1, startY + i, 2 * i + 1, slotMap); // 槽位2i+1
        }
    }

    /**
     * 计算槽位起始 X 坐标
     */
    private static int slotStartX() {
        // The parity of focusY selects focusX / 2 or (focusX + 1) / 2; with focusX 12 both give 6.
        if (focusY % 2 == 0) {
            return GameScreen.playerRow - focusY - focusX / 2;
        }
        return GameScreen.playerRow - focusY - (focusX + 1) / 2;
    }

    /**
     * 计算槽位起始 Y 坐标
     */
    private static int slotStartY() {
        return GameScreen.playerCol + focusY - focusX / 2;
    }

    /**
     * 滚动绘制 —— 在缓冲区仅绘制新增的瓦片
     * 根据移动方向重新绘制受影响的区域
     *
     * @param dx 行方向偏移
     * @param dy 列方向偏移
     */
    private void scrollAndDraw(int dx, int dy) {
        // Draws into the image drawPhase does not point to, using the one it does point to as the
        // old picture; the flip then makes paint show the new one.
        if (drawPhase == 0) {
            // 绘到后缓冲，从前缓冲复制底图
            drawScroll(backGraphics, frontBuffer, dx, dy);
        } else if (drawPhase == 1) {
            // 绘到前缓冲，从后缓冲复制底图
            drawScroll(frontGraphics, backBuffer, dx, dy);
        }
        drawPhase = 1 - drawPhase;  // 切换阶段
    }

    /**
     * 滚动绘制 —— 根据移动方向绘制新区域，并用源图像填充其余部分
     *
     * @param graphics 绘图目标
     * @param source   源图像（旧画面）
     * @param dx       行方向偏移
     * @param dy       列方向偏移
     */
    private void drawScroll(Graphics graphics, Image source, int dx, int dy) {
        // The target is cleared to black first. For any (dx, dy) outside the four handled pairs it
        // stays black, the offsets are untouched, and scrollAndDraw still flips drawPhase.
        graphics.setColor(0, 0, 0);
        graphics.setClip(0, 0, bufferWidth, bufferHeight);
        graphics.fillRect(0, 0, bufferWidth, bufferHeight);

        // Each branch shifts the old image by half a tile (16, 8) and changes scrollX/scrollY by
        // the opposite amount, so only cells entering at the edge are redrawn from the map. The
        // copied image is opaque, so strips drawn before drawImage survive only outside the area
        // it covers, while strips drawn after it land on top.
        if (dx == -1 && dy == 0) {
            // 行方向 -1：重绘前 3 列整列，其余列只重绘前两行
            drawColumn(graphics, 0, 0, gridHeight - 1);
            drawColumn(graphics, 1, 0, gridHeight - 1);
            drawColumn(graphics, 2, 0, gridHeight - 1);
            drawItemRow(graphics, 3, 0, gridHeight - 1);
            for (int col = 3; col < gridWidth; ++col) {
                // gridHeight - gridHeight + 1 is 1, so columns 3 onward get only rows 0 and 1.
                drawColumn(graphics, col, 0, gridHeight - gridHeight + 1);
            }
            graphics.setClip(0, 0, bufferWidth, bufferHeight);
            // The old picture moves 16 right and 8 down; subtracting 16 and 8 from the scroll
            // offsets cancels that on screen.
            graphics.drawImage(source, 16, 8, 0);
            scrollX -= 16;
            scrollY -= 8;
        } else if (dx == 1 && dy == 0) {
            // 行方向 +1
            int col;
            for (col = 0; col < gridWidth; ++col) {
                // First the last two rows of every column, then the shifted copy, then columns 21
                // to 23 in full and column 24's items in rows 0 to 6 on top.
                drawColumn(graphics, col, gridHeight - 2, gridHeight - 1);
            }
            graphics.setClip(0, 0, bufferWidth, bufferHeight);
            graphics.drawImage(source, -16, -8, 0);
            drawColumn(graphics, gridWidth - 5, 0, gridHeight - 1);
            drawColumn(graphics, gridWidth - 4, 0, gridHeight - 1);
            drawColumn(graphics, gridWidth - 3, 0, gridHeight - 1);
            drawItemRow(graphics, gridWidth - 2, 0, gridHeight - 2);
            scrollX += 16;
            scrollY += 8;
        } else if (dy == -1 && dx == 0) {
            // 列方向 -1
            drawColumn(graphics, 0, 0, gridHeight - 1);
            drawColumn(graphics, 1, 0, gridHeight - 1);
            drawColumn(graphics, 2, 0, gridHeight - 1);
            drawItemRow(graphics, 3, 0, gridHeight - 1);
            for (int col = 3; col < gridWidth; ++col) {
                // Columns 3 onward redraw only their last two rows.
                drawColumn(graphics, col, gridHeight - 2, gridHeight - 1);
            }
            graphics.setClip(0, 0, bufferWidth, bufferHeight);
            graphics.drawImage(source, -16, 8, 0);
            scrollX += 16;
            scrollY -= 8;
        } else {
            if (dy != 1 || dx != 0) {
                return;
            }
            // 列方向 +1
            for (int col = 0; col < gridWidth - 2; ++col) {
                // Rows 0 and 1 of columns 0 to 23.
                drawColumn(graphics, col, 0, 1);
            }
            graphics.setClip(0, 0, bufferWidth, bufferHeight);
            graphics.drawImage(source, 16, -8, 0);
            drawColumn(graphics, gridWidth - 5, 0, gridHeight - 1);
            drawColumn(graphics, gridWidth - 4, 0, gridHeight - 1);
            drawColumn(graphics, gridWidth - 3, 0, gridHeight - 1);
            drawItemRow(graphics, gridWidth - 2, 0, gridHeight - 1);
            scrollX -= 16;
            scrollY += 8;
        }
    }

    /**
     * 填充槽位映射表
     * 将一维地图数据映射到可视网格的槽位
     *
     * @param startX   起始 X
     * @param startY   起始 Y
     * @param slot     槽位索引
     * @param outMap   输出的槽位映射表
     */
    private static void fillSlots(int startX, int startY, int slot, int[][] outMap) {
        // Walks one diagonal: the map row rises and the map column falls with i. If mapCols were
        // 40, then startX 5, startY 10 and i 2 would give row 7, column 8 and index 7 * 40 + 8 =
        // 288.
        for (int i = 0; i < gridHeight; ++i) {
            if (startX + i >= 0 && startY - i >= 0
                && startX + i < GameScreen.mapRows
                && startY - i < GameScreen.mapCols) {
                // 有效坐标 → 转换为一维索引
                outMap[slot][i] = (startX + i) * GameScreen.mapCols + startY - i;
            } else {
                // Off-map cells get -1, which the drawing code skips and the flat-index lookups
                // treat as empty.
                outMap[slot][i] = -1;  // 越界 → 空
            }
        }
    }

    /**
     * 移动地图视图
     * 更新滚动偏移，到达格子边界时更新槽位并滚动绘制
     *
     * @param dScrollX 水平滚动偏移
     * @param dScrollY 垂直滚动偏移
     * @param dx       行方向偏移（-1/0/1）
     * @param dy       列方向偏移（-1/0/1）
     */
    public final void move(int dScrollX, int dScrollY, int dx, int dy) {
        // Example with dScrollY -2 starting from 0: the first call gives -2, the second gives -4
        // and steps the cell. With dx 1, drawScroll then adds 8, leaving 4, and later calls go 2,
        // 0, -2, -4.
        scrollX += dScrollX;
        scrollY += dScrollY;

        // 到达格子边界时切换到下一格
        if (isScrollAligned()) {
            GameScreen.playerRow += dx;
            GameScreen.playerCol += dy;
            // The order matters: slotMap must describe the new position before scrollAndDraw
            // redraws the edges from it.
            updateSlots();               // 更新槽位映射
            scrollAndDraw(dx, dy);       // 滚动绘制

            // 检查脚下是否有物品（操作码 45-49），有则拾取
            byte code;
            // Reads the cell just entered; codes 45-49 map through code - 44 to the five cases
            // below.
            if ((code = cellCodes[GameScreen.playerRow][GameScreen.playerCol]) > 44
                && code <= 49) {
                switch (code - 44) {
                    case 1:
                        GameScreen.player.addEnergy(30);
                        break;
                    case 2:
                        GameScreen.player.addStamina(30);
                        break;
                    case 3:
                        GameScreen.player.addPower(30);
                        break;
                    case 4:
                        GameScreen.shotManager.addGrenades(20);
                        break;
                    case 5:
                        GameScreen.shotManager.addAirSupport(1);
                        break;
                }
                // 清除已拾取的物品并记录
                cellCodes[GameScreen.playerRow][GameScreen.playerCol] = 0;
                pickupLog.addElement(new byte[]{
                    (byte) GameScreen.level,
                    (byte) GameScreen.playerRow,
                    (byte) GameScreen.playerCol
                });
            }
        }
    }

    /**
     * 清除已拾取过的物品（切换关卡后恢复时，已捡的物品不再显示）
     */
    private void clearCollected() {
        // Each pickup cell is compared with every log entry; a match on level, row and column sets
        // its code to 0.
        for (int row = 0; row < GameScreen.mapRows; ++row) {
            for (int col = 0; col < GameScreen.mapCols; ++col) {
                byte code;
                if ((code = cellCodes[row][col]) > 44 && code <= 49) {
                    for (int i = 0; i < pickupLog.size(); ++i) {
                        byte[] record;
                        if ((record = (byte[]) pickupLog.elementAt(i))[0] == GameScreen.level
                            && record[1] == row && record[2] == col) {
                            cellCodes[row][col] = 0;  // 清除已记录的物品
                        }
                    }
                }
            }
        }
    }

    // ----------------------------------------
    // 静态数据查询（按一维索引）
    // ----------------------------------------

    /** 取地面瓦片值 */
    public static byte floorTileAt(int idx) {
        // Flat indices outside 0 to mapRows * mapCols - 1 read as 0, so -1 slots fall through as
        // empty; the other flat-index lookups below behave the same way.
        if (inBounds(idx)) {
            byte tile;
            return tile = floorTiles[idx / GameScreen.mapCols]
                [idx % GameScreen.mapCols];
        }
        return 0;
    }

    /** 取墙壁瓦片值 */
    private static byte wallTileAt(int idx) {
        if (inBounds(idx)) {
            return wallTiles[idx / GameScreen.mapCols]
                [idx % GameScreen.mapCols];
        }
        return 0;
    }

    /** 取单元格操作码（按一维索引） */
    private static byte cellCodeAt(int idx) {
        if (inBounds(idx)) {
            return cellCodes[idx / GameScreen.mapCols]
                [idx % GameScreen.mapCols];
        }
        return 0;
    }

    /** 取单元格操作码（按二维坐标） */
    private static byte cellCodeAtXY(int row, int col) {
        if (inBoundsXY(row, col)) {
            return cellCodes[row][col];
        }
        return 0;
    }

    /** 取地形值：操作码 <= 44 时返回操作码，否则返回 0 */
    public static byte terrainAt(int idx) {
        byte code;
        // Returns any code up to 44, including 0 and negative bytes; the drawing code only uses
        // values above 0.
        if ((code = cellCodeAt(idx)) <= 44) {
            return code;
        }
        return 0;
    }

    /** 取地形值（二维坐标） */
    public static byte terrainAtXY(int row, int col) {
        byte d;
        if ((d = cellCodeAtXY(row, col)) <= 44) {
            return d;
        }
        return 0;
    }

    /** 取物品类型：操作码 45-49 → 返回 1-5 */
    public static int pickupTypeAt(int idx) {
        byte code;
        if ((code = cellCodeAt(idx)) > 44 && code <= 49) {
            return code - 44;
        }
        return 0;
    }

    /** 取怪物ID（二维坐标）：操作码 50-63 → 返回 1-14 */
    public static byte creatureIdAtXY(int row, int col) {
        byte d;
        // Codes 50-63 become IDs 1-14; for example, code 54 gives 5.
        if ((d = cellCodeAtXY(row, col)) >= 50 && d <= 63) {
            return (byte) (d - 49);
        }
        return 0;
    }

    /** 取怪物ID（一维索引） */
    private static byte creatureIdAt(int idx) {
        byte code;
        if ((code = cellCodeAt(idx)) >= 50 && code <= 63) {
            return (byte) (code - 49);
        }
        return 0;
    }

    /** 取单元格链接值（一维索引） */
    public static byte linkAt(int idx) {
        if (inBounds(idx)) {
            return cellLinks[idx / GameScreen.mapCols]
                [idx % GameScreen.mapCols];
        }
        return 0;
    }

    /** 取单元格链接值（二维坐标） */
    public static byte linkAtXY(int row, int col) {
        if (inBoundsXY(row, col)) {
            return cellLinks[row][col];
        }
        return 0;
    }

    /** 取单元格元数据（一维索引） */
    public static byte metaAt(int idx) {
        if (inBounds(idx)) {
            return cellMeta[idx / GameScreen.mapCols]
                [idx % GameScreen.mapCols];
        }
        return 0;
    }

    /** 坐标是否在地图范围内（二维） */
    public static boolean inBoundsXY(int row, int col) {
        if (row >= 0 && col >= 0
            && row < GameScreen.mapRows
            && col < GameScreen.mapCols) {
            return true;
        }
        return false;
    }

    /** 坐标是否在地图范围内（一维） */
    private static boolean inBounds(int idx) {
        if (idx < 0
            | idx >= GameScreen.mapRows * GameScreen.mapCols) {
            return false;
        }
        return true;
    }

    // ----------------------------------------
    // 主绘制入口
    // ----------------------------------------

    /**
     * 地图绘制入口 —— 把当前缓冲绘制到屏幕
     * needsRedraw 为真时先完全重绘
     *
     * @param graphics 绘图目标
     */
    public final void paint(Graphics graphics) {
        // The rebuild happens here, inside painting, and uses whatever slotMap holds at that
        // moment.
        if (needsRedraw) {
            initDrawing();
            needsRedraw = false;
        }
        // 清空地图区域
        graphics.setClip(0, 7,
            GameScreen.SCREEN_WIDTH, 180);
        // The clip set above stays on the caller's Graphics after return; the map area covers
        // screen rows 7 to 186 across the full width.
        graphics.setColor(0);
        graphics.fillRect(0, 7,
            GameScreen.SCREEN_WIDTH, 180);

        // 从缓冲区绘制到屏幕
        Graphics target;
        Image image;
        // Both branches draw to graphics; drawPhase only chooses the image, which is always the
        // one most recently drawn into.
        if (drawPhase == 0) {
            target = graphics;
            image = frontBuffer;
        } else {
            target = graphics;
            image = backBuffer;
        }
        // The buffer's top-left corner lands at (scrollX - 2, scrollY + 4); screenX and screenY
        // use the same -2 and +4 so that sprite positions match buffer pixels.
        target.drawImage(image, scrollX - 2, scrollY + 4, 0);
    }

    // ----------------------------------------
    // 屏幕坐标计算
    // ----------------------------------------

    /**
     * 计算指定槽位的屏幕 X 坐标
     *
     * @param slot  槽位 X
     * @param slotY 槽位 Y
     * @return 屏幕 X
     */
    public final int screenX(int slot, int slotY) {
        // A buffer point (columnX + 16, rowY + 16), where drawItemRow draws, appears on screen at
        // (scrollX + columnX + 14, scrollY + rowY + 20). screenX gives the first value, and
        // screenY plus the 8 that drawCellItems adds gives the second.
        return scrollX + columnX(slot, slotY) + 16 - 2;
    }

    /**
     * 计算指定槽位的屏幕 Y 坐标
     *
     * @param slot  槽位 X
     * @param slotY 槽位 Y
     * @return 屏幕 Y
     */
    public final int screenY(int slot, int slotY) {
        return scrollY + rowY(slot) + 8 + 4;
    }

    /** 角色屏幕 X 坐标 */
    public final int playerScreenX() {
        // With the defaults, slot (12, 3) has columnX = -16 + 3 * 32 = 80 (slot 12 is even), so X
        // = -6 + 80 + 14 = 88; rowY = -8 + 12 * 8 = 88, so Y = 0 + 88 + 12 = 100.
        return screenX(focusX, focusY);
    }

    /** 角色屏幕 Y 坐标 */
    public final int playerScreenY() {
        return screenY(focusX, focusY);
    }

    // ----------------------------------------
    // 瓦片坐标计算
    // ----------------------------------------

    /**
     * 计算瓦片的水平像素偏移
     *
     * @param slot  槽位 X
     * @param slotY 槽位 Y
     * @return 像素 X
     */
    private int columnX(int slot, int slotY) {
        if (slot % 2 != 0) {
            // 奇数槽 → 偏移半瓦片
            return originX + slotY * tileWidth + tileWidth / 2;
        }
        return originX + slotY * tileWidth;
    }

    /**
     * 计算瓦片的垂直像素偏移
     * 每个槽位的 Y 步长固定为 tileHeight / 2
     *
     * @param slot 槽位 X
     * @return 像素 Y
     */
    private int rowY(int slot) {
        // Computed as (slot * tileHeight) / 2, so slot 12 gives -8 + 96 = 88.
        return originY + slot * tileHeight / 2;
    }

    /**
     * 设置地图原点坐标
     *
     * @param originX 水平原点
     * @param originY 垂直原点
     */
    private void setOrigin(int originX, int originY) {
        this.originX = originX;
        this.originY = originY;
    }

    // ----------------------------------------
    // 底层绘制实现
    // ----------------------------------------

    /**
     * 完整地面绘制 —— 绘制整个网格的瓦片
     *
     * @param graphics 绘图目标
     */
    private void drawFloor(Graphics graphics) {
        // Covers every column and every row, drawing floor, walls and items for the whole visible
        // grid.
        for (int col = 0; col < slotMap.length; ++col) {
            drawColumn(graphics, col, 0, slotMap[col].length - 1);
        }
    }

    /**
     * 在角色周围的格子上重绘物品和怪物
     *
     * @param graphics 绘图目标
     */
    public final void drawEffects(Graphics graphics) {
        // displayMode is set to 1 only for these calls and put back to 0 before returning.
        itemSprites.displayMode = 1;
        wallSprites.displayMode = 1;

        // 绘制周围 6 个格子的物品/怪物
        drawCellItems(graphics, focusX + 1, focusY - 1);
        drawCellItems(graphics, focusX + 1, focusY);
        drawCellItems(graphics, focusX + 2, focusY);
        drawCellItems(graphics, focusX + 3, focusY - 1);
        drawCellItems(graphics, focusX + 3, focusY);
        drawCellItems(graphics, focusX + 4, focusY);

        itemSprites.displayMode = 0;
        wallSprites.displayMode = 0;
    }

    /**
     * 绘制单个格子上的物品和怪物
     *
     * @param graphics 绘图目标
     * @param slotX    槽位 X
     * @param slotY    槽位 Y
     */
    private void drawCellItems(Graphics graphics, int slotX, int slotY) {
        int cell;
        // Slots off the map (-1) are skipped, and creatures with IDs 1-4 are not drawn here;
        // MonsterSprites.drawMonster has branches for types 1 to 4.
        if ((cell = slotMap[slotX][slotY]) != -1) {
            // 地形值（操作码 1-44）→ itemSprites
            if (terrainAt(cell) > 0) {
                itemSprites.drawFrame(graphics,
                    screenX(slotX, slotY),
                    screenY(slotX, slotY) + 8,
                    terrainAt(cell) - 1);
            }
            // 编号大于 4 的怪物 → itemSprites，帧号 = 编号 + 39
            if (creatureIdAt(cell) > 4) {
                itemSprites.drawFrame(graphics,
                    screenX(slotX, slotY),
                    screenY(slotX, slotY) + 8,
                    creatureIdAt(cell) + 39);
            }
        }
    }

    /**
     * 绘制一列瓦片（从 fromRow 到 toRow）
     * 同时绘制地面瓦片和墙壁装饰
     *
     * @param graphics 绘图目标
     * @param col      列（槽位 X）
     * @param fromRow  起始行（槽位 Y）
     * @param toRow    结束行
     */
    private void drawColumn(Graphics graphics, int col, int fromRow, int toRow) {
        // Floor and wall tiles are skipped in the last two columns (24 and 25), but items are
        // still drawn there.
        if (col < slotMap.length - 2) {
            for (int row = fromRow; row < toRow + 1; ++row) {
                // 地面瓦片（存在则绘制）
                if (slotMap[col][row] != -1
                    && floorTileAt(slotMap[col][row]) > 0) {
                    // Floor tiles are drawn at the tile's corner, while walls and items add 16 on
                    // both axes.
                    tileSprites.drawAt(graphics,
                        columnX(col, row), rowY(col),
                        floorTileAt(slotMap[col][row]) - 1);
                }
                // 墙壁装饰（存在则绘制）
                if (wallTileAt(slotMap[col][row]) > 0) {
                    wallSprites.drawFrame(graphics,
                        columnX(col, row) + 16,
                        rowY(col) + 16,
                        wallTileAt(slotMap[col][row]) - 1);
                }
            }
        }
        // 同时绘制物品行
        drawItemRow(graphics, col, fromRow, toRow);
    }

    /**
     * 绘制物品和怪物行
     *
     * @param graphics 绘图目标
     * @param col      列（槽位 X）
     * @param fromRow  起始行
     * @param toRow    结束行
     */
    private void drawItemRow(Graphics graphics, int col, int fromRow, int toRow) {
        // Rows run inclusive from fromRow to toRow; -1 slots fall through because the lookups
        // return 0 for them.
        for (int row = fromRow; row < toRow + 1; ++row) {
            // 地形值
            if (slotMap[col][row] != -1
                && terrainAt(slotMap[col][row]) > 0) {
                itemSprites.drawFrame(graphics,
                    columnX(col, row) + 16,
                    rowY(col) + 16,
                    terrainAt(slotMap[col][row]) - 1);
            }
            // 怪物
            if (creatureIdAt(slotMap[col][row]) > 4) {
                itemSprites.drawFrame(graphics,
                    columnX(col, row) + 16,
                    rowY(col) + 16,
                    creatureIdAt(slotMap[col][row]) + 39);
            }
        }
    }
}
