/*
 * Renders the example layout to a PNG under Robolectric's native graphics mode. It inflates the
 * layout in a plain AppCompatActivity, fills the views that only take content from code, and
 * drains the main looper. It then draws the content view into a bitmap and writes
 * target/screenshots/ui-components.png. The assertions check only a nonzero size and a non-empty
 * file; no expected image is compared.
 */
package eos.uptrade.ui_components;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

/**
 * The library's example: inflates res/layout/eos_ui_example.xml (each view of the library once) in an
 * activity with the app theme and writes target/screenshots/ui-components.png.
 * Run: mvn -B test -Dtest=UiComponentsExampleTest
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1600dp-xhdpi")
public class UiComponentsExampleTest {

    @Test
    public void writesScreenshotOfEveryView() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.setContentView(R.layout.eos_ui_example);

        // The views that take their content from code only.
        EosUiAvatarStack stack = activity.findViewById(R.id.example_avatar_stack);
        // Five avatars, one more than the four children the stack shows, so the screenshot
        // includes the avatar carrying the +1 count.
        stack.setAvatarStack(Arrays.asList(new AvatarData.Initials("AB"), new AvatarData.Initials("CD"),
                new AvatarData.Initials("EF"), new AvatarData.Initials("GH"), new AvatarData.Initials("IJ")));
        EosUiListItemCustomerConsent consent = activity.findViewById(R.id.example_consent);
        consent.setText("I accept the terms of use.");
        EosUiStationSearchResult station = activity.findViewById(R.id.example_station);
        station.setSignets(Arrays.asList(EosUiStationSearchResult.BUS, EosUiStationSearchResult.S_BAHN));
        EosUiRangePicker picker = activity.findViewById(R.id.example_range_picker);
        picker.setAdapter(new EosUiRangeSelectionAdapter(activity,
                Arrays.<CharSequence>asList("1", "2", "3", "4", "5", "6", "7"), 1, 3));
        // Runs the work queued on the main looper, such as the layout pass requested by the new
        // content, so the views have sizes before drawing.
        shadowOf(Looper.getMainLooper()).idle();

        View content = activity.findViewById(R.id.eos_ui_example_content);
        assertTrue(content.getWidth() > 0 && content.getHeight() > 0);
        // createBitmap throws for a zero width or height, which is why the assertion above checks
        // both sides first.
        Bitmap bitmap = Bitmap.createBitmap(content.getWidth(), content.getHeight(), Bitmap.Config.ARGB_8888);
        content.draw(new Canvas(bitmap));
        File out = new File("target/screenshots/ui-components.png");
        // The result of mkdirs is not checked; if the folder cannot be made, the FileOutputStream
        // below throws instead.
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so Android ignores the quality value 100 for this format.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        assertTrue(out.length() > 0);
    }
}
