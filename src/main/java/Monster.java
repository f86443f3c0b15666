/*
 * A moving shot. Each update slides it a fraction of a tile along facing. On crossing into the
 * next tile it checks that tile for a wall, a chaser in cellLinks or the player, and on a hit it
 * marks the shot finished and deals spawnId as damage. Kinds 7 and 8 don't travel; they run timed
 * sequences instead. A finished shot lingers one more update so draw can show its impact icon,
 * then alive turns false.
 */
import javax.microedition.lcdui.Graphics;

public final class Monster {

	public int finished = 0;
	public boolean alive = true;
	public int offsetX;
	public int offsetY;
	public int facing;
	public int speed = 2;
	public int tileX;
	public int tileY;
	public int health;
	public int kind = 1;
	public int homeX;
	public int homeY;
	public int spawnId;
	public int timer = 1;

	/**
	 * health counts the tile crossings left: 5, or 10 for kind 0. Kind 7 aims at the player's tile
	 * at spawn and lasts 60 updates.
	 */
	public Monster(int row, int col, int facing, int dx, int dy, int kind,
			int spawnId) {
		this.facing = facing;
		tileX = row;
		tileY = col;
		if (kind > 7 && kind != 9) {
			if (kind == 8)
				timer = 8;
		} else {
			setOffset(dx, dy);
			timer = 1;
		}
		if (kind == 7) {
			homeX = GameScreen.playerRow;
			homeY = GameScreen.playerCol;
			timer = 60;
		}
		alive = true;
		this.kind = kind;
		health = 5;
		this.spawnId = spawnId;
		if (kind == 0)
			health = 10;
	}

	public final boolean update(ShotManager sm) {
		if (kind > 6 && kind < 9) {
			// Kind 7 rises 4 px per update while timer is above 50, waits, then drops onto the
			// saved tile from timer 9, so a player who stays put is hit at timer 3.
			if (kind == 7) {
				if (finished == 1 && timer <= 0) {
					alive = false;
				} else {
					if (timer <= 1)
						finished = 1;
					else if (timer > 50) {
						facing = 1;
						offsetY -= 4;
					} else if (timer < 10) {
						facing = 2;
						tileX = homeX;
						tileY = homeY;
						offsetY += 4;
					} else {
						facing = 3;
					}
				}
				// hits the player if still standing on the target tile
				if (timer == 3 && tileX == GameScreen.playerRow
						&& tileY == GameScreen.playerCol)
					GameScreen.player.takeDamage(spawnId);
				timer--;
			} else if (kind == 8) {
				if (timer > 6)
					facing = 3;
				else if (timer >= 4)
					facing = 2;
				else
					facing = 1;
				timer--;
				if (timer == 0)
					alive = false;
			}
			return false;
		}
		switch (facing) {
		default:
			break;

		case 1:
			moveStep(2 * speed, -1 * speed, 0, -1, sm);
			break;

		case 2:
			moveStep(-2 * speed, 1 * speed, 0, 1, sm);
			break;

		case 3:
			moveStep(-2 * speed, -1 * speed, -1, 0, sm);
			break;

		case 4:
			moveStep(2 * speed, 1 * speed, 1, 0, sm);
			break;
		}
		if (health <= 0)
			alive = false;
		if (finished == 1 && timer <= 0)
			alive = false;
		return alive;
	}

	private void moveStep(int ax, int ay, int tx, int ty, ShotManager sm) {
		if (finished == 1) {
			if (timer >= 0)
				timer--;
		} else if (offsetY == 4 || offsetY == -4 && kind != 7 && facing >= 1
				&& facing <= 4) {
			tileX += tx;
			tileY += ty;
			// Restarting from the negated per-direction offset places the shot at the matching
			// edge of the new tile.
			setOffset(-sm.offsets[facing - 1][0], -sm.offsets[facing - 1][1]);
			health--;
			if (GameBoard.terrainAtXY(tileX, tileY) > 0) {
				finished = 1;
				timer = 1;
			} else if (GameBoard.linkAtXY(tileX, tileY) > 0) {
				finished = 1;
				timer = 1;
				// Link values are 1-based indexes into monsterList.
				GameScreen.monsterSprites.monsterList[GameBoard.linkAtXY(
						tileX, tileY) - 1].takeDamage(spawnId);
			} else if (tileX == GameScreen.playerRow
					&& tileY == GameScreen.playerCol) {
				finished = 1;
				timer = 1;
				GameScreen.player.takeDamage(spawnId);
			}
		}
		offsetX += ax;
		offsetY += ay;
	}

	public final void draw(Graphics g, int row, int col) {
		if (finished == 1)
			GameScreen.shotManager.drawShotIcon(g, offsetX
					+ (tileX - row) * 16 - (tileY - col) * 16
					+ GameScreen.board.playerScreenX(), offsetY
					+ (tileX + tileY - row - col) * 8
					+ GameScreen.board.playerScreenY(), kind);
		else
			GameScreen.shotManager.drawShot(g, offsetX + (tileX - row) * 16
					- (tileY - col) * 16 + GameScreen.board.playerScreenX(),
					offsetY + (tileX + tileY - row - col) * 8
							+ GameScreen.board.playerScreenY(), kind, facing);
	}

	private void setOffset(int dx, int dy) {
		offsetX = dx;
		offsetY = dy;
	}
}
