/*
 * Robolectric tests that drive one real Chip through layout, accessibility, listener, font and
 * outline behaviour. They set package-visible fields such as chipDrawable,
 * onCloseIconClickListener, closeIconContentDescription and fontCallback directly, which is why
 * the class sits in app.chip. The layOut helper fixes the chip at 200 by 40 pixels, so the
 * expected bounds and radius below come straight from those numbers.
 */
package app.chip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Outline;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeProvider;

import com.google.android.material.chip.Chip;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChipTest {
    /**
     * JUnit creates a new test instance for every test method, so each test starts from an
     * unchecked, untexted chip built on the Robolectric application context.
     */
    private final Chip chip = new Chip(RuntimeEnvironment.getApplication());

    /** Lays the chip out and draws it, which sizes its background drawable. */
    private void layOut() {
        chip.setLayoutParams(new ViewGroup.LayoutParams(200, 40));
        // EXACTLY specs force 200 by 40 whatever the text is, so the bounds and outline assertions
        // depend only on these numbers.
        chip.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        chip.layout(0, 0, 200, 40);
        chip.draw(new Canvas(Bitmap.createBitmap(200, 40, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void closeIconIsAVirtualViewWhileShownAndClickable() {
        List<View> closed = new ArrayList<>();
        chip.setText("Fantasy");
        layOut();
        AccessibilityNodeProvider provider = chip.getAccessibilityNodeProvider();
        // With text but no close icon listener, the host node reports a single virtual child, the
        // chip body.
        assertEquals(1, provider.createAccessibilityNodeInfo(AccessibilityNodeProvider.HOST_VIEW_ID).getChildCount());
        chip.chipDrawable.closeIconVisible = true;
        // Making the close icon visible is not enough; it still counts as one child until a click
        // listener is also set.
        assertEquals(1, provider.createAccessibilityNodeInfo(AccessibilityNodeProvider.HOST_VIEW_ID).getChildCount());
        chip.onCloseIconClickListener = closed::add;
        assertEquals(2, provider.createAccessibilityNodeInfo(AccessibilityNodeProvider.HOST_VIEW_ID).getChildCount());

        // Virtual id 1 is the close icon and id 0 is the chip body.
        AccessibilityNodeInfo icon = provider.createAccessibilityNodeInfo(1);
        assertEquals("Remove Fantasy", icon.getContentDescription().toString());
        Rect bounds = new Rect();
        icon.getBoundsInParent(bounds);
        // The icon takes the rightmost 30 pixels at full height: x from 170 to the 200-pixel edge,
        // y from 0 to 40.
        assertEquals(new Rect(170, 0, 200, 40), bounds);
        assertTrue(icon.isEnabled());
        assertTrue(icon.getActionList().contains(AccessibilityNodeInfo.AccessibilityAction.ACTION_CLICK));
        // The body node reports an empty description rather than repeating the chip text.
        assertEquals("", provider.createAccessibilityNodeInfo(0).getContentDescription().toString());

        chip.setText("");
        chip.setEnabled(false);
        // With empty text the derived description is the bare prefix with nothing appended, and
        // disabling the chip disables the icon node too.
        assertEquals("Remove", provider.createAccessibilityNodeInfo(1).getContentDescription().toString());
        assertFalse(provider.createAccessibilityNodeInfo(1).isEnabled());
        chip.closeIconContentDescription = "Drop tag";
        // An explicit closeIconContentDescription replaces the derived "Remove ..." text.
        assertEquals("Drop tag", provider.createAccessibilityNodeInfo(1).getContentDescription().toString());

        // The click action still runs while the chip is disabled, and the listener receives the
        // chip itself as its view.
        assertTrue(provider.performAction(1, AccessibilityNodeInfo.ACTION_CLICK, null));
        assertEquals(List.of(chip), closed);
        // Re-enabled first so that clicking the body node, id 0, toggles the checked state.
        chip.setEnabled(true);
        provider.performAction(0, AccessibilityNodeInfo.ACTION_CLICK, null);
        assertTrue(chip.isChecked());
    }

    @Test
    public void checkedChangesReachTheCurrentListener() {
        List<Boolean> first = new ArrayList<>();
        List<Boolean> second = new ArrayList<>();
        chip.setOnCheckedChangeListener((button, checked) -> first.add(checked));
        chip.setChecked(true);
        chip.setOnCheckedChangeListener((button, checked) -> second.add(checked));
        chip.setChecked(false);
        chip.setOnCheckedChangeListener(null);
        // Only the listener installed at the time of each change is called; after setting null the
        // third change reaches neither list.
        chip.setChecked(true);
        assertEquals(List.of(true), first);
        assertEquals(List.of(false), second);
    }

    @Test
    public void retrievedFontsRelayOutTheChipAndResizeItsDrawable() {
        chip.setText("Mystery");
        layOut();
        // The chip-level callback requests a new layout and leaves the text as it was.
        chip.fontCallback.onFontRetrieved(Typeface.DEFAULT_BOLD, false);
        assertTrue(chip.isLayoutRequested());
        assertEquals("Mystery", chip.getText().toString());

        ChipDrawable drawable = chip.chipDrawable;
        int width = drawable.getIntrinsicWidth();
        // The text is changed on the drawable directly, so only a font callback can make the
        // intrinsic width pick it up.
        drawable.text = "A much longer chip text";
        drawable.fontCallback.onFontRetrieved(Typeface.DEFAULT, true);
        // With the flag true the width is not recomputed; with false it is, and the dirty flag is
        // cleared.
        assertEquals(width, drawable.getIntrinsicWidth());
        drawable.fontCallback.onFontRetrieved(Typeface.DEFAULT, false);
        assertTrue(drawable.getIntrinsicWidth() > width);
        assertFalse(drawable.fontLoadState.textWidthDirty);

        width = drawable.getIntrinsicWidth();
        drawable.text = "";
        // A retrieval failure also recomputes the width, which shrinks now that the text is empty.
        drawable.fontCallback.onFontRetrievalFailed(1);
        assertTrue(drawable.getIntrinsicWidth() < width);
        drawable.fontLoadState.delegate.clear();
        // With fontLoadState.delegate emptied, a failure only leaves textWidthDirty set instead of
        // recomputing.
        drawable.fontCallback.onFontRetrievalFailed(1);
        assertTrue(drawable.fontLoadState.textWidthDirty);
    }

    @Test
    public void outlineIsTheDrawablesOrTransparent() {
        layOut();
        Outline outline = new Outline();
        chip.getOutlineProvider().getOutline(chip, outline);
        Rect rect = new Rect();
        assertTrue(outline.getRect(rect));
        // The outline comes from the drawable: the full 200 by 40 rectangle with radius 20, half
        // the height.
        assertEquals(new Rect(0, 0, 200, 40), rect);
        assertEquals(20f, outline.getRadius(), 0f);

        // Without a drawable the provider yields a fully transparent outline rather than failing.
        chip.chipDrawable = null;
        outline = new Outline();
        chip.getOutlineProvider().getOutline(chip, outline);
        assertEquals(0f, outline.getAlpha(), 0f);
    }
}
