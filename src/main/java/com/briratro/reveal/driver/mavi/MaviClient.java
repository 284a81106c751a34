/*
 * Builds an initializer for the imported Mavi client from this app's package name and version,
 * then sends one request; this class registers itself as the listener, and both of its callbacks
 * are empty.
 */
package com.briratro.reveal.driver.mavi;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.telmera.mavi.client.MaviInitializer;
import com.telmera.mavi.client.MaviRequestListener;
import com.telmera.mavi.network.MaviAPIClient;
import com.telmera.mavi.network.MaviResponse;

public class MaviClient implements MaviRequestListener {

  public void callMavi(Context context) {
    String appPackageName;
    // Fallbacks for a failed package lookup: version "0" here and, set in the catch, an empty
    // package name.
    String appVersionName = "0";
    try {
      PackageInfo packageInfo = context.getPackageManager()
          .getPackageInfo(context.getPackageName(), 0);
      appVersionName = packageInfo.versionName;
      appPackageName = packageInfo.packageName;
    } catch (PackageManager.NameNotFoundException e) {
      appPackageName = "";
      e.printStackTrace();
    }

    MaviInitializer maviInitializer = new MaviInitializer.Builder()
        .withAppIdentifier(appPackageName)
        .withClient(this)
        .withEnvironment(MaviController.getMaviEnvironment())
        .withContext(context.getApplicationContext())
        .withAppVersion(appVersionName)
        .withPlatform("1")
        .build();

    new MaviAPIClient()
        .initialise(maviInitializer)
        .makeRequest();
  }

  @Override
  public void onCallFail() {
  }

  @Override
  public void onCallSuccess(MaviResponse maviResponse) {
  }
}
