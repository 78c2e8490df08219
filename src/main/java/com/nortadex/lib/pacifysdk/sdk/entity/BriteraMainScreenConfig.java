package com.nortadex.lib.pacifysdk.sdk.entity;

/**
 * Main screen config.
 */
public class BriteraMainScreenConfig {

    private String callButtonsTitleLabelText;
    private boolean isDisplayVideoIcon;

    /**
     * Neither argument is validated, so the title text may be null.
     */
    public BriteraMainScreenConfig(
            String callButtonsTitleLabelText,
            boolean isDisplayVideoIcon
    ) {
        this.callButtonsTitleLabelText = callButtonsTitleLabelText;
        this.isDisplayVideoIcon = isDisplayVideoIcon;
    }

    /**
     * Return Call Buttons Title Label Text.
     * @return  callButtonsTitleLabelText.
     */
    public String getCallButtonsTitleLabelText() {
        return callButtonsTitleLabelText;
    }

    /**
     *  Display video icon or not.
     * @return  isDisplayVideoIcon.
     */
    public boolean isDisplayVideoIcon() {
        return isDisplayVideoIcon;
    }

    /**
     * Return default config.
     * @return  BriteraMainScreenConfig.
     */
    public static BriteraMainScreenConfig getDefault() {
        // The default has an empty call-buttons title and hides the video icon. BriteraSdkSettings
        // uses it when no config is given.
        return new BriteraMainScreenConfig(
                "",
                false
        );
    }

}
