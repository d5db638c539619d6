package unnamed;

/** The result of each SMS of a purchase, by index: 0 pending, 1 sent, -1 failed. */
public class SendState {
    public static volatile int resultA;
    public static volatile int resultB;
    public static volatile int resultC;
    public static volatile int resultD;
}
