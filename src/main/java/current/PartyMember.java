package current;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/////////////////////////////////////////////////////////////////////////
/**
 * A member of the party: what the save keeps of it, and the number that
 * pops up over it.
 */
public class PartyMember extends Actor
{
	private int nextExp;
	private int accuracy;
	private int mapX;
	private int mapY;
	private Vector items = new Vector();

	// the popup text and when it was shown; the field or the battle draws it
	public String popup;
	public long popupTime;

	public void setNextExp(int value)
	{
		nextExp = value;
	}

	public void setAccuracy(int value)
	{
		accuracy = value;
	}

	public void setWeapon(int itemId)
	{
		equipment[0] = itemId;
	}

	public void setArmor(int itemId)
	{
		equipment[1] = itemId;
	}

	public void setHelmet(int itemId)
	{
		equipment[2] = itemId;
	}

	public void setAccessory(int itemId)
	{
		equipment[4] = itemId;
	}

	public void setMapX(int value)
	{
		mapX = value;
	}

	public void setMapY(int value)
	{
		mapY = value;
	}

	public void setClassId(int value)
	{
		classId = value;
	}

	public void setSkill(int index, int skillId)
	{
		if (skills.size() <= index)
		{
			// setSize pads with null, so the skill slots between the old size and index stay null
			// until set.
			skills.setSize(index + 1);
		}
		skills.setElementAt(String.valueOf(skillId), index);
	}

	public void setItems(Vector items)
	{
		this.items = items;
	}

	public void showPopup(String text)
	{
		popup = text;
		popupTime = System.currentTimeMillis();
	}

	/**
	 * Writes the member in the layout of a party record of the save, the
	 * order TitleScreen.loadGame reads it in.
	 */
	public void writeTo(DataOutputStream out) throws IOException
	{
		out.writeInt(level);
		out.writeInt(exp);
		out.writeInt(nextExp);
		// HP and MP are saved as read, already clamped to their maxima.
		out.writeInt(getHp());
		out.writeInt(getMaxHp());
		out.writeInt(getMp());
		out.writeInt(getMaxMp());
		out.writeInt(stats[2]);
		out.writeInt(stats[3]);
		out.writeInt(stats[8]);
		out.writeInt(accuracy);
		out.writeInt(stats[9]);
		out.writeInt(stats[7]);
		// The record holds the weapon, armor, helmet and accessory slots only. The shield slot,
		// spirit, magic defense and agility are not written.
		out.writeInt(equipment[0]);
		out.writeInt(equipment[1]);
		out.writeInt(equipment[2]);
		out.writeInt(equipment[4]);
		out.writeInt(mapX);
		out.writeInt(mapY);
		out.writeInt(classId);
		// A fixed 0 holds a place in the record, and the reader must step over it.
		out.writeInt(0);
		out.writeInt(isActive() ? 1 : 0);
		out.writeInt(skills.size());
		for (int i=0;i<skills.size();i++)
		{
			// Each skill entry must be a decimal string, or parseInt throws NumberFormatException.
			out.writeInt(Integer.parseInt((String)skills.elementAt(i)));
		}
		out.writeInt(items.size());
		for (int i=0;i<items.size();i++)
		{
			// Items are written with writeUTF, so each element must be a String.
			out.writeUTF((String)items.elementAt(i));
		}
	}
}
