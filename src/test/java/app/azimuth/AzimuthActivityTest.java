/*
 * Drives AzimuthActivity under Robolectric the way a user would: helpers open or restart it, click
 * its buttons, type into its fields, touch list rows, and feed GPS fixes and sensor events through
 * the shadows of LocationManager and SensorManager. Each test then checks which of the three
 * layouts is visible (list, edit or run), what the fields and logs show, what survives a restart,
 * and which GPS requests are registered. The fields controller and a always hold the latest
 * activity, and the helpers act on it, so both must be reassigned whenever a test recreates or
 * rebuilds the activity.
 */
package app.azimuth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.location.LocationRequest;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.text.DateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

/** Each job run from the app's start, as a user runs it. */
@RunWith(RobolectricTestRunner.class)
public class AzimuthActivityTest {

	/**
	 * Replaced by ouvrir; gpsEteintProposeSesReglages and the sensor test set it to an unstarted
	 * controller so they can prepare services before setup runs.
	 */
	ActivityController<AzimuthActivity> controller;
	/**
	 * Every helper reads its views from this field, so after controller.recreate() the tests
	 * reassign it.
	 */
	AzimuthActivity a;

	AzimuthActivity ouvrir() {
		// setup() runs the activity through create, start and resume, so its views are laid out
		// and sized before any click or drawing.
		controller = Robolectric.buildActivity(AzimuthActivity.class).setup();
		return a = controller.get();
	}

	/** Opens the app with a destination "Lyon" chosen and guidance started. */
	AzimuthActivity guider() {
		ouvrir();
		ajouter("Lyon", "45.764", "4.8357");
		// 0.5 lands in the middle of the first band, which holds Lyon, the only entry.
		toucher(0.5f);
		a.demarrer.performClick();
		return a;
	}

	AzimuthActivity redemarrer() {
		// The old activity is fully destroyed before a new one is built, so what the new one shows
		// can only come from what the app stored.
		controller.pause().stop().destroy();
		return ouvrir();
	}

	void taper(EditText champ, String texte) {
		// The field gets focus first, as when a user taps it before typing.
		shadowOf(a).setCurrentFocus(champ);
		champ.setText(texte);
	}

	void toucher(float ligne) {
		// ligne is measured in row heights from the top of the list: 0.5 falls in the first row
		// and 1.5 in the second, and a fractional value keeps the touch off the borders between
		// rows.
		float y = ligne * a.favoris.WorkGetPas();
		// Only ACTION_DOWN is sent; the selection tests show that it alone chooses a row.
		a.favoris.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 30, y, 0));
	}

	void ajouter(String nom, String lat, String lon) {
		a.plus.performClick();
		taper(a.nomDest, nom);
		taper(a.latDestDeci, lat);
		taper(a.lonDestDeci, lon);
		// When OK refuses the input (an empty name or latitude), the edit screen stays open, and
		// the tests check that case through this same helper.
		a.OK.performClick();
	}

	static String texte(TextView v) {
		return v.getText().toString();
	}

	void fix(double lat, double lon) {
		Location l = new Location("gps");
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setAltitude(35);
		// suitLesFixes reads these two values back as "35.0 m" and "4.0 m".
		l.setAccuracy(4);
		l.setTime(1700000000000L);
		// a fix a few seconds after the last one, as the GPS sends them
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		// The realtime stamp is taken after the clock has advanced, so each fix is newer than the
		// one before it.
		l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(a.lm).simulateLocation(l);
		// Runs the callbacks posted to the main looper so the activity has handled the fix before
		// the assertions.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Draws the view as the screen would, keeping the words that it writes. */
	static Bitmap dessiner(View v, List<String> textes) {
		// Sized from the view, which must already be laid out: createBitmap rejects a width or
		// height of zero.
		Bitmap image = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(image) {
			@Override
			public void drawText(String t, float x, float y, Paint p) {
				textes.add(t);
				super.drawText(t, x, y, p);
			}
		});
		return image;
	}

	@Test
	public void ouvreSurLaListe() {
		ouvrir();
		assertEquals(View.VISIBLE, a.LayoutBuild.getVisibility());
		assertEquals(View.INVISIBLE, a.LayoutNewdest.getVisibility());
		assertEquals(View.INVISIBLE, a.LayoutRun.getVisibility());
		assertEquals(a.getString(R.string.msg_renseignez), texte(a.logMain));
		// The default period is 1000 and the default distance is 5.
		assertEquals("1000", texte(a.periode));
		assertEquals("5", texte(a.distance));
		assertEquals(0, a.favoris.WorkGetNbDests());
	}

	@Test
	public void choisitUneLigneParBandes() {
		ouvrir();
		ajouter("Paris", "48.8566", "2.3522");
		ajouter("Lyon", "45.764", "4.8357");
		// 1.5 selects the second row (Lyon), and 0.5 then selects the first (Paris).
		toucher(1.5f);
		assertEquals("Lyon", a.favoris.WorkGetDestEncours());
		toucher(0.5f);
		assertEquals("Paris", a.favoris.WorkGetDestEncours());
		toucher(4.9f);
		// 4.9 falls in the fifth band: ligneEncours counts from 1 and takes the value 5 even
		// though that row is empty.
		assertEquals(5, a.favoris.ligneEncours);
	}

	@Test
	public void ajouteGardeApresRedemarrageEtCachePlusACinq() {
		ouvrir();
		ajouter("Paris", "48.8566", "2.3522");
		// The period is typed between the two additions and is checked after the restart, so it is
		// stored as well as the list.
		taper(a.periode, "2000");
		ajouter("Lyon", "45.764", "4.8357");
		assertEquals(View.VISIBLE, a.LayoutBuild.getVisibility());
		assertEquals(View.INVISIBLE, a.LayoutNewdest.getVisibility());
		redemarrer();
		assertEquals(2, a.favoris.WorkGetNbDests());
		assertEquals("Lyon", a.favoris.WorkGetDest(1));
		assertEquals(45.764, a.favoris.WorkGetLat(1), 1e-9);
		assertEquals(4.8357, a.favoris.WorkGetLon(1), 1e-9);
		assertEquals("2000", texte(a.periode));

		// un nom vide n'enregistre rien et l'écran d'édition reste
		ajouter("", "1.0", "1.0");
		assertEquals(View.VISIBLE, a.LayoutNewdest.getVisibility());
		assertEquals(2, a.favoris.WorkGetNbDests());
		// une latitude vide non plus
		ajouter("Lille", "", "3.0573");
		assertEquals(View.VISIBLE, a.LayoutNewdest.getVisibility());
		assertEquals(2, a.favoris.WorkGetNbDests());
		// Closes the edit screen so the next ajouter starts from the list again.
		a.annuler.performClick();

		ajouter("Lille", "50.6292", "3.0573");
		ajouter("Nice", "43.7102", "7.262");
		assertEquals(View.VISIBLE, a.plus.getVisibility());
		ajouter("Brest", "48.3904", "-4.4861");
		// The fifth entry fills the list and hides plus; it stays hidden after a restart with five
		// entries stored.
		assertEquals(View.INVISIBLE, a.plus.getVisibility());
		redemarrer();
		assertEquals("Brest", a.favoris.WorkGetDest(4));
		assertEquals(View.INVISIBLE, a.plus.getVisibility());
	}

	@Test
	public void modifieUneLigneRemplieEtGardee() {
		ouvrir();
		ajouter("Paris", "48.8566", "2.3522");
		ajouter("Santiago", "-33.4489", "-70.6693");

		// sans ligne choisie, rien
		a.modifier.performClick();
		assertEquals(View.VISIBLE, a.LayoutBuild.getVisibility());

		// Selects the second row, Santiago; modifier then fills the edit screen from it.
		toucher(1.5f);
		a.modifier.performClick();
		assertEquals(View.VISIBLE, a.LayoutNewdest.getVisibility());
		assertEquals("Santiago", texte(a.nomDest));
		assertEquals("-33.4489", texte(a.latDestDeci));
		// The degree fields are truncated: 0.4489 × 60 = 26.934 gives 26 minutes, and 0.934 × 60 =
		// 56.04 gives 56 seconds, while the minus sign becomes SUD.
		assertEquals("33.0", texte(a.latDestDeg));
		assertEquals("26.0", texte(a.latDestMn));
		assertEquals("56.0", texte(a.latDestSec));
		assertEquals(a.SUD, a.NS.getSelectedItemPosition());
		assertEquals("70.0", texte(a.lonDestDeg));
		assertEquals(a.OUEST, a.OE.getSelectedItemPosition());

		taper(a.nomDest, "Valparaiso");
		taper(a.latDestDeci, "-33.0472");
		// OK after modifier replaces slot 1 in place, and the count stays at 2.
		a.OK.performClick();
		redemarrer();
		assertEquals(2, a.favoris.WorkGetNbDests());
		assertEquals("Valparaiso", a.favoris.WorkGetDest(1));
		assertEquals(-33.0472, a.favoris.WorkGetLat(1), 1e-9);
	}

	@Test
	public void supprimeRemonteEtMontrePlus() {
		ouvrir();
		for (String n : new String[] {"A", "B", "C", "D", "E"}) ajouter(n, "1.0", "2.0");
		toucher(1.5f);
		// Removes B from row 2; C moves up to index 1, and plus reappears because the count has
		// fallen below five.
		a.moins.performClick();
		assertEquals(4, a.favoris.WorkGetNbDests());
		assertEquals("C", a.favoris.WorkGetDest(1));
		assertEquals(View.VISIBLE, a.plus.getVisibility());
		redemarrer();
		assertEquals(4, a.favoris.WorkGetNbDests());
		assertEquals("C", a.favoris.WorkGetDest(1));
		// After the restart, the freed last slot reads as an empty name.
		assertEquals("", a.favoris.WorkGetDest(4));
	}

	@Test
	public void basculeDegresDecimalEtEnregistreEnDegres() {
		ouvrir();
		a.plus.performClick();
		taper(a.nomDest, "Ushuaia");
		taper(a.latDestDeci, "-54.8019");
		taper(a.lonDestDeci, "-68.303");
		// -54.8019 becomes 54° 48' 6", since 0.8019 × 60 = 48.114 and 0.114 × 60 = 6.84 are both
		// truncated; -68.303 becomes 68° 18' 10" in the same way.
		a.degdeci.performClick();
		assertEquals(View.VISIBLE, a.latDestDeg.getVisibility());
		assertEquals(View.VISIBLE, a.OE.getVisibility());
		assertEquals(View.INVISIBLE, a.latDestDeci.getVisibility());
		assertEquals(a.getString(R.string.latdestdeg), texte(a.libLatDest));
		assertEquals("54.0", texte(a.latDestDeg));
		assertEquals("48.0", texte(a.latDestMn));
		assertEquals("6.0", texte(a.latDestSec));
		assertEquals("68.0", texte(a.lonDestDeg));
		assertEquals("18.0", texte(a.lonDestMn));
		assertEquals("10.0", texte(a.lonDestSec));

		// retour : les décimales sont recalculées des degrés ; une case vide garde les degrés
		taper(a.latDestMn, "");
		// With the minutes empty, the switch back is refused and the degree fields stay in view.
		a.degdeci.performClick();
		assertEquals(View.VISIBLE, a.latDestDeg.getVisibility());
		taper(a.latDestMn, "30");
		a.degdeci.performClick();
		assertEquals(View.VISIBLE, a.latDestDeci.getVisibility());
		assertEquals(View.INVISIBLE, a.NS.getVisibility());
		// 54 + (30 + 6/60)/60 = 54.50167, negative because NS still holds SUD from the conversion.
		assertEquals(-(54 + (30 + 6 / 60.0) / 60), Double.parseDouble(texte(a.latDestDeci)), 1e-9);

		// OK en degrés enregistre la valeur décimale, nord et est compris
		a.degdeci.performClick();
		// The seconds are typed again so that the stored value is exactly the one asserted below;
		// 68° 18' 0" is 68.3.
		taper(a.latDestSec, "6");
		taper(a.lonDestSec, "0");
		a.NS.setSelection(a.NORD);
		a.OE.setSelection(a.EST);
		a.OK.performClick();
		assertEquals(54 + (30 + 6 / 60.0) / 60, a.favoris.WorkGetLat(0), 1e-9);
		assertEquals(68 + 18 / 60.0, a.favoris.WorkGetLon(0), 1e-9);
	}

	@Test
	public void iciPrendLaPosition() {
		ouvrir();
		a.plus.performClick();
		a.ici.performClick();
		Dialog attente = ShadowDialog.getLatestDialog();
		assertTrue(attente.isShowing());
		// ici shows a waiting dialog and registers exactly one GPS request.
		assertEquals(1, shadowOf(a.lm).getLocationRequests("gps").size());
		fix(48.85661, 2.35222);
		// The decimal fields show two decimals; in degrees, 0.85661 × 60 = 51.4 is truncated to 51
		// minutes.
		assertEquals("48.86", texte(a.latDestDeci));
		assertEquals("2.35", texte(a.lonDestDeci));
		assertEquals("48.0", texte(a.latDestDeg));
		assertEquals("51.0", texte(a.latDestMn));
		assertFalse(attente.isShowing());
		// The first fix closes the dialog and removes the request.
		assertTrue(shadowOf(a.lm).getLocationRequests("gps").isEmpty());
	}

	@Test
	public void annulerNEnregistreRienEtArreteIci() {
		ouvrir();
		// sans champ touché
		a.plus.performClick();
		a.annuler.performClick();
		assertEquals(View.VISIBLE, a.LayoutBuild.getVisibility());

		a.plus.performClick();
		taper(a.nomDest, "Paris");
		a.ici.performClick();
		a.annuler.performClick();
		assertEquals(View.VISIBLE, a.LayoutBuild.getVisibility());
		assertEquals(View.INVISIBLE, a.LayoutNewdest.getVisibility());
		assertEquals(0, a.favoris.WorkGetNbDests());
		// Cancelling while ici is still waiting also drops the GPS request and closes its dialog.
		assertTrue(shadowOf(a.lm).getLocationRequests("gps").isEmpty());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void dessineLesLignesEtLaChoisieEnRouge() {
		ouvrir();
		ajouter("Paris", "48.8566", "2.3522");
		ajouter("Lyon", "45.764", "4.8357");
		toucher(1.5f);
		List<String> textes = new ArrayList<>();
		Bitmap liste = dessiner(a.favoris, textes);
		// All five rows are drawn, and the empty ones are drawn as empty strings.
		assertEquals(Arrays.asList("Paris", "Lyon", "", "", ""), textes);
		assertEquals(Color.WHITE, liste.getPixel(250, 20));
		// The test expects x 250, y 60 to fall in the chosen second row, painted red, with the
		// rows above and below it white.
		assertEquals(Color.rgb(180, 13, 47), liste.getPixel(250, 60));
		assertEquals(Color.WHITE, liste.getPixel(250, 180));
	}

	@Test
	public void gpsEteintProposeSesReglages() {
		controller = Robolectric.buildActivity(AzimuthActivity.class);
		LocationManager lm = (LocationManager) controller.get().getSystemService(Context.LOCATION_SERVICE);
		// The provider is disabled before setup, so the activity finds the GPS off as soon as it
		// starts.
		shadowOf(lm).setProviderEnabled("gps", false);
		a = controller.setup().get();
		AlertDialog alerte = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.msg_gpsdisabled), shadowOf(alerte).getMessage().toString());
		// The positive button opens the system location settings.
		alerte.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());

		controller.recreate();
		alerte = ShadowAlertDialog.getLatestAlertDialog();
		// After a recreate the alert shows again; its negative button closes it and starts no
		// activity.
		alerte.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(alerte.isShowing());
		assertEquals(null, shadowOf(controller.get()).getNextStartedActivity());
	}

	@Test
	public void demarreALaPeriodeEtALaDistance() {
		ouvrir();
		ajouter("Lyon", "45.764", "4.8357");
		// sans destination choisie, rien
		a.demarrer.performClick();
		assertEquals(View.VISIBLE, a.LayoutBuild.getVisibility());
		assertTrue(shadowOf(a.lm).getLocationRequests("gps").isEmpty());

		toucher(0.5f);
		// période vide : rien
		taper(a.periode, "");
		a.demarrer.performClick();
		assertEquals(View.VISIBLE, a.LayoutBuild.getVisibility());
		taper(a.periode, "2000");
		// The distance accepts decimals: the request below carries 2000 ms as its interval and
		// 12.5 m as its minimum distance.
		taper(a.distance, "12.5");
		a.demarrer.performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		LocationRequest demande = shadowOf(a.lm).getLocationRequests("gps").get(0);
		assertEquals(2000, demande.getIntervalMillis());
		assertEquals(12.5f, demande.getMinUpdateDistanceMeters(), 0);
		assertEquals(View.VISIBLE, a.LayoutRun.getVisibility());
		assertEquals(View.INVISIBLE, a.LayoutBuild.getVisibility());
		// The compass receives the chosen destination's coordinates as floats.
		assertEquals(45.764f, a.boussole.latD, 0);
		assertEquals(4.8357f, a.boussole.lonD, 0);
	}

	@Test
	public void sansPermissionUnMessage() {
		ouvrir();
		// With no requested permissions the activity's permission check fails, so starting shows
		// msg_permission and registers nothing.
		shadowOf(a.getPackageManager()).getInternalMutablePackageInfo(a.getPackageName())
				.requestedPermissions = new String[0];
		ajouter("Lyon", "45.764", "4.8357");
		toucher(0.5f);
		a.demarrer.performClick();
		assertEquals(a.getString(R.string.msg_permission),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertTrue(shadowOf(a.lm).getLocationRequests("gps").isEmpty());
		assertEquals(View.VISIBLE, a.LayoutBuild.getVisibility());
	}

	@Test
	public void suitLesFixes() {
		guider();
		Dialog attente = ShadowDialog.getLatestDialog();
		fix(48.85661, 2.35222);
		assertEquals("48.86", texte(a.latitude));
		assertEquals("2.35", texte(a.longitude));
		assertEquals("35.0 m", texte(a.altitude));
		assertEquals("4.0 m", texte(a.accuracy));
		assertEquals(DateFormat.getDateTimeInstance().format(1700000000000L), texte(a.timestamp));
		assertFalse(attente.isShowing());
		List<String> textes = new ArrayList<>();
		dessiner(a.boussole, textes);
		// From Paris the label reads the distance to Lyon in kilometres, along with the four
		// cardinal letters.
		assertTrue(textes.containsAll(Arrays.asList("N", "S", "O", "E", "Lyon : 391 Km")));

		// 0.005 degré plus au nord : environ 556 m, et l'aiguille vers le sud
		fix(45.769, 4.8357);
		textes.clear();
		dessiner(a.boussole, textes);
		// 0.005° of latitude × about 111.2 km per degree ≈ 556 m, shown in metres.
		assertTrue(textes.contains("Lyon : 556 m"));
		// The destination is due south, so the direction is about 180 whatever the number of
		// turns.
		assertEquals(180, a.boussole.DDirection % 360, 1);
	}

	static void capter(SensorManager capteurs, Sensor capteur, float... valeurs) {
		shadowOf(capteurs).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(capteur).setValues(valeurs).build());
	}

	@Test
	public void laBoussoleSuitLesCapteursDeOnResumeAOnPause() {
		controller = Robolectric.buildActivity(AzimuthActivity.class);
		SensorManager capteurs = (SensorManager) controller.get().getSystemService(Context.SENSOR_SERVICE);
		// The sensors are added to the shadow manager before setup, so the activity finds them
		// when it registers.
		Sensor acceleration = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		Sensor champ = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
		shadowOf(capteurs).addSensor(acceleration);
		shadowOf(capteurs).addSensor(champ);
		a = controller.setup().get();
		// à plat, le champ magnétique vers l'avant : nord ; puis vers la gauche : est
		capter(capteurs, acceleration, 0, 0, 9.81f);
		capter(capteurs, champ, 0, 20, -40);
		// With gravity along z, a field of (0, 20, -40) gives azimuth 0, and (-20, 0, -40) gives
		// 90.
		assertEquals(0, a.boussole.DAzimuth, 0.1);
		capter(capteurs, acceleration, 0, 0, 9.81f);
		capter(capteurs, champ, -20, 0, -40);
		assertEquals(90, a.boussole.DAzimuth, 0.1);

		controller.pause();
		// Pausing unregisters the activity from every sensor, and resuming registers it again.
		assertFalse(shadowOf(capteurs).hasListener(a));
		controller.resume();
		assertTrue(shadowOf(capteurs).hasListener(a, champ));
	}

	@Test
	public void arreterRevientALaListe() {
		guider();
		a.arreter.performClick();
		// Stopping drops the GPS request, logs msg_arret and returns to the list.
		assertTrue(shadowOf(a.lm).getLocationRequests("gps").isEmpty());
		assertEquals(a.getString(R.string.msg_arret), texte(a.logRun));
		assertEquals(View.VISIBLE, a.LayoutBuild.getVisibility());
		assertEquals(View.INVISIBLE, a.LayoutRun.getVisibility());
	}

	@Test
	public void etatDuGps() {
		guider();
		// Each change of provider state is reported in logRun once the looper has run.
		shadowOf(a.lm).setProviderEnabled("gps", false);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(a.getString(R.string.msg_desactivation), texte(a.logRun));
		shadowOf(a.lm).setProviderEnabled("gps", true);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(a.getString(R.string.msg_activation), texte(a.logRun));
		// onStatusChanged is called directly, and each status sets its own message; AVAILABLE
		// clears the log.
		a.onStatusChanged("gps", LocationProvider.OUT_OF_SERVICE, null);
		assertEquals(a.getString(R.string.msg_HS), texte(a.logRun));
		a.onStatusChanged("gps", LocationProvider.TEMPORARILY_UNAVAILABLE, null);
		assertEquals(a.getString(R.string.msg_indisponible), texte(a.logRun));
		a.onStatusChanged("gps", LocationProvider.AVAILABLE, null);
		assertEquals("", texte(a.logRun));
	}

	@Test
	public void tournerLEcranGardeLEcranAffiche() {
		ouvrir();
		ajouter("Paris", "48.8566", "2.3522");
		toucher(0.5f);
		// ajout : tourné sur l'écran d'édition, OK ajoute toujours
		a.plus.performClick();
		// Rotating on the edit screen keeps that screen; OK still adds the entry as the second
		// one.
		a = controller.recreate().get();
		assertEquals(View.VISIBLE, a.LayoutNewdest.getVisibility());
		assertEquals(View.INVISIBLE, a.LayoutBuild.getVisibility());
		taper(a.nomDest, "Lyon");
		a.OK.performClick();
		assertEquals("Paris", a.favoris.WorkGetDest(0));
		assertEquals("Lyon", a.favoris.WorkGetDest(1));
		// modification : la ligne choisie est gardée
		a.modifier.performClick();
		a = controller.recreate().get();
		taper(a.nomDest, "Lille");
		a.OK.performClick();
		assertEquals("Lille", a.favoris.WorkGetDest(0));

		// guider builds a fresh activity, chooses Lyon and starts guidance on it.
		guider();
		// The old manager is kept to check, after the recreate, that the destroyed activity left
		// no request behind.
		LocationManager ancien = a.lm;
		a = controller.recreate().get();
		assertEquals(View.VISIBLE, a.LayoutRun.getVisibility());
		assertEquals(View.INVISIBLE, a.LayoutBuild.getVisibility());
		// l'activité détruite lâche le GPS
		assertTrue(shadowOf(ancien).getLocationRequests("gps").isEmpty());
	}
}
