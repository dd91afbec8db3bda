package app.azimuth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Location;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Each job run from the app's start, as a user runs it. */
@RunWith(RobolectricTestRunner.class)
public class AzimuthActivityTest {

	ActivityController<AzimuthActivity> controller;
	AzimuthActivity a;

	AzimuthActivity ouvrir() {
		controller = Robolectric.buildActivity(AzimuthActivity.class).setup();
		return a = controller.get();
	}

	AzimuthActivity redemarrer() {
		controller.pause().stop().destroy();
		return ouvrir();
	}

	void taper(EditText champ, String texte) {
		shadowOf(a).setCurrentFocus(champ);
		champ.setText(texte);
	}

	void toucher(float ligne) {
		float y = ligne * a.favoris.WorkGetPas();
		a.favoris.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 30, y, 0));
	}

	void ajouter(String nom, String lat, String lon) {
		a.plus.performClick();
		taper(a.nomDest, nom);
		taper(a.latDestDeci, lat);
		taper(a.lonDestDeci, lon);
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
		l.setAccuracy(4);
		l.setTime(1700000000000L);
		shadowOf(a.lm).simulateLocation(l);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Draws the view as the screen would, keeping the words that it writes. */
	static Bitmap dessiner(View v, List<String> textes) {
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
		assertEquals("1000", texte(a.periode));
		assertEquals("5", texte(a.distance));
		assertEquals(0, a.favoris.WorkGetNbDests());
	}

	@Test
	public void choisitUneLigneParBandes() {
		ouvrir();
		ajouter("Paris", "48.8566", "2.3522");
		ajouter("Lyon", "45.764", "4.8357");
		toucher(1.5f);
		assertEquals("Lyon", a.favoris.WorkGetDestEncours());
		toucher(0.5f);
		assertEquals("Paris", a.favoris.WorkGetDestEncours());
		toucher(4.9f);
		assertEquals(5, a.favoris.ligneEncours);
	}

	@Test
	public void ajouteGardeApresRedemarrageEtCacheplusACinq() {
		ouvrir();
		ajouter("Paris", "48.8566", "2.3522");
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
		a.annuler.performClick();

		ajouter("Lille", "50.6292", "3.0573");
		ajouter("Nice", "43.7102", "7.262");
		assertEquals(View.VISIBLE, a.plus.getVisibility());
		ajouter("Brest", "48.3904", "-4.4861");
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

		toucher(1.5f);
		a.modifier.performClick();
		assertEquals(View.VISIBLE, a.LayoutNewdest.getVisibility());
		assertEquals("Santiago", texte(a.nomDest));
		assertEquals("-33.4489", texte(a.latDestDeci));
		assertEquals("33.0", texte(a.latDestDeg));
		assertEquals("26.0", texte(a.latDestMn));
		assertEquals("56.0", texte(a.latDestSec));
		assertEquals(a.SUD, a.NS.getSelectedItemPosition());
		assertEquals("70.0", texte(a.lonDestDeg));
		assertEquals(a.OUEST, a.OE.getSelectedItemPosition());

		taper(a.nomDest, "Valparaiso");
		taper(a.latDestDeci, "-33.0472");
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
		a.moins.performClick();
		assertEquals(4, a.favoris.WorkGetNbDests());
		assertEquals("C", a.favoris.WorkGetDest(1));
		assertEquals(View.VISIBLE, a.plus.getVisibility());
		redemarrer();
		assertEquals(4, a.favoris.WorkGetNbDests());
		assertEquals("C", a.favoris.WorkGetDest(1));
		assertEquals("", a.favoris.WorkGetDest(4));
	}

	@Test
	public void basculeDegresDecimalEtEnregistreEnDegres() {
		ouvrir();
		a.plus.performClick();
		taper(a.nomDest, "Ushuaia");
		taper(a.latDestDeci, "-54.8019");
		taper(a.lonDestDeci, "-68.303");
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

		// retour : les décimales sont recalculées des degrés
		taper(a.latDestMn, "30");
		a.degdeci.performClick();
		assertEquals(View.VISIBLE, a.latDestDeci.getVisibility());
		assertEquals(View.INVISIBLE, a.NS.getVisibility());
		assertEquals(-(54 + (30 + 6 / 60.0) / 60), Double.parseDouble(texte(a.latDestDeci)), 1e-9);

		// OK en degrés enregistre la valeur décimale, nord et est compris
		a.degdeci.performClick();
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
		assertEquals(1, shadowOf(a.lm).getLocationRequests("gps").size());
		fix(48.85661, 2.35222);
		assertEquals("48.86", texte(a.latDestDeci));
		assertEquals("2.35", texte(a.lonDestDeci));
		assertEquals("48.0", texte(a.latDestDeg));
		assertEquals("51.0", texte(a.latDestMn));
		assertFalse(attente.isShowing());
		assertTrue(shadowOf(a.lm).getLocationRequests("gps").isEmpty());
	}

	@Test
	public void annulerNEnregistreRienEtArreteIci() {
		ouvrir();
		a.plus.performClick();
		taper(a.nomDest, "Paris");
		a.ici.performClick();
		a.annuler.performClick();
		assertEquals(View.VISIBLE, a.LayoutBuild.getVisibility());
		assertEquals(View.INVISIBLE, a.LayoutNewdest.getVisibility());
		assertEquals(0, a.favoris.WorkGetNbDests());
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
		assertEquals(Arrays.asList("Paris", "Lyon", "", "", ""), textes);
		assertEquals(Color.WHITE, liste.getPixel(250, 20));
		assertEquals(Color.rgb(180, 13, 47), liste.getPixel(250, 60));
		assertEquals(Color.WHITE, liste.getPixel(250, 180));
	}
}
