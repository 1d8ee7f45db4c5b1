package im.dlg.dialer;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.telephony.PhoneNumberUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

/**
 * Stand-in for im.dlg:android-dialer's DialpadFragment, which no registry here serves. It builds
 * its own dial pad in code (digit keys, +, delete, OK), shows the number as it is typed and on OK
 * hands it to the host activity's Callback.
 */
public class DialpadFragment extends Fragment {

    public interface Callback {
        /** @param formatted the number as shown; @param raw the characters typed */
        void ok(String formatted, String raw);
    }

    private final StringBuilder raw = new StringBuilder();
    private TextView display;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout pad = new LinearLayout(getContext());
        pad.setOrientation(LinearLayout.VERTICAL);
        display = new TextView(getContext());
        display.setGravity(Gravity.CENTER);
        display.setTextSize(28);
        pad.addView(display);
        for (String row : new String[]{"123", "456", "789", "+0\u232b"}) {
            LinearLayout keys = new LinearLayout(getContext());
            for (final char key : row.toCharArray()) {
                keys.addView(key(String.valueOf(key), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (key != '\u232b') {
                            raw.append(key);
                        } else if (raw.length() > 0) {
                            raw.setLength(raw.length() - 1);
                        }
                        display.setText(formatted());
                    }
                }), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            }
            pad.addView(keys);
        }
        pad.addView(key("OK", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Callback) getActivity()).ok(formatted(), raw.toString());
            }
        }));
        return pad;
    }

    private Button key(String label, View.OnClickListener listener) {
        Button button = new Button(getContext());
        button.setText(label);
        button.setOnClickListener(listener);
        return button;
    }

    private String formatted() {
        String shown = PhoneNumberUtils.formatNumber(raw.toString(), Locale.getDefault().getCountry());
        return shown != null ? shown : raw.toString();
    }
}
