/*
 * A plain holder for one tab's title and URL, both starting as empty strings rather than null,
 * with a key field alongside.
 */
package cn.com.lorlelin.mobile.home;

public class PreloadTab {
    private String title = "";
    private String url = "";
    private String key = "";

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
