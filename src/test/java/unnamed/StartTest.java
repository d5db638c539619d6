package unnamed;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
    @Test
    public void theMidletLoadsThroughToTheTitleWhichWaitsForAKey() throws Exception {
        Harness.loaded();
        assertTrue(Harness.titleReached);
        assertNotNull(GameUtil.iconRes);
    }
}
