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
	public final void addGold(final int q)
	{
		// sanity check
		if (q >= 0)
		{
			this.gold += q;
			
			// Gold is capped at AnimationTable.maxCount; with a cap of 999, holding 990 and adding
			// 20 leaves 999. Negative amounts are ignored.
			if (this.gold > AnimationTable.maxCount)
			{
				this.gold = AnimationTable.maxCount;
			}
		}			
	}
	
	/**
	 * Spend gold in inventory.
	 */
	public final void spendGold(final int q)
	{
		// sanity check
		if (q >= 0)
		{
			this.gold -= q;					
		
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
	public final boolean addItem(int d, int q)
	{
		// sanity check
		if ((q > 0))
		{
			int[]  s = null;        
			Skill  w = null;
			
			// first verify entry exists			
			s = findEntry(d);			
			// The item definition comes through the shared string-keyed cache in loadItem.
			w = ItemLookup.findItem(d);
		
			// adjust inventory quantity
			if (s == null)
			{
				/**
				 * Entry could not be found so just add.
				 */
				this.entries.addElement(new int[]{d,q});

				// done
				return true;
			}
			else if (s != null)
			{
				/**
				 * Entry was found so adjust the quantity.  We check stack
				 * maximum; when it would be exceeded the quantity is set
				 * to the maximum.
				 */
				if ((s[1] + q) > w.maxStack)
				{			
					// item could not be added due to stack size limit
					s[1] = w.maxStack;
				
					// done
					return false;
				}
				else
				{
					// add quantity of item
					s[1] += q;
					
					// done
					return true;
				}
			}
		}
		
		
		// Reached only when q is zero or negative.
		return false;
	}
	
	/**
	 * Tries to add q number of item w to the inventory. Function returns
	 * quantity successfully added. Quantity added may not be same as
	 * trying quantity due to stack restrictions.
	 */
	public final int addItemCount(Skill w, int q)
	{
		// sanity check
		if ((q > 0))
		{
			// A new entry starts with quantity 0, so the whole request is clamped to maxStack;
			// with maxStack 99 and q 120, 99 is added and returned.
			int[]  s = null;        
				
			// first verify entry exists			
			s = findEntry(w.id);			
		
			// adjust inventory quantity
			if (s == null)
			{
				/**
				 * Entry could not be found so just add as much as we can.
				 */
				s = new int[2];
				s[0]  = w.id;
				
				this.entries.addElement(s);
				
				if ((s[1] + q) > w.maxStack)
				{			
					q = w.maxStack - s[1];
					s[1] += q;
				}
				else
				{
					s[1] += q;
				}

				// done
				return q;
			}
			else if (s != null)
			{
				/**
				 * Entry was found so check the quantity.  We check stack
				 * maximum and only add up to it.
				 */
				if ((s[1] + q) > w.maxStack)
				{			
					// item could not be added due to stack size limit
					q = w.maxStack - s[1];
					// Returns the amount actually added, which is 0 when the stack is already
					// full.
					s[1] += q;
				
					// done
					return q;
				}
				else
				{
					// add quantity of item
					s[1] += q;
					
					// done
					return q;
				}
			}
		}		
		
		return 0;
	}			
	
	/**
	 * Remove quantity of count of item from inventory.
	 */
	public final boolean removeItem(int d, int q)
	{		
		/**
		 * First verify entry exists and remove number
		 * needed in order to satisfy removal.
		 */
		int[] s = findEntry(d);
		
		// cache reference
		if (s != null)
		{
			// After subtracting, the quantity is clamped up to the item's minQuantity, so with a
			// positive minimum the entry stays and false is returned.
			Skill w = ItemLookup.findItem(s[0]); 
			
			// subtract from quantity
			s[1] -= q;
													
			// clamp to the item's minimum quantity
			if (s[1] < w.minQuantity)
			{
				s[1] = w.minQuantity;
			}
		
			// remove from inventory
			if (s[1] <= 0)
			{
				// The entry is dropped once its quantity reaches zero. True means removed; false
				// is returned even when the quantity was only reduced.
				removeItem(d);
				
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
	private void removeItem(int d)
	{
		/**
		 * First verify entry exists and remove number
		 * needed in order to satisfy removal.
		 */
		int[] s = findEntry(d);		
				
		if (s != null)
		{
			// remove from inventory
			this.entries.removeElement(s);
		}
	}

	/**
	 * Find entry in inventory.
	 */
	public final int[] findEntry(int d)
	{
		int[] s = null;
		
		for (int i=0;i<this.entries.size();i++)	
		{		
			// cache reference
			s = (int[])this.entries.elementAt(i);
	
			// Entries are int[]{id, quantity}; the first matching id wins.
			if (s[0] == d)
			{
				return s;
			}			
		}
		
		return null;
	}
	
	/**
	 * Sort inventory based on type.  Entries of the given category
	 * are moved to the front of the inventory.
	 */
	public final void sortEntries(int s)
	{
		// get number of entries in inventory
		int c = this.entries.size();
	
		// create local sort copy
		Vector v = new Vector();
	
		int[] t;
		Skill w;
					
		// Collects the entries of category s in their current order.
		for (int i=0;i<c;i++)
		{
			// cache reference
			t = (int[])entries.elementAt(i);
			w = ItemLookup.findItem(t[0]);
						
			if (w.category == s)
			{
				v.addElement(t);
			}			
		}					
		
		// Each match is moved to index i, so matches keep their relative order and the rest
		// follow; [A,x,B] with A and B matching becomes [A,B,x].
		for (int i=0;i<v.size();i++)
		{
			this.entries.removeElement(v.elementAt(i));
			this.entries.insertElementAt(v.elementAt(i),i);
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
	public final Skill loadItem(String s) 
	{										
		/**
		 * First we check to see if we have loaded the
		 * skill already and cached.
		 */
		if (this.cache.containsKey(s))
		{
			// Cached by the id string, so later loads return the same Skill instance.
			return (Skill)this.cache.get(s);
		}		
			
		/**
		 * Skill did not exist so we attempt to load from
		 * resource bundle.
		 */
	    int id = Integer.parseInt(s);
	
		// Key "0" never loads; a non-numeric key makes parseInt throw before this point.
		if (id != 0)		
		{
			InputStream is = null;
			DataInputStream dataInputStream = null;
			
			// Resource path is /text/<id>.
			if ((is = getClass().getResourceAsStream(new StringBuffer("/text/").append(s).toString())) == null)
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
				
				String d = String.valueOf(dataInputStream.readInt());
				String n = dataInputStream.readUTF();
				int q    = dataInputStream.readInt();
				String t = dataInputStream.readUTF();
					
				byte c = dataInputStream.readByte();
				
				int e = dataInputStream.readInt();
				
				byte r = dataInputStream.readByte();
				
				short hp = dataInputStream.readShort();
				short mp = dataInputStream.readShort();
				
				short a  = dataInputStream.readShort();
				short d1 = dataInputStream.readShort();
				short m  = dataInputStream.readShort();
				short m1  = dataInputStream.readShort();
				
				short ag  = dataInputStream.readShort();
				short l  = dataInputStream.readShort();
				short e1  = dataInputStream.readShort();
				short c1  = dataInputStream.readShort();
				short ca  = dataInputStream.readShort();
				short s1  = dataInputStream.readShort();
				short dr  = dataInputStream.readShort();
				
				byte t2 = dataInputStream.readByte();
				boolean visibility  = dataInputStream.readBoolean();
				byte t1 = dataInputStream.readByte();
				int gold = dataInputStream.readInt();
				byte t3 = dataInputStream.readByte();
				boolean destroy =  dataInputStream.readBoolean();
				byte element =  dataInputStream.readByte();

				// create skill
				int[] skills = null;
				
				// Counts are signed bytes; zero or negative leaves the array null.
				byte count = dataInputStream.readByte();
				
				if (count > 0)
				{	
					skills = new int[count];
					for (int i=0;i < skills.length;i++)
					{
						skills[i] = dataInputStream.readInt();
					}
				}
				
				count = dataInputStream.readByte();
				
				int[] spell = null;
				byte[] spellChance = null;
				
				if (count > 0)
				{	
					spell = new int[count];
					spellChance = new byte[count];
					
					for (int i=0;i < spell.length;i++)
					{
						spell[i] 		= dataInputStream.readInt();
						spellChance[i] 	= dataInputStream.readByte();
					}
				}
				
				count = dataInputStream.readByte();
				
				int[] spell1 = null;
				byte[] spellChance1 = null;
				
				if (count > 0)
				{	
					spell1 = new int[count];
					spellChance1 = new byte[count];
					
					for (int i=0;i < spell1.length;i++)
					{
						spell1[i] 		= dataInputStream.readInt();
						spellChance1[i] 	= dataInputStream.readByte();
					}
				}	
			
				// The id passed in is the one stored in the file, not the cache key s.
				Skill w  = new Skill(Integer.parseInt(d), n, q, t, c, e, r, hp, mp, a, d1, m,
									 m1, ag, l, e1, c1, ca, s1, dr, t2, visibility, t1, 
									 gold, t3, destroy, element, skills, spell, spellChance, spell1, spellChance1);
								
				// store in cache	
				this.cache.put(s, w);

				return w;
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
