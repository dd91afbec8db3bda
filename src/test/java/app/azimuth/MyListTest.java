/*
 * Tests MyList on its own, without the activity: filling slots with WorkAddDest checks the cap of
 * five, deletion shifting later entries up and clearing the last slot, and that change and delete
 * act only on a filled, selected row. WorkClick counts rows from 1, and 0 selects nothing.
 */
package app.azimuth;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The five slots of the list: the rules that add, change and delete rest on. */
@RunWith(RobolectricTestRunner.class)
public class MyListTest {

	MyList liste = new MyList(RuntimeEnvironment.getApplication());

	void remplir(int n) {
		// Entry i is named "Di" with latitude i and longitude -i, so a shift can be checked by
		// value: once D1 is deleted, slot 1 holds D3 with longitude -3.
		for (int i = 1; i <= n; i++) liste.WorkAddDest("D" + i, (double) i, (double) -i);
	}

	@Test
	public void unSixiemeEstIgnore() {
		remplir(6);
		assertEquals(5, liste.WorkGetNbDests());
		assertEquals("D5", liste.WorkGetDest(4));
	}

	@Test
	public void supprimerRemonteLesSuivantesEtVideLaDerniere() {
		remplir(3);
		// Selects the first row, D1.
		liste.WorkClick(1);
		liste.WorkKillDest();
		assertEquals(2, liste.WorkGetNbDests());
		assertEquals("D2", liste.WorkGetDest(0));
		assertEquals(-3.0, liste.WorkGetLon(1), 0);
		assertEquals("", liste.WorkGetDest(2));
		assertEquals(0.0, liste.WorkGetLat(2), 0);

		// une ligne vide supprimée ne change pas le compte
		liste.WorkClick(4);
		liste.WorkKillDest();
		assertEquals(2, liste.WorkGetNbDests());
	}

	@Test
	public void uneLigneVideNeSeChangePas() {
		remplir(2);
		// With two entries, row 3 is empty, so the change leaves it empty.
		liste.WorkClick(3);
		liste.WorkChangeDest("X", 1.0, 1.0);
		assertEquals("", liste.WorkGetDest(2));
		liste.WorkClick(2);
		liste.WorkChangeDest("X", 7.0, 8.0);
		assertEquals("X", liste.WorkGetDestEncours());
		assertEquals(7.0, liste.WorkGetLatEncours(), 0);
		assertEquals(8.0, liste.WorkGetLonEncours(), 0);
	}

	@Test
	public void sansSelectionRienNEstChoisiNiSupprime() {
		remplir(2);
		// 0 selects no row: the current entry is empty, and delete removes nothing.
		liste.WorkClick(0);
		assertEquals("", liste.WorkGetDestEncours());
		assertEquals(0.0, liste.WorkGetLatEncours(), 0);
		liste.WorkKillDest();
		assertEquals(2, liste.WorkGetNbDests());
	}
}
