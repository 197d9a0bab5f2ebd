package cn.com.lorlelin.mobile.category.model;

/**
 * Display mode for search results; getValue gives its numeric code.
 */
public enum ViewType {
	/**
	 * 1: 리스트 뷰 타입 <br/>
	 * ListView Type
	 */
	ListView(1),
	/**
	 * 2: 갤러리 뷰 타입 <br/>
	 * Gallery View Type
	 */
	Gallery(2);

	private int value;

	private ViewType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

}
