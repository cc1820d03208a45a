package current;

import java.util.Vector;

/////////////////////////////////////////////////////////////////////////
public final class Squad 
{	
	public Vector members;
	public Vector active;
	
	// member id reference
	private int idBase = 1001000;
	
	/**
	 * Constructor  
	 */
	public Squad()
	{
		this.members     			= new Vector();		
		active = new Vector();		
	}
		
	/**
	 * First lookup the actor.
	 */
	public final Actor findMember(int id)
	{		
		// cache
		Actor c = null;
		
		// we use this to identify object
		int ref = id;
		
		if (members.size() <= 0)
		{
			return null;	
		}
		
		for (int i=0;i<members.size();i++)
		{
			// cache
			c = (Actor)members.elementAt(i);
			
			if (c.getId() == ref)
			{
				return c;
			}							
		}
		
		return null;
	}	
	
	/**
	 * Add actor to active party.
	 */	
	public final void activate(int memberId)
	{
		// The active party holds at most three; further activations are ignored.
		if (active.size() == 3)
		{
			return;
		}
		
		Actor c = null;
			
		for (int i=0;i<members.size();i++)
		{
			// cache actor
			c = (Actor)members.elementAt(i);
						
			if (c.getId() == memberId)
			{
				// Skips members already active, so repeat calls do not duplicate them.
				if (containsId(active, memberId) == false)
				{
					c.setActive(true);
					active.addElement(c);
				}
			}
		}
	}	
	
	public static boolean containsId(final Vector v, int memberId)
	{
		for (int i=0;i<v.size();i++)
		{
			// cache actor
			Actor c = (Actor)v.elementAt(i);
			
			if (c.getId() == memberId)
			{
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Turn actor activate flag to false and remove the actor from the
	 * active party.
	 */	
	public final void deactivate(int memberId)
	{
		if (active.size() == 0)
		{
			return;
		}

		// we use this to identify object
		int ref;
		
		Actor c;
		 
		// Walks backwards so removing an element does not skip the next one.
		for (int i=active.size()-1;i>=0;i--)
		{
			c = (Actor)active.elementAt(i);
			
			ref = c.getId();			
			
			if (ref == memberId)
			{
				c.setActive(false);
				active.removeElementAt(i);									
			}
		}
	}	
		
	/**
	 * Rebuilds the active party from the members whose active flag is set.
	 */
	public final void refreshActive()
	{
		// reset
        active.removeAllElements();		
		
		// cache
		Actor m;   
		
		// Active order follows roster order, not activation order.
		for (int k=0;k<members.size();k++)
		{
			// cache				
			m = (Actor)members.elementAt(k);
							
			// party options - actors
			if (m.isActive())
			{
				active.addElement(m);																		
			}
		}
	}	
	
	/**
	 * Recruits member to the party. Before recruiting, we need to check the party limit.
	 */	
	public final void recruit(int s)
	{		
		// add base ID offset for actors
		int memberId = idBase + s;
		
		// first check to see if the member already exists
		if (containsId(members, memberId) == true)
		{
			// Member ids are offset by idBase, so s = 5 gives 1001005; recruiting an existing
			// member does nothing.
			return;
		}
		
		// check recruit limit
		if (members.size() == 8)
		{
			// The roster is capped at eight members.
			return;
		}
		
		// setup party member
		Actor c = new MemberFactory().create(memberId);	
		
		// The factory may return null, in which case nothing is added.
		if (c != null)
		{
			members.addElement(c);												
		}	
	}				
	
	/**
	 * A member joins: recruited by the small number that recruit takes, then put in the active
	 * party if it has room.
	 */	
	public final void addMember(int s)
	{
		recruit(s);
		activate(idBase + s);
	}
	
	/**
	 * A member leaves the active party and the roster; s is the small number, as for recruit.
	 */	
	public final void removeMember(int s)
	{
		deactivate(idBase + s);
		members.removeElement(findMember(idBase + s));
	}
}
