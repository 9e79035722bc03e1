/*
 * Keeps the activity, its view and its surface holder in static fields, so any code can reach them
 * without being handed a reference. The surface holder and the state are volatile and written
 * under the class lock, while the other fields are plain. bind and reset do nothing.
 */
package unnamed;

import android.view.SurfaceHolder;
import android.view.View;

import com.javaground.android.AndroidBridgeActivity;

public class ActivityHolder
{
  private static AndroidBridgeActivity activity;
  private volatile static SurfaceHolder surfaceHolder;
  private volatile static int state;
  private static View view;
  
  /**
   * Does nothing; kept so callers can register themselves.
   */
  public static void bind(Object owner)
  {
  }
  
  public static AndroidBridgeActivity getActivity()
  {
    return activity;
  }
  
  /**
   * Synchronized on the class, so a read waits for a setter that is in progress.
   */
  public static synchronized SurfaceHolder getSurfaceHolder()
  {
    return surfaceHolder;
  }
  
  public static void reset()
  {
  }
  
  public static synchronized void setSurfaceHolder(SurfaceHolder surfaceHolder)
  {
    ActivityHolder.surfaceHolder = surfaceHolder;
  }
  
  public static void setActivity(AndroidBridgeActivity activity)
  {
    ActivityHolder.activity = activity;
  }
  
  public static View getView()
  {
    return view;
  }
  
  public static void setView(View view)
  {
    ActivityHolder.view = view;
  }
  
  public static synchronized void setState(int state)
  {
    ActivityHolder.state = state;
  }
}
