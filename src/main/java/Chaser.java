/*
 * Drives one enemy on the tile grid. A per-frame think() moves it through idle, walking, shooting,
 * dying and removal, held in state 0 to 4 and timed by a shared stepTimer countdown. Kinds 1 to 4
 * wake when the player enters their sight pattern. They then either fire straight down a clear row
 * or column, or walk one tile at a time toward a firing spot found by planPath. Higher kinds stay
 * put and fire while the player is within 6 tiles. Walking keeps GameBoard.cellLinks in step with
 * the tile, and draw projects the tile isometrically with a health bar.
 */
import javax.microedition.lcdui.Graphics;

public final class Chaser {

	/**
	 * Kinds 1 to 4 start asleep only when given a startFacing of 1 to 4, since inRange tests the
	 * sight pattern against that facing; any other facing, or any kind above 4, starts awake.
	 */
	public Chaser(int row, int col, int type, int stats[],int startFacing) {
        animX = 0;
        animY = 0;
        facing = 1;
        speed = 1;
        awake = false;
        sightRange = 4;
        pausing = false;
        pathDir = 0;
        lastPlayerX = 0;
        lastPlayerY = 0;
        state = 0;
		tileX = row;
		tileY = col;
		kind = type;
		// moveDelay becomes pauseCounter in chooseStep, giving kinds 1 to 4 three skipped frames
		// at the start of each walk.
		if (type >= 1 && type <= 4)
			moveDelay = 3;
		else
			moveDelay = 0;
		// stats holds power, max health, cooldown and speed, in that order.
		power = stats[0];
		maxHealth = stats[1];
        speed = stats[3];
		cooldown = stats[2];
		currentHealth = maxHealth;
		stepTimer = 0;
		if (startFacing > 0 && startFacing <= 4)
			facing = startFacing;
		else
			awake = true;
		if (type > 4)
			awake = true;
	}

	/**
	 * Integer percent of health left, e.g. 7 of 20 gives 35; maxHealth must be nonzero.
	 */
	private int healthPercent() {
		return currentHealth * 100 / maxHealth;
	}

	/**
	 * The range argument is the kind: kind 1 sees a 9 by 9 square, kind 2 a cone up to 5 tiles
	 * ahead of facing, and kinds 3 and 4 the front half of a 13 by 13 square. Facing 1 looks
	 * toward lower tileY, 2 toward higher tileY, 3 toward lower tileX and 4 toward higher tileX,
	 * matching stepDx and stepDy.
	 */
	private boolean inRange(int range) {
		int dx = GameScreen.playerRow - tileX;
		int dy = GameScreen.playerCol - tileY;
		if (range == 1) {
			if (Math.abs(dx) <= 4 && Math.abs(dy) <= 4)
				return true;
		} else if (range == 2) {
			if (Math.abs(dx) <= 5 && Math.abs(dy) <= 5)
				switch (facing) {
				case 1:
					// Cone test: a player 3 tiles toward lower tileY and 2 across gives -dy = 3
					// and |dx| = 2 <= 3, so it is seen; 2 across at 1 ahead is not.
					if (-dy <= 5 && -dy >= 0 && Math.abs(dx) <= Math.abs(dy))
						return true;
					break;

				case 2:
					if (dy <= 5 && dy >= 0 && Math.abs(dx) <= Math.abs(dy))
						return true;
					break;

				case 3:
					if (-dx <= 5 && -dx >= 0 && Math.abs(dy) <= Math.abs(dx))
						return true;
					break;

				case 4:
					if (dx <= 5 && dx >= 0 && Math.abs(dy) <= Math.abs(dx))
						return true;
					break;
				}
		} else if (range == 3 || range == 4) {
			if (Math.abs(dx) <= 6 && Math.abs(dy) <= 6)
				switch (facing) {
				case 1:
					if (dy <= 0)
						return true;
					break;

				case 2:
					if (dy >= 0)
						return true;
					break;

				case 3:
					if (dx <= 0)
						return true;
					break;

				case 4:
					if (dx >= 0)
						return true;
					break;
				}
		}
		return false;
	}

	/**
	 * Called once per frame. Walkers get state and stepTimer from activate. Other kinds re-aim
	 * only when stepTimer reaches 0: they choose shooting (2) if the player is within 6 tiles on
	 * both axes, or idle (0) otherwise, and hold that choice for cooldown frames. States 3 and 4
	 * are never overridden.
	 */
	public final void think() {
		if (kind <= 4) {
			activate();
		} else if (stepTimer == 0 && state < 3) {
			if (Math.abs(GameScreen.playerRow - tileX) <= 6
					&& Math.abs(GameScreen.playerCol - tileY) <= 6)
				state = 2;
			else
				state = 0;
			stepTimer = cooldown;
		}
		switch (state) {
		case 0:
			stepTimer--;
			break;

		case 1:
			// With pauseCounter 3 the frames run pause, move, pause, move, pause, move, then move
			// every frame; the pausing flag makes pauses alternate with moves until the counter is
			// spent.
			if (!pausing && pauseCounter > 0) {
				pauseCounter--;
				pausing = true;
			} else {
				// move runs before the decrement, so it sees stepTimer 8 down to 1 and switches
				// tile at 5.
				moveForward();
				stepTimer--;
				pausing = false;
			}
			break;

		case 2:
			// A shot leaves only on the frame stepTimer equals 14, so a cooldown below 14 never
			// fires. Kinds 7 and 10 fire in all four directions.
			if (stepTimer == 14 && kind != 13)
				if (kind == 7 || kind == 10) {
					for (int d = 1; d <= 4; d++)
						GameScreen.shotManager.addBullet(tileX, tileY,d, speed, power);

				} else {
					GameScreen.shotManager.addBullet(tileX, tileY,facing, speed, power);
				}
			// Kind 13 spreads four shots over one cycle, at stepTimer 14, 11, 8 and 5, aimed 1, 3,
			// 2, 4.
			if (kind == 13)
				if (stepTimer == 14)
					GameScreen.shotManager.addBullet(tileX, tileY, 1, speed, power);
				else if (stepTimer == 11)
					GameScreen.shotManager.addBullet(tileX, tileY, 3, speed, power);
				else if (stepTimer == 8)
					GameScreen.shotManager.addBullet(tileX, tileY, 2, speed, power);
				else if (stepTimer == 5)
					GameScreen.shotManager.addBullet(tileX, tileY, 4, speed, power);
			stepTimer--;
			break;

		case 3:
			// takeDamage sets 7, so state 4 follows 7 frames after the killing hit.
			stepTimer--;
			if (stepTimer == 0)
				state = 4;
			break;

		case 4:
			die(tileX, tileY);
			break;
		}
	}

	/**
	 * An asleep walker tests sight every frame, because stepTimer is reset to 8 and counted only
	 * down to 7. Once it sees the player, stepTimer 1 drops to 0 in think, so the next frame
	 * plans. An awake walker replans only when its timer has run out and the player is alive. It
	 * shoots along a clear row or column if it can, else it walks a step toward the planned
	 * target.
	 */
	private void activate() {
		if (!awake) {
			if (!inRange(kind)) {
				state = 0;
				stepTimer = 8;
			} else {
				stepTimer = 1;
				state = 0;
				awake = true;
			}
			return;
		}
		if (state < 3 && GameScreen.player.alive && stepTimer == 0) {
			state = 0;
			// facing 0 marks that no straight shot was found; pathDir or chooseStep replaces it.
			facing = 0;
			if (GameScreen.playerRow == tileX || GameScreen.playerCol == tileY) {
				pathDir = 0;
				pathDir = straightPathDir(tileX, tileY);
				if (pathDir != 0) {
					state = 2;
					stepTimer = cooldown;
					facing = pathDir;
				}
			}
			// planPath is skipped when a straight shot is set, and it keeps the old target if the
			// player has not moved.
			if (facing == 0)
				planPath(tileX, tileY);
			if (state != 2)
				chooseStep(targetX, targetY);
		}
	}

	/**
	 * Ignored once dying. Any hit wakes the chaser, even if the player is out of sight.
	 */
	public final void takeDamage(int p) {
		if (state < 3) {
			currentHealth -= p;
			if (currentHealth <= 0) {
				state = 3;
				stepTimer = 7;
			}
			awake = true;
		}
	}

	/**
	 * Looks for a tile that shares the player's row or column with a clear line back to the
	 * player, taking whichever is closer to the chaser by tile count; ties go to (tempr,
	 * playerCol). Example: chaser (7,2), player (10,5), all tiles free: tempr is 7, tempc is 2 and
	 * both costs are 3, so the target is (7,5).
	 */
	private void planPath(int startRow, int startCol) {
		if (lastPlayerX == GameScreen.playerRow && lastPlayerY == GameScreen.playerCol)
			return;
		lastPlayerX = GameScreen.playerRow;
		lastPlayerY = GameScreen.playerCol;
		int tempr = 0;
		int tempc = 0;
		tempr = scanColumn(startRow);
		tempc = scanRow(startCol);
		if (Math.abs(tempr - tileX) + Math.abs(GameScreen.playerCol - tileY) > Math
				.abs(GameScreen.playerRow - tileX)
				+ Math.abs(tempc - tileY)) {
			targetX = GameScreen.playerRow;
			targetY = tempc;
		} else {
			targetX = tempr;
			targetY = GameScreen.playerCol;
		}
		System.out.println((new StringBuffer()).append("tempr==")
				.append(targetX).append("   tempc==").append(targetY)
				.toString());
	}

	/**
	 * Walks from the player's row toward targetRow along the player's column and returns the last
	 * free row before a blocked one. If the gap exceeds sightRange, it returns after the first
	 * free tile. Example with player row 10 and sightRange 4: targetRow 7 with row 8 blocked gives
	 * 9, and targetRow 3 gives 9 at once. An equal row returns the player's row.
	 */
	private int scanColumn(int targetRow) {
		int tempr = GameScreen.playerRow;
		if (targetRow < GameScreen.playerRow) {
			for (int i = GameScreen.playerRow - 1; i >= targetRow; i--) {
				System.out.println((new StringBuffer()).append("i==").append(i)
						.append("  col==").append(GameScreen.playerCol)
						.append("  is?==").append(isFreeTile(i,GameScreen.playerCol))
						.toString());
				if (!isFreeTile(i, GameScreen.playerCol))
					return i + 1;
				tempr = i;
				if (GameScreen.playerRow - targetRow > sightRange)
					return tempr;
			}

		} else {
			for (int i = GameScreen.playerRow + 1; i <= targetRow; i++) {
				System.out.println((new StringBuffer()).append("i==").append(i)
						.append("  col==").append(GameScreen.playerCol)
						.append("  is?==").append(isFreeTile(i,GameScreen.playerCol))
						.toString());
				if (!isFreeTile(i, GameScreen.playerCol))
					return i - 1;
				tempr = i;
				if (targetRow - GameScreen.playerRow > sightRange)
					return tempr;
			}

		}
		return tempr;
	}

	/**
	 * The same walk as scanColumn, but across columns along the player's row.
	 */
	private int scanRow(int targetCol) {
		int tempc = GameScreen.playerCol;
		if (targetCol < GameScreen.playerCol) {
			for (int i = GameScreen.playerCol - 1; i >= targetCol; i--) {
				System.out
						.println((new StringBuffer())
								.append("i==")
								.append(i)
								.append("  row==")
								.append(GameScreen.playerRow)
								.append("  is?==")
								.append(isFreeTile(GameScreen.playerRow,i))
								.toString());
				if (!isFreeTile(GameScreen.playerRow, i))
					return i + 1;
				tempc = i;
				if (GameScreen.playerCol - targetCol > sightRange)
					return tempc;
			}

		} else {
			for (int i = GameScreen.playerCol + 1; i <= targetCol; i++) {
				System.out
						.println((new StringBuffer())
								.append("i==")
								.append(i)
								.append("  row==")
								.append(GameScreen.playerRow)
								.append("  is?==")
								.append(isFreeTile(GameScreen.playerRow,i))
								.toString());
				if (!isFreeTile(GameScreen.playerRow, i))
					return i - 1;
				tempc = i;
				if (targetCol - GameScreen.playerCol > sightRange)
					return tempc;
			}

		}
		return tempc;
	}

	/**
	 * Terrain and link values of zero or below count as passable.
	 */
	private static boolean isFreeTile(int row, int col) {
		return GameBoard.terrainAtXY(row, col) <= 0
				&& GameBoard.linkAtXY(row, col) <= 0;
	}

	/**
	 * Returns the direction whose stepDx/stepDy points from (row, col) toward the player when both
	 * share a row or column and every tile strictly between is free. It returns 0 when they are
	 * not aligned, the line is blocked, or both are on the same tile. Example: same row, player
	 * col 8, col 5: cols 6 and 7 are checked and 2 is returned.
	 */
	private int straightPathDir(int row, int col) {
		if (GameScreen.playerRow != row && GameScreen.playerCol != col)
			return 0;
		int i;
		if (row == GameScreen.playerRow) {
			if (GameScreen.playerCol > col) {
				for (i = col + 1; i < GameScreen.playerCol; i++)
					if (!isFreeTile(row, i))
						return 0;

				return 2;
			}
			if (GameScreen.playerCol < col) {
				for (i = col - 1; i > GameScreen.playerCol; i--)
					if (!isFreeTile(row, i))
						return 0;

				return 1;
			}
		} else if (col == GameScreen.playerCol) {
			if (GameScreen.playerRow > row) {
				for (i = row + 1; i < GameScreen.playerRow; i++)
					if (!isFreeTile(i, col))
						return 0;

				return 4;
			}
			if (GameScreen.playerRow < row) {
				for (i = row - 1; i > GameScreen.playerRow; i--)
					if (!isFreeTile(i, col))
						return 0;

				return 3;
			}
		}
		return 0;
	}

	/**
	 * Scores each open neighbour by the tile distance from it to the target; on a tie the later
	 * direction wins. If no neighbour is open, bestDirection stays 0, setFacing ignores it and
	 * facing stays 0, so moveForward does nothing for the 8 frames before the next replan.
	 */
	private void chooseStep(int targetRow, int targetCol) {
		int bestDirection = 0;
		bestDist = -1;
		for (int direction = 1; direction < 5; direction++)
			if (canStepTo(direction)) {
				int dist = Math.abs(targetRow - tileX - stepDx(direction))
						+ Math.abs(targetCol - tileY - stepDy(direction));
				if (bestDist != -1) {
					if (dist == bestDist) {
						bestDirection = direction;
						continue;
					}
					if (dist < bestDist) {
						bestDirection = direction;
						bestDist = dist;
						continue;
					}
				} else {
					bestDirection = direction;
					bestDist = dist;
				}
			}

		state = 1;
		setFacing(bestDirection);
		stepTimer = 8;
		pauseCounter = moveDelay;
	}

	/**
	 * Needs a floor tile, looked up at index row * mapCols + col, and exactly zero terrain and
	 * link, which is stricter than isFreeTile.
	 */
	private boolean canStepTo(int d) {
		return GameBoard.floorTileAt((tileX + stepDx(d))
				* GameScreen.mapCols
				+ (tileY + stepDy(d))) > 0
				&& GameBoard.terrainAtXY(tileX + stepDx(d), tileY + stepDy(d)) == 0
				&& GameBoard.linkAtXY(tileX + stepDx(d), tileY + stepDy(d)) == 0;
	}

	/**
	 * Direction 3 is -1 and direction 4 is +1 on tileX; directions 1 and 2 leave it.
	 */
	private static int stepDx(int d) {
		return d != 3 ? d != 4 ? 0 : 1 : -1;
	}

	/**
	 * Direction 1 is -1 and direction 2 is +1 on tileY.
	 */
	private static int stepDy(int d) {
		return d != 1 ? d != 2 ? 0 : 1 : -1;
	}

	private void setFacing(int d) {
		if (d >= 1 && d <= 4) {
			stepX = stepDx(d);
			stepY = stepDy(d);
			facing = d;
		}
	}

	/**
	 * Per-frame pixel offsets that add up to one tile over 8 frames, in the projection draw uses;
	 * e.g. facing 4 gives 8 × (2, 1) = (16, 8).
	 */
	private void moveForward() {
		switch (facing) {
		default:
			break;

		case 1:
			move(2, -1);
			break;

		case 2:
			move(-2, 1);
			break;

		case 3:
			move(-2, -1);
			break;

		case 4:
			move(2, 1);
			break;
		}
	}

	// halfway through a step the monster moves to the next tile
	private void move(int ax, int ay) {
		animX += ax;
		animY += ay;
		// After four frames the offset is half a tile, e.g. (8, 4) for facing 4. Negating it on
		// the tile change leaves the sprite in place, and the last four frames bring it back to
		// (0, 0).
		if (stepTimer == 5)
			if (canStepTo(facing) && (tileX + stepX != GameScreen.playerRow || tileY + stepY != GameScreen.playerCol)) {
				// The chaser's link value moves with it, so canStepTo and isFreeTile find it on
				// the new tile.
				GameBoard.cellLinks[tileX + stepX][tileY
						+ stepY] = GameBoard.cellLinks[tileX][tileY];
				GameBoard.cellLinks[tileX][tileY] = 0;
				// The byte cast means coordinates must stay within -128 to 127.
				tileX = (byte) (tileX + stepX);
				tileY = (byte) (tileY + stepY);
				animX = -animX;
				animY = -animY;
			} else {
				// Blocked, or the player stands there: stepTimer 1 falls to 0 in think, so the
				// walker replans next frame from state 0.
				stepTimer = 1;
				pauseCounter = 0;
				animX = 0;
				animY = 0;
				state = 0;
			}
	}

	/**
	 * Screen position is (dRow - dCol) × 16 and (dRow + dCol) × 8 from the player's screen point,
	 * plus the walking offset. The bar sits 10 px left and 35 px above and is 18 px wide at full
	 * health. At 35% it is 6 px and yellow; it turns red below 20% and is blue from 70%.
	 */
	public final void draw(Graphics g, int row, int col) {
		barX = (tileX - row) * 16 - (tileY - col) * 16
				+ GameScreen.board.playerScreenX() + animX - 10;
		barY = (tileX + tileY - row - col) * 8
				+ GameScreen.board.playerScreenY() + animY + 5;
		GameScreen.monsterSprites.drawMonster(g,(tileX - row) * 16 - (tileY - col) * 16+ GameScreen.board.playerScreenX() + animX, (tileX + tileY - row- col) * 8 + GameScreen.board.playerScreenY() + animY,kind, facing, state, stepTimer);
		g.setClip(0, 0, GameScreen.SCREEN_WIDTH, GameScreen.SCREEN_HEIGHT);
		g.setColor(0);
		g.drawRect(barX, barY - 40, 19, 4);
		if (healthPercent() < 20)
			barColor = 0xff0000;
		else if (healthPercent() < 70)
			barColor = 0xffff00;
		else
			barColor = 255;
		g.setColor(barColor);
		g.fillRect(barX + 1, barY - 39, 18 * healthPercent() / 100, 3);
	}

	/**
	 * Every kill adds one point; kinds above 4 also clear their board code and request a redraw.
	 */
	private void die(int row, int col) {
		GameBoard.cellLinks[row][col] = 0;
		GameScreen.player.addPoints(1);
		if (kind > 4) {
			GameBoard.cellCodes[row][col] = 0;
			GameBoard.needsRedraw = true;
		}
	}

	public int animX;
	public int animY;
	public int tileX;
	public int tileY;
	public int power;
	public int maxHealth;
	public int cooldown;
	public int kind;
	/**
	 * 0 idle, 1 walking, 2 shooting, 3 dying, 4 removal; think switches on it.
	 */
	public int state;
	/**
	 * Frame countdown for the current state; reaching 0 triggers the next decision.
	 */
	private int stepTimer;
	public byte moveDelay;
	/**
	 * 1 to 4 as in stepDx/stepDy; 0 while no direction has been chosen.
	 */
	private int facing;
	private int currentHealth;
	public int stepX;
	public int stepY;
	/**
	 * Pause frames left in the current walk.
	 */
	public byte pauseCounter;
	public int speed;
	public boolean awake;
	/**
	 * Gap limit used by scanColumn and scanRow.
	 */
	public int sightRange;
	public boolean pausing;
	public int targetX;
	public int targetY;
	public int bestDist;
	public int pathDir;
	public int lastPlayerX;
	public int lastPlayerY;
	public int barX;
	public int barY;
	public int barColor;
}
