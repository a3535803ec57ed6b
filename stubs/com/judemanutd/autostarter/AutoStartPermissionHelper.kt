// Small working replacement for the auto-start helper library, which no registry here serves: it
// knows the auto-start settings screens of a few phone makers and opens the one of this phone.
package com.judemanutd.autostarter

import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build

class AutoStartPermissionHelper private constructor() {

  private val screens = mapOf(
      "xiaomi" to ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"),
      "oppo" to ComponentName("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"),
      "vivo" to ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"),
      "huawei" to ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"),
      "letv" to ComponentName("com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity"))

  private fun screen(): Intent? = screens[Build.MANUFACTURER.lowercase()]?.let { Intent().setComponent(it) }

  private fun resolves(context: Context, intent: Intent) =
      context.packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null

  /** Whether this phone's maker has an auto-start screen; with [onlyIfSupported], whether it resolves too. */
  fun isAutoStartPermissionAvailable(context: Context, onlyIfSupported: Boolean): Boolean {
    val intent = screen() ?: return false
    return !onlyIfSupported || resolves(context, intent)
  }

  /** Opens this phone's auto-start screen, in a new task with [newTask]; true when it was opened. */
  fun getAutoStartPermission(context: Context, onlyIfSupported: Boolean, newTask: Boolean): Boolean {
    val intent = screen() ?: return false
    if (onlyIfSupported && !resolves(context, intent)) return false
    if (newTask) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    return try {
      context.startActivity(intent)
      true
    } catch (e: ActivityNotFoundException) {
      false
    }
  }

  companion object {
    private val instance = AutoStartPermissionHelper()

    fun getInstance() = instance
  }
}
