/*
 * Holds a fixed set of four-digit type strings and answers, via contain, whether a string matches
 * one of them.
 */
package com.sybenia.util;

public enum DtTypeEnum {
	DianTi1("3100"), DianTi2("3110"), DianTi3("3120"), DianTi4("3130"), DianTi5("3140"), DianTi6("3150"), DianTi7("3160"), DianTi8("3170"), DianTi9(
			"3420"), DianTi10("3410"), DianTi11("3200"), DianTi12("3210"), DianTi13("3220"), DianTi14("3230"), DianTi15("3240"), DianTi16("3250"), DianTi17(
			"3300"), DianTi18("3310"), DianTi19("3320"), DianTi20("3330"), DianTi21("3340"), DianTi22("3400"), DianTi23("3500"), DianTi24("3600"), DianTi25("3430");
	private String type;

	DtTypeEnum(String type) {
		this.type = type;
	}

	private String getType() {
		return type;
	}

	/**
	 * Checks every constant with exact equals; null or padded input returns false, e.g. "3100"
	 * returns true but "3100 " returns false.
	 */
	public static boolean contain(String DtType) {
		boolean retValue = false;
		for (DtTypeEnum dt : DtTypeEnum.values()) {
			if (dt.getType().equals(DtType)) {
				retValue = true;
				break;
			}
		}
		return retValue;
	}

}
