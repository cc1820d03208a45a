package current;

/////////////////////////////////////////////////////////////////////////
/**
 * Builds party members and answers the growth table. Declarations only until the issue "Party,
 * items, skills, states and the save store" lands.
 */
public class MemberFactory
{
	public MemberFactory()
	{
	}

	public Actor create(int memberId)
	{
		return null;
	}

	public int[] statsFor(int classId, int level)
	{
		return null;
	}
}
