/*
 * Checks that the game starts up to its title screen, and that pack and text readers still get
 * every byte from streams that return one byte per read. The trickle helper wraps a byte array in
 * such a stream. For packs, a child class loader defines its own copy of PackedResource, so that
 * class's resource lookups receive a trickled, hand-built pack.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

public class StartTest {
    @Test
    public void theMidletLoadsThroughToTheTitleWhichWaitsForAKey() throws Exception {
        Harness.loaded();
        // Harness.loaded drives start-up; the title flag and the icon resource show that loading
        // finished.
        assertTrue(Harness.titleReached);
        assertNotNull(GameUtil.iconRes);
    }

    /** Gives at most one byte a read, as resource and network streams may. */
    private static InputStream trickle(byte[] bytes) {
        return new ByteArrayInputStream(bytes) {
            public int read(byte[] b, int off, int len) {
                // Capping len at 1 makes any caller that assumes one read fills its buffer come up
                // short.
                return super.read(b, off, Math.min(len, 1));
            }
        };
    }

    @Test
    public void packsAndTextsAreReadWholeFromStreamsThatGiveAByteAtATime() throws Exception {
        PackedResource text = new PackedResource("text", 0, 0);
        byte[] table = new byte[text.entrySize(0)];
        text.openEntry(0).readFully(table);
        text.closeStream();
        TextTable whole = new TextTable(new DataInputStream(new ByteArrayInputStream(table)));
        // The same table bytes parsed one byte per read must yield every line the whole-buffer
        // parse does.
        TextTable trickled = new TextTable(new DataInputStream(trickle(table)));
        for (int i = 0; i < whole.lineCount; ++i) {
            assertEquals(whole.getLine(i), trickled.getLine(i));
        }
        // a pack with key 5 holding "abc" and "defg", opened by a PackedResource whose loader trickles it
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(5);
        // Each stored value is shifted by the key: the count 3 becomes 8, the offsets 0, 3 and 7
        // become 0, 8 and 17, and each text byte gains 5.
        out.writeShort(3 + 5);
        int[] offsets = {0, 3, 7};
        for (int i = 0; i < 3; ++i) {
            out.writeInt(offsets[i] + 5 * i);
        }
        for (byte b : "abcdefg".getBytes("UTF-8")) {
            out.writeByte(b + 5);
        }
        final byte[] pack = bytes.toByteArray();
        ClassLoader loader = new ClassLoader(StartTest.class.getClassLoader()) {
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                if (!name.equals("unnamed.PackedResource")) {
                    return super.loadClass(name, resolve);
                }
                // Reusing a class already defined here avoids a second defineClass for the same
                // name, which would throw.
                Class<?> type = findLoadedClass(name);
                try {
                    if (type == null) {
                        // The class bytes come from the parent, but defining them here makes this
                        // loader PackedResource's loader.
                        byte[] code = Files.readAllBytes(Paths.get(getParent().getResource("unnamed/PackedResource.class").toURI()));
                        type = defineClass(name, code, 0, code.length);
                    }
                } catch (Exception e) {
                    throw new ClassNotFoundException(name, e);
                }
                return type;
            }

            public InputStream getResourceAsStream(String name) {
                // Each request gets a fresh stream starting at byte 0.
                return trickle(pack);
            }
        };
        Class<?> type = loader.loadClass("unnamed.PackedResource");
        Object preloaded = type.getConstructor(String.class, int.class, int.class).newInstance("pack", 2, 0);
        Object read = type.getConstructor(String.class).newInstance("pack");
        // The preloading and the reading constructor must both decode the pack back to "abcdefg".
        assertEquals("abcdefg", new String((byte[]) type.getMethod("getData").invoke(preloaded), "UTF-8"));
        assertEquals("abcdefg", new String((byte[]) type.getMethod("getData").invoke(read), "UTF-8"));
    }
}
