// Stand-in for the Bukkit API, not the real one: only what the plugin calls, written from its calls.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.List;

/**
 * A player's 36 main slots.
 */
public class Inventory {
    private final ItemStack[] slots = new ItemStack[36];

    /** The first empty slot, or -1 when all are taken. */
    public int firstEmpty() {
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] == null) {
                return i;
            }
        }
        return -1;
    }

    /** Puts each item in the first empty slot; an item with no slot left is lost. */
    public void addItem(ItemStack... items) {
        for (ItemStack item : items) {
            int slot = firstEmpty();
            if (slot >= 0) {
                slots[slot] = item;
            }
        }
    }

    /** The items held, in slot order. */
    @Override
    public String toString() {
        List<ItemStack> held = new ArrayList<ItemStack>();
        for (ItemStack item : slots) {
            if (item != null) {
                held.add(item);
            }
        }
        return held.toString();
    }
}
