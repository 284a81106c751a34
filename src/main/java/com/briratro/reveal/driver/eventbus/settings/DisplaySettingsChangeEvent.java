/*
 * Tags a display setting change with one of the four kinds in the nested enum. The kind is
 * mutable: the setter can replace it after construction, so readers that share an instance may see
 * it change. A null kind is accepted as well.
 */
package com.briratro.reveal.driver.eventbus.settings;

public class DisplaySettingsChangeEvent {
    private DisplaySettingChangeType displaySettingChangeType;

    public DisplaySettingsChangeEvent(DisplaySettingChangeType displaySettingChangeType) {
        this.displaySettingChangeType = displaySettingChangeType;
    }

    public DisplaySettingChangeType getDisplaySettingChangeType() {
        return displaySettingChangeType;
    }

    public void setDisplaySettingChangeType(DisplaySettingChangeType displaySettingChangeType) {
        this.displaySettingChangeType = displaySettingChangeType;
    }

    public enum DisplaySettingChangeType {
        DISPLAY_STOPS_CHANGE,
        DISPLAY_VEHICLE_ASSIGNMENT_CHANGE,
        DISPLAY_SCORECARD_CHANGE,
        DEFAULT_NAV_APP
    }
}
