package current;

/////////////////////////////////////////////////////////////////////////
/**
 * Use this class to find an arbitrary skill by
 * id.  Each skill will be loaded once and then cached.
 */
public final class ItemLookup 
{		
	//////////////////////////////////////////////////////////////
	// Lookup Method                                            //
	//////////////////////////////////////////////////////////////
	public static Skill findItem(final int id)
	{	
		// Needs RPGMIDlet.instance.inventory to be set; ids go through the string-keyed cache of
		// Inventory.loadItem.
		return RPGMIDlet.instance.inventory.loadItem(String.valueOf(id));
	}
}
