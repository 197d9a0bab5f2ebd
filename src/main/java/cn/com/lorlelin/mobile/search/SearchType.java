/*
 * Tags where a search came from; NO_RECENT keeps it out of recent history.
 */
package cn.com.lorlelin.mobile.search;

public enum SearchType {
	TEXT("TEXT"), VOICE("VOICE"), NO_RECENT("NO_RECENT");

	private String code;
	
	public String getCode() {
		return code;
	}
	
	private SearchType(String code) {
		this.code = code;
	}
}
