package com.telmera.vzcauth.preferences;

import android.graphics.Bitmap;

import com.telmera.vzcauth.data.VZCEnvironment;
import com.telmera.vzcauth.data.VZCPlatform;
import com.telmera.vzcauth.data.VZCRegion;
import com.telmera.vzcauth.data.VZCVersion;

/**
 * Settings of the sign-in library that outlive a session: the chosen location, the login screen
 * logos and the debug flag. Declared in Java so Kotlin callers can use both the property form
 * (selectedPlatform = ...) and the getX()/setX() form.
 */
public interface LocalPreferenceProvider {

    Bitmap getLoginScreenLogo();

    void setLoginScreenLogo(Bitmap logo);

    Bitmap getLoginScreenLogoFleet();

    void setLoginScreenLogoFleet(Bitmap logo);

    boolean getDebugMode();

    void setDebugMode(boolean debugMode);

    VZCVersion getVersion();

    void setVersion(VZCVersion version);

    /**
     * Region index stored by older versions of the library; nothing stores it any more.
     */
    int getSelectedRegionIndex();

    VZCPlatform getSelectedPlatform();

    void setSelectedPlatform(VZCPlatform platform);

    VZCRegion getSelectedRegion();

    void setSelectedRegion(VZCRegion region);

    /**
     * Base URL of the authentication server of the selected region; empty when none is selected.
     */
    String getSelectedRegionEndpoint();

    void setSelectedRegionEndpoint(String endpoint);

    VZCEnvironment getSelectedEnvironment();

    void setSelectedEnvironment(VZCEnvironment environment);
}
