/*
 * Draws up to five destination rows as rounded buttons, one above the other, and highlights the
 * selected row. Names and coordinates live in three parallel five-slot arrays. WorkAddDest fills
 * these from the front, and nbDests counts the filled slots. ligneEncours is the 1-based selected
 * row set by WorkClick. The delete, change and current-row getters all act on that row.
 */
package app.azimuth;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class MyList extends View {

	/**
	 * Row pitch in pixels. onDraw may overwrite it from the view height, and WorkGetPas returns
	 * the last value set.
	 */
	float pas			= 40;
	float decalageTexte	= 3;
	/**
	 * 1-based index of the selected row; 0 means no row is selected.
	 */
	int	  ligneEncours  = 0;
	String[] dests		= {"","","","",""};
	Double[] lats		= {0.0,0.0,0.0,0.0,0.0};
	Double[] lons		= {0.0,0.0,0.0,0.0,0.0};
	int nbDests			= 0;

	public MyList(Context context) {
		super(context);
		WorkInternalInit(context);
	}

	public MyList(Context context, AttributeSet attrs) {
		super(context, attrs);
		WorkInternalInit(context);
	}

	public MyList(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		WorkInternalInit(context);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Données d'affichage internes à la méthode

		Paint	paintFondSelect		= new Paint(Paint.ANTI_ALIAS_FLAG);
		Paint	paintContour		= new Paint(Paint.ANTI_ALIAS_FLAG);
		Paint	paintFond			= new Paint(Paint.ANTI_ALIAS_FLAG);
		Paint	paintText			= new Paint(Paint.ANTI_ALIAS_FLAG);


		paintFondSelect.setColor(Color.rgb(180,13,47));
		paintFondSelect.setStyle(Paint.Style.FILL);

		paintContour.setColor(Color.rgb(160,160,160));
		paintContour.setStyle(Paint.Style.STROKE);
		paintContour.setStrokeWidth(3);

		paintFond.setColor(Color.rgb(255,255,255));
		paintFond.setStyle(Paint.Style.FILL);

		paintText.setColor(Color.BLACK);
		paintText.setStyle(Paint.Style.STROKE);
		paintText.setTextSize(12);

		float largeur = getWidth();
		float hauteur = getHeight();
		
		// A height of 295 or more gives pitch 60, so five rows use 300 px. Below 195 gives pitch
		// 25. Otherwise the current values stay, and they persist across draws.
		if (hauteur >= 295)
		{
			pas = 60;
			paintText.setTextSize(24);
			decalageTexte = 5;
		}else
		if (hauteur < 195)
		{
			pas = 25;
			paintText.setTextSize(8);
			decalageTexte = 2;
		}

		for (int i=1; i<=5; i++)
		{
			// Row i spans (i-1)*pas+5 to i*pas-5. For example, pas 40 and i=2 give 45 to 75, which
			// leaves a 10 px gap between rows.
			RectF myButton = new RectF(20f,(i-1)*pas+5.0f,largeur-20f,(i)*pas-5.0f);
			float  tailleCoin = 10.0f;
			if (ligneEncours == i)
				canvas.drawRoundRect(myButton, tailleCoin, tailleCoin, paintFondSelect);
			else
				canvas.drawRoundRect(myButton, tailleCoin, tailleCoin, paintFond);
			canvas.drawRoundRect(myButton, tailleCoin, tailleCoin, paintContour);
			// Text starts at x=pas, at the vertical middle of the row plus decalageTexte.
			canvas.drawText(dests[i-1], pas, (i-1)*pas + pas/2 + decalageTexte, paintText);
		}

	}

	// Initialisation de la classe
	private void WorkInternalInit(Context c) {
		for (int i=0; i<5; i++)
		{
			dests[i] = "";
			lats[i] = 0.0;
			lons[i] = 0.0;
		}
		nbDests = 0;
	}

	public void WorkClick(int n) {
		ligneEncours = n;
	}
	
	public void WorkAddDest(String s, Double lat, Double lon)
	{
		if (nbDests < 5)
		{
			// Slots fill in order, and any add after the fifth is ignored.
			nbDests++;
			dests[nbDests-1] = s;
			lats[nbDests-1] = lat;
			lons[nbDests-1] = lon;
		}
	}
	
	public void WorkKillDest()
	{
		if (ligneEncours > 0 && nbDests > 0)
		{
			// Each later slot moves up by one and the last slot is blanked, so the filled slots
			// stay contiguous.
			for (int i = ligneEncours-1; i <= 4;i++)
			{
				if (i < 4)
				{
					dests[i] = dests[i+1];
					lats[i]  = lats[i+1];
					lons[i]  = lons[i+1];
				}
				else
				{
 					dests[i] = "";
					lats[i]  = 0.0;
					lons[i]  = 0.0;
				}
			}
			// Deleting an empty selected row still shifts the slots but leaves the count
			// unchanged.
			if (ligneEncours <= nbDests)
				nbDests--;
		}
	}
	
	public void WorkChangeDest(String s, Double lat, Double lon)
	{
		// Only a filled row can be overwritten.
		if (ligneEncours > 0 && ligneEncours <= nbDests)
		{
			dests[ligneEncours-1] = s;
			lats[ligneEncours-1]  = lat;
			lons[ligneEncours-1]  = lon;
		}
	}
	
	public String WorkGetDestEncours()
	{
		String n = "";
		
		// Returns "" when no row is selected, and also when the selected slot is empty.
		if (ligneEncours > 0)
			n = dests[ligneEncours-1];
		
		return n;
	}
	
	public float WorkGetPas()
	{
		return pas;
	}

	public Double WorkGetLatEncours()
	{
		Double n = 0.0;
		
		if (ligneEncours > 0)
			n = lats[ligneEncours-1];
		
		return n;
	}
	
	public Double WorkGetLonEncours()
	{
		Double n = 0.0;
		
		if (ligneEncours > 0)
			n = lons[ligneEncours-1];
		
		return n;
	}
	
	public int WorkGetNbDests()
	{
		return nbDests;
	}

	/**
	 * index must be 0 to 4, otherwise array access throws.
	 */
	public String WorkGetDest(int index)
	{
		return dests[index];
	}
	
	public Double WorkGetLat(int index)
	{
		return lats[index];
	}
	
	public Double WorkGetLon(int index)
	{
		return lons[index];
	}	
}
