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
		Actor member = null;
		
		if (members.size() <= 0)
		{
			return null;	
		}
		
		for (int i=0;i<members.size();i++)
		{
			// cache
			member = (Actor)members.elementAt(i);
			
			if (member.getId() == id)
			{
				return member;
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
		
		Actor member = null;
			
		for (int i=0;i<members.size();i++)
		{
			// cache actor
			member = (Actor)members.elementAt(i);
						
			if (member.getId() == memberId)
			{
				// Skips members already active, so repeat calls do not duplicate them.
				if (containsId(active, memberId) == false)
				{
					member.setActive(true);
					active.addElement(member);
				}
			}
		}
	}	
	
	public static boolean containsId(final Vector actors, int memberId)
	{
		for (int i=0;i<actors.size();i++)
		{
			// cache actor
			Actor member = (Actor)actors.elementAt(i);
			
			if (member.getId() == memberId)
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

		Actor member;
		 
		// Walks backwards so removing an element does not skip the next one.
		for (int i=active.size()-1;i>=0;i--)
		{
			member = (Actor)active.elementAt(i);
			
			if (member.getId() == memberId)
			{
				member.setActive(false);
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
		Actor member;   
		
		// Active order follows roster order, not activation order.
		for (int k=0;k<members.size();k++)
		{
			// cache				
			member = (Actor)members.elementAt(k);
							
			// party options - actors
			if (member.isActive())
			{
				active.addElement(member);																		
			}
		}
	}	
	
	/**
	 * Recruits member to the party. Before recruiting, we need to check the party limit.
	 */	
	public final void recruit(int number)
	{		
		// add base ID offset for actors
		int memberId = idBase + number;
		
		// first check to see if the member already exists
		if (containsId(members, memberId) == true)
		{
			// Member ids are offset by idBase, so number = 5 gives 1001005; recruiting an existing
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
		Actor member = new MemberFactory().create(memberId);	
		
		// The factory may return null, in which case nothing is added.
		if (member != null)
		{
			members.addElement(member);												
		}	
	}				
	
	/**
	 * A member joins: recruited by the small number that recruit takes, then put in the active
	 * party if it has room.
	 */	
	public final void addMember(int number)
	{
		recruit(number);
		activate(idBase + number);
	}
	
	/**
	 * A member leaves the active party and the roster; number is the small number recruit takes.
	 */	
	public final void removeMember(int number)
	{
		deactivate(idBase + number);
		members.removeElement(findMember(idBase + number));
	}
}
