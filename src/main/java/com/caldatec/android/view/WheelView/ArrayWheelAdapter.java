/*
 * Exposes an array to WheelView as a count and an index-to-label lookup; a null array acts as
 * empty.
 */
package com.caldatec.android.view.WheelView;

/**
 * Wheel items taken from an array; each item is shown as its toString().
 */
public class ArrayWheelAdapter<T> {

    private final T[] items;

    public ArrayWheelAdapter(T[] items) {
        this.items = items;
    }

    public int getItemsCount() {
        return items == null ? 0 : items.length;
    }

    /** The label at index, or null when the index is outside the array. */
    public String getItem(int index) {
        // A null element is also reported as null, and WheelView skips such items when measuring
        // and drawing.
        if (index < 0 || index >= getItemsCount() || items[index] == null) {
            return null;
        }
        return items[index].toString();
    }
}
