/*
 * Declares an empty abstract activity type that adds nothing to BaseActivity.
 */
package app.ad.page;

import app.base.ui.BaseActivity;

public abstract class AbstractAdSlot extends BaseActivity {
}
