import org.junit.After;

/** A test that plays the game; the game it started is ended after it. */
public abstract class PhoneTest {

    protected Phone phone;

    @After
    public void end() {
        if (phone != null) {
            phone.stop();
        }
    }
}
