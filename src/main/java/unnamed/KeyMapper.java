/*
 * Translates Android key codes into the program's own integer codes through two lookup tables that
 * the static initializer fills once. getChar reads the alternate table when Alt is held and the
 * plain table otherwise, with no fallback between them, so Alt with a key that only the plain
 * table lists yields 0. Both tables are indexed directly by key code, so a code of 85 or more, or
 * a negative one, throws ArrayIndexOutOfBoundsException.
 */
package unnamed;

import android.view.KeyEvent;

public class KeyMapper {
    /**
     * Slots never assigned keep Java's default 0, which getChar returns for unmapped keys.
     */
    public static final int[] keyMap = new int[85];
    public static final int[] altKeyMap;

    static {
        keyMap[KeyEvent.KEYCODE_0] = 48;
        keyMap[KeyEvent.KEYCODE_1] = 49;
        keyMap[KeyEvent.KEYCODE_2] = 50;
        keyMap[KeyEvent.KEYCODE_3] = 51;
        keyMap[KeyEvent.KEYCODE_4] = 52;
        keyMap[KeyEvent.KEYCODE_5] = 53;
        keyMap[KeyEvent.KEYCODE_6] = 54;
        keyMap[KeyEvent.KEYCODE_7] = 55;
        keyMap[KeyEvent.KEYCODE_8] = 56;
        keyMap[KeyEvent.KEYCODE_9] = 57;
        keyMap[KeyEvent.KEYCODE_POUND] = 35;
        keyMap[KeyEvent.KEYCODE_STAR] = 42;
        keyMap[KeyEvent.KEYCODE_DPAD_DOWN] = -2;
        keyMap[KeyEvent.KEYCODE_DPAD_UP] = -1;
        keyMap[KeyEvent.KEYCODE_DPAD_LEFT] = -3;
        keyMap[KeyEvent.KEYCODE_DPAD_RIGHT] = -4;
        keyMap[KeyEvent.KEYCODE_DPAD_CENTER] = -5;
        // Letter key codes are contiguous, so one offset maps them all: KEYCODE_A (29) plus ('a' -
        // 29) gives 'a', and KEYCODE_C (31) gives 99, which is 'c'.
        for (int i = KeyEvent.KEYCODE_A; i <= KeyEvent.KEYCODE_Z; i++)
            keyMap[i] = i + ('a' - KeyEvent.KEYCODE_A);     //'a' - 'z'
        keyMap[KeyEvent.KEYCODE_BACK] = -9;
        keyMap[KeyEvent.KEYCODE_MENU] = -8;
        keyMap[KeyEvent.KEYCODE_CALL] = -10;
        keyMap[KeyEvent.KEYCODE_ENDCALL] = -11;
        keyMap[KeyEvent.KEYCODE_ENTER] = 10;
        keyMap[KeyEvent.KEYCODE_PERIOD] = 46;
        keyMap[KeyEvent.KEYCODE_COMMA] = 44;
        keyMap[KeyEvent.KEYCODE_AT] = 64;
        keyMap[KeyEvent.KEYCODE_DEL] = 8;
        keyMap[KeyEvent.KEYCODE_SPACE] = 32;

        keyMap[KeyEvent.KEYCODE_VOLUME_UP] = -36;
        keyMap[KeyEvent.KEYCODE_VOLUME_DOWN] = -37;

        // Same length as keyMap, so any key code that is valid for one table is valid for the
        // other.
        altKeyMap = new int[keyMap.length];
        altKeyMap[KeyEvent.KEYCODE_0] = 41;
        altKeyMap[KeyEvent.KEYCODE_1] = 33;
        altKeyMap[KeyEvent.KEYCODE_2] = 64;
        altKeyMap[KeyEvent.KEYCODE_3] = 35;
        altKeyMap[KeyEvent.KEYCODE_4] = 36;
        altKeyMap[KeyEvent.KEYCODE_5] = 37;
        altKeyMap[KeyEvent.KEYCODE_6] = 94;
        altKeyMap[KeyEvent.KEYCODE_7] = 38;
        altKeyMap[KeyEvent.KEYCODE_8] = 42;
        altKeyMap[KeyEvent.KEYCODE_9] = 40;
        // These explicit zeros equal the default and leave the letters unmapped under Alt.
        altKeyMap[KeyEvent.KEYCODE_A] = 0;
        altKeyMap[KeyEvent.KEYCODE_B] = 93;
        altKeyMap[KeyEvent.KEYCODE_C] = 0;
        altKeyMap[KeyEvent.KEYCODE_D] = 92;
        altKeyMap[KeyEvent.KEYCODE_E] = 95;
        altKeyMap[KeyEvent.KEYCODE_F] = 123;
        altKeyMap[KeyEvent.KEYCODE_G] = 125;
        altKeyMap[KeyEvent.KEYCODE_H] = 58;
        altKeyMap[KeyEvent.KEYCODE_I] = 45;
        altKeyMap[KeyEvent.KEYCODE_J] = 59;
        altKeyMap[KeyEvent.KEYCODE_K] = 34;
        altKeyMap[KeyEvent.KEYCODE_L] = 39;
        altKeyMap[KeyEvent.KEYCODE_M] = 62;
        altKeyMap[KeyEvent.KEYCODE_N] = 60;
        altKeyMap[KeyEvent.KEYCODE_O] = 43;
        altKeyMap[KeyEvent.KEYCODE_P] = 61;
        altKeyMap[KeyEvent.KEYCODE_Q] = 9;
        altKeyMap[KeyEvent.KEYCODE_R] = 0;
        altKeyMap[KeyEvent.KEYCODE_S] = 124;
        altKeyMap[KeyEvent.KEYCODE_T] = 0;
        altKeyMap[KeyEvent.KEYCODE_U] = 0;
        altKeyMap[KeyEvent.KEYCODE_V] = 91;
        altKeyMap[KeyEvent.KEYCODE_W] = 96;
        altKeyMap[KeyEvent.KEYCODE_X] = 0;
        altKeyMap[KeyEvent.KEYCODE_Y] = 0;
        altKeyMap[KeyEvent.KEYCODE_Z] = 0;
        altKeyMap[KeyEvent.KEYCODE_PERIOD] = 47;
        altKeyMap[KeyEvent.KEYCODE_COMMA] = 63;
        altKeyMap[KeyEvent.KEYCODE_AT] = 126;
    }

    public static int getChar(int keyCode, KeyEvent evt) {
        // evt must not be null; Alt is read from its meta state.
        if (evt.isAltPressed())
            return altKeyMap[keyCode];
        return keyMap[keyCode];
    }

}
