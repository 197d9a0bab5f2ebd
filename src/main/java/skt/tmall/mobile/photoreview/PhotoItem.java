/*
 * Holds one gallery image's file path and string id; only the path has a getter.
 */
package skt.tmall.mobile.photoreview;

public class PhotoItem {
	private String id;
    private String path;
	private boolean selected = false;
  
    public PhotoItem() {
    }

    public PhotoItem(String path, String id) {
    	this.path = path;
    	this.id = id;
    }
    
    public String getPath() {
    	return path;
    }
  
}
