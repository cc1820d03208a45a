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
	public boolean sellable;

	public int[] usableJobs;
	public int[] stateIds;
	public byte[] stateChances;
	public int[] removeStateIds;
	public byte[] removeStateChances;

	/**
	 * The arguments come in the order of the item file; the ones the game
	 * never reads are dropped.
	 */
	public Skill(int id, String name, int maxStack, String description, byte type, int minQuantity, byte category, short hpDelta, short mpDelta,
				 short attack, short defense, short m, short m1, short ag, short l, short e1, short c1,
				 short ca, short s1, short defenseScale, byte target, boolean visibility, byte t1, int price,
				 byte t3, boolean sellable, byte element, int[] usableJobs, int[] stateIds,
				 byte[] stateChances, int[] removeStateIds, byte[] removeStateChances)
	{
		// Many parameters share a type, so arguments swapped by position still compile. The order
		// must match the reader of the item file.
		this.id = id;
		this.name = name;
		this.maxStack = maxStack;
		this.description = description;
		// Byte and short arguments widen with their sign, so a byte above 127 becomes a negative
		// value.
		this.type = type;
		this.minQuantity = minQuantity;
		this.category = category;
		this.hpDelta = hpDelta;
		this.mpDelta = mpDelta;
		this.attack = attack;
		this.defense = defense;
		this.defenseScale = defenseScale;
		this.target = target;
		// The file stores visibility and the field keeps its inverse, so true in the file means
		// shown.
		this.hidden = !visibility;
		this.price = price;
		this.sellable = sellable;
		this.usableJobs = usableJobs;
		this.stateIds = stateIds;
		this.stateChances = stateChances;
		this.removeStateIds = removeStateIds;
		this.removeStateChances = removeStateChances;
	}
}
