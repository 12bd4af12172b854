/*
 * Holds integer resource ids for notification background and icon drawables as public constants,
 * so code can refer to them by field name.
 */
package app.notification;

public final class NotificationResources {
    public static final int abc_vector_test;
    public static final int notification_action_background = 2131230960;
    public static final int notification_bg = 2131230961;
    public static final int notification_bg_low = 2131230962;
    public static final int notification_bg_low_normal = 2131230963;
    public static final int notification_bg_low_pressed = 2131230964;
    public static final int notification_bg_normal = 2131230965;
    public static final int notification_bg_normal_pressed = 2131230966;
    public static final int notification_icon_background = 2131230967;
    public static final int notification_template_icon_bg = 2131230968;
    public static final int notification_template_icon_low_bg = 2131230969;
    public static final int notification_tile_bg = 2131230970;
    public static final int notify_panel_notification_icon_bg = 2131230971;

    static {
        // Assigned in the static block, so unlike the other fields it is not a compile-time
        // constant; callers read it at run time instead of inlining it.
        abc_vector_test = 2131230804;
    }
}
