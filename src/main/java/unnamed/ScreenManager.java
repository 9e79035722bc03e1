/*
 * Keeps one manager per app and switches the activity between its main view and overlay items.
 * getInstance makes a new instance when the app differs, dropping the old screen and overlay. The
 * first ViewWrapper given to setScreen becomes the activity's content; later ones only call
 * onShown on that first view. Any other Visual must be a VisualItem, which hides the main view and
 * is shown as the overlay.
 */
package unnamed;

import com.javaground.android.AndroidBridgeActivity;

public class ScreenManager {
   private static ScreenManager instance;
   private ViewWrapper screen;
   private AppBase context;
   private VisualItem overlay;

   private ScreenManager() {
      ActivityHolder.bind(this);
   }

   public static ScreenManager getInstance(AppBase app) {
      if(instance != null && instance.getContext() != app) {
         instance = null;
      }

      if(instance == null) {
         instance = new ScreenManager();
         instance.setContext(app);
      }

      return instance;
   }

   private AppBase getContext() {
      return this.context;
   }

   public void setScreen(Visual visual) {
      if(visual instanceof ViewWrapper) {
         if(this.overlay != null) {
            this.overlay.hide();
            this.overlay = null;
         }

         ViewWrapper view = (ViewWrapper)visual;
         if(this.screen == null) {
            this.screen = view;
            AndroidBridgeActivity activity = ActivityHolder.getActivity();
            activity.a(view);
            activity.setContentView(ActivityHolder.getView());
         } else {
            this.screen.onShown();
         }
      } else {
         if(this.screen != null) {
            this.screen.onHidden();
         }

         this.overlay = (VisualItem)visual;
         this.overlay.show();
      }

   }

   public void setContext(AppBase context) {
      this.context = context;
   }
}
