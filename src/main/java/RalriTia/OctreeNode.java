package RalriTia;

//
// A node of the colour octree of OctreeQuantizer. A leaf sums the colours that fall in it; an
// inner node has up to 8 children.
//
class OctreeNode
{
    int redSum;
    int greenSum;
    int blueSum;
    int count;
    int paletteIndex;

    // The children (null for a leaf).
    OctreeNode[] children;

    // The next reducible node on the same level.
    OctreeNode nextInLevel;

    OctreeNode(boolean leaf)
    {
        // A null children array is what marks a leaf.
        if (!leaf)
            children = new OctreeNode[8];
    }

    //
    // The average colour of the node, as 0x00RRGGBB.
    //
    int averageColor()
    {
        if (count == 0)
            return 0;
        // The average uses integer division, which truncates: a red sum of 511 over 2 pixels gives
        // 255.
        return ((redSum / count) << 16) | ((greenSum / count) << 8) | (blueSum / count);
    }

    //
    // Merge the children (all leaves) into this node, which becomes a leaf. Returns the number of
    // leaves removed (the children less the one leaf this node becomes).
    //
    int leafCount()
    {
        // A leaf has nothing to merge and removes no leaves.
        if (children == null)
            return 0;
        int n = 0;
        for (int i = 0; i < 8; ++i)
        {
            OctreeNode child = children[i];
            if (child == null)
                continue;
            redSum += child.redSum;
            greenSum += child.greenSum;
            blueSum += child.blueSum;
            count += child.count;
            ++n;
        }
        // Dropping the array turns this node into a leaf.
        children = null;
        // Example: 3 children merge into one leaf, which removes 2. A node whose children are all
        // null returns -1.
        return n - 1;
    }
}
