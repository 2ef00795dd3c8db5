import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Stack;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class GameCanvas extends Canvas implements CommandListener
{
	public static long clockMillis;
	
	public static int elapsedTicks;
	
	public static int[] pendingArgs = new int[2];
	
	public static long frameTime = 0L;
	
	public static int[][] slotTable;
	
	public static int alarmIndex;
	
	public static boolean musicEnabled;
	
	public int[][] entities;
	
	public short[][] itemPos;
	
	public int[][] itemInfo;
	
	public short[][] itemSprites;
	
	public static short[] cachedSlots;
	
	public int focusIndex;
	
	public int[] keyStates;
	
	/** Scratch buffer for computed positions. */
	public static short[] fillTable;
	
	public int currentItem;
	
	public int[] currentCommand;
	
	public int menuState;
	
	public static int screenWidth;
	
	public static int screenHeight;
	
	public static int centerX;
	
	public static int centerY;
	
	public static GameCanvas instance2;
	
	public int flags;
	
	public int baseWidth;
	
	public int baseHeight;
	
	public static int currentCommandCode;
	
	public int pendingCount;
	
	public Image backBuffer;
	
	public Stack actionStack2;
	
	public boolean busy2;
	
	public byte lineIndex;
	
	public static int[] playerStats;
	
	public byte level;
	
	public byte mode;
	
	public boolean busy;
	
	public byte phase;
	
	public boolean introShown;
	
	public long blinkRate;
	
	public int hitCount;
	
	public long lastAutosave;
	
	public short[][] codes;
	
	public int[][] masks;
	
	public static int inputLock;
	
	public boolean finished;
	
	public String[] labels;
	
	public String[] descriptions2;
	
	public int[][] itemStates;
	
	public Vector leftDecks;
	
	public int[] menuItems;
	
	public int comboCount;
	
	public boolean enabled;
	
	public int loadIndex;
	
	public boolean active;
	
	public int[] dialogParams;
	
	public Vector dialogLines2;
	
	public Vector detailNames;
	
	public int[] menuItems2;
	
	public byte currentPage;
	
	public Vector activeEvents;
	
	public long lastEventTime;
	
	public int eventCount;
	
	public int[][] recordTable;
	
	public int activeUnit;
	
	public int[][] bonusTable;
	
	public boolean canBuy;
	
	public int cachedTime;
	
	public int cachedId;
	
	public short[][] entryTable;
	
	public short[] costs;
	
	public short[] nameIds;
	
	public String[] names;
	
	public short[] counts;
	
	public short[][] levelData;
	
	public static int activeTab;
	
	public static int resultTab;
	
	public Vector dialogLines;
	
	public int dialogMode;
	
	public Vector footerLines;
	
	public static short[][][] animFrames;
	
	public static String[][] sequenceNames;
	
	public int viewMode;
	
	public int categoryIndex;
	
	public int[] order;
	
	public Vector events;
	
	public int[] keyMap;
	
	public int bonusLevel;
	
	public int queueKind;
	
	public Object pendingPayload;
	
	public static boolean alerted;
	
	public final void openDialog(int index)
	{
		active = true;
		dialogLines2 = HollywoodStar.wrapText(descriptions2[((Integer)detailNames.elementAt(index)).intValue()], 3, 158);
		dialogParams = new int[18];
		dialogParams[0] = dialogLines2.size();
		dialogParams[1] = 3;
		dialogParams[2] = 46;
		dialogParams[3] = 158;
		dialogParams[4] = 161;
		dialogParams[5] = 162;
		dialogParams[6] = 46;
		dialogParams[7] = 3;
		dialogParams[8] = 161;
		dialogParams[9] = TimedEvent.getLineHeight();
		dialogParams[10] = 7109779;
		dialogParams[11] = 13031401;
		dialogParams[12] = 1;
		initDialogState(dialogParams);
	}
	
	public final void refreshToggleIcons()
	{
		for (int i = 0; i < codes[10].length; i++)
		{
			switch (codes[10][i])
			{
				case 21:
				case 22:
				{
					codes[10][i] = (short) (musicEnabled ? 21: 22);
					
					break;
				}
			}
		}
	}
	
	public final void updateTick(int tick)
	{
		if (inputLock == 0)
		{
			advanceTimers(tick);
		}
		if (!finished && inputLock == 0 && !hasBlockingScreen() && (0x20 & currentCommandCode) != 0)
		{
			refreshNodes(tick);
		}
		if (!hasBlockingScreen() && (flags & 0x80000) == 0)
		{
			updateAnims(tick);
		}
		if ((inputLock == 0) && ((0x20 & currentCommandCode) != 0) && (!hasBlockingScreen()) && ((finished) || (((!HollywoodStar.isKeyDown(-6)) || (pendingArgs[0] != -1)) && (!HollywoodStar.isKeyDown(-8)))) && ((HollywoodStar.isKeyDown(-7)) || (canAutoPlay())))
		{
			pushAction2(2, new Object[0]);
			if (enabled)
			{
				enabled = false;
				pushAction2(17, new Object[]
				{
					new int[]
					{
						83, 82, 6, 6, 3, -1
					}
				});
			}
		}
		if (!finished) {}
	}
	
	public final int peekFrameId()
	{
		if (actionStack2.empty())
		{
			return -1;
		}
		return (Integer)((Object[])actionStack2.peek())[0];
	}
	
	public final int drawMessageBox(Graphics graphics, String text)
	{
		graphics.setColor(7578054);
		graphics.fillRect(0, 0, 176, 220);
		if (text == null)
		{
			return 0;
		}
		Vector lines = HollywoodStar.wrapText(text, 1, 176);
		graphics.setColor(6908847);
		int height = lines.size() * TimedEvent.getLineHeight();
		if (height < 17)
		{
			height = 17;
		}
		graphics.fillRect(0, 0, 176, height);
		HollywoodStar.drawLines(graphics, lines, 1, 88, 0, 17, 16437931);
		return height;
	}
	
	public final void cacheTime(TimedEvent event)
	{
		if (canBuy)
		{
			return;
		}
		cachedTime = HollywoodStar.toSeconds(HollywoodStar.currentTime);
		cachedId = event.dataIndex;
	}
	
	/** Whether another type-3 event for the same slot starts close to this one. */
	public final boolean hasOverlap(TimedEvent event)
	{
		if (3 != event.type)
		{
			return false;
		}
		if (2 != getCostRow(event.targetIndex)[1])
		{
			return false;
		}
		int slot = getTargetSlot(event.targetIndex);
		for (int i = 0; i < activeEvents.size(); i++)
		{
			TimedEvent other = (TimedEvent)activeEvents.elementAt(i);
			if (other != event && other.type == 3 && slot == getTargetSlot(other.targetIndex))
			{
				int t1 = HollywoodStar.toSeconds(other.startTime);
				int t2 = HollywoodStar.toSeconds(event.startTime);
				int t3 = t1;
				if (t2 < t3)
				{
					int t4 = t3;
					t3 = t2;
					t2 = t4;
				}
				if ((t2 - t3 > 86400 ? 0: t2 - t3 / 86400 * 86400 > 86400 ? 0: 1) != 0)
				{
					return true;
				}
			}
		}
		return false;
	}
	
	public final boolean hasFlag2(int index, int flag)
	{
		if (- 1 == flag)
		{
			return true;
		}
		if ((entities[index][1] & flag) == 0)
		{
			return false;
		}
		return true;
	}
	
	public final void resetGame()
	{
		HollywoodStar.resetKeys();
		frameTime = 0L;
		clockMillis = 0L;
		elapsedTicks = 0;
		flags = 0;
		baseWidth = screenWidth;
		baseHeight = screenHeight;
		clearState();
		HollywoodStar.lastTime = 0L;
		HollywoodStar.accumulatedTime = 0L;
		HollywoodStar.timeReset = true;
		resetSelection2();
		finished = false;
	}
	
	public final void showTravelInfo(TimedEvent event, boolean wide)
	{
		int[] row = recordTable[event.extra];
		if (wide)
		{
			pushAction2(12, new Object[]
			{
				new Integer(1), HollywoodStar.format(HollywoodStar.getString(101), new Object[]
				{
					labels[event.dataIndex]
				})
				, new String[]
				{
					HollywoodStar.getString(92), HollywoodStar.getString(91)
				}
				, new int[]
				{
					itemStates[event.dataIndex][2], playerStats[2]
				}
				, new int[]
				{
					adjustedValue(event.dataIndex, 2, row[2]) - itemStates[event.dataIndex][2], clampValue(row[1]) - playerStats[2]
				}
				, new int[]
				{
					event.dataIndex, row[2], row[1]
				}
			});
		} else {
			pushAction2(12, new Object[]
			{
				new Integer(1), HollywoodStar.format(HollywoodStar.getString(100), new Object[]
				{
					labels[event.dataIndex]
				})
				, new String[]
				{
					HollywoodStar.getString(92)
				}
				, new int[]
				{
					itemStates[event.dataIndex][2]
				}
				, new int[]
				{
					adjustedValue(event.dataIndex, 2, - row[3]) - itemStates[event.dataIndex][2]
				}
				, new int[]
				{
					event.dataIndex, -row[3]
				}
			});
		}
		if (- 1 != activeUnit)
		{
			entities[activeUnit][1] |= 0x1000;
			loadStageData();
			focusIndex = 0;
		}
	}
	
	public final void updateHold()
	{
		if (0L == blinkRate)
		{
			blinkRate = clockMillis;
		} else if (clockMillis - blinkRate >= 30L) {
			if (clockMillis - blinkRate >= 30L)
			{
				blinkRate = clockMillis;
				hitCount = randomInt(4) - 2;
			}
		}
		if (clockMillis - lastAutosave >= 1500L)
		{
			lastAutosave = clockMillis;
			TimedEvent.playSound(0);
		}
	}
	
	public final void refreshItems()
	{
		stopActions();
	}
	
	public final void clearHold()
	{
		if (0L != blinkRate)
		{
			blinkRate = 0L;
			lastAutosave = 0L;
			hitCount = 0;
		}
	}
	
	public final void drawFooterBar(Graphics graphics)
	{
		graphics.setColor(6908847);
		graphics.fillRect(0, 206, 176, 13);
	}
	
	public final void reloadState(boolean keep)
	{
		advanceTime(1000);
		if (! keep)
		{
			finishLoad();
		}
	}
	
	public final void moveItem(int index)
	{
		short[] row = getCostRow(index);
		setSlot(index, 3 + (2 - row[1]) + row[3] + bonusLevel);
	}
	
	public final String itemLabel(int index)
	{
		int slot = getTargetSlot(index);
		if (counts[slot] > 0)
		{
			return new StringBuffer().append(names[slot]).append(" ").append(counts[slot] + 1).toString();
		}
		return names[slot];
	}
	
	public final boolean hasInfo(int index)
	{
		if (!hasFlag(index, 40) && 7 != entities[index][0])
		{
			return false;
		}
		return true;
	}
	
	public final int itemValue(int index)
	{
		int[] row = entities[index];
		if (row[4] != 0)
		{
			return row[4];
		}
		return row[2];
	}
	
	public final void setItemValue2(int index, int value)
	{
		int[] row = entities[index];
		if (value != row[2])
		{
			row[2] = value;
		}
	}
	
	public final void loadSaveRecord()
	{
		try
		{
			RecordStore store = RecordStore.openRecordStore("hwssm", false);
			if (store == null)
			{
				return;
			}
			Object o = null;
			byte[] record = store.getRecord(store.getNextRecordID() - 1);
			store.closeRecordStore();
			if (record == null)
			{
				return;
			}
			DataInputStream stream = new DataInputStream(new ByteArrayInputStream(record));
			if (23 == stream.readByte())
			{
				readFlags(stream);
				readState(stream);
			}
			stream.close();
			System.gc();
			return;
		}
		catch (Exception e)
		{
			return;
		}
	}
	
	public final void setState(int viewMode)
	{
		switch (viewMode)
		{
			case 0:
			{
				menuState = 0;
				break;
			}
			case 1:
			{
				setCommand(animFrames.length + 1, categoryIndex);
				break;
			}
			case 2:
			{
				setCommand(sequenceNames[categoryIndex].length + 1, order[categoryIndex]);
				break;
			}
		}
		this.viewMode = viewMode;
	}
	
	public final int getLevel()
	{
		return level;
	}
	
	public final boolean isSpecial(int index)
	{
		return hasFlag2(index, 32768);
	}
	
	public final void clearSlotCounts()
	{
		for (int i = 0; i < itemStates.length; i++)
		{
			itemStates[i][4] = 0;
		}
	}
	
	public final void setupMenu()
	{
		HollywoodStar.retainImage(9);
		HollywoodStar.loadWithProgress(false, 0, 0);
		phase = 2;
		menuItems2[0] = codes[9].length;
		menuItems2[1] = 87;
		menuItems2[2] = 171;
		menuItems2[3] = 63;
		menuItems2[4] = 113;
		menuItems2[5] = 0;
		menuItems2[6] = 0;
		menuItems2[7] = 0;
		menuItems2[8] = 0;
		menuItems2[9] = TimedEvent.getLineHeight();
		menuItems2[10] = 0;
		menuItems2[11] = 0;
		menuItems2[12] = 4;
		initDialogState(menuItems2);
		if (! busy)
		{
			masks[9][1] &= ~0x20;
			masks[9][1] |= 1;
			menuItems2[13] = 1;
		} else {
			masks[9][1] |= 0x20;
			masks[9][1] &= ~1;
		}
		if (! introShown)
		{
			setMusic(false);
			pushAction2(4, new Object[]
			{
				new Integer(6)
			});
			introShown = true;
		}
	}
	
	public final void readRowData(DataInputStream stream) throws IOException
	{
		levelData = new short[stream.readShort()][5];
		for (int i = 0; i < levelData.length; i++)
		{
			levelData[i][0] = (short)stream.readInt();
			levelData[i][1] = (short)stream.readUnsignedByte();
			levelData[i][2] = (short)stream.readUnsignedByte();
			levelData[i][3] = (short)stream.readInt();
		}
	}
	
	public final boolean canAfford(int index)
	{
		if (playerStats[4] < animFrames[categoryIndex][index][4])
		{
			return false;
		}
		return true;
	}
	
	public final void resetSelection2()
	{
		alarmIndex = 0;
		setSelection(- 1, -1);
	}
	
	public final void writeSlots(DataOutputStream stream) throws IOException
	{
		for (int i = 0; i < itemStates.length; i++)
		{
			stream.writeByte((byte)itemStates[i][2]);
			stream.writeByte((byte)(itemStates[i][1] | itemStates[i][4] << 4));
			stream.writeInt(itemStates[i][3]);
		}
	}
	
	public final void refreshAll()
	{
		resetRecords();
		clearLists();
		saveGame();
		advanceQueue();
		pushAction2(1, new Object[]
		{
			new Integer(1), new Integer(0)
		});
	}
	
	public final boolean slotHasFlag(int index, int flag)
	{
		if ((itemStates[index][4] & flag) == 0)
		{
			return false;
		}
		return true;
	}
	
	public final void onIdle2()
	{
		
	}
	
	public final void restartAll()
	{
		popState();
		TimedEvent.releasePlayer();
	}
	
	public final void resetToTitle()
	{
		HollywoodStar.releaseImage(9);
		System.gc();
		HollywoodStar.retainImage(4);
		HollywoodStar.loadWithProgress(false, 0, 0);
		popState();
	}
	
	public final int resolveChoice(int index, int value)
	{
		if (value != 0)
		{
			return value;
		}
		int count = 0;
		int bit = 0;
		do
		{
			if ((getCostRow(index)[4] & 1 << bit) != 0)
			{
				count++;
			}
		} while (++bit < 31);
		if (count == 0)
		{
			return value;
		}
		int pick = randomInt(count);
		int bit2 = 0;
		do
		{
			if ((getCostRow(index)[4] & 1 << bit2) != 0)
			{
				if (pick == 0)
				{
					return bit2;
				}
				pick--;
			}
		} while (++bit2 < 31);
		return value;
	}
	
	public final void shutdown()
	{
		stopActions();
		releaseImages();
		HollywoodStar.frameDelay = 90L;
		HollywoodStar.releaseAllImages();
		backBuffer = null;
	}
	
	public final void releaseImages()
	{
		
	}
	
	public final void drawItemSprite(int index, Graphics graphics)
	{
		if (itemSprites[index] == null)
		{
			return;
		}
		int[] info = entities[index];
		computePos(index, fillTable);
		short[] sprites = itemSprites[index];
		if (sprites.length == 0)
		{
			return;
		}
		short sprite = sprites[info[6] * sprites.length / info[7]];
		if ((HollywoodStar.imageCounts[sprite >> 8] > 0 ? 1: 0) != 0)
		{
			HollywoodStar.drawComposite(graphics, sprite, fillTable[0], fillTable[1]);
		}
	}
	
	public final void drawSplash(Graphics graphics)
	{
		if (phase > 1)
		{
			phase--;
		}
		graphics.setColor(5870005);
		graphics.fillRect(0, 0, 176, 220);
		HollywoodStar.drawComposite(graphics, 2309, 88, 110);
		if (isMenuOpen())
		{
			paintNodeList(getPath(), null, graphics);
		} else {
			paintNodeList(menuItems2, masks[9], graphics);
		}
	}
	
	public final void onResult(Object result)
	{
		popState();
		if (8 == ((int[])((Object[])result)[0])[2])
		{
			clearSelection();
		}
	}
	
	public final void drawStatBars(Graphics graphics)
	{
		for (int i = 0; i < menuItems.length; i += 2)
		{
			int y = 18 + 20 * (i >> 1) + 1;
			HollywoodStar.drawAlignedString(graphics, HollywoodStar.getString(menuItems[i + 1]), 3, 4, y, 20, 0);
			HollywoodStar.drawAlignedString(graphics, Integer.toString(playerStats[menuItems[i]]), 3, 173, y, 24, 0);
			drawProgressBar(graphics, 4, y + 13, 168, 4, 168 * playerStats[menuItems[i]] / 100, 16765440, 5596781);
		}
	}
	
	public final void loadAll() throws IOException
	{
		slotTable = new int[10][2];
		slotTable[0][0] = -1;
		slotTable[0][1] = -1;
		HollywoodStar.loadFrames(((Object)this).getClass().getResourceAsStream("/idx.all"));
		instance2 = this;
		System.gc();
		setVolume(0);
		HollywoodStar.retainImage(9);
		HollywoodStar.retainImage(8);
		HollywoodStar.retainImage(7);
		HollywoodStar.retainImage(10);
		HollywoodStar.loadWithProgress(true, 0, 50);
		System.gc();
		TimedEvent.initFont();
		System.gc();
		TimedEvent.loadSounds();
		HollywoodStar.loadStrings();
		DataInputStream stream = new DataInputStream(((Object)this).getClass().getResourceAsStream("/bin.all"));
		setVolume(60);
		readTileData(stream);
		readSlotData(stream);
		setVolume(70);
		loadRewards(stream);
		setVolume(71);
		System.gc();
		loadFlags(stream);
		setVolume(72);
		setVolume(73);
		HollywoodStar.readEvents(stream);
		setVolume(80);
		System.gc();
		loadNames(stream);
		setVolume(81);
		setVolume(82);
		readEventTables(stream);
		setVolume(83);
		System.gc();
		loadState(stream);
		setVolume(84);
		setVolume(85);
		readNames(stream);
		loadTypes(stream);
		setVolume(86);
		System.gc();
		loadUnits(stream);
		readRowData(stream);
		setVolume(90);
		System.gc();
		stream.close();
		setVolume(100);
		resetRecords();
		clearLists();
		loadSaveRecord();
		clockMillis = currentTimeMillis();
		HollywoodStar.resetKeys();
		while (!isTimeElapsed(currentTimeMillis() - clockMillis)) {}
		HollywoodStar.releaseImage(8);
		HollywoodStar.releaseImage(7);
	}
	
	public final boolean hasBlockingFrame()
	{
		if (busy2)
		{
			return false;
		}
		for (int i = 0; i < actionStack2.size(); i++)
		{
			if ((((Integer)((Object[])actionStack2.elementAt(i))[1]).intValue() & 1) != 0)
			{
				return true;
			}
		}
		return false;
	}
	
	public final void readOptionalSection(DataInputStream stream) throws IOException
	{
		
	}
	
	/** Resets the scroll state of a list layout. */
	public final void initDialogState(int[] params)
	{
		params[13] = 0;
		params[15] = 0;
		params[17] = params[0];
		params[16] = params[4] / params[9];
	}
	
	public final void drawTabs(Graphics graphics)
	{
		graphics.setColor(13624240);
		graphics.fillRect(0, 0, screenWidth, screenHeight);
		HollywoodStar.drawComposite(graphics, 1280, 88, 110);
		for (byte tab = 0; tab < 4; tab++)
		{
			int x, y, w;
			switch (tab)
			{
				case 1:
				{
					x = 44;
					y = 148;
					w = 250;
					break;
				}
				case 2:
				{
					x = 53;
					y = 102;
					w = 252;
					break;
				}
				case 3:
				{
					x = 120;
					y = 109;
					w = 254;
					break;
				}
				default:
				{
					x = 127;
					y = 153;
					w = 248;
				}
			}
			String text = HollywoodStar.getString(w);
			int width = TimedEvent.getStringWidth(text) + 4;
			int left = x - width / 2;
			y -= 17;
			drawFramedRect(graphics, tab == currentPage ? 16711680: 16777215, tab == currentPage ? 13309696: 16745992, left, y, width, 17);
			HollywoodStar.drawAlignedString(graphics, text, 3, left + 2, y + 2, 20, 0);
		}
	}
		
	public final void readTimedEvents(DataInputStream stream) throws IOException
	{
		short count = stream.readShort();
		bonusTable = new int[count][3];
		for (int i = 0; i < count; i++)
		{
			bonusTable[i][0] = HollywoodStar.toSeconds(stream.readLong());
			bonusTable[i][1] = stream.readInt();
			bonusTable[i][2] = stream.readInt();
		}
	}
	
	public final void readNames(DataInputStream stream) throws IOException
	{
		short count = stream.readShort();
		nameIds = new short[count];
		names = new String[count];
		for (int i = 0; i < count; i++)
		{
			nameIds[i] = (short)stream.readInt();
			names[i] = HollywoodStar.getString(stream.readInt());
		}
		entryTable = new short[stream.readShort()][14];
		costs = new short[entryTable.length];
		for (int i = 0; i < entryTable.length; i++)
		{
			short[] row = entryTable[i];
			row[0] = (short)stream.readUnsignedByte();
			row[1] = (short)stream.readInt();
			row[2] = (short)stream.readInt();
			row[3] = (short)stream.readInt();
			row[4] = (short)stream.readInt();
			row[5] = (short)stream.readInt();
			row[6] = (short)stream.readUnsignedByte();
			row[7] = (short)stream.readUnsignedByte();
			row[8] = (short)stream.readUnsignedByte();
			row[9] = (short)stream.readUnsignedByte();
			row[10] = (short)stream.readByte();
			row[11] = (short)stream.readByte();
			row[12] = (short)stream.readByte();
			row[13] = stream.readShort();
		}
	}
	
	public final void drawTitlePanel(Graphics graphics)
	{
		graphics.setColor(7578054);
		graphics.fillRect(0, 0, 176, 220);
		graphics.setColor(6908847);
		graphics.fillRect(0, 34, 176, 195);
		drawFramedRect(graphics, 16777215, 11601179, 1, 2, 173, 17);
		HollywoodStar.drawAlignedString(graphics, HollywoodStar.getString(35), 2, 87, 10, 3, 16773945);
		HollywoodStar.drawAlignedString(graphics, HollywoodStar.getString(resultTab == dialogMode ? 164: 162), 2, 87, 25, 3, 16773945);
		if (activeTab == dialogMode)
		{
			int[] indexes =
			{
				3, 1, 2
			};
			int[] labelIds =
			{
				69, 67, 91
			};
			for (int i = 0; i < indexes.length; i++)
			{
				HollywoodStar.drawAlignedString(graphics, HollywoodStar.getString(labelIds[i]), 3, 1, 38 + 13 * i, 20, 16777215);
				HollywoodStar.drawAlignedString(graphics, "" + playerStats[indexes[i]], 3, 174, 38 + 13 * i, 24, 16777215);
			}
			return;
		}
		for (int i = 0; i < dialogLines.size(); i++)
		{
			HollywoodStar.drawAlignedString(graphics, (String)dialogLines.elementAt(i), 3, 87, 38 + i * TimedEvent.getLineHeight(), 17, 0);
		}
	}
	
	public final void drawCreditsList(Graphics graphics)
	{
		drawMessageBox(graphics, HollywoodStar.getString(30));
		drawFramedRect(graphics, 16777215, 9133737, 16, 11, 159, 184);
		paintNodeList(menuItems2, graphics);
		HollywoodStar.drawComposite(graphics, 2307, 7, 36);
		for (int i = 0; i < footerLines.size(); i++)
		{
			HollywoodStar.drawAlignedString(graphics, (String)footerLines.elementAt(i), 3, 94, 180 + i * TimedEvent.getLineHeight(), 17, 16777215);
		}
	}
	
	public final void applyPending()
	{
		switch (queueKind)
		{
			case 0:
			{
				short[][] payload = (short[][])pendingPayload;
				for (int i = 0; i < payload.length; i++)
				{
					short index = payload[i][0];
					playerStats[index] += payload[i][1];
				}
				break;
			}
			case 1:
			{
				applyState(pendingPayload);
				break;
			}
		}
		if (alerted)
		{
			pushAction2(7, null);
			alerted = false;
		}
	}

	public final void computePos(int index, short[] pos)
	{
		pos[0] = (short)(centerX + itemPos[index][0]);
		pos[1] = (short)(centerY + itemPos[index][1]);
	}

	public final void setPos(int index, short[] pos)
	{
		setPos(index, pos[0], pos[1]);
	}

	public final void setPos(int index, short x, short y)
	{
		itemPos[index][0] = x;
		itemPos[index][1] = y;
	}
	
	public final void drawStatusPanel(Graphics graphics)
	{
		drawFramedRect(graphics, 16777215, 4042280, -1, 202, 178, 19);
		HollywoodStar.drawAlignedString(graphics, hasInfo(currentItem) ? labels[entities[currentItem][8]]: HollywoodStar.getString(itemInfo[currentItem][2]), 3, 1, 205, 20, 16777215);
		if (!hasFlag(currentItem, 4))
		{
			return;
		}
		int minutes = itemInfo[currentItem][7] / 60000;
		if (14 == currentCommand[0])
		{
			minutes = (int)(timeUntilNext() / 1000L / 60L);
		}
		int rate = computeRate();
		if (rate != 0 || minutes != 0)
		{
			HollywoodStar.drawAlignedString(graphics, "" + minutes / 60 / 10 + minutes / 60 % 10 + ":" + minutes % 60 / 10 + minutes % 60 % 10, 3, 90, 205, 20, 0);
			HollywoodStar.drawAlignedString(graphics, "$" + rate / 100 + rate % 100 / 10 + rate % 10, 3, 174, 205, 24, 0);
		}
	}
	
	public final void setViewMode(byte mode)
	{
		byte oldMode = this.mode;
		this.mode = mode;
		advanceQueue();
	}
	
	public final boolean isBattleMode(int index)
	{
		if (3 != index && 4 != index)
		{
			return false;
		}
		return true;
	}
}
