package current;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import unnamed.Actor2;
import unnamed.Battle;
import unnamed.HitResolver;
import unnamed.Rng;

/////////////////////////////////////////////////////////////////////////
/**
 * The state effect is the element containing status information related
 * to a battle character.
 * 
 * FLOW - 
 * Add states associated with chances are rolled for.  The state remove
 * are also rolled for.
 */
public class StateEffect
{
	// runtime properties
	public  int      startTime;

		
	// resource properties	
	private int      stateId;
	/**
	 * getPower takes power only from a state with this flag set.
	 */
	public  boolean  active; 
	public  int    	 power; 
	private boolean  stun; 
	private boolean  silence;
	private int      kind;
	public  int 	 duration; 
	/**
	 * The percent chance, at each check in expire once the duration has passed, that the state
	 * wears off.
	 */
	public  int 	 chance; 
	public  int 	 modifierA;
	public  int 	 modifierB;
	private boolean  confusion; 
	
	private int	     hpRate;
	private int 	 mpRate;
	private int 	 attackRate;
	private int 	 defenseRate; 
	private int 	 magicRate; 
	private int 	 magicDefenseRate;
	private int      agilityRate;
	private int      luckRate;
	private int      evadeRate;
	private int      critRate;
	private int      accuracyRate;
	private int      speedRate;
	private int  	 dropRate;
	
	private int[]    addStates;
	private byte[]   addChances;
	
	private int[]    removeStates;
	private byte[]   removeChances;   	   	
	
	// reflection
	private static Class resourceClass;

		
	/**
	 * Private constructor. State effects are created through applyStates.
	 */
	private StateEffect(int id, int time)
	{
		Class type;
					
		// The Class is looked up once and kept in a static field for later constructions.
		if ((type = StateEffect.resourceClass) == null) 
		{			
			try 
			{
				type = Class.forName("current.StateEffect");
			} 
			catch (ClassNotFoundException ex) 
			{
				throw new NoClassDefFoundError(ex.getMessage());
			}
			
			StateEffect.resourceClass = type;  		
		}		
		
		// Resource path is /text/State/<id>; startTime records the battle time at which the state
		// was applied.
		DataInputStream dataInputStream = new DataInputStream(type.getResourceAsStream(new StringBuffer("/text/State/").append(id).toString()));

		// Record layout: UTF name, a boolean, byte power, three booleans, five bytes, a boolean,
		// thirteen signed shorts of rates, then the add list and the remove list. Each field is
		// read even when unused so that the lists that follow line up.
		try 
		{
			// load properties
			startTime		= time;
			stateId			= id;
			
			// The name is read only to move past it.
			String name = dataInputStream.readUTF(); // name
			active = dataInputStream.readBoolean(); // execute
			// Byte fields are signed, so power, duration, chance and the modifiers range from -128
			// to 127.
			power = dataInputStream.readByte(); // power  

			// general status
			stun = dataInputStream.readBoolean(); 
			silence = dataInputStream.readBoolean(); 
			// onlyBattle is read only to keep the stream aligned.
			boolean onlyBattle = dataInputStream.readBoolean(); 
			// kind is the value that hasKind matches.
			kind 	= dataInputStream.readByte(); 
			// Counted in the units of Battle.current.time, from startTime.
			duration 	= dataInputStream.readByte(); 
			chance = dataInputStream.readByte(); 
			modifierA = dataInputStream.readByte(); 
			modifierB = dataInputStream.readByte();
			confusion = dataInputStream.readBoolean();
			
			// rate modifiers
			hpRate = dataInputStream.readShort();
			// Rates are percents: 100 leaves a stat as it is, 50 halves it and 200 doubles it.
			mpRate = dataInputStream.readShort();
			attackRate = dataInputStream.readShort();
			defenseRate = dataInputStream.readShort();
			magicRate = dataInputStream.readShort();
			magicDefenseRate = dataInputStream.readShort();
			agilityRate = dataInputStream.readShort();
			luckRate = dataInputStream.readShort();
			evadeRate = dataInputStream.readShort();
			critRate = dataInputStream.readShort();
			accuracyRate = dataInputStream.readShort();
			speedRate = dataInputStream.readShort();
			dropRate = dataInputStream.readShort();
						
			// add states
			byte count = dataInputStream.readByte();
									
			// Zero or negative counts leave the add lists null, which applyStates treats as
			// nothing to add.
			if (count > 0)
			{	
				addStates = new int[count];
				addChances = new byte[count];
				
				for (int i=0;i < addStates.length;i++)
				{
					// addChances[i] is the percent chance for addStates[i]. applyStates rolls each
					// one separately.
					addStates[i] 		= dataInputStream.readInt();
					addChances[i] 		= dataInputStream.readByte();
				}
			}				
												
			// remove states
			count = dataInputStream.readByte();
									
			if (count > 0)
			{	
				removeStates = new int[count];
				removeChances = new byte[count];
				
				for (int i=0;i < removeStates.length;i++)
				{
					removeStates[i] 		= dataInputStream.readInt();
					removeChances[i] 		= dataInputStream.readByte();
				}
			}				
		}
		catch(IOException ex) 
		{
			
		}	
		finally 
		{
			try 
			{
				dataInputStream.close();
			} 
			catch (IOException ex) 
			{
			}
		}			
	}		
	
	//////////////////////////////////////////////////////////////
	// Processing Methods                                       //
	//////////////////////////////////////////////////////////////		
	/**
	 * Returns true if any one effect has stun flag active.
	 */	
	public static boolean hasStun(final Vector states)
	{	
		if ((states == null) || (states.size() <= 0))
		{
			return false;
		}
		
		StateEffect effect;
		
		// Every element must be a StateEffect. Any other element throws ClassCastException.
		for (int i=0;i<states.size();i++)
		{
			// cache
			effect = (StateEffect)states.elementAt(i);	
			
			if (effect.stun)
			{
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Returns true if any one effect has silence flag active.
	 */	
	public static boolean hasSilence(final Vector states)
	{	
		if ((states == null) || (states.size() <= 0))
		{
			return false;
		}
		
		StateEffect effect;
		
		for (int i=0;i<states.size();i++)
		{
			// cache
			effect = (StateEffect)states.elementAt(i);	
			
			if (effect.silence)
			{
				return true;
			}
		}
		
		return false;
	}	
	
	/**
	 * Returns 0 for a null or empty list, and when no state is active.
	 */
	public static int getPower(final Vector states)
	{	
		if ((states == null) || (states.size() <= 0))
		{
			return 0;
		}
		
		StateEffect effect;
		
		for (int i=0;i<states.size();i++)
		{
			// cache
			effect = (StateEffect)states.elementAt(i);	
			
			// active
			if (effect.active)
			{
				// Only the power of the first active effect counts; later ones are ignored.
				return effect.power;
			}
		}
		
		return 0;
	}	
	
	/**
	 * Called with the current battle time. Each state whose duration has passed gets one wear-off
	 * roll per call. Example: applied at time 4 with duration 3, it first rolls at time 7, then at
	 * every later call until it wears off.
	 */
	public static void expire(final Vector states, int time)
	{	
		// sanity check
		if ((states == null) || (states.size() <= 0))
		{
			return;
		}
		
		StateEffect effect;
		// rolled chance
		int roll;
				
		// The list can shrink inside the loop, so its size is read on each pass.
		for (int i=0;i<states.size();i++)
		{
			// cache
			effect = (StateEffect)states.elementAt(i);	
			
			// process status timers at beginning of new turn
			if ((time - effect.startTime) >= effect.duration)
			{
				// we have a chance at having this wear off
				roll = ((Rng.random.nextInt() >>> 16) % 100) + 1;
				
				// roll is 1 to 100, so a chance of 30 gives a 30% wear-off per check once duration
				// has elapsed; a chance of 0 or less never wears off.
				if (roll <= effect.chance)
				{
					// remove from state list; the next state moves into this slot
					states.removeElementAt(i--);
				}										
			}
		}
	}		
	
	/**
	 * Returns true if any one effect is of the given kind.
	 */	
	public static boolean hasKind(final Vector states, int kind)
	{			
		if ((states == null) || (states.size() <= 0))
		{
			return false;
		}
		
		StateEffect effect;
		
		for (int i=0;i<states.size();i++)
		{
			// cache
			effect = (StateEffect)states.elementAt(i);
			
			if (effect.kind == kind)
			{
				return true;
			}
		}
		
		return false;
	}	
	
	///////////////////////////////////////////////////////////////
	// Compute Methods                                          //
	//////////////////////////////////////////////////////////////
	/**
	 * Used to combine all the state effects into cumulative stat rates,
	 * in percent.  Each rate starts at 100 and never drops below 1.
	 */
	public static int[] combinedStats(final Vector states)
	{
		// create stat container
		int[] stats = new int[13];
		
		// stat base
		int base = 100;
		
		// cache
		int   hp 				= base;
		int   mp 				= base;
		int   attack 		 	= base;
		int   defense 			= base; 
		int   magic 			= base; 
		int   magicDefense 		= base;
		int   agility   		= base;
		int   luck     			= base;
		int   evade     		= base;
		int   critical     		= base;
		int   accuracy     		= base;
		int   speed          	= base;
		int   itemDrop       	= base;
		StateEffect effect;
	
		// sanity check
		if ((states != null) && (states.size() > 0))
		{
			// A null or empty list leaves every rate at 100. Truncation compounds: rates 33 then
			// 33 give 33, then 1089/100 = 10. A negative rate is floored to 1.
			for (int i=0;i<states.size();i++)
			{
				// cache
				effect = (StateEffect)states.elementAt(i);	
				
				// Rates multiply as percentages: rates 150 then 50 give 100*150/100 = 150, then
				// 150*50/100 = 75. The floor of 1 keeps a zero rate from wiping the stat.
				hp    = Math.max((effect.hpRate * hp) / 100, 1);
				mp    = Math.max((effect.mpRate * mp) / 100, 1);
				attack    = Math.max((effect.attackRate * attack) / 100, 1);
				defense = Math.max((effect.defenseRate * defense) / 100, 1);
				magic = Math.max((effect.magicRate * magic) / 100, 1);
				magicDefense = Math.max((effect.magicDefenseRate * magicDefense) / 100, 1);
				agility = Math.max((effect.agilityRate * agility) / 100, 1);
				luck = Math.max((effect.luckRate * luck) / 100, 1);
				evade = Math.max((effect.evadeRate * evade) / 100, 1);
				critical = Math.max((effect.critRate * critical) / 100, 1);
				accuracy = Math.max((effect.accuracyRate * accuracy) / 100, 1);
				speed = Math.max((effect.speedRate * speed) / 100, 1);
				itemDrop = Math.max((effect.dropRate * itemDrop) / 100, 1);	
			}
		}
		
		// Index order is hp, mp, attack, defense, magic, magic defense, agility, luck, evade,
		// critical, accuracy, speed, item drop.
		stats[0] =    hp;
		stats[1] =    mp;
		stats[2] 		 = attack;
		stats[3] 		 = defense;
		stats[4]     = magic;
		stats[5]      = magicDefense;
		stats[6]     = agility;
		stats[7]     = luck;
		stats[8]     = evade;
		stats[9]     = critical;
		stats[10]    = accuracy;
		stats[11]     = speed;
		stats[12]    = itemDrop;		  		
		
		return stats;		
	}		
	
	/**
	 * Removes and adds state effects on a target, each rolled against
	 * its chance when one is given.
	 */
	public static void applyStates(final Actor2 target, 
								   final int[] removeIds, final byte[] removeChances,
								   final int[] addIds, final byte[] addChances)
	{
		// key running time
		int time = Battle.current.time;
		
		// size
		int count, size;
		
		// temp
		StateEffect state;
		
		// flags
		boolean add;
		
		// Removals run before additions, so one call can swap one state for another.
		if (removeIds != null)
		{
			// Each entry is rolled on its own. When removeChances is given, it must be at least as
			// long as removeIds, and likewise addChances for addIds. Since the roll is 1 to 100, a
			// chance of 100 or more always passes and 0 or less never does.
			count = removeIds.length;
			
			// size is read again for each entry because an earlier entry may have removed a state.
			for (int i=0;i<count;i++)
			{
				/**
				 * Remove states
				 */
				size = target.states.size();
			
				// No states on the target, so the removal roll is skipped.
				if (size == 0)
				{															
					continue;
				}
				
				// chance to be applied must be met unless one does not exist in which case we ignore
				if ((removeChances != null) && 
				    (((Rng.random.nextInt() >>> 16) % 100) + 1 > removeChances[i]))
				{
					// we failed the chance so do not remove
					continue;
				}
				
				// remove state from target
				for (int j=0;j<size;j++)
				{
					// cache
					state = (StateEffect)target.states.elementAt(j);	
					
					// Only the first instance with this id is removed per entry.
					if (state.stateId == removeIds[i])
					{
						// remove state from target
						target.states.removeElementAt(j);
						
						// Leaving at once is required: after the removal the later indices have
						// shifted and size is one too large.
						break;
					}
				}
			}
		}	
		
		if (addIds != null)
		{
			// Every state added in this call and in its nested calls gets the same start time.
			count = addIds.length;
			
			// The roll comes before the duplicate and immunity checks, so a state that is then
			// rejected still uses up a number from Rng.random.
			for (int i=0;i<count;i++)
			{
				/**
				 * Apply a new the states
				 */				
				// chance to be applied must be met unless one does not exist in which case we ignore
				if ((addChances != null) && 
				    (((Rng.random.nextInt() >>> 16) % 100) + 1 > addChances[i]))
				{
					// we failed the chance so do not apply state
					continue;
				}
				
				// reset
				add = true;
					
				/**
				 * Apply a new the state but first check to see if actor is 
				 * already guarded against that state.
				 */	
				size = target.states.size();
			
				// The duplicate check runs before the immunity check, so a state already present
				// never sets HitResolver.pendingCounter.
				if (size != 0)
				{								
					// check existing states
					for (int j=0;j<size;j++)
					{
						// cache
						state = (StateEffect)target.states.elementAt(j);	
						
						// A state already on the target is not stacked or refreshed.
						if (state.stateId == addIds[i])
						{
							/**
							 * State already exists on target, so it is
							 * not added again.
							 */
							add = false;						
				
							break;
						}					
					}								
				}
				
				// 2nd test
				if (add == true)
				{
					/**
					 * Check prebaked list for target if nullified state
					 */
					if (target.actor.immuneStates != null)
					{
						size = target.actor.immuneStates.length;
												
						for (int j=0;j<size;j++)
						{
							if (target.actor.immuneStates[j] == addIds[i])
							{
								// Hitting an immune state sets HitResolver.pendingCounter and adds
								// nothing.
								HitResolver.pendingCounter = true;
								
								add = false;						
								
								break;
							}
						}						
					}
				}
												
				// The new state's own remove and add lists are applied at once; the duplicate
				// check above stops a state from re-adding itself.
				if (add == true)
				{
					// create state 
					StateEffect effect = new StateEffect(addIds[i], time);		
					
					// apply new state
					target.states.addElement(effect);
					
					// recursive call so we can implement on hit removal triggers of other effects
					applyStates(target, effect.removeStates, effect.removeChances, effect.addStates, effect.addChances);
				}				
			}
		}
	}		
	
	/**
	 * True if any state on the list confuses its holder. False for a null or empty list.
	 */
	public static boolean hasConfusion(final Vector states)
	{	
		if ((states == null) || (states.size() <= 0))
		{
			return false;
		}
		
		StateEffect effect;	
				
		for (int i=0;i<states.size();i++)
		{
			// cache
			effect = (StateEffect)states.elementAt(i);	
			
			if (effect.confusion == true)
			{
				return true;
			}
		}
		
		return false;
	}	
}
