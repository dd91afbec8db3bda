/*
 * Keeps a short list of named destinations and guides the user toward the chosen one, combining
 * GPS fixes from the location manager with a compass heading computed from the accelerometer and
 * magnetometer, both passed to the MyIndicator view. Three layouts share the activity and are
 * swapped by visibility: the list screen, an edit screen where coordinates are typed either in
 * decimal or in degrees, minutes and seconds, and the guidance screen. Plain int flags record the
 * visible screen, the pending edit, the GPS mode and the coordinate format, and the button
 * handlers, location callbacks and sensor callback all read and write them. Destinations, period
 * and distance are stored in default shared preferences in five slots, written after each add,
 * change or removal and read at the end of onCreate. Location updates start from demarrer or ici
 * and are removed by arreter, by annuler during an ici request, by the first fix in ici mode and
 * by onDestroy.
 */
package app.azimuth;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.DateFormat;

/**
 * The activity is its own location listener and sensor listener, so the GPS and compass callbacks
 * share its fields with the button handlers.
 */
public class AzimuthActivity extends Activity implements LocationListener, SensorEventListener{
	
    // widgets
	
    // Modifier une destination
    EditText nomDest;
    TextView libLatDest;
    TextView degreLat;
    TextView MnLat;
    TextView SecLat;
    TextView libLonDest;
    TextView degreLon;
    TextView MnLon;
    TextView SecLon;
    EditText latDestDeci;
    EditText latDestDeg;
    EditText latDestMn;
    EditText latDestSec;
    EditText lonDestDeci;
    EditText lonDestDeg;
    EditText lonDestMn;
    EditText lonDestSec;
    Spinner NS;
    Spinner OE;
    Button degdeci;
    Button OK;
    Button annuler;
    
    // GPS
    TextView timestamp;
    TextView accuracy;
    TextView altitude;
    TextView latitude;
    TextView longitude;
    TextView logMain;
    TextView logRun;
    
    
    // Crée une liste de destinations
    MyList favoris;
    Button plus;
    Button moins;
    Button modifier;
    EditText periode;
    EditText distance;
    Button demarrer;
    Button arreter;
    Button ici;
    RelativeLayout LayoutBuild;
    RelativeLayout LayoutNewdest;
    RelativeLayout LayoutRun;
    MyIndicator boussole;

    // Gestion GPS
	LocationManager lm;
	LocationListener myListenerGPS;
	
	// BALISES
    int degredecimal = 0;
    /**
     * Values of degredecimal, the coordinate format the edit screen shows. These and the flag
     * values below are plain int fields compared with ==, so the values within each group must
     * stay distinct.
     */
    int DECIMAL = 0;
    int DEGRE = 1;
    /**
     * NORD/SUD and EST/OUEST are used as positions in the NS and OE spinners, so they rely on the
     * item order of the ns and oe array resources.
     */
    int NORD = 0;
    int SUD = 1;
    int EST = 0;
    int OUEST = 1;
    /**
     * AUCUNE, PLUS and MODIFIER are values of operationEncours; OK appends a destination for PLUS
     * and changes the chosen one for any other value.
     */
    int AUCUNE = 0;
    int PLUS = 1;
    int MODIFIER = 2;
    /**
     * GPSEncours decides what a fix does in onLocationChanged: RUN steers the indicator, any other
     * value fills the edit fields and stops updates. arreter leaves it at RUN.
     */
    int GPSEncours = 0;
    int AUCUN = 0;
    int RUN = 1;
    int ICI = 2;
    /**
     * ecranEncours names the visible layout: ECRANBUILD is LayoutBuild, ECRANZOOM is LayoutNewdest
     * and ECRANRUN is LayoutRun. It is saved across recreation so onRestoreInstanceState can show
     * the same one.
     */
    int ecranEncours = 0;
    int ECRANBUILD = 0;
    int ECRANZOOM = 1;
    int ECRANRUN = 2;
    int operationEncours = 0;
    
	// Boussole
	SensorManager mSensorManager;
	Sensor accelerometer;
	Sensor magnetometer;
	 
    // Boussole
	float mAccelerometer[] = null;
	/**
	 * Latest reading from each sensor, null until that sensor reports; onSensorChanged needs both
	 * and clears them after each orientation it computes.
	 */
	float mGeomagnetic[] = null;
	
    // GESTION ECRAN
	float pas = 40;
	/**
	 * Application context, used for the package manager and the spinner adapters; the dialogs are
	 * built with the activity instead.
	 */
	Context myContext;
	ProgressDialog  myProgressDialog ;
	
    /**
     * Builds everything in one pass: finds each widget, makes the list screen the only visible
     * layout, attaches the listeners, asks to enable GPS if it is off, gets the sensors and loads
     * the stored destinations last. Several handlers refer to fields such as nomDest, latDestDeci
     * and boussole that are only assigned further down; this works because handlers run only after
     * onCreate returns.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_azimuth);
         
        myContext = this.getApplicationContext();
    	// Created once and reused; demarrer and ici show it while waiting for a first fix, and
    	// onLocationChanged, or annuler during an ici request, dismisses it.
    	myProgressDialog = new ProgressDialog(AzimuthActivity.this,R.style.MyThemeProgressDialog);
        
    	LayoutBuild = (RelativeLayout) findViewById(R.id.layoutBuild);
    	LayoutNewdest = (RelativeLayout) findViewById(R.id.layoutNewdest);
    	LayoutRun = (RelativeLayout) findViewById(R.id.layoutRun);
    	
    	ecranEncours = ECRANBUILD;
    	LayoutBuild.setVisibility(View.VISIBLE);
    	LayoutNewdest.setVisibility(View.INVISIBLE);
    	LayoutRun.setVisibility(View.INVISIBLE);

    	logMain = (TextView) findViewById(R.id.logMain);
    	logMain.setText(R.string.msg_renseignez);
    	logRun = (TextView) findViewById(R.id.logRun);
    	logRun.setText(R.string.msg_attente);
    	
       	timestamp = (TextView) findViewById(R.id.timestamp);
       	accuracy = (TextView) findViewById(R.id.accuracy);
       	altitude = (TextView) findViewById(R.id.altitude);
       	latitude = (TextView) findViewById(R.id.latitude);
       	longitude = (TextView) findViewById(R.id.longitude);
       	
    	// définitions des listeners
       	
    	// Liste de destinations
    	// OnClick sur la liste des favoris
    	favoris = (MyList) findViewById(R.id.favoris);
    	// Maps a touch to one of five rows of height pas, the last row taking everything below
    	// 4·pas. Example with pas = 40: y = 95 lies between 80 and 120, so row 3 is chosen.
    	// Returning true consumes the touch, so moves and releases that follow also select a row
    	// and redraw.
    	favoris.setOnTouchListener(new View.OnTouchListener() { 
    		@Override 
    		public boolean onTouch(View v, MotionEvent event) {
    			// The row height is asked from the list at each touch, so it follows the list's
    			// own drawing size; the field keeps 40 only until the first touch.
    			pas = favoris.WorkGetPas();
    			float posY = event.getY();
    			if (posY < pas) favoris.WorkClick(1);
    			if (posY>pas && posY<pas*2) favoris.WorkClick(2);
    			if (posY>pas*2 && posY<pas*3) favoris.WorkClick(3);
    			if (posY>pas*3 && posY<pas*4) favoris.WorkClick(4);
    			if (posY>pas*4) favoris.WorkClick(5);
    			favoris.invalidate();
    			return true; 
    		} 
    	}); 
    	
    	// bouton plus
    	plus = (Button) findViewById(R.id.plus);
    	// Opens the edit screen for a new destination with an empty name and 0.0, 0.0 in the
    	// decimal fields; OK then appends because operationEncours is PLUS.
    	plus.setOnClickListener(new View.OnClickListener() {
    	    public void onClick(View v) {
            	nomDest.setText("");
            	latDestDeci.setText("0.0");
            	lonDestDeci.setText("0.0");
            	operationEncours = PLUS;
            	ecranEncours = ECRANZOOM;
            	LayoutBuild.setVisibility(View.INVISIBLE);
            	LayoutNewdest.setVisibility(View.VISIBLE);
    	    }
    	});
    	// bouton moins
    	moins = (Button) findViewById(R.id.moins);
    	// Removes the chosen destination through WorkKillDest, redraws and saves all five slots,
    	// then shows plus again only when index 4, the fifth stored slot, is empty, so plus stays
    	// hidden while five destinations are stored.
    	moins.setOnClickListener(new View.OnClickListener() {
    	    public void onClick(View v) {
    	    	favoris.WorkKillDest();    	
    			favoris.invalidate();
    			writeProperties();
    			if (favoris.WorkGetDest(4).compareTo("")==0)
    			{
    				plus.setVisibility(View.VISIBLE);
    			} else {
    				plus.setVisibility(View.INVISIBLE);
    			}
    	    }
    	});
   	
    	//bouton modifier
    	modifier = (Button) findViewById(R.id.modifier);
    	// Does nothing while no destination is chosen (empty name). Otherwise it copies the chosen
    	// name and decimal coordinates into the edit fields and fills the degree fields from them
    	// with deci2degre, so either format shows the same point.
    	modifier.setOnClickListener(new View.OnClickListener() {
    	    public void onClick(View v) {
            	if (favoris.WorkGetDestEncours().compareTo("")!=0)
            	{
            		nomDest.setText(favoris.WorkGetDestEncours());
            		latDestDeci.setText(favoris.WorkGetLatEncours().toString());
            		lonDestDeci.setText(favoris.WorkGetLonEncours().toString());
            		deci2degre();
            		operationEncours = MODIFIER;
            		ecranEncours = ECRANZOOM;
            		LayoutBuild.setVisibility(View.INVISIBLE);
            		LayoutNewdest.setVisibility(View.VISIBLE);
        		}
    	    }
    	});
    	
    	// définition du layout
    	periode = (EditText) findViewById(R.id.periode);
    	// Returning true for Enter on key-down consumes it, so Enter does nothing in this field;
    	// every other key goes on to normal handling through false. The same handler is repeated
    	// on each numeric field below.
    	periode.setOnKeyListener(new View.OnKeyListener() {
    	    public boolean onKey(View v, int keyCode, KeyEvent event) { 
    	        // If the event is a key-down event on the "enter" button 
    	        if ((event.getAction() == KeyEvent.ACTION_DOWN) && 
    	            (keyCode == KeyEvent.KEYCODE_ENTER)) 
    	        { 
    	            return true; 
    	        } 
    	        return false; 
    	    }     		  
    	});
    	distance = (EditText) findViewById(R.id.distance);
    	distance.setOnKeyListener(new View.OnKeyListener() {
    	    public boolean onKey(View v, int keyCode, KeyEvent event) { 
    	        // If the event is a key-down event on the "enter" button 
    	        if ((event.getAction() == KeyEvent.ACTION_DOWN) && 
    	            (keyCode == KeyEvent.KEYCODE_ENTER)) 
    	        { 
    	            return true; 
    	        } 
    	        return false; 
    	    }     		  
    	});

    	// écoute du GPS
    	// le GPS s'active en transmettant un message onLocationChanged 
    	lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
    	// The activity itself is the location listener; every requestLocationUpdates and
    	// removeUpdates call passes this same reference, so removal matches registration.
    	myListenerGPS = this;
    	
    	// propose d'activer le GPS
 		if ( !lm.isProviderEnabled( LocationManager.GPS_PROVIDER ) ) {
            AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
            builder1.setMessage(R.string.msg_gpsdisabled);
            builder1.setCancelable(false);
            builder1.setPositiveButton(R.string.OK,
                    new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                		startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));                   
                }
            });
            builder1.setNegativeButton(R.string.annuler,
                    new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            AlertDialog alert1 = builder1.create();
            alert1.show();
        }
    	
    	
    	// bouton démarrer
           demarrer = (Button) findViewById(R.id.demarrer);
           // Final reference so the anonymous handlers can build dialogs and hide the keyboard
           // with the activity rather than the application context.
           final Activity activity = this;
           demarrer.setOnClickListener(new View.OnClickListener() {
        	   public void onClick(View v) {
   				// Guidance needs a chosen destination; with an empty name the button does nothing.
   				if (favoris.WorkGetDestEncours().length()>0) 
   				{
   	           		PackageManager pm = myContext.getPackageManager();
   	           		// The fine location permission is checked through the package manager; when it
   	           		// is missing, only an informative dialog is shown and nothing starts.
   	           		int hasPerm = pm.checkPermission(
   	           				android.Manifest.permission.ACCESS_FINE_LOCATION,
   	           				myContext.getPackageName());
   	           		if (hasPerm != PackageManager.PERMISSION_GRANTED) {
   	           			AlertDialog.Builder alertDialog1 = new AlertDialog.Builder(activity);
   	           		    alertDialog1.setMessage(R.string.msg_permission);
   	           		    alertDialog1.setCancelable(false);
   	           		    alertDialog1.setNeutralButton(R.string.OK,
   	           		            new DialogInterface.OnClickListener() {
   	           		        public void onClick(DialogInterface dialog, int id) {
   	           		            dialog.cancel();
   	           		        }
   	           		    });
   	          		    AlertDialog alert1 = alertDialog1.create();
   	          		    alert1.show();
   	           		} 
   	           		else
   	           		{
   					// GPS able : changement d'écran
   	    				// An empty or unreadable period or distance starts nothing.
   	    				long lperiode;
   	    				// periode is parsed as a long and distance as a float; they become the
   	    				// minimum time in milliseconds and minimum distance in meters that
   	    				// requestLocationUpdates uses between updates.
   	    				float fdistance;
   	    				try {
   	    					lperiode = Long.parseLong(periode.getText().toString());
   	    					fdistance = Float.parseFloat(distance.getText().toString());
   	    				} catch (NumberFormatException e) { return; }
   						// RUN is set before updates start, so the first fix steers the indicator
   						// instead of filling the edit fields.
   						GPSEncours = RUN;
   		    			logMain.setText(R.string.msg_attente);
   	    				logRun.setText(R.string.msg_attente);
   	    				myProgressDialog.setMessage(logRun.getText());
   	    				myProgressDialog.show();
   	    				
   						lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, lperiode, fdistance, myListenerGPS);
   						ecranEncours = ECRANRUN;
   				    	LayoutBuild.setVisibility(View.INVISIBLE);
   				    	LayoutRun.setVisibility(View.VISIBLE);
   				    	// update ecran
   						boussole.WorkSetLocation(favoris.WorkGetDestEncours(), 0.0, 0.0, 
   								favoris.WorkGetLatEncours(),favoris.WorkGetLonEncours());
   						// The indicator starts with 0.0, 0.0 as the current position; the first
   						// fix in onLocationChanged replaces it with the real one.
   						boussole.invalidate();

   	           		}
   				}
        	   }     		  
        	});      
    
           
           // définition des champs du TAB Dest
        	nomDest = (EditText) findViewById(R.id.nomDest);
        	// Latitude
        	libLatDest = (TextView) findViewById(R.id.libLatDest);
        	degreLat = (TextView) findViewById(R.id.degreLat);
        	MnLat = (TextView) findViewById(R.id.MnLat);
        	SecLat = (TextView) findViewById(R.id.SecLat);
        	latDestDeci = (EditText) findViewById(R.id.latDestDeci);
        	// Decimal latitude, visible in decimal format; deci2degre and degre2deci keep it in
        	// step with the three degree fields and NS.
        	latDestDeci.setOnKeyListener(new View.OnKeyListener() {
        	    public boolean onKey(View v, int keyCode, KeyEvent event) { 
        	        // If the event is a key-down event on the "enter" button 
        	        if ((event.getAction() == KeyEvent.ACTION_DOWN) && 
        	            (keyCode == KeyEvent.KEYCODE_ENTER)) 
        	        { 
        	            return true; 
        	        } 
        	        return false; 
        	    }     		  
        	});
        	latDestDeg = (EditText) findViewById(R.id.latDestDeg);
        	latDestDeg.setOnKeyListener(new View.OnKeyListener() {
        	    public boolean onKey(View v, int keyCode, KeyEvent event) { 
        	        // If the event is a key-down event on the "enter" button 
        	        if ((event.getAction() == KeyEvent.ACTION_DOWN) && 
        	            (keyCode == KeyEvent.KEYCODE_ENTER)) 
        	        { 
        	            return true; 
        	        } 
        	        return false; 
        	    }     		  
        	});
        	latDestMn = (EditText) findViewById(R.id.latDestMn);
        	latDestMn.setOnKeyListener(new View.OnKeyListener() {
        	    public boolean onKey(View v, int keyCode, KeyEvent event) { 
        	        // If the event is a key-down event on the "enter" button 
        	        if ((event.getAction() == KeyEvent.ACTION_DOWN) && 
        	            (keyCode == KeyEvent.KEYCODE_ENTER)) 
        	        { 
        	            return true; 
        	        } 
        	        return false; 
        	    }     		  
        	});
        	latDestSec = (EditText) findViewById(R.id.latDestSec);
        	latDestSec.setOnKeyListener(new View.OnKeyListener() {
        	    public boolean onKey(View v, int keyCode, KeyEvent event) { 
        	        // If the event is a key-down event on the "enter" button 
        	        if ((event.getAction() == KeyEvent.ACTION_DOWN) && 
        	            (keyCode == KeyEvent.KEYCODE_ENTER)) 
        	        { 
        	            return true; 
        	        } 
        	        return false; 
        	    }     		  
        	});
        	NS = (Spinner) findViewById(R.id.NS);
        	// Spinner items come from R.array.ns; deci2degre and degre2deci use position 0 for
        	// NORD and 1 for SUD.
        	ArrayAdapter<CharSequence> latAdapter = ArrayAdapter.createFromResource(myContext,
        	        R.array.ns, R.xml.my_spinner_item);
        	latAdapter.setDropDownViewResource(R.xml.my_spinner_dropdown_item); 	        
        	NS.setAdapter(latAdapter);
        	// masque les données degrés
        	latDestDeg.setVisibility(View.INVISIBLE);
        	// The edit screen starts in decimal format (degredecimal is 0), so every degree widget
        	// and the hemisphere spinner start hidden, for latitude here and for longitude below.
        	degreLat.setVisibility(View.INVISIBLE);
        	latDestMn.setVisibility(View.INVISIBLE);
        	MnLat.setVisibility(View.INVISIBLE);
        	latDestSec.setVisibility(View.INVISIBLE);
        	SecLat.setVisibility(View.INVISIBLE);
        	NS.setVisibility(View.INVISIBLE);

        	// Longitude
        	libLonDest = (TextView) findViewById(R.id.libLonDest);
        	degreLon = (TextView) findViewById(R.id.degreLon);
        	MnLon = (TextView) findViewById(R.id.MnLon);
        	SecLon = (TextView) findViewById(R.id.SecLon);
        	lonDestDeci = (EditText) findViewById(R.id.lonDestDeci);
        	lonDestDeci.setOnKeyListener(new View.OnKeyListener() {
        	    public boolean onKey(View v, int keyCode, KeyEvent event) { 
        	        // If the event is a key-down event on the "enter" button 
        	        if ((event.getAction() == KeyEvent.ACTION_DOWN) && 
        	            (keyCode == KeyEvent.KEYCODE_ENTER)) 
        	        { 
        	            return true; 
        	        } 
        	        return false; 
        	    }     		  
        	});
        	lonDestDeg = (EditText) findViewById(R.id.lonDestDeg);
        	lonDestDeg.setOnKeyListener(new View.OnKeyListener() {
        	    public boolean onKey(View v, int keyCode, KeyEvent event) { 
        	        // If the event is a key-down event on the "enter" button 
        	        if ((event.getAction() == KeyEvent.ACTION_DOWN) && 
        	            (keyCode == KeyEvent.KEYCODE_ENTER)) 
        	        { 
        	            return true; 
        	        } 
        	        return false; 
        	    }     		  
        	});
        	lonDestMn = (EditText) findViewById(R.id.lonDestMn);
        	lonDestMn.setOnKeyListener(new View.OnKeyListener() {
        	    public boolean onKey(View v, int keyCode, KeyEvent event) { 
        	        // If the event is a key-down event on the "enter" button 
        	        if ((event.getAction() == KeyEvent.ACTION_DOWN) && 
        	            (keyCode == KeyEvent.KEYCODE_ENTER)) 
        	        { 
        	            return true; 
        	        } 
        	        return false; 
        	    }     		  
        	});
        	lonDestSec = (EditText) findViewById(R.id.lonDestSec);
        	lonDestSec.setOnKeyListener(new View.OnKeyListener() {
        	    public boolean onKey(View v, int keyCode, KeyEvent event) { 
        	        // If the event is a key-down event on the "enter" button 
        	        if ((event.getAction() == KeyEvent.ACTION_DOWN) && 
        	            (keyCode == KeyEvent.KEYCODE_ENTER)) 
        	        { 
        	            return true; 
        	        } 
        	        return false; 
        	    }     		  
        	});
        	OE = (Spinner) findViewById(R.id.OE);
        	ArrayAdapter<CharSequence> lonAdapter = ArrayAdapter.createFromResource(myContext,
        	        R.array.oe, R.xml.my_spinner_item);
        	lonAdapter.setDropDownViewResource(R.xml.my_spinner_dropdown_item);        	        
        	OE.setAdapter(lonAdapter);
        	// masque les données degrés
        	lonDestDeg.setVisibility(View.INVISIBLE);
        	degreLon.setVisibility(View.INVISIBLE);
        	lonDestMn.setVisibility(View.INVISIBLE);
        	MnLon.setVisibility(View.INVISIBLE);
        	lonDestSec.setVisibility(View.INVISIBLE);
        	SecLon.setVisibility(View.INVISIBLE);
        	OE.setVisibility(View.INVISIBLE);
        	
        	// bouton arreter
            arreter = (Button) findViewById(R.id.arreter);
            // Stops GPS updates and returns to the list. GPSEncours stays RUN, and the sensor
            // listeners stay registered because they follow onResume and onPause.
            arreter.setOnClickListener(new View.OnClickListener() {
         	   public void onClick(View v) {
        		   lm.removeUpdates(myListenerGPS);
        		   logRun.setText(R.string.msg_arret);
        		   logMain.setText(R.string.msg_renseignez);
        		   ecranEncours =ECRANBUILD;
        		   LayoutRun.setVisibility(View.INVISIBLE);
        		   LayoutBuild.setVisibility(View.VISIBLE);
         	   }     		  
         	});       
            
    		// bouton OK
            OK = (Button) findViewById(R.id.OK);
            OK.setOnClickListener(new View.OnClickListener() {
         	   public void onClick(View v) {
         		   // Syncs the two formats from whichever one is on screen before reading the
         		   // decimal fields. This way a destination typed in degrees is saved with its
         		   // decimal value. An empty or unreadable number saves nothing and leaves the edit
         		   // screen open, like an empty name.
         		   try {
         			   if (degredecimal == DEGRE) 	degre2deci();
         			   else 						deci2degre();
         		   } catch (NumberFormatException e) { return; }
         		   
         		   // An empty name stores nothing and keeps the edit screen open.
         		   if (nomDest.getText().toString().length() >0)
         		   {
	         		   // PLUS appends; any other value of operationEncours, including AUCUNE,
	         		   // changes the chosen destination through WorkChangeDest. Both read the
	         		   // decimal fields that the sync above has just refreshed.
	         		   if (operationEncours == PLUS)
	         		   {  
	         			   favoris.WorkAddDest(nomDest.getText().toString(), 
	         					   Double.valueOf(latDestDeci.getText().toString()),
	         					   Double.valueOf(lonDestDeci.getText().toString()));
	
	         		   } else {
	         			   favoris.WorkChangeDest(nomDest.getText().toString(),
	         					   Double.valueOf(latDestDeci.getText().toString()),
	         					   Double.valueOf(lonDestDeci.getText().toString()));

	         		   }
	         		   operationEncours = AUCUNE;
	         		   ecranEncours = ECRANBUILD; 
	         		   
	           		LayoutBuild.setVisibility(View.VISIBLE);
	           		LayoutNewdest.setVisibility(View.INVISIBLE);
	         		   favoris.invalidate();
	         		   // Saves all five slots right after each add or change, so the stored
	         		   // preferences follow the list.
	         		   writeProperties();

         		   }
     			// Runs whether or not something was stored: plus stays visible only while index 4,
     			// the fifth slot, is empty.
     			if (favoris.WorkGetDest(4).compareTo("")==0)
     			{
     				plus.setVisibility(View.VISIBLE);
     			} else {
     				plus.setVisibility(View.INVISIBLE);
     			}
         		   
         		   
              	   // Hides the keyboard left open by the edit fields, also when nothing was saved.
              	   cacherClavier(activity);
         	   }     		  
          	});  
       	
            
            // Bouton Pos
            ici = (Button) findViewById(R.id.ici);
            // Asks for the current position for the edit fields: in ICI mode onLocationChanged
            // writes the first fix into the decimal and degree fields and then stops updates. 1000
            // ms and 5 m are the fixed minimum time and distance.
            ici.setOnClickListener(new View.OnClickListener() {
        	   public void onClick(View v) {

        		   	GPSEncours = ICI;
        		   	logRun.setText(R.string.msg_attente);
    				myProgressDialog.setMessage(logRun.getText());
    				myProgressDialog.show();
        		   	lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 5, myListenerGPS);
        		}     		  
        	});     
           
           // bouton Conversion Degres MN SEC / Decimal
            degdeci = (Button) findViewById(R.id.degdeci);
            degdeci.setOnClickListener(new View.OnClickListener() {
         	   public void onClick(View v) {
         		   // Toggles the edit format. The flag is switched first and put back if the
         		   // conversion throws, so a failed conversion leaves the flag, labels and visible
         		   // fields as they were. Converting before showing the target fields makes them
         		   // appear already filled.
         		   if (degredecimal == DECIMAL)
         		   {
         			   // Conversion degres
         			   degredecimal = DEGRE;
         			   // An empty or unreadable number keeps the current format.
         			   try { deci2degre(); } catch (NumberFormatException e) { degredecimal = DECIMAL; return; }
            			
         			   // change le libellé
         			   libLatDest.setText(R.string.latdestdeg);
         			   libLonDest.setText(R.string.londestdeg);
         			
                			// Affiche les champs degrés
             		latDestDeci.setVisibility(View.INVISIBLE);
             		lonDestDeci.setVisibility(View.INVISIBLE);
             		
         			latDestDeg.setVisibility(View.VISIBLE);
         			degreLat.setVisibility(View.VISIBLE);
         			latDestMn.setVisibility(View.VISIBLE);
         			MnLat.setVisibility(View.VISIBLE);
         			latDestSec.setVisibility(View.VISIBLE);
         			SecLat.setVisibility(View.VISIBLE);
         			NS.setVisibility(View.VISIBLE);
         			lonDestDeg.setVisibility(View.VISIBLE);
         			degreLon.setVisibility(View.VISIBLE);
         			lonDestMn.setVisibility(View.VISIBLE);
         			MnLon.setVisibility(View.VISIBLE);
         			lonDestSec.setVisibility(View.VISIBLE);
         			SecLon.setVisibility(View.VISIBLE);
         			OE.setVisibility(View.VISIBLE);
         			
         		   } else {
         			   // Conversion décimale
         			  degredecimal = DECIMAL;
         			  // Leaving degree format rebuilds the decimal fields from the degree fields
         			  // and the two hemisphere spinners.
         			  try { degre2deci(); } catch (NumberFormatException e) { degredecimal = DEGRE; return; }
         			
         			   // change le libellé
         			   libLatDest.setText(R.string.latdestdeci);
         			   libLonDest.setText(R.string.londestdeci);
         			
         			   // Supprime les données degrés
     			   	latDestDeg.setVisibility(View.INVISIBLE);
     			   	degreLat.setVisibility(View.INVISIBLE);
     			   	latDestMn.setVisibility(View.INVISIBLE);
     			   	MnLat.setVisibility(View.INVISIBLE);
     			   	latDestSec.setVisibility(View.INVISIBLE);
     			   	SecLat.setVisibility(View.INVISIBLE);
     			   	NS.setVisibility(View.INVISIBLE);
     			   	lonDestDeg.setVisibility(View.INVISIBLE);
     			   	degreLon.setVisibility(View.INVISIBLE);
     			   	lonDestMn.setVisibility(View.INVISIBLE);
     			   	MnLon.setVisibility(View.INVISIBLE);
     			   	lonDestSec.setVisibility(View.INVISIBLE);
     			   	SecLon.setVisibility(View.INVISIBLE);
     			   	OE.setVisibility(View.INVISIBLE);
     			   	
         			// Affiche les champs décimaux
             		latDestDeci.setVisibility(View.VISIBLE);
             		lonDestDeci.setVisibility(View.VISIBLE);
         		   }	   
         		   
         	   }     		  
          	});     	
            
            // Bouton annuler
            annuler = (Button) findViewById(R.id.annuler);
            annuler.setOnClickListener(new View.OnClickListener() {
         	   public void onClick(View v) {
         		   // Leaves the edit screen without storing anything. A pending ICI position
         		   // request is stopped and its waiting dialog closed; RUN guidance is not
         		   // touched.
         		   operationEncours = AUCUNE;
         		   
         		   if (GPSEncours == ICI)
         		   {
         			   // On arrete la recherche
         			   GPSEncours = AUCUN;
	    				if ( myProgressDialog.isShowing() ){
	    					myProgressDialog.dismiss();
	    				}
         			   lm.removeUpdates(myListenerGPS);
         		   }
         		   
         		   	ecranEncours = ECRANBUILD;
         			LayoutBuild.setVisibility(View.VISIBLE);
         			LayoutNewdest.setVisibility(View.INVISIBLE);
              	   cacherClavier(activity);
         	   }     		  
          	});     
            
   // Pour la boussole
    boussole = (MyIndicator) findViewById(R.id.boussole);
	
    // Sensors are only looked up here; listening starts in onResume, so no reading arrives before
    // the activity is in the foreground.
    mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
	 
	    accelerometer = mSensorManager
	            .getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
	 
	    magnetometer = mSensorManager
	            .getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
	
	    // Loaded last, after distance, periode, favoris and plus, which it fills, have been found.
	    readProperties();
	    
    }

    @Override
    protected void onSaveInstanceState(Bundle contexte) {
      super.onSaveInstanceState(contexte);
      // The visible screen, the pending edit and the chosen row are saved. onRestoreInstanceState
      // uses them to bring back the matching layout, so that OK still adds or changes that row.
      contexte.putInt("ecranEncours", ecranEncours);
      contexte.putInt("operationEncours", operationEncours);
      // ligneEncours is read directly as a field of the list; restoring hands it back to WorkClick
      // to select the same row.
      contexte.putInt("ligneEncours", favoris.ligneEncours);
     }

    @Override
    protected void onRestoreInstanceState(Bundle contexte) {
      super.onRestoreInstanceState(contexte);
      // Restores the flags, then shows exactly one of the three layouts; any screen value other
      // than ECRANBUILD or ECRANZOOM shows the guidance layout. Location updates are not requested
      // again here.
      ecranEncours = contexte.getInt("ecranEncours");
      operationEncours = contexte.getInt("operationEncours");
      favoris.WorkClick(contexte.getInt("ligneEncours"));
      if (ecranEncours == ECRANBUILD) {
          LayoutBuild.setVisibility(View.VISIBLE);
          LayoutNewdest.setVisibility(View.INVISIBLE);
          LayoutRun.setVisibility(View.INVISIBLE);
      } else {
      if (ecranEncours == ECRANZOOM) {
          LayoutBuild.setVisibility(View.INVISIBLE);
          LayoutNewdest.setVisibility(View.VISIBLE);
          LayoutRun.setVisibility(View.INVISIBLE);

      } else {
          LayoutBuild.setVisibility(View.INVISIBLE);
          LayoutNewdest.setVisibility(View.INVISIBLE);
          LayoutRun.setVisibility(View.VISIBLE);            	
      }}
     }
    
    // Boussole
    @Override
    protected void onResume() {
     super.onResume();
     // Both sensors report at the normal delay only while the activity is in the foreground;
     // onPause unregisters them, so onSensorChanged runs only between the two.
     mSensorManager.registerListener(this, accelerometer,
             SensorManager.SENSOR_DELAY_NORMAL);
     mSensorManager.registerListener(this, magnetometer,
             SensorManager.SENSOR_DELAY_NORMAL);
    }
     
    // Boussole
    @Override
    protected void onPause() {
     super.onPause();
     mSensorManager.unregisterListener(this, accelerometer);
     mSensorManager.unregisterListener(this, magnetometer);
    }
     
    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Updates still running when the activity goes (guidance at a rotation, or the app closed
        // without "arreter") stop here.
        lm.removeUpdates(myListenerGPS);
    }
    
    // écrit les données en préférences
  	public void writeProperties()
  	{ 		
  		// Writes distance, period and five destination slots, dest1..dest5 with lat1..lat5 and
  		// lon1..lon5, all as strings. setDefaultValues first fills any missing key with the
  		// defaults from R.xml.preferences without replacing stored values.
  		PreferenceManager.setDefaultValues(this, R.xml.preferences, true);
  		SharedPreferences  prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor e = prefs.edit();

        e.putString("distance", distance.getText().toString());
        e.putString("periode", periode.getText().toString());
        // Slot i holds list entry i-1. Slots past WorkGetNbDests are reset to an empty name and
        // 0.0, 0.0, so after a removal the old last entry does not come back on the next read.
        // Example: with 3 entries, slots 4 and 5 are blanked.
        for (int i=1; i<=5; i++)
        {	
        	if (i<=favoris.WorkGetNbDests())
        	{
        		e.putString("dest"+i, favoris.WorkGetDest(i-1));
        		e.putString("lat"+i, favoris.WorkGetLat(i-1).toString());
        		e.putString("lon"+i, favoris.WorkGetLon(i-1).toString());
        	} else {
        		e.putString("dest"+i, "");
        		e.putString("lat"+i, "0.0");
        		e.putString("lon"+i, "0.0");
        	}
        }
        
        // commit writes synchronously, so the values are stored when the method returns.
        e.commit();  
  	 }
   	// lit les données en préférences
  	public void readProperties()
  	{   		
  		// Reads back what writeProperties wrote, appending each slot with a non-empty name to the
  		// list in slot order; a blank slot between filled ones is skipped. Each call appends to
  		// whatever favoris already holds. The plus visibility then follows the same fifth-slot
  		// rule as the add and remove handlers.
  		PreferenceManager.setDefaultValues(this, R.xml.preferences, true);
  		SharedPreferences  prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
  		
  		distance.setText(prefs.getString("distance", null));
  		periode.setText(prefs.getString("periode", null));
        String localDest;
    	Double localLat;
    	Double localLon;
        for (int i=1; i<=5; i++)
        {	
        	localDest = prefs.getString("dest"+i, "");
        	if (localDest.compareTo("") != 0)
        	{
        		// A missing latitude or longitude key falls back to 0.0.
        		localLat = Double.valueOf(prefs.getString("lat"+i, "0.0"));
        		localLon = Double.valueOf(prefs.getString("lon"+i, "0.0"));
        		favoris.WorkAddDest(localDest, localLat, localLon);
        	}
        }
        if (favoris.WorkGetDest(4).compareTo("")==0)
        {
        	plus.setVisibility(View.VISIBLE);
        } else {
        	plus.setVisibility(View.INVISIBLE);
        }
  	}

  	/**
  	 * Shows each fix with latitude and longitude rounded to two decimals by floor(x·100 +
  	 * 0.5)/100: 2.3456 gives floor(235.06)/100 = 2.35, and -2.3456 gives floor(-234.06)/100 =
  	 * -2.35. Altitude and accuracy are shown unrounded in meters, and the fix time in the default
  	 * date-time format.
  	 */
  	@Override
 	public void onLocationChanged(Location location) {

  		longitude.setText(Double.toString(Math.floor(
  				location.getLongitude() * 100 + 0.5) / 100));
  		latitude.setText(Double.toString(Math.floor(
  				location.getLatitude() * 100 + 0.5) / 100));
  		altitude.setText(Double.toString(location.getAltitude()) + " m");
  		accuracy.setText(Double.toString(location.getAccuracy()) + " m");
  		
        DateFormat df = DateFormat.getDateTimeInstance();
        timestamp.setText(df.format(location.getTime()));
 
        // The first fix closes the waiting dialog opened by demarrer or ici.
        if ( myProgressDialog.isShowing() ){
	        myProgressDialog.dismiss();
	    }
		// In RUN mode the unrounded position steers the indicator toward the chosen destination
		// and updates keep coming. In any other mode the fix is taken once for the edit fields.
		if (GPSEncours == RUN) {
		   boussole.WorkSetLocation(favoris.WorkGetDestEncours(), 
				   location.getLatitude(), location.getLongitude(), 
				   favoris.WorkGetLatEncours(),favoris.WorkGetLonEncours());
		   boussole.invalidate();
		} else {
			logRun.setText("");
			// remplir les champs onglet dest
			latDestDeci.setText(latitude.getText());
			// The edit fields get the rounded text shown above, so a position taken here is stored
			// with two decimals; deci2degre then fills the degree fields and the hemisphere
			// spinners from it.
			lonDestDeci.setText(longitude.getText());
			deci2degre();
			
			// On arrete la recherche
			lm.removeUpdates(myListenerGPS);
		}
  	    		
 	}

 	/**
 	 * Provider state changes only update the guidance message; they neither stop nor restart
 	 * updates.
 	 */
 	@Override
 	public void onProviderDisabled(String provider) {
 		logRun.setText(R.string.msg_desactivation);
  	}

 	@Override
 	public void onProviderEnabled(String provider) {
 		logRun.setText(R.string.msg_activation);
  	}
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
    	// Maps the three LocationProvider statuses to messages; AVAILABLE clears the message, and
    	// any other value leaves it unchanged.
    	switch(status) {
    		case LocationProvider.OUT_OF_SERVICE:
    			logRun.setText(R.string.msg_HS);
    			break;
    		case LocationProvider.TEMPORARILY_UNAVAILABLE:
    			logRun.setText(R.string.msg_indisponible);
    			break;
    		case LocationProvider.AVAILABLE:
    			logRun.setText("");
    			break;
    	}
	}
	// BOUSSOLE

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}
	/**
	 * Keeps the latest reading of each sensor by type, then computes an orientation as soon as
	 * both are present, whichever arrived last.
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {
    	  if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
    		  mAccelerometer = event.values;
    	  }

    	  if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
    		  mGeomagnetic = event.values;
    	  }

    	  // calcule l'orientation dès que les deux capteurs ont répondu
    	  if (mAccelerometer != null && mGeomagnetic != null) {
		  
		    float RM[] = new float[9];
		    float I[] = new float[9];
		    // getRotationMatrix returns false when the readings give no usable matrix, for example
		    // in free fall; the readings are then kept and the next event tries again.
		    boolean success = SensorManager.getRotationMatrix(RM, I, mAccelerometer, mGeomagnetic);
		    if (success) 
			{
				float orientation[] = new float[3];
				SensorManager.getOrientation(RM, orientation);
				// Azimuth stays in radians as getOrientation gives it, while pitch and roll are
				// converted to degrees (0.5 rad becomes about 28.65°); WorkSetAzimuth receives the
				// units mixed this way.
				double azimuth = orientation[0];
				Double pitch = Math.toDegrees(orientation[1]);
				Double roll = Math.toDegrees(orientation[2]);
			   
				boussole.WorkSetAzimuth(favoris.WorkGetDestEncours(), azimuth, pitch, roll);
				boussole.invalidate();
			   
				logRun.setText("");
				// Clearing both readings makes the next orientation wait for a fresh reading from
				// each sensor.
				mAccelerometer = null;
				mGeomagnetic = null;
		    }
		 }
	 }
	// Fin BOUSSOLE
	
// Cache le clavier
	public void  cacherClavier(Activity activity) 
	{
	    // Hides the soft keyboard of the activity's window, also when no view has the focus.
	    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
	    imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
	}
// montre le clavier
	public static void  montrerClavier(Activity activity) 
	{
	    // Forces the soft keyboard up for the view that currently has the focus.
	    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
	    
	    imm.showSoftInput(activity.getCurrentFocus(), InputMethodManager.SHOW_FORCED);
	}
  // convertit représentation EN DEGRES -> EN DECI
	public void degre2deci()
	{
		// Rebuilds both decimal fields as d + (m + s/60)/60, negated for SUD or OUEST. Example:
		// 48, 51, 23 gives 48 + 51.3833/60 = 48.85639. An empty or non-numeric field throws
		// NumberFormatException; latitude is written before longitude is read, so a bad longitude
		// field leaves the new latitude in place.
		Double d = Double.valueOf(latDestDeg.getText().toString());
		Double m = Double.valueOf(latDestMn.getText().toString());
		Double s = Double.valueOf(latDestSec.getText().toString());
		Double valeur = d + (m + s/60)/60;
		if (NS.getSelectedItemPosition() == SUD) valeur = valeur * -1;
		latDestDeci.setText(valeur.toString());
		
		d = Double.valueOf(lonDestDeg.getText().toString());
		m = Double.valueOf(lonDestMn.getText().toString());
		s = Double.valueOf(lonDestSec.getText().toString());
		valeur = d + (m + s/60)/60;
		if (OE.getSelectedItemPosition() == OUEST) valeur = valeur * -1;
		lonDestDeci.setText(valeur.toString());
	}
// convertit représentation EN DECI -> EN DEG
	public void deci2degre()
	{
		// Splits each decimal field into whole degrees, minutes and seconds with floor, so seconds
		// are truncated, and sets the hemisphere spinner from the sign. Example: 48.8566 gives d =
		// 48, 0.8566·60 = 51.396 so m = 51, 0.396·60 = 23.76 so s = 23, shown as 48.0, 51.0, 23.0.
		// An empty or non-numeric decimal field throws NumberFormatException.
		Double d = 0.;
		Double m = 0.;
		Double s = 0.;
		Double lat = Double.valueOf(latDestDeci.getText().toString());
		// Zero counts as north here and as east below.
		if (lat < 0) NS.setSelection(SUD);
		else 				NS.setSelection(NORD);
		lat = Math.abs(lat);
		if (lat !=0)
		{
			d = Math.floor(lat);
			m = Math.floor((lat - d) * 60);
			s = Math.floor(((lat - d) * 60 - m) * 60);
		}
		latDestDeg.setText(d.toString());
		latDestMn.setText(m.toString());
		latDestSec.setText(s.toString());

		// Reset so that a longitude of 0, which skips the split, shows zeros rather than the
		// latitude parts.
		d = 0.;
		m = 0.;
		s = 0.;		
		Double lon = Double.valueOf(lonDestDeci.getText().toString());
		if (lon < 0) OE.setSelection(OUEST);
		else 				OE.setSelection(EST);
		lon = Math.abs(lon);
		if (lon != 0)
		{
			d = Math.floor(lon);
			m = Math.floor((lon - d) * 60);
			s = Math.floor(((lon - d) * 60 - m) * 60);
		}
		lonDestDeg.setText(d.toString());
		lonDestMn.setText(m.toString());
		lonDestSec.setText(s.toString());
	}
	

}
