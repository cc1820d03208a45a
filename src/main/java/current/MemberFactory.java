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
		// The leading slash makes the path absolute from the classpath root rather than relative
		// to the package current.
		InputStream is = getClass().getResourceAsStream(new StringBuffer("/text/").append(memberId).toString());

		if (is == null)
		{
			return null;
		}

		DataInputStream in = new DataInputStream(is);
		PartyMember member = new PartyMember();

		try
		{
			member.id = memberId;
			member.name = in.readUTF();
			member.image = in.readUTF();
			member.classId = in.readInt();
			member.level = in.readInt();

			// the starting stats are the growth row of the starting level
			int[] row = statsFor(member.classId, member.level);
			// statsFor returns a row of 10 values, one for each of the 10 stats.
			System.arraycopy(row, 0, member.stats, 0, member.stats.length);
			// HP and MP start full, at the maxima of the starting row.
			member.hp = member.getMaxHp();
			member.mp = member.getMaxMp();
			member.setNextExp(row[0]);

			for (int i=0;i<member.equipment.length;i++)
			{
				member.equipment[i] = in.readInt();
			}

			// Counts are signed bytes, so a list holds 0 to 127 entries. A byte of 128 or more
			// reads negative and no skill is read.
			int count = in.readByte();

			for (int i=0;i<count;i++)
			{
				member.skills.addElement(String.valueOf(in.readInt()));
			}

			member.learnTable = new int[in.readByte()][3];

			for (int i=0;i<member.learnTable.length;i++)
			{
				member.learnTable[i][0] = in.readInt();
				member.learnTable[i][1] = in.readInt();
				member.learnTable[i][2] = in.readInt();
			}

			in.close();
		}
		catch (IOException e)
		{
			// A truncated file still returns the member, with the fields read before the failure
			// and defaults after.
			e.printStackTrace();
		}

		return member;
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
		Enemy enemy = new Enemy();

		try
		{
			enemy.id = enemyId;
			enemy.name = in.readUTF();
			enemy.image = in.readUTF();
			// Level and type are signed bytes and each stat a signed short, so a stat reads -32768
			// to 32767.
			enemy.level = in.readByte();
			enemy.type = in.readByte();

			for (int i=0;i<enemy.stats.length;i++)
			{
				enemy.stats[i] = in.readShort();
			}
			enemy.hp = enemy.getMaxHp();
			enemy.mp = enemy.getMaxMp();
			enemy.exp = in.readShort();
			enemy.gold = in.readShort();
			enemy.immuneStates = new int[in.readByte()];

			for (int i=0;i<enemy.immuneStates.length;i++)
			{
				enemy.immuneStates[i] = in.readInt();
			}
			enemy.drops = new int[in.readByte()];
			enemy.dropChances = new byte[enemy.drops.length];

			for (int i=0;i<enemy.drops.length;i++)
			{
				enemy.drops[i] = in.readInt();
				enemy.dropChances[i] = in.readByte();
			}

			int count = in.readByte();

			// each skill with its condition: turn, unit type, unit HP %, slot,
			// slot HP %, -1 where it does not matter
			for (int i=0;i<count;i++)
			{
				enemy.skills.addElement(String.valueOf(in.readInt()));
				// One Condition is added per skill, so conditions stays index-aligned with skills.
				enemy.conditions.addElement(new Condition(in.readByte(), in.readByte(), in.readByte(), in.readByte(), in.readByte()));
			}

			in.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		return enemy;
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

			// Example: level 3 skips 20 shorts, 40 bytes after the row count, then reads the third
			// row. A level below 1 or above the row count returns null.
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
