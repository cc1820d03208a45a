/*
 * Runs the exploration part of the game. The constructor builds the map, hero and speech frame
 * from an AnimationTable. runGameLoop then renders a frame, moves the hero from the key state and
 * updates every map entry, pacing frames to about 33 ms until running is cleared. drawWorld
 * advances the animated tiles, paints three tile layers with their actor lists shifted by the
 * camera, then effects, popups, overlays and weather particles. The static instance points at the
 * latest engine so other code can reach it. clearState drops map and scene data, and saveGame
 * packs the hero's map, tile and look into a save.
 */
package unnamed;

import current.PartyMember;
import current.RPGMIDlet;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;

// This class handles gameplay, including map navigation, NPC interaction,
// rendering, and battle initiation. It runs the main game loop and manages
// the game state while the player explores the world.
public class GameEngine {
  /**
   * When set, the next idle frame opens the menu as if key -7 had been pressed; it is cleared only
   * after that menu has run, which needs encounterEnabled.
   */
  public static boolean needReload = false;
  public static boolean firstRun = false;
  /**
   * Assigned in the constructor, so it refers to the most recently built engine.
   */
  public static GameEngine instance;
  /**
   * Read after each entry update pass: while it is true the loop clears it and runs another pass
   * before the frame ends.
   */
  boolean talking;
  public int initialTick = 1879048192;
  public boolean overlayVisible = false;
  /**
   * Cleared by runMenu; the game loop stops at the end of the frame that sees it false.
   */
  boolean running = true;
  public AnimationTable gameData;
  MapLoader tileMap;
  PushBlock hero;
  Graphics graphics;
  GameCanvas canvas;
  Sprite speakSprite;
  Image speakWaitImage;
  private Hashtable imageCache = new Hashtable();
  /**
   * Offsets added to world coordinates when painting; clampCameraX and clampCameraY derive them
   * from the hero position.
   */
  int cameraX;
  int cameraY;
  Sprite overlaySprite;
  /**
   * When false, the loop neither continues the hero's move nor reads keys, but entries are still
   * updated.
   */
  boolean playerControl = true;
  /**
   * When false, the menu key and needReload are ignored, and needReload stays set.
   */
  boolean encounterEnabled = true;
  int[] tileIndexes;
  int[] screenBuffer;
  LayerManager layerManager;
  int layerX;
  int layerY;
  Sprite effectSprite;
  /**
   * Per-frame durations for effectSprite, indexed by its current frame and divided by 30 to get a
   * frame count.
   */
  int[] effectDurations;
  boolean effectAnimating;
  int effectTimer;
  int effectOffsetX;
  int effectOffsetY;
  /**
   * Selects the particle pass in drawParticles: 1 uses leafSprite, 2 and 3 use rainSprite, any
   * other value draws nothing.
   */
  int sceneMode;
  int particleCount;
  Sprite leafSprite;
  Sprite rainSprite;
  /**
   * Parallel arrays, one entry per particle; their meaning differs between the title screen and
   * drawParticles.
   */
  int[] particleFrames;
  float[] particleSpeeds;
  int[] particleVelY;
  int[] particleX;
  int[] particleY;
  private Sprite goldSprite;
  private int[] particleTypes;
  /**
   * Vertical speed a rain particle gets when it restarts in modes 2 and 3.
   */
  int particleResetVelValue;
  /**
   * The sleep of the last frame, or the time the frame took when that was 33 ms or more.
   */
  private int frameDelay;
  Sprite introSprite;
  /**
   * Open only while the constructor runs; it is closed and set to null at its end.
   */
  DataInputStream textStream;

  GameEngine(GameCanvas canvas, Graphics graphics, Sprite introSprite, int[] screenBuffer, AnimationTable data) {
    byte[] pngSignature = {-119, 80, 78, 71, 13, 10, 26, 10};
    byte[] pngFooter = new byte[12];
    pngFooter[4] = 73; pngFooter[5] = 69; pngFooter[6] = 78; pngFooter[7] = 68;
    pngFooter[8] = -82; pngFooter[9] = 66; pngFooter[10] = 96; pngFooter[11] = -126;
    instance = this;
    // The ending stops every event list; a new game or a load lets them run again.
    EventTrigger.stopped = false;
    this.canvas = canvas;
    this.graphics = graphics;
    this.introSprite = introSprite;
    this.screenBuffer = screenBuffer;
    gameData = data;
    // The screen is cleared to black and shown before the slower resource loading begins.
    TitleScreen.fillScreen(graphics, 0);
    canvas.flushGraphics();
    current.Actor.emptyManImage = TitleScreen.loadImage("/images/man/manempty.png");
    speakWaitImage = TitleScreen.loadImage("/images/title/speakwait.png");
    Image img = TitleScreen.loadImage("/images/title/speakframe_new.png");
    // The speech frame image is cut into three frames of equal width.
    speakSprite = new Sprite(img, img.getWidth() / 3, img.getHeight());
    // The text stream is opened before the map is built and stays open through the first entry
    // update, so anything reading it during construction finds it ready.
    textStream = openTextStream(data.mapId);
    tileMap = new MapLoader(data.mapId);
    tileMap.entryFlags = data.getEntryFlags(data.mapId);
    hero = new PushBlock(tileMap, data.defaultImageName);
    hero.setFrame(data.heroFrame);
    hero.applyColumns(data.columns);
    hero.frameColumns = data.columns;
    hero.frameRows = data.rows;
    // The hero is placed by tile and then by the same values as coordinates, facing data.heroFrame.
    // The camera is computed before the first event update.
    hero.placeOnTile(data.heroCol, data.heroRow);
    hero.placeAt((int) data.heroCol, (int) data.heroRow);
    hero.setAnimFrame((int) data.heroFrame);
    updateCamera();
    // Each entry gets one update without talking, so entries have state before the first frame is
    // drawn.
    tickNpcs();
    try { textStream.close(); } catch (IOException e) { e.printStackTrace(); }
    textStream = null;
  }

  /**
   * Wraps the resource named by the id under /text, for example id 12 gives /text/12.
   */
  final DataInputStream openTextStream(int id) {
    return new DataInputStream(getClass().getResourceAsStream("/text/" + id));
  }

  /**
   * One full frame: white background, world, then a flush to the display.
   */
  final void render() {
    TitleScreen.fillScreen(graphics, 0xffffff);
    drawWorld();
    canvas.flushGraphics();
  }

  final void drawWorld() {
    MapLoader map = tileMap;
    // Advance the animated tiles of each of the three map layers
    for (int i = 0; i < map.groundAnimTiles.length; i++) {
      if (map.groundAnimTiles[i][5] >= map.groundAnimTiles[i][4]) {
        map.groundAnimTiles[i][5] = 0;
        map.groundLayer.setAnimatedTile(-(i + 1), map.groundAnimTiles[i][map.groundAnimTiles[i][6]]);
        map.groundAnimTiles[i][6]++;
        if (map.groundAnimTiles[i][6] > 3) {
          map.groundAnimTiles[i][6] = 0;
        }
      } else {
        map.groundAnimTiles[i][5]++;
      }
    }
    for (int i = 0; i < map.wallAnimTiles.length; i++) {
      if (map.wallAnimTiles[i][5] >= map.wallAnimTiles[i][4]) {
        map.wallAnimTiles[i][5] = 0;
        map.wallLayer.setAnimatedTile(-(i + 1), map.wallAnimTiles[i][map.wallAnimTiles[i][6]]);
        map.wallAnimTiles[i][6]++;
        if (map.wallAnimTiles[i][6] > 3) {
          map.wallAnimTiles[i][6] = 0;
        }
      } else {
        map.wallAnimTiles[i][5]++;
      }
    }
    for (int i = 0; i < map.decorAnimTiles.length; i++) {
      if (map.decorAnimTiles[i][5] >= map.decorAnimTiles[i][4]) {
        map.decorAnimTiles[i][5] = 0;
        map.decorLayer.setAnimatedTile(-(i + 1), map.decorAnimTiles[i][map.decorAnimTiles[i][6]]);
        map.decorAnimTiles[i][6]++;
        if (map.decorAnimTiles[i][6] > 3) {
          map.decorAnimTiles[i][6] = 0;
        }
      } else {
        map.decorAnimTiles[i][5]++;
      }
    }
    // Each actor list is ordered by Y before painting, so paint order within a layer follows
    // vertical position.
    MapLoader.sortByY(map.groundActors);
    MapLoader.sortByY(map.wallActors);
    MapLoader.sortByY(map.decorActors);
    // Each layer is drawn with its sprites, shifted by the camera offset
    map.groundLayer.setPosition(cameraX, cameraY);
    map.groundLayer.paint(graphics);
    for (int i = 0; i < map.groundActors.size(); i++) {
      Actor sprite = (Actor) map.groundActors.elementAt(i);
      int x = sprite.getX();
      int y = sprite.getY();
      // Actors keep world coordinates; the camera shift is applied only for painting and undone
      // straight after, so movement and collision code never see screen coordinates.
      sprite.setPosition(cameraX + x, cameraY + y);
      sprite.paint(graphics);
      sprite.setPosition(x, y);
    }
    map.wallLayer.setPosition(cameraX, cameraY);
    map.wallLayer.paint(graphics);
    for (int i = 0; i < map.wallActors.size(); i++) {
      Actor sprite = (Actor) map.wallActors.elementAt(i);
      int x = sprite.getX();
      int y = sprite.getY();
      sprite.setPosition(cameraX + x, cameraY + y);
      sprite.paint(graphics);
      sprite.setPosition(x, y);
    }
    map.decorLayer.setPosition(cameraX, cameraY);
    map.decorLayer.paint(graphics);
    for (int i = 0; i < map.decorActors.size(); i++) {
      Actor sprite = (Actor) map.decorActors.elementAt(i);
      int x = sprite.getX();
      int y = sprite.getY();
      sprite.setPosition(cameraX + x, cameraY + y);
      sprite.paint(graphics);
      sprite.setPosition(x, y);
    }
    if (effectSprite != null) {
      if (effectAnimating && effectDurations != null) {
        effectSprite.setPosition(effectOffsetX + cameraX, effectOffsetY + cameraY);
        effectSprite.paint(graphics);
        // The frame advances once the timer passes the duration divided by 30. A duration of 150
        // gives 5, so the timer counts 0 to 5 over six calls and the seventh call advances, about
        // 231 ms at 33 ms per frame.
        if (effectDurations[effectSprite.getFrame()] / 30 < effectTimer) {
          effectTimer = 0;
          effectSprite.nextFrame();
        } else {
          effectTimer++;
        }
      } else {
        effectSprite.setPosition(effectOffsetX + cameraX, effectOffsetY + cameraY);
        effectSprite.paint(graphics);
      }
    }
    // A number an event shows over a member (event 11) rises over the hero for a second.
    for (int i = 0; i < RPGMIDlet.instance.squad.members.size(); i++) {
      PartyMember member = (PartyMember) RPGMIDlet.instance.squad.members.elementAt(i);
      // The age is in milliseconds since the popup was set. The text rises one pixel per 50 ms, so
      // at 500 ms it sits 10 pixels above the hero's top, centred on the hero's width.
      int age = (int) (System.currentTimeMillis() - member.popupTime);
      if (member.popup != null && age < 1000) {
        graphics.setColor(0xffffff);
        graphics.drawString(member.popup, hero.getX() + cameraX + hero.getWidth() / 2,
                            hero.getY() + cameraY - age / 50, Graphics.BOTTOM | Graphics.HCENTER);
      }
    }
    if (overlaySprite != null) {
      overlaySprite.paint(graphics);
    }
    if (layerManager != null) {
      layerManager.paint(graphics, layerY, layerX);
    }
    // Particles use the map's pixel size as their area and are shifted by the camera like the
    // actors.
    drawParticles(TitleScreen.offsetX, TitleScreen.offsetY, tileMap.pixelWidth, tileMap.pixelHeight,
                  particleCount, graphics, cameraX, cameraY, true);
    TitleScreen.fillScreen(graphics);
  }

  final void updateCamera() {
    clampCameraY();
    clampCameraX();
  }

  final void clampCameraY() {
    // The hero is centred, less 16 pixels, then clamped. With a screen height of 320 and a hero Y
    // of 200 the offset is 160-200-16 = -56, kept unless the map is under 376 pixels high. With a
    // hero Y of 20 it is 124, clamped to 0 so the map top meets the screen top. When the map is
    // shorter than the screen, the second clamp wins and gives a positive offset.
    cameraY = TitleScreen.screenHeight / 2 - hero.getY() - 16;
    cameraY = Math.min(cameraY, 0);
    cameraY = Math.max(cameraY, TitleScreen.screenHeight - tileMap.pixelHeight);
  }

  final void clampCameraX() {
    cameraX = TitleScreen.screenWidth / 2 - hero.getX() - 16;
    cameraX = Math.min(cameraX, 0);
    cameraX = Math.max(cameraX, TitleScreen.screenWidth - tileMap.pixelWidth);
  }

  final void runGameLoop() {
    tileMap.playDefaultMusic();
    System.out.println("  好戏刚刚开始 ！！！");
    long lastTime, elapsed;
    long totalTicks = 0L;
    long totalElapsed = 0L;
    lastTime = 0L;
    while (running) {
      TitleScreen.ready = false;
      long frameStart = System.currentTimeMillis();
      render();
      if (playerControl) {
        // A move already under way continues in its direction and checks for an encounter each
        // step; keys are read only when no move flag is set.
        if (hero.movingUp) {
          hero.updateMoveUp();
          hero.checkEncounter();
        } else if (hero.movingDown) {
          hero.updateMoveDown();
          hero.checkEncounter();
        } else if (hero.movingLeft) {
          hero.updateMoveLeft();
          hero.checkEncounter();
        } else if (hero.movingRight) {
          hero.updateMoveRight();
          hero.checkEncounter();
        } else {
          hero.enabled = false;
          int key = canvas.getKeyStates();
          // The menu opens on key code -7 in TitleScreen.lastKey or on needReload, but only while
          // encounterEnabled.
          if (TitleScreen.lastKey == -7 || needReload) {
            System.out.println("222222222222222222222");
            if (encounterEnabled) {
              if (OptionsMenu.musicOn) {
                OptionsMenu.musicOn = false;
                MapLoader.stopMusic();
              }
              MenuScreen menu = new MenuScreen(canvas, graphics);
              TitleScreen.waitKeysReleased(canvas);
              menu.show();
              if (menu.baseEvent != null) {
                menu.baseEvent.run();
              }
              TitleScreen.waitKeysReleased(canvas);
              // After the menu, the inventory cache is emptied and lastKey reset, so the same key
              // press does not reopen the menu on the next frame.
              RPGMIDlet.instance.inventory.cache.clear();
              System.gc();
              TitleScreen.lastKey = 0;
              needReload = false;
            }
          }
          // The key state is matched as a whole, so two keys held together match no case and the
          // hero idles.
          switch (key) {
            case GameCanvas.UP_PRESSED:
              hero.updateMoveUp();
              break;
            case GameCanvas.LEFT_PRESSED:
              hero.updateMoveLeft();
              break;
            case GameCanvas.RIGHT_PRESSED:
              hero.updateMoveRight();
              break;
            case GameCanvas.DOWN_PRESSED:
              hero.updateMoveDown();
              break;
            // Looks for the first solid entry on the tile the hero faces: direction 0 checks the
            // row below, 3 the row above, 6 the column to the left and 9 the column to the right.
            case GameCanvas.FIRE_PRESSED: {
              Entry block = null;
              for (int i = 0; i < hero.map.entries.size(); i++) {
                Entry entry = (Entry) hero.map.entries.elementAt(i);
                if (!entry.actor.solid) continue;
                switch (hero.direction) {
                  case 0:
                    if (entry.actor.row == hero.row + 1 && entry.actor.col == hero.col) {
                      hero.linkedBelow = true;
                      block = entry;
                    }
                    break;
                  case 3:
                    if (entry.actor.row == hero.row - 1 && entry.actor.col == hero.col) {
                      hero.linkedAbove = true;
                      block = entry;
                    }
                    break;
                  case 6:
                    if (entry.actor.col == hero.col - 1 && entry.actor.row == hero.row) {
                      hero.linkedLeft = true;
                      block = entry;
                    }
                    break;
                  case 9:
                    if (entry.actor.col == hero.col + 1 && entry.actor.row == hero.row) {
                      hero.linkedRight = true;
                      block = entry;
                    }
                    break;
                }
                if (block != null) break;
              }
              // Fire toggles the link: it links only when nothing is linked and a block was found.
              // Otherwise, whether a block is already linked or nothing stands in front, all link
              // flags are cleared and enabled is set.
              if (hero.linkedBlock == null && block != null) {
                hero.linkedBlock = block;
              } else {
                hero.linkedBlock = null;
                hero.linkedAbove = false;
                hero.linkedBelow = false;
                hero.linkedLeft = false;
                hero.linkedRight = false;
                hero.enabled = true;
              }
              // Spins until every key is released, so one held press toggles the link only once.
              while (instance.canvas.getKeyStates() != 0) {}
              break;
            }
            default:
              hero.idle();
              break;
          }
        }
      }
      // Every entry is updated with talking allowed on each frame, whether or not the hero took
      // input.
      tickNpcsAndTalk();
      while (running && talking) {
        System.out.println("   对话吗？？？？？");
        talking = false;
        tickNpcsAndTalk();
      }
      // Frame pacing to 33 ms: a frame that took 20 ms sleeps 13 ms, and one that took 40 ms does
      // not sleep.
      long now = System.currentTimeMillis();
      elapsed = now - frameStart;
      if (elapsed < 33L) {
        frameDelay = (int) (33L - elapsed);
        TitleScreen.sleep(frameDelay);
      } else {
        frameDelay = (int) elapsed;
      }
    }
    // Runs only after running is cleared: transition 5 begins and the thread waits two seconds.
    BaseEvent.beginTransition(5);
    TitleScreen.sleep(2000);
  }

  final void tickNpcs() {
    for (int i = 0; i < tileMap.entries.size(); i++) {
      ((Entry) tileMap.entries.elementAt(i)).update(false);
    }
  }

  /**
   * Differs from tickNpcs only in passing true to each entry's update.
   */
  private void tickNpcsAndTalk() {
    for (int i = 0; i < tileMap.entries.size(); i++) {
      ((Entry) tileMap.entries.elementAt(i)).update(true);
    }
  }

  /**
   * Switches the music, then shows the image centred in a 240 by 320 area with falling gold until
   * any key is pressed. runMenu(true) then clears running without asking.
   */
  final void runTitleScreen() {
    Image image = null;
    MapLoader.fadeOutMusic(false, 0);
    MapLoader.playMusic("2205005.mid", -1);
    try {
      image = Image.createImage("/images/title/gold.png");
      goldSprite = new Sprite(image, 16, 16);
      initParticles(15);
      image = Image.createImage("/images/title/over.png");
    } catch (IOException e) {
      e.printStackTrace();
    }
    TitleScreen.waitKeysReleased(canvas);
    // Polls the keys once per 300 ms redraw, so a very short press between polls can be missed.
    while (instance.canvas.getKeyStates() == 0) {
      TitleScreen.fillScreen(graphics, 0);
      graphics.drawImage(image, (240 - image.getWidth()) / 2 + TitleScreen.offsetX,
                         (320 - image.getHeight()) / 2 + TitleScreen.offsetY, 0);
      updateGoldSprites(0, 0, 240, 320, 15, TitleScreen.offsetX, TitleScreen.offsetY);
      canvas.flushGraphics();
      try { Thread.sleep(300L); } catch (Exception ex) {}
    }
    runMenu(true);
  }

  /**
   * Fills fifteen entries. On the title screen particleVelY is the horizontal step and
   * particleSpeeds the vertical step, each 1 to 3. x is nextInt() % 240 plus offsetX; the
   * remainder keeps the sign of nextInt(), so x can fall on either side of offsetX.
   */
  private void initParticles(int count) {
    particleSpeeds = new float[15];
    particleVelY = new int[15];
    particleX = new int[15];
    particleY = new int[15];
    particleFrames = new int[15];
    particleTypes = new int[15];
    for (int i = 0; i < 15; i++) {
      particleVelY[i] = Math.abs(Rng.random.nextInt() % 3) + 1;
      particleSpeeds[i] = Math.abs(Rng.random.nextInt() % 3) + 1;
      particleX[i] = Rng.random.nextInt() % 240 + TitleScreen.offsetX;
      particleY[i] = Math.abs(Rng.random.nextInt() % 320);
      particleFrames[i] = Math.abs(Rng.random.nextInt() % 5);
      particleTypes[i] = Math.abs(Rng.random.nextInt() % 8);
    }
  }

  /**
   * Moves each of the fifteen gold particles by its two steps and restarts one with fresh values
   * once its x passes 240.
   */
  private void updateGoldSprites(int x, int y, int width, int height, int count, int offX, int offY) {
    for (int i = 0; i < 15; i++) {
      particleY[i] = (int) (particleY[i] + particleSpeeds[i]);
      particleX[i] = particleX[i] + particleVelY[i];
      if (particleX[i] > 240) {
        particleX[i] = Rng.random.nextInt() % 240;
        particleY[i] = Rng.random.nextInt() % 320;
        particleVelY[i] = Math.abs(Rng.random.nextInt() % 3) + 1;
        particleSpeeds[i] = Math.abs(Rng.random.nextInt() % 3) + 1;
        particleFrames[i] = Math.abs(Rng.random.nextInt() % 5);
      }
      // Each case has a 1 in 200 chance per particle per frame. The stored values 0–7 are the
      // eight Sprite transform constants, and cases 1 to 3 also raise both steps by 1, 2 or 3.
      switch (Math.abs(Rng.random.nextInt() % 200)) {
        case 0: particleTypes[i] = 0; break;
        case 1: particleTypes[i] = 1; particleVelY[i]++; particleSpeeds[i]++; break;
        case 2: particleTypes[i] = 2; particleVelY[i] += 2; particleSpeeds[i] += 2; break;
        case 3: particleTypes[i] = 3; particleVelY[i] += 3; particleSpeeds[i] += 3; break;
        case 4: particleTypes[i] = 4; break;
        case 5: particleTypes[i] = 5; break;
        case 6: particleTypes[i] = 6; break;
        case 7: particleTypes[i] = 7; break;
      }
      goldSprite.setTransform(particleTypes[i]);
      goldSprite.setPosition(particleX[i] + offX, particleY[i] + offY);
      goldSprite.setFrame(particleFrames[i]);
      goldSprite.paint(graphics);
    }
  }

  /**
   * With skip set, running is cleared at once. Otherwise a confirm dialog is shown with cancel
   * preselected: left selects confirm, right selects cancel, and fire returns, clearing running
   * only if confirm was selected.
   */
  public final void runMenu(boolean skip) {
    if (!skip) {
      String menuTitle = Messages.exitPrompt();
      TitleScreen.waitKeysReleased(canvas);
      boolean confirmSelected = false;
      // The title is centred by its character count times the font's character width.
      int startX = (TitleScreen.screenWidth - menuTitle.length() * TitleScreen.fontCharWidth) / 2;
      int startY = (TitleScreen.screenHeight - TitleScreen.lineHeight) / 2;
      int leftX = TitleScreen.screenWidth / 2 - TitleScreen.fontCharWidth;
      int rightX = TitleScreen.screenWidth / 2 + TitleScreen.fontCharWidth;
      int optionY = startY + TitleScreen.lineHeight;
      while (true) {
        TitleScreen.fillScreen(graphics, 0);
        graphics.setColor(0xffffff);
        graphics.drawString(menuTitle, startX, startY - 10, 0);
        graphics.drawString(Messages.confirmText(), leftX, optionY, 0);
        graphics.drawString(Messages.cancelText(), rightX, optionY, 0);
        if (confirmSelected) {
          graphics.setColor(0xff0000);
          graphics.drawString(Messages.confirmText(), leftX, optionY, 0);
        } else {
          graphics.setColor(0xff0000);
          graphics.drawString(Messages.cancelText(), rightX, optionY, 0);
        }
        canvas.flushGraphics();
        int input = instance.canvas.getKeyStates();
        switch (input) {
          case GameCanvas.LEFT_PRESSED:
            confirmSelected = true;
            break;
          case GameCanvas.RIGHT_PRESSED:
            confirmSelected = false;
            break;
          case GameCanvas.FIRE_PRESSED:
            if (confirmSelected) {
              running = false;
            }
            return;
        }
        TitleScreen.sleep(200);
      }
    }
    running = false;
  }

  /**
   * After this, tileMap is null, so nothing may render or update entries until a new map is set.
   */
  final void clearState() {
    tileMap = null;
    tileIndexes = null;
    overlaySprite = null;
    layerManager = null;
    effectSprite = null;
    effectDurations = null;
    imageCache.clear();
    sceneMode = 0;
    instance.leafSprite = null;
    instance.rainSprite = null;
    instance.particleFrames = null;
    instance.particleVelY = null;
    instance.particleSpeeds = null;
    instance.particleX = null;
    instance.particleY = null;
    System.gc();
  }

  /**
   * In mode 1, leaves fall by particleVelY and sway 5 pixels either way as a sine of a phase that
   * gains 0.5 per frame. At phase 0 the offset is 0, and near phase 1.57 it is +5. A leaf that
   * falls below the area restarts at its top with a random x, speed, phase and frame.
   */
  public final void drawParticles(int offX, int offY, int bgWidth, int bgHeight,
                                  int count, Graphics g, int cameraX, int cameraY, boolean screenPos) {
    switch (sceneMode) {
      case 1: {
        for (int i = 0; i < count; i++) {
          particleY[i] += particleVelY[i];
          if (particleY[i] > bgHeight + offY) {
            particleX[i] = Rng.random.nextInt() % bgWidth + offX;
            particleY[i] = offY;
            particleVelY[i] = Math.abs(Rng.random.nextInt() % 3) + 1;
            particleSpeeds[i] = Rng.random.nextInt() % 20;
            particleFrames[i] = Math.abs(Rng.random.nextInt() % 3);
          }
          particleSpeeds[i] = (float) (particleSpeeds[i] + 0.5);
          leafSprite.setPosition((int) (particleX[i] + 5.0 * Math.sin(particleSpeeds[i])) + cameraX,
                                 particleY[i] + cameraY);
          leafSprite.setFrame(particleFrames[i]);
          leafSprite.paint(g);
        }
        break;
      }
      case 2: {
        for (int i = 0; i < count; i++) {
          particleY[i] += particleVelY[i];
          // All rain drifts left by the same amount, particleSpeeds[0], while each drop falls at
          // its own speed.
          particleX[i] = (int) (particleX[i] - particleSpeeds[0]);
          if (particleY[i] > bgHeight + offY) {
            particleX[i] = Rng.random.nextInt() % bgWidth + offX;
            // A restarted drop gets a random height inside the area, not the top edge.
            particleY[i] = Math.abs(Rng.random.nextInt() % bgHeight) + offY;
            particleVelY[i] = particleResetVelValue;
            particleFrames[i] = Math.abs(Rng.random.nextInt() % 3);
          }
          rainSprite.setPosition(particleX[i] + cameraX, particleY[i] + cameraY);
          rainSprite.setFrame(particleFrames[i]);
          rainSprite.paint(g);
        }
        break;
      }
      case 3: {
        for (int i = 0; i < count; i++) {
          particleY[i] += particleVelY[i];
          particleX[i] = (int) (particleX[i] - particleSpeeds[0]);
          if (particleY[i] > bgHeight + offY) {
            // Mode 3 restarts drops half the area's width further right than mode 2 does.
            particleX[i] = Rng.random.nextInt() % bgWidth + offX + bgWidth / 2;
            particleY[i] = Math.abs(Rng.random.nextInt() % bgHeight) + offY;
            particleVelY[i] = particleResetVelValue;
            particleFrames[i] = Math.abs(Rng.random.nextInt() % 3);
          }
          rainSprite.setPosition(particleX[i] + cameraX, particleY[i] + cameraY);
          rainSprite.setFrame(particleFrames[i]);
          rainSprite.paint(g);
          // On roughly one check in ten thousand, screenBuffer is drawn over the area, clipped to
          // at most 240 by 320 pixels.
          if (Rng.random.nextInt() % 10000 == 0) {
            g.drawRGB(screenBuffer, 0, 1, offX + TitleScreen.offsetX,
                      offY + TitleScreen.offsetY, Math.min(bgWidth, 240), Math.min(bgHeight, 320), true);
          }
        }
        break;
      }
    }
  }

  /**
   * Only waits via TitleScreen.waitKeysReleased; it does not flush graphics.
   */
  public final void flushScreen() {
    TitleScreen.waitKeysReleased(canvas);
  }

  public final int getKeys() {
    return canvas.getKeyStates();
  }

  /**
   * Images are cached by path in the current instance's table, so repeated calls return the same
   * Image until clearState empties the cache.
   */
  public final Image loadImage(String path) {
    Image cached = (Image) instance.imageCache.get(path);
    if (cached == null) {
      cached = loadImageResource(path);
      instance.imageCache.put(path, cached);
    }
    return cached;
  }

  /**
   * On an IOException the path is printed and null is returned; the stream is closed in every case
   * and errors from closing are ignored.
   */
  private Image loadImageResource(String path) {
    InputStream stream = getClass().getResourceAsStream(path);
    try {
      return Image.createImage(stream);
    } catch (IOException e) {
      System.out.println(new StringBuffer("\u66f4\ue5fc\u74dc\ue657").append(path).append("\u5cbf\u7c87").toString());
      return null;
    } finally {
      try {
        stream.close();
      } catch (Exception e) {
      }
    }
  }

  public final void flush() {
    canvas.flushGraphics();
  }

  /**
   * The save goes through a BattleScreen built on this canvas, which receives both gameData and
   * the packed hero bytes.
   */
  public final void saveGame() {
    BattleScreen saves = new BattleScreen(canvas, graphics);
    // The hero's sheet, map, tile, frame, columns, rows and current music are packed into bytes, so
    // a load can put the hero back on this map and tile.
    AttackInfo info = new AttackInfo(instance.hero.sheetName, instance.tileMap.mapId, instance.hero.col,
                                     instance.hero.row, (byte) instance.hero.getFrame(),
                                     instance.hero.frameColumns, instance.hero.frameRows,
                                     MapLoader.currentMusicPath);
    saves.save(gameData, info.toBytes(), false, true);
  }
}
