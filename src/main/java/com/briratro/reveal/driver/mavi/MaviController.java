/*
 * Static helpers around the Mavi library: reading its cached response, recording that a response's
 * message was shown, choosing an environment string from the authenticated driver's stored region,
 * and launching one of five library screens. Each launcher passes the MaviResponse as an extra
 * under MAVI_RESPONSE_EXTRA and adds FLAG_ACTIVITY_NEW_TASK, which Android requires when
 * startActivity is called from a non-Activity context such as the application context.
 */
package com.briratro.reveal.driver.mavi;

import android.content.Context;
import android.content.Intent;

import com.briratro.reveal.driver.api_client.driver.DriverData;
import com.briratro.reveal.driver.data.local.Region;
import com.briratro.reveal.driver.preferences.AppPreferences;
import com.briratro.reveal.driver.preferences.PersistentPrefs;
import com.telmera.mavi.network.MaviResponse;
import com.telmera.mavi.storage.MaviDataStore;
import com.telmera.mavi.ui.mavi.EolActivity;
import com.telmera.mavi.ui.mavi.NearEolActivity;
import com.telmera.mavi.ui.mavi.NewVersionActivity;
import com.telmera.mavi.ui.mavi.OfflineActivity;
import com.telmera.mavi.ui.mavi.WhatsNewActivity;

public class MaviController {

  public static MaviResponse getCachedResponse(Context context) {
    return com.telmera.mavi.storage.MaviDataStore.getVersionInfo(context);
  }

  public static void showWhatsNewActivity(Context context, MaviResponse maviResponse) {
    Intent intent = new Intent(context, WhatsNewActivity.class);
    // putExtra compiles only because MaviResponse is Parcelable or Serializable; all five
    // launchers use this same key string.
    intent.putExtra("MAVI_RESPONSE_EXTRA", maviResponse);
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(intent);
  }

  public static void showNearEolActivity(Context context, MaviResponse maviResponse) {
    Intent intent = new Intent(context, NearEolActivity.class);
    intent.putExtra("MAVI_RESPONSE_EXTRA", maviResponse);
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(intent);
  }

  public static void showNewVersionActivity(Context context, MaviResponse maviResponse) {
    Intent intent = new Intent(context, NewVersionActivity.class);
    intent.putExtra("MAVI_RESPONSE_EXTRA", maviResponse);
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(intent);
  }

  public static void showEolActivity(Context context, MaviResponse maviResponse) {
    Intent intent = new Intent(context, EolActivity.class);
    intent.putExtra("MAVI_RESPONSE_EXTRA", maviResponse);
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(intent);
  }

  public static void showOfflineActivity(Context context, MaviResponse maviResponse) {
    Intent intent = new Intent(context, OfflineActivity.class);
    intent.putExtra("MAVI_RESPONSE_EXTRA", maviResponse);
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(intent);
  }

  /**
   * Package-private, so only classes in this mavi package can mark a response as shown.
   */
  static void setMessageShown(MaviResponse response, Context context) {
    com.telmera.mavi.storage.MaviDataStore.setMaviMessageShown(response, context);
  }

  public static String getMaviEnvironment() {
    DriverData authenticatedDriver = AppPreferences.get().getAuthenticatedDriver();
    Region region = PersistentPrefs.get().getDriverRegion(authenticatedDriver);
    // With no stored region the result is US_LIVE, the same value as the switch default.
    if (region != null) {
      String regionKey = region.getKey();
      // Maps region key to environment name, e.g. EU_TEST becomes TEST_EU and US_STAGE becomes
      // STAGING_US; EU_LIVE and DEV pass through unchanged, and any other key yields US_LIVE.
      switch (regionKey) {
        case "US_TEST":
          return "TEST_US";
        case "EU_TEST":
          return "TEST_EU";
        case "US_STAGE":
          return "STAGING_US";
        case "EU_LIVE":
          return "EU_LIVE";
        case "DEV":
          return "DEV";
        default:
          return "US_LIVE";
      }
    }
    return "US_LIVE";
  }
}
