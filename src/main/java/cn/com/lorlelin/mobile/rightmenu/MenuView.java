/*
 * Plain state holder: openingRate is the 0 to 1 position last applied by MenuSlideAnimation, while
 * open is the target of the latest slide, so the two differ mid-animation.
 */
package cn.com.lorlelin.mobile.rightmenu;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Holds a side menu and its opening state.
 */
public class MenuView extends FrameLayout {
    float openingRate = 0;
    boolean open = false;

    public MenuView(Context context) {
        super(context);
    }

    public float getOpeningRate() {
        return openingRate;
    }

    public void setOpeningRate(float openingRate) {
        this.openingRate = openingRate;
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

}
