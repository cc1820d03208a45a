package current;

import java.util.Vector;

/////////////////////////////////////////////////////////////////////////
/**
 * A member of the party as the save and the field see it. Declarations only until the issue
 * "Party, items, skills, states and the save store" lands.
 */
public class PartyMember extends Actor
{

	public void setNextExp(int value)
	{
	}

	public void setAccuracy(int value)
	{
	}

	public void setWeapon(int value)
	{
	}

	public void setArmor(int value)
	{
	}

	public void setHelmet(int value)
	{
	}

	public void setAccessory(int value)
	{
	}

	public void setMapX(int value)
	{
	}

	public void setMapY(int value)
	{
	}

	public void setClassId(int value)
	{
	}

	public void setSkill(int index, int skillId)
	{
	}

	public void setItems(Vector items)
	{
	}

	public void showPopup(String text)
	{
	}

}
