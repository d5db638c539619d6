package unnamed;

import javax.microedition.lcdui.Graphics;

/** Modal panels, their opening and closing, and the options panel. */
public class Panel {
    public static boolean panelOpen;

    public static void openPanel(boolean b) {
    }

    public static boolean fadePanel(boolean b) {
        return false;
    }

    public static void paintPanel(boolean a, boolean b, boolean c) {
    }

    public static void paintPanel(Graphics g, boolean b) {
    }

    public static void paintPanelBody(Graphics g, boolean b, int y, int h) {
    }

    public static void startPanelTimed(int v) {
    }

    public static void showPanelMessage(int id) {
    }

    public static void showDialog(int id) {
    }

    public static void openOptions() {
    }

    public static boolean updateOptions() {
        return true;
    }

    public static void paintOptions(Graphics g) {
    }
}
