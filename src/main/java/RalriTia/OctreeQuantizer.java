package RalriTia;

//
// Internal class - This class should not be used by end users
//
class OctreeQuantizer extends DrawArea.Quantizer {

    //
    // Process a color. This updates the color statistions in the octree. The palette will be
    // generated after all the colors are processed using getPalette().
    //
    void addColor(int rgb) {
        // Repeated colors skip the tree walk and go straight into the leaf found last time.
        if ((rgb == lastColor) && (lastNode != null)) {
            //
            // Same color as last time - add it to the cached leaf node.
            //
            lastNode.redSum += (rgb >> 16) & 0xff;
            lastNode.greenSum += (rgb >> 8) & 0xff;
            lastNode.blueSum += rgb & 0xff;
            ++lastNode.count;
            return;
        }

        //
        // Start at the root
        //
        int level = 0;
        OctreeNode node = levels[0];
        OctreeNode[] children;

        //
        // Drill down to the leaf node
        //
        while ((children = node.children) != null) {
            // Takes bit (7 - level) of each channel; the next two lines fold them into a 3-bit
            // index with red highest. For example 0xFF0000 at level 0 gives 4.
            int childIndex = (rgb >> (7 - level)) & 0x00010101;
            childIndex |= childIndex >> 7;
            childIndex = (childIndex | (childIndex >> 14)) & 7;
            OctreeNode child = children[childIndex];
            if (child == null) {
                child = newNode(level + 1);
                children[childIndex] = child;
            }
            node = child;
            ++level;
        }

        // Add to the leaf node
        node.redSum += (rgb >> 16) & 0xff;
        node.greenSum += (rgb >> 8) & 0xff;
        node.blueSum += rgb & 0xff;
        ++node.count;

        //
        // If there are too many leaves, reduce the deepest reducible nodes
        //
        if (leafCount > maxColors) {
            // Reduction takes the most recently added reducible node at the deepest non-empty
            // level and drops its leaf count, so it counts as one leaf.
            while (leafCount > maxColors) {
                while ((node = levels[maxDepth]) == null)
                    --maxDepth;
                leafCount -= node.leafCount();
                levels[maxDepth] = node.nextInLevel;
            }

            //
            // Since the palette will change, we need to clear the cache.
            //
            lastNode = null;
            return;
        }

        //
        // Cache the result so that if we get the same color again, we can just use the previous
        // result.
        //
        lastColor = rgb;
        lastNode = node;
    }

    //
    // Get the color palette. The palette is an array of RGB values in the 24-bit 0x00RRGGBB form
    // (RR, GG and BB in the range of 0 to 255).
    //
    public int[] getPalette() {
        // The palette is built once; colors added later are not reflected.
        if (palette == null) {
            palette = new int[256];
            // Leaves are numbered depth-first from paletteBase, in the same order paletteIndex
            // returns.
            fillPalette(levels[0], paletteBase);
        }
        return palette;
    }

    //
    // Get a palette index for an RGB color in the 24-bit 0x00RRGGBB form (RR, GG and BB in the
    // range of 0 to 255). This method should only be called after all the colors have been added
    // by addColor.
    //
    public int paletteIndex(int rgb) {
        if (rgb == cachedColor)
            return cachedIndex;

        //
        // Start at the root
        //
        int level = 0;
        OctreeNode node = levels[0];
        OctreeNode[] children;

        //
        // Drill down to the best matched node
        //
        while ((children = node.children) != null) {
            int childIndex = (rgb >> (7 - level)) & 0x00010101;
            childIndex |= childIndex >> 7;
            childIndex = (childIndex | (childIndex >> 14)) & 7;
            OctreeNode child = children[childIndex];
            // The color's branch was never added, so the nearest leaf under this node is searched
            // by squared RGB distance.
            if (child == null) {
                //
                // No exact match. Need to find nearest match for the remaining node
                //
                bestDist = 256 * 256 * 4;
                node = findNearest(node, (rgb >> 16) & 0xff, (rgb >> 8) & 0xff, rgb & 0xff, node);
                break;
            }
            node = child;
            ++level;
        }

        //
        // Cache the result so the next time when we cross the same node, we can use the previous
        // result.
        //
        cachedColor = rgb;
        cachedIndex = node.paletteIndex;

        return cachedIndex;
    }

    //
    // Get a palette index for an RGB color in the 0xRR, 0xGG, 0xBB form (RR, GG and BB in the
    // range of 0 to 255). This method should only be called after all the colors have been added
    // by addColor.
    //
    public int paletteIndexRgb(int r, int g, int b) {
        return paletteIndex((r << 16) | (g << 8) | b);
    }

    //
    // Get the number of elements in the palette
    //
    public int paletteSize() {
        // This counts the current leaves, which may be more than the palette entries if
        // fillPalette ran earlier.
        return paletteBase + leafCount;
    }

    //
    // Constructor. Creates the root node; the first paletteBase entries of the color table are
    // reserved.
    //
    OctreeQuantizer(int colors, int paletteBase) {
        // Capped at 256 so palette indices fit in the 256-entry palette array.
        maxColors = Math.min(colors, 256);
        this.paletteBase = paletteBase;

        // Allocate the root node
        newNode(0);
    }

    //
    // Allocate a node
    //
    private OctreeNode newNode(int level) {
        // Nodes deeper than maxDepth are leaves; since reduction lowers maxDepth, new nodes below
        // a reduced level become leaves at once.
        boolean isLeaf = level > maxDepth;
        OctreeNode n = new OctreeNode(isLeaf);

        if (isLeaf)
            ++leafCount;
        else {
            // Add the node to the reducible list
            n.nextInLevel = levels[level];
            levels[level] = n;
        }
        return n;
    }

    private int fillPalette(OctreeNode node, int index) {
        OctreeNode[] children;
        if ((children = node.children) != null) {
            for (int i = 0; i < 8; ++i) {
                OctreeNode child = children[i];
                if (child != null)
                    index = fillPalette(child, index);
            }
        } else {
            palette[index] = node.averageColor();
            node.paletteIndex = index;
            ++index;
        }
        return index;
    }

    //
    // This is the recursive step in the nearest match search logic.
    //
    private OctreeNode findNearest(OctreeNode node, int r, int g, int b, OctreeNode nearest) {
        for (int i = 0; i < 8; ++i) {
            OctreeNode child = node.children[i];
            if (child == null)
                continue;

            if (child.children != null) {
                // Not reached leaf node
                nearest = findNearest(child, r, g, b, nearest);
            } else {
                // Leaf node
                int color = child.averageColor();
                // averageColor holds no alpha bits here, so the red channel needs no mask.
                int redDiff = r - (color >> 16);
                int greenDiff = g - ((color >> 8) & 0xff);
                int blueDiff = b - (color & 0xff);
                int dist = redDiff * redDiff + greenDiff * greenDiff + blueDiff * blueDiff;
                if (dist < bestDist) {
                    bestDist = dist;
                    nearest = child;
                }
            }
        }
        return nearest;
    }

    //
    // The maximum depth for the octree
    //
    private int maxDepth = 7;

    //
    // The number of leaves in the octree
    //
    private int leafCount;

    //
    // The maximum number of colors in the tree
    //
    private int maxColors;

    //
    // For each depth, a linked list of the reducible nodes at that depth.
    //
    private OctreeNode[] levels = new OctreeNode[8];

    //
    // The generated palette
    //
    private int[] palette;

    //
    // The number of colors to reserve in the palette
    //
    private int paletteBase;

    //
    // A cache for the paletteIndex method
    //
    private int cachedColor = -1;

    private int cachedIndex = 0;

    private int lastColor = -1;

    private OctreeNode lastNode = null;

    //
    // Variables for the best match search
    //
    private int bestDist;
}
