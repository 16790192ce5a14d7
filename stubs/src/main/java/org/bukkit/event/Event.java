// Stand-in for the Paper server/API: something that happened, handed to listeners.
package org.bukkit.event;

public abstract class Event {
}
