package util;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * A map that keeps its keys in insertion order.
 */
public class OrderedMap extends LinkedHashMap<Object, Object>
{
	/** The keys in insertion order (a copy). */
	public ArrayList keys()
	{
		// Changing the returned list does not change the map.
		return new ArrayList<Object>(keySet());
	}

	public int getCount()
	{
		return size();
	}
}
