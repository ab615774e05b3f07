package com.zalnorex.android;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.widget.Toast;

import com.zalnorex.android.loaders.BroadcastSender;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Provides Android a target location component to ping for updates
 *
 */
public class LocationService extends IntentService {
	/**
	 * Stores the most recent cached location, leaving it up to other components to
	 * update when necessary.
	 */
	private static volatile Location currentLocation = null;

	/**
	 * Constructor.
	 */
	public LocationService() {
		super("LocationService");
	}
	
	/**
	 * Called when the location manager delivers a new location. Stores it and broadcasts
	 * that a new location is available.
	 */
	@Override
	protected void onHandleIntent(final Intent intent) {
		if (!intent.hasExtra(LocationManager.KEY_LOCATION_CHANGED)) {
			// A provider being enabled or disabled fires this intent with no location; the cached
			// one stays.
			return;
		}
		// The location arrives as an extra under the key LocationManager fills in when it fires
		// the PendingIntent that requestLocationUpdate registered. The volatile field lets the
		// static readers on other threads see it.
		currentLocation = (Location)intent.getExtras().get(LocationManager.KEY_LOCATION_CHANGED);
		// The broadcast is sent only after the field is written, so listeners that call
		// getCurrentAddress read the new location.
		BroadcastSender.makeNewLocationBroadcast(this.getApplicationContext());
	}

	/**
	 * Fetches the current address using the geocoder and most recent location.
	 * 
	 * @param applicationContext is the execution context needed by the Geocoder.
	 * 
	 * @return an address for the current location.
	 */
	public static Address getCurrentAddress(Context applicationContext) {
		Geocoder geocoder = new Geocoder(applicationContext);
		Address targetAddress = null;
		
		// If no location has been received yet, reading the coordinates throws. That is caught
		// below, so the user sees the toast and gets null.
		try {  
            List<Address> addresses = geocoder.getFromLocation(currentLocation.getLatitude(), currentLocation.getLongitude(), 1);
            
            // Both null and an empty list count as failure and lead to the same toast and null
            // result.
            if (addresses == null || addresses.size() == 0) {
		    	throw new Exception("There were no addresses returned from the Geocoder.");
            }

            // Use the first address that has a postal code
            for (Address address : addresses) {
            	if (StringUtils.isNotBlank(address.getPostalCode())) {
            		targetAddress = address;
            		break;
            	}
            }
            
            // Addresses come back, but none has a non-blank postal code.
            if (targetAddress == null) {
            	throw new Exception("No valid address");
            }
            
		} catch (Exception e) {
			// Every failure path, geocoder I/O included, ends here. Callers must handle a null
			// return.
			Toast.makeText(applicationContext, "Location services currently unavailable", Toast.LENGTH_LONG).show();
			targetAddress = null;
		}
		
		return targetAddress;
	}
	
	/**
	 * Initiates the single location update for a new search context.
	 * 
	 * @param applicationContext is the execution context.
	 */
	public static void requestLocationUpdate(Context applicationContext) {
		LocationManager locationManger = (LocationManager)applicationContext.getSystemService(Context.LOCATION_SERVICE);
		
		String providerString = null;
		
		// GPS is preferred whenever it is enabled. The network provider is used only as a
		// fallback.
		if (locationManger.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			providerString = LocationManager.GPS_PROVIDER;
		}
		else if (locationManger.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			providerString = LocationManager.NETWORK_PROVIDER;
		}
		
		if (null != providerString) {
			
			// Request code 0 and an explicit intent to this service. Repeated calls resolve to the
			// same PendingIntent, so each call replaces the earlier pending request rather than
			// adding another.
			PendingIntent locationServiceIntent = 
				PendingIntent.getService(applicationContext, 0, 
						                 new Intent(applicationContext, LocationService.class), 0);
			
			locationManger.requestSingleUpdate(providerString,
					                           locationServiceIntent);
		} else {
			//user friendly err message
			Toast.makeText(applicationContext, "Location Services currently unavailable.", Toast.LENGTH_LONG).show();
		}
	}
}
