// Stand-in for the Paper server/API: walks a player's line of sight block by block.
package org.bukkit.util;

import java.util.Iterator;
import java.util.NoSuchElementException;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;

/** The blocks crossed by the ray from the player's eye, up to {@code maxDistance} blocks. */
public class BlockIterator implements Iterator<Block> {

    private static final double STEP = 0.05;

    private final Location pos;
    private final Vector   step;
    private final int      maxSteps;
    private int            steps;
    private Block          next;
    private Block          last;

    public BlockIterator(Player player, int maxDistance) {
        this.pos      = player.getEyeLocation();
        this.step     = pos.getDirection().multiply(STEP);
        this.maxSteps = (int) (maxDistance / STEP);
        this.next     = blockAt();
    }

    private Block blockAt() {
        return pos.getWorld().getBlockAt(pos.getBlockX(), pos.getBlockY(), pos.getBlockZ());
    }

    @Override
    public boolean hasNext() {
        while (next == null && steps < maxSteps) {
            pos.add(step);
            steps++;
            Block b = blockAt();
            if (!b.equals(last)) next = b;
        }
        return next != null;
    }

    @Override
    public Block next() {
        if (!hasNext()) throw new NoSuchElementException();
        last = next;
        next = null;
        return last;
    }
}
