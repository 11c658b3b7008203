/*
 * Holds a single int constant, stringValue, which Java inlines wherever it is read.
 */
package com.scwang.smart.refresh.layout.kernel;

public final class R$string {
    public static final int stringValue = 2131690075;
}
