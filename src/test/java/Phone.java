/*
 * A shared static driver for all the tests: start launches the MIDlet and sets midlet, which every
 * other method reads, so it must run first in each test class. Keys go through the host's
 * DisplayAccess, and sync then waits on a callSerially latch until the MIDlet has handled them. A
 * frame is a repaint followed by serviceRepaints, which paints at once. The waiting helpers all
 * stop after a frame limit or once Mid.instance is null, so a test that ends the MIDlet does not
 * hang.
 */
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet in MicroEmulator headless, as a phone's runtime starts it, and drives it as a
 * player would: keys go in through the host's key path, and each frame is a paint the host makes.
 * Mid's own repaint thread is slowed right down first, so that frames come when a test asks.
 */
final class Phone {
    /**
     * Kept after the MIDlet ends, so frames and sync still have a display to use.
     */
    static Mid midlet;

    static void start() throws Exception {
        Mid.repaintInterval = Short.MAX_VALUE;
        // The in-memory record store starts empty on each start. The system class loader loads the
        // MIDlet, so the statics the tests read are the ones the game changes.
        Headless.main(new String[]{"--rms", "memory", "--appclassloader", "system", "Mid"});
        // Polls every 10 ms for up to 20 seconds until the instance exists and its canvas is the
        // current screen.
        long end = System.currentTimeMillis() + 20000;
        while (Mid.instance == null || Display.getDisplay(Mid.instance).getCurrent() != Mid.instance.canvas) {
            if (System.currentTimeMillis() > end) {
                throw new IllegalStateException("the MIDlet did not show its canvas");
            }
            Thread.sleep(10);
        }
        midlet = Mid.instance;
    }

    /** Starts the MIDlet and plays the splash screens through to the main menu. */
    static void startToMenu() throws Exception {
        start();
        // State 2 is the main menu, and one more frame paints it.
        framesUntil(2, 200);
        frames(1);
    }

    /**
     * Puts a reached level into the store "tankGame", as an earlier run's exit leaves it, and has
     * the host start the MIDlet again, which loads it.
     */
    static void savedLevel(int level) throws Exception {
        RecordStore store = RecordStore.openRecordStore("tankGame", true);
        byte[] record = {(byte) level};
        // The first record of a store has id 1, so it is added once and overwritten after that.
        if (store.getNumRecords() == 0) {
            store.addRecord(record, 0, 1);
        } else {
            store.setRecord(1, record, 0, 1);
        }
        store.closeRecordStore();
        // startApp is called again, as when the host resumes the MIDlet; this is where the game
        // loads the level.
        MIDletBridge.getMIDletAccess().startApp();
        sync();
    }

    /** Back at the main menu, as its row in the in-game menu leads there. */
    static void toMenu() throws Exception {
        // The state change is made on the event thread, so it does not race key handling, and sync
        // waits for it.
        Display.getDisplay(midlet).callSerially(new Runnable() {
            public void run() {
                GameCanvas.setState((byte) 2);
            }
        });
        sync();
        frames(1);
    }

    /**
     * Holds up until the gun points straight up (direction 4). The gun turns one step per 200 ms
     * of real time, so this waits between frames.
     */
    static void aimUp() throws Exception {
        // Stops after 20 steps, once the gun reaches 4, or once the level has ended.
        for (int i = 0; i < 20 && GameLevel.gunDir < 4 && GameScreen.levelResult == -1; i++) {
            hold(GameCanvas.KEY_UP);
            Thread.sleep(205);
            frames(1);
        }
        release(GameCanvas.KEY_UP);
    }

    /** Plays frames, aiming up again whenever a lost life turned the gun back, until done. */
    static void playUntil(java.util.concurrent.Callable<Boolean> done, int most) throws Exception {
        // most caps the frames, so a condition that never holds ends the loop instead of hanging.
        for (int i = 0; i < most && !done.call(); i++) {
            frames(1);
            if (GameLevel.gunDir != 4) {
                aimUp();
            }
        }
    }

    /** From the shop, starts the level and plays its intro through. */
    static void playLevel() throws Exception {
        press(GameCanvas.KEY_LEFT_SOFT);
        // Stops after 200 frames even if the intro is still playing.
        for (int i = 0; i < 200 && GameCanvas.gameLogic.introPlaying; i++) {
            frames(1);
        }
    }

    /** Paints frames; they stop once the MIDlet has ended. */
    static void frames(int count) {
        GameCanvas canvas = midlet.canvas;
        for (int i = 0; i < count && Mid.instance != null; i++) {
            canvas.repaint();
            canvas.serviceRepaints();
        }
    }

    /** Paints until GameCanvas reaches the state; fails past the given number of frames. */
    static void framesUntil(int state, int most) {
        for (int i = 0; i < most; i++) {
            if (GameCanvas.state == state) {
                return;
            }
            frames(1);
        }
        throw new AssertionError("state " + GameCanvas.state + " after " + most + " frames, not " + state);
    }

    /** Each key is pressed and released, then a frame is painted, as a player sees each key. */
    static void press(int... keys) throws Exception {
        for (int key : keys) {
            // Both events are queued before sync, so the MIDlet sees a whole key press before the
            // frame is painted.
            display().keyPressed(key);
            display().keyReleased(key);
            sync();
            frames(1);
        }
    }

    static void hold(int key) throws Exception {
        display().keyPressed(key);
        sync();
    }

    static void release(int key) throws Exception {
        display().keyReleased(key);
        sync();
    }

    /** Waits until the host has handed every queued event to the MIDlet, or the MIDlet ended. */
    static void sync() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        // callSerially runs after every event already queued, so the latch opening means those
        // events have been handled.
        Display.getDisplay(midlet).callSerially(done::countDown);
        // Waits in 10 ms slices for at most 1000 of them, about 10 seconds. It returns early if
        // the MIDlet ends, since its queue might never run.
        for (int i = 0; i < 1000 && !done.await(10, TimeUnit.MILLISECONDS); i++) {
            if (Mid.instance == null) {
                return;
            }
        }
        if (done.getCount() > 0) {
            throw new IllegalStateException("the host's event queue is stuck");
        }
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }
}
