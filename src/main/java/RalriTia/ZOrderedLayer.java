/*
 * Layers order by ascending zOrder through compareTo; subclasses supply draw.
 */
package RalriTia;

abstract class ZOrderedLayer implements Comparable
{
	int zOrder;

	ZOrderedLayer()
	{
		// Unset layers sort after any lower explicit zOrder.
		zOrder = 65535;
	}

	public void setZOrder(int zOrder)
	{
		this.zOrder = zOrder;
	}

	public int compareTo(Object a)
	{
		int i = ((ZOrderedLayer) a).zOrder;
		if (zOrder < i)
			return -1;
		else if (zOrder > i)
			return 1;
		else
			return 0;
	}

	// Abstract methods
	abstract void draw(DrawArea a);
}
