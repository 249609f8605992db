/*
 * Requests the fine and coarse location permissions and the phone-state permission at runtime and
 * interprets the user's answer. getPermissions checks each one the manifest declares, queues
 * ungranted ones in a list kept across calls, and then either shows the system dialog for the
 * queue or, when a queued permission can no longer be requested, shows a toast. It returns true
 * only when nothing is left to request. The activity must pass its permission callback to
 * onRequestPermissionsResult, which accepts only this helper's request code and reports GRANTED
 * only when the response is non-empty and none of the three is denied in it.
 */
package com.jalrolix.roamingapp.utils;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AndroidPermissionsHelper {
	private Activity activity;
	/**
	 * Survives between getPermissions calls; a permission still listed from an earlier request is
	 * how addPermission tells a repeat denial from a first one.
	 */
	private List<String> permissionsList = null;
	public final static String TAG = "AndroidPermissionsHelper";
	/**
	 * Tags the system dialog so onRequestPermissionsResult can ignore callbacks that belong to
	 * other requests.
	 */
	private final int REQUEST_CODE_ASK_PERMISSIONS = 123;
	
	public enum onRequestPermissionsResultStatus {
		NOT_OUR_CODE,		// we are not concerned with this code
		GRANTED,			// user granted permission
		DENIED				// user denied at least one permission
	}

	public enum PermissionCheckResult {
		GRANTED,
		DENIED,
		BLOCKED,
		NOT_NEEDED
	}

	public AndroidPermissionsHelper(Activity activity)
	{
        this.activity = activity;
        this.permissionsList =  new ArrayList<String>();
	}
	
	public Boolean getPermissions()
	{
		Boolean blocked = false;
		
		// for this app we need all 3 perms
		PermissionCheckResult cr1 = addPermission(permissionsList, android.Manifest.permission.ACCESS_FINE_LOCATION);
		// Coarse location is checked only when fine location is not blocked, so a blocked fine
		// permission also keeps coarse out of the queue.
		if(cr1 == PermissionCheckResult.BLOCKED)
			blocked = true;
		else
		{
			PermissionCheckResult cr2 = addPermission(permissionsList, android.Manifest.permission.ACCESS_COARSE_LOCATION);
			if(cr2 == PermissionCheckResult.BLOCKED)
				blocked = true;
		}
		
		// Checked no matter how the location permissions came out.
		PermissionCheckResult cr3 = addPermission(permissionsList, android.Manifest.permission.READ_PHONE_STATE);
		if(cr3 == PermissionCheckResult.BLOCKED)
			blocked = true;

		// check if needed to display a "please enable these blocked permissions from the device settings)
		if(blocked)
		{
		    Toast toast = Toast.makeText(activity.getApplicationContext(),
		    							 "Permissions blocked. Enable them from the device App Settings screen",
		    							 Toast.LENGTH_SHORT);
		    toast.show();
		    return false;
		}
		
		// A pending request makes this return false now; the outcome arrives later through the
		// activity's permission callback.
		if(permissionsList.size() > 0)
	    {
			// fire sysdialog to request permission
			ActivityCompat.requestPermissions(activity,
					permissionsList.toArray(new String[permissionsList.size()]),
					REQUEST_CODE_ASK_PERMISSIONS);

			return false;
	    }
		
		return true;
	}
	
	private PermissionCheckResult addPermission(List<String> permissionsList, String permission)
	{
		// A permission the manifest does not declare is skipped: it is reported NOT_NEEDED and
		// never queued.
		if(isPermissionInManifest(permission) == false)
		{
			return PermissionCheckResult.NOT_NEEDED;
		}

		// the permission is in manifest
		if(ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED)
		{
			// not granted yet: queue it for the request
			if (permissionsList.contains(permission) == false) {
				permissionsList.add(permission);
				// Example: the first call for READ_PHONE_STATE queues it and returns DENIED; if
				// the user then denies it with "don't ask again", the next call finds it already
				// listed, the rationale check returns false, and the result is BLOCKED.
				return PermissionCheckResult.DENIED;
			}
			else {
				// the permission was already in the request list, check if it may still be requested
				if(ActivityCompat.shouldShowRequestPermissionRationale(this.activity, permission) == false)
				{
					// permission can't longer be requested
					return PermissionCheckResult.BLOCKED;
				}
				else
				{
					return PermissionCheckResult.DENIED;
				}
			}
			
		} else {
			// A permission granted since it was queued is removed, so it is not requested again.
			if (permissionsList.contains(permission))
				permissionsList.remove(permission);
			return PermissionCheckResult.GRANTED;
		}
	}
	
	public boolean isPermissionInManifest(String p)
	{
		try {
			// Reads the app's own list of requested permissions; a lookup failure is printed and
			// treated as not declared.
			PackageInfo pi = this.activity.getPackageManager().getPackageInfo(this.activity.getPackageName(), PackageManager.GET_PERMISSIONS);
	
			if (pi.requestedPermissions != null) {
				for (String if_p : pi.requestedPermissions) {
					if (if_p.equals(p))
						return true;
				}
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}

	public onRequestPermissionsResultStatus onRequestPermissionsResult(int requestCode,
	                                              String permissions[], int[] grantResults)
	{
		onRequestPermissionsResultStatus ret = onRequestPermissionsResultStatus.NOT_OUR_CODE;
		
		switch (requestCode) {
		        case REQUEST_CODE_ASK_PERMISSIONS:
		        {
		        	// this allows us to work on permission by name, not by index number
		        	HashMap<String, Integer> permResults = new HashMap<String, Integer>();
		        	// These GRANTED defaults cover permissions left out of the request because
		        	// they were already granted or are not declared, so only results the system
		        	// actually returned can fail the check.
		        	permResults.put(android.Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);
		        	permResults.put(android.Manifest.permission.ACCESS_COARSE_LOCATION, PackageManager.PERMISSION_GRANTED);
		        	permResults.put(android.Manifest.permission.READ_PHONE_STATE, PackageManager.PERMISSION_GRANTED);
		        	
		        	// Pairs names with results by index and relies on both arrays having the same
		        	// length; a name outside the three is stored but ignored. Example: [FINE,
		        	// PHONE] with [GRANTED, DENIED] leaves PHONE denied, giving DENIED and the
		        	// toast, and an empty result also counts as DENIED.
		        	for (int i = 0; i < permissions.length; i++) { 
		        		permResults.put(permissions[i], grantResults[i]);
		        	}
		        	
		        	// all three must be granted
		        	if (grantResults.length > 0 &&
		        		permResults.get(android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED  &&
		        		permResults.get(android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED  &&
		        		permResults.get(android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
					)  {
		        		ret = onRequestPermissionsResultStatus.GRANTED;
		        	}
		        	else
		        	{
			        	ret = onRequestPermissionsResultStatus.DENIED;
			        	Toast toast = Toast.makeText(activity.getApplicationContext(),
    							 "Permissions blocked. Enable them from the device App Settings screen",
    							 Toast.LENGTH_SHORT);
			        	toast.show();
		        	}
		        }
		        break;
		}
		
		return ret;
	}
}
