package app.azimuth;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AzimuthActivityTest {

	@Test
	public void ouvreSurLaListe() {
		AzimuthActivity a = Robolectric.setupActivity(AzimuthActivity.class);
		assertEquals(View.VISIBLE, a.LayoutBuild.getVisibility());
		assertEquals(View.INVISIBLE, a.LayoutNewdest.getVisibility());
		assertEquals(View.INVISIBLE, a.LayoutRun.getVisibility());
		assertEquals(a.getString(R.string.msg_renseignez), a.logMain.getText().toString());
		assertEquals("1000", a.periode.getText().toString());
		assertEquals("5", a.distance.getText().toString());
	}
}
