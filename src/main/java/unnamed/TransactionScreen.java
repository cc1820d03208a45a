/*
 * Shop screen that lists items with icons and prices, compares each item with what party members
 * have equipped, and buys (mode 1) or sells (mode 2) the highlighted item through the global
 * inventory. drawScreen and drawSellScreen repaint everything. While painting the row at selected,
 * they set selectedItem and itemInfo, which the party cards, the owned-count message and runBuy or
 * runSell then read, so a draw must come before a transaction. The two run methods show a yes/no
 * prompt, wait for fire, change gold and inventory, and redraw with a result message. Selection,
 * scroll position and quantity are package-visible fields; runSell adjusts them after a sale and
 * clears running once nothing is left to sell.
 */
package unnamed;

import current.RPGMIDlet;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;

public final class TransactionScreen {

    /**
     * Number of list rows shown at once; the window covers items[scrollOffset] through
     * items[scrollOffset + visibleRows - 1].
     */
    int visibleRows;
    private Graphics graphics;
    boolean running = true;
    /**
     * 1 for buying, 2 for selling; drawMessage uses it to choose which screen to repaint under a
     * message.
     */
    int mode;
    private String title;
    private String speakId;
    private Sprite speakSprite;
    private Sprite background;
    private Sprite icon;
    private Sprite cursor;
    private Sprite yesNoCursor;
    private Sprite moneyFrame;
    private Sprite moneyDigits;
    private Sprite addDigits;
    private Sprite delDigits;
    private Sprite firstManSprite;
    private Sprite secondManSprite;
    private Sprite thirdManSprite;
    private Sprite arrow;
    private Sprite attackIcon;
    private Sprite defenseIcon;
    private Sprite addIcon;
    private Sprite delIcon;
    private Sprite quantityArrow;
    private Sprite equippedIcon;
    /**
     * Index into items of the highlighted entry; it only takes effect when it falls inside the
     * visible window.
     */
    int selected;
    int scrollOffset;
    private current.Skill selectedItem;
    /**
     * Item id and owned count for the selected item; id 0 means none in the inventory, and
     * drawMember adds equipped copies to the count.
     */
    int[] itemInfo;
    Vector items;

    private int rowHeight;
    private int titleX;
    private int titleY;
    private int moneyX;
    private int moneyY;
    private int upArrowX;
    private int upArrowY;
    private int downArrowX;
    private int downArrowY;
    private int manX;
    private int manY;
    private int iconX;
    private int listY;
    private int priceX;
    private int priceY;
    private int explainX;
    private int explainY;
    private Image explainBackground;
    private int speakX;
    private int speakY;
    /**
     * Position just after the last slash found in ownedText; kept between calls because the slash
     * itself gets overwritten.
     */
    private int slashIndex;
    private String yesLabel;
    private String noLabel;
    private String nothingToSellMessage;
    private char[] ownedText;
    private char[] noStockText;
    private char[] cannotCarryText;
    private char[] notEnoughMoneyText;
    private String sellPrompt;
    private String buyPrompt;
    private int yesLabelX;
    private int noLabelX;
    private int buttonY;
    private int yesCursorX;
    private int noCursorX;
    private Vector party;
    /**
     * Copies to buy or sell, shown between the quantity arrows on the selected row.
     */
    int quantity;
    private char[] digitChars;
    private int charsPerLine;
    private int promptX;
    private int promptY;
    private current.Actor[] partyMembers;
    private LayerManager layers;
    GameCanvas canvas;
    /**
     * Buy prices are the item price times this value and sell prices the item price divided by it,
     * so it must not be zero when selling.
     */
    private int priceMultiplier;
    private int textX;
    private int textColor;
    private int highlightColor;
    private int explainColor;
    private int explainMaxChars;
    /**
     * Horizontal offset of the description inside its buffer, moved on each draw for long texts.
     */
    private int explainScroll;
    private Image explainBuffer;
    private Graphics explainGraphics;

    /**
     * Lays out screen positions relative to the TitleScreen offsets and loads the default texts;
     * each non-empty string argument then replaces its default, while an empty one keeps it.
     */
    public TransactionScreen(GameCanvas canvas, Graphics graphics,
                             Vector itemList, int mode, int priceMultiplier,
                             String speakId, String title,
                             String ownedStr, String noStockStr,
                             String cannotCarryStr, String notEnoughMoneyStr) {
        this.visibleRows = 4;
        this.rowHeight = 18;
        this.titleX = 6 + TitleScreen.offsetX;
        this.titleY = 4 + TitleScreen.offsetY;
        this.moneyX = 160 + TitleScreen.offsetX;
        this.moneyY = 9 + TitleScreen.offsetY;
        this.upArrowX = 158 + TitleScreen.offsetX;
        this.upArrowY = 58 + TitleScreen.offsetY;
        this.downArrowX = 158 + TitleScreen.offsetX;
        this.downArrowY = 132 + TitleScreen.offsetY;
        this.manX = 6 + TitleScreen.offsetX;
        this.manY = 25 + TitleScreen.offsetY;
        this.iconX = 7 + TitleScreen.offsetX;
        this.listY = 65 + TitleScreen.offsetY;
        this.priceX = 130 + TitleScreen.offsetX;
        this.priceY = 68 + TitleScreen.offsetY;
        this.explainX = 4 + TitleScreen.offsetX;
        this.explainY = 138 + TitleScreen.offsetY;
        this.speakX = 5;
        this.speakY = 161;
        this.yesLabel = Strings.yesLabel();
        this.noLabel = Strings.noLabel();
        this.nothingToSellMessage = Strings.nothingToSellMessage();
        this.ownedText = Strings.ownedText();
        this.noStockText = Strings.noStockText();
        this.cannotCarryText = Strings.cannotCarryText();
        this.notEnoughMoneyText = Strings.notEnoughMoneyText();
        this.sellPrompt = Strings.sellPrompt();
        this.buyPrompt = Strings.buyPrompt();
        this.yesLabelX = 92 + TitleScreen.offsetX;
        this.noLabelX = 132 + TitleScreen.offsetX;
        this.buttonY = 179 + TitleScreen.offsetY;
        this.yesCursorX = 70 + TitleScreen.offsetX;
        this.noCursorX = 112 + TitleScreen.offsetX;
        this.digitChars = Strings.digitChars();
        this.promptX = 52 + TitleScreen.offsetX;
        this.promptY = 160 + TitleScreen.offsetY;
        this.layers = new LayerManager();
        // Colours are packed 0xRRGGBB ints as Graphics.setColor takes them; 16777215 is white,
        // used for the description text.
        this.textColor = 3972;
        this.highlightColor = 6946799;
        this.explainColor = 16777215;
        // Descriptions longer than this many characters scroll; with 12-pixel characters it is 232
        // / 12 - 5 = 14.
        this.explainMaxChars = 232 / TitleScreen.fontCharWidth - 5;
        this.explainScroll = this.explainX;
        // Off-screen buffer for the description line, so the scrolling text is clipped to a 168 by
        // 19 box before it is copied to the screen.
        this.explainBuffer = Image.createImage(168, 19);
        this.explainGraphics = this.explainBuffer.getGraphics();
        this.itemInfo = new int[2];
        this.canvas = canvas;
        this.graphics = graphics;
        this.items = itemList;
        this.mode = mode;
        this.priceMultiplier = priceMultiplier;
        this.speakId = speakId;
        this.title = title;
        if (!ownedStr.equals("")) {
            this.ownedText = ownedStr.toCharArray();
        }
        if (!noStockStr.equals("")) {
            this.noStockText = noStockStr.toCharArray();
        }
        if (!cannotCarryStr.equals("")) {
            this.cannotCarryText = cannotCarryStr.toCharArray();
        }
        if (!notEnoughMoneyStr.equals("")) {
            this.notEnoughMoneyText = notEnoughMoneyStr.toCharArray();
        }
        // Sprites must load first, because the text layout below depends on the speak sprite's
        // width.
        this.initSprites();
        // Message lines fill the width right of the speak sprite less 8 pixels, and textX centres
        // them there; a 48-pixel sprite and 12-pixel characters give (240 - 48 - 8) / 12 = 15
        // characters and textX = offsetX + 48 + (192 - 180) / 2 = offsetX + 54.
        this.charsPerLine = (240 - this.speakSprite.getWidth() - 8) / TitleScreen.fontCharWidth;
        this.textX = TitleScreen.offsetX +
                this.speakSprite.getWidth() +
                (240 - this.speakSprite.getWidth() -
                        this.charsPerLine * TitleScreen.fontCharWidth) / 2;
        // The buffer's Graphics starts with its own font, so it takes the screen font for the
        // description text.
        this.explainGraphics.setFont(graphics.getFont());
    }

    /**
     * Digit strips are cut into ten frames so that frame n draws digit n. The item icon strip
     * becomes six frames indexed by item type, and the arrow strip two frames: 0 for the up arrow
     * and 1 for the down arrow.
     */
    private void initSprites() {
        Image image = TitleScreen.loadImage("/images/transaction/number_money.png");
        this.moneyDigits = new Sprite(image, image.getWidth() / 10, image.getHeight());
        image = TitleScreen.loadImage("/images/transaction/cursor.png");
        this.cursor = new Sprite(image, image.getWidth(), image.getHeight());
        this.cursor.setPosition(TitleScreen.offsetX, this.listY);
        image = TitleScreen.loadImage("/images/transaction/yesnocursor.png");
        this.yesNoCursor = new Sprite(image, image.getWidth(), image.getHeight());
        image = TitleScreen.loadImage("/images/transaction/icon.png");
        this.icon = new Sprite(image, image.getWidth() / 6, image.getHeight());
        image = TitleScreen.loadImage("/images/transaction/money_frame.png");
        this.moneyFrame = new Sprite(image, image.getWidth(), image.getHeight());
        this.moneyFrame.setPosition(116 + TitleScreen.offsetX, 4 + TitleScreen.offsetY);
        image = TitleScreen.loadImage(new StringBuffer().append("/images/speak/").append(this.speakId).toString());
        this.speakSprite = new Sprite(image, image.getWidth(), image.getHeight());
        this.speakSprite.setPosition(this.speakX, this.speakY);
        image = TitleScreen.loadImage("/images/transaction/arrow.png");
        this.arrow = new Sprite(image, image.getWidth() / 2, image.getHeight());
        // Uses the same two-frame image as the scroll arrows but turned 90 degrees, one frame for
        // each side of the quantity.
        this.quantityArrow = new Sprite(image, image.getWidth() / 2, image.getHeight());
        this.quantityArrow.setTransform(Sprite.TRANS_ROT90);
        image = TitleScreen.loadImage("/images/transaction/atk.png");
        this.attackIcon = new Sprite(image, image.getWidth(), image.getHeight());
        image = TitleScreen.loadImage("/images/transaction/def.png");
        this.defenseIcon = new Sprite(image, image.getWidth(), image.getHeight());
        image = TitleScreen.loadImage("/images/transaction/add.png");
        this.addIcon = new Sprite(image, image.getWidth(), image.getHeight());
        image = TitleScreen.loadImage("/images/transaction/del.png");
        this.delIcon = new Sprite(image, image.getWidth(), image.getHeight());
        image = TitleScreen.loadImage("/images/transaction/equipment_using.png");
        this.equippedIcon = new Sprite(image, image.getWidth(), image.getHeight());
        // Up to three party members get a card, 56 pixels apart; each body image is cut into a 3
        // by 4 grid and shows its first frame.
        this.party = RPGMIDlet.instance.squad.members;
        this.partyMembers = new current.Actor[3];
        for (int idx = 0; idx < this.party.size(); ++idx) {
            this.partyMembers[idx] = (current.Actor) this.party.elementAt(idx);
            image = TitleScreen.loadImage(new StringBuffer().append("/images/man/").append(this.partyMembers[idx].imageName()).toString());
            switch (idx) {
                case 0:
                    this.firstManSprite = new Sprite(image, image.getWidth() / 3, image.getHeight() / 4);
                    this.firstManSprite.setPosition(this.manX, this.manY);
                    break;
                case 1:
                    this.secondManSprite = new Sprite(image, image.getWidth() / 3, image.getHeight() / 4);
                    this.secondManSprite.setPosition(this.manX + 56, this.manY);
                    break;
                case 2:
                    this.thirdManSprite = new Sprite(image, image.getWidth() / 3, image.getHeight() / 4);
                    this.thirdManSprite.setPosition(this.manX + 112, this.manY);
            }
        }
        image = TitleScreen.loadImage("/images/transaction/buybackground.png");
        this.background = new Sprite(image, image.getWidth(), image.getHeight());
        image = TitleScreen.loadImage("/images/transaction/number_addability.png");
        this.addDigits = new Sprite(image, image.getWidth() / 10, image.getHeight());
        image = TitleScreen.loadImage("/images/transaction/number_delability.png");
        this.delDigits = new Sprite(image, image.getWidth() / 10, image.getHeight());
        this.explainBackground = TitleScreen.loadImage("/images/transaction/explainbackground.png");
        // LayerManager paints the first appended layer on top, so the speak sprite lies over the
        // background.
        this.layers.setViewWindow(0, 0, 240, 320);
        this.layers.append(this.speakSprite);
        this.layers.append(this.background);
    }

    /**
     * Gold is drawn right-aligned at moneyX inside the money frame.
     */
    private void drawHeader() {
        this.graphics.setColor(this.textColor);
        this.graphics.drawString(this.title, this.titleX, this.titleY, 0);
        this.moneyFrame.paint(this.graphics);
        this.drawDigits(RPGMIDlet.instance.inventory.getGold(), this.moneyX, this.moneyY);
    }

    /**
     * A null sprite means the party has fewer members; baseX is where that card's stat change is
     * drawn, 56 pixels apart like the cards.
     */
    private void drawPartyCards() {
        if (this.firstManSprite != null) {
            this.drawMember(this.firstManSprite, 0, 54);
        }
        if (this.secondManSprite != null) {
            this.drawMember(this.secondManSprite, 1, 110);
        }
        if (this.thirdManSprite != null) {
            this.drawMember(this.thirdManSprite, 2, 166);
        }
    }

    /**
     * Draws one card and, for an item the member's job can use, the change in attack (type 0) or
     * defense (types 1 to 4) against what the member has in that slot.
     */
    private void drawMember(Sprite avatarSprite, int memberIndex, int baseX) {
        avatarSprite.paint(this.graphics);
        this.attackIcon.setPosition(avatarSprite.getX() + avatarSprite.getWidth(), avatarSprite.getY());
        this.attackIcon.paint(this.graphics);
        this.defenseIcon.setPosition(avatarSprite.getX() + avatarSprite.getWidth(), avatarSprite.getY() + this.attackIcon.getHeight() + 7);
        this.defenseIcon.paint(this.graphics);
        // Type 5 items carry no attack/defense comparison
        if (this.selectedItem == null || this.selectedItem.type == 5) {
            return;
        }
        // Members whose job is not listed in usableJobs get no number.
        int jobId = this.partyMembers[memberIndex].jobId();
        current.Skill item = this.selectedItem;
        boolean eligible = false;
        for (int i = 0; i < item.usableJobs.length; ++i) {
            if (jobId == item.usableJobs[i]) {
                eligible = true;
                break;
            }
        }
        if (!eligible) {
            return;
        }
        current.Actor member = this.partyMembers[memberIndex];
        current.Skill equippedItem = null;
        // The item type picks the slot: 0 weapon, 1 armor, 2 helmet, 3 shield, 4 accessory.
        switch (this.selectedItem.type) {
            case 0:
                equippedItem = current.ItemLookup.findItem(member.weaponId());
                break;
            case 1:
                equippedItem = current.ItemLookup.findItem(member.armorId());
                break;
            case 2:
                equippedItem = current.ItemLookup.findItem(member.helmetId());
                break;
            case 3:
                equippedItem = current.ItemLookup.findItem(member.shieldId());
                break;
            case 4:
                equippedItem = current.ItemLookup.findItem(member.accessoryId());
        }
        int oldStat = 0;
        if (this.selectedItem.type == 0) {
            // With nothing in the slot, the whole stat counts as a gain.
            if (equippedItem == null) {
                this.drawAmount(this.selectedItem.attack, baseX + TitleScreen.offsetX, 28 + TitleScreen.offsetY);
                return;
            }
            oldStat = equippedItem.attack;
            if (equippedItem.id == this.selectedItem.id) {
                this.equippedIcon.setPosition(this.attackIcon.getX() + this.attackIcon.getWidth(), this.attackIcon.getY());
                this.equippedIcon.paint(this.graphics);
                // Also counts the copy into itemInfo, the owned count shown in the message line:
                // in buy mode each member wearing it adds one to the copies in the inventory.
                if (this.itemInfo[0] == 0) {
                    this.itemInfo[0] = equippedItem.id;
                    this.itemInfo[1] = 1;
                } else if (this.mode == 1) {
                    ++this.itemInfo[1];
                }
            } else {
                // Attack 12 over an equipped 9 shows 3 in add digits; 7 over 9 shows 2 in del
                // digits.
                this.drawAmount(this.selectedItem.attack - oldStat, baseX + TitleScreen.offsetX, 28 + TitleScreen.offsetY);
            }
            return;
        }
        if (equippedItem == null) {
            this.drawAmount(this.selectedItem.defense, baseX + TitleScreen.offsetX, 46 + TitleScreen.offsetY);
            return;
        }
        oldStat = equippedItem.defense;
        if (equippedItem.id == this.selectedItem.id) {
            this.equippedIcon.setPosition(this.defenseIcon.getX() + this.defenseIcon.getWidth(), this.defenseIcon.getY());
            this.equippedIcon.paint(this.graphics);
            // In sell mode an equipped copy is counted only when the inventory holds none, and
            // then as one.
            if (this.itemInfo[0] == 0) {
                this.itemInfo[0] = equippedItem.id;
                this.itemInfo[1] = 1;
            } else if (this.mode == 1) {
                ++this.itemInfo[1];
            }
        } else {
            this.drawAmount(this.selectedItem.defense - oldStat, baseX + TitleScreen.offsetX, 46 + TitleScreen.offsetY);
        }
    }

    /**
     * Marks a visible row and draws the quantity, positioned from the right edge minus 63. Arrow
     * frame 0 is rightmost, the quantity sits right-aligned to its left, and frame 1 lies one
     * arrow and one digit width further left.
     */
    private void drawRowCursor(int row) {
        this.cursor.setPosition(TitleScreen.offsetX, this.listY + row * this.rowHeight);
        this.cursor.paint(this.graphics);
        this.quantityArrow.setFrame(0);
        this.quantityArrow.setPosition(240 - this.quantityArrow.getWidth() - 5 + TitleScreen.offsetX - 63, this.listY + row * this.rowHeight + 1);
        this.quantityArrow.paint(this.graphics);
        this.drawDigits(this.quantity, 240 - this.quantityArrow.getWidth() - this.moneyDigits.getWidth() - 5 + TitleScreen.offsetX - 63, this.listY + row * this.rowHeight + 3);
        this.quantityArrow.setFrame(1);
        this.quantityArrow.setPosition(240 - this.quantityArrow.getWidth() * 2 - this.moneyDigits.getWidth() - 5 + TitleScreen.offsetX - 63, this.listY + row * this.rowHeight + 1);
        this.quantityArrow.paint(this.graphics);
    }

    private void drawExplain() {
        if (this.selectedItem != null) {
            // Long descriptions scroll to the left and wrap around
            if (this.selectedItem.description.length() > this.explainMaxChars) {
                // Moves 2 pixels per draw. Once the whole text has passed the left edge, it
                // restarts at explainMaxChars character widths: a 20-character text with 12-pixel
                // characters restarts at 168 after dropping below -240.
                this.explainScroll -= 2;
                if (this.explainScroll < -this.selectedItem.description.length() * TitleScreen.fontCharWidth) {
                    this.explainScroll = TitleScreen.fontCharWidth * this.explainMaxChars;
                }
            } else {
                // Short texts stay fixed at x 2 inside the buffer.
                this.explainScroll = 0;
            }
            // The background is repainted first so the previous text position is erased.
            this.explainGraphics.drawImage(this.explainBackground, 0, 0, 0);
            this.explainGraphics.setColor(this.explainColor);
            this.explainGraphics.drawString(this.selectedItem.description, 2 + this.explainScroll, 2, 0);
            this.graphics.drawImage(this.explainBuffer, this.explainX, this.explainY, 0);
        }
    }

    /**
     * With 6 items and 4 rows, scrollOffset 1 shows both arrows and scrollOffset 2 only the up
     * arrow.
     */
    private void drawScrollArrows() {
        if (this.scrollOffset > 0) {
            this.arrow.setPosition(this.upArrowX, this.upArrowY);
            this.arrow.setFrame(0);
            this.arrow.paint(this.graphics);
        }
        if (this.scrollOffset + this.visibleRows < this.items.size()) {
            this.arrow.setPosition(this.downArrowX, this.downArrowY);
            this.arrow.setFrame(1);
            this.arrow.paint(this.graphics);
        }
    }

    /**
     * Repaints the buy screen; with withText it also shows the owned count when itemInfo names an
     * item, else the no-stock text.
     */
    public final void drawScreen(boolean withText) {
        this.layers.paint(this.graphics, TitleScreen.offsetX, TitleScreen.offsetY);
        this.drawHeader();
        // Rows are read from scrollOffset on, so scrollOffset plus the drawn rows must stay within
        // items.
        int drawCount = Math.min(this.items.size(), this.visibleRows);
        for (int row = 0; row < drawCount; ++row) {
            current.Skill item = (current.Skill) this.items.elementAt(this.scrollOffset + row);
            if (this.selected == this.scrollOffset + row) {
                this.graphics.setColor(this.highlightColor);
                this.drawRowCursor(row);
                // When selected is outside the window, selectedItem and itemInfo keep their values
                // from an earlier draw.
                this.selectedItem = item;
                this.loadEquipInfo();
            } else {
                this.graphics.setColor(this.textColor);
            }
            this.icon.setFrame(item.type);
            this.icon.setPosition(this.iconX, this.listY + this.rowHeight * row);
            this.icon.paint(this.graphics);
            // Buy price is price times priceMultiplier; 50 and 2 show 100.
            this.drawDigits(item.price * this.priceMultiplier, this.priceX, this.priceY + this.rowHeight * row);
            this.graphics.drawString(item.name, this.iconX + this.icon.getWidth(), this.listY + this.rowHeight * row, 0);
        }
        // Party cards come after loadEquipInfo, so their equipped copies add onto the inventory
        // count.
        this.drawPartyCards();
        this.drawExplain();
        this.drawScrollArrows();
        if (withText) {
            this.graphics.setColor(this.textColor);
            // The last slash decides slashIndex; if no slash is left in the text, the earlier
            // position stays.
            for (int idx = 0; idx < this.ownedText.length; ++idx) {
                if (this.ownedText[idx] == '/') {
                    this.slashIndex = idx + 1;
                }
            }
            // Both the slash and the character after it are reset to digitChars[10] before new
            // digits go in, clearing an earlier count.
            this.ownedText[this.slashIndex - 1] = this.digitChars[10];
            this.ownedText[this.slashIndex] = this.digitChars[10];
            if (this.itemInfo[0] != 0) {
                // Write the owned count into the text, right-aligned at the slash
                int remaining = this.itemInfo[1];
                int digitPos = 0;
                // Digits go leftwards from slashIndex: a count of 12 writes '2' at slashIndex and
                // '1' one place left, while a count of 3 leaves that left place as digitChars[10].
                while (remaining > 0) {
                    int digit = remaining % 10;
                    this.ownedText[this.slashIndex - digitPos] = this.digitChars[digit];
                    remaining = (remaining - digit) / 10;
                    ++digitPos;
                }
                this.drawMessage(this.ownedText, this.charsPerLine);
            } else {
                this.drawMessage(this.noStockText, this.charsPerLine);
            }
        }
        TitleScreen.fillScreen(this.graphics);
    }

    /**
     * Confirms a buy of quantity copies of selectedItem, so a draw must have set selectedItem
     * first.
     */
    public final void runBuy() {
        // Spins until every key is released, so a key still held from before does not count.
        while (this.canvas.getKeyStates() != 0) {
        }
        int key = this.canvas.getKeyStates();
        boolean selectedYes = false;
        // Left picks yes, right picks no, fire confirms
        while (key != GameCanvas.FIRE_PRESSED) {
            key = this.canvas.getKeyStates();
            this.drawScreen(false);
            this.graphics.setColor(this.textColor);
            this.graphics.drawString(this.buyPrompt, this.promptX, this.promptY, 0);
            this.graphics.drawString(this.yesLabel, this.yesLabelX, this.buttonY, 0);
            this.graphics.drawString(this.noLabel, this.noLabelX, this.buttonY, 0);
            switch (key) {
                case GameCanvas.LEFT_PRESSED:
                    selectedYes = true;
                    break;
                case GameCanvas.RIGHT_PRESSED:
                    selectedYes = false;
                    break;
            }
            if (selectedYes) {
                this.graphics.setColor(this.highlightColor);
                this.graphics.drawString(this.yesLabel, this.yesLabelX, this.buttonY, 0);
                this.yesNoCursor.setPosition(this.yesCursorX, this.buttonY);
            } else {
                this.graphics.setColor(this.highlightColor);
                this.graphics.drawString(this.noLabel, this.noLabelX, this.buttonY, 0);
                this.yesNoCursor.setPosition(this.noCursorX, this.buttonY);
            }
            this.yesNoCursor.paint(this.graphics);
            this.canvas.flushGraphics();
            TitleScreen.sleep(100);
        }
        if (selectedYes) {
            // Both costs use the multiplied price; cost after addItem counts only the copies
            // actually added.
            int totalCost = this.selectedItem.price * this.quantity * this.priceMultiplier;
            if (totalCost > RPGMIDlet.instance.inventory.getGold()) {
                this.drawMessage(this.notEnoughMoneyText, this.charsPerLine);
            } else {
                // addItemCount returns how many copies fit. With 2 of 3 fitting, 200 is charged
                // and the cannot-carry text shows; with none fitting, nothing is charged.
                int bought = RPGMIDlet.instance.inventory.addItemCount(this.selectedItem, this.quantity);
                int cost = this.selectedItem.price * bought * this.priceMultiplier;
                if (bought < this.quantity) {
                    if (bought > 0) {
                        RPGMIDlet.instance.inventory.spendGold(cost);
                    }
                    this.drawMessage(this.cannotCarryText, this.charsPerLine);
                } else {
                    RPGMIDlet.instance.inventory.spendGold(cost);
                    // itemInfo is reloaded so the redraw shows the new owned count.
                    this.loadEquipInfo();
                    this.drawScreen(true);
                }
            }
        } else {
            this.drawScreen(true);
        }
        // The result stays for a second, then the method waits until all keys are released.
        this.canvas.flushGraphics();
        TitleScreen.sleep(1000);
        while (this.canvas.getKeyStates() != 0) {
        }
    }

    /**
     * Copies the inventory entry for selectedItem into itemInfo as id and count, or zeros when
     * findEntry returns null.
     */
    private void loadEquipInfo() {
        int[] info = RPGMIDlet.instance.inventory.findEntry(this.selectedItem.id);
        if (info != null) {
            this.itemInfo[0] = info[0];
            this.itemInfo[1] = info[1];
        } else {
            this.itemInfo[0] = 0;
            this.itemInfo[1] = 0;
        }
    }

    /**
     * Draws a stat change right-aligned at x, stepping left one moneyDigits width per digit, then
     * puts the add or del icon left of the digits. 13 puts 3 at x, 1 at x - w and the add icon at
     * x - 2w; -2 puts 2 at x and the del icon at x - w.
     */
    private void drawAmount(int amount, int x, int yPos) {
        int digit;
        int remaining;
        if (amount >= 0) {
            this.addDigits.setPosition(x, yPos);
            // The loop draws nothing for 0, so zero gets one explicit digit.
            if (amount == 0) {
                this.addDigits.setFrame(0);
                this.addDigits.paint(this.graphics);
                this.addDigits.move(-this.moneyDigits.getWidth(), 0);
            }
            for (int value = amount; value > 0; value = remaining / 10) {
                digit = value % 10;
                this.addDigits.setFrame(digit);
                this.addDigits.paint(this.graphics);
                this.addDigits.move(-this.moneyDigits.getWidth(), 0);
                remaining = value - digit;
            }
            this.addIcon.setPosition(this.addDigits.getX(), yPos);
            this.addIcon.paint(this.graphics);
        } else {
            this.delDigits.setPosition(x, yPos);
            for (int value = Math.abs(amount); value > 0; value = remaining / 10) {
                digit = value % 10;
                this.delDigits.setFrame(digit);
                this.delDigits.paint(this.graphics);
                this.delDigits.move(-this.moneyDigits.getWidth(), 0);
                remaining = value - digit;
            }
            this.delIcon.setPosition(this.delDigits.getX(), yPos);
            this.delIcon.paint(this.graphics);
        }
    }

    /**
     * Draws a number right to left from x: 305 puts 5 at x, 0 at x - w and 3 at x - 2w. Negative
     * values draw nothing, because the loop needs a positive value.
     */
    private void drawDigits(int value, int x, int yPos) {
        this.moneyDigits.setPosition(x, yPos);
        int remaining = value;
        if (value == 0) {
            this.moneyDigits.setFrame(0);
            this.moneyDigits.paint(this.graphics);
        }
        while (remaining > 0) {
            int digit = remaining % 10;
            this.moneyDigits.setFrame(digit);
            this.moneyDigits.paint(this.graphics);
            this.moneyDigits.move(-this.moneyDigits.getWidth(), 0);
            remaining = (remaining - digit) / 10;
        }
    }

    /**
     * Like drawScreen but for selling: prices are divided by priceMultiplier, and with withText
     * nothing is written when itemInfo names no item.
     */
    public final void drawSellScreen(boolean withText) {
        this.layers.paint(this.graphics, TitleScreen.offsetX, TitleScreen.offsetY);
        this.drawHeader();
        int drawCount = Math.min(this.items.size(), this.visibleRows);
        for (int row = 0; row < drawCount; ++row) {
            current.Skill item = (current.Skill) this.items.elementAt(this.scrollOffset + row);
            if (this.selected == this.scrollOffset + row) {
                this.graphics.setColor(this.highlightColor);
                this.drawRowCursor(row);
                this.selectedItem = item;
                this.loadEquipInfo();
            } else {
                this.graphics.setColor(this.textColor);
            }
            this.icon.setFrame(item.type);
            this.icon.setPosition(this.iconX, this.listY + this.rowHeight * row);
            this.icon.paint(this.graphics);
            // Integer division drops the remainder, so 5 with multiplier 2 shows 2.
            this.drawDigits(item.price / this.priceMultiplier, this.priceX, this.priceY + this.rowHeight * row);
            this.graphics.drawString(item.name, this.iconX + this.icon.getWidth(), this.listY + this.rowHeight * row, 0);
        }
        this.drawPartyCards();
        this.drawExplain();
        this.drawScrollArrows();
        if (withText) {
            this.graphics.setColor(this.textColor);
            for (int idx = 0; idx < this.ownedText.length; ++idx) {
                if (this.ownedText[idx] == '/') {
                    this.slashIndex = idx + 1;
                }
            }
            this.ownedText[this.slashIndex - 1] = this.digitChars[10];
            this.ownedText[this.slashIndex] = this.digitChars[10];
            if (this.itemInfo[0] != 0) {
                int remaining = this.itemInfo[1];
                int digitPos = 0;
                while (remaining > 0) {
                    int digit = remaining % 10;
                    this.ownedText[this.slashIndex - digitPos] = this.digitChars[digit];
                    remaining = (remaining - digit) / 10;
                    ++digitPos;
                }
                this.drawMessage(this.ownedText, this.charsPerLine);
            }
        }
        TitleScreen.fillScreen(this.graphics);
    }

    public final void runSell() {
        int refund;
        while (this.canvas.getKeyStates() != 0) {
        }
        int key = this.canvas.getKeyStates();
        boolean selectedYes = false;
        while (key != GameCanvas.FIRE_PRESSED) {
            key = this.canvas.getKeyStates();
            this.drawSellScreen(false);
            this.graphics.setColor(this.textColor);
            this.graphics.drawString(this.sellPrompt, this.promptX, this.promptY, 0);
            this.graphics.drawString(this.yesLabel, this.yesLabelX, this.buttonY, 0);
            this.graphics.drawString(this.noLabel, this.noLabelX, this.buttonY, 0);
            switch (key) {
                case GameCanvas.LEFT_PRESSED:
                    selectedYes = true;
                    break;
                case GameCanvas.RIGHT_PRESSED:
                    selectedYes = false;
                    break;
            }
            if (selectedYes) {
                this.graphics.setColor(this.highlightColor);
                this.graphics.drawString(this.yesLabel, this.yesLabelX, this.buttonY, 0);
                this.yesNoCursor.setPosition(this.yesCursorX, this.buttonY);
            } else {
                this.graphics.setColor(this.highlightColor);
                this.graphics.drawString(this.noLabel, this.noLabelX, this.buttonY, 0);
                this.yesNoCursor.setPosition(this.noCursorX, this.buttonY);
            }
            this.yesNoCursor.paint(this.graphics);
            this.canvas.flushGraphics();
            TitleScreen.sleep(100);
        }
        if (selectedYes) {
            // Division comes before multiplying by quantity, so each copy's remainder is lost:
            // price 25, multiplier 2 and quantity 3 give 12 * 3 = 36.
            refund = this.selectedItem.price / this.priceMultiplier * this.quantity;
            RPGMIDlet.instance.inventory.addGold(refund);
            // True when the last of this item was sold
            if (RPGMIDlet.instance.inventory.removeItem(this.selectedItem.id, this.quantity)) {
                // With the last copy gone, the row is removed and both selected and scrollOffset
                // step back one, floored at 0. With 5 items, scrollOffset 1 and selected 4, this
                // leaves 4 items, scrollOffset 0 and selected 3.
                this.items.removeElementAt(this.selected);
                --this.selected;
                if (this.selected < 0) {
                    this.selected = 0;
                }
                --this.scrollOffset;
                if (this.scrollOffset < 0) {
                    this.scrollOffset = 0;
                }
                // Cleared so the next draw takes the item now at selected.
                this.selectedItem = null;
            } else {
                this.loadEquipInfo();
            }
            // Quantity returns to 0 after every confirmed sale.
            this.quantity = 0;
        }
        this.drawSellScreen(true);
        this.canvas.flushGraphics();
        TitleScreen.sleep(1000);
        TitleScreen.waitKeysReleased(this.canvas);
        // An empty list shows the nothing-to-sell text, waits for any key while polling every 500
        // ms, and clears running.
        if (this.items.size() == 0) {
            this.drawMessage(this.nothingToSellMessage.toCharArray(), this.charsPerLine);
            this.canvas.flushGraphics();
            while (GameEngine.instance.getKeys() == 0) {
                TitleScreen.sleep(500);
            }
            this.running = false;
        }
    }

    private void drawMessage(char[] chars, int charsPerLine) {
        // Splits chars into lines of charsPerLine characters; 40 characters at 15 per line give
        // 15, 15 and 10.
        int lineCount = (int) Math.ceil((double) chars.length / (double) charsPerLine);
        // Repaints the current screen without text first, which wipes the prompt; passing false
        // keeps drawScreen(true) from calling back into this method.
        switch (this.mode) {
            case 1:
                this.drawScreen(false);
                break;
            case 2:
                this.drawSellScreen(false);
        }
        for (int line = 0; line < lineCount; ++line) {
            this.graphics.setColor(this.textColor);
            // Lines start at promptY and are rowHeight apart.
            this.graphics.drawChars(chars, line * charsPerLine, Math.min(chars.length - line * charsPerLine, charsPerLine), this.textX, this.promptY + line * this.rowHeight, 0);
        }
    }
}
