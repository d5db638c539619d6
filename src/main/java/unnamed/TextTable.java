/*
 * Loads a table of text lines from a stream and wraps strings into lines for the font in
 * UiResources; the wrap arrays it returns are what SmsSendPanel.drawWrappedText draws.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public class TextTable {

    public int lineCount;
    private String[] lines;
    private static String forbiddenLineStart = ".,;。，；？！?!、)]}>）'`”";

    /**
     * Format: an unsigned-short line count, one unsigned byte per line giving its length in
     * decoded characters, an int byte length, then UTF-8 text split at those running sums.
     */
    public TextTable(DataInputStream in) throws IOException {
        lineCount = in.readUnsignedShort();
        Logger.logValue("lines", lineCount);
        int[] lineOffsets = new int[lineCount + 1];
        for (int i = 1; i <= lineCount; i++) {
            lineOffsets[i] = lineOffsets[i - 1] + in.readUnsignedByte();
        }
        int totalLen = in.readInt();
        byte[] rawText = new byte[totalLen];
        in.readFully(rawText, 0, totalLen);
        String fullText = new String(rawText, 0, totalLen, "UTF-8");
        lines = new String[lineCount];
        for (int i = 0; i < lineCount; i++) {
            lines[i] = fullText.substring(lineOffsets[i], lineOffsets[i + 1]);
        }
        rawText = null;
        fullText = null;
        lineOffsets = null;
        Logger.log("Load", "Text File End, Lines = " + lineCount);
        System.gc();
    }

    public void releaseLines() {
        for (int i = 0; i < lineCount; i++) {
            lines[i] = null;
        }
        lines = null;
    }

    /**
     * Out-of-range indexes give an empty string.
     */
    public String getLine(int index) {
        if (index >= 0 && index < lineCount) {
            return lines[index];
        }
        return "";
    }

    /**
     * Grows each line from maxChars until one more character would exceed maxWidth. Every line but
     * the last holds at least maxChars characters, so length / maxChars + 2 slots always fit the
     * count at index 0 plus all the lines.
     */
    public static byte[] computeLineWidths(String text, int maxWidth, int maxChars) {
        int length = text.length();
        int chunkLength = maxChars;
        int lineStart = 0;
        int lineIndex = 0;
        byte[] lineWidths = new byte[(text.length() / maxChars) + 2];
        while (true) {
            // Once the rest fits in the current chunk it becomes the last line, without a width
            // check.
            if (length <= lineStart + chunkLength) {
                lineIndex++;
                lineWidths[lineIndex] = (byte) (length - lineStart);
                lineWidths[0] = (byte) lineIndex;
                return lineWidths;
            } else if (UiResources.font.substringWidth(text, lineStart, chunkLength + 1) > maxWidth) {
                lineIndex++;
                lineWidths[lineIndex] = (byte) chunkLength;
                lineStart += chunkLength;
                chunkLength = maxChars;
            } else {
                chunkLength++;
            }
        }
    }
}
