/*
 * A full-screen two-step dialog, redrawn each frame through update. Step 0 shows a wrapped title
 * and a scrollable message with confirm and cancel soft keys. Step 1 shows waiting dots and then
 * success or failure, read from the SendState result fields. setMessage must come first: it sets
 * the text and line wraps, blocks keys and clears UiResources.softKey. Keys come from
 * UiResources.softKey and navKey, and outcomes go back to the GameMain canvas through its
 * onPayConfirm, onPayCancel, onShow and onResume callbacks.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class SmsSendPanel {

    private GameMain canvas;
    private byte[] titleWrap;
    private byte[] bodyWrap;
    private String title = null;
    private String body = "";
    private String permissionHint = "请检查手机，设置本程序允许发送短信。";
    /**
     * 0 shows the message, 1 the send status; set only through setStep, which recomputes the
     * wraps.
     */
    private int stepState = 0;
    private int scrollOffset = 0;
    private int dotTick = 0;
    /**
     * Above 1 enables the status view; 2 checks only results A and B, higher values all four.
     */
    public static int pageMode = 1;
    private static final int highlightColor = GameUtil.rgb(126, 206, 244);
    public static int lastKey = -1;

    public SmsSendPanel(GameMain canvas) {
        this.canvas = canvas;
    }

    /**
     * lineWidths[0] is the line count and lineWidths[i] the length of line i; lines are drawn 20
     * pixels apart. Example: widths 3, 5, 4, 2 over an 11-character text give spans 0-5, 5-9 and
     * 9-11.
     */
    public static final void drawWrappedText(Graphics g, String text, int x, int y, int flags, byte[] lineWidths) {
        int start = 0;
        int end = 0;
        for (int i = 0; i < lineWidths[0]; i++) {
            if (i == 0) {
                start = 0;
            } else {
                start += lineWidths[i];
            }
            if (i + 1 >= lineWidths[0]) {
                end = text.length();
            } else {
                end = start + lineWidths[i + 1];
            }
            if (end >= text.length()) {
                end = text.length();
            }
            if (start < end) {
                g.setFont(UiResources.font);
                g.drawString(text.substring(start, end), x, y + (i * 20), flags);
            }
        }
    }

    public void onEnter() {
    }

    /**
     * Redraws only while inputActive is false, which setMessage sets and the confirm or cancel
     * outcomes undo.
     */
    public void onExit() {
        // the dialog takes the frame while it is open
        if (!UiResources.inputActive) {
            update();
        }
    }

    public void onPause() {
    }

    /**
     * Must run before the first update, since painting reads the title and the wraps computed
     * here.
     */
    public void setMessage(String title, String message) {
        this.title = title;
        body = message;
        dotTick = 0;
        setStep(0);
        UiResources.setKeyBlocked(true);
        UiResources.setInputActive(false);
        // the key that opened the dialog was the caller's: it must not send in this same frame
        UiResources.softKey = 0;
        scrollOffset = 0;
    }

    private void setStep(int step) {
        stepState = step;
        switch (stepState) {
            case 0:
                // Wraps to the width minus a 20-pixel margin, with width / 18 characters as the
                // starting guess per line; a 240-pixel screen gives 12.
                titleWrap = TextTable.computeLineWidths(title, canvas.getWidth() - 20, (canvas.getWidth() - 20) / 18);
                bodyWrap = TextTable.computeLineWidths(body, canvas.getWidth() - 20, (canvas.getWidth() - 20) / 18);
                scrollOffset = 0;
                return;
            case 1:
                // Step 1 reuses bodyWrap for the permission hint that the failure view draws.
                bodyWrap = TextTable.computeLineWidths(permissionHint, canvas.getWidth() - 20, (canvas.getWidth() - 20) / 18);
                return;
            default:
                return;
        }
    }

    public void update() {
        switch (stepState) {
            case 0:
                canvas.onDestroy();
                paintMainStep(UiResources.g);
                canvas.onShowEmpty();
                return;
            case 1:
                canvas.onDestroy();
                paintPanel(UiResources.g);
                canvas.onShowEmpty();
                return;
            default:
                return;
        }
    }

    private void fillBackground(int color) {
        UiResources.g.setColor(color);
        UiResources.g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
    }

    private int passKey(int key) {
        return key;
    }

    private void paintMainStep(Graphics g) {
        fillBackground(0);
        int titleHeight = 28;
        // The title starts at y 28 under a white rule at y 25; the body starts 10 pixels below the
        // title's last line.
        int drawY = titleHeight;
        g.setColor(16777215);
        g.drawLine(0, drawY - 3, canvas.getWidth() - 1, drawY - 3);
        if (title.length() > 0) {
            g.setColor(16711680);
            drawWrappedText(g, title, canvas.getWidth() >> 1, drawY, 17, titleWrap);
            drawY += (titleWrap[0] * 20) + 10;
        }
        int footerHeight = 28;
        int contentHeight = (canvas.getHeight() - footerHeight) - drawY;
        // Only whole 20-pixel lines between the title and the 28-pixel footer count; more body
        // lines than fit switches to left-aligned text with a scrollbar.
        boolean showScrollbar = contentHeight / 20 < bodyWrap[0];
        g.setColor(16777215);
        g.drawLine(0, (contentHeight + drawY) + 3, canvas.getWidth() - 1, (contentHeight + drawY) + 3);
        // The clip covers whole lines only, so text below the last full line is hidden;
        // full-screen clipping is restored for the scrollbar and labels.
        g.setClip(0, drawY, canvas.getWidth(), (contentHeight / 20) * 20);
        g.setColor(16777215);
        // Anchor 20 is TOP|LEFT and 17 is TOP|HCENTER; each step of scrollOffset shifts the text
        // up 20 pixels.
        drawWrappedText(g, body, showScrollbar ? 5 : canvas.getWidth() >> 1, drawY - (scrollOffset * 20), showScrollbar ? 20 : 17, bodyWrap);
        g.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
        if (showScrollbar) {
            drawScrollbar(g, canvas.getWidth() - 10, drawY, contentHeight, scrollOffset, bodyWrap[0]);
        }
        // -7 cancels and hands input back; -6 moves to the status step and calls canvas.onShow.
        switch (passKey(UiResources.softKey)) {
            case -7:
                UiResources.setKeyBlocked(false);
                UiResources.setInputActive(true);
                canvas.onPayCancel();
                break;
            case -6:
                setStep(1);
                canvas.onShow();
                break;
        }
        switch (passKey(UiResources.navKey)) {
            // Code 56 is the numeric 8 key and 50 the 2 key, handled like -2 and -1.
            case -2:
            case 56:
                // Stops once the last line is visible: 12 lines with 8 visible cap scrollOffset at
                // 4.
                if (scrollOffset + (contentHeight / 20) < bodyWrap[0]) {
                    scrollOffset++;
                    break;
                }
                break;
            case -1:
            case 50:
                if (scrollOffset > 0) {
                    scrollOffset--;
                    break;
                }
                break;
        }
        canvas.drawLeftText("\u786e\u5b9a", 16777215, 0);
        canvas.drawRightText("\u53d6\u6d88", 16777215, 0);
    }

    private void paintPanel(Graphics g) {
        if (pageMode > 1) {
            paintSendStatus(g, pageMode == 2);
        }
    }

    private void paintSendStatus(Graphics g, boolean onlyA) {
        fillBackground(0);
        // Result 0 means pending, so any relevant 0 shows the waiting text. Otherwise any -1 shows
        // failure and all 1 shows success, while other mixes leave only the black background.
        if (SendState.resultA != 0 && SendState.resultB != 0 && (onlyA || (SendState.resultC != 0 && SendState.resultD != 0))) {
            if (SendState.resultA != -1 && SendState.resultB != -1 && (onlyA || (SendState.resultC != -1 && SendState.resultD != -1))) {
                if (SendState.resultA == 1 && SendState.resultB == 1 && (onlyA || (SendState.resultC == 1 && SendState.resultD == 1))) {
                    g.setColor(16777215);
                    g.drawString("发送成功！", canvas.getWidth() >> 1, (canvas.getHeight() - 18) / 2, 17);
                    canvas.drawLeftText("继续游戏", 16777215, 0);
                    // -6 or -5 confirms, releasing the key block and input before
                    // canvas.onPayConfirm.
                    switch (passKey(UiResources.softKey)) {
                        case -6:
                        case -5:
                            UiResources.setKeyBlocked(false);
                            UiResources.setInputActive(true);
                            canvas.onPayConfirm();
                            return;
                        default:
                            return;
                    }
                }
                return;
            }
            g.setColor(16777215);
            // The failure block is one heading line plus the hint lines, centered vertically.
            int panelHeightA = (bodyWrap[0] + 1) * 20;
            int panelYA = (canvas.getHeight() - panelHeightA) / 2;
            g.drawString("发送失败！", canvas.getWidth() >> 1, panelYA, 17);
            panelYA += 20;
            drawWrappedText(g, permissionHint, canvas.getWidth() >> 1, panelYA, 17, bodyWrap);
            canvas.drawLeftText("重试", 16777215, 0);
            canvas.drawRightText("返回", 16777215, 0);
            switch (passKey(UiResources.softKey)) {
                case -7:
                    UiResources.setKeyBlocked(false);
                    UiResources.setInputActive(true);
                    canvas.onPayCancel();
                    return;
                case -6:
                case -5:
                    canvas.onResume();
                    return;
                default:
                    return;
            }
        }
        g.setColor(16777215);
        String waitText = "发送中";
        // The text gets dotTick / 2 dots, so tick 7 draws three; five dots show only at tick 10,
        // just before the wrap to 0.
        for (int i = 0; i < dotTick / 2; i++) {
            waitText = waitText + ".";
        }
        g.drawString(waitText, canvas.getWidth() >> 1, (canvas.getHeight() / 2) - 9, 17);
        dotTick++;
        if (dotTick > 10) {
            dotTick = 0;
        }
    }

    public void reset() {
        setStep(0);
    }

    public static final void drawScrollbar(Graphics g, int x, int y, int height, int pos, int count) {
        int maxVisible = height / 20;
        g.setColor(11501077);
        g.drawRect(x, y, 6, height);
        g.setColor(11501077);
        // The thumb spans min(visible, count) lines scaled to the track: height 200, 20 lines, 10
        // visible and pos 5 put it at y + 50, 100 tall.
        g.fillRect(x + 2, y + pos * height / count, 3, (maxVisible > count ? count : maxVisible) * height / count);
    }
}
