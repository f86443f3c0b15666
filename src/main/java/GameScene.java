/*
 * Tracks the player's energy, stamina and power against per-stat maxima, animates the player
 * sprite, runs the death and game-over countdown, scrolls the board one cell at a time, and draws
 * and drives an upgrade screen where points buy higher maxima. reset() must run before any stat,
 * percent or paint method, because it creates levels and maxStats. The three current stats are
 * static, so every instance shares them. Damage goes from takeDamage through reduceStamina and
 * reduceEnergy; reduceEnergy clears alive, and paintGameOver then counts deathTimer down once per
 * frame.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScene {
    public Sprite sprite;
    public Image backgroundImage;
    public int points = 0;
    public int[] levels;
    public int[] maxStats;
    public Sprite diedSprite;
    public GameScreen canvas;
    /**
     * Starts at 21 and drops one per paintGameOver frame. Above 10 the died sprite plays, at 0 a
     * life is spent, below 0 the bars and then the game-over image show, and -60 ends the
     * sequence.
     */
    public int deathTimer = 21;
    /**
     * One color per bar drawn while deathTimer is between -16 and 0.
     */
    public int[] barColors = {0xFFFFFF, 0xFFFFCF, 0xFFC263, 0xED5A45, 0x7B673B};
    /**
     * Scroll speed multiplier. scrollTo spends 8/step frames per cell, and a value of 2 also
     * selects sequences 6 and 7 in paintSprites.
     */
    public int step = 1;
    public int cursor = 0;
    public int offsetY = 0;
    /**
     * Centers a 176-pixel-wide layout, e.g. a 240-pixel screen gives 32.
     */
    public int offsetX = (GameScreen.SCREEN_WIDTH - 176) / 2;
    public Image smsImage;
    public int messageTimer = 0;
    public int lives;
    public Image gameOverImage;
    public int limit = 100;
    public static int energy = 50;
    public static int power;
    /**
     * Set to 1..4 by moveCursor. Its parity picks the facing sequence, and values above 2 draw
     * with a non-zero flag.
     */
    public static int direction = 1;
    public static int stamina;
    public boolean alive = true;

    public GameScene(GameScreen canvas) {
        this.canvas = canvas;
        this.sprite = new Sprite(32, 35);
        this.sprite.setOffset(16, 32);
        this.sprite.setSequences(new int[][]{
                new int[]{0},
                new int[]{5},
                new int[]{3, 3, 3, 3, 4, 4, 4, 4},
                new int[]{8, 8, 8, 8, 9, 9, 9, 9},
                new int[]{1, 1, 1, 1, 0, 0, 0, 0},
                new int[]{6, 6, 6, 6, 5, 5, 5, 5},
                new int[]{2},
                new int[]{7}
        }, new boolean[]{true, true, true, true, false, false, true, true});
        sprite.setImage(ResourceUtil.createImageFromBytes(1, canvas.monsterFrames, canvas.monsterData));
        backgroundImage = ResourceUtil.loadImage("skillback");
        diedSprite = new Sprite(ResourceUtil.loadImage("died"), 22, 30);
        smsImage = ResourceUtil.loadImage("smmsg");
    }

    public final void reset() {
        // Levels start at 1 so that the valueTable[i][levels[i] - 1] lookups start at column 0.
        levels = new int[]{1, 1, 1, 1, 1};
        points = 0;
        alive = true;
        maxStats = new int[5];
        lives = 1;
        loadStats();
    }

    private void loadStats() {
        for (int i = 0; i < 5; ++i) {
            // Column 0 of thresholdTable is each stat's base maximum. Index 0 is energy, 1 stamina
            // and 2 power.
            maxStats[i] = GameScreen.questData.thresholdTable[i][0];
        }
        energy = maxStats[0];
        power = maxStats[2];
        stamina = maxStats[1];
        alive = true;
    }

    public final void addPoints(int amount) {
        points += amount;
    }

    /**
     * Splits damage with integer division, e.g. 25 takes 2 from energy and 22 (225/10) from
     * stamina.
     */
    public final void takeDamage(int amount) {
        reduceEnergy(amount / 10);
        reduceStamina(amount * 9 / 10);
    }

    private void reduceStamina(int amount) {
        stamina -= amount;
        // Stamina overflow spills into energy, e.g. stamina 5 hit for 12 leaves stamina 0 and
        // takes 7 from energy.
        if (stamina < 0) {
            reduceEnergy(-stamina);
            stamina = 0;
        }
    }

    private void reduceEnergy(int amount) {
        energy -= amount;
        if (energy <= 0) {
            alive = false;
            // Rearms the countdown so that paintGameOver starts its death animation from the top.
            deathTimer = 21;
        }
    }

    public final void restoreEnergy() {
        energy = maxStats[0];
    }

    public final void restoreStaminaAndPower() {
        stamina = maxStats[1];
        power = maxStats[2];
        restoreEnergy();
    }

    public final void resetForNewRound() {
        alive = true;
        // A new round also refills grenades to 20 and air support to 2 before restoring the stats.
        GameScreen.shotManager.grenades = 20;
        GameScreen.shotManager.airSupport = 2;
        restoreStaminaAndPower();
        GameScreen.playerDead = false;
    }

    /**
     * Clamps at the maximum and returns true only when the stat ends up full; addPower and
     * addStamina follow the same rule.
     */
    public final boolean addEnergy(int amount) {
        energy += amount;
        if (energy >= maxStats[0]) {
            energy = maxStats[0];
            return true;
        }
        return false;
    }

    public final boolean addPower(int amount) {
        power += amount;
        if (power >= maxStats[2]) {
            power = maxStats[2];
            return true;
        }
        return false;
    }

    public final boolean addStamina(int amount) {
        stamina += amount;
        if (stamina >= maxStats[1]) {
            stamina = maxStats[1];
            return true;
        }
        return false;
    }

    public final int energyPercent() {
        int percent;
        // Energy can go below zero after damage, so negative results are clamped to 0, e.g. energy
        // 30 of 120 gives 25.
        if ((percent = energy * 100 / maxStats[0]) > 0) {
            return percent;
        }

        return 0;
    }

    public final int powerPercent() {
        return power * 100 / maxStats[2];
    }

    public final int staminaPercent() {
        return stamina * 100 / maxStats[1];
    }

    public final void paintSprites(Graphics g) {
        // Sequence is direction % 2 + actionState * 2, e.g. direction 3 with actionState 2 gives
        // 5. When step is 2 it is 6 or 7 instead, and power drops by one each frame while
        // actionState is 1.
        if (direction > 0 && direction < 5) {
            Sprite spr;
            int seq;
            if (step == 2) {
                if(canvas.actionState == 1)
                {
                    power--;
                }
                spr = this.sprite;
                seq = 6 + (direction % 2);
            } else {
                spr = this.sprite;
                seq = direction % 2 + (canvas.actionState << 1);
            }
            spr.setSequence(seq);
        }
        Sprite spr2;
        int flags;
        // Directions 3 and 4 set a non-zero drawFlags, which sends Sprite's drawing through
        // DirectUtils with that manipulation.
        if (direction <= 2) {
            spr2 = this.sprite;
            flags = 0;
        } else {
            spr2 = this.sprite;
            flags = 8192;
        }
        spr2.drawFlags = flags;

        if (alive) {
            this.sprite.drawCurrent(g);
            this.sprite.advanceCurrent();
        }
    }

    public final void paintGameOver(Graphics g) {
        if (GameScreen.playerDead) {
            return;
        }
        if (!alive) {
            if (deathTimer > 10) {
                // The died frame number counts down with the timer: 20 gives frame 5 and 11 gives
                // frame 0.
                this.diedSprite.drawAt(g, 76, 70, (deathTimer - 10) / 2);
            }

            // The body flickers, shown only on every third tick from 10 down to 1.
            if (deathTimer <= 10 && deathTimer % 3 == 0) {
                sprite.drawCurrent(g);
            }
            // With a life left the round restarts at once. Otherwise the timer is pushed to -1 so
            // the next frames enter the bar phase, and purchase 6 is requested.
            if (deathTimer == 0) {
                if (lives > 0) {
                    --lives;
                    resetForNewRound();
                    return;
                }
                --deathTimer;
                canvas.requestPurchase(6);
                return;
            }
            if (deathTimer > -16 && deathTimer < 0) {
                for (int i = 0; i < 5; ++i) {
                    g.setColor(barColors[i]);
                    // Bars grow as the timer falls, e.g. -1 gives height 1 and -15 gives height 4.
                    g.fillRect(15 + (GameScreen.SCREEN_WIDTH - 176) / 2, 86 + 4 * i, 147, -deathTimer / 4 + 1);
                }
            }

            if (deathTimer <= -16) {
                if (gameOverImage == null) {
                    gameOverImage = ResourceUtil.loadImage("gameover");
                }
                g.drawImage(gameOverImage, GameScreen.SCREEN_WIDTH / 2, 86, 17);
            }
            if (deathTimer > -60) {
                --deathTimer;
            }
            // At -60 control returns to the menu, and lives and the cached game-over image are
            // reset for the next game.
            if (deathTimer <= -60) {
                canvas.actionState = 3;
                MenuScreen.inGameMenu = false;
                MenuScreen.state = 0;
                resetForNewRound();
                lives = 1;
                gameOverImage = null;
            }
        }
    }

    public final void moveCursor(int direction, int speed) {
        GameScene.direction = direction;

        // Each direction shifts the board by twice step horizontally and step vertically, passed
        // negated to board.move with a one-cell row or column change.
        switch (direction) {
            case 1:
                scrollMap(2 * step, -step, 0, -1);
                break;
            case 2:
                scrollMap(-2 * step, step, 0, 1);
                break;
            case 3:
                scrollMap(-2 * step, -step, -1, 0);
                break;
            case 4:
                scrollMap(2 * step, step, 1, 0);
        }
    }

    private void scrollMap(int x, int y, int row, int col) {
        GameScreen.board.move(-x, -y, row, col);
    }

    public final void scrollTo(int row, int col) {
        // Each loop ends only when playerRow or playerCol reaches the target, so it relies on the
        // moves updating those fields; each cell takes 8/step frames.
        while (row < GameScreen.playerRow) {
            for (int i = 8 / step; i > 0; --i) {
                moveCursor(3, i);
                canvas.waitFrame();
            }
        }
        while (row > GameScreen.playerRow) {
            for (int i = 8 / step; i > 0; --i) {
                moveCursor(4, i);
                canvas.waitFrame();
            }
        }
        while (col < GameScreen.playerCol) {
            for (int i = 8 / step; i > 0; --i) {
                moveCursor(1, i);
                canvas.waitFrame();
            }
        }
        while (col > GameScreen.playerCol) {
            for (int i = 8 / step; i > 0; --i) {
                moveCursor(2, i);
                canvas.waitFrame();
            }
        }
        canvas.actionTimer = 0;
    }

    public static void enterMenu() {
        GameScreen.sceneId = 2;
    }

    public final void paintStatus(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, GameScreen.SCREEN_WIDTH, 190);
        g.drawImage(backgroundImage, 0, 0, 0);
        g.setColor(0xFFFFFF);
        GameScreen.resourceUtil.drawNumber(g, points, 65 + offsetX, 28 + offsetY, 0, 2);
        for (int i = 0; i < 5; ++i) {
            // A level of 11 or more counts as maxed, and 0 is drawn in style 3 in place of the
            // next increase.
            if (levels[i] >= 11) {
                // Rows sit 24 pixels apart with 4 extra from the fourth row on (i/3), giving y =
                // 57, 81, 105, 133, 157 before offsetY.
                GameScreen.resourceUtil.drawNumber(g, 0, 110 + offsetX, 57 + 24 * i + 4 * (i / 3) + offsetY, 0, 3);
            } else {
                GameScreen.resourceUtil.drawNumber(g, GameScreen.questData.thresholdTable[i][levels[i]], 110 + offsetX, 57 + 24 * i + 4 * (i / 3) + offsetY, 0, 2);
            }
            GameScreen.resourceUtil.drawNumber(g, maxStats[i], 60 + offsetX, 57 + 24 * i + 4 * (i / 3) + offsetY, 0, 1);
            if (levels[i] >= 11) {
                GameScreen.resourceUtil.drawNumber(g, 0, 145 + offsetX, 57 + i * 24 + 4 * (i / 3) + offsetY, 0, 3);
            } else {
                // The cost comes from valueTable at level - 1 and is drawn in style 2 when
                // affordable, otherwise in style 3.
                GameScreen.resourceUtil.drawNumber(g, GameScreen.questData.valueTable[i][levels[i] - 1], 145 + offsetX, 57 + i * 24 + 4 * (i / 3) + offsetY, 0, this.canUpgrade(i) ? 2 : 3);
            }
        }
        // The selection frame uses the same row spacing as the numbers, so it lines up with the
        // cursor row.
        g.drawRect(9 + offsetX, 50 + 24 * cursor + 4 * (cursor / 3) + offsetY, 157, 25);
        if (messageTimer > 0) {
            --messageTimer;
            g.drawImage(smsImage, GameScreen.SCREEN_WIDTH / 2, 89 + offsetY, 17);
        }
    }

    private boolean canUpgrade(int index) {
        if (levels[index] >= 11) {
            return false;
        }
        if (points >= GameScreen.questData.valueTable[index][levels[index] - 1]) {
            return true;
        }
        return false;
    }

    private void moveSelection(int direction) {
        if (direction != 0) {
            // Adding 5 before the modulo keeps the result non-negative, e.g. cursor 0 moved by -1
            // becomes 4.
            cursor = (cursor + 5 + direction) % 5;
        }
    }

    /**
     * Raises the stat until its level reaches amount, adding the next threshold at each step
     * without charging points. E.g. from level 1 with amount 3 it adds columns 1 and 2 and ends at
     * level 3.
     */
    public final void upgradeStat(int index, int amount) {
        for (int i = levels[index]; i < amount; ++i) {
            maxStats[index] += GameScreen.questData.thresholdTable[index][levels[index]];
            int[] levels = this.levels;
            int n = index;
            ++levels[n];
        }
    }

    public final boolean handleKey(int key) {
        switch (key) {
            case 256: {
                if (levels[cursor] >= 11) {
                    return true;
                }
                // Buying charges valueTable at level - 1 and adds thresholdTable at the current
                // level, the same cells paintStatus shows. If points fall short, the message image
                // shows for 20 frames.
                int cost = GameScreen.questData.valueTable[cursor][levels[cursor] - 1];
                if (points >= cost) {
                    maxStats[cursor] += GameScreen.questData.thresholdTable[cursor][levels[cursor]];
                    levels[cursor]++;
                    points -= cost;
                } else {
                    messageTimer = 20;
                }
                return true;
            }
            case 2: {
                moveSelection(-1);
                return true;
            }
            case 64: {
                moveSelection(1);
                return true;
            }
            case 16384: {
                // Leaves the upgrade screen and clears any pending message. Every key, handled or
                // not, returns true.
                GameScreen.sceneId = 0;
                messageTimer = 0;
                return true;
            }
            default: {
                return true;
            }
        }
    }
}
