package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Music and sounds through MIDP's Manager and Player, and tones. Track N is the MIDI file
 * /res/snd/N.mid, played in a loop. A track that is missing or cannot be played, or a phone
 * without a sound device, leaves the game silent and running: every media call is guarded.
 */
public final class SoundPlayer
{
	private Player player;
	/** The track the player holds; 16 is the menu music. */
	private int track = 16;
	private int volume = 100;
	private boolean musicAllowed = true;

	static SoundPlayer create()
	{
		return new SoundPlayer();
	}

	boolean isLoaded()
	{
		return player != null;
	}

	/**
	 * Builds the player of the current track and prefetches it, so that a later play starts at
	 * once.
	 */
	void load()
	{
		stopMusic();
		try
		{
			final InputStream in = SoundPlayer.class.getResourceAsStream( "/res/snd/" + track + ".mid" );
			if( in != null )
			{
				player = Manager.createPlayer( in , "audio/midi" );
				player.realize();
				player.prefetch();
				player.setLoopCount( -1 );
				setVolume( volume );
			}
		}
		catch( Throwable e )
		{
			player = null;
		}
	}

	/** Stops the track, keeping it loaded. */
	void stop()
	{
		try
		{
			if( player != null )
			{
				player.stop();
			}
		}
		catch( Throwable e )
		{
		}
	}

	void setVolume( final int level )
	{
		volume = level;
		try
		{
			if( player != null )
			{
				( (VolumeControl) player.getControl( "VolumeControl" ) ).setLevel( level );
			}
		}
		catch( Throwable e )
		{
		}
	}

	/**
	 * Plays track id from its start, loading it first when another track (or none) is loaded;
	 * nothing while the music option (GameScreen.musicOn) is off.
	 */
	void playSound( final int id )
	{
		if( !musicAllowed || !GameScreen.musicOn )
		{
			return;
		}
		if( player == null || track != id )
		{
			track = id;
			load();
		}
		try
		{
			if( player != null )
			{
				player.setMediaTime( 0 );
				player.start();
			}
		}
		catch( Throwable e )
		{
		}
	}

	void stopSound()
	{
		stop();
	}

	/** Stops the track and frees its player. */
	void stopMusic()
	{
		stop();
		try
		{
			if( player != null )
			{
				player.close();
			}
		}
		catch( Throwable e )
		{
		}
		player = null;
	}

	void setMusic( final boolean on )
	{
		if( !( musicAllowed = on ) )
		{
			stopMusic();
		}
	}

	/** A short beep lasting the given milliseconds (explosions, mines, the option's demo). */
	void playTone( final int millis )
	{
		try
		{
			Manager.playTone( 72 , millis , volume );
		}
		catch( Throwable e )
		{
		}
	}
}
