package unnamed;

/** Runs one loading step on its own thread, then lets the loading bar move on. */
public class LoadTask implements Runnable {
    private GameMain main;

    public LoadTask(GameMain main) {
        this.main = main;
    }

    public void run() {
        main.runLoadStep();
        GameMain.resetLoading();
    }
}
