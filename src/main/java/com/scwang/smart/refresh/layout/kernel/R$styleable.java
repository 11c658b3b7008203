/*
 * Maps named index constants onto positions in two int arrays, so each array slot can be read by
 * name rather than by a raw number. Each attrIndexN equals N, and attrIds has 37 entries, so
 * attrIndex0 through attrIndex36 cover it exactly; secondaryAttrIndex0 and secondaryAttrIndex1
 * cover the two-entry secondaryAttrIds in the same way.
 */
package com.scwang.smart.refresh.layout.kernel;

public final class R$styleable {
	/**
	 * Each value is a position, not an id: attrIndex10 is 0x0a, so it selects the eleventh entry
	 * of attrIds.
	 */
	public final static int attrIndex0 = 0x00;
	public final static int attrIndex1 = 0x01;
	public final static int attrIndex2 = 0x02;
	public final static int attrIndex3 = 0x03;
	public final static int attrIndex4 = 0x04;
	public final static int attrIndex5 = 0x05;
	public final static int attrIndex6 = 0x06;
	public final static int attrIndex7 = 0x07;
	public final static int attrIndex8 = 0x08;
	public final static int attrIndex9 = 0x09;
	public final static int attrIndex10 = 0x0a;
	public final static int attrIndex11 = 0x0b;
	public final static int attrIndex12 = 0x0c;
	public final static int attrIndex13 = 0x0d;
	public final static int attrIndex14 = 0x0e;
	public final static int attrIndex15 = 0x0f;
	public final static int attrIndex16 = 0x10;
	public final static int attrIndex17 = 0x11;
	public final static int attrIndex18 = 0x12;
	public final static int attrIndex19 = 0x13;
	public final static int attrIndex20 = 0x14;
	public final static int attrIndex21 = 0x15;
	public final static int attrIndex22 = 0x16;
	public final static int attrIndex23 = 0x17;
	public final static int attrIndex24 = 0x18;
	public final static int attrIndex25 = 0x19;
	public final static int attrIndex26 = 0x1a;
	public final static int attrIndex27 = 0x1b;
	public final static int attrIndex28 = 0x1c;
	public final static int attrIndex29 = 0x1d;
	public final static int attrIndex30 = 0x1e;
	public final static int attrIndex31 = 0x1f;
	public final static int attrIndex32 = 0x20;
	public final static int attrIndex33 = 0x21;
	public final static int attrIndex34 = 0x22;
	public final static int attrIndex35 = 0x23;
	public final static int attrIndex36 = 0x24;
	/**
	 * These indices address secondaryAttrIds; used on attrIds they would read its first two slots
	 * instead.
	 */
	public final static int secondaryAttrIndex0 = 0x00;
	public final static int secondaryAttrIndex1 = 0x01;
	/**
	 * Order matters here: secondaryAttrIndex0 reads 0x7f03022c and secondaryAttrIndex1 reads
	 * 0x7f03022d.
	 */
	public final static int[] secondaryAttrIds = new int[]{ 0x7f03022c, 0x7f03022d };
	/**
	 * Inserting or removing an entry shifts the meaning of every later index; attrIndex2 currently
	 * reads 0x7f03033e.
	 */
	public static final int[] attrIds = new int[]{
		0x010100ea, 0x010100eb, 0x7f03033e, 0x7f030340, 0x7f030341, 0x7f030342, 0x7f030349, 0x7f03034a,
		0x7f03034b, 0x7f03034c, 0x7f03034d, 0x7f03034e, 0x7f03034f, 0x7f030352, 0x7f030353, 0x7f030354,
		0x7f030355, 0x7f030356, 0x7f030357, 0x7f030358, 0x7f030359, 0x7f03035a, 0x7f03035b, 0x7f03035d,
		0x7f03035e, 0x7f03035f, 0x7f030360, 0x7f030361, 0x7f030362, 0x7f030363, 0x7f030364, 0x7f030365,
		0x7f030366, 0x7f030367, 0x7f030368, 0x7f030369, 0x7f03036a };
}
