package cn.albevex.citylife;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Before;

import java.util.function.BooleanSupplier;

import server.CityLifeServer;

/** Tests that run the app against the server replacement. */
public abstract class ServerTest {

	/**
	 * Runs before every test; start does nothing when the server already runs.
	 */
	@Before
	public void startServer() throws Exception {
		CityLifeServer.start();
	}

	/** Runs the main looper until the app's reply handling has brought about done. */
	static void await(BooleanSupplier done) throws InterruptedException {
		// Up to 200 rounds of 25 ms, about 5 seconds, before the final assertion fails.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		assertTrue(done.getAsBoolean());
	}
}
