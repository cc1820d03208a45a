/*
 * Builds one map from GameEngine.instance.textStream: a header of tile image names, animated-tile
 * tables, map size, an encounter table and default music, then a collision grid and three tiled
 * layers, then a stream of opcode records that assemble entries, triggers and nested command
 * lists. loadScript parses the same opcode language from a standalone resource into a single
 * EventTrigger. The constructor reads the stream strictly in that order and closes it, so the
 * header must be parsed before loadLayers and readObjects run. Static methods drive one shared
 * music player and one sound player, and currentMusicPath lets playSound resume music afterwards.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import current.ItemLookup;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.TiledLayer;
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class MapLoader {
	public int width;

	public int height;

	public int pixelWidth;

	public int pixelHeight;

	private String[] imageNames;

	/**
	 * Entry objects in stream order, appended each time opcode 101 closes the entry opened by
	 * opcode 100.
	 */
	public Vector entries = new Vector();

	/**
	 * Indexed [y][x], one byte per tile, filled from the stream by loadLayers.
	 */
	public byte[][] collisionGrid;

	/**
	 * Allocated to the map size by loadLayers and not filled here, so every cell starts at zero.
	 */
	public byte[][] flagGrid;

	/**
	 * One row per animated tile; only the first five of the seven bytes are read from the stream,
	 * the last two stay zero, and loadLayers passes byte 0 as the animated tile's starting static
	 * tile.
	 */
	public byte[][] groundAnimTiles;

	public byte[][] wallAnimTiles;

	public byte[][] decorAnimTiles;

	public Vector groundActors = new Vector();

	public Vector wallActors = new Vector();

	public Vector decorActors = new Vector();

	/**
	 * Parallel with encounterCounts and encounterSwitches: index j of all three comes from the
	 * same stream triple. All three stay null when the map has no encounter entries.
	 */
	int[] encounterEnemyIds;

	int[] encounterCounts;

	int[] encounterSwitches;

	/**
	 * Read only when the encounter table is non-empty; otherwise this and encounterStepRange stay
	 * 0.
	 */
	int encounterSteps;

	int encounterStepRange;

	/**
	 * Static, so one music player is shared by every map; null means no music player is loaded.
	 */
	public static Player musicPlayer;

	static Player soundPlayer;

	/**
	 * Last file handed to playMusic while no player existed; playSound passes it back to playMusic
	 * to resume, and fadeOutMusic clears it to the empty string.
	 */
	static String currentMusicPath;

	private String defaultMusicPath;

	int mapId;

	byte actorLayer;

	byte[] entryFlags;

	TiledLayer groundLayer;

	TiledLayer wallLayer;

	TiledLayer decorLayer;

	private Image groundImage;

	private Image wallImage;

	private Image decorImage;

	/**
	 * Parse state for readObjects: records build commands, scenario lists, triggers and entries
	 * one at a time, and later records attach the most recent one.
	 */
	private Entry currentEntry;

	private EventTrigger currentTrigger;

	private BaseEvent currentCommand;

	private Vector currentScenarios;

	/**
	 * Ten numbered slots for nested command lists: opcodes 110-115 open a slot, 116-121 append
	 * currentCommand to it, and the commands built by opcodes 2, 19 and 37 take their lists from
	 * the slot index they read.
	 */
	private Vector[] branchLists1;

	private Vector[] branchLists2;

	private Vector[] branchLists3;

	private Vector[] choiceLists1;

	private Vector[] choiceLists2;

	private Vector[] choiceLists3;

	private Vector itemList;

	/**
	 * Caches the Class resolved by Class.forName so resource lookups resolve it only once.
	 */
	static Class loaderClass;

	private static Class scriptLoaderClass;

	/**
	 * Each instance consumes one map's bytes from the shared engine stream and closes it. Header
	 * layout: a string that is read and discarded, image-name count and names, three animated-tile
	 * tables, actorLayer, width, height, two ints, the encounter table and the music path.
	 */
	public MapLoader(int mapId) {
		Vector v = new Vector();
		byte[] bytes = new byte[0];
		byte[] pngFooter = new byte[12];
		pngFooter[4] = 73;
		pngFooter[5] = 69;
		pngFooter[6] = 78;
		pngFooter[7] = 68;
		pngFooter[8] = -82;
		pngFooter[9] = 66;
		pngFooter[10] = 96;
		pngFooter[11] = -126;
		branchLists1 = new Vector[10];
		branchLists2 = new Vector[10];
		branchLists3 = new Vector[10];
		choiceLists1 = new Vector[10];
		choiceLists2 = new Vector[10];
		choiceLists3 = new Vector[10];
		itemList = null;
		DataInputStream in = GameEngine.instance.textStream;
		try {
			this.mapId = mapId;
			String header = in.readUTF();
			int len = in.readInt();
			imageNames = new String[len];
			for (int i = 0; i < imageNames.length; i++) {
				imageNames[i] = in.readUTF();
			}
			// The count is a signed byte, so a table holds at most 127 rows; each row takes five
			// bytes on the stream.
			int animTileCount = in.readByte();
			groundAnimTiles = new byte[animTileCount][7];
			for (int i = 0; i < groundAnimTiles.length; i++) {
				for (int j = 0; j < 5; j++) {
					groundAnimTiles[i][j] = in.readByte();
				}
			}
			animTileCount = in.readByte();
			wallAnimTiles = new byte[animTileCount][7];
			for (int i = 0; i < wallAnimTiles.length; i++) {
				for (int j = 0; j < 5; j++) {
					wallAnimTiles[i][j] = in.readByte();
				}
			}
			animTileCount = in.readByte();
			decorAnimTiles = new byte[animTileCount][7];
			for (int i = 0; i < decorAnimTiles.length; i++) {
				for (int j = 0; j < 5; j++) {
					decorAnimTiles[i][j] = in.readByte();
				}
			}
			actorLayer = in.readByte();
			width = in.readInt();
			height = in.readInt();
			// Two ints are read; only the second, the encounter entry count, is kept.
			len = in.readInt();
			len = in.readInt();
			// Steps and range follow the triples only when the count is positive, so an empty
			// table has no trailing ints on the stream.
			if (len > 0) {
				encounterEnemyIds = new int[len];
				encounterCounts = new int[len];
				encounterSwitches = new int[len];
				for (int j = 0; j < len; j++) {
					encounterEnemyIds[j] = in.readInt();
					encounterCounts[j] = in.readInt();
					encounterSwitches[j] = in.readInt();
				}
				encounterSteps = in.readInt();
				encounterStepRange = in.readInt();
			}
			defaultMusicPath = in.readUTF();
		} catch (Exception e) {
			e.printStackTrace();
		}
		loadLayers(in);
		readObjects(in);
		try {
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public final void playDefaultMusic() {
		playMusic(defaultMusicPath, -1);
	}

	/**
	 * If a player already exists it is restarted when music is enabled and fileName is not used;
	 * otherwise a new player is built from /voice/sound/ plus fileName. The MIME type comes from
	 * the text after the first dot: "town.mid" gives "mid" and audio/midi, "fx.wav" gives
	 * audio/x-wav, a name ending in a dot gives audio/mpeg, and any other text leaves type null.
	 */
	public static void playMusic(String fileName, int loop) {
		if (musicPlayer != null) {
			try {
				if (OptionsMenu.musicOn)
					musicPlayer.start();
			} catch (MediaException ex) {
				ex.printStackTrace();
			}
		} else {
			if (!fileName.equals("")) {
				String type = null;
				String ext = fileName.substring(fileName.indexOf(".") + 1, fileName.length());
				if (ext.toLowerCase().equals("mid"))
					type = "audio/midi";
				else if (ext.toLowerCase().equals("wav"))
					type = "audio/x-wav";
				else if (ext.toLowerCase().equals(""))
					type = "audio/mpeg";
				// Recorded even when music is off, so a later playSound can resume this file.
				currentMusicPath = fileName;
				try {
					if (OptionsMenu.musicOn) {
						Class cls = loaderClass;
						if (cls == null) {
							try {
								cls = Class.forName("unnamed.MapLoader");
							} catch (ClassNotFoundException e) {
								throw new NoClassDefFoundError(e.getMessage());
							}
							loaderClass = cls;
						}
						InputStream inputStream = cls
								.getResourceAsStream(((new StringBuffer()).append(
										"/voice/sound/").append(fileName)
										.toString()));
						musicPlayer = Manager
								.createPlayer(inputStream, type);
						musicPlayer.realize();
						// A loop count of -1 repeats without end.
						musicPlayer.setLoopCount(-1);
						musicPlayer.prefetch();
						VolumeControl volumeControl = (VolumeControl) ((Controllable) musicPlayer)
								.getControl("VolumeControl");
						volumeControl.setLevel(OptionsMenu.getVolume());
						musicPlayer.start();
					}
				} catch (IOException ex) {
					System.out.println(("")); //$NON-NLS-1$
				} catch (MediaException ex) {
					System.out.println(("")); //$NON-NLS-1$
				} catch (Exception ex) {
					System.out.println(("")); //$NON-NLS-1$
				}
				return;
			}
		}
	}

	public static void stopMusic() {
		if (musicPlayer != null)
			try {
				musicPlayer.stop();
			} catch (MediaException ex) {
				ex.printStackTrace();
			}
	}

	/**
	 * With fadeOut, the volume drops by volume / fadeTime once a second for fadeTime seconds,
	 * blocking the caller: level 70 over 3 steps drops 23 each time and ends at 1 before the stop.
	 * fadeTime must be positive when fadeOut is true, since zero divides by zero and the
	 * ArithmeticException is not caught here.
	 */
	public static void fadeOutMusic(boolean fadeOut, int fadeTime) {
		// Cleared first so a later playSound does not restart this track.
		currentMusicPath = "";
		if (musicPlayer != null) {
			try {
				if (fadeOut) {
					VolumeControl volumeControl = (VolumeControl) ((Controllable) musicPlayer)
							.getControl("VolumeControl");
					int volume = volumeControl.getLevel();
					int changeVolume = volume / fadeTime;
					for (int i = 0; i < fadeTime; i++) {
						volume -= changeVolume;
						volumeControl.setLevel(volume);
						try {
							Thread.sleep(1000L);
						} catch (Exception ignored) {
						}
					}

				}
				// Unlike stopMusic, the player is stopped, closed and dropped, so the next
				// playMusic builds a new one.
				musicPlayer.stop();
				musicPlayer.close();
			} catch (MediaException ex) {
				ex.printStackTrace();
			}
			musicPlayer = null;
		}
	}

	/**
	 * Stops music and any sound, plays fileName with the given loop count, then after
	 * TitleScreen.sleep(3000) stops it again, so the call blocks its caller. The closing playMusic
	 * restarts the paused music player, or builds one from currentMusicPath if none exists.
	 */
	public static void playSound(String fileName, int loop) {
		// stopMusic only stops and keeps musicPlayer, so the closing playMusic can start it again.
		stopMusic();
		stopSound();
		if (!fileName.equals("")) {
			System.out.println((new StringBuffer()).append(("")).append(fileName).toString()); //$NON-NLS-1$
			String type = null;
			String ext = fileName.substring(fileName.indexOf(".") + 1, fileName.length());
			if (ext.toLowerCase().equals("mid"))
				type = "audio/midi";
			else if (ext.toLowerCase().equals("wav"))
				type = "audio/x-wav";
			try {
				if (OptionsMenu.musicOn) {
					Class cls = loaderClass;
					if (cls == null) {
						try {
							cls = Class.forName("unnamed.MapLoader");
						} catch (ClassNotFoundException e) {
							throw new NoClassDefFoundError(e.getMessage());
						}
						loaderClass = cls;
					}
					InputStream inputStream = cls
							.getResourceAsStream((new StringBuffer()).append("/voice/sound/").append(fileName).toString());
					soundPlayer = Manager.createPlayer(inputStream, type);
					soundPlayer.realize();
					soundPlayer.setLoopCount(loop);
					soundPlayer.prefetch();
					soundPlayer.start();
					VolumeControl volumeControl = (VolumeControl) ((Controllable) soundPlayer)
							.getControl("VolumeControl");
					volumeControl.setLevel(OptionsMenu.getVolume());
					TitleScreen.sleep(3000);
					stopSound();
				}
			} catch (IOException ex) {
				System.out.println((""));
			} catch (MediaException ex) {
				System.out.println((""));
			} catch (Exception ex) {
				ex.printStackTrace();
				System.out.println((""));
			}
		}
		// Runs even when fileName is empty or music is off.
		playMusic(currentMusicPath, -1);
	}

	public static void stopSound() {
		if (soundPlayer != null) {
			try {
				soundPlayer.stop();
				soundPlayer.close();
			} catch (MediaException ex) {
				ex.printStackTrace();
			}
			soundPlayer = null;
		}
	}

	/**
	 * Needs at least three image names (ground, wall, decor), then reads collision bytes followed
	 * by three layers of shorts, each height rows of width cells in row-major order.
	 */
	private void loadLayers(DataInputStream in) {
		try {
			groundImage = GameEngine.instance.loadImage(("/images/map/") + imageNames[0]); //$NON-NLS-1$
			wallImage = GameEngine.instance.loadImage(("/images/map/") + imageNames[1]); //$NON-NLS-1$
			decorImage = GameEngine.instance.loadImage(("/images/map/") + imageNames[2]); //$NON-NLS-1$
			groundLayer = new TiledLayer(width, height, groundImage, 16, 16);
			wallLayer = new TiledLayer(width, height, wallImage, 16, 16);
			decorLayer = new TiledLayer(width, height, decorImage, 16, 16);
			// Tiles are 16 pixels square, so a 20-tile-wide map is 320 pixels wide.
			pixelWidth = width << 4;
			pixelHeight = height << 4;
			flagGrid = new byte[height][width];
			collisionGrid = new byte[height][width];
			int y;
			int x;
			// MIDP numbers animated tiles -1, -2, ... in creation order, so row i of each table
			// becomes index -(i+1) within its own layer, which cell values in the stream can refer
			// to.
			for (int i = 0; i < groundAnimTiles.length; i++) {
				y = groundLayer.createAnimatedTile(groundAnimTiles[i][0]);
			}

			for (int i = 0; i < wallAnimTiles.length; i++) {
				y = wallLayer.createAnimatedTile(wallAnimTiles[i][0]);
			}

			for (int i = 0; i < decorAnimTiles.length; i++) {
				y = decorLayer.createAnimatedTile(decorAnimTiles[i][0]);
			}

			for (y = 0; y < height; y++) {
				for (x = 0; x < width; x++) {
					collisionGrid[y][x] = in.readByte();
				}

			}

			readLayer(width, height, in, groundLayer);
			readLayer(width, height, in, wallLayer);
			readLayer(width, height, in, decorLayer);
		} catch (Exception ex) {
			ex.printStackTrace();
			System.out.println("");
		}
	}

	/**
	 * Each cell is a signed short: positive values are static tiles, negative ones animated tiles
	 * and 0 empty. A read failure is swallowed, leaving the remaining cells at 0 and the stream
	 * wherever it stopped.
	 */
	private static void readLayer(int width, int height, DataInputStream in, TiledLayer layer) {
		try {
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					layer.setCell(x, y, (int) in.readShort());
				}

			}

		} catch (Exception ex) {
		}
	}

	/**
	 * Actors with layerType 1, 2 or 3 go to the ground, wall or decor list; any other value is not
	 * stored.
	 */
	final void addObject(Actor actor) {
		switch (actor.layerType) {
		case 1:
			groundActors.addElement(actor);
			break;
		case 2:
			wallActors.addElement(actor);
			break;
		case 3:
			decorActors.addElement(actor);
			break;
		}
	}

	/**
	 * Bubble sort ascending by getY that stops after a pass without swaps. Only a strictly smaller
	 * y swaps, so actors with equal y keep their order. Example y values 30, 10, 20: the first
	 * pass swaps twice to 10, 20, 30, and the second pass makes no swap and ends.
	 */
	static void sortByY(Vector objs) {
		boolean more = true;
		for (int i = 0; i < objs.size() - 1 && more; i++) {
			more = false;
			for (int j = 0; j < objs.size() - i - 1; j++) {
				Actor curObject = (Actor) objs.elementAt(j);
				Actor nextObject = (Actor) objs.elementAt(j + 1);
				if (nextObject.getY() < curObject.getY()) {
					objs.setElementAt(curObject, j + 1);
					objs.setElementAt(nextObject, j);
					more = true;
				}
			}

		}

	}

	/**
	 * Reads records until available() reports nothing left. Each list slot must be opened and
	 * filled before the command that consumes it is read; after opcodes 19 and 37, and for two of
	 * the three lists after opcode 2, the slot is set to null so its index can be reused. A slot
	 * index outside 0-9, an unopened slot, or a record needing an entry, trigger or scenario list
	 * not yet created throws, which ends parsing and keeps everything built so far. Opcodes not
	 * listed consume only their own byte.
	 */
	private void readObjects(DataInputStream in) {
		int arg1 = 0, arg2 = 0;
		try {
			// each record starts with an opcode byte
			while (in.available() > 0) {
				int id, align, actorId, amount;
				switch (in.readByte()) {
				case 2:
					id = in.readInt();
					// Without lists the battle gets no win, lose or flee branches; with them, each
					// present flag picks the slot at index from one of the three branch arrays.
					boolean hasLists = in.readBoolean();
					if (hasLists) {
						Vector winActions = null, loseActions = null, fleeActions = null;
						int index = in.readInt();
						boolean present = in.readBoolean();
						if (present) {
							winActions = branchLists1[index];
						}
						present = in.readBoolean();
						if (present) {
							loseActions = branchLists2[index];
						}
						present = in.readBoolean();
						if (present) {
							fleeActions = branchLists3[index];
						}
						currentCommand = new BattleCommand(new int[] {id }, winActions, loseActions, fleeActions);
						branchLists1[index] = null;
						branchLists2[index] = null;
					} else {
						currentCommand = new BattleCommand(new int[] {id }, null, null, null);
					}
					break;

				case 3:
					String text1 = in.readUTF();
					String text2 = in.readUTF();
					String text3 = in.readUTF();
					String text4 = in.readUTF();
					String text5 = in.readUTF();
					String text6 = in.readUTF();
					arg1 = in.readInt();
					arg2 = in.readInt();
					// itemList is the list most recently built by opcodes 108 and 109, or null if
					// none was.
					currentCommand = new MenuCommand(itemList, text1, text2, text3, text4, text5, text6, arg1,
							arg2);
					break;

				case 9:
					// ActionHandler reads its own payload from the stream and gets the scenario
					// list built since the last opcode 103.
					currentCommand = new ActionHandler(currentScenarios, in);
					break;

				case 11:
					actorId = in.readInt();
					amount = in.readInt();
					currentCommand = new DamageNumber(actorId, amount);
					break;

				case 19:
					id = in.readInt();
					align = in.readInt();
					String [] labels = new String[3];
					int [] requirements = new int[3];
					for (int i = 0; i < 3; i++) {
						labels[i] = in.readUTF();
						requirements[i] = in.readInt();
					}
					int unused = in.readInt();
					int cancelIndex = in.readInt();
					// id selects the three choice slots and align is passed as the first argument;
					// labels and requirements are read in pairs.
					currentCommand = new ChoiceMenu(align, choiceLists1[id], choiceLists2[id], choiceLists3[id], labels, requirements, unused, cancelIndex);
					choiceLists1[id] = null;
					choiceLists2[id] = null;
					choiceLists3[id] = null;
					break;

				case 37:
					int index = in.readInt();
					byte kind = in.readByte();
					// Kinds 0-4 carry two ints, 5 and 7 one int, 6 two strings; any other kind
					// reads nothing and leaves currentCommand unchanged, though its slots are
					// still cleared.
					switch (kind) {
					case 0:
						arg1 = in.readInt();
						arg2 = in.readInt();
						currentCommand = new TextCommand(branchLists1[index], branchLists2[index], arg1,
								arg2, kind);
						break;
					case 1:
						arg1 = in.readInt();
						arg2 = in.readInt();
						currentCommand = new TextCommand(branchLists1[index], branchLists2[index], arg1,
								arg2, kind);
						break;
					case 2:
						arg1 = in.readInt();
						arg2 = in.readInt();
						currentCommand = new TextCommand(branchLists1[index], branchLists2[index], arg1,
								arg2, kind);
						break;
					case 3:
						arg1 = in.readInt();
						arg2 = in.readInt();
						currentCommand = new TextCommand(branchLists1[index], branchLists2[index], arg1,
								arg2, kind);
						break;
					case 4:
						arg1 = in.readInt();
						arg2 = in.readInt();
						currentCommand = new TextCommand(branchLists1[index], branchLists2[index], arg1,
								arg2, kind);
						break;
					case 5:
						arg1 = in.readInt();
						currentCommand = new TextCommand(branchLists1[index], branchLists2[index], arg1,
								kind);
						break;
					case 6:
						text1 = in.readUTF();
						text2 = in.readUTF();
						currentCommand = new TextCommand(branchLists1[index], branchLists2[index], text1,
								text2, kind);
						break;
					case 7:
						arg1 = in.readInt();
						currentCommand = new TextCommand(branchLists1[index], branchLists2[index], arg1,
								kind);
						break;
					}
					branchLists1[index] = null;
					branchLists2[index] = null;
					break;

				case 100:
					// Opens a new entry; opcode 104 attaches triggers to it and opcode 101 appends
					// it to entries.
					currentEntry = new Entry(this);
					break;

				case 101:
					entries.addElement(currentEntry);
					break;

				case 102:
					// Sub-byte 1 hands the trigger the scenario list built so far; 0 passes null,
					// and other values create no trigger.
					switch (in.readByte()) {
					case 0:
						currentTrigger = new EventTrigger(currentEntry, null);
						break;
					case 1:
						currentTrigger = new EventTrigger(currentEntry, currentScenarios);
						break;
					}
					break;

				case 103:
					currentScenarios = new Vector();
					break;

				case 104:
					currentEntry.triggers.addElement(currentTrigger);
					break;

				case 105:
					byte eventType;
					// Types 0, 1 and 13 have their own classes and every other type goes to
					// ScenarioEvent with the type; each reads its own payload from the stream.
					switch ((eventType = in.readByte())) {
					case 0:
						currentCommand = new SaveRecord(in);
						break;
					case 1:
						currentCommand = new DialogLine(in);
						break;
					case 13:
						currentCommand = new SpriteEffect(in);
						break;
					default:
						currentCommand = new ScenarioEvent(in, eventType);
						break;
					}
					break;

				case 106:
					// Appends the last built command to the current trigger, so the same command
					// may also be appended to a list slot.
					currentTrigger.actions.addElement(currentCommand);
					break;

				case 107:
					currentScenarios.addElement(new Scenario(in));
					break;

				case 108:
					itemList = new Vector();
					break;

				case 109:
					// Item ids are resolved through ItemLookup as they are read.
					itemList.addElement(ItemLookup.findItem(in.readInt()));
					break;

				case 110:
					choiceLists1[in.readInt()] = new Vector();
					break;

				case 111:
					choiceLists2[in.readInt()] = new Vector();
					break;

				case 112:
					choiceLists3[in.readInt()] = new Vector();
					break;

				case 113:
					branchLists1[in.readInt()] = new Vector();
					break;

				case 114:
					branchLists2[in.readInt()] = new Vector();
					break;

				case 115:
					branchLists3[in.readInt()] = new Vector();
					break;

				case 116:
					choiceLists1[in.readInt()].addElement(currentCommand);
					break;

				case 117:
					choiceLists2[in.readInt()].addElement(currentCommand);
					break;

				case 118:
					choiceLists3[in.readInt()].addElement(currentCommand);
					break;

				case 119:
					branchLists1[in.readInt()].addElement(currentCommand);
					break;

				case 120:
					branchLists2[in.readInt()].addElement(currentCommand);
					break;

				case 121:
					branchLists3[in.readInt()].addElement(currentCommand);
					break;

				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Loads the resource /text/ce plus id (id 12 reads "/text/ce12") into a fresh EventTrigger
	 * built from a leading byte and short. It parses the same records as readObjects with local
	 * slot arrays, without the damage and entry or trigger structure records, and opcode 106
	 * appends to the returned trigger. Slots are not cleared after use. Any exception, including a
	 * resource that is not found, returns null.
	 */
	public static EventTrigger loadScript(int id) {
		EventTrigger event = null;
		BaseEvent currentCommand = null;
		Vector currentScenarios = null;
		Vector[] branchLists1 = new Vector[10];
		Vector[] branchLists2 = new Vector[10];
		Vector[] branchLists3 = new Vector[10];
		Vector[] choiceLists1 = new Vector[10];
		Vector[] choiceLists2 = new Vector[10];
		Vector[] choiceLists3 = new Vector[10];
		Vector itemList = null;
		// Cached separately from loaderClass but resolves the same class.
		Class cls = scriptLoaderClass;
		if (cls == null) {
			try {
				cls = Class.forName("unnamed.MapLoader");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			scriptLoaderClass = cls;
		}
		DataInputStream in = new DataInputStream(cls.getResourceAsStream("/text/ce" + id));
		try {
			event = new EventTrigger(in.readByte(), in.readShort());
			// each record starts with an opcode byte
			while (in.available() > 0) {
				int arg1 = 0, arg2 = 0;
				int enemyId;
				switch (in.readByte()) {
				case 2:
					enemyId = in.readInt();
					boolean hasLists = in.readBoolean();
					if (hasLists) {
						Vector winActions = null, loseActions = null, fleeActions = null;
						int index = in.readInt();
						boolean present = in.readBoolean();
						if (present) {
							winActions = branchLists1[index];
						}
						present = in.readBoolean();
						if (present) {
							loseActions = branchLists2[index];
						}
						present = in.readBoolean();
						if (present) {
							fleeActions = branchLists3[index];
						}
						currentCommand = new BattleCommand(new int[] {enemyId }, winActions, loseActions, fleeActions);
					} else {
						currentCommand = new BattleCommand(new int[] {enemyId }, null, null, null);
					}
					break;

				case 3:
					String text1 = in.readUTF();
					String text2 = in.readUTF();
					String text3 = in.readUTF();
					String text4 = in.readUTF();
					String text5 = in.readUTF();
					String text6 = in.readUTF();
					arg1 = in.readInt();
					arg2 = in.readInt();
					currentCommand = new MenuCommand(itemList, text1, text2, text3, text4, text5, text6, arg1,
							arg2);
					break;

				case 9:
					currentCommand = new ActionHandler(currentScenarios, in);
					break;

				// Same order as in readObjects: slot index first, then the value passed as the
				// first ChoiceMenu argument.
				case 19:
					arg1 = in.readInt();
					arg2 = in.readInt();
					String [] labels = new String[3];
					int [] requirements = new int[3];
					for (int i = 0; i < 3; i++) {
						labels[i] = in.readUTF();
						requirements[i] = in.readInt();
					}
					int unused = in.readInt();
					int cancelIndex = in.readInt();
					currentCommand = new ChoiceMenu(arg2, choiceLists1[arg1], choiceLists2[arg1], choiceLists3[arg1], labels, requirements, unused, cancelIndex);
					break;

				case 37:
					int index = in.readInt();
					byte kind = in.readByte();
					switch (kind) {
					case 0:
						arg1 = in.readInt();
						arg2 = in.readInt();
						currentCommand = new TextCommand(branchLists1[index], branchLists2[index], arg1,
								arg2, kind);
						break;
					case 1:
						arg1 = in.readInt();
						arg2 = in.readInt();
						currentCommand = new TextCommand(branchLists1[index], branchLists2[index], arg1,
								arg2, kind);
						break;
					case 2:
						arg1 = in.readInt();
						arg2 = in.readInt();
						currentCommand = new TextCommand(branchLists1[index], branchLists2[index], arg1,
								arg2, kind);
						break;
					case 3:
						arg1 = in.readInt();
						arg2 = in.readInt();
						currentCommand = new TextCommand(branchLists1[index], branchLists2[index], arg1,
								arg2, kind);
						break;
					case 4:
						arg1 = in.readInt();
						arg2 = in.readInt();
						currentCommand = new TextCommand(branchLists1[index], branchLists2[index], arg1,
								arg2, kind);
						break;
					case 5:
						arg1 = in.readInt();
						currentCommand = new TextCommand(branchLists1[index], branchLists2[index], arg1,
								kind);
						break;
					case 6:
						text1 = in.readUTF();
						text2 = in.readUTF();
						currentCommand = new TextCommand(branchLists1[index], branchLists2[index], text1, text2,
								kind);
						break;
					case 7:
						arg1 = in.readInt();
						currentCommand = new TextCommand(branchLists1[index], branchLists2[index], arg1, kind);
						break;
					}
					break;

				case 103:
					currentScenarios = new Vector();
					break;

				case 105:
					byte eventType;
					switch ((eventType = in.readByte())) {
					case 0:
						currentCommand = new SaveRecord(in);
						break;
					case 1:
						currentCommand = new DialogLine(in);
						break;
					case 13:
						currentCommand = new SpriteEffect(in);
						break;
					default:
						currentCommand = new ScenarioEvent(in, eventType);
						break;
					}
					break;

				case 106:
					event.actions.addElement(currentCommand);
					break;

				case 107:
					currentScenarios.addElement(new Scenario(in));
					break;

				case 108:
					itemList = new Vector();
					break;

				case 109:
					itemList.addElement(ItemLookup.findItem(in.readInt()));
					break;

				case 110:
					choiceLists1[in.readInt()] = new Vector();
					break;

				case 111:
					choiceLists2[in.readInt()] = new Vector();
					break;

				case 112:
					choiceLists3[in.readInt()] = new Vector();
					break;

				case 113:
					branchLists1[in.readInt()] = new Vector();
					break;

				case 114:
					branchLists2[in.readInt()] = new Vector();
					break;

				case 115:
					branchLists3[in.readInt()] = new Vector();
					break;

				case 116:
					choiceLists1[in.readInt()].addElement(currentCommand);
					break;

				case 117:
					choiceLists2[in.readInt()].addElement(currentCommand);
					break;

				case 118:
					choiceLists3[in.readInt()].addElement(currentCommand);
					break;

				case 119:
					branchLists1[in.readInt()].addElement(currentCommand);
					break;

				case 120:
					branchLists2[in.readInt()].addElement(currentCommand);
					break;

				case 121:
					branchLists3[in.readInt()].addElement(currentCommand);
					break;

				}
			}
			// Reached only when every record parsed without an exception.
			in.close();
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
		return event;
	}
}
