package current;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import unnamed.Condition;

/////////////////////////////////////////////////////////////////////////
/**
 * Builds party members from their data files under /text/<memberId> and
 * enemies from theirs under /text/Enemy/<enemyId>, and answers the growth
 * table of each class under /text/Class/<classId>.
 */
public class MemberFactory
{
	public MemberFactory()
	{
	}

	/**
	 * Returns null when the member has no data file.
	 */
	public PartyMember create(int memberId)
	{
		InputStream is = getClass().getResourceAsStream(new StringBuffer("/text/").append(memberId).toString());

		if (is == null)
		{
			return null;
		}

		DataInputStream in = new DataInputStream(is);
		PartyMember m = new PartyMember();

		try
		{
			m.id = memberId;
			m.name = in.readUTF();
			m.image = in.readUTF();
			m.classId = in.readInt();
			m.level = in.readInt();

			// the starting stats are the growth row of the starting level
			int[] row = statsFor(m.classId, m.level);
			System.arraycopy(row, 0, m.stats, 0, m.stats.length);
			m.hp = m.getMaxHp();
			m.mp = m.getMaxMp();
			m.setNextExp(row[0]);

			for (int i=0;i<m.equipment.length;i++)
			{
				m.equipment[i] = in.readInt();
			}

			int count = in.readByte();

			for (int i=0;i<count;i++)
			{
				m.skills.addElement(String.valueOf(in.readInt()));
			}

			m.learnTable = new int[in.readByte()][3];

			for (int i=0;i<m.learnTable.length;i++)
			{
				m.learnTable[i][0] = in.readInt();
				m.learnTable[i][1] = in.readInt();
				m.learnTable[i][2] = in.readInt();
			}

			in.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		return m;
	}

	/**
	 * Builds an enemy from /text/Enemy/<enemyId>; null when it has no
	 * file.
	 */
	public Enemy createEnemy(int enemyId)
	{
		InputStream is = getClass().getResourceAsStream(new StringBuffer("/text/Enemy/").append(enemyId).toString());

		if (is == null)
		{
			return null;
		}

		DataInputStream in = new DataInputStream(is);
		Enemy e = new Enemy();

		try
		{
			e.id = enemyId;
			e.name = in.readUTF();
			e.image = in.readUTF();
			e.level = in.readByte();
			e.type = in.readByte();

			for (int i=0;i<e.stats.length;i++)
			{
				e.stats[i] = in.readShort();
			}
			e.hp = e.getMaxHp();
			e.mp = e.getMaxMp();
			e.exp = in.readShort();
			e.gold = in.readShort();
			e.immuneStates = new int[in.readByte()];

			for (int i=0;i<e.immuneStates.length;i++)
			{
				e.immuneStates[i] = in.readInt();
			}
			e.drops = new int[in.readByte()];
			e.dropChances = new byte[e.drops.length];

			for (int i=0;i<e.drops.length;i++)
			{
				e.drops[i] = in.readInt();
				e.dropChances[i] = in.readByte();
			}

			int count = in.readByte();

			// each skill with its condition: stage, unit type, unit HP %, slot,
			// slot HP %, -1 where it does not matter
			for (int i=0;i<count;i++)
			{
				e.skills.addElement(String.valueOf(in.readInt()));
				e.conditions.addElement(new Condition(in.readByte(), in.readByte(), in.readByte(), in.readByte(), in.readByte()));
			}

			in.close();
		}
		catch (IOException ex)
		{
			ex.printStackTrace();
		}

		return e;
	}

	/**
	 * The growth row of a class at a level: max HP, max MP, attack, defense,
	 * spirit, magic defense, agility, luck, speed and evade. Its first value
	 * is also the experience needed for the next level. Null past the end of
	 * the table.
	 */
	public int[] statsFor(int classId, int level)
	{
		InputStream is = getClass().getResourceAsStream(new StringBuffer("/text/Class/").append(classId).toString());

		if (is == null)
		{
			return null;
		}

		DataInputStream in = new DataInputStream(is);
		int[] row = null;

		try
		{
			int rows = in.readByte();

			if (level >= 1 && level <= rows)
			{
				// rows are 10 shorts each, level 1 first
				for (int i=0;i<(level - 1) * 10;i++)
				{
					in.readShort();
				}
				row = new int[10];

				for (int i=0;i<row.length;i++)
				{
					row[i] = in.readShort();
				}
			}

			in.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		return row;
	}
}
