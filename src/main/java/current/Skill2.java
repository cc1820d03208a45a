/*
 * Loads one skill's record from the resource /text/Skill/<id> straight into public fields, reading
 * values in the exact order they were stored. Nothing is cached, so each construction reads the
 * resource again, and a read error is printed while the fields not yet read keep their defaults.
 */
package current;

import java.io.DataInputStream;
import java.io.IOException;

/////////////////////////////////////////////////////////////////////////
public class Skill2
{
	/**
	 * Set from the constructor argument, not read from the resource.
	 */
	public int skillId;
	public String name;
	public String description;
	public int mpCost;
	public int power;
	public int castTime;
	public int range;
	public int radius;
	public int target;
	public int accuracy;
	public int priority;
	
	public int[] stateIds;
	public byte[] stateChances;
	
	public int[] removeStateIds;
	public byte[] removeStateChances;
	
	// reflection
	private static Class resourceClass;
		
	/**
	 * Skill constructor. This does NOT use caching.
	 */
	public Skill2(int skillId)
	{					
		Class type;
					
		// The Class is looked up once and cached statically, as in StateEffect.
		if ((type = Skill2.resourceClass) == null) 
		{			
			try 
			{
				type = Class.forName("current.Skill2");
			} 
			catch (ClassNotFoundException ex) 
			{
				throw new NoClassDefFoundError(ex.getMessage());
			}
			
			Skill2.resourceClass = type;  		
		}		
		
		DataInputStream dataInputStream;

		// The decimal id is appended to the path, so skill 12 reads /text/Skill/12.
		dataInputStream 	= new DataInputStream(type.getResourceAsStream(new StringBuffer("/text/Skill/").append(skillId).toString()));
				
		try 
		{						
			this.skillId = skillId;
			
			// Read order must match the stored layout: two UTF strings, six ints, six skipped
			// ints, accuracy, two skipped ints, then priority; reordering any read shifts every
			// later value.
			name = dataInputStream.readUTF();
			description = dataInputStream.readUTF();
			mpCost = dataInputStream.readInt();
			power = dataInputStream.readInt();
			castTime = dataInputStream.readInt();
			range = dataInputStream.readInt();
			radius = dataInputStream.readInt();
			target = dataInputStream.readInt();
			
			// skip unused values
			dataInputStream.readInt();
			dataInputStream.readInt();
			dataInputStream.readInt();
			dataInputStream.readInt();
			dataInputStream.readInt();	
			dataInputStream.readInt();	
			
			accuracy = dataInputStream.readInt();
			
			// skip unused values
			dataInputStream.readInt();
			dataInputStream.readInt();
			priority = dataInputStream.readInt();										
			
			// Each state list is a byte count followed by that many int id and byte chance pairs;
			// a count of 0 gives empty arrays rather than null, unlike StateEffect.
			byte count = dataInputStream.readByte();										
								
			this.stateIds = new int[count];
			this.stateChances = new byte[count];
				
			for (int i=0;i < stateIds.length;i++)
			{
				stateIds[i] 		= dataInputStream.readInt();
				stateChances[i] 	= dataInputStream.readByte();
			}					
			
			count = dataInputStream.readByte();										
			
			this.removeStateIds = new int[count];
			this.removeStateChances = new byte[count];
				
			for (int i=0;i < removeStateIds.length;i++)
			{
				removeStateIds[i] 		= dataInputStream.readInt();
				removeStateChances[i] 	= dataInputStream.readByte();
			}					

		}
		catch(Exception e) 
		{
			e.printStackTrace();
		}	
		finally 
		{
			try 
			{
				// Closing the DataInputStream also closes the resource stream it wraps.
				dataInputStream.close();
			} 
			catch (IOException ex) 
			{
			}
		}				
	}	
}
