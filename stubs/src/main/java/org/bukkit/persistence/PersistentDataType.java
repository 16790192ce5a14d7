// Stand-in for the Paper server/API: the kinds of value an item's data can hold.
package org.bukkit.persistence;

/** A kind of stored value; {@code C} is the type that plug-ins read and write. */
public final class PersistentDataType<P, C> {

    public static final PersistentDataType<String, String>   STRING  = new PersistentDataType<>(String.class);
    public static final PersistentDataType<Integer, Integer> INTEGER = new PersistentDataType<>(Integer.class);

    private final Class<C> complexType;

    private PersistentDataType(Class<C> complexType) { this.complexType = complexType; }

    public Class<C> getComplexType() { return complexType; }
}
