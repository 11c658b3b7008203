/*
 * Holds a single int constant, idValue, which Java inlines wherever it is read.
 */
package com.scwang.smart.refresh.layout.kernel;

public final class R$id {
    public static final int idValue = 2131231390;
}
