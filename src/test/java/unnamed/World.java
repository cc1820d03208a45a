package unnamed;

import static org.junit.Assert.assertTrue;

import current.Host;
import current.RPGMIDlet;

/**
 * A game started from the title menu (开始), driven with keys. The game thread's stack tells
 * whether an event list, a dialog or a choice is running.
 */
final class World {
    final Host host;
    private Thread game;

    World() throws Exception {
        host = Host.atMenu(false);
        begin();
    }

    /** 开始 on the title menu, past the story picture, until the opening has run. */
    void begin() throws Exception {
        host.choose(0);
        // The opening shows the story picture first; FIRE is only sent once it is up, so that the
        // press is not lost.
        assertTrue("story picture", Host.waitFor(new Host.Until() {
            public boolean ok() { return inside("showImage"); }
        }, 15000));
        host.tap(Host.FIRE, 0);
        assertTrue("the opening ran", Host.waitFor(new Host.Until() {
            // Three active members plus idle marks the end of the opening list.
            public boolean ok() { return RPGMIDlet.instance.squad.active.size() == 3 && idle(); }
        }, 15000));
    }

    static PushBlock hero() {
        return GameEngine.instance.hero;
    }

    /** Whether the game thread is inside a method of that name. */
    boolean inside(String method) {
        for (StackTraceElement e : stack()) {
            if (e.getMethodName().equals(method)) return true;
        }
        return false;
    }

    StackTraceElement[] stack() {
        // Found once and cached, as the thread whose stack holds TitleScreen.run.
        if (game == null) {
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                for (StackTraceElement e : t.getStackTrace()) {
                    if (e.getClassName().equals("unnamed.TitleScreen") && e.getMethodName().equals("run")) game = t;
                }
            }
        }
        return game.getStackTrace();
    }

    /** In the map loop, with no event list running and the hero standing. */
    boolean idle() {
        PushBlock h = GameEngine.instance == null ? null : hero();
        // Every moving flag must be clear, or a step still in progress would count as standing.
        return h != null && inside("runGameLoop") && !inside("executeActions") && Battle.current == null && !h.movingUp && !h.movingDown
                && !h.movingLeft && !h.movingRight;
    }

    void waitIdle() throws Exception {
        // The pause lets the key reach the game first; otherwise idle could still hold from before
        // the key.
        Thread.sleep(100);
        assertTrue("back on the map, not in " + java.util.Arrays.toString(game.getStackTrace()), Host.waitFor(new Host.Until() {
            public boolean ok() { return idle(); }
        }, 20000));
    }

    /** One key: a step, or a turn where the way is blocked. */
    void step(int key) throws Exception {
        final PushBlock h = hero();
        // One number changes on either a step or a turn, while col and row stay below 32, e.g.
        // 11,10 facing 6 gives 11 + 320 + 6144 = 6475.
        final int before = h.col + 32 * h.row + 1024 * h.direction;
        host.tap(key, 0);
        // The result is not asserted: a key that neither moves nor turns leaves the number
        // unchanged, and waitIdle still follows.
        Host.waitFor(new Host.Until() {
            public boolean ok() { return h.col + 32 * h.row + 1024 * h.direction != before; }
        }, 800);
        waitIdle();
    }

    /** Steps back and forth on the spot until a battle starts; the number of steps taken. */
    int walkUntilBattle() throws Exception {
        int steps = 0;
        // Stops after 14 keys at most; alternating DOWN and UP keeps the hero near one spot.
        for (; steps < 14 && Battle.current == null; steps++) {
            final PushBlock h = hero();
            final int row = h.row;
            host.tap(steps % 2 == 0 ? Host.DOWN : Host.UP, 0);
            Host.waitFor(new Host.Until() {
                // The wait ends on a battle, or once the step is over and the map is idle again.
                public boolean ok() { return Battle.current != null || h.row != row && idle(); }
            }, 5000);
        }
        return steps;
    }

    void walk(int key, int times) throws Exception {
        for (int i = 0; i < times; i++) step(key);
    }

    /** The 1 key, game action A: a dialog goes on with it, the map ignores it. */
    static final int KEY = 49;

    /** FIRE to talk, then on until the list ends. */
    void fire() throws Exception {
        host.tap(Host.FIRE, 0);
        Thread.sleep(200);
        finish();
    }

    /**
     * Keys through the dialogs, FIRE on a choice (its item under the cursor, "no" on the save
     * dialog's) and on the opening and title scenes, until the list ends.
     */
    void finish() throws Exception {
        for (int i = 0; i < 150 && !idle(); i++) {
            // The map ignores KEY, so pressing it after a list ends cannot start a new talk; the
            // 150 cap bounds a list that never ends.
            host.tap(inside("showMenu") || inside("showTitle") || inside("showOpening") || inside("showChoiceDialog") ? Host.FIRE : KEY, 120);
            Thread.sleep(100);
        }
        waitIdle();
    }

    /** Talks, goes down the choice to its item, picks it and goes on to the end of the list. */
    void choose(int item) throws Exception {
        until("showMenu");
        for (int i = 0; i < item; i++) {
            host.tap(Host.DOWN, 0);
            // The pause lets each DOWN move the cursor before the next one.
            Thread.sleep(250);
        }
        host.tap(Host.FIRE, 0);
        Thread.sleep(200);
        finish();
    }

    /** FIRE to talk, then keys through the dialogs until the game thread is inside the method. */
    void until(String method) throws Exception {
        host.tap(Host.FIRE, 0);
        Thread.sleep(200);
        // Capped at 100 keys; the assertion below reports the stack if the method never came.
        for (int i = 0; i < 100 && !inside(method); i++) {
            host.tap(KEY, 120);
            Thread.sleep(100);
        }
        assertTrue(method + " not in " + java.util.Arrays.toString(game.getStackTrace()), inside(method));
    }

    /** From the start, down the path and through the door to the field. */
    void toField() throws Exception {
        step(Host.LEFT);
        walk(Host.DOWN, 13);
        assertTrue(GameEngine.instance.tileMap.mapId == 2);
    }

    /** Member m's battle command i, chosen with DOWN and FIRE (again where a key went astray). */
    void command(final int m, int i) throws Exception {
        assertTrue("command of member " + m, Host.waitFor(new Host.Until() {
            public boolean ok() {
                Battle b = Battle.current;
                // The party is ready only when it is member m's turn and the command rows are
                // showing.
                return b != null && b.choosing == b.party[m] && b.rows == Battle.COMMANDS;
            }
        }, 15000));
        Battle b = Battle.current;
        for (int k = 0; k < 20 && b.cursor != i; k++) {
            host.tap(Host.DOWN, 0);
            Thread.sleep(250);
        }
        // FIRE repeats until the command list is left or an aim opens, at most 10 times.
        for (int k = 0; k < 10 && b.choosing == b.party[m] && b.rows == Battle.COMMANDS && b.aim == null; k++) {
            host.tap(Host.FIRE, 0);
            Thread.sleep(250);
        }
    }

    /** FIRE on the first unit that can be aimed at. */
    void aim() throws Exception {
        assertTrue("aim", Host.waitFor(new Host.Until() {
            public boolean ok() { return Battle.current.aim != null; }
        }, 15000));
        for (int k = 0; k < 10 && Battle.current.aim != null; k++) {
            host.tap(Host.FIRE, 0);
            Thread.sleep(250);
        }
    }

    static Entry entry(int id) {
        // A linear search by id; null when no entry has that id.
        for (int i = 0; i < GameEngine.instance.tileMap.entries.size(); i++) {
            Entry e = (Entry) GameEngine.instance.tileMap.entries.elementAt(i);
            if (e.id == id) return e;
        }
        return null;
    }
}
