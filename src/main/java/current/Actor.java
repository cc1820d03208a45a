package current;

import javax.microedition.lcdui.Image;

/////////////////////////////////////////////////////////////////////////
/**
 * A party member or battler. Declarations only until the issue "Party, items, skills, states
 * and the save store" lands.
 */
public class Actor
{
	public static Image emptyManImage;
	public int[] immuneStates;

	public int getId()
	{
		return 0;
	}

	public int getAttack()
	{
		return 0;
	}

	public int getDefense()
	{
		return 0;
	}

	public int getHp()
	{
		return 0;
	}

	public int getCritRate()
	{
		return 0;
	}

	public int getStrength()
	{
		return 0;
	}

	public int getAgility()
	{
		return 0;
	}

	public int getVitality()
	{
		return 0;
	}

	public int getSpirit()
	{
		return 0;
	}

	public int getMagicAttack()
	{
		return 0;
	}

	public int getMagicDefense()
	{
		return 0;
	}

	public int getMp()
	{
		return 0;
	}

	public int getLevel()
	{
		return 0;
	}

	public int getMaxLevel()
	{
		return 0;
	}

	public int getClassId()
	{
		return 0;
	}

	public int getExp()
	{
		return 0;
	}

	public int getMaxHp()
	{
		return 0;
	}

	public int getMaxMp()
	{
		return 0;
	}

	public int getMpStat()
	{
		return 0;
	}

	public int getDefenseBase()
	{
		return 0;
	}

	public int getMagicDefenseBase()
	{
		return 0;
	}

	public int getAgilityBase()
	{
		return 0;
	}

	public int getLuckBase()
	{
		return 0;
	}

	public int getSpeedBase()
	{
		return 0;
	}

	public int getEvadeBase()
	{
		return 0;
	}

	public int getBattleLevel()
	{
		return 0;
	}

	public int jobId()
	{
		return 0;
	}

	public int weaponId()
	{
		return 0;
	}

	public int armorId()
	{
		return 0;
	}

	public int helmetId()
	{
		return 0;
	}

	public int shieldId()
	{
		return 0;
	}

	public int accessoryId()
	{
		return 0;
	}

	public int getType()
	{
		return 0;
	}

	public void setHp(int value)
	{
	}

	public void setMp(int value)
	{
	}

	public void setExp(int value)
	{
	}

	public void setLevel(int value)
	{
	}

	public void setMaxHp(int value)
	{
	}

	public void setMaxMp(int value)
	{
	}

	public void setAttack(int value)
	{
	}

	public void setDefense(int value)
	{
	}

	public void setSpirit(int value)
	{
	}

	public void setMagicDefense(int value)
	{
	}

	public void setAgility(int value)
	{
	}

	public void setLuck(int value)
	{
	}

	public void setSpeed(int value)
	{
	}

	public void setEvade(int value)
	{
	}

	public void setActive(boolean active)
	{
	}

	public boolean isActive()
	{
		return false;
	}

	public String getName()
	{
		return "";
	}

	public String imageName()
	{
		return "";
	}

	public Skill findSkill(int slot)
	{
		return null;
	}

	public int getStat(int index)
	{
		return 0;
	}

	public int[][] getLearnTable()
	{
		return null;
	}

	public void setSkillName(String skillId)
	{
	}

	public void setMpText(String skillId)
	{
	}

}
