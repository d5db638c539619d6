package unnamed;

/** The result of each SMS of a purchase, by index: 0 pending, 1 sent, -1 failed. */
public class SendState {
    public static int resultA;
    public static int resultB;
    public static int resultC;
    public static int resultD;
}
