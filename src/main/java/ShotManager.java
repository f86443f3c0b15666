/*
 * Keeps every live shot, the player's and the enemies', in one Vector of Monster objects, which
 * updateShots advances and prunes once per frame. Monster.update receives this manager, so a shot
 * can read the offsets table and add new shots. Drawing runs in two passes, so shells and
 * explosions can be layered apart from ordinary shots. The same object counts grenades and air
 * strikes, and callAirSupport sweeps the screen grid through GameBoard to hit every linked
 * monster.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Every shot in flight, the player's and the enemies', and the player's grenades and air
 * support. Each shot is a Monster.
 */
public final class ShotManager {
  /** Grenades (the 7 key). */
  public int grenades;
  /** Air strikes (the 9 key). */
  public int airSupport;
  /**
   * Half a tile in pixels toward directions 1-4 (column -1, column +1, row -1, row +1); a shot
   * passing that far enters the next tile and starts again from the opposite half.
   */
  public int[][] offsets = {{8, -4}, {-8, 4}, {-8, -4}, {8, 4}};
  /**
   * Shots are kept and drawn in the order they were added.
   */
  public Vector shots = new Vector();

  public ShotManager(GameScreen game) {
  }

  /**
   * kind: 0 grenade and 1 machine gun for the player; an enemy passes its speed column, where 7
   * is a shell aimed at the player's tile; 8 is an explosion.
   */
  public final void addBullet(int row, int col, int dir, int kind, int power) {
    shots.addElement(new Monster(row, col, dir, 0, 0, kind, power));
  }

  public final void updateShots() {
    // Walking backward lets removeElementAt run without skipping the next element. Anything
    // appended while the loop runs sits past the starting index, so it first moves on the next
    // frame.
    for (int i = shots.size() - 1; i >= 0; i--) {
      Monster m = (Monster) shots.elementAt(i);
      m.update(this);
      if (!m.alive) {
        shots.removeElementAt(i);
      }
    }
  }

  /** The shots in flight. */
  public final void drawShotIcon(Graphics g) {
    drawShots(g, false);
  }

  /** The timed kinds: shells and explosions. */
  public final void drawEffects(Graphics g) {
    drawShots(g, true);
  }

  private void drawShots(Graphics g, boolean timed) {
    g.setClip(0, 0, GameScreen.SCREEN_WIDTH, GameScreen.SCREEN_HEIGHT);
    for (int i = 0; i < shots.size(); i++) {
      Monster m = (Monster) shots.elementAt(i);
      // Kinds 7 and 8 are drawn only in the timed pass and every other kind only in the plain one,
      // so each shot is drawn once per frame.
      if ((m.kind == 7 || m.kind == 8) == timed) {
        // The player's tile is passed so each shot is placed on screen relative to it.
        m.draw(g, GameScreen.playerRow, GameScreen.playerCol);
      }
    }
  }

  /** One shot at its screen position; an explosion grows with facing 1 to 3. */
  public final void drawShot(Graphics g, int x, int y, int kind, int facing) {
    int r;
    switch (kind) {
    case 0:
      g.setColor(0xff8000);
      r = 4;
      break;
    case 1:
      g.setColor(0xffff00);
      r = 2;
      break;
    case 7:
      g.setColor(0x404040);
      r = 4;
      break;
    case 8:
      g.setColor(0xff4000);
      // The explosion grows with facing: facing 1 gives radius 4 and facing 3 gives radius 12.
      r = 4 * facing;
      break;
    default:
      // Every enemy kind except the shell is a red dot of radius 3.
      g.setColor(0xff0000);
      r = 3;
      break;
    }
    // The disc is centred 16 px above (x, y). With x 50, y 100 and r 4, the bounding box is (46,
    // 80, 8, 8).
    g.fillArc(x - r, y - 16 - r, 2 * r, 2 * r, 0, 360);
  }

  /** One impact where a shot has stopped. */
  public final void drawShotIcon(Graphics g, int x, int y, int kind) {
    g.setColor(kind == 0 ? 0xff8000 : 0xffffff);
    // The cross spans y-21 to y-11, so its centre sits 16 px up, level with the discs. It is
    // orange for a grenade and white otherwise.
    g.drawLine(x - 5, y - 21, x + 5, y - 11);
    g.drawLine(x - 5, y - 11, x + 5, y - 21);
    g.drawLine(x, y - 22, x, y - 10);
  }

  /**
   * Spends one strike: every enemy on the screen grid takes the grenade's damage under an
   * explosion.
   */
  public final void callAirSupport() {
    airSupport--;
    for (int i = 0; i < GameBoard.gridWidth; i++) {
      for (int j = 0; j < GameBoard.gridHeight; j++) {
        int cell = GameBoard.slotMap[i][j];
        // A link is a 1-based index into monsterList, and 0 means the cell is empty. The range and
        // null tests skip links to monsters that are gone.
        int link = GameBoard.linkAt(cell);
        if (link > 0 && link <= GameScreen.monsterSprites.monsterList.length && GameScreen.monsterSprites.monsterList[link - 1] != null) {
          // The damage is the player's maxStats[4], the same value a grenade deals.
          GameScreen.monsterSprites.monsterList[link - 1].takeDamage(GameScreen.player.maxStats[4]);
          // A cell number is row * mapCols + col. With mapCols 20, cell 47 gives row 2, column 7,
          // so the explosion appears on the enemy's own tile.
          addBullet(cell / GameScreen.mapCols, cell % GameScreen.mapCols, 0, 8, 0);
        }
      }
    }
  }

  public final void addGrenades(int n) {
    // No upper bound is applied to either stock.
    grenades += n;
  }

  public final void addAirSupport(int n) {
    airSupport += n;
  }
}
