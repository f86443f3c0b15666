/**
 * Runs scripted quests from three tables of 4-byte records. Quest records are per 1-based id, and
 * their bytes 1 to 3 are the flags read by isAvailable, isVisible and isCompletable. Condition
 * records hold quest id, type, level and parameter; result records hold quest id, result type and
 * two arguments. tryStartQuest finds a matching quest and lines up its results, then each
 * advanceQuest call runs one result until the list is spent and scriptRunning is cleared.
 * applyResults replays the board edits of quests whose byte 2 is set.
 */
public final class QuestManager {

	public QuestManager(GameScreen gamescreen) {
		game = gamescreen;
	}

	// every table is stored as records of 4 bytes
	public final void loadData() {
		// The record count comes from readResourceVersion, and the records are read starting at
		// offset 2.
		questCount = GameScreen.resourceUtil.readResourceVersion("/quests.tgm");
		questData = new byte[questCount * 4];
		GameScreen.resourceUtil.readResourceBytes("/quests.tgm", 2,questData.length, questData);
		conditionCount = GameScreen.resourceUtil.readResourceVersion("/qConditions.tgm");
		conditionData = new byte[conditionCount * 4];
		GameScreen.resourceUtil.readResourceBytes("/qConditions.tgm", 2,conditionData.length, conditionData);
		resultCount = GameScreen.resourceUtil.readResourceVersion("/qResults.tgm");
		resultData = new byte[resultCount * 4];
		GameScreen.resourceUtil.readResourceBytes("/qResults.tgm", 2,resultData.length, resultData);
	}

	/**
	 * Re-runs only result types 1 and 2, the board cell edits, with isUpdate true so no frame wait
	 * happens.
	 */
	public final void applyResults() {
		for (int i = 0; i < resultCount; i++)
			if (isVisible(resultData[i * 4])
					&& (resultData[i * 4 + 1] == 1 || resultData[i * 4 + 1] == 2)) {
				System.out.println("  ok");
				System.out.println(" " + resultData[i * 4 + 1] + "  "+ resultData[i * 4 + 2] + "  "+ resultData[i * 4 + 3]);
				executeResult(resultData[i * 4], resultData[i * 4 + 1],
						resultData[i * 4 + 2], resultData[i * 4 + 3], true);
			}
	}


	public final boolean tryStartQuest(int level, int markId, int condType) {
		int i = findQuestId(level, markId, condType);
		// | binds tighter than &&, so this reads: found, available, and either byte 2 clear or
		// repeatable.
		if (i != 0 && isAvailable(i) && !isVisible(i) | isCompletable(i)) {
			startQuest(i);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * scriptRunning stays true until advanceQuest has run the last result.
	 */
	private void startQuest(int id) {
		// Two passes: count this quest's result records, then store their indexes in file order,
		// e.g. records 5, 9 and 12 give {5, 9, 12}.
		GameScreen.scriptRunning = true;
		currentQuestId = id;
		int j = 0;
		for (int i = 0; i < resultCount; i++)
			if (resultData[i * 4] == currentQuestId) {
				j++;
			}

		activeResults = new int[j];
		int k = 0;
		for (int l = 0; l < resultCount; l++)
			if (resultData[l * 4] == currentQuestId) {
				activeResults[k] = l;
				k++;
			}

		resultCursor = 0;
	}

	/**
	 * Each call runs the next stored result with the id passed in; with three results the fourth
	 * call ends the script. A non-repeatable quest then gets byte 1 cleared and byte 2 set, so
	 * tryStartQuest won't start it again. startQuest must have run first or activeResults is null.
	 */
	public final void advanceQuest(int id) {
		if (resultCursor == activeResults.length) {
			GameScreen.scriptRunning = false;
			if (!isCompletable(id)) {
				setStatusFlag(id, (byte) 0);
				setDoneFlag(id, (byte) 1);
			}
			return;
		}
		int index = activeResults[resultCursor];
		executeResult(id, resultData[index * 4 + 1],
				resultData[index * 4 + 2], resultData[index * 4 + 3], false);
		resultCursor++;
	}

	/**
	 * Returns the first quest whose condition record matches type, level and byte 3, is available
	 * and passes every type 0 condition; 0 when none matches.
	 */
	private int findQuestId(int level, int markId, int condType) {
		for (int i = 0; i < conditionCount; i++) {
			if (conditionData[i * 4 + 1] != condType
					|| conditionData[i * 4 + 2] != level
					|| conditionData[i * 4 + 3] != markId
					|| !isAvailable(conditionData[i * 4])
					|| !allConditionsMet(conditionData[i * 4]))
				continue;
			return conditionData[i * 4];
		}

		return 0;
	}

	/**
	 * Ids come from signed table bytes, so negatives map to 128 to 255; id * 4 - 3 is byte 1 of
	 * record id - 1.
	 */
	private static boolean isAvailable(int id) {
		return id != 0
				&& questData[(id >= 0 ? id : id + 256) * 4 - 3] != 0;
	}

	private static boolean isCompletable(int id) {
		return id != 0
				&& questData[(id >= 0 ? id : id + 256) * 4 - 1] != 0;
	}

	private static boolean isVisible(int id) {
		return id != 0
				&& questData[(id >= 0 ? id : id + 256) * 4 - 2] != 0;
	}

	/**
	 * Only type 0 records are tested here; type 1 records are checked by hasMarkerCondition.
	 */
	private boolean allConditionsMet(int id) {
		for (int i = 0; i < conditionCount; i++)
			if (conditionData[4 * i] == id
					&& conditionData[4 * i + 1] == 0
					&& !checkCondition(conditionData[4 * i + 1],
							conditionData[4 * i + 3]))
				return false;

		return true;
	}

	/**
	 * True when the quest has a type 1 condition for the given 1-based level.
	 */
	private static boolean hasMarkerCondition(int id, int level) {
		for (int j = 0; j < conditionCount; j++)
			if (conditionData[4 * j] == id
					&& conditionData[4 * j + 1] == 1
					&& conditionData[4 * j + 2] == level)
				return true;

		return false;
	}

	/**
	 * Type 0: the grenades must be at least the parameter.
	 */
	private static boolean checkCondition(int type, int amount) {
		switch (type) {
		case 0:
			if (GameScreen.shotManager.grenades >= amount)
				return true;
			break;
		}
		return false;
	}

	/**
	 * num1 and num2 are signed bytes from the table. isUpdate true skips waitFrame, so replays
	 * from applyResults don't pause.
	 */
	private void executeResult(int id, int index, byte num1, byte num2,
			boolean isUpdate) {
		System.out.println("id :" + id + " index:" + index + " num1:" + num1
				+ " num2:" + num2 + " isUpdate:" + isUpdate);
		switch (index) {
		case 1:
			// Levels here are 1-based. item_xy_table entries are 3 bytes and 1-based, and bytes 1 and
			// 2 give the cell's row and column: num2 = 2 reads item_xy_table[4] and [5].
			if (GameScreen.level == num1 - 1) {
				GameBoard.cellCodes[GameScreen.item_xy_table[(num2 - 1) * 3 + 1]][GameScreen.item_xy_table[(num2 - 1) * 3 + 2]] = 0;
				GameBoard.needsRedraw = true;
				if (!isUpdate)
					game.waitFrame();
			}
			break;

		case 2:
			// Condition levels are 1-based, like num1 in case 1.
			if (hasMarkerCondition(id, GameScreen.level + 1)) {
				GameBoard.cellCodes[GameScreen.item_xy_table[(num1 - 1) * 3 + 1]][GameScreen.item_xy_table[(num1 - 1) * 3 + 2]] = num2;
				GameBoard.needsRedraw = true;
				if (!isUpdate)
					game.waitFrame();
			}
			break;

		case 3:
			// num1 becomes the held item; 0 clears it without a popup.
			GameScreen.heldItem = num1;
			if (num1 > 0)
				game.showPopup((new StringBuffer()).append("得到 ")
						.append(GameScreen.questData.itemNames[num1 - 1])
						.toString());
			break;

		case 4:
			// Shows the description for a held item from 2 to 12, then clears the held item either
			// way.
			if (GameScreen.heldItem >= 2 && GameScreen.heldItem <= 12)
				game.showPopup(
						GameScreen.questData.questDescriptions[GameScreen.questData.questItemIndex[GameScreen.heldItem - 1]]);
			GameScreen.heldItem = 0;
			break;

		case 5:
			GameScreen.player.scrollTo(num1, num2);
			break;

		case 6:
			game.refillType = num1;
			break;

		case 7:
			if (num1 != 0)
				setStatusFlag(num1, num2);
			break;

		case 8:
			game.selectItem(num1 - 1);
			break;

		case 9:
			game.showPopup(GameScreen.questData.doorMessages[num1 - 1]);
			break;

		case 10:
			// num1 is a 1-based level as in case 1, and num2 becomes the start point.
			GameScreen.startPoint = num2;
			GameScreen.level = num1 - 1;
			game.actionTimer = 0;
			game.clearActions();
			GameScreen.sceneId = 5;
			break;

		case 11:
			GameScreen.board.releaseImages();
			game.menuScreen.startEnding();
			break;

		case 12:
			GameScene.direction = num1;
			game.sleepFrame(300);
			System.out.println((new StringBuffer()).append("face==")
					.append(num1).toString());
			break;

		case 13:
			setDoneFlag(num1, num2);
			break;

		case 14:
			GameScreen.player.restoreEnergy();
			break;
		case 15:
			// Spends num2 grenades, the counterpart of the type 0 grenade condition.
			GameScreen.shotManager.grenades -= num2;
			game.showPopup(GameScreen.questData.questDescriptions[GameScreen.questData.questItemIndex[12]]);
			break;
		}
	}

	/**
	 * Writes byte 1, the flag isAvailable reads, after mapping a byte id to 0 to 255.
	 */
	private static void setStatusFlag(int id, byte status) {
		if (id < 0)
			id += 256;
		questData[(id - 1) * 4 + 1] = status;
	}

	/**
	 * Writes byte 2, the flag isVisible reads.
	 */
	private static void setDoneFlag(int id, byte done) {
		if (id < 0)
			id += 256;
		questData[(id - 1) * 4 + 2] = done;
	}

	public static byte[] questData;
	public static byte[] conditionData;
	public static byte[] resultData;
	public static int questCount;
	public static int conditionCount;
	public static int resultCount;
	/**
	 * Index into activeResults of the next result advanceQuest runs.
	 */
	public static int resultCursor = 0;
	public static int currentQuestId = 0;
	public int activeResults[];
	public GameScreen game;
}
