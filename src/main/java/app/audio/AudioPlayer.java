/*
 * Plays streamed PCM audio through an AudioTrack. start builds a track for the given sample rate,
 * bit depth and channel count, then launches a writer thread that drains byte blocks from the
 * pending queue into that track. Playback begins only once more than the minimum buffer size has
 * been written. stop, start and each writer pass synchronize on the player, so stop cannot release
 * the track in the middle of a write. The writer exits once the player's track no longer matches
 * the one it captured.
 */
package app.audio;

import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import com.zennenor.android.redx.rp.RpStruct;

import java.util.concurrent.ArrayBlockingQueue;

import kotlin.jvm.internal.Intrinsics;

public final class AudioPlayer
{

	/**
	 * Flushes, stops and releases the track, then resets the playback state so the next start
	 * builds a fresh track; with no track it does nothing.
	 */
	public final void stop()
	{
		synchronized( this )
		{
			if( track != null )
			{
				track.flush();
				track.stop();
				track.release();
				track = null;
				playing = false;
				bytesWritten = 0;
			}
		}
	}


	public final void setVolume( float value )
	{
		// AudioTrack.setVolume exists from API 23 (M); older versions set the same gain on both
		// stereo channels instead.
		if( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M )
		{
			if( track != null )
			{
				track.setVolume( value );
			}
		}
		else
		{
			if( track != null )
			{
				track.setStereoVolume( value, value );
			}
		}
	}


	public final boolean start( RpStruct.AudioFormat format )
	{
		synchronized( this )
		{
			boolean startSuccess = true;
			// Formats are compared with equals, and a different format tears down the current
			// track so a new one with the new parameters can be built below.
			if( !Intrinsics.areEqual( this.format, format ) )
			{
				// 포맷이 변경되었으므로 기존 스레드를 중지하고 새로 만든다.
				stop();
			}

			int sampling = format.getSampling();
			int bitPerSample = format.getBitPerSample();
			int inSampleConfig = 0x00;

			// Bit depths other than 8 and 16 leave the encoding at 0.
			switch( bitPerSample )
			{
			case 8:
				inSampleConfig = android.media.AudioFormat.ENCODING_PCM_8BIT;
				break;
			case 16:
				inSampleConfig = android.media.AudioFormat.ENCODING_PCM_16BIT;
				break;
			}

			int channel = format.getChannel();
			int outChannel = android.media.AudioFormat.CHANNEL_OUT_MONO;
			if( 2 == channel )
			{
				outChannel = android.media.AudioFormat.CHANNEL_OUT_STEREO;
			}

			int bufferSize = AudioTrack.getMinBufferSize( sampling,
				outChannel,
				inSampleConfig );

			// A track still present here means the format was unchanged, so the running track is
			// kept and false is returned. A non-positive minimum size builds nothing but still
			// returns true.
			if( track != null )
			{
				startSuccess = false;
			}
			else if( bufferSize > 0 )
			{
				this.format = format;
				// The track buffer is eight times the minimum size, so a 3528-byte minimum gives
				// 28224 bytes.
				track = new AudioTrack( AudioManager.STREAM_MUSIC, sampling, outChannel, inSampleConfig, 8
					* bufferSize, AudioTrack.MODE_STREAM );

				// 기존 버퍼 비우기
				pending.clear();

				Thread thread = new Thread( new WriterRunnable( bufferSize, this, format ) );
				thread.start();
			}
			return startSuccess;
		}
	}


	// Debug log hook; does nothing here.
	public static final void log( AudioPlayer player, String line )
	{
	}


	/**
	 * Starts as the default format, so the first start with any other format calls stop, which
	 * does nothing while no track exists.
	 */
	public RpStruct.AudioFormat format = RpStruct.AudioFormat.getDefaultInstance();
	public AudioTrack  track;

	public static final class WriterRunnable implements Runnable
	{
		public WriterRunnable( int bufferSize, AudioPlayer player, RpStruct.AudioFormat format )
		{
			this.bufferSize = bufferSize;
			this.player = player;
			// Only the player's current track is captured; the format argument is not stored.
			this.track = player.track;
		}


		@Override
		public void run()
		{
			// Runs until stop() clears (or a restart replaces) the track it was started for; each
			// pass writes at most one queued block, holding the player so stop() waits for it.
			while( player.track == track )
			{
				synchronized( player )
				{
					if( player.track != track )
					{
						AudioPlayer.log( player, "mAudioPlayer thread closed." );
						return;
					}

					try
					{
						if( !player.pending.isEmpty() )
						{
							byte line[] = player.pending.poll();
							if( line.length >= 0 )
							{
								AudioPlayer.log( player, "mAudioPlayer.write : [" + player.playing + "] " + line.length );

								if( player.track != null )
								{
									player.bytesWritten += player.track.write( line, 0, line
										.length );

									// play() waits until more than one minimum buffer has been
									// written. With bufferSize 3528, two 2048-byte writes reach
									// 4096 and trigger it.
									if( !player.playing && player.bytesWritten > bufferSize )
									{
										Log.d( "test", "play call" );
										player.track.play();
										player.playing = true;
									}
								}
							}
						}
					}
					catch( NullPointerException npe )
					{
						// A track that fails or throws during a write ends this thread and marks
						// playback as stopped.
						player.playing = false;
						return;
					}
					catch( IllegalStateException ise )
					{
						player.playing = false;
						return;
					}
				}
				try
				{
					// Sleeping outside the lock lets stop and start take the player between
					// passes.
					Thread.sleep( 1 );
				}
				catch( InterruptedException e )
				{
					AudioPlayer.log( player, "mAudioPlayer thread with exception = " + e );
				}
			}
		}


		public final AudioPlayer player;
		public final int bufferSize;
		public final AudioTrack track;
	}


	// 재생중인지 확인하는 플래그
	public boolean playing;

	// Set by the receiver while the queue is full: incoming audio is dropped until it drains.
	public boolean dropping;

	// pending 된 버퍼를 받아서 플레이 한다.
	public final ArrayBlockingQueue<byte[]> pending = new ArrayBlockingQueue<>( 256 );

	// 버퍼링된 버퍼 사이즈
	public int bytesWritten;
}
