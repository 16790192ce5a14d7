// Stand-in for the Paper server/API: what a mob wears or holds.
package org.bukkit.inventory;

import java.util.EnumMap;
import java.util.Map;

public class EntityEquipment {

    private final Map<EquipmentSlot, ItemStack> items = new EnumMap<>(EquipmentSlot.class);

    public void setItem(EquipmentSlot slot, ItemStack item) { items.put(slot, item); }

    public ItemStack getItem(EquipmentSlot slot) { return items.get(slot); }
}
