package current;

/////////////////////////////////////////////////////////////////////////
/**
 * An item, read from /text/<id> by Inventory.loadItem. Only the values
 * that the game reads are kept.
 */
public class Skill
{
	public int id;
	public String name;
	public String description;

	// 0 weapon, 1 armor, 2 helmet, 3 shield, 4 accessory, 5 not equipment;
	// also the frame of the shop's item icon
	public int type;

	// the key Inventory.sortEntries groups by
	public int category;

	public int price;
	public int maxStack;
	public int minQuantity;

	// 1 and 2 act on a member with HP left, 3 and 4 on one at 0 HP
	public int target;

	public int hpDelta;
	public int mpDelta;
	public int attack;
	public int defense;
	public int defenseScale;
	public boolean hidden;

	// the item may be sold
	public boolean known;

	public int[] usableJobs;
	public int[] stateIds;
	public byte[] stateChances;
	public int[] removeStateIds;
	public byte[] removeStateChances;

	/**
	 * The arguments come in the order of the item file; the ones the game
	 * never reads are dropped.
	 */
	public Skill(int id, String name, int q, String t, byte c, int e, byte r, short hp, short mp,
				 short a, short d1, short m, short m1, short ag, short l, short e1, short c1,
				 short ca, short s1, short dr, byte t2, boolean visibility, byte t1, int gold,
				 byte t3, boolean destroy, byte element, int[] skills, int[] spell,
				 byte[] spellChance, int[] spell1, byte[] spellChance1)
	{
		this.id = id;
		this.name = name;
		this.maxStack = q;
		this.description = t;
		this.type = c;
		this.minQuantity = e;
		this.category = r;
		this.hpDelta = hp;
		this.mpDelta = mp;
		this.attack = a;
		this.defense = d1;
		this.defenseScale = dr;
		this.target = t2;
		this.hidden = !visibility;
		this.price = gold;
		this.known = destroy;
		this.usableJobs = skills;
		this.stateIds = spell;
		this.stateChances = spellChance;
		this.removeStateIds = spell1;
		this.removeStateChances = spellChance1;
	}
}
