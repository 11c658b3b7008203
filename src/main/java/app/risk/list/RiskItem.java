/*
 * Immutable value that holds a title, content text, action label and integer level, which
 * RiskListAdapter reads through the getters to fill each row.
 */
package app.risk.list;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class RiskItem {
    @NotNull
    public final String content;
    /**
     * No range is enforced here; RiskListAdapter treats only 2 and 3 specially, and any other
     * value records nothing when bound.
     */
    public final int level;

    @NotNull
    public final String title;

    @NotNull
    public final String action;

    @NotNull
    public static final RiskItemCompanion Companion = new RiskItemCompanion(null);


    /**
     * Each string argument is checked for null before it is assigned, so a null fails the
     * constructor; the level is stored as given.
     */
    public RiskItem(@NotNull String riskTitle, @NotNull String riskContent, @NotNull String riskAction, int riskLevel) {
        Intrinsics.checkNotNullParameter(riskTitle, "riskTitle");
        Intrinsics.checkNotNullParameter(riskContent, "riskContent");
        Intrinsics.checkNotNullParameter(riskAction, "riskAction");
        this.title = riskTitle;
        this.content = riskContent;
        this.action = riskAction;
        this.level = riskLevel;
    }

    @NotNull
    public final String getContent() {
        return this.content;
    }

    public final int getLevel() {
        return this.level;
    }

    @NotNull
    public final String getTitle() {
        return this.title;
    }

    @NotNull
    public final String getAction() {
        return action;
    }

    public static final class RiskItemCompanion {
        public RiskItemCompanion() {}

        public RiskItemCompanion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
