/*
 * Stand-in for the camera barcode scanner (a device this build has no access to). Instead of the
 * camera it shows a text field for the code the camera would read; "Scan" hands that code back to
 * the target fragment under KEY_SCAN_RESULT with RESULT_OK, as the scanner does, and closes.
 */
package de.rendavia.mticket.barcodescanner;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

public class BarcodeScannerFragment extends Fragment {

    public static final String TAG = "BarcodeScannerFragment";
    public static final String KEY_SCAN_RESULT = BarcodeScannerFragment.class.getName() + ".SCAN_RESULT";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(inflater.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        EditText code = new EditText(inflater.getContext());
        code.setHint("Code");
        Button scan = new Button(inflater.getContext());
        scan.setText("Scan");
        scan.setOnClickListener(v -> deliverScan(code.getText().toString()));
        layout.addView(code);
        layout.addView(scan);
        return layout;
    }

    private void deliverScan(String content) {
        Fragment target = getTargetFragment();
        if (target != null) {
            target.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK,
                    new Intent().putExtra(KEY_SCAN_RESULT, content));
        }
        getParentFragmentManager().popBackStack();
    }
}
