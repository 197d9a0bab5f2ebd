/*
 * Plain serializable bean with no checks; any field may be null, and the adapter shows a null date
 * as blank.
 */
package cn.com.lorlelin.mobile.search;

import java.io.Serializable;
import java.util.Date;

/**
 * One entry of the recent search history: the keyword, where the search came from and when it
 * was made. The history file holds a list of these.
 */
public class RecentKeyword implements Serializable {

	/**
	 * Kept fixed so that stored lists still deserialize after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	private String keyword;
	private SearchType source;
	private Date date;

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public SearchType getSource() {
		return source;
	}

	public void setSource(SearchType source) {
		this.source = source;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}
}
