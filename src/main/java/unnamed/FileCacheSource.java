package unnamed;

import java.io.File;

public class FileCacheSource extends AbstractPlayer {
	
	private final String cachePath;
	private final boolean deleteOnClose;
	private final Handle cacheHandle;

	protected FileCacheSource(int type, String source, int startTime) {
		super( source, startTime );
		
		cachePath = null;
		
		deleteOnClose = false;
		
		cacheHandle = new AudioPlayer( this, source, type );
	}
	
	protected FileCacheSource(String cachePath, String source, int startTime, boolean deleteOnClose)
	{
		super( source, startTime );
		
		this.cachePath = cachePath;
		
		this.deleteOnClose = deleteOnClose;
		
		cacheHandle = new AudioPlayer( this, source, cachePath );
	}

	@Override
	protected void pauseMedia() { cacheHandle.stopPlayback(); }

	@Override
	public long transfer(long playTime) {
		try {
			validateMediaTime(playTime);
		} catch (Throwable ex) {
			ex.printStackTrace();
			playTime = 0;
		}
		
		return playTime;
	}
	
	@Override
	public int getState() {
		// With no handle, the state reported is 100.
		return (cacheHandle != null) ? cacheHandle.getState() : 100;
	}
	
	@Override
	public void setPriority(int priority) {
		validateLoopCount(priority);
		
		stateCode = priority;
	}
	
	@Override
	protected void releaseResources() {
		boolean closed = false;
		// The cache file is deleted only when a handle was actually closed here and deleteOnClose
		// was requested.
		if (getState() != 0) { cacheHandle.close(); closed = true; }
		if (closed && deleteOnClose) (new File(cachePath)).delete();
	}
	
	@Override
	protected void unrealize() {}

	@Override
	protected void prepareMedia() {
		// The handle is prepared unless the state is already 400. stateCode -1, set via
		// setPriority, is passed as true.
		if (getState() != 400) { cacheHandle.startPlayback(stateCode == -1); }
	}
	
}
