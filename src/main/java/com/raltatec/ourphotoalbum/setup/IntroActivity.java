/*
 * First screen of the app: it checks for a device id, then shows the intro with a Start button or
 * goes straight to the landing screen. onCreate creates the handler and calls checkSupport; with
 * no device id, a dialog offers retry when Wifi is off or only exit. Start leads to
 * checkProfileAndPermissions, which asks for a profile name on first start and then for storage
 * write permission. launchLanding then starts LandingActivity and finishes. prefs is only assigned
 * in checkSupport's device id branch, and the later methods rely on that branch having run.
 */
package com.raltatec.ourphotoalbum.setup;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.EditText;
import android.widget.TextView;

import com.raltatec.ourphotoalbum.AppConfig;
import com.raltatec.ourphotoalbum.AppInitializer;
import com.raltatec.ourphotoalbum.AppUtils;
import com.raltatec.ourphotoalbum.R;
import com.raltatec.ourphotoalbum.android.fs.aliasing.AliasSource;
import com.raltatec.ourphotoalbum.android.utils.DeviceIds;
import com.raltatec.ourphotoalbum.android.utils.ResUtils;
import com.raltatec.ourphotoalbum.gallery.grid.AlbumGridActivity;
import com.raltatec.ourphotoalbum.ui.LandingActivity;

public class IntroActivity extends Activity
{

	/**
	 * Request code matched in onRequestPermissionsResult to pick out this storage request.
	 */
	private static final int REQUEST_STORAGE_PERMISSION = 142;
	/**
	 * Made visible when storage permission is denied; assigned only when the intro with Start is
	 * shown, otherwise null.
	 */
	private TextView permissionDetails;

	// Posts the delayed retry of the support check
	Handler handler;
	// When set, launchLanding only finishes without starting any activity
	boolean launched;

	/**
	 * Default shared preferences, holding first_start and the profile name; set in checkSupport
	 * once a device id exists.
	 */
	SharedPreferences prefs;

	final void checkSupport()
	{
		// Without a device id the app cannot continue
		if( DeviceIds.getDeviceId() == null )
		{
			// Wifi state picks the dialog: enabled means the device is treated as unsupported,
			// while disabled offers Retry after turning Wifi on.
			WifiManager wifiManager = (WifiManager) AppConfig.app.getSystemService( Context.WIFI_SERVICE );
			if( wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED )
			{
				new AlertDialog.Builder( this ).setCancelable( false ).setMessage( "It seems your device is not yet supported. Please switch on your Wifi and retry, if it still doesn't work please Uninstall the App." ).setTitle( "We are sorry" ).setPositiveButton( "OK", FinishClickListener.create( this ) ).create().show();
			}
			else
			{
				new AlertDialog.Builder( this ).setCancelable( false ).setMessage( "To continue, please switch on Wifi of this device and then click Retry" ).setTitle( "Wifi Switched Off" ).setPositiveButton( "Retry", RetryClickListener.create( this ) ).setNegativeButton( "Exit", ExitClickListener.create( this ) ).create().show();
			}
		}
		else
		{
			setContentView( R.layout.ghumakkad_intro );
			prefs = PreferenceManager.getDefaultSharedPreferences( this );
			// The intro shows on first start or without storage permission; otherwise the landing
			// screen opens at once.
			if( isFirstStart() || !hasStoragePermission( this ) )
			{
				final View logo = findViewById( R.id.logo );
				// The logo starts one thumbnail size lower and slides up by that amount, after a
				// 300 ms delay, over 300 ms.
				logo.setY( ResUtils.getThumbnailSize() );
				android.support.v4.view.ViewCompat.animate( logo ).translationYBy( -ResUtils.getThumbnailSize() ).setStartDelay( 300L ).setDuration( 300L ).setInterpolator( new DecelerateInterpolator( 1.2F ) ).start();
				permissionDetails = (TextView) findViewById( R.id.permission_details );
				findViewById( R.id.start ).setOnClickListener( StartClickListener.create( this ) );
			}
			else
			{
				launchLanding();
			}
		}
	}

	private static boolean hasStoragePermission( Context context )
	{
		return android.support.v4.content.ContextCompat.checkSelfPermission( context, Manifest.permission.WRITE_EXTERNAL_STORAGE ) == PackageManager.PERMISSION_GRANTED;
	}

	final void launchLanding()
	{
		// This runs before the launched check, so it happens even when nothing is started.
		AppInitializer.onStorageAccessAvailable();
		if( !launched )
		{
			// Read before clearing the flag, so this launch still counts as the first.
			boolean isFirstStart = isFirstStart();
			if( isFirstStart )
			{
				prefs.edit().putBoolean( "first_start", false ).apply();
			}
			// LandingActivity gets first_start true only on first start with no trips stored; for
			// example, a first start with one existing trip passes false.
			boolean noSystemTrips = AliasSource.TripAliasing.getRepository().getAll().isEmpty();
			startActivity( new Intent( this, LandingActivity.class ).putExtra( "first_start", isFirstStart && noSystemTrips ).addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP ) );
			// A trip id in the launching intent also opens that trip's album grid on top of the
			// landing screen.
			String tripId = getIntent().getStringExtra( "generated trip id" );
			if( tripId != null )
			{
				startActivity( new Intent( this, AlbumGridActivity.class ).putExtra( "generated trip id", tripId ) );
			}
		}
		// Runs in every case, so the intro never stays in the back stack.
		finish();
	}

	private boolean isFirstStart()
	{
		return prefs.getBoolean( "first_start", true );
	}

	final void checkProfileAndPermissions()
	{
		final String profile = prefs.getString( "com.raltatec.prefs.profile.name", null );
		// The name is asked only on first start with no saved name; after saving, the recursive
		// call skips this branch and moves on to permission.
		if( isFirstStart() && profile == null )
		{
			AlertDialog.Builder builder = new AlertDialog.Builder( this );
			builder.setMessage( R.string.name_message );
			View dialogView = getLayoutInflater().inflate( R.layout.fragment_new_trip_dialog, null );
			final EditText nameInput = (EditText) dialogView.findViewById( R.id.album_name );
			nameInput.setText( "" );
			builder.setView( dialogView );
			// A null listener here, with the real one set in onShow, so that an empty name leaves
			// the dialog open instead of the default click dismissing it.
			builder.setPositiveButton( android.R.string.ok, null );
			final AlertDialog dialog = builder.create();
			dialog.setOnShowListener( new DialogInterface.OnShowListener()
			{
				@Override
				public final void onShow( DialogInterface di )
				{
					dialog.getButton( AlertDialog.BUTTON_POSITIVE ).setOnClickListener( new View.OnClickListener()
					{
						@Override
						public final void onClick( View v )
						{
							String name = nameInput.getText().toString().trim();
							// Blank or whitespace-only input is ignored and the dialog stays up.
							if( !name.isEmpty() )
							{
								prefs.edit().putString( "com.raltatec.prefs.profile.name", name ).apply();
								AppUtils.dismissDialogSafely( dialog );
								checkProfileAndPermissions();
							}
						}
					} );
				}
			} );
			// The keyboard opens together with the dialog.
			dialog.getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE );
			nameInput.setOnEditorActionListener( ImeDoneListener.create( dialog ) );
			dialog.show();
		}
		else if( hasStoragePermission( this ) )
		{
			launchLanding();
		}
		else
		{
			// The answer arrives in onRequestPermissionsResult.
			android.support.v4.app.ActivityCompat.requestPermissions( this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, REQUEST_STORAGE_PERMISSION );
		}
	}

	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		// Created before checkSupport because RetryClickListener posts to it.
		handler = new Handler();
		checkSupport();
	}

	@Override
	public void onRequestPermissionsResult( int requestCode, String[] permissions, int[] grantResults )
	{
		switch( requestCode )
		{
			case REQUEST_STORAGE_PERMISSION:
				// The permission is checked again directly rather than read from grantResults.
				if( hasStoragePermission( this ) )
				{
					// launchLanding runs 100 ms later through a new Handler, not the handler
					// field.
					new Handler().postDelayed( ProceedRunnable.create( this ), 100 );
				}
				else
				{
					// The parent layout animates as the denial text appears; Start keeps its
					// listener, so the user can ask again.
					android.support.transition.TransitionManager.beginDelayedTransition( (ViewGroup) permissionDetails.getParent() );
					permissionDetails.setVisibility( View.VISIBLE );
				}
				break;
			default:
				super.onRequestPermissionsResult( requestCode, permissions, grantResults );
				break;
		}
	}
}
