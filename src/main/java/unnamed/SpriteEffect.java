/*
 * Plays an effect animation over a map entry or the hero. The constructor reads its parameters
 * from a stream and cuts the effect sheet into equal-width frames. execute blocks while it draws
 * each frame over a redrawn world, then may leave the sprite on a chosen frame in GameEngine
 * fields.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.Sprite;

public final class SpriteEffect extends BaseEvent
{
    private int targetId;
    private int finalFrame;
    private boolean keepShown;
    private boolean loopEffect;
    private Sprite sprite;
    private AnimationInfo animInfo;
    
    /**
     * The stream must supply the values in this order: animation id, target id, keep flag, loop
     * flag, final frame. The static pathBuffer is emptied first so the path starts clean.
     */
    SpriteEffect(final DataInputStream dis) {
        this.type = 13;
        try {
            final int animId = dis.readInt();
            this.targetId = dis.readInt();
            this.keepShown = dis.readBoolean();
            this.loopEffect = dis.readBoolean();
            this.finalFrame = dis.readInt();
            this.animInfo = AnimationTable.getAnimationInfo(animId);
            Image sheet = null;
            BaseEvent.pathBuffer.delete(0, BaseEvent.pathBuffer.length());
            BaseEvent.pathBuffer.append("/images/effect/");
            sheet = GameEngine.instance.loadImage(BaseEvent.pathBuffer.append(this.animInfo.imageName).toString());
            // Frame width is sheet width divided by frameCount; a 320-wide sheet with 5 frames
            // gives 64-wide frames at full height.
            this.sprite = new Sprite(sheet, sheet.getWidth() / this.animInfo.frameCount, sheet.getHeight());
        }
        catch (IOException e) {
            e.printStackTrace();
            return;
        }
    }
    
    final void execute() {
        final int targetId = this.targetId;
        final int finalFrame = this.finalFrame;
        final int[] timing = this.animInfo.frameDurations;
        final boolean keepShown = this.keepShown;
        final boolean loop = this.loopEffect;
        int x = 0;
        int y = 0;
        Layer target = null;
        // The search stops at the first match. If the list is empty or nothing matches, x and y
        // stay 0, and -1 is only tested inside the loop.
        for (int i = 0; i < GameEngine.instance.tileMap.entries.size(); ++i) {
            final Entry entry = (Entry)GameEngine.instance.tileMap.entries.elementAt(i);
            // -1 places the effect on the hero instead of a map entry
            if (targetId == -1) {
                target = GameEngine.instance.hero;
                final int cellX = (target.getWidth() - 16) / 2;
                final int cellY = target.getHeight() - 16;
                x = target.getX() + cellX - (this.animInfo.anchorX << 4);
                y = target.getY() + cellY - (this.animInfo.anchorY << 4);
                break;
            }
            if (entry.id != targetId) {
                continue;
            }
            target = entry.actor;
            // Centers a 16-wide cell on the actor, sets it on the actor's bottom 16 rows, then
            // moves back 16 per anchor unit; an actor 24 by 32 at 100, 200 with anchors 1, 1 gives
            // 88, 200.
            final int cellX = (target.getWidth() - 16) / 2;
            final int cellY = target.getHeight() - 16;
            x = target.getX() + cellX - (this.animInfo.anchorX << 4);
            y = target.getY() + cellY - (this.animInfo.anchorY << 4);
            break;
        }
        // The camera offset is added only here; the effect offsets stored below stay map-relative.
        this.sprite.setPosition(x + GameEngine.instance.cameraX, y + GameEngine.instance.cameraY);
        // Reads timing[j] for every frame, so frameDurations needs at least frameCount entries.
        for (int j = 0; j < this.animInfo.frameCount; ++j) {
            GameEngine.instance.drawWorld();
            this.sprite.paint(GameEngine.instance.graphics);
            GameEngine.instance.flush();
            this.sprite.nextFrame();
            TitleScreen.sleep(timing[j]);
        }
        if (keepShown) {
            this.sprite.setFrame(finalFrame);
            GameEngine.instance.effectOffsetX = x;
            GameEngine.instance.effectOffsetY = y;
            GameEngine.instance.effectSprite = this.sprite;
        }
        if (loop) {
            this.sprite.setFrame(finalFrame);
            GameEngine.instance.effectOffsetX = x;
            GameEngine.instance.effectOffsetY = y;
            GameEngine.instance.effectAnimating = loop;
            GameEngine.instance.effectSprite = this.sprite;
            GameEngine.instance.effectDurations = timing;
        }
    }
}
