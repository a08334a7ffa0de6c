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
    static void start() throws Exception {
        Mid.repaintInterval = Short.MAX_VALUE;
        Headless.main(new String[]{"--rms", "memory", "--appclassloader", "system", "Mid"});
        awaitCanvas();
    }

    static void awaitCanvas() throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (Mid.instance == null || Display.getDisplay(Mid.instance).getCurrent() != Mid.instance.gameScreen) {
            if (System.currentTimeMillis() > end) {
                throw new IllegalStateException("the MIDlet did not show its canvas");
            }
            Thread.sleep(10);
        }
    }

    /** Starts the MIDlet and plays the splash screens through to the main menu. */
    static void startToMenu() throws Exception {
        start();
        framesUntil(2, 200);
    }

    /**
     * Puts a reached level into the store "tankGame", as an earlier run's exit leaves it, and has
     * the host start the MIDlet again, which loads it.
     */
    static void savedLevel(int level) throws Exception {
        RecordStore store = RecordStore.openRecordStore("tankGame", true);
        byte[] record = {(byte) level};
        if (store.getNumRecords() == 0) {
            store.addRecord(record, 0, 1);
        } else {
            store.setRecord(1, record, 0, 1);
        }
        store.closeRecordStore();
        MIDletBridge.getMIDletAccess().startApp();
        sync();
    }

    /** From the shop, starts the level and plays its intro through. */
    static void playLevel() throws Exception {
        press(GameCanvas.KEY_LEFT_SOFT);
        for (int i = 0; i < 200 && GameCanvas.gameLogic.scrolling; i++) {
            frames(1);
        }
    }

    static void frames(int count) {
        GameCanvas canvas = Mid.instance.gameScreen;
        for (int i = 0; i < count; i++) {
            canvas.repaint();
            canvas.serviceRepaints();
        }
    }

    /** Paints until GameCanvas reaches the state; fails past the given number of frames. */
    static int framesUntil(int state, int most) {
        for (int i = 0; i < most; i++) {
            if (GameCanvas.state == state) {
                return i;
            }
            frames(1);
        }
        throw new AssertionError("state " + GameCanvas.state + " after " + most + " frames, not " + state);
    }

    static void press(int... keys) throws Exception {
        for (int key : keys) {
            display().keyPressed(key);
            display().keyReleased(key);
        }
        sync();
    }

    static void hold(int key) throws Exception {
        display().keyPressed(key);
        sync();
    }

    static void release(int key) throws Exception {
        display().keyReleased(key);
        sync();
    }

    /** Waits until the host has handed every queued event to the MIDlet. */
    static void sync() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        Display.getDisplay(Mid.instance).callSerially(done::countDown);
        if (!done.await(10, TimeUnit.SECONDS)) {
            throw new IllegalStateException("the host's event queue is stuck");
        }
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }
}
