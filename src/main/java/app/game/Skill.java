/*
 * Holds one skill's level, learned flag and spent points, and turns per-skill rows of the GameData
 * tables into level-scaled numbers and description text. computeValues produces those numbers:
 * cost, bonusFor, levelData and formatText all read its array, and getDescription is built on
 * formatText. upgrade raises the level by spending points from the first avatar's stat 11, while
 * learn and unlearn only change the level and the active flag.
 */
package app.game;

public final class Skill
{
	/**
	 * Indexed by upgrade's result code, from 0 for success to 3 for a skill that cannot be
	 * upgraded, so messages[upgrade()] gives the text to show.
	 */
	public static final String[] messages =
	{
		"加点成功!", "技能点不够!", "等级已满!", "无此技能"
	};
	byte unset = -1;
	// 技能的属性种类序号
	private final byte kindFire = (byte) 0;

	private final byte kindIce = (byte) 1;

	private final byte kindWind = (byte) 2;

	private final byte kindEarth = (byte) 3;

	private final byte kindWater = (byte) 4;

	private final byte kindLight = (byte) 5;

	private int skillId;

	public int level;

	private boolean active;

	private int spent;

	private int maxLevel;

	private int exp;

	private int points;

	public Skill (int skillId)
	{
		this (skillId, 5);
	}

	/**
	 * A new skill starts unlearned at level 0 with no points spent; the one-argument constructor
	 * passes 5 as maxLevel.
	 */
	public Skill (int skillId, int maxTrainLevel)
	{
		this.skillId = skillId;
		level = 0;
		active = false;
		spent = 0;
		maxLevel = maxTrainLevel;
		exp = 250;
		points = 0;
	}

	/**
	 * Fills column 1 of skillTexts for the given level by swapping each placeholder letter M, N,
	 * K, Y, D, X and E for values[0] to values[6]. Only the first occurrence of each letter is
	 * replaced, and the inserted digits contain no letters, so later passes cannot match them.
	 * Example: "hit M" with values[0] = 14 becomes "hit 14".
	 */
	private String formatText (int level)
	{
		short[] values = computeValues (level);
		// 将说明文字中的占位字母替换为对应数值
		String formatStr = GameData.skillTexts[skillId][1];
		int index = GameData.skillTexts[skillId][1].indexOf ("M");
		if (index != -1)
		{
			String before = GameData.skillTexts[skillId][1].substring (0, index);
			String after = GameData.skillTexts[skillId][1].substring (
					index + 1, GameData.skillTexts[skillId][1].length ());
			formatStr = (before + String.valueOf (values[0])) + after;
		}
		index = formatStr.indexOf ("N");
		if (index != -1)
		{
			String before = formatStr.substring (0, index);
			String after = formatStr.substring (index + 1, formatStr.length ());
			formatStr = before + String.valueOf (values[1]) + after;
		}
		index = formatStr.indexOf ("K");
		if (index != -1)
		{
			String before = formatStr.substring (0, index);
			String after = formatStr.substring (index + 1, formatStr.length ());
			formatStr = before + String.valueOf (values[2]) + after;
		}
		// Y, D, X and E map to slots that computeValues leaves at 0, so these letters always show
		// as 0.
		index = formatStr.indexOf ("Y");
		if (index != -1)
		{
			String before = formatStr.substring (0, index);
			String after = formatStr.substring (index + 1, formatStr.length ());
			formatStr = before + String.valueOf (values[3]) + after;
		}
		index = formatStr.indexOf ("D");
		if (index != -1)
		{
			String before = formatStr.substring (0, index);
			String after = formatStr.substring (index + 1,
					formatStr.length ());
			formatStr = before + String.valueOf (values[4]) + after;
		}
		index = formatStr.indexOf ("X");
		if (index != -1)
		{
			String before = formatStr.substring (0, index);
			String after = formatStr.substring (index + 1,
					formatStr.length ());
			formatStr = before + String.valueOf (values[5]) + after;
		}
		index = formatStr.indexOf ("E");
		if (index != -1)
		{
			String before = formatStr.substring (0, index);
			String after = formatStr.substring (index + 1,
					formatStr.length ());
			formatStr = before + String.valueOf (values[6]) + after;
		}
		return formatStr;
	}

	public final int getSkillId ()
	{
		return skillId;
	}

	public final void setMaxLevel (int i)
	{
		maxLevel = i;
	}

	public final void setActive (boolean b)
	{
		active = b;
	}

	public final int getLevel ()
	{
		return level;
	}

	public final void setSpent (int i)
	{
		spent = i;
	}

	public final int getMaxLevel ()
	{
		return maxLevel;
	}

	public final void setSkillId (int i)
	{
		skillId = i;
	}

	public final int getSpent ()
	{
		return spent;
	}

	public final void setLevel (int i)
	{
		level = i;
	}

	public final int getExp ()
	{
		return exp;
	}

	public final void setExp (int i)
	{
		exp = i;
	}

	public final int getPoints ()
	{
		return points;
	}

	public final void setPoints (int i)
	{
		points = i;
		// Negative input is clamped, so points never drops below zero through this setter;
		// setTimer also goes through this check.
		if (points < 0)
		{
			points = 0;
		}
	}

	public final boolean isActive ()
	{
		// 有等级则肯定是激活的
		return level > 0 ? true : active;
	}

	/**
	 * 依技能和等级计算技能各数值
	 * 
	 * @param level
	 *            技能等级
	 * @return 技能各属性计算
	 */
	public final short[] computeValues (int level)
	{
		// Only slots 0 to 2 are filled, and slots 3 to 6 stay 0. Each filled slot is its table
		// base plus 2 for each level above 1, cast to short: a base of 10 at level 3 gives 10 +
		// 2*2 = 14, and at level 0 it gives 8.
		short[] values = new short[7];
		// 取得当前技能在技能表中的序号,找不到时为0
		int i = 0;
		for (; i < GameState.skills.skillIds.length; i++)
		{
			if (GameState.skills.skillIds[i] == skillId)
			{
				break;
			}
		}
		if (i >= GameState.skills.skillIds.length)
		{
			i = 0;
		}
		// 依技能序号计算属性,技能属性按技能等级提升
		values[0] = (short) (GameData.skillStats[skillId][9] + (level - 1) * 2);
		values[1] = (short) (GameData.skillGrowth[skillId][4] + (level - 1) * 2);
		values[2] = (short) (GameData.skillGrowth[skillId][9] + (level - 1) * 2);
		// Each case assigns the same formulas as the lines above, so the values come out the same
		// for any i.
		switch (i)
		{
			case 0:
			{
				values[0] = (short) (GameData.skillStats[skillId][9] + (level - 1) * 2);
				values[1] = (short) (GameData.skillGrowth[skillId][4] + (level - 1) * 2);
				values[2] = (short) (GameData.skillGrowth[skillId][9] + (level - 1) * 2);
			}
				break;
			case 1:
			{
				values[0] = (short) (GameData.skillStats[skillId][9] + (level - 1) * 2);
				values[1] = (short) (GameData.skillGrowth[skillId][4] + (level - 1) * 2);
				values[2] = (short) (GameData.skillGrowth[skillId][9] + (level - 1) * 2);
			}
				break;
			case 2:
			{
				values[0] = (short) (GameData.skillStats[skillId][9] + (level - 1) * 2);
				values[1] = (short) (GameData.skillGrowth[skillId][4] + (level - 1) * 2);
				values[2] = (short) (GameData.skillGrowth[skillId][9] + (level - 1) * 2);
			}
				break;
			case 3:
			{
				values[0] = (short) (GameData.skillStats[skillId][9] + (level - 1) * 2);
				values[1] = (short) (GameData.skillGrowth[skillId][4] + (level - 1) * 2);
				values[2] = (short) (GameData.skillGrowth[skillId][9] + (level - 1) * 2);
			}
				break;
		}
		return values;
	}

	/**
	 * This is the skill-point price of one upgrade. A value of 0 or less makes upgrade return 3
	 * and drops the 本级 marker from getDescription.
	 */
	public final int getCost ()
	{
		return GameData.skillStats[skillId][6];
	}

	/** The stamina a cast pays: N of the description (getCost is the price in skill points). */
	public final short cost ()
	{
		return computeValues (level)[1];
	}

	public final short[] bonusFor (int level)
	{
		return computeValues (level);
	}

	public final short[] levelData (int level)
	{
		return computeValues (level);
	}

	/**
	 * Alias for setPoints, so the timer shares the points field and its clamp at 0.
	 */
	public final void setTimer (int i)
	{
		setPoints (i);
	}

	public final int timer ()
	{
		return getPoints ();
	}

	public final String getName ()
	{
		return GameData.skillTexts[skillId][0];
	}

	public final String getDescription ()
	{
		// Joins column 2 of skillTexts, "&", then "&本级&" when the skill has a point cost, then the
		// filled template. At level 0 the template uses level-1 numbers instead of the lower
		// level-0 values.
		StringBuffer sb2 = new StringBuffer ().append (GameData.skillTexts[skillId][2]
				+ "&");
		StringBuffer sb = new StringBuffer ();
		if (getCost () > 0)
			sb.append ("&" + "本级" + "&");
		sb2.append (sb.append (level == 0 ? formatText (1) : formatText (level)));
		return sb2.toString ();
	}

	public final void unlearn ()
	{
		// Only acts while the active flag is set; spent and the avatar's points are left
		// unchanged.
		if (active)
		{
			level = 0;
			active = false;
		}
	}

	public final void learn ()
	{
		// Raises the level by exactly one, and only while the flag is clear, so repeated calls do
		// not stack; no points are checked or spent.
		if (!active)
		{
			level++;
			active = true;
		}
	}

	/**
	 * 技能升级
	 * 
	 * @return 0代表成功,1代表加点值不足,2代表已满等,3代表该技能不可加点.
	 */
	public final int upgrade ()
	{
		// Starts at 3 so that a skill with no point cost is refused before the other checks run;
		// upgrades stop at level 3 whatever maxLevel holds.
		int res = 3;
		if (getCost () > 0)
		{
			// 达到最大等级
			if (level >= 3)
			{
				res = 2;
			}
			else
			{
				// 技能点数不够
				if (GameState.avatars[0].stats[11] < getCost ())
				{
					res = 1;
				}
				else
				{
					// 加点并升级
					GameState.avatars[0].stats[11] -= getCost ();
					spent += getCost ();
					level++;
					if (level > 0)
					{
						active = true;
					}
					// 技能升级后的作用计算
					computeValues (1);
					res = 0;
				}
			}
		}
		return res;
	}

	/**
	 * Equals values[0] at level 1, which is the unscaled base value.
	 */
	public final short getDamage ()
	{
		return GameData.skillStats[skillId][9];
	}
}
