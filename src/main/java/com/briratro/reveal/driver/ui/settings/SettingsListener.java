/*
 * Callbacks that a hosting activity implements so settings screens can report which entry the user
 * picked, with one method for each settings destination.
 */
package com.briratro.reveal.driver.ui.settings;

/***
 * Interface for listening to specific settings selections.
 *
 */
public interface SettingsListener {
    void onAboutSettingSelected();
    void onTermsAndConditionsSettingSelected();
    void onPrivacyPolicySettingSelected();
    void onVehicleListSettingSelected();
    void onDiagnosticSettingSelected();
    void onDroppedItemsSettingSelected();
    void onDisplaySettingsSelected();
    void onResetConfigurationSelected();
}
