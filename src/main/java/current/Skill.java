package current;

/////////////////////////////////////////////////////////////////////////
/**
 * An item record read from /text/<id>. Declarations only until the issue "Party, items, skills,
 * states and the save store" lands.
 */
public class Skill
{
	public int id;
	public String name;
	public String description;
	public int type;
	public int category;
	public int price;
	public int maxStack;
	public int minQuantity;
	public int target;
	public int hpDelta;
	public int mpDelta;
	public int attack;
	public int defense;
	public int defenseScale;
	public boolean hidden;
	public boolean known;
	public int[] usableJobs;
	public int[] stateIds;
	public byte[] stateChances;
	public int[] removeStateIds;
	public byte[] removeStateChances;

	public Skill(int id, String name, int q, String t, byte c, int e, byte r, short hp, short mp,
				 short a, short d1, short m, short m1, short ag, short l, short e1, short c1,
				 short ca, short s1, short dr, byte t2, boolean visibility, byte t1, int gold,
				 byte t3, boolean destroy, byte element, int[] skills, int[] spell,
				 byte[] spellChance, int[] spell1, byte[] spellChance1)
	{
	}
}
