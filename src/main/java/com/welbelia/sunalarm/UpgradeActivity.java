/*
 * Shows the upgrade screen: the upgrade and restore buttons call the app's shared billing helper,
 * and the screen closes after a successful restore or through the purchase callback. onCreate
 * inflates the binding before initViews, which uses it for the toolbar, button listeners and price
 * label, and then shows it as content. Each billing action first checks that billing is set up and
 * otherwise shows a toast.
 */
package com.welbelia.sunalarm;

import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.welbelia.sunalarm.databinding.ActivityUpgradeBinding;
import com.welbelia.sunalarm.logging.FileLog;

import java.util.Locale;

public class UpgradeActivity extends ThemedActivity {

  private final static String TAG = "UpgradeActivity";

  private ActivityUpgradeBinding binding;

  /**
   * Try to restore a previous Sun Alarm Pro purchase.
   */
  void doRestore( ) {
    // If billing is not set up, the same not-restored message shows as for a failed restore.
    if( SunAlarmApp.getIAB( ).isBillingSetup( ) ) {
      boolean isRestored = SunAlarmApp.getIAB( ).restorePurchase( );
      if( isRestored ) {
        Toast.makeText( this, getString( R.string.upgrade_add_on_restored ) , Toast.LENGTH_LONG ).show( );
        finish( );
      }
      else
        Toast.makeText( this, getString( R.string.upgrade_add_on_not_restored ) , Toast.LENGTH_LONG ).show( );
    }
    else
      Toast.makeText( this, getString( R.string.upgrade_add_on_not_restored ) , Toast.LENGTH_LONG ).show( );
  }

  /**
   * Initiate an upgrade purchase; the activity is finished through the purchase callback.
   */
  void doUpgrade( ) {
    // finish is handed to startPurchase as a callback instead of being called here, so closing the
    // screen is left to the billing helper.
    if( SunAlarmApp.getIAB( ).isBillingSetup( ) )
      SunAlarmApp.getIAB( ).startPurchase( this, this::finish );
    else
      Toast.makeText( this, getString( R.string.upgrade_store_unavailable ) , Toast.LENGTH_LONG ).show( );
  }

  /**
   * Initialize dialog views and set their behaviour.
   */
  @SuppressWarnings("deprecation")
  protected void initViews() {
    if( SunAlarmApp.DO_LOG )
      FileLog.i( TAG, "initViews( )" );

    setSupportActionBar( binding.toolbar );

    binding.upgradeButton.setOnClickListener( v -> doUpgrade( ) );
    binding.restoreButton.setOnClickListener( v -> doRestore( ) );

    ActionBar actionBar = getSupportActionBar( );
    // With no action bar, neither up navigation nor the toolbar's close listener is set.
    if( actionBar != null ) {
      actionBar.setDisplayHomeAsUpEnabled( true );
      actionBar.setHomeButtonEnabled( true );
      binding.toolbar.setNavigationOnClickListener( view -> {
        finish( );
      });
    }

    if( SunAlarmApp.getIAB( ).isBillingSetup( ) ) {
      String price = SunAlarmApp.getIAB( ).getUpgradePrice( );
      // Only a non-empty price replaces the button's default label.
      if( price != null && price.length() > 0 ) {
        binding.upgradeButton.setText( String.format( Locale.getDefault( ),
          getString( R.string.button_upgrade_pro_price ), price ) );
      }
    }
  }

  @Override
  protected void onCreate( Bundle savedInstanceState ) {
    super.onCreate( savedInstanceState );
    // The binding must exist before initViews runs, since initViews uses it throughout.
    binding = ActivityUpgradeBinding.inflate( getLayoutInflater() );
    initViews( );
    setContentView( binding.getRoot() );
  }
}
