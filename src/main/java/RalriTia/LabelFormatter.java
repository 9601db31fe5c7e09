package RalriTia;

/**
 * A callback interface for the application to format a label for a given value.
 */
interface LabelFormatter
{
    	/**
	 * Format a label to represent a value (typically a tick label or axis label). 
	 * @param label Auto-generated label to represent the item.
	 * @param item The item that the label should represent. 
	 * @return The formatted label.
	 */
	String format(String label, Object item);
}
