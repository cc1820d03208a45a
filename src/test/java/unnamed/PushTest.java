/*
 * Drives a started World with keys: the hero walks up beside the stone NPC (entry 2), and FIRE
 * sets it as hero.linkedBlock. Two DOWN steps then move both of them, and FIRE unlinks it again.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import current.Host;

/** FIRE next to a solid NPC links it, moving pushes both, FIRE again lets go. */
public class PushTest {
    @Test
    public void linkPushAndRelease() throws Exception {
        World w = new World();
        PushBlock hero = World.hero();
        Entry stone = World.entry(2);
        w.step(Host.RIGHT);
        w.walk(Host.DOWN, 2);
        assertEquals(12, hero.row);
        assertEquals(13, stone.actor.row);

        w.step(Host.FIRE);
        assertSame(stone, hero.linkedBlock);
        w.walk(Host.DOWN, 2);
        assertEquals(14, hero.row);
        assertEquals(15, stone.actor.row);
        assertEquals(12, stone.actor.col);
        // The stone's bottom edge sits 16 pixels below the hero's, whatever the heights of their
        // sprites.
        assertEquals(stone.actor.getY(), hero.getY() + 16 + hero.getHeight() - stone.actor.getHeight());

        w.step(Host.FIRE);
        assertNull(hero.linkedBlock);
        w.step(Host.DOWN);
        assertEquals(14, hero.row);
        assertEquals(15, stone.actor.row);
    }
}
