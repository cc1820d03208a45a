package current;

/** F1 on the second exit screen opens the portal address and quits. */
public class ExitPortalTest extends ExitTest {
    /**
     * F1 on the second screen, so the F2 round trip back to the menu is skipped.
     */
    boolean portal() { return true; }
}
