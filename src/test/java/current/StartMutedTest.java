package current;

/** The start of StartTest with sound off (F2 at the prompt). */
public class StartMutedTest extends StartTest {
    /**
     * F2 at the prompt, so both sound flags must come out false.
     */
    boolean sound() { return false; }
}
