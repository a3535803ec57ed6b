/*
 * Runs the React Native app as an Android activity. It names the root JavaScript component and
 * builds a delegate that enables Fabric when the new-architecture flag is set. On creation it
 * starts the Fresco image pipeline, Firebase with SafetyNet App Check, and the StartApp ad SDK.
 */
package com.calvitro

import android.os.Bundle
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint
import com.facebook.react.defaults.DefaultReactActivityDelegate
import com.google.firebase.FirebaseApp
import com.google.firebase.appcheck.FirebaseAppCheck
import com.google.firebase.appcheck.safetynet.SafetyNetAppCheckProviderFactory
import com.startapp.sdk.adsbase.StartAppAd
import com.startapp.sdk.adsbase.StartAppSDK

class MainActivity : ReactActivity() {

  override fun getMainComponentName(): String = "Digital Bell Buzzer"

  override fun createReactActivityDelegate(): ReactActivityDelegate =
      DefaultReactActivityDelegate(
          this,
          mainComponentName,
          DefaultNewArchitectureEntryPoint.fabricEnabled
      )

    override fun onCreate(savedInstanceState: Bundle?) {
        // Passing null instead of savedInstanceState means the superclass restores no saved state
        // when the activity is recreated.
        super.onCreate(null)
        Fresco.initialize(this)
        FirebaseApp.initializeApp(/*context=*/this)
        // The default FirebaseApp is created on the line above, so getInstance can find it.
        val firebaseAppCheck = FirebaseAppCheck.getInstance()
        firebaseAppCheck.installAppCheckProviderFactory(SafetyNetAppCheckProviderFactory.getInstance())
        
        
        StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", true);
        
        
        // Disable test ads
        StartAppSDK.setTestAdsEnabled(false);
        
        // Disable the splash screen
        StartAppAd.disableSplash();
    }
}
