package com.welbelia.sunalarm;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.welbelia.sunalarm.model.DataModel;

/**
 * Base class for activities providing day/night mode themes.
 */
public class ThemedActivity extends AppCompatActivity {

    protected int currentThemeId;

    /**
     * Set the light or dark theme as the data model decides.
     *
     * @param savedInstanceState -
     */
    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        DataModel dataModel = DataModel.getDataModel( );

        if( dataModel.useDarkTheme( this ) )
            currentThemeId = R.style.Theme_Dark_NoActionBar_SunAlarm;
        else
            currentThemeId = R.style.Theme_Light_NoActionBar_SunAlarm;

        setTheme( currentThemeId );
        super.onCreate( savedInstanceState );
    }

    /**
     * Switch between light and dark theme if the theme choice changed while
     * the activity was paused.
     */
    @Override
    protected void onResume() {
        super.onResume();
        DataModel dataModel = DataModel.getDataModel( );

        int newThemeId;
        if( dataModel.useDarkTheme( this ) ) {
            newThemeId = R.style.Theme_Dark_NoActionBar_SunAlarm;
        }
        else {
            newThemeId = R.style.Theme_Light_NoActionBar_SunAlarm;
        }
        // only if the mode has changed, the activity gets recreated.
        if( newThemeId != currentThemeId ) {
            recreate();
        }
    }
}
