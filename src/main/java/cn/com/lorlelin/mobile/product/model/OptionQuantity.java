/*
 * Lets selected options and add-on options be read alike by index and count.
 */
package cn.com.lorlelin.mobile.product.model;

public interface OptionQuantity {
    int getIndex();
    int getCount();
}
