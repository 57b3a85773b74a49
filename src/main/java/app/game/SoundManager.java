/*
 * Keeps one MMAPI Player per entry of trackNames in a shared static array, where indices 0 to 6
 * are background music and 7 to 14 are sound effects. The first SoundManager constructed fills the
 * array, and play, replay and stopAll read it afterwards, so one must be built before they are
 * called. play records the music track in currentTrack, which replay restarts.
 */
package app.game;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class SoundManager
{
	public static Player[] players;

	public static int currentTrack;

	public static String[] trackNames =
	{
			"town.mid",
			"boss.mid",
			"ui.mid",
			"caravan.mid",
			"snowfield.mid",
			"cave.mid",
			"forest.mid",
			// sfx
			"attack.wav",
			"skill.wav",
			"hurt.wav",
			"save.wav",
			"menu.wav",
			"confirm.wav",
			"fire.wav",
			"dragon.wav"
	};

	public SoundManager ()
	{
		if (players == null)
		{
			players = createAllPlayers ();
		}
	}

	private static String mimeTypeOf (String filename)
	{
		if (filename.endsWith ("amr"))
		{
			return "audio/amr";
		}
		if (filename.endsWith ("mid"))
		{
			return "audio/midi";
		}
		if (filename.endsWith ("wav"))
		{
			return "audio/x-wav";
		}
		if (filename.endsWith ("aac"))
		{
			return "audio/3gp";
		}
		// An unknown extension yields an empty content type.
		return "";
	}

	private static Player createPlayer (int index)
	{
		Player player = null;
		try
		{
			// Returns null if loading fails; play uses this to fill entries that createAllPlayers
			// left empty.
			player = Manager.createPlayer (MathUtil.openResource ("/bin/"
					+ trackNames[index]), mimeTypeOf (trackNames[index]));
			player.realize ();
			player.prefetch ();
		}
		catch (Exception e)
		{
			e.printStackTrace ();
			System.out.println ("创建音乐播放器异常,请检查!");
		}
		return player;
	}

	public static void replay ()
	{
		play (currentTrack, -1);
	}

	public static void play (int index, int times)
	{
		// 当前背景音乐已在播放时不重复处理
		if (index < 7
				&& index == currentTrack
				&& players[index] != null && players[index].getState () == Player.STARTED)
		{
			return;
		}
		if (index < 7)
		{
			// Recorded even when sound is off, so a later replay starts the right music.
			currentTrack = index;
		}
		if (!GameState.soundOn)
		{
			return;
		}
		if (players[index] == null)
		{
			players[index] = createPlayer (index);
		}
		try
		{
			switch (players[index].getState ())
			{
				case Player.REALIZED:
				case Player.PREFETCHED:
					// A loop count of -1 repeats without end; replay passes this value.
					players[index].setLoopCount (times);
					players[index].setMediaTime (0);
					players[index].start ();
					break;
				case Player.STARTED:
					// Media time is in microseconds, so a replayed effect rewinds to its start
					// instead of being ignored.
					if (players[index].getMediaTime () > 50)
					{
						players[index].setMediaTime (0);
					}
					break;
				default:
					break;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace ();
		}
	}

	public static void stopAll ()
	{
		for (int i = 0; i < players.length; i++)
		{
			// Each stop has its own try, so one failing player does not keep the rest from
			// stopping.
			try
			{
				players[i].stop ();
			}
			catch (Exception e)
			{
				e.printStackTrace ();
			}
		}
	}

	private static Player[] createAllPlayers ()
	{
		Player[] players = null;
		try
		{
			players = new Player[15];
			// An exception ends this loop and leaves the later entries null; play creates those
			// when they are first needed.
			for (int i = 0; i < players.length; i++)
			{
				players[i] = Manager.createPlayer (MathUtil.openResource ("/bin/"
						+ trackNames[i]), mimeTypeOf (trackNames[i]));
				players[i].realize ();
				players[i].prefetch ();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace ();
			System.out.println ("创建音乐播放器异常,请检查!");
		}
		return players;
	}
}
