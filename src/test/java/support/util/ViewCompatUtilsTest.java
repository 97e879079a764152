package support.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.TimeInterpolator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.PathInterpolator;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.lifecycle.ViewModel;

import com.fasterxml.jackson.annotation.JsonInclude;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.sql.Timestamp;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import kotlin.jvm.JvmClassMappingKt;
import support.core.PropertyInfo;
import support.emoji.EmojiConfig;

@RunWith(RobolectricTestRunner.class)
public class ViewCompatUtilsTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final Context themed = new ContextThemeWrapper(app, id("TestTheme", "style"));

    private int id(String name, String type) {
        return app.getResources().getIdentifier(name, type, app.getPackageName());
    }

    private TimeInterpolator easing(String attr) {
        return ViewCompatUtils.resolveMotionEasing(themed, id(attr, "attr"), new AccelerateInterpolator());
    }

    @Test
    public void themeAttributesResolveOrFallBack() {
        assertEquals(42, ViewCompatUtils.getThemeInt(themed, id("testInteger", "attr"), 7));
        assertEquals(7, ViewCompatUtils.getThemeInt(themed, id("easingBezier", "attr"), 7));
        assertEquals(7, ViewCompatUtils.getThemeInt(themed, android.R.attr.textSize, 7));
        assertTrue(ViewCompatUtils.getThemeResourceId(app, android.R.attr.activityOpenEnterAnimation) > 0);
        assertEquals(-1, ViewCompatUtils.getThemeResourceId(app, android.R.attr.textSize));
    }

    @Test
    public void motionEasingResolvesCurvesPathsAndInterpolatorsOrFails() {
        TimeInterpolator fallback = new LinearInterpolator();
        assertSame(fallback, ViewCompatUtils.resolveMotionEasing(themed, android.R.attr.textSize, fallback));
        TimeInterpolator bezier = easing("easingBezier");
        assertTrue(bezier instanceof PathInterpolator);
        assertEquals(0.5f, easing("easingPath").getInterpolation(0.5f), 0.01f);
        assertTrue(easing("easingInterpolator") instanceof LinearInterpolator);
        assertTrue(assertThrows(IllegalArgumentException.class, () -> easing("testInteger")).getMessage().startsWith("Motion easing theme attribute must be"));
        assertTrue(assertThrows(IllegalArgumentException.class, () -> easing("easingThreePoints")).getMessage().endsWith("instead got: 3"));
        assertTrue(assertThrows(IllegalArgumentException.class, () -> easing("easingOutOfRange")).getMessage().endsWith("instead got: 1.5"));
        assertEquals("Error in parsing M 0,0 L 1", assertThrows(RuntimeException.class, () -> easing("easingBadPath")).getMessage());
    }

    @Test
    public void emojiConfigAsksTheSystemFontProviderWithItsSignatures() {
        assertNull(ViewCompatUtils.createDefaultEmojiConfig(app));
        ResolveInfo resolved = new ResolveInfo();
        resolved.providerInfo = new ProviderInfo();
        resolved.providerInfo.authority = "com.fonts.provider";
        resolved.providerInfo.packageName = "com.fonts";
        resolved.providerInfo.applicationInfo = new ApplicationInfo();
        resolved.providerInfo.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent("androidx.content.action.LOAD_EMOJI_FONT"), resolved);
        PackageInfo fonts = new PackageInfo();
        fonts.packageName = "com.fonts";
        fonts.signingInfo = new SigningInfo();
        shadowOf(fonts.signingInfo).setSignatures(new Signature[] {new Signature("0a0b")});
        shadowOf(app.getPackageManager()).installPackage(fonts);

        EmojiConfig config = ViewCompatUtils.createDefaultEmojiConfig(app);
        assertEquals("com.fonts.provider", config.getLoader().getRequest().getAuthority());
        assertEquals("emojicompat-emoji-font", config.getLoader().getRequest().getQuery());
        assertArrayEquals(new byte[] {10, 11}, config.getLoader().getRequest().getCertificates().get(0).get(0));
    }

    public static class Model extends ViewModel {
    }

    public static class HiddenModel extends ViewModel {
        private HiddenModel() {
        }
    }

    @Test
    public void viewModelsNeedAPublicNoArgumentConstructor() {
        assertTrue(ViewCompatUtils.createViewModel(Model.class) instanceof Model);
        assertTrue(assertThrows(RuntimeException.class, () -> ViewCompatUtils.createViewModel(HiddenModel.class)).getMessage().startsWith("Cannot create an instance"));
        assertThrows(RuntimeException.class, () -> ViewCompatUtils.createViewModel(ViewCompatUtilsTest.class));
    }

    private static Object defaultFor(Class<?> type) {
        return ViewCompatUtils.defaultValueFor(new PropertyInfo(type));
    }

    @Test
    public void typeDefaultsHintsAndClasses() {
        assertEquals(0, defaultFor(Integer.class));
        assertEquals('\u0000', defaultFor(char.class));
        assertEquals(JsonInclude.Include.NON_EMPTY, defaultFor(ArrayList.class));
        assertEquals(JsonInclude.Include.NON_EMPTY, defaultFor(int[].class));
        assertEquals("", defaultFor(String.class));
        assertEquals(new Date(0L), defaultFor(Timestamp.class));
        assertEquals(0L, ((GregorianCalendar) defaultFor(GregorianCalendar.class)).getTimeInMillis());
        assertNull(defaultFor(Object.class));
        assertThrows(IllegalArgumentException.class, () -> defaultFor(void.class));

        assertEquals("Java 8 date/time type `java.time.LocalDate` not supported by default: add Module "
                + "\"com.fasterxml.jackson.datatype:jackson-datatype-jsr310\" to enable handling", ViewCompatUtils.getJavaTimeModuleHint(new PropertyInfo(LocalDate.class)));
        assertTrue(ViewCompatUtils.getJavaTimeModuleHint(new PropertyInfo(org.joda.time.LocalDate.class)).startsWith("Joda date/time type `org.joda.time.LocalDate`"));
        assertNull(ViewCompatUtils.getJavaTimeModuleHint(new PropertyInfo(java.time.chrono.ChronoLocalDate.class)));

        assertEquals(Integer.class, ViewCompatUtils.primitiveToWrapper(JvmClassMappingKt.getKotlinClass(int.class)));
        assertEquals(Void.class, ViewCompatUtils.primitiveToWrapper(JvmClassMappingKt.getKotlinClass(void.class)));
    }

    @Test
    public void rangesAndIndicesAreCheckedAndFilled() {
        ViewCompatUtils.checkFromToIndex(0, 3, 3);
        assertThrows(IndexOutOfBoundsException.class, () -> ViewCompatUtils.checkFromToIndex(-1, 2, 3));
        assertThrows(IllegalArgumentException.class, () -> ViewCompatUtils.checkFromToIndex(2, 1, 3));
        assertEquals(2, ViewCompatUtils.coerceInRange(1, 2, 5));
        assertEquals(5, ViewCompatUtils.coerceInRange(9, 2, 5));
        assertThrows(IllegalArgumentException.class, () -> ViewCompatUtils.coerceInRange(3, 5, 2));
        assertEquals(0, ViewCompatUtils.flagToIndex(1));
        assertThrows(IllegalArgumentException.class, () -> ViewCompatUtils.flagToIndex(3));
        Object[] values = {1, 2, 3, 4};
        ViewCompatUtils.fillWithNull(values, 1, 3);
        assertArrayEquals(new Object[] {1, null, null, 4}, values);
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> ViewCompatUtils.fillWithNull(values, 3, 5));
    }

    @Test
    public void drawablesAreTintedAndTypefacesAdjusted() {
        List<ColorStateList> tints = new ArrayList<>();
        ViewCompatUtils.setDrawableTint(new ColorDrawable() {
            @Override
            public void setTintList(ColorStateList tint) {
                tints.add(tint);
            }
        }, 0xff336699);
        assertEquals(0xff336699, tints.get(0).getDefaultColor());

        Configuration config = new Configuration();
        config.fontWeightAdjustment = 300;
        assertNotNull(ViewCompatUtils.adjustTypefaceWeight(config, Typeface.DEFAULT));
        assertNull(ViewCompatUtils.adjustTypefaceWeight(config, null));
        config.fontWeightAdjustment = Configuration.FONT_WEIGHT_ADJUSTMENT_UNDEFINED;
        assertNull(ViewCompatUtils.adjustTypefaceWeight(config, Typeface.DEFAULT));
    }

    /** A subclass as a caller gives one; its own members are not under test. */
    static class Utils extends ViewCompatUtils {
        public void setMarginRelative(ViewGroup.MarginLayoutParams lp, int start, int end) {}
        public int getMarginStart(ViewGroup.MarginLayoutParams lp) { return 0; }
        public float getFractionOf(int i) { return 0; }
        public int getLayoutDirection() { return 0; }
        public int getMinimumHeightValue() { return 0; }
        public int getWidthOffset() { return 0; }
        public int getHeightOffset() { return 0; }
        public int getViewOffset(View view) { return 0; }
        public int getAnchorOffset(CoordinatorLayout parent) { return 0; }
        public int getCollapsedOffset() { return 0; }
        public boolean applyAlpha(View view, float alpha) { return false; }
        public boolean isEligibleFraction(float fraction) { return false; }
        public boolean isViewDisplayed(View child) { return false; }
        public boolean isWithinBounds(float a, float b) { return false; }
    }

    @Test
    public void transitionAlphaAndVisibilityGoThroughTheView() {
        View view = new View(app);
        Utils utils = new Utils();
        utils.setTransitionAlpha(view, 0.25f);
        assertEquals(0.25f, utils.getTransitionAlpha(view), 0f);
        assertEquals(1f, view.getAlpha(), 0f);
        utils.setViewVisibility(view, View.INVISIBLE);
        assertEquals(View.INVISIBLE, view.getVisibility());
        utils.setViewVisibility(view, View.VISIBLE);
        assertEquals(View.VISIBLE, view.getVisibility());
    }
}
