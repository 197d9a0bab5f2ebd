package cn.com.lorlelin.mobile.view;

/**
 * Marks a view tag whose popover belongs inside that tag's own window (a dialog): PopoverManager
 * then shows a ContentPopover, which places itself in the tag's content view.
 */
public interface CustomPopoverTag {
}
