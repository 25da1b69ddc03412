// Stand-in for Minecraft 1.21.1 (class_265 = VoxelShape): a box, only returned from outline-shape methods.
package net.minecraft;

public class class_265 {
    final double minX, minY, minZ, maxX, maxY, maxZ;

    class_265(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        this.minX = minX;
        this.minY = minY;
        this.minZ = minZ;
        this.maxX = maxX;
        this.maxY = maxY;
        this.maxZ = maxZ;
    }
}
