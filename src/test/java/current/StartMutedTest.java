package current;

/** Job 1 with sound off (F2 at the prompt). */
public class StartMutedTest extends StartTest {
    boolean sound() { return false; }
}
