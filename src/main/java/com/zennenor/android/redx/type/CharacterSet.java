/*
 * Pairs a fixed index with a Windows code page for each supported language. Lookups by code page
 * or by index return the first match in declaration order and fall back to Western when nothing
 * matches.
 */
package com.zennenor.android.redx.type;

public enum CharacterSet {
	Korean(0, 949),
	/**
	 * Shares code page 949 with Korean, so fromCodePage(949) returns Korean, which is declared
	 * first.
	 */
	English(1, 949),
	Japanese(2, 932),
	Western(3, 1252),
	CentralEuropean(4, 1250),
	Arabic(5, 1256),
	Baltic(6, 1257),
	Cyrillic(7, 1251),
	Greek(8, 1253),
	Hebrew(9, 1255),
	Thai(10, 874),
	Turkish(11, 1254),
	Vietnamese(12, 1258),
	ChineseSimplified(13, 936),
	ChineseTraditional(14, 950),
	;

	public final int _index;
	public final int _codePage;
	public static final  String UTF8_CHARSET = "UTF-8";

	CharacterSet(int index, int codePage) {
		_index = index;
		_codePage = codePage;
	}

	/**
	 * Linear scan of values(); for example, 1252 gives Western and an unknown 65001 also gives
	 * Western.
	 */
	public static CharacterSet fromCodePage(int codePage) {
		for (CharacterSet charSet : values()) {
			if (charSet.toCodePage() == codePage) {
				return charSet;
			}
		}

		return CharacterSet.Western;
	}

	/**
	 * Indices 0 to 14 match one constant each; anything else, such as -1, gives Western.
	 */
	public static CharacterSet fromIndex(int i) {
		for (CharacterSet charSet : values()) {
			if (charSet.toIndex() == i) {
				return charSet;
			}
		}

		return CharacterSet.Western;
	}

	public int toCodePage() {
		return _codePage;
	}
	
	@Deprecated
	public String toICONVDefaultCharSetString() {
		// For example, Japanese yields "CP932".
		return new StringBuilder()
			.append("CP")
			.append(toCodePage())
			.toString();
	}

	public int toIndex() {
		return _index;
	}
	
	@Deprecated
	public String toWindowsDefaultCharSetString() {
		// For example, Greek yields "Windows-1253".
		return new StringBuilder()
			.append("Windows-")
			.append(toCodePage())
			.toString();
	}
}
