/*
 * Checks that StringUtil.resizeImageUrl rewrites only the size segment of an image URL.
 */
package cn.com.lorlelin.mobile.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StringUtilTest {

	/** Every product image goes through this: the size segment (third path segment) is replaced. */
	@Test
	public void resizeImageUrlReplacesTheSizeSegment() {
		assertEquals("http://localhost:8080/img/p/200x100/12.png",
				StringUtil.resizeImageUrl("http://localhost:8080/img/p/359x359/12.png", 200, 100));
		// Only that segment changes: the path after it, here a/b.png, and the https scheme are
		// kept.
		assertEquals("https://h/img/p/50x50/a/b.png",
				StringUtil.resizeImageUrl("https://h/img/p/1x1/a/b.png", 50, 50));
	}
}
