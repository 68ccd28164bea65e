package com.welbelia.sunalarm;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import androidx.multidex.MultiDex;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.orm.SugarContext;
import com.welbelia.privacymanager.ActiveNetwork;
import com.welbelia.privacymanager.PrivacyManager;
import com.welbelia.sunalarm.logging.FileLog;
import com.welbelia.sunalarm.model.AlarmDefinition;
import com.welbelia.sunalarm.model.AlarmDefinitionManager;
import com.welbelia.sunalarm.model.AlarmScheduler;
import com.welbelia.sunalarm.model.DataModel;
import com.welbelia.sunalarm.model.InAppBillingImpl;

import java.io.File;

/*
 * Application object for the Sun Alarm app.
 *
 * Holds a static reference to the application context, so it is available in places
 * where a context would normally not be at hand.
 */
public class SunAlarmApp extends Application {

  private final static String TAG = "SunAlarmApp";

  /**
   * Defaults to false. It gates the debug output in onCreate and migrateUris.
   */
  public static boolean DO_LOG;

  /**
   * Set in onCreate and null until then, so callers such as copyUri check for null.
   */
  @SuppressLint("StaticFieldLeak")
  @SuppressWarnings("FieldCanBeLocal")
  private static Context mContext;

  @SuppressLint("StaticFieldLeak")
  private static InAppBillingImpl mIAB;

  public SunAlarmApp() {
    super();
  }

  /**
   * Returns null if called before onCreate has run.
   */
  public static Context getContext() {
    return mContext;
  }

  public static InAppBillingImpl getIAB() {
    return mIAB;
  }

  @Override
  protected void attachBaseContext(Context base) {
    super.attachBaseContext(base);
    // hook into the application as soon as its base context is attached.
    MultiDex.install( this );
  }

  /**
   * Get the app name suited for this app (Sun Alarm Lite / Sun Alarm Pro).
   * @return the app name suited for this app (Sun Alarm Lite / Sun Alarm Pro).
   */
  private int getAppNameId() {
    // Reads the pro flag from DataModel, which onCreate loads.
    if( DataModel.getDataModel( ).isProVersion( ) )
      return R.string.app_name_pro;
    else
      return R.string.app_name_lite;
  }

  /**
   * Get the app name suited for this app (Sun Alarm Lite / Sun Alarm Pro).
   * @return the app name suited for this app (Sun Alarm Lite / Sun Alarm Pro).
   */
  public String getAppName( ) {
    return getString( getAppNameId( ) );
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // Set first so getContext() already works for the initialisation calls that follow.
    mContext = this;
    PrivacyManager.getInstance().init("SunAlarm", false, new ActiveNetwork(), null, null);
    SugarContext.init(this);

    // Opened before the first FileLog call below.
    FileLog.open( getFilesDir() + "/sunalarm_log.txt", 2, 1000000 );
    if( DO_LOG )
      FileLog.d( TAG, "SunAlarmApp.onCreate( )" );
    DataModel dataModel = DataModel.getDataModel( );
    // This must run before the billing object is built, because that object takes the pro flag
    // from the loaded data.
    dataModel.load( this );

    mIAB = new InAppBillingImpl( dataModel.isProVersion( ) );
    mIAB.init( getApplicationContext( ) );

    AlarmScheduler.getAlarmScheduler( ).setAlarmManager( mContext,
      (AlarmManager)( getSystemService( Context.ALARM_SERVICE ) ) );
  }

  /**
   * Copy the file referenced by a Uri to internal app memory.
   *
   * @param uri The Uri to be copied.
   * @return The actual file name of the local copy of the file or null, if the copy failed.
   */
  private static String copyUri( final Uri uri ) {
    // Returns null without copying when the Uri has no scheme, the app context is not set yet, or
    // saving fails. The copy goes to filesDir under the name Helpers derives, so "song.mp3"
    // becomes filesDir + "/song.mp3".
    String localFileName = null;
    try {
      String scheme = uri.getScheme( );
      if( scheme != null && ! scheme.isEmpty() ) {
        Context context = SunAlarmApp.getContext( );
        if( context != null ) {
          File filesDir = context.getFilesDir( );
          String targetFileName = Helpers.getFileName( context, uri );
          if( Helpers.saveFile( context, uri, filesDir.getAbsolutePath( ), targetFileName ) )
            localFileName = filesDir.getAbsolutePath() + "/" + targetFileName;
        }
      }
      return localFileName;
    }
    catch( Exception e ) {
      // Any exception is logged to the file log and Crashlytics, together with the Uri, and
      // returned as null instead of thrown.
      FileLog.e( TAG, "Failed to copy Uri to internal app memory: " + e.getMessage( ) );
      FirebaseCrashlytics.getInstance( ).log( "Failed to copy Uri to internal app memory: " + e.getMessage( ) );
      FirebaseCrashlytics.getInstance( ).log( "Uri: " + uri.toString( ) );
      FirebaseCrashlytics.getInstance( ).recordException( e );
      return null;
    }
  }

  /**
   * Migrate from storing Uris referencing external files to storing copies all sound/music files
   * in internal app memory.
   *
   * @return true if all files could be migrated.
   */
  public static boolean migrateUris( ) {
    if( DO_LOG ) {
      Log.i( TAG, "Before migration: " );
      AlarmDefinitionManager.dumpAlarmDefinitions( AlarmDefinitionManager.getAlarmDefinitions( ) );
    }

    boolean allMigrated = true;
    for( AlarmDefinition alarmDefinition : AlarmDefinitionManager.getAlarmDefinitions( ) ) {
      Uri uri = Uri.parse( alarmDefinition.getMusicUriString( ) );
      // Definitions without music are skipped and do not count as failures.
      if( uri == null || uri.toString( ).isEmpty() ) {
        continue;
      }
      // On failure the definition keeps its old Uri and is not saved, and the loop still tries the
      // rest.
      String localFileName = copyUri( uri );
      if( localFileName != null ) {
        // The title is read from the original Uri before the stored Uri string is replaced by the
        // local path.
        String musicInfo = Helpers.getFormattedMusicInfo( SunAlarmApp.getContext( ), uri );
        alarmDefinition.setMusicTitle( musicInfo );
        alarmDefinition.setMusicUriString( localFileName );
        if( SunAlarmApp.DO_LOG )
          FileLog.i( TAG, "Migrated uri " + uri + "to local file: " + localFileName );
        // Saved per definition, so successful copies stay migrated even if a later one fails.
        alarmDefinition.save( );
      }
      else {
        FirebaseCrashlytics.getInstance( ).log( "Migration: Failed to copy sound file: " + uri );
        allMigrated = false;
      }
    }

    if( DO_LOG ) {
      Log.i( TAG, "After migration: " );
      AlarmDefinitionManager.dumpAlarmDefinitions( AlarmDefinitionManager.getAlarmDefinitions( ) );
    }
    return allMigrated;
  }
}
