/*
 * A vertical layout shows the search text on top, with rows of buttons below it: letters A–Z,
 * digits 0–9, space, delete and three action buttons. Letter, digit, space and delete buttons
 * build a KeyEvent and pass it through setDataFromKeyboard, the same public method that takes
 * remote key events. That method edits the content string, shows it and reports it through
 * mCallback.onChangeValueKeyboard. The stop, update and next buttons call their callbacks
 * directly. mCallback must be assigned before the first click, since every key path calls it.
 */
package vn.fenvenix.skaraoke.customs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * On-screen search keyboard. Its keys send the same key codes as the remote, so both build the
 * same search text.
 */
public class KeyboardView extends LinearLayout {
    public interface KeyboardCallBack {
        void onChangeValueKeyboard(String txt);

        void onStopFromKeyboard();

        void onUpdateFromKeyboard();

        void onNextFromKeyboard();
    }

    /**
     * Set by the host after construction; each key click and each accepted key event calls it.
     */
    public KeyboardCallBack mCallback;
    /**
     * The search text in lowercase; it starts empty and only setDataFromKeyboard and clearContent
     * change it.
     */
    private String content = "";
    private TextView txt_content;
    /**
     * The row being filled; it is null until the first button is added.
     */
    private LinearLayout row;

    public KeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        txt_content = new TextView(context);
        txt_content.setTextColor(0xFFFFFFFF);
        addView(txt_content);
        // Key codes A to Z are consecutive, as are 0 to 9, so adding i to the first code gives the
        // i-th key.
        for (int i = 0; i < 26; i++) {
            addKey(String.valueOf((char) ('A' + i)), KeyEvent.KEYCODE_A + i);
        }
        for (int i = 0; i < 10; i++) {
            addKey(String.valueOf(i), KeyEvent.KEYCODE_0 + i);
        }
        addKey("Cách", KeyEvent.KEYCODE_SPACE);
        addKey("Xóa", KeyEvent.KEYCODE_DEL);
        addButton("Dừng").setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallback.onStopFromKeyboard();
            }
        });
        addButton("Cập nhật").setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallback.onUpdateFromKeyboard();
            }
        });
        addButton("Tiếp").setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallback.onNextFromKeyboard();
            }
        });
    }

    private void addKey(String label, final int keyCode) {
        addButton(label).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the key code is read downstream, so the action given here has no effect.
                setDataFromKeyboard(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
            }
        });
    }

    /**
     * The 41 buttons fill rows of ten in the order added: A–J, K–T, U–Z with 0–3, 4–9 with Cách,
     * Xóa, Dừng and Cập nhật, and Tiếp alone in a fifth row.
     */
    private Button addButton(String label) {
        // Ten keys a row.
        if (row == null || row.getChildCount() == 10) {
            row = new LinearLayout(getContext());
            addView(row);
        }
        Button button = new Button(getContext());
        button.setText(label);
        // Short keys leave the song list room above the keyboard.
        button.setMinHeight(0);
        button.setMinimumHeight(0);
        button.setPadding(0, 0, 0, 0);
        // Zero width with weight 1 shares the row width evenly, so Tiếp alone spans the whole last
        // row.
        row.addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return button;
    }

    /**
     * Codes other than letters, digits, space and delete return early without redrawing or calling
     * back. Delete on empty text also returns early. The event's action is not checked.
     */
    public void setDataFromKeyboard(KeyEvent event) {
        int keyCode = event.getKeyCode();
        if (keyCode >= KeyEvent.KEYCODE_A && keyCode <= KeyEvent.KEYCODE_Z) {
            // Letters are stored lowercase: KEYCODE_C is KEYCODE_A + 2, which gives 'a' + 2 = 'c'.
            content += (char) ('a' + keyCode - KeyEvent.KEYCODE_A);
        } else if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
            content += (char) ('0' + keyCode - KeyEvent.KEYCODE_0);
        } else if (keyCode == KeyEvent.KEYCODE_SPACE) {
            content += " ";
        } else if (keyCode == KeyEvent.KEYCODE_DEL && content.length() > 0) {
            content = content.substring(0, content.length() - 1);
        } else {
            return;
        }
        txt_content.setText(content);
        mCallback.onChangeValueKeyboard(content);
    }

    /**
     * Unlike key input, clearing does not call onChangeValueKeyboard, so the host must refresh its
     * own results.
     */
    public void clearContent() {
        content = "";
        txt_content.setText(content);
    }
}
