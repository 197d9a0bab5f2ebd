package skt.tmall.mobile.hybrid.components.impl;

/**
 * One item of a popover's list in HBPopoverData.
 */
public class HBPopoverItemData {
}
