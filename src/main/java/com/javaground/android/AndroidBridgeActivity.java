/*
 * Hosts the game as an Android activity and routes the platform's lifecycle and input to it.
 * onCreate must run first: it registers the activity and a SurfaceView with ActivityHolder, builds
 * the AppBase subclass named in the descriptor that j() loads, and sets up MediaCache. The later
 * lifecycle callbacks rely on that app field being set. Size, touch and key events go through
 * SafeCalls to gameView, which stays null until a(...) stores a view.
 */
package com.javaground.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.Window;
import android.view.WindowManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;

import unnamed.ActivityHolder;
import unnamed.AppBase;
import unnamed.AppInfo;
import unnamed.KeyMapper;
import unnamed.MediaCache;
import unnamed.SafeCalls;
import unnamed.ViewWrapper;

/**
 * The program's start: the Android activity that hosts the MIDlet-style game. It registers itself
 * and its SurfaceView, maps the lifecycle to AppBase and hands sizes, touches and keys to the game
 * view.
 */
public class AndroidBridgeActivity extends Activity {
    /**
     * Shared by every instance and filled at most once by j(); later calls return the same map.
     */
    private static Map properties;
    private AppBase app;
    private ViewWrapper gameView;

    /**
     * The application properties, read once from the descriptor file shipped with the game.
     */
    public static synchronized Map j() {
        // Synchronized, so two first calls still build a single map. If the resource is absent or
        // a read fails, whatever was loaded, possibly nothing, is cached and never retried.
        if (properties == null) {
            final Properties p = new Properties();
            try (InputStream in = AndroidBridgeActivity.class.getResourceAsStream("/app.jad")) {
                if (in != null) {
                    p.load(in);
                }
            } catch (IOException ignored) {
            }
            properties = p;
        }
        return properties;
    }

    /**
     * Copies the stream in 4096-byte reads until read returns 0 or -1; an IOException ends the
     * copy and returns the bytes read so far. The stream is not closed here.
     */
    public static byte[] readAllBytes(final InputStream in) {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final byte[] buffer = new byte[4096];
        try {
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (IOException ignored) {
        }
        return out.toByteArray();
    }

    /** Remembers the view that receives the events. */
    public void a(final ViewWrapper view) {
        gameView = view;
    }

    /** Full screen, without title or status bar. */
    public void i() {
        // Android accepts requestWindowFeature only before the window's content is set, so i() has
        // to be called before any setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the view is built, so code reached from the view's callbacks can find
        // the activity.
        ActivityHolder.setActivity(this);
        final SurfaceView view = new SurfaceView(this) {
            @Override
            protected void onSizeChanged(int w, int h, int oldw, int oldh) {
                super.onSizeChanged(w, h, oldw, oldh);
                SafeCalls.sizeChanged(gameView, w, h);
                // Shown with its size: this opens the game thread's start gate (showNotify).
                SafeCalls.shown(gameView);
            }

            @Override
            public boolean onTouchEvent(final MotionEvent e) {
                // Coordinates are truncated to whole pixels.
                final int x = (int) e.getX();
                final int y = (int) e.getY();
                switch (e.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        SafeCalls.pointerPressed(gameView, x, y);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        SafeCalls.pointerDragged(gameView, x, y);
                        break;
                    case MotionEvent.ACTION_UP:
                    // A cancelled gesture is reported as a release, so the game never keeps a
                    // press without its release; other actions are dropped.
                    case MotionEvent.ACTION_CANCEL:
                        SafeCalls.pointerReleased(gameView, x, y);
                        break;
                }
                // Every touch is consumed, which is what keeps the following MOVE and UP events of
                // the gesture coming to this view.
                return true;
            }
        };
        ActivityHolder.setView(view);
        ActivityHolder.setSurfaceHolder(view.getHolder());
        // The MIDlet class is the third field of MIDlet-1, as in a J2ME descriptor.
        final String midlet = ((String) j().get("MIDlet-1")).split(",")[2].trim();
        // The named class needs a no-argument constructor. For example, MIDlet-1 "Game, /icon.png,
        // pkg.Main" yields pkg.Main. Any reflective failure aborts onCreate with a
        // RuntimeException.
        try {
            app = (AppBase) Class.forName(midlet).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        // AppInfo.name stays null until AppInfo.setInfo has run.
        MediaCache.setup(AppInfo.name, AppInfo.name);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first one right after onCreate.
        app.onStart();
    }

    @Override
    protected void onPause() {
        // The game is stopped before the platform's own pause handling runs.
        app.onStop();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        app.destroyApp(true);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // The length check keeps getChar inside keyMap. A code at or past its length, or one that
        // maps to 0, goes to the default handling, so keys the game does not use keep their
        // platform behaviour.
        final int key = keyCode < KeyMapper.keyMap.length ? KeyMapper.getChar(keyCode, event) : 0;
        if (key == 0) {
            return super.onKeyDown(keyCode, event);
        }
        SafeCalls.keyPressed(gameView, key);
        return true;
    }

    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent event) {
        final int key = keyCode < KeyMapper.keyMap.length ? KeyMapper.getChar(keyCode, event) : 0;
        if (key == 0) {
            return super.onKeyUp(keyCode, event);
        }
        SafeCalls.keyReleased(gameView, key);
        return true;
    }
}
