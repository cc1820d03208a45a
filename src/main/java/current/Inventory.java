package current;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import unnamed.AnimationTable;

/////////////////////////////////////////////////////////////////////////
public final class Inventory 
{
	// local cache for all loaded text resources
	public Hashtable     cache;
	
	private Vector       entries;
	private int          gold;

	
	/**
	 * Constructor
	 */
	public Inventory()
	{				
		cache      = new Hashtable();
		this.entries   = new Vector();
		this.gold      = 0;
	}		
	
	public final int getGold()
	{
		return gold;
	}
	
	public final void setGold(int gold)
	{
		this.gold = gold;
	}
	
	/**
	 * Add gold to inventory.
	 */
	public final void addGold(final int amount)
	{
		// sanity check
		if (amount >= 0)
		{
			this.gold += amount;
			
			// Gold is capped at AnimationTable.maxGold; with a cap of 999, holding 990 and adding
			// 20 leaves 999. Negative amounts are ignored.
			if (this.gold > AnimationTable.maxGold)
			{
				this.gold = AnimationTable.maxGold;
			}
		}			
	}
	
	/**
	 * Spend gold in inventory.
	 */
	public final void spendGold(final int amount)
	{
		// sanity check
		if (amount >= 0)
		{
			this.gold -= amount;					
		
			// Spending more than is held floors gold at zero instead of going negative.
			if (this.gold < 0)
			{
				this.gold = 0;
			}
		}
	}
	
	/**
	 * Get a reference to all the entries in inventory.
	 */
	public final Vector getEntries()
	{
		return this.entries;
	}
	
	/**
	 * Sets the entries.  Note the vector is just stored and not cloned.
	 */
	public final void setEntries(Vector entries)
	{
		this.entries = entries;
	}
	
	/**
	 * Get the number of entries in inventory.
	 */
	public final int entryCount()
	{
		return this.entries.size();
	}
	
	/**
	 * Returns true if item was added (respects stacking.)
	 */
	public final boolean addItem(int itemId, int quantity)
	{
		// sanity check
		if ((quantity > 0))
		{
			int[]  entry = null;        
			Skill  item = null;
			
			// first verify entry exists			
			entry = findEntry(itemId);			
			// The item definition comes through the shared string-keyed cache in loadItem.
			item = ItemLookup.findItem(itemId);
		
			// adjust inventory quantity
			if (entry == null)
			{
				/**
				 * Entry could not be found so just add.
				 */
				this.entries.addElement(new int[]{itemId,quantity});

				// done
				return true;
			}
			else if (entry != null)
			{
				/**
				 * Entry was found so adjust the quantity.  We check stack
				 * maximum; when it would be exceeded the quantity is set
				 * to the maximum.
				 */
				if ((entry[1] + quantity) > item.maxStack)
				{			
					// item could not be added due to stack size limit
					entry[1] = item.maxStack;
				
					// done
					return false;
				}
				else
				{
					// add quantity of item
					entry[1] += quantity;
					
					// done
					return true;
				}
			}
		}
		
		
		// Reached only when quantity is zero or negative.
		return false;
	}
	
	/**
	 * Tries to add quantity copies of item to the inventory. Function returns
	 * quantity successfully added. Quantity added may not be same as
	 * trying quantity due to stack restrictions.
	 */
	public final int addItemCount(Skill item, int quantity)
	{
		// sanity check
		if ((quantity > 0))
		{
			// A new entry starts with quantity 0, so the whole request is clamped to maxStack;
			// with maxStack 99 and quantity 120, 99 is added and returned.
			int[]  entry = null;        
				
			// first verify entry exists			
			entry = findEntry(item.id);			
		
			// adjust inventory quantity
			if (entry == null)
			{
				/**
				 * Entry could not be found so just add as much as we can.
				 */
				entry = new int[2];
				entry[0]  = item.id;
				
				this.entries.addElement(entry);
				
				if ((entry[1] + quantity) > item.maxStack)
				{			
					quantity = item.maxStack - entry[1];
					entry[1] += quantity;
				}
				else
				{
					entry[1] += quantity;
				}

				// done
				return quantity;
			}
			else if (entry != null)
			{
				/**
				 * Entry was found so check the quantity.  We check stack
				 * maximum and only add up to it.
				 */
				if ((entry[1] + quantity) > item.maxStack)
				{			
					// item could not be added due to stack size limit
					quantity = item.maxStack - entry[1];
					// Returns the amount actually added, which is 0 when the stack is already
					// full.
					entry[1] += quantity;
				
					// done
					return quantity;
				}
				else
				{
					// add quantity of item
					entry[1] += quantity;
					
					// done
					return quantity;
				}
			}
		}		
		
		return 0;
	}			
	
	/**
	 * Remove quantity of count of item from inventory.
	 */
	public final boolean removeItem(int itemId, int quantity)
	{		
		/**
		 * First verify entry exists and remove number
		 * needed in order to satisfy removal.
		 */
		int[] entry = findEntry(itemId);
		
		// cache reference
		if (entry != null)
		{
			// After subtracting, the quantity is clamped up to the item's minQuantity, so with a
			// positive minimum the entry stays and false is returned.
			Skill item = ItemLookup.findItem(entry[0]); 
			
			// subtract from quantity
			entry[1] -= quantity;
													
			// clamp to the item's minimum quantity
			if (entry[1] < item.minQuantity)
			{
				entry[1] = item.minQuantity;
			}
		
			// remove from inventory
			if (entry[1] <= 0)
			{
				// The entry is dropped once its quantity reaches zero. True means removed; false
				// is returned even when the quantity was only reduced.
				removeItem(itemId);
				
				// done
				return true;
			}
		}	
		
		return false;
	}
	
	/**
	 * Remove item from inventory. This will remove all of
	 * the item.
	 */
	private void removeItem(int itemId)
	{
		/**
		 * First verify entry exists and remove number
		 * needed in order to satisfy removal.
		 */
		int[] entry = findEntry(itemId);		
				
		if (entry != null)
		{
			// remove from inventory
			this.entries.removeElement(entry);
		}
	}

	/**
	 * Find entry in inventory.
	 */
	public final int[] findEntry(int itemId)
	{
		int[] entry = null;
		
		for (int i=0;i<this.entries.size();i++)	
		{		
			// cache reference
			entry = (int[])this.entries.elementAt(i);
	
			// Entries are int[]{id, quantity}; the first matching id wins.
			if (entry[0] == itemId)
			{
				return entry;
			}			
		}
		
		return null;
	}
	
	/**
	 * Sort inventory based on type.  Entries of the given category
	 * are moved to the front of the inventory.
	 */
	public final void sortEntries(int category)
	{
		// get number of entries in inventory
		int count = this.entries.size();
	
		// create local sort copy
		Vector matches = new Vector();
	
		int[] entry;
		Skill item;
					
		// Collects the entries of that category in their current order.
		for (int i=0;i<count;i++)
		{
			// cache reference
			entry = (int[])entries.elementAt(i);
			item = ItemLookup.findItem(entry[0]);
						
			if (item.category == category)
			{
				matches.addElement(entry);
			}			
		}					
		
		// Each match is moved to index i, so matches keep their relative order and the rest
		// follow; [A,x,B] with A and B matching becomes [A,B,x].
		for (int i=0;i<matches.size();i++)
		{
			this.entries.removeElement(matches.elementAt(i));
			this.entries.insertElementAt(matches.elementAt(i),i);
		}
	}		
	
	//////////////////////////////////////////////////////////////
	// Resource Loading Methods                                 //
	//////////////////////////////////////////////////////////////

	/**
	 * Load skill with given id.  We will try
	 * to load from cache first before hitting
	 * the resource bundle.  The operation to 
	 * find a skill is the same.
	 */	
	public final Skill loadItem(String key) 
	{										
		/**
		 * First we check to see if we have loaded the
		 * skill already and cached.
		 */
		if (this.cache.containsKey(key))
		{
			// Cached by the id string, so later loads return the same Skill instance.
			return (Skill)this.cache.get(key);
		}		
			
		/**
		 * Skill did not exist so we attempt to load from
		 * resource bundle.
		 */
	    int id = Integer.parseInt(key);
	
		// Key "0" never loads; a non-numeric key makes parseInt throw before this point.
		if (id != 0)		
		{
			InputStream is = null;
			DataInputStream dataInputStream = null;
			
			// Resource path is /text/<id>.
			if ((is = getClass().getResourceAsStream(new StringBuffer("/text/").append(key).toString())) == null)
	    	{           		
				/**
				 * File could not be located in data bundle that matched the input parameter
				 */
	    	    return null;
			}

			try 
			{
				// Fields are read in a fixed order that must match the resource layout exactly;
				// one misread shifts every later field.
				dataInputStream 	= new DataInputStream(is);
				
				String storedId = String.valueOf(dataInputStream.readInt());
				String name = dataInputStream.readUTF();
				int maxStack    = dataInputStream.readInt();
				String description = dataInputStream.readUTF();
					
				byte type = dataInputStream.readByte();
				
				int minQuantity = dataInputStream.readInt();
				
				byte category = dataInputStream.readByte();
				
				short hpDelta = dataInputStream.readShort();
				short mpDelta = dataInputStream.readShort();
				
				short attack  = dataInputStream.readShort();
				short defense = dataInputStream.readShort();
				short m  = dataInputStream.readShort();
				short m1  = dataInputStream.readShort();
				
				short ag  = dataInputStream.readShort();
				short l  = dataInputStream.readShort();
				short e1  = dataInputStream.readShort();
				short c1  = dataInputStream.readShort();
				short ca  = dataInputStream.readShort();
				short s1  = dataInputStream.readShort();
				short defenseScale  = dataInputStream.readShort();
				
				byte target = dataInputStream.readByte();
				boolean visibility  = dataInputStream.readBoolean();
				byte t1 = dataInputStream.readByte();
				int price = dataInputStream.readInt();
				byte t3 = dataInputStream.readByte();
				boolean sellable =  dataInputStream.readBoolean();
				byte element =  dataInputStream.readByte();

				// create skill
				int[] usableJobs = null;
				
				// Counts are signed bytes; zero or negative leaves the array null.
				byte count = dataInputStream.readByte();
				
				if (count > 0)
				{	
					usableJobs = new int[count];
					for (int i=0;i < usableJobs.length;i++)
					{
						usableJobs[i] = dataInputStream.readInt();
					}
				}
				
				count = dataInputStream.readByte();
				
				int[] stateIds = null;
				byte[] stateChances = null;
				
				if (count > 0)
				{	
					stateIds = new int[count];
					stateChances = new byte[count];
					
					for (int i=0;i < stateIds.length;i++)
					{
						stateIds[i] 		= dataInputStream.readInt();
						stateChances[i] 	= dataInputStream.readByte();
					}
				}
				
				count = dataInputStream.readByte();
				
				int[] removeStateIds = null;
				byte[] removeStateChances = null;
				
				if (count > 0)
				{	
					removeStateIds = new int[count];
					removeStateChances = new byte[count];
					
					for (int i=0;i < removeStateIds.length;i++)
					{
						removeStateIds[i] 		= dataInputStream.readInt();
						removeStateChances[i] 	= dataInputStream.readByte();
					}
				}	
			
				// The id passed in is the one stored in the file, not the cache key.
				Skill item  = new Skill(Integer.parseInt(storedId), name, maxStack, description, type, minQuantity, category, hpDelta, mpDelta, attack, defense, m,
									 m1, ag, l, e1, c1, ca, s1, defenseScale, target, visibility, t1, 
									 price, t3, sellable, element, usableJobs, stateIds, stateChances, removeStateIds, removeStateChances);
								
				// store in cache	
				this.cache.put(key, item);

				return item;
			}		
			catch (Exception e) 
			{
			
			}
			finally 
			{
				/**
				 * Release artifacts
				 */
				try
				{
					if (dataInputStream != null)
					{
						dataInputStream.close();
					}
				}
				catch(IOException ex)
				{
				}
			}
		}		
			
		// Null on id 0 or a read error; failures are not cached, so the load is retried next time.
		return null;
	}		
}
