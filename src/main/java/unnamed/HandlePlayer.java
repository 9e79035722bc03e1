/*
 * Plays audio through an AudioPlayer handle built either from a resource id or from a cached file
 * path. State queries, start and pause are passed to that handle. On release the handle is closed,
 * and a cache file created with deleteOnClose is then deleted.
 */
package unnamed;

import java.io.File;

public class HandlePlayer extends AbstractPlayer {
	
	private final String cachePath;
	private final boolean deleteOnClose;
	private final Handle handle;

	protected HandlePlayer(int resourceId, String contentType, int id) {
		super( contentType, id );
		
		cachePath = null;
		
		deleteOnClose = false;
		
		handle = new AudioPlayer( this, contentType, resourceId );
	}
	
	protected HandlePlayer(String cachePath, String contentType, int id, boolean deleteOnClose)
	{
		super( contentType, id );
		
		this.cachePath = cachePath;
		
		this.deleteOnClose = deleteOnClose;
		
		handle = new AudioPlayer( this, contentType, cachePath );
	}

	@Override
	protected void pauseMedia() { handle.stopPlayback(); }

	@Override
	public long setMediaTime(long mediaTime) {
		// Nothing is seeked. A valid time is returned as given; one that validateMediaTime rejects
		// is logged and 0 is returned.
		try {
			validateMediaTime(mediaTime);
		} catch (Throwable ex) {
			ex.printStackTrace();
			mediaTime = 0;
		}
		
		return mediaTime;
	}
	
	@Override
	public int getState() {
		// Both constructors assign handle, so the 100 branch is reached only if handle is null.
		return (handle != null) ? handle.getState() : 100;
	}
	
	@Override
	public void setLoopCount(int loopCount) {
		validateLoopCount(loopCount);
		
		this.loopCount = loopCount;
	}
	
	@Override
	protected void releaseResources() {
		boolean closed = false;
		// The file is deleted only when close actually ran, meaning the state was not 0.
		if (getState() != 0) { handle.close(); closed = true; }
		if (closed && deleteOnClose) (new File(cachePath)).delete();
	}
	
	@Override
	protected void unrealize() {}

	@Override
	protected void prepareMedia() {
		// The handle is prepared unless the state is already 400. A loop count of -1,
		// set via setLoopCount, is passed as true.
		if (getState() != 400) { handle.startPlayback(loopCount == -1); }
	}
	
}
