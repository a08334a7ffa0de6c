/*
 * Runs the program: the constructor creates the GameCanvas and starts a thread that requests a
 * repaint every repaintInterval milliseconds forever, ignoring any exception. startApp loads saved
 * progress before showing the canvas; exitApp saves progress, calls destroyApp, notifies the
 * platform and clears the static instance.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Mid extends MIDlet implements Runnable
{
    static short repaintInterval = 100;
    static Mid instance;

    GameCanvas canvas;
    Thread repaintThread;

    public Mid()
    {
        this.canvas = new GameCanvas();
        Mid.instance = this;

        this.repaintThread = new Thread(this);
        this.repaintThread.start();
    }

    public void startApp() {
        GameCanvas.loadProgress();
        Display.getDisplay(this).setCurrent(this.canvas);
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean b) {
    }

    public static void exitApp() {
        GameCanvas.saveProgress();
        instance.destroyApp(true);
        instance.notifyDestroyed();
        instance = null;
    }

    public void run() {
        while (true) {
            try {
                Thread.sleep(Mid.repaintInterval);
                canvas.repaint();
            } catch (Exception e) {
            }
        }
    }
}
