/*
 * Holds one page of a map event and runs its scripted actions. Each page has conditions (two
 * switches, a variable threshold and one of four per-entry bits), appearance settings that it
 * copies onto the owner's actor, and a Vector of BaseEvent actions. Each call to trigger() checks
 * the conditions. It reapplies the appearance only when a different page became active, and then
 * fires the actions according to triggerType. executeActions() walks an action list and dispatches
 * on each event's type code to map changes, dialog, battles, shops, variables and screen effects,
 * calling itself for battle outcomes. Most state lives in GameEngine.instance, and the static
 * stopped flag halts every running action list.
 */
package unnamed;

import current.ItemLookup;
import current.RPGMIDlet;
import current.Skill;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;

/**
 * A page is either read from the event data stream, or built with only a type and a switch for use
 * through runIfReady.
 */
public final class EventTrigger
{
    /**
     * Set from the number of pages the owner holds when this page is read, then narrowed to a
     * byte. Compared with owner.lastStamp so that the appearance is reapplied only when the active
     * page changes.
     */
    private byte stamp;
    /**
     * Index into gameData.switches that must be on for trigger() to pass; a negative value skips
     * this check. runIfReady also uses it for type 3.
     */
    private short switchId;
    /**
     * A second required switch, with the same rule: negative means no check.
     */
    private short secondSwitchId;
    /**
     * Index into gameData.variables for the threshold test; negative skips it.
     */
    private short variableId;
    /**
     * Threshold the variable must reach: the test is variables[variableId] >= variableValue.
     */
    private short variableValue;
    
    /**
     * Selects bit 0 to 3 of the owner's entryFlags byte; negative skips the test, and values above
     * 3 always fail it.
     */
    private byte bitIndex;
    /**
     * How the actions fire. In trigger(): 1 needs the hero standing still on the actor's tile, 2
     * needs the hero next to the actor and facing it, 3 fires on every call, and 4 needs an
     * enabled hero on the tile. runIfReady handles 0 and 3.
     */
    private byte triggerType;
    /**
     * The event entry this page belongs to. Its id indexes tileMap.entryFlags and its actor
     * receives the appearance.
     */
    private Entry owner;
    /**
     * Actions run by executeActions when the page fires; package-private so the list can be filled
     * from outside this class.
     */
    Vector actions;
    /**
     * Sprite sheet for the actor, "" unless appearance data was read.
     */
    private String sheetName;
    private byte frame;
    
    /**
     * Appearance values copied onto the actor. speed and interval default to 1 and 20 when the
     * record has no appearance block.
     */
    private byte facing;
    private byte speed;
    private byte interval;
    /**
     * Route data handed to the constructor by reference and assigned to the actor as it stands.
     */
    private Vector paths;
    private boolean solid;
    private boolean loop;
    
    private boolean stopMovement;
    /**
     * Copied to the actor's checkOnly field, not to a field of the same name.
     */
    private boolean passable;
    /**
     * When set, applying this page also zeroes the actor's cell in the map's flagGrid.
     */
    private boolean consumeOnTrigger;
    private boolean autoStart;
    /**
     * 0 keeps the actor's current layer list; 1, 2 and 3 select the ground, wall and decor lists.
     */
    private byte layerType;
    
    private boolean mirror;
    
    /**
     * Shared by all pages: event 40 sets it, and every executeActions loop checks it before each
     * action. Nothing in this class clears it again.
     */
    public static boolean stopped = false;
    /**
     * Set by a map change (event 0), after which trigger() no longer steps the actor along its
     * route for this page.
     */
    private boolean finished;

    /**
     * Reads one page record from GameEngine.instance.textStream, so that stream must be positioned
     * at the record. owner must not be null, because its page count is read.
     */
    public EventTrigger(final Entry owner, final Vector paths) {
        // Defaults are set before the reads, so a failed read leaves a usable page with these
        // values.
        triggerType = -1;
        actions = new Vector();
        sheetName = "";
        frame = 0;
        speed = 1;
        interval = 20;
        finished = false;
        try {
            this.owner = owner;
            this.paths = paths;
            // The read order is the record layout. Swapping any two reads shifts every later
            // field, and the optional appearance block is present only when this flag is true.
            final boolean hasAppearance = GameEngine.instance.textStream.readBoolean();
            triggerType = GameEngine.instance.textStream.readByte();
            switchId = GameEngine.instance.textStream.readShort();
            secondSwitchId = GameEngine.instance.textStream.readShort();
            variableId = GameEngine.instance.textStream.readShort();
            variableValue = GameEngine.instance.textStream.readShort();
            bitIndex = GameEngine.instance.textStream.readByte();
            // Uses the owner's page count at the time this record is read, so each page's stamp
            // differs from those of the pages already held.
            stamp = (byte)owner.triggers.size();
            // The appearance block follows the condition fields only when hasAppearance was true;
            // otherwise sheetName stays "" and the defaults remain.
            if (hasAppearance) {
                speed = GameEngine.instance.textStream.readByte();
                interval = GameEngine.instance.textStream.readByte();
                facing = GameEngine.instance.textStream.readByte();
                solid = GameEngine.instance.textStream.readBoolean();
                loop = GameEngine.instance.textStream.readBoolean();
                sheetName = GameEngine.instance.textStream.readUTF();
                frame = GameEngine.instance.textStream.readByte();
                stopMovement = GameEngine.instance.textStream.readBoolean();
                passable = GameEngine.instance.textStream.readBoolean();
                consumeOnTrigger = GameEngine.instance.textStream.readBoolean();
                autoStart = GameEngine.instance.textStream.readBoolean();
                layerType = GameEngine.instance.textStream.readByte();
                mirror = GameEngine.instance.textStream.readBoolean();
            }
        }
        catch (IOException e) {
            // On a read error the page keeps its defaults plus whatever fields were read before
            // the failure.
            e.printStackTrace();
        }
    }

    /**
     * Builds a page with no appearance data. owner stays null, and secondSwitchId, variableId and
     * bitIndex keep Java's default 0. runIfReady reads only triggerType and switchId.
     */
    public EventTrigger(final byte triggerType, final short switchId) {
        this.triggerType = -1;
        actions = new Vector();
        sheetName = "";
        frame = 0;
        speed = 1;
        interval = 20;
        finished = false;
        this.triggerType = triggerType;
        this.switchId = switchId;
    }

    /**
     * Returns whether every condition holds. The tests are ANDed and each later test runs only
     * while the result is still true. With allowActivation false the page still applies its
     * appearance and steps the route, but fires no actions.
     */
    public final boolean trigger(final boolean allowActivation) {
        boolean conditionsMet = true;
        // The first switch decides the starting result. With a negative switchId the result starts
        // as true.
        if (switchId >= 0) {
            conditionsMet = GameEngine.instance.gameData.switches[switchId];
        }
        // The entry bit is one of the low four bits of the per-entry byte in tileMap.entryFlags.
        // Index 0 tests 0x1, 1 tests 0x2, 2 tests 0x4 and 3 tests 0x8; any other index counts as
        // unset.
        if (conditionsMet && bitIndex >= 0) {
            boolean bitSet;
            if (bitIndex == -1) {
                bitSet = true;
            }
            else {
                // Reads the owner's flag byte for the current map; event 8 writes the same byte.
                final byte bits = GameEngine.instance.tileMap.entryFlags[owner.id];
                switch (bitIndex) {
                    case 0: {
                        bitSet = (bits & 1) != 0;
                        break;
                    }
                    case 1: {
                        bitSet = (bits & 2) != 0;
                        break;
                    }
                    case 2: {
                        bitSet = (bits & 4) != 0;
                        break;
                    }
                    case 3: {
                        bitSet = (bits & 8) != 0;
                        break;
                    }
                    default: {
                        bitSet = false;
                        break;
                    }
                }
            }
            // Folds the bit test into the result, so an unset bit blocks the page.
            conditionsMet &= bitSet;
        }
        // The second switch is checked only when everything before it passed and its index is
        // non-negative.
        if (conditionsMet && secondSwitchId >= 0) {
            conditionsMet &= GameEngine.instance.gameData.switches[secondSwitchId];
        }
        if (conditionsMet && variableId >= 0) {
            // Example: variables[variableId] = 5 with variableValue 5 passes, while 4 fails.
            conditionsMet &= (GameEngine.instance.gameData.variables[variableId] >= variableValue);
        }
        if (conditionsMet) {
            // Reapplies the appearance only when this page was not the last one applied for the
            // owner. Calling again on the same page skips the sheet reload because lastStamp is
            // written below.
            if (owner.lastStamp != stamp) {
                owner.actor.sheetName = sheetName;
                // The sheet is changed before the empty-name check, so an empty name is also
                // passed to changeSheet.
                owner.actor.changeSheet(owner.actor.sheetName, 3, 4);
                // An empty sheetName hides the actor. The movement, flags and layer are then left
                // as the previous trigger set them, but the frame below is still applied.
                if (!sheetName.equals("")) {
                    owner.actor.paths = paths;
                    owner.actor.configure(speed);
                    owner.actor.speed = speed;
                    owner.actor.solid = solid;
                    owner.actor.loop = loop;
                    owner.actor.interval = interval;
                    owner.actor.facing = facing;
                    owner.actor.paths = paths;
                    owner.actor.stopMovement = stopMovement;
                    owner.actor.checkOnly = passable;
                    owner.actor.consumeOnTrigger = consumeOnTrigger;
                    owner.actor.autoStart = autoStart;
                    owner.actor.mirror = mirror;
                    // A layerType of 0 keeps the current layer. Otherwise the actor is removed from
                    // the list matching its old layerType before the type changes, because
                    // addObject() files it by the new type. Doing it in the other order would
                    // leave it in both lists.
                    if (layerType != 0) {
                        // Dispatches on the actor's old layerType. If that value is not 1, 2 or 3,
                        // no case runs, and the actor keeps both its list and its old type.
                        switch (owner.actor.layerType) {
                            case 1: {
                                owner.actor.map.groundActors.removeElement(owner.actor);
                                owner.actor.layerType = layerType;
                                owner.actor.map.addObject(owner.actor);
                                break;
                            }
                            case 2: {
                                owner.actor.map.wallActors.removeElement(owner.actor);
                                owner.actor.layerType = layerType;
                                owner.actor.map.addObject(owner.actor);
                                break;
                            }
                            case 3: {
                                owner.actor.map.decorActors.removeElement(owner.actor);
                                owner.actor.layerType = layerType;
                                owner.actor.map.addObject(owner.actor);
                                break;
                            }
                        }
                    }
                    if (consumeOnTrigger) {
                        // Clears the grid cell at the actor's current row and col, each time this
                        // page is applied.
                        owner.actor.map.flagGrid[owner.actor.row][owner.actor.col] = 0;
                    }
                }
                // Runs whenever the page changes, including for an empty sheet name.
                owner.actor.setFrame(frame);
                owner.actor.setAnimFrame(frame);
            }
            // Records this page as applied even when the appearance step was skipped, so the next
            // call on this page does nothing here.
            owner.lastStamp = stamp;
            // Activation runs only after the appearance is in place, so actions see the actor as
            // this page configures it.
            if (allowActivation) {
                switch (triggerType) {
                    case 1: {
                        // moveTimer == 0 keeps the page from firing while the hero is still
                        // stepping onto the tile; the hero must share the actor's col and row.
                        if (GameEngine.instance.hero.moveTimer == 0 && GameEngine.instance.hero.col == owner.actor.col && GameEngine.instance.hero.row == owner.actor.row) {
                            GameEngine.instance.hero.idle();
                            executeActions(actions);
                        }
                        break;
                    }
                    case 2: {
                        if (GameEngine.instance.hero.enabled) {
                            // The hero is idled as soon as it is enabled, even when it turns out
                            // not to face the actor.
                            GameEngine.instance.hero.idle();
                            // Each direction code checks one neighbour cell: 9 tests col + 1, 6
                            // tests col - 1, 3 tests row - 1 and 0 tests row + 1. Example: a hero
                            // at col 4, row 7 with direction 9 fires an actor at col 5, row 7.
                            switch (GameEngine.instance.hero.direction) {
                                case 9: {
                                    if (GameEngine.instance.hero.col + 1 == owner.actor.col && GameEngine.instance.hero.row == owner.actor.row) {
                                        executeActions(actions);
                                    }
                                    break;
                                }
                                case 6: {
                                    if (GameEngine.instance.hero.col - 1 == owner.actor.col && GameEngine.instance.hero.row == owner.actor.row) {
                                        executeActions(actions);
                                    }
                                    break;
                                }
                                case 3: {
                                    if (GameEngine.instance.hero.row - 1 == owner.actor.row && GameEngine.instance.hero.col == owner.actor.col) {
                                        executeActions(actions);
                                    }
                                    break;
                                }
                                case 0: {
                                    if (GameEngine.instance.hero.row + 1 == owner.actor.row && GameEngine.instance.hero.col == owner.actor.col) {
                                        executeActions(actions);
                                    }
                                    break;
                                }
                            }
                        }
                        break;
                    }
                    case 4: {
                        // Unlike type 1, this checks hero.enabled instead of moveTimer, so it can
                        // fire while the hero is still moving.
                        if (GameEngine.instance.hero.enabled && GameEngine.instance.hero.col == owner.actor.col && GameEngine.instance.hero.row == owner.actor.row) {
                            GameEngine.instance.hero.idle();
                            executeActions(actions);
                        }
                        break;
                    }
                    case 3: {
                        // Type 3 fires on every call that allows activation, with no position
                        // test.
                        GameEngine.instance.hero.idle();
                        executeActions(actions);
                        break;
                    }
                }
            }
            // Steps the actor's route after any activation, unless a map change run by this page
            // set finished.
            if (owner.actor.sheetName != null && !finished) {
                owner.actor.followRoute();
            }
        }
        return conditionsMet;
    }
    
/**
 * Runs the actions of a script page without the condition tests of trigger(). Type 0 runs
 * unconditionally, type 3 runs only when switchId is non-negative and that switch is on, and every
 * other type does nothing. Event 45 calls this on loaded scripts.
 */
public final void runIfReady() {
    switch (triggerType) {
        case 0: {
            this.executeActions(this.actions);
            return;
        }
        case 3: {
            if (switchId >= 0 && GameEngine.instance.gameData.switches[switchId]) {
                this.executeActions(this.actions);
            }
            break;
        }
    }
}

/**
 * Runs events in list order and checks stopped before each one. The owner actor's direction is
 * captured once and reapplied after each event. Events 0, 36 and 40, and a lost battle with no
 * lose actions, return at once: they skip the rest of the list and that event's facing step. A
 * null list does nothing.
 */
public final void executeActions(final Vector events) {
    if (events == null) {
        return;
    }
    // -1 marks the case with no owner actor, which turns off the facing step after each event.
    byte ownerDirection = -1;
    if (this.owner != null && this.owner.actor != null) {
        ownerDirection = this.owner.actor.direction;
    }
    for (int i = 0; i < events.size(); ++i) {
        final BaseEvent baseEvent = (BaseEvent)events.elementAt(i);
        // Because stopped is static, event 40 inside a nested call, such as a battle outcome list,
        // also ends every enclosing list at its next element.
        if (EventTrigger.stopped) {
            break;
        }
        // Each type code expects a particular BaseEvent subclass, and the casts below depend on
        // it; an unknown code does nothing except the facing step.
        switch (baseEvent.type) {
            // Moves the hero to another map. The order matters: the old state is cleared, the
            // map's text stream is opened before the MapLoader is built, the hero is attached to
            // the new map and reset before being placed, and the stream is closed only afterwards.
            case 0: {
                final SaveRecord saveRecord = (SaveRecord)baseEvent;
                final int mapNumber = saveRecord.mapNumber;
                final byte x = saveRecord.x;
                final byte y = saveRecord.y;
                final byte heroFacing = saveRecord.direction;
                final boolean changeMusic = saveRecord.changeMusic;
                final boolean withFade = saveRecord.withFade;
                // With a fade, the transition starts and the screen is filled and flushed before
                // the new map is loaded, so the load happens on a blank screen.
                if (withFade) {
                    BaseEvent.beginTransition(5);
                    TitleScreen.fillScreen(GameEngine.instance.graphics, 0);
                    GameEngine.instance.flush();
                }
                if (changeMusic) {
                    MapLoader.fadeOutMusic(false, 0);
                }
                GameEngine.instance.clearState();
                GameEngine.instance.textStream = GameEngine.instance.openTextStream(mapNumber);
                GameEngine.instance.tileMap = new MapLoader(mapNumber);
                // The hero gets the new map's actor layer before addObject, which files the hero
                // by its layerType.
                GameEngine.instance.hero.map = GameEngine.instance.tileMap;
                GameEngine.instance.hero.layerType = GameEngine.instance.tileMap.actorLayer;
                GameEngine.instance.hero.map.addObject(GameEngine.instance.hero);
                GameEngine.instance.hero.reset();
                // Replaces the new map's flag bytes with the ones stored in gameData for this map
                // number, so bits set by event 8 on an earlier visit come back.
                GameEngine.instance.tileMap.entryFlags = GameEngine.instance.gameData.getEntryFlags(mapNumber);
                GameEngine.instance.hero.placeOnTile(x, y);
                // A negative facing keeps the hero's direction; codes 0 to 3 map to up, down, left
                // and right, and other values do nothing.
                if (heroFacing >= 0) {
                    switch (heroFacing) {
                        case 0: {
                            GameEngine.instance.hero.faceUp();
                            break;
                        }
                        case 1: {
                            GameEngine.instance.hero.faceDown();
                            break;
                        }
                        case 2: {
                            GameEngine.instance.hero.faceLeft();
                            break;
                        }
                        case 3: {
                            GameEngine.instance.hero.faceRight();
                            break;
                        }
                    }
                }
                try {
                    GameEngine.instance.textStream.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
                // Cleared after closing so later code cannot read from the closed stream.
                GameEngine.instance.textStream = null;
                GameEngine.instance.updateCamera();
                if (changeMusic) {
                    GameEngine.instance.tileMap.playDefaultMusic();
                }
                // The inventory cache is cleared and gc requested after the switch, then NPCs are
                // ticked once before the fade ends, so they appear at their starting state.
                RPGMIDlet.instance.inventory.cache.clear();
                System.gc();
                GameEngine.instance.tickNpcs();
                if (withFade) {
                    BaseEvent.endTransition(5);
                }
                GameEngine.instance.talking = true;
                // This page's route stepping stops, and the return skips the rest of the list,
                // because its actions belong to the map that was left.
                this.finished = true;
                return;
            }
            case 1: {
                // the speaking actor turns to face the hero
                if (this.owner != null && this.owner.actor != null && this.triggerType == 2) {
                    switch (GameEngine.instance.hero.direction) {
                        case 0: {
                            this.owner.actor.faceUp();
                            break;
                        }
                        case 3: {
                            this.owner.actor.faceDown();
                            break;
                        }
                        case 6: {
                            this.owner.actor.faceRight();
                            break;
                        }
                        case 9: {
                            this.owner.actor.faceLeft();
                            break;
                        }
                    }
                }
                // Shows one dialog line with typewriter output and waits for key presses. Any
                // style other than 0 loads a portrait, and styles 1 and 2 narrow the text area by
                // its width.
                final DialogLine dialogLine = (DialogLine)baseEvent;
                long lastFrame = 0L;
                // Starting at 10000 lets the first character appear without waiting one duration,
                // provided the duration is at most 10000.
                int elapsed = 10000;
                int pageStart = 0;
                Image portrait = null;
                Image overlay = null;
                int portraitWidth = 0;
                if (dialogLine.style != 0) {
                    BaseEvent.pathBuffer.delete(0, BaseEvent.pathBuffer.length());
                    BaseEvent.pathBuffer.append("/images/speak/");
                    BaseEvent.pathBuffer.append(dialogLine.portraitName);
                    portrait = GameEngine.instance.loadImage(BaseEvent.pathBuffer.toString());
                    portraitWidth = portrait.getWidth();
                    if (dialogLine.hasOverlay) {
                        BaseEvent.pathBuffer.delete(0, BaseEvent.pathBuffer.length());
                        BaseEvent.pathBuffer.append("/images/speak/");
                        BaseEvent.pathBuffer.append(dialogLine.overlayName);
                        overlay = GameEngine.instance.loadImage(BaseEvent.pathBuffer.toString());
                    }
                }
                final int fontCharWidth = TitleScreen.fontCharWidth;
                int charsPerLine;
                int textX;
                // Example without a side portrait: screenWidth 176 and fontCharWidth 6 give (176 -
                // 8) / 6 = 28 characters with textX = (176 - 168) / 2 = 4.
                if (dialogLine.style != 1 && dialogLine.style != 2) {
                    charsPerLine = (TitleScreen.screenWidth - 8) / fontCharWidth;
                    textX = (TitleScreen.screenWidth - charsPerLine * fontCharWidth) / 2;
                }
                else {
                    // Example with a 40-pixel portrait: (176 - 40 - 8) / 6 = 21 characters, and
                    // textX = 40 + (136 - 126) / 2 = 45, which centres the text in the space right
                    // of the portrait.
                    charsPerLine = (TitleScreen.screenWidth - portraitWidth - 8) / fontCharWidth;
                    textX = portraitWidth + (TitleScreen.screenWidth - portraitWidth - charsPerLine * fontCharWidth) / 2;
                }
                // dialogLine.boxPosition: 0 is top, 1 is centred and 2 is bottom of the screen.
                switch (dialogLine.boxPosition) {
                    case 0: {
                        dialogLine.backdropPosition = 0;
                        break;
                    }
                    case 1: {
                        dialogLine.backdropPosition = (TitleScreen.screenHeight - GameEngine.instance.speakSprite.getHeight()) / 2;
                        break;
                    }
                    case 2: {
                        dialogLine.backdropPosition = TitleScreen.screenHeight - GameEngine.instance.speakSprite.getHeight();
                        break;
                    }
                }
                // Each text row sits one lineHeight below the last, 5 pixels below the box top;
                // the third row holds one character fewer than the others.
                dialogLine.line0Y = 0 * TitleScreen.lineHeight + 5 + dialogLine.backdropPosition;
                dialogLine.line1Y = 1 * TitleScreen.lineHeight + 5 + dialogLine.backdropPosition;
                dialogLine.line2Y = 2 * TitleScreen.lineHeight + 5 + dialogLine.backdropPosition;
                dialogLine.line0Chars = charsPerLine;
                dialogLine.line1Chars = charsPerLine;
                dialogLine.line2Chars = charsPerLine - 1;
                switch (dialogLine.style) {
                    case 1: {
                        // Style 1 puts the portrait 4 pixels in from the left and 3 below the box
                        // top; the label aligns with text row 0, 1 or 2.
                        dialogLine.drawX = 4;
                        dialogLine.drawY = dialogLine.backdropPosition + 3;
                        switch (dialogLine.labelPosition) {
                            case 0: {
                                dialogLine.labelY = dialogLine.line0Y;
                                break;
                            }
                            case 1: {
                                dialogLine.labelY = dialogLine.line1Y;
                                break;
                            }
                            case 2: {
                                dialogLine.labelY = dialogLine.line2Y;
                                break;
                            }
                        }
                        break;
                    }
                    case 2: {
                        dialogLine.drawX = 4;
                        // Style 2 puts the portrait's bottom edge 3 pixels above the box's bottom
                        // edge. Example: a 48-pixel portrait with lineHeight 16 gives a middle
                        // label (48 - 16) / 2 = 16 pixels below drawY.
                        dialogLine.drawY = dialogLine.backdropPosition + GameEngine.instance.speakSprite.getHeight() - 3 - portrait.getHeight();
                        switch (dialogLine.labelPosition) {
                            case 0: {
                                dialogLine.labelY = dialogLine.drawY;
                                break;
                            }
                            case 1: {
                                dialogLine.labelY = dialogLine.drawY + (portrait.getHeight() - TitleScreen.lineHeight) / 2;
                                break;
                            }
                            case 2: {
                                dialogLine.labelY = dialogLine.drawY + portrait.getHeight() - TitleScreen.lineHeight;
                                break;
                            }
                        }
                        break;
                    }
                    case 3: {
                        // An unknown alignment leaves drawX at the DialogLine's earlier value.
                        switch (dialogLine.portraitAlignment) {
                            case 0: {
                                dialogLine.drawX = 0;
                                break;
                            }
                            case 1: {
                                dialogLine.drawX = (TitleScreen.screenWidth - portrait.getWidth()) / 2;
                                break;
                            }
                            case 2: {
                                dialogLine.drawX = TitleScreen.screenWidth - portrait.getWidth();
                                break;
                            }
                        }
                        // Style 3 draws the portrait above the box, so drawY is its top edge.
                        // portraitAlignment picks left, centre or right.
                        dialogLine.drawY = dialogLine.backdropPosition - portrait.getHeight();
                        switch (dialogLine.labelPosition) {
                            case 0: {
                                dialogLine.labelY = dialogLine.drawY;
                                break;
                            }
                            case 1: {
                                dialogLine.labelY = dialogLine.drawY + (portrait.getHeight() - TitleScreen.lineHeight) / 2;
                                break;
                            }
                            case 2: {
                                dialogLine.labelY = dialogLine.drawY + portrait.getHeight() - TitleScreen.lineHeight;
                                break;
                            }
                        }
                        break;
                    }
                }
                // The wait arrow sits 10 pixels left of the end of a full text row and 13 pixels
                // above the box bottom.
                final int waitX = charsPerLine * fontCharWidth + textX - 10;
                final int waitY = dialogLine.backdropPosition + GameEngine.instance.speakSprite.getHeight() - 13;
                int shown = 0;
                // reveal the text one character at a time
                while (shown < dialogLine.text.length()) {
                    if (elapsed < dialogLine.duration) {
                        final long delta = System.currentTimeMillis() - lastFrame;
                        if (delta < 33L) {
                            try {
                                Thread.sleep((int)(33L - delta));
                                // After sleeping, the loop recomputes delta from the unchanged
                                // lastFrame, which is now at least 33, and adds it to elapsed on
                                // the next pass.
                                continue;
                            }
                            catch (Exception e) {
                                continue;
                            }
                        }
                        elapsed = (int)(elapsed + delta);
                        lastFrame = System.currentTimeMillis();
                        continue;
                    }
                    shown++;
                    elapsed = 0;
                    lastFrame = System.currentTimeMillis();
                    // Redraws the page from pageStart up to shown characters. A true result means
                    // the page has no room left and the loop must wait for a key before
                    // continuing.
                    final boolean pageFull = dialogLine.drawText(dialogLine.text, GameEngine.instance.graphics, portrait, overlay, textX, pageStart, shown, charsPerLine);
                    GameEngine.instance.flush();
                    // The last character leaves the loop here, so the final page is held by the
                    // wait loop after it rather than by the page wait.
                    if (shown >= dialogLine.text.length()) {
                        break;
                    }
                    if (pageFull) {
                        int blink = 0;
                        GameEngine.instance.flushScreen();
                        int arrowY = waitY;
                        // When the overlay is visible, full pages advance without waiting for a
                        // key.
                        if (!GameEngine.instance.overlayVisible) {
                            // wait for a key while the arrow bobs
                            while (GameEngine.instance.getKeys() == 0) {
                                // The arrow bobs on a 20-frame cycle: frames 11 to 20 draw it 3
                                // pixels lower, then the counter resets to 0.
                                if (++blink > 10) {
                                    arrowY = waitY + 3;
                                }
                                if (blink > 20) {
                                    blink = 0;
                                    arrowY = waitY;
                                }
                                lastFrame = System.currentTimeMillis();
                                GameEngine.instance.graphics.setColor(50, 60, 39);
                                dialogLine.drawText(dialogLine.text, GameEngine.instance.graphics, portrait, overlay, textX, pageStart, shown, charsPerLine);
                                GameEngine.instance.graphics.drawImage(GameEngine.instance.speakWaitImage, waitX, arrowY, 0);
                                GameEngine.instance.flush();
                                DialogLine.waitFrame(lastFrame);
                            }
                        }
                        // The next page starts drawing from the first character not yet shown.
                        pageStart = shown;
                        GameEngine.instance.flushScreen();
                    }
                    else {
                        DialogLine.waitFrame(lastFrame);
                    }
                    // the confirm key skips to the end of the current page
                    if (!GameEngine.instance.overlayVisible && GameEngine.instance.getKeys() == GameCanvas.FIRE_PRESSED) {
                        // Skipping is bounded by the page capacity, charsPerLine * textRows - 1,
                        // and by the characters left. For example, 28 chars and textRows 3 give
                        // at most 83. A newline pushes count on to the start of the next line, so
                        // short lines use up a full row.
                        final int remaining = Math.min(charsPerLine * TitleScreen.textRows - 1, dialogLine.text.length() - 1 - pageStart);
                        int count = 0;
                        int pos;
                        // A newline jumps count to the start of the next row. On the last row the
                        // column is one lower, since that row is one character shorter. Example:
                        // with 28 per row, a newline as the 5th character gives count 5 + 23 = 28,
                        // so the next character starts row two.
                        for (pos = pageStart; pos < pageStart + remaining; pos++) {
                            count++;
                            if (dialogLine.text.charAt(pos) == '\n') {
                                int column;
                                if (count > charsPerLine * (TitleScreen.textRows - 1)) {
                                    column = count % charsPerLine - 1;
                                }
                                else {
                                    column = count % charsPerLine;
                                }
                                count += charsPerLine - column;
                            }
                            if (count > charsPerLine * TitleScreen.textRows - 1) {
                                break;
                            }
                        }
                        // The loop's shown++ then resumes from just before pos, so skipped text
                        // appears at once and the page-full check runs on the next character.
                        shown = pos - 1;
                    }
                }
                GameEngine.instance.flushScreen();
                if (!GameEngine.instance.overlayVisible) {
                    // After the whole text is out, the final page is redrawn every 33 ms or so
                    // until any key is pressed; a visible overlay skips this wait.
                    while (GameEngine.instance.getKeys() == 0) {
                        final long frameStart = System.currentTimeMillis();
                        GameEngine.instance.graphics.setColor(50, 60, 39);
                        dialogLine.drawText(dialogLine.text, GameEngine.instance.graphics, portrait, overlay, textX, pageStart, dialogLine.text.length(), charsPerLine);
                        GameEngine.instance.flush();
                        final long delta = System.currentTimeMillis() - frameStart;
                        if (delta < 33L) {
                            try {
                                Thread.sleep((int)(33L - delta));
                            }
                            catch (Exception e) {}
                        }
                    }
                }
                GameEngine.instance.flushScreen();
                break;
            }
            case 2: {
                // Battles happen only while AnimationTable.enabled is true; otherwise the event is
                // skipped and the list continues.
                if (AnimationTable.enabled) {
                    final BattleCommand battleCommand = (BattleCommand)baseEvent;
                    final int[] enemyIds = battleCommand.enemyIds;
                    final Vector winActions = battleCommand.winActions;
                    final Vector loseActions = battleCommand.loseActions;
                    final Vector fleeActions = battleCommand.fleeActions;
                    MapLoader.stopMusic();
                    final Battle battle = new Battle(GameEngine.instance.canvas, GameEngine.instance.graphics, enemyIds);
                    // run() blocks until the battle ends; won and fled are read afterwards and
                    // Battle.current is cleared before gc.
                    battle.run();
                    final boolean won = battle.won;
                    final boolean fled = battle.fled;
                    Battle.current = null;
                    System.gc();
                    // fled is tested before won, so a battle that sets both runs the flee actions.
                    // Both of those outcomes restart the map music after their list.
                    if (fled) {
                        if (fleeActions != null) {
                            this.executeActions(fleeActions);
                        }
                        MapLoader.playMusic(MapLoader.currentMusicPath, -1);
                    }
                    else if (won) {
                        if (winActions != null) {
                            this.executeActions(winActions);
                        }
                        MapLoader.playMusic(MapLoader.currentMusicPath, -1);
                    }
                    else if (loseActions == null) {
                        GameEngine.instance.runTitleScreen();
                        return;
                    }
                    else {
                        this.executeActions(loseActions);
                    }
                }
                break;
            }
            case 3: {
                // Opens a shop screen. Mode 1 buys from the event's item list; mode 2 sells,
                // rebuilding the list from the inventory.
                final MenuCommand menuCommand = (MenuCommand)baseEvent;
                final Vector itemList = menuCommand.itemList;
                final int mode = menuCommand.mode;
                final int priceMultiplier = menuCommand.priceMultiplier;
                final String speakId = menuCommand.speakId;
                final String title = menuCommand.title;
                final String ownedStr = menuCommand.ownedStr;
                final String noStockStr = menuCommand.noStockStr;
                final String cannotCarryStr = menuCommand.cannotCarryStr;
                final String notEnoughMoneyStr = menuCommand.notEnoughMoneyStr;
                final TransactionScreen transactionScreen = new TransactionScreen(GameEngine.instance.canvas, GameEngine.instance.graphics, itemList, mode, priceMultiplier, speakId, title, ownedStr, noStockStr, cannotCarryStr, notEnoughMoneyStr);
                System.out.println(new StringBuffer("\u79a6").append(transactionScreen.mode).toString());
                switch (transactionScreen.mode) {
                    case 1: {
                        transactionScreen.drawScreen(true);
                        transactionScreen.canvas.flushGraphics();
                        break;
                    }
                    case 2: {
                        transactionScreen.items = new Vector();
                        // Each inventory entry is an int array whose first element is the item id;
                        // hidden or unsellable items are left out of the sell list.
                        final Vector entries = RPGMIDlet.instance.inventory.getEntries();
                        for (int k = 0; k < RPGMIDlet.instance.inventory.entryCount(); ++k) {
                            final int[] entry = (int[])entries.elementAt(k);
                            final Skill item = ItemLookup.findItem(entry[0]);
                            if (!item.hidden && item.sellable) {
                                transactionScreen.items.addElement(item);
                            }
                        }
                        transactionScreen.drawSellScreen(true);
                        transactionScreen.canvas.flushGraphics();
                        break;
                    }
                }
                // Polls the keys every 100 ms until the screen stops running. Key states are
                // compared for exact equality, so two keys held together match no case.
                while (transactionScreen.running) {
                    int keyStates = 0;
                    switch (transactionScreen.mode) {
                        case 1: {
                            keyStates = transactionScreen.canvas.getKeyStates();
                            // lastKey -7 ends the shop after this pass.
                            if (TitleScreen.lastKey == -7) {
                                transactionScreen.running = false;
                            }
                            switch (keyStates) {
                                case GameCanvas.DOWN_PRESSED: {
                                    ++transactionScreen.selected;
                                    // selected is clamped to the last item and the view scrolls
                                    // down one row once selected passes the last visible row.
                                    // Moving the selection resets quantity to 0.
                                    if (transactionScreen.selected > transactionScreen.items.size() - 1) {
                                        transactionScreen.selected = transactionScreen.items.size() - 1;
                                    }
                                    if (transactionScreen.selected > transactionScreen.scrollOffset + transactionScreen.visibleRows - 1) {
                                        ++transactionScreen.scrollOffset;
                                    }
                                    transactionScreen.quantity = 0;
                                    break;
                                }
                                case GameCanvas.UP_PRESSED: {
                                    --transactionScreen.selected;
                                    if (transactionScreen.selected < 0) {
                                        transactionScreen.selected = 0;
                                    }
                                    if (transactionScreen.selected < transactionScreen.scrollOffset) {
                                        transactionScreen.scrollOffset = transactionScreen.selected;
                                    }
                                    transactionScreen.quantity = 0;
                                    break;
                                }
                                case GameCanvas.RIGHT_PRESSED: {
                                    // Buy quantity ranges from 0 to 9, and fire does nothing at 0.
                                    ++transactionScreen.quantity;
                                    if (transactionScreen.quantity > 9) {
                                        transactionScreen.quantity = 9;
                                    }
                                    break;
                                }
                                case GameCanvas.LEFT_PRESSED: {
                                    --transactionScreen.quantity;
                                    if (transactionScreen.quantity < 0) {
                                        transactionScreen.quantity = 0;
                                    }
                                    break;
                                }
                                case GameCanvas.FIRE_PRESSED: {
                                    if (transactionScreen.quantity > 0) {
                                        transactionScreen.runBuy();
                                    }
                                    break;
                                }
                            }
                            transactionScreen.drawScreen(true);
                            break;
                        }
                        case 2: {
                            keyStates = transactionScreen.canvas.getKeyStates();
                            if (TitleScreen.lastKey == -7) {
                                transactionScreen.running = false;
                            }
                            switch (keyStates) {
                                case GameCanvas.DOWN_PRESSED: {
                                    ++transactionScreen.selected;
                                    if (transactionScreen.selected > transactionScreen.items.size() - 1) {
                                        transactionScreen.selected = transactionScreen.items.size() - 1;
                                    }
                                    if (transactionScreen.selected > transactionScreen.scrollOffset + transactionScreen.visibleRows - 1) {
                                        ++transactionScreen.scrollOffset;
                                    }
                                    transactionScreen.quantity = 0;
                                    break;
                                }
                                case GameCanvas.UP_PRESSED: {
                                    --transactionScreen.selected;
                                    if (transactionScreen.selected < 0) {
                                        transactionScreen.selected = 0;
                                    }
                                    if (transactionScreen.selected < transactionScreen.scrollOffset) {
                                        transactionScreen.scrollOffset = transactionScreen.selected;
                                    }
                                    transactionScreen.quantity = 0;
                                    break;
                                }
                                case GameCanvas.RIGHT_PRESSED: {
                                    ++transactionScreen.quantity;
                                    if (transactionScreen.quantity > 9) {
                                        transactionScreen.quantity = 9;
                                    }
                                    // When itemInfo[0] is non-zero, sell quantity is also capped
                                    // at itemInfo[1].
                                    if (transactionScreen.itemInfo[0] != 0 && transactionScreen.quantity > transactionScreen.itemInfo[1]) {
                                        transactionScreen.quantity = transactionScreen.itemInfo[1];
                                    }
                                    break;
                                }
                                case GameCanvas.LEFT_PRESSED: {
                                    --transactionScreen.quantity;
                                    if (transactionScreen.quantity < 0) {
                                        transactionScreen.quantity = 0;
                                    }
                                    break;
                                }
                                case GameCanvas.FIRE_PRESSED: {
                                    if (transactionScreen.quantity > 0) {
                                        transactionScreen.runSell();
                                    }
                                    break;
                                }
                            }
                            transactionScreen.drawSellScreen(true);
                            break;
                        }
                    }
                    transactionScreen.canvas.flushGraphics();
                    TitleScreen.sleep(100);
                }
                // The soft key that left the shop does not also open the map's menu.
                TitleScreen.lastKey = 0;
                RPGMIDlet.instance.inventory.cache.clear();
                System.gc();
                GameEngine.instance.flushScreen();
                break;
            }
            case 4: {
                // Plays the named music track; a null name is passed on as "".
                final ScenarioEvent event = (ScenarioEvent)baseEvent;
                String musicPath = event.text;
                if (musicPath == null) {
                    musicPath = "";
                }
                MapLoader.playMusic(musicPath, -1);
                break;
            }
            case 5: {
                final ScenarioEvent event = (ScenarioEvent)baseEvent;
                MapLoader.fadeOutMusic(event.flag, event.value);
                break;
            }
            // Sets switch value to flag; the index is not range-checked here.
            case 6: {
                final ScenarioEvent event = (ScenarioEvent)baseEvent;
                final int switchIndex = event.value;
                final boolean switchOn = event.flag;
                GameEngine.instance.gameData.switches[switchIndex] = switchOn;
                break;
            }
            // Changes a variable. size picks the operation (set, add, subtract, multiply, divide
            // or remainder) and height picks the operand: literal x, variables[x], or random.
            // Other sources leave the operand at 0, and operations 4 and 5 with operand 0 throw
            // ArithmeticException.
            case 7: {
                final ScenarioEvent event = (ScenarioEvent)baseEvent;
                int operand = 0;
                final int variableIndex = event.value;
                final int operation = event.size;
                final int operandSource = event.height;
                final int operandArg = event.x;
                final int randomMax = event.y;
                switch (operandSource) {
                    case 0: {
                        operand = operandArg;
                        break;
                    }
                    case 1: {
                        operand = GameEngine.instance.gameData.variables[operandArg];
                        break;
                    }
                    case 2: {
                        // The result is a random value between operandArg and randomMax inclusive. For
                        // example, 3 and 5 give 3, 4 or 5. randomMax must be at least operandArg.
                        operand = Math.abs(Rng.random.nextInt()) % (randomMax - operandArg + 1) + operandArg;
                        break;
                    }
                }
                switch (operation) {
                    case 0: {
                        GameEngine.instance.gameData.variables[variableIndex] = operand;
                        break;
                    }
                    case 1: {
                        GameEngine.instance.gameData.variables[variableIndex] += operand;
                        break;
                    }
                    case 2: {
                        GameEngine.instance.gameData.variables[variableIndex] -= operand;
                        break;
                    }
                    case 3: {
                        GameEngine.instance.gameData.variables[variableIndex] *= operand;
                        break;
                    }
                    case 4: {
                        GameEngine.instance.gameData.variables[variableIndex] /= operand;
                        break;
                    }
                    case 5: {
                        GameEngine.instance.gameData.variables[variableIndex] %= operand;
                        break;
                    }
                }
                System.out.println(GameEngine.instance.gameData.variables[variableIndex]);
                break;
            }
            // Sets or clears one of the four low bits in the owner's flag byte, which trigger()
            // tests through bitIndex. The clearing masks keep only the low four bits, so clearing
            // bit 0 of 0x13 gives 0x02.
            case 8: {
                final ScenarioEvent event = (ScenarioEvent)baseEvent;
                final int bit = event.value;
                final boolean setBit = event.flag;
                byte bits = GameEngine.instance.tileMap.entryFlags[this.owner.id];
                switch (bit) {
                    case 0: {
                        if (setBit) {
                            bits |= 0x1;
                            break;
                        }
                        bits &= 0x0E;
                        break;
                    }
                    case 1: {
                        if (setBit) {
                            bits |= 0x2;
                            break;
                        }
                        bits &= 0x0D;
                        break;
                    }
                    case 2: {
                        if (setBit) {
                            bits |= 0x4;
                            break;
                        }
                        bits &= 0x0B;
                        break;
                    }
                    case 3: {
                        if (setBit) {
                            bits |= 0x8;
                            break;
                        }
                        bits &= 0x07;
                        break;
                    }
                }
                // The byte is written back even for a bit number outside 0 to 3, which leaves it
                // unchanged.
                GameEngine.instance.tileMap.entryFlags[this.owner.id] = bits;
                break;
            }
            // The direction is re-read after the handler runs, so a turn it made survives the
            // facing step below.
            case 9: {
                ((ActionHandler)baseEvent).run();
                if (this.owner != null && this.owner.actor != null) {
                    ownerDirection = this.owner.actor.direction;
                }
                break;
            }
            case 10: {
                GameEngine.instance.saveGame();
                break;
            }
            case 11: {
                ((DamageNumber)baseEvent).execute();
                break;
            }
            // Stops the music, plays the sound with the given loop count, then restarts the
            // current map track.
            case 12: {
                final ScenarioEvent event = (ScenarioEvent)baseEvent;
                final int loopCount = event.value;
                String wavFile = event.text;
                if (wavFile == null) {
                    wavFile = "";
                }
                MapLoader.stopMusic();
                MapLoader.playSound(wavFile, loopCount);
                MapLoader.playMusic(MapLoader.currentMusicPath, -1);
                break;
            }
            case 13: {
                ((SpriteEffect)baseEvent).execute();
                break;
            }
            case 14: {
                ((ScenarioEvent)baseEvent).setSheet();
                break;
            }
            // Adds or removes an item. size picks the amount source: height as a literal, or
            // variables[height]; any other source gives 0.
            case 15: {
                final ScenarioEvent event = (ScenarioEvent)baseEvent;
                int amount = 0;
                final boolean add = event.flag;
                final int itemId = event.value;
                final int amountSource = event.size;
                final int amountArg = event.height;
                switch (amountSource) {
                    case 0: {
                        amount = amountArg;
                        break;
                    }
                    case 1: {
                        amount = GameEngine.instance.gameData.variables[amountArg];
                        break;
                    }
                }
                if (add) {
                    RPGMIDlet.instance.inventory.addItem(itemId, amount);
                    break;
                }
                RPGMIDlet.instance.inventory.removeItem(itemId, amount);
                break;
            }
            // Adds or spends gold. The amount is the literal size, or variables[size] when value
            // is 1, and 0 for other sources.
            case 16: {
                final ScenarioEvent event = (ScenarioEvent)baseEvent;
                int amount = 0;
                final boolean add = event.flag;
                final int amountSource = event.value;
                final int amountArg = event.size;
                switch (amountSource) {
                    case 0: {
                        amount = amountArg;
                        break;
                    }
                    case 1: {
                        amount = GameEngine.instance.gameData.variables[amountArg];
                        break;
                    }
                }
                if (add) {
                    RPGMIDlet.instance.inventory.addGold(amount);
                    break;
                }
                RPGMIDlet.instance.inventory.spendGold(amount);
                break;
            }
            // Shows a picture from /images/showimage/, offset by the screen origin, and draws the
            // world at once. The reference pixel is set to the image centre, which is the point
            // event 30's setTransform pivots on.
            case 17: {
                final ScenarioEvent event = (ScenarioEvent)baseEvent;
                final String imageName = event.text;
                final int posX = event.value + TitleScreen.offsetX;
                final int posY = event.size + TitleScreen.offsetY;
                Image image = null;
                try {
                    image = Image.createImage(new StringBuffer("/images/showimage/").append(imageName).toString());
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
                GameEngine.instance.overlaySprite = new Sprite(image, image.getWidth(), image.getHeight());
                GameEngine.instance.overlaySprite.setPosition(posX, posY);
                GameEngine.instance.overlaySprite.defineReferencePixel(image.getWidth() / 2, image.getHeight() / 2);
                GameEngine.instance.drawWorld();
                GameEngine.instance.flush();
                break;
            }
            // owner must be non-null here, because its actor is passed without a check.
            case 18: {
                ((ScenarioEvent)baseEvent).playAnimation(this.owner.actor);
                break;
            }
            case 19: {
                ((ChoiceMenu)baseEvent).showMenu(this);
                break;
            }
            case 20: {
                // When false, the engine's playerControl flag is off until another event 20 sets
                // it back.
                final boolean controlEnabled = ((ScenarioEvent)baseEvent).flag;
                GameEngine.instance.playerControl = controlEnabled;
                break;
            }
            case 21: {
                // Display.vibrate takes a duration in milliseconds.
                final int duration = ((ScenarioEvent)baseEvent).value;
                Display.getDisplay(RPGMIDlet.instance).vibrate(duration);
                break;
            }
            case 22: {
                final ScenarioEvent event = (ScenarioEvent)baseEvent;
                final int screen = event.value;
                // 0 plays the opening and 1 the title; other values do nothing.
                switch (screen) {
                    case 0: {
                        ScenarioEvent.showOpening();
                        break;
                    }
                    case 1: {
                        event.showTitle();
                        break;
                    }
                }
                break;
            }
            case 23: {
                ((ScenarioEvent)baseEvent).shake();
                break;
            }
            case 24: {
                ((ScenarioEvent)baseEvent).setWeather();
                break;
            }
            case 25: {
                ((ScenarioEvent)baseEvent).crossFadePalette();
                break;
            }
            case 26: {
                ((ScenarioEvent)baseEvent).flashPalette();
                break;
            }
            case 27: {
                ((ScenarioEvent)baseEvent).showImage();
                break;
            }
            // Events 28 to 32 only drop engine references or reset effect state; 30 applies the
            // transform only when an overlay sprite exists.
            case 28: {
                GameEngine.instance.layerManager = null;
                break;
            }
            case 29: {
                GameEngine.instance.overlaySprite = null;
                break;
            }
            case 30: {
                final int transform = ((ScenarioEvent)baseEvent).value;
                if (GameEngine.instance.overlaySprite != null) {
                    GameEngine.instance.overlaySprite.setTransform(transform);
                }
                break;
            }
            case 31: {
                GameEngine.instance.tileIndexes = null;
                break;
            }
            case 32: {
                GameEngine.instance.effectSprite = null;
                GameEngine.instance.effectTimer = 0;
                GameEngine.instance.effectDurations = null;
                GameEngine.instance.effectAnimating = false;
                break;
            }
            case 33: {
                ScenarioEvent.restoreParty();
                break;
            }
            case 34: {
                final ScenarioEvent event = (ScenarioEvent)baseEvent;
                // flag chooses between adding and removing the party member with the given id.
                final boolean join = event.flag;
                final int memberId = event.value;
                if (join) {
                    RPGMIDlet.instance.squad.addMember(memberId);
                    break;
                }
                RPGMIDlet.instance.squad.removeMember(memberId);
                break;
            }
            case 35: {
                final ScenarioEvent event = (ScenarioEvent)baseEvent;
                // Ends a transition of saveFadeSteps steps. When the flag is set, nothing else happens.
                BaseEvent.endTransition(Strings.saveFadeSteps());
                // Without the flag, a save dialog runs. If confirm(true) returns true, the player
                // is asked again and either the data is finished and the saved lines shown, or the
                // cancel lines shown. Otherwise finish runs directly. Every path ends with
                // afterLines.
                if (!event.flag) {
                    final Image dialogImage = TitleScreen.loadImage("/images/title/saveupdata.png");
                    ScenarioEvent.showDialog(dialogImage, Strings.saveDialogLines());
                    final BattleScreen battleScreen = new BattleScreen(GameEngine.instance.canvas, GameEngine.instance.graphics);
                    if (battleScreen.confirm(true)) {
                        if (ScenarioEvent.showChoiceDialog(dialogImage, Strings.choiceLines())) {
                            battleScreen.finish(false, true);
                            ScenarioEvent.showDialog(dialogImage, Strings.savedLines());
                            ScenarioEvent.showDialog(dialogImage, Strings.afterLines());
                            break;
                        }
                        ScenarioEvent.showDialog(dialogImage, Strings.cancelLines());
                        ScenarioEvent.showDialog(dialogImage, Strings.afterLines());
                        break;
                    }
                    battleScreen.finish(false, true);
                    ScenarioEvent.showDialog(dialogImage, Strings.savedLines());
                    ScenarioEvent.showDialog(dialogImage, Strings.afterLines());
                }
                break;
            }
            case 36: {
                // Ends the list at once; later events and the facing step for this event are
                // skipped.
                return;
            }
            case 37: {
                ((TextCommand)baseEvent).apply(this);
                break;
            }
            case 39: {
                final boolean enabled = ((ScenarioEvent)baseEvent).flag;
                GameEngine.instance.encounterEnabled = enabled;
                break;
            }
            case 40: {
                TitleScreen.fillScreen(GameEngine.instance.graphics, 0);
                final String endingText = Strings.endingText();
                // Centres the text: for screenWidth 176, 10 characters of width 6 start at x =
                // (176 - 60) / 2 = 58.
                ScenarioEvent.showTextUntilKey(endingText, (TitleScreen.screenWidth - endingText.length() * TitleScreen.fontCharWidth) / 2, TitleScreen.screenHeight / 2);
                GameEngine.instance.runMenu(true);
                // Set after the menu returns, so this list and any enclosing list stop running
                // actions.
                EventTrigger.stopped = true;
                return;
            }
            case 41: {
                final boolean overlayVisible = ((ScenarioEvent)baseEvent).flag;
                // Also read by dialog: while true, page and end-of-text key waits are skipped.
                GameEngine.instance.overlayVisible = overlayVisible;
                break;
            }
            case 42: {
                // Fades out and straight back in over 5 steps each, with nothing in between.
                BaseEvent.beginTransition(5);
                BaseEvent.endTransition(5);
                break;
            }
            case 44: {
                TitleScreen.sleep(((ScenarioEvent)baseEvent).value);
                break;
            }
            case 45: {
                final ScenarioEvent event = (ScenarioEvent)baseEvent;
                final int scriptId = event.value;
                // The loaded script runs through runIfReady, so only its types 0 and 3 act and its
                // own conditions beyond switchId are not tested.
                final EventTrigger script = MapLoader.loadScript(scriptId);
                script.runIfReady();
                break;
            }
            case 46: {
                TitleScreen.openUrl(((ScenarioEvent)baseEvent).text);
                break;
            }
        }
        // restore the facing the actor had before the event
        if (this.owner != null && this.owner.actor != null && ownerDirection != -1) {
            // Runs after every event, not only at the end of the list. Captured direction 0 calls
            // faceDown, 3 calls faceUp, 6 calls faceLeft and 9 calls faceRight; any other value
            // leaves the actor as it is.
            switch (ownerDirection) {
                case 0: {
                    this.owner.actor.faceDown();
                    break;
                }
                case 3: {
                    this.owner.actor.faceUp();
                    break;
                }
                case 6: {
                    this.owner.actor.faceLeft();
                    break;
                }
                case 9: {
                    this.owner.actor.faceRight();
                    break;
                }
            }
        }
    }
}
}
