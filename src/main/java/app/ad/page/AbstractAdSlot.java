package app.ad.page;

import app.core.common.base.BaseComponent;

/**
 * Common base type for ad slot components; it adds no members.
 */
public abstract class AbstractAdSlot extends BaseComponent {
}
