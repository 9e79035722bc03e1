/*
 * Base class for media players that runs the start, stop and close sequences and passes player
 * events to registered EventHandler objects. The current state comes from the subclass through
 * getState, and stateName turns its codes into labels. Subclasses supply the media work in
 * prepareMedia, pauseMedia, unrealize and releaseResources. A failure during start is sent as an
 * "error" event and then rethrown as an undeclared PlayerException, while failures during stop and
 * close only produce events.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class AbstractPlayer implements Player {

    /**
     * Plays once by default; -1 loops.
     */
    protected volatile int loopCount = 1;
    private List mediaListeners = new ArrayList();
    private final List listeners = new ArrayList();
    protected final String contentType;
    protected final int uid;
    protected AbstractPlayer(final String mime, final int id  ) {

       contentType=mime;
       uid=id;
    }

    private void updateState(int newState) {
    }

    /**
     * Any code other than the five listed, for example 250, yields "Unknown".
     */
    public static String stateName(int code) {

        String name="";
        switch (code) {
            case 0  : name="CLOSED" ;    break;
            case 100: name="UNREALIZED"; break;
            case 200: name="REALIZED"  ; break;
            case 300: name="PREFETCHED";break;
            case 400: name="STARTED"   ;break;
            default : name = "Unknown";
        }
        return name;

    }

    protected abstract void pauseMedia();

    protected void handleError(Exception e) {
        throwPlayerException(e, null);
    }

    /**
     * The message joins the exception text, an optional space-prefixed detail and this player's
     * toString, so it names the player and its state.
     */
    protected void throwPlayerException(Exception e, String message) {

        String eventDetails = (message!=null ? " "+message : "");
        String msg = e.toString()+eventDetails+" on "+this;
        // PlayerException is rethrown without being declared
        throw AbstractPlayer.<RuntimeException>sneakyThrow(new PlayerException(msg));
    }

    /**
     * The cast to T is erased at run time, so the real PlayerException propagates while the
     * caller's choice of RuntimeException for T spares it a throws clause. The return type only
     * lets callers write throw in front of the call.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    protected void notifyListeners(String eventType, Object eventParameter) {

        // Under the lock, the single entry is taken or the list is copied, and the handlers are
        // called after the lock is released. A handler that adds or removes listeners therefore
        // neither blocks on this lock nor disturbs the loop.
        EventHandler handler; List handlers;
        synchronized (listeners) {
            final int count = listeners.size();
            if (count==1) {
                handler = (EventHandler)listeners.get(0);
                handlers = null;
            }
            else if (count > 1) {
                handler = null;
                handlers = new ArrayList(listeners);
            }
            else {
                handler = null; handlers = null;
            }
        }
        if (handler != null) {
            handler.handleEvent(this, eventType, eventParameter);
        }
        else
        if ( handlers!= null) {
            for (Iterator it = handlers.iterator(); it.hasNext(); )
                ((EventHandler)it.next()).handleEvent(this, eventType, eventParameter);
        }


    }

    @Override
    public void onEndOfMedia() {
    }

    /**
     * Rejects a count of 0 and any change while in state 0 or 400; other negative counts pass.
     */
    protected void validateLoopCount(int loopCount) {

        if (getState() == 0) {
            throw new IllegalStateException("CLOSED state does not support setLoopCount");
        }
        if (getState() == 400) {
            throw new IllegalStateException("STARTED state does not support setLoopCount");
        }
        if (loopCount == 0) {
            throw new IllegalArgumentException("loop count invalid: "+loopCount);
        }

    }

    @Override
    public void onDurationChanged() {
    }

    /**
     * Only the state is checked, not the value of mediaTime.
     */
    protected void validateMediaTime(long mediaTime) {

        if (getState() == 100) {
            throw new IllegalStateException("UNREALIZED state does not support setMediaTime");
        }
        if (getState() == 0) {
            throw new IllegalStateException("CLOSED state does not support setMediaTime");
        }

    }

    /**
     * Each step has its own try block, so a failure in stop or unrealize still lets the later
     * steps and the "closed" event run; a player already in state 0 is left alone.
     */
    public void close() {
        if (getState() != 0) {
            try {
                stop();
            }
            catch (Exception e) {
                notifyListeners("error", e);
            }
            try {
                unrealize();
            }
            catch (Exception e) {
                notifyListeners("error", e);
            }
            try {
                releaseResources();
            }
            catch (Exception e) {
                notifyListeners("error", e);
            }
            updateState(0);
            notifyListeners("closed", null);
        }
    }

    public String getContentType() { return contentType; }

    public abstract int getState();

    /**
     * Listeners get the "error" event before handleError, because handleError throws and nothing
     * after it runs.
     */
    public void start() {
        if (getState() != 400) {
            try {
                prepareMedia();
                updateState(400);
                notifyListeners("started", Integer.valueOf(0));
            } catch (final Exception e) {
                notifyListeners("error", e);
                handleError(e);
            }
        }
    }

    protected abstract void releaseResources();

    protected abstract void unrealize();

    protected abstract void prepareMedia();

    /**
     * Does nothing outside state 400, and errors here reach listeners without being rethrown.
     */
    public void stop() {
        if (getState() == 400) {
            try {
                pauseMedia();
                updateState(300);
                notifyListeners("stopped", Long.valueOf(-1L));
            }
            catch (final Exception e) {
                notifyListeners("error", e);
            }
        }
    }


    public String toString() {
        return "Player mimeType:"+getContentType()+", state:"
                +stateName(getState()) +", object@" + System.identityHashCode(this);
    }

}
