/*
 * Holds the two action strings used to signal a change in the notification count. The getters
 * return the same constants as the public fields.
 */
package app.feature.core.notify;

import org.jetbrains.annotations.NotNull;

public final class NotifyActions {

    @NotNull
    public static final NotifyActions instance = new NotifyActions();

    @NotNull
    public static final String actionNumChangedSingle = "action_notification_num_changed_single";

    @NotNull
    public static final String actionNumChanged = "action_notification_num_changed";

    @NotNull
    public final String getActionNumChangedSingle() {
        return actionNumChangedSingle;
    }

    @NotNull
    public final String getActionNumChanged() {
        return actionNumChanged;
    }

}
