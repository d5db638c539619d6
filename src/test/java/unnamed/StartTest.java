package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

public class StartTest {
    @Test
    public void theMidletLoadsThroughToTheTitle() throws Exception {
        Harness.loaded();
        assertEquals(1, GameMain.state);
        assertNotNull(GameUtil.iconRes);
    }
}
