/*
 * Supplies React Native with its host setup and, when the process starts, registers
 * ThemeChangeReceiver for configuration changes. The host loads the JavaScript module "index" with
 * developer support off, the new architecture off and Hermes on. It hands React Native the stock
 * package plus AppPackage, which carries the app's own native modules and the AdsView view
 * manager.
 */
package com.calvitro

import android.app.Application
import android.content.Intent
import android.content.IntentFilter
import com.calvitro.BroadcastReceiver.ThemeChangeReceiver
import com.calvitro.Modules.AppPackage
import com.facebook.react.ReactApplication
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.facebook.react.defaults.DefaultReactNativeHost
import com.facebook.react.shell.MainReactPackage

class MainApplication : Application(), ReactApplication {

  override val reactNativeHost: ReactNativeHost =
      object : DefaultReactNativeHost(this) {
        override fun getPackages(): List<ReactPackage> = listOf(MainReactPackage(), AppPackage())

        override fun getJSMainModuleName(): String = "index"

        override fun getUseDeveloperSupport(): Boolean = false

        override val isNewArchEnabled: Boolean = false
        override val isHermesEnabled: Boolean = true
      }

  override fun onCreate() {
    super.onCreate()
    // ACTION_CONFIGURATION_CHANGED reaches only receivers registered at run time.
    registerReceiver(ThemeChangeReceiver(), IntentFilter(Intent.ACTION_CONFIGURATION_CHANGED))
  }
}
