package app.azimuth;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Compass view: it draws a rose turned by the device azimuth and a needle toward the destination,
 * with the great-circle distance.
 */
public class MyIndicator extends View {

	// Données physiques
	double	R 					= 6371000,				// Rayon de la terre en m
			RDistance			= 0f,					// Distance entre le point de stationnement et le point d'arrivée	en radians

			Distance			= 0f, 					// Distance en metres
			RDirection 			= 0f,					// Angle de la direction				en radians
			DDirection			= 0f;					// Angle de la direction				en degres
	String	nomDest				= "" ;					// Libellé 

	float   latS				= 0f,
			lonS				= 0f,					// au point de stationnement
			latD				= 0f,
			lonD				= 0f;					// au point d'arrivée

	double	RAzimuth			= 0f, 					// Angle mesuré par rapport au nord
			RPitch				= 0f, 					// Angle mesuré par rapport au point de travail du smartphone
			RRoll				= 0f, 					// Angle mesuré par rapport au point de travail du smartphone

			DAzimuth			= 0f; 					// Angle mesuré par rapport au nord


	// Données d'affichage
	float		x = 0;
	float		y = 0;

	// Méthodes de la classe

	public MyIndicator(Context context) {
		super(context);
		WorkInternalInit();
	}

	public MyIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		WorkInternalInit();
	}

	public MyIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		WorkInternalInit();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Données d'affichage internes à la méthode
		Paint	paintRGras			= new Paint(Paint.ANTI_ALIAS_FLAG);
		Paint	paintWGras			= new Paint(Paint.ANTI_ALIAS_FLAG);
		Paint	paintNoir			= new Paint(Paint.ANTI_ALIAS_FLAG);
		Paint	paintO				= new Paint(Paint.ANTI_ALIAS_FLAG);
		Paint	paintBGras			= new Paint(Paint.ANTI_ALIAS_FLAG);

		paintRGras.setColor(Color.RED);
		paintRGras.setStyle(Paint.Style.STROKE);
		paintRGras.setStrokeWidth(2);

		paintWGras.setColor(Color.WHITE);
		paintWGras.setStyle(Paint.Style.STROKE);
		paintWGras.setStrokeWidth(3);

		paintNoir.setColor(Color.BLACK);
		paintNoir.setStyle(Paint.Style.STROKE);
		
		paintO.setColor(Color.rgb(255,128,0));
		paintO.setStyle(Paint.Style.STROKE);
				
		paintBGras.setColor(Color.BLUE);
		paintBGras.setStyle(Paint.Style.STROKE);
		paintBGras.setStrokeWidth(2);

		float x0 = getWidth()/2;
		float y0 = getHeight()/2;

		canvas.drawCircle(x0, y0, 5.0f, paintRGras);

		// Example for a 200 x 300 view: x0=100, y0=150, valMin=100, inner circle 50, outer circle
		// 90, and the axes are drawn 90 long.
		float valMin = Math.min(x0,y0);

		float rayonBoussole = valMin/2;
		
		canvas.drawCircle(x0, y0, rayonBoussole, paintO);
		
		// Views with valMin of 30 or less keep only the inner circle and draw the axes at that
		// radius.
		if (valMin > 30)
		{
			rayonBoussole = valMin-10;
			canvas.drawCircle(x0, y0, rayonBoussole, paintO);
		}

		// RAzimuth already includes the quarter turn added in WorkSetAzimuth, so an azimuth of 0
		// gives x=0, y=radius and north points straight up.
		x = (float) Math.cos(RAzimuth) * rayonBoussole;
		y = (float) Math.sin(RAzimuth) * rayonBoussole;
		// Screen y grows downward, so the vertical component is subtracted.
		canvas.drawLine(x0,y0,x0+x,y0-y,paintRGras);
		canvas.drawLine(x0-x,y0+y,x0,y0,paintBGras);
		canvas.drawText("N", x0 + x + 5.0f, y0 - y -5.0f, paintNoir);
		canvas.drawText("S", x0 - x + 5.0f, y0 + y - 5.0f, paintNoir);
		
		x = (float) Math.cos(RAzimuth+Math.PI/2) * rayonBoussole;
		y = (float) Math.sin(RAzimuth+Math.PI/2) * rayonBoussole;
		canvas.drawLine(x0-x,y0+y,x0+x,y0-y,paintO);
		canvas.drawText("O", x0 + x + 5.0f, y0 - y -5.0f, paintNoir);
		canvas.drawText("E", x0 - x + 5.0f, y0 + y - 5.0f, paintNoir);

		// Affichage distance - nom du point de destination
		String Unite  = "m";
		// A location counts as set only when latS + lonS is not zero.
		if (latS + lonS != 0)
		{
			// Calcul de la distance
			RDistance 	= WorkRDistance(latS,lonS,latD,lonD);
			// RDistance is a central angle, so 0.001 rad times R gives 6371 m.
			Distance 	= R * RDistance;
			// Above 1000 m the value is shown rounded in km, so 2500 m reads as 3 Km.
			if (Distance > 1000)
			{
				Distance /= 1000;
				Unite = "Km";
			}
			canvas.drawText(nomDest + " : " + Math.round(Distance) + " " + Unite , x0 / 2 , 20, paintNoir);
		}
		else
		{
			Distance = 0.0;
			canvas.drawText(nomDest + " : " , x0 / 2 , 20, paintNoir);
		}
			
		// Tracé de la flèche en fonction de la destination
		x = x0;
		y = y0;
		if (latS + lonS != 0)
		{
			RDirection 	= WorkRDirection(latS,lonS,latD,lonD,RDistance);
			DDirection  = Math.toDegrees(RDirection);
			float rayonAiguille = x0 / 2;
			x 			= (float) Math.cos(RDirection) * rayonAiguille + x0;
			y 			= y0 - (float) Math.sin(RDirection) * rayonAiguille;
		}
		canvas.drawLine(x0,y0,x,y,paintWGras);

		canvas.drawRect(0, 0, getWidth(), getHeight(), paintNoir);
	}

	// Initialisation de la classe
	private void WorkInternalInit() {
	}

	// Fixe les données de Géolocalisation
	public void WorkSetLocation(String dest, double lat1, double lon1, double lat2, double lon2) {
		nomDest = dest;
		// Coordinates are narrowed to float, which keeps about seven significant digits.
		latS = (float) lat1;
		lonS = (float) lon1;
		latD = (float) lat2;
		lonD = (float) lon2;
	}

	// Fixe les données de boussole
	public void WorkSetAzimuth(String dest, double RAz, double RP, double RR) {
		nomDest			= dest;
		RAzimuth		= RAz;
		DAzimuth		= Math.toDegrees(RAz);
		// DAzimuth keeps the raw reading in degrees, and only the radian angle used for drawing
		// carries the quarter turn.
		RAzimuth		= RAz + Math.PI / 2;
		RPitch			= RP;
		RRoll			= RR;
	}

	// Calcul de la distance en radians
	// à vol d'oiseau entre le point de stationnement et le point d'arrivée
	double WorkRDistance(float lat1, float lon1, float lat2, float lon2)
	{
		// On convertit les latitudes et les longitudes en radians
		double rlat1 = Math.toRadians(lat1);
		double rlat2 = Math.toRadians(lat2);
		double rlon1 = Math.toRadians(lon1);
		double rlon2 = Math.toRadians(lon2);

		// On applique la loi sphérique des cosinus pour obtenir la distance
		// Rounding can push the cosine just past 1 at the destination itself, so it is kept to [-1, 1].
		return (Math.acos(Math.max(-1, Math.min(1, Math.sin(rlat1) * Math.sin(rlat2) + Math.cos(rlat1) * Math.cos(rlat2) * Math.cos(rlon1 - rlon2)))));
	}


	// Calcul de l'angle entre le nord et la destination en radians 
	// entre 0 et 2*PI (0< D < 2*PI)
	// Pour la foncion ACOS :  
	// Le paramètre d'entrée doit être compris entre -1 et 1 et le résultat est compris entre 0 et PI.
	double WorkRDirection(float lat1, float lon1, float lat2, float lon2, double RD)
	{
		double direction;

		// On convertit les latitudes et les longitudes en radians
		double rlat1 = Math.toRadians(lat1);
		double rlat2 = Math.toRadians(lat2);
		double rlon1 = Math.toRadians(lon1);
		double rlon2 = Math.toRadians(lon2);

		// On applique la trigonométrie sphérique pour obtenir la direction
		// ici on détermine si lon2-lon1 est positif
		// Rounding can push the ratio just past ±1 for a destination due north or south, so it is
		// kept to [-1, 1].
		if (Math.sin(rlon2 - rlon1) < 0){
			direction = Math.acos(Math.max(-1, Math.min(1, (Math.sin(rlat2) - Math.sin(rlat1) * Math.cos(RD)) / (Math.sin(RD) * Math.cos(rlat1)))));
		}else{
			direction = 2 * Math.PI - Math.acos(Math.max(-1, Math.min(1, (Math.sin(rlat2) - Math.sin(rlat1) * Math.cos(RD)) / (Math.sin(RD) * Math.cos(rlat1)))));
		}

		// Adding RAzimuth turns the needle with the rose. The sum is not brought back into
		// 0..2*PI, which cos and sin in onDraw do not need.
		direction += RAzimuth;
		return (direction);

	}
}
