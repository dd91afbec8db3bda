package app.azimuth;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The needle: towards the destination, east and west of it, turning with the device. */
@RunWith(RobolectricTestRunner.class)
public class MyIndicatorTest {

	MyIndicator boussole = new MyIndicator(RuntimeEnvironment.getApplication());

	/** Bearing of the drawn needle, in degrees clockwise from the top of the screen. */
	double cap() {
		boussole.layout(0, 0, 200, 200);
		boussole.draw(new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));
		return (Math.toDegrees(Math.atan2(boussole.x - 100, 100 - boussole.y)) + 360) % 360;
	}

	@Test
	public void aiguilleVersLaDestinationSelonLAzimut() {
		// Paris -> Lyon : cap initial 150.5° (destination à l'est)
		boussole.WorkSetLocation("Lyon", 48.8566, 2.3522, 45.764, 4.8357);
		boussole.WorkSetAzimuth("Lyon", 0, 0, 0);
		assertEquals(150.5, cap(), 0.5);
		// tourné vers l'est, la destination passe de 90° à gauche
		boussole.WorkSetAzimuth("Lyon", Math.PI / 2, 0, 0);
		assertEquals(60.5, cap(), 0.5);

		// Lyon -> Paris : cap initial 332.3° (destination à l'ouest)
		boussole.WorkSetLocation("Paris", 45.764, 4.8357, 48.8566, 2.3522);
		boussole.WorkSetAzimuth("Paris", 0, 0, 0);
		assertEquals(332.3, cap(), 0.5);
	}
}
