/*
 * Serves bytes in arrival order from a queue of chunks: read copies a requested count across as
 * many head chunks as needed, dropping each chunk it finishes and keeping readOffset as the
 * position inside the first one.
 */
package app.audio;

import java.util.LinkedList;
import java.util.Queue;

public final class AudioBuffer
{

	/**
	 * @return true if reading success, false otherwise.
	 */
	public final boolean read( byte[] buffer, int bytes )
	{
		// Not enough available.
		if( bytes > available )
		{
			return false;
		}

		available -= bytes;

		Chunk chunk = chunks.peek();

		int copied = 0;
		int copy = chunk.length - readOffset;

		// For example, with chunks of 4 and 6 bytes, readOffset 1 and a read of 5, 3 bytes finish
		// the first chunk and 2 come from the second, leaving readOffset at 2.
		while( bytes > copy )
		{
			System.arraycopy( chunk.data, readOffset, buffer, copied, copy );

			copied += copy;
			bytes -= copy;
			chunks.remove();
			chunk = chunks.peek();
			readOffset = 0;
			copy = chunk.length - readOffset;
		}

		System.arraycopy( chunk.data, readOffset, buffer, copied, bytes );

		readOffset += bytes;
		if( readOffset == chunk.length )
		{
			chunks.remove();
			readOffset = 0;
		}

		return true;
	}


	public final class Chunk
	{
		public Chunk( byte[] data, int length )
		{
			this.data = data;
			this.length = length;
		}


		public byte[] data;
		public int length;
	}


	public int readOffset;

	public Queue<Chunk> chunks = new LinkedList<>();


	public int available;
}
