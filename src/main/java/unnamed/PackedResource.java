/*
 * Reads a packed resource whose header holds a key byte, an offset count and a table of cumulative
 * offsets, all shifted by the key, followed by entry bytes stored with the key added. The
 * one-argument constructor decodes all the data and closes the stream. The other decodes only the
 * first preloadCount entries and builds images from them on demand, optionally through a small
 * least-recently-used cache keyed by entry and palette pair. Later entries are read by calling
 * openEntry and then readImage.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public class PackedResource {

    private String resourceName;
    /**
     * Number of offsets read; entry i spans offsets[i] up to offsets[i + 1], so the last offset
     * marks the end of the data.
     */
    private int entryCount = 0;
    /**
     * Entries 0 to preloadCount - 1 are decoded into data at open time; the cache and the size
     * getters read only these.
     */
    private int preloadCount = 0;
    private byte[] data;
    private int[] offsets;
    public Image lastImage;
    private DataInputStream stream;
    private int currentIndex;
    /**
     * Added to every stored byte and folded into the count and offsets; decoding subtracts it.
     */
    private int byteKey = 0;
    private short cacheSize = 0;
    private Image[] imageCache;
    private short[] cacheKeys;
    /**
     * Ages stay a permutation of 0 to cacheSize - 1: 0 marks the least recently used slot, the
     * highest value the most recent.
     */
    private short[] cacheAges;
    private byte[] cacheFromPalette;
    private byte[] cacheToPalette;

    /**
     * Reads the header and any preloaded entries, leaving the stream open just past them with
     * currentIndex at preloadCount, so readImage continues from there.
     */
    public PackedResource(String resourceName, int preloadCount, int cacheSize) {
        this.resourceName = resourceName;
        this.preloadCount = preloadCount;
        this.cacheSize = (short) cacheSize;
        stream = new DataInputStream(getClass().getResourceAsStream("/" + resourceName));
        readHeader();
        Logger.log("Open", "Bin Files " + resourceName + " OK");
    }

    public PackedResource(String resourceName) throws IOException {
        this.resourceName = resourceName;
        preloadCount = 0;
        cacheSize = 0;
        stream = new DataInputStream(getClass().getResourceAsStream("/" + resourceName));
        readHeader();
        // The last offset is the total data length, so this reads every entry at once.
        data = new byte[offsets[entryCount - 1]];
        stream.readFully(data);
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (data[i] - byteKey);
        }
        currentIndex = 0;
        stream.close();
        Logger.log("Open", "Bin Files " + resourceName + " OK");
    }

    public int getOffset(int index) {
        if (index >= 0 && index < entryCount) {
            return offsets[index];
        }
        return -1;
    }

    public byte[] getData() {
        return data;
    }

    public void release() {
        clearCache();
        data = null;
        offsets = null;
    }

    private void readHeader() {
        try {
            currentIndex = 0;
            // header: key byte, entry count and offsets, each shifted by the key
            byteKey = stream.readUnsignedByte();
            entryCount = stream.readUnsignedShort() - byteKey;
            offsets = new int[entryCount];
            for (int i = 0; i < entryCount; i++) {
                offsets[i] = stream.readInt() - byteKey * i;
            }
            // Entry data starts straight after the offset table, so the first
            // offsets[preloadCount] bytes hold exactly the preloaded entries.
            if (preloadCount > 0) {
                data = new byte[offsets[preloadCount]];
                stream.readFully(data);
                for (int i = 0; i < data.length; i++) {
                    data[i] = (byte) (data[i] - byteKey);
                }
                if (cacheSize > 0) {
                    imageCache = new Image[cacheSize];
                    cacheKeys = new short[cacheSize];
                    cacheAges = new short[cacheSize];
                    cacheFromPalette = new byte[cacheSize];
                    cacheToPalette = new byte[cacheSize];
                    clearCache();
                }
                currentIndex = preloadCount;
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Reopens the resource and seeks to the entry; readImage then reads it and each following
     * entry in turn.
     */
    public DataInputStream openEntry(int index) throws IOException {
        closeStream();
        stream = new DataInputStream(getClass().getResourceAsStream("/" + resourceName));
        // skip the 3 header bytes, the offset table and the preceding entries
        stream.skip((entryCount << 2) + 3 + offsets[index]);
        currentIndex = index;
        return stream;
    }

    /**
     * Close failures are ignored and the stream is dropped, so readImage needs another openEntry
     * afterwards.
     */
    public void closeStream() {
        try {
            stream.close();
        } catch (Exception e) {
        }
        stream = null;
    }

    public Image readImage() {
        try {
            Logger.logValue("loadImageFromRawData", currentIndex);
            Image image = null;
            // Reads exactly one entry from the current position; a zero-size entry gives null but
            // still advances currentIndex.
            int size = offsets[currentIndex + 1] - offsets[currentIndex];
            if (size > 0) {
                byte[] data = new byte[size];
                stream.readFully(data);
                for (int i = 0; i < data.length; i++) {
                    data[i] = (byte) (data[i] - byteKey);
                }
                image = Image.createImage(data, 0, data.length);
                data = null;
            }
            currentIndex++;
            return image;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public int entrySize(int index) {
        return offsets[index + 1] - offsets[index];
    }

    /**
     * Returns the slot holding this key and palette pair, loading it into the age-0 slot when absent.
     * The caller must then update the ages.
     */
    private short findCacheSlot(int key, byte fromPalette, byte toPalette) {
        for (short slot = 0; slot < cacheSize; slot = (short) (slot + 1)) {
            // A match needs the key and both palettes, so one key recolored two ways takes two
            // slots.
            if (cacheKeys[slot] == key && cacheFromPalette[slot] == fromPalette && cacheToPalette[slot] == toPalette) {
                return slot;
            }
        }
        // not cached: reuse the least recently used slot (age 0)
        short slot = 0;
        // Because ages form a permutation, exactly one slot has age 0 and this loop finds it.
        for (short candidate = 0; candidate < cacheSize; candidate = (short) (candidate + 1)) {
            if (cacheAges[candidate] == 0) {
                slot = candidate;
                break;
            }
        }
        // A build that fails or hits an empty entry caches null under the key.
        imageCache[slot] = createRawImage(key, fromPalette, toPalette);
        cacheKeys[slot] = (short) key;
        cacheFromPalette[slot] = fromPalette;
        cacheToPalette[slot] = toPalette;
        return slot;
    }

    public void clearCache() {
        lastImage = null;
        for (short slot = 0; slot < cacheSize; slot = (short) (slot + 1)) {
            // Key -1 and palettes -1 mark empty slots; ages restart as 0 to cacheSize - 1, so slot
            // 0 is evicted first.
            cacheKeys[slot] = (short) -1;
            cacheAges[slot] = slot;
            cacheFromPalette[slot] = (byte) -1;
            cacheToPalette[slot] = (byte) -1;
            imageCache[slot] = null;
        }
    }

    public Image getCachedImage(int key, byte fromPalette, byte toPalette) {
        return loadCachedImage(key, fromPalette, toPalette);
    }

    public Image getImage(int key) {
        // Palette -1 makes createRawImage build the image straight from the bytes, without a palette.
        return loadCachedImage(key, (byte) -1, (byte) -1);
    }

    /**
     * Without a cache every call builds a new image; lastImage holds the latest result either way.
     */
    private Image loadCachedImage(int key, byte fromPalette, byte toPalette) {
        lastImage = null;
        if (cacheSize > 0) {
            short slot = findCacheSlot(key, fromPalette, toPalette);
            short oldAge = cacheAges[slot];
            // the used slot becomes the newest, younger slots age by one
            cacheAges[slot] = cacheSize;
            for (short other = 0; other < cacheSize; other = (short) (other + 1)) {
                if (cacheAges[other] > oldAge) {
                    cacheAges[other] = (short) (cacheAges[other] - 1);
                }
            }
            lastImage = imageCache[slot];
        } else {
            lastImage = createRawImage(key, fromPalette, toPalette);
        }
        return lastImage;
    }

    private Image createRawImage(int index, byte fromPalette, byte toPalette) {
        Image image = null;
        try {
            // Reads from data, so index must be a preloaded entry, or any entry after the
            // full-load constructor.
            int offset = offsets[index];
            int len = offsets[index + 1] - offsets[index];
            if (len == 0) {
                return null;
            }
            // A negative fromPalette means plain image bytes. Otherwise both pick palette entries
            // for GameUtil.decodeImage.
            if (fromPalette < 0) {
                image = Image.createImage(data, offset, len);
            } else {
                byte[] temp = new byte[len];
                System.arraycopy(data, offset, temp, 0, len);
                image = GameUtil.decodeImage(temp, GameUtil.paletteTable[fromPalette], GameUtil.paletteTable[toPalette]);
            }
        } catch (Exception e) {
            Logger.log("ERR " + resourceName, "createRawTemp @ " + index);
        }
        return image;
    }

    /**
     * The size in a PNG entry's header: the width at bytes 16-19, the height at 20-23, and the low
     * bytes of each. Entries that are not preloaded give 0.
     */
    public int getImageHeightByte(int index) {
        if (index >= preloadCount) {
            return 0;
        }
        int offset = offsets[index];
        // Only the low byte is returned, so a height of 300 reads as 44.
        return data[offset + 23] & 255;
    }

    public int getImageWidthByte(int index) {
        if (index >= preloadCount) {
            return 0;
        }
        int offset = offsets[index];
        return data[offset + 19] & 255;
    }

    public int getImageHeight(int index) {
        if (index >= preloadCount) {
            return 0;
        }
        int offset = offsets[index];
        // Assembles the big-endian 32-bit height; getImageWidth below does the same with bytes 16
        // to 19.
        return ((data[offset + 20] & 255) << 24) | ((data[offset + 21] & 255) << 16) | ((data[offset + 22] & 255) << 8) | (data[offset + 23] & 255);
    }

    public int getImageWidth(int index) {
        if (index >= preloadCount) {
            return 0;
        }
        int offset = offsets[index];
        return ((data[offset + 16] & 255) << 24) | ((data[offset + 17] & 255) << 16) | ((data[offset + 18] & 255) << 8) | (data[offset + 19] & 255);
    }

    // rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Type erasure leaves the cast unchecked at run time, so the original throwable propagates
        // unchanged.
        throw (T) thrown;
    }
}
