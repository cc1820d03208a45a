package current;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import unnamed.AnimationTable;

/////////////////////////////////////////////////////////////////////////
/**
 * A party member or a battler: level and experience, HP and MP, the base
 * stats and the stats derived from them and from the equipped items, the
 * equipment slots and the learned skills.
 */
public class Actor
{
	public static Image emptyManImage;
	/**
	 * Null unless set. MemberFactory fills it only for enemies, and applyStates reads null as no
	 * immunities.
	 */
	public int[] immuneStates;

	protected int id;
	protected int type;
	protected String name;
	protected String image;
	protected int classId;
	protected int level;
	protected int exp;
	protected int hp;
	protected int mp;

	// base stats in the order of the growth table: max HP, max MP, attack,
	// defense, spirit, magic defense, agility, luck, speed, evade
	protected int[] stats = new int[10];

	// equipped item ids, indexed by item type: weapon, armor, helmet, shield,
	// accessory; 0 is an empty slot
	protected int[] equipment = new int[5];

	// learned skill ids, as strings
	protected Vector skills = new Vector();

	// rows of {level, skill learned, skill replaced or 0}
	protected int[][] learnTable;

	private boolean active;

	public int getId()
	{
		return id;
	}

	/**
	 * Used by battle conditions to match a kind of unit.
	 */
	public int getType()
	{
		return type;
	}

	public String getName()
	{
		return name;
	}

	/**
	 * The sheet under /images/man/.
	 */
	public String imageName()
	{
		return image;
	}

	public void setActive(boolean active)
	{
		this.active = active;
	}

	public boolean isActive()
	{
		return active;
	}

	public int getClassId()
	{
		return classId;
	}

	/**
	 * The job that items name in their usable jobs is the class.
	 */
	public int jobId()
	{
		return classId;
	}

	public int getLevel()
	{
		return level;
	}

	public void setLevel(int level)
	{
		this.level = level;
	}

	public int getMaxLevel()
	{
		// The level cap is the same for every actor, whatever its class.
		return AnimationTable.maxLevel;
	}

	public int getBattleLevel()
	{
		return level;
	}

	public int getExp()
	{
		return exp;
	}

	public void setExp(int exp)
	{
		this.exp = exp;
	}

	/**
	 * Callers pass raw results, so HP is kept at 0 or more here and read no
	 * higher than the maximum.
	 */
	public int getHp()
	{
		// Example: hp stored as 130 with a max HP of 100 reads 100. The stored value is kept, so
		// raising the max later lets more of it show.
		return Math.min(hp, getMaxHp());
	}

	public void setHp(int hp)
	{
		this.hp = Math.max(hp, 0);
	}

	public int getMp()
	{
		return Math.min(mp, getMaxMp());
	}

	public void setMp(int mp)
	{
		this.mp = Math.max(mp, 0);
	}

	/**
	 * index is 0 to 9, in the order of the stats array. No equipment bonus is added here.
	 */
	public int getStat(int index)
	{
		return stats[index];
	}

	public int getMaxHp()
	{
		return stats[0];
	}

	public void setMaxHp(int value)
	{
		stats[0] = value;
	}

	public int getMaxMp()
	{
		return stats[1];
	}

	public int getMpStat()
	{
		return stats[1];
	}

	public void setMaxMp(int value)
	{
		stats[1] = value;
	}

	public void setAttack(int value)
	{
		stats[2] = value;
	}

	/**
	 * Base attack plus the attack of every equipped item.
	 */
	public int getAttack()
	{
		return stats[2] + equipmentBonus(true);
	}

	public int getDefenseBase()
	{
		return stats[3];
	}

	public void setDefense(int value)
	{
		stats[3] = value;
	}

	/**
	 * Base defense plus the defense of every equipped item.
	 */
	public int getDefense()
	{
		return stats[3] + equipmentBonus(false);
	}

	public int getSpirit()
	{
		return stats[4];
	}

	public void setSpirit(int value)
	{
		stats[4] = value;
	}

	public int getMagicDefenseBase()
	{
		return stats[5];
	}

	/**
	 * Unlike attack and defense, no equipment bonus is added to magic defense.
	 */
	public int getMagicDefense()
	{
		return stats[5];
	}

	public void setMagicDefense(int value)
	{
		stats[5] = value;
	}

	public int getAgilityBase()
	{
		return stats[6];
	}

	/**
	 * Unlike attack and defense, no equipment bonus is added to agility.
	 */
	public int getAgility()
	{
		return stats[6];
	}

	public void setAgility(int value)
	{
		stats[6] = value;
	}

	public int getLuckBase()
	{
		return stats[7];
	}

	public void setLuck(int value)
	{
		stats[7] = value;
	}

	public int getSpeedBase()
	{
		return stats[8];
	}

	public void setSpeed(int value)
	{
		stats[8] = value;
	}

	public int getEvadeBase()
	{
		return stats[9];
	}

	public void setEvade(int value)
	{
		stats[9] = value;
	}

	/**
	 * Physical strength is the attack with the equipment.
	 */
	public int getStrength()
	{
		return getAttack();
	}

	/**
	 * Physical toughness is the defense with the equipment.
	 */
	public int getVitality()
	{
		return getDefense();
	}

	public int getMagicAttack()
	{
		return getSpirit();
	}

	/**
	 * The critical rate in percent is the luck.
	 */
	public int getCritRate()
	{
		return stats[7];
	}

	public int weaponId()
	{
		return equipment[0];
	}

	public int armorId()
	{
		return equipment[1];
	}

	public int helmetId()
	{
		return equipment[2];
	}

	public int shieldId()
	{
		return equipment[3];
	}

	public int accessoryId()
	{
		return equipment[4];
	}

	/**
	 * The item in an equipment slot, slot 0 being the weapon; null when the
	 * slot is empty.
	 */
	public Skill equippedItem(int slot)
	{
		// slot must be 0 to 4, an index of equipment. An id of 0 marks the slot empty.
		return ItemLookup.findItem(equipment[slot]);
	}

	/**
	 * Sums one value over all five slots, the shield included. Empty slots add nothing. Example:
	 * base attack 20, weapon attack 12 and accessory attack 3 make getAttack 35.
	 */
	private int equipmentBonus(boolean attack)
	{
		int sum = 0;

		for (int i=0;i<equipment.length;i++)
		{
			Skill item = equippedItem(i);

			if (item != null)
			{
				sum += attack ? item.attack : item.defense;
			}
		}

		return sum;
	}

	/**
	 * The ids of the learned skills, as strings.
	 */
	public Vector getSkills()
	{
		// This is the actor's own vector, so a caller that changes it changes the actor.
		return skills;
	}

	public int[][] getLearnTable()
	{
		return learnTable;
	}

	/**
	 * Forgets the skill with the given id.
	 */
	public void forgetSkill(String skillId)
	{
		// Ids are compared with equals, so the string must match exactly: "7" does not match "07".
		// Only the first copy is removed.
		skills.removeElement(skillId);
	}

	/**
	 * Learns the skill with the given id, once.
	 */
	public void learnSkill(String skillId)
	{
		// The same exact string match decides whether the skill is already known.
		if (!skills.contains(skillId))
		{
			skills.addElement(skillId);
		}
	}
}
