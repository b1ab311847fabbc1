/*
 * Holds a fixed set of six-digit code strings, one per constant, and answers whether a given
 * string matches any of them through contain.
 */
package com.sybenia.util;

public enum AreaEnum {
	QingYang("510105"), Jinjiang("510104"), JinNiu("510106"), WuHou("510107"), ChenHua("510108"), PuJiang("510131"), GaoXin("510109"), JianYang("510185"), LongQuanYi(
			"510112"), QingBaiJiang("510113"), XinDu("510114"), WenJiang("510115"), JinTang("510121"), ShuangLiu("510122"), PiXian("510124"), XinJin(
			"510132"), DaYi("510129"), DuJiangYan("510181"), PengZhou("510182"), QiongLai("510183"), ChongZhou("510184"), TianFuXin("510189");
	private String code;

	AreaEnum(String code) {
		this.code = code;

	}

	private String getCode() {
		return code;
	}

	/**
	 * Scans values() in order using exact, case-sensitive equals; a null or unknown code returns
	 * false, e.g. "510105" returns true but " 510105" does not.
	 */
	public static boolean contain(String areaCode) {
		boolean retValue = false;
		for (AreaEnum area : AreaEnum.values()) {
			if (area.getCode().equals(areaCode)) {
				retValue = true;
				break;
			}
		}
		return retValue;
	}

}
