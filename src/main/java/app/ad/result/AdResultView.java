/*
 * Declares the callbacks a result screen implements: one reports whether a result ad shows, with
 * its icon, texts and optional intent; another sets the result text.
 */
package app.ad.result;

import app.base.ui.BaseView;

import android.content.Intent;
import android.text.Spanned;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface AdResultView extends BaseView {

    void onResultAdShow(boolean show, int iconRes, @NotNull String title, @NotNull String desc, @NotNull String buttonText, @Nullable Intent intent);

    void showResultText(@NotNull String title,@NotNull Spanned content,@NotNull Spanned desc);

}
