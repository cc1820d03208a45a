package current;

import java.util.Vector;

/////////////////////////////////////////////////////////////////////////
/**
 * An enemy in battle, built by MemberFactory.createEnemy: an actor whose
 * experience is what it gives, with the gold and the items it may drop,
 * and the condition under which it uses each of its skills.
 */
public class Enemy extends Actor
{
	/**
	 * drops and dropChances are parallel arrays: dropChances[i] is the chance for drops[i].
	 */
	public int gold;
	public int[] drops;
	public byte[] dropChances;

	// one unnamed.Condition per skill, in the order of the skills
	public Vector conditions = new Vector();
}
