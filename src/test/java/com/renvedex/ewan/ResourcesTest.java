/*
 * Checks under Robolectric that every constant in R's nested classes resolves to a real resource,
 * and that the resources behave as their names say. Most tests gather one nested class's constants
 * by reflection through constants and loop over them, so a new resource is checked without editing
 * the test. The fixed totals (457 constants, 11 colour-word matches, 95 spelled dimens) must
 * change whenever resources are added or removed. The context and res fields come from the
 * Robolectric application for each test instance.
 */
package com.renvedex.ewan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Each R constant, read through the resource package that the build makes with aapt. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final Resources res = context.getResources();

    /** The name and id of every constant of one of R's nested classes. */
    private static Map<String, Integer> constants(Class<?> type) throws IllegalAccessException {
        Map<String, Integer> found = new LinkedHashMap<>();
        for (Field field : type.getFields()) {
            // getInt(null) reads a static field. The LinkedHashMap keeps the order that getFields
            // returns, which reflection does not specify.
            found.put(field.getName(), field.getInt(null));
        }
        return found;
    }

    @Test
    public void everyConstantNamesAResourceOfItsTypeAndName() throws IllegalAccessException {
        int count = 0;
        // getClasses yields R's public member classes, one per resource type. The simple name,
        // such as string or layout, must equal the type name recorded in the resource table.
        for (Class<?> type : R.class.getClasses()) {
            for (Map.Entry<String, Integer> constant : constants(type).entrySet()) {
                String where = type.getSimpleName() + "/" + constant.getKey();
                assertEquals(where, type.getSimpleName(), res.getResourceTypeName(constant.getValue()));
                assertEquals(where, constant.getKey(), res.getResourceEntryName(constant.getValue()));
                assertEquals(where, "com.renvedex.ewan", res.getResourcePackageName(constant.getValue()));
                count++;
            }
        }
        // This is the total across all types, so adding or removing any resource without updating
        // it fails the test.
        assertEquals(457, count);
    }

    @Test
    public void everyStringGivesItsText() throws IllegalAccessException {
        for (Map.Entry<String, Integer> string : constants(R.string.class).entrySet()) {
            assertFalse(string.getKey(), context.getString(string.getValue()).isEmpty());
        }
        assertEquals("Cancel", context.getString(R.string.ewan_supersdk_cancel));
    }

    @Test
    public void coloursFollowTheColourTheirNameSays() throws IllegalAccessException {
        // Both "grey" and "gray" map to GRAY, so either spelling is accepted. Map.of would throw
        // on a repeated key.
        Map<String, Integer> named = Map.of("black", Color.BLACK, "white", Color.WHITE, "blue", Color.BLUE,
                "grey", Color.GRAY, "gray", Color.GRAY, "red", Color.RED, "yellow", Color.YELLOW,
                "transparent", Color.TRANSPARENT);
        int checked = 0;
        for (Map.Entry<String, Integer> colour : constants(R.color.class).entrySet()) {
            int value = res.getColor(colour.getValue(), null);
            // Each underscore-separated word is matched on its own. In a name like x_white_y only
            // "white" is checked. A name holding two colour words must match both.
            for (String word : colour.getKey().split("_")) {
                if (named.containsKey(word)) {
                    assertEquals(colour.getKey(), (int) named.get(word), value);
                    checked++;
                }
            }
        }
        // This counts word matches, not colours, so one colour can add more than one.
        assertEquals(11, checked);
    }

    @Test
    public void everyDimenGivesTheDpItsNameSpells() throws IllegalAccessException {
        // Group 1 is an optional extra underscore that marks a negative value. Group 2 is the
        // whole part and group 3 is exactly two decimals. cw_dimen__10_00dp gives "_", "10", "00",
        // so -10.00. cw_dimen_4_50dp gives 4.50.
        Pattern spelled = Pattern.compile("cw_dimen_(_?)(\\d+)_(\\d\\d)dp");
        float density = res.getDisplayMetrics().density;
        int checked = 0;
        for (Map.Entry<String, Integer> dimen : constants(R.dimen.class).entrySet()) {
            // getDimension returns pixels, and dividing by the display density turns them back
            // into dp.
            float dp = res.getDimension(dimen.getValue()) / density;
            Matcher name = spelled.matcher(dimen.getKey());
            if (name.matches()) {
                float expected = Float.parseFloat(name.group(2) + "." + name.group(3));
                // The 0.001 tolerance absorbs float rounding from the pixel conversion.
                assertEquals(dimen.getKey(), name.group(1).isEmpty() ? expected : -expected, dp, 0.001f);
                checked++;
            } else {
                // Dimens whose names do not follow the pattern only need a positive value.
                assertTrue(dimen.getKey(), dp > 0);
            }
        }
        assertEquals(95, checked);
        assertEquals(-10f, res.getDimension(R.dimen.cw_dimen__10_00dp) / density, 0.001f);
        assertEquals(4.5f, res.getDimension(R.dimen.cw_dimen_4_50dp) / density, 0.001f);
    }

    @Test
    public void everyDrawableLoads() throws IllegalAccessException {
        for (Map.Entry<String, Integer> drawable : constants(R.drawable.class).entrySet()) {
            assertNotNull(drawable.getKey(), context.getDrawable(drawable.getValue()));
        }
    }

    @Test
    public void everyLayoutInflatesAndHoldsItsViewIds() throws IllegalAccessException {
        LayoutInflater inflater = LayoutInflater.from(context);
        List<View> screens = new ArrayList<>();
        for (int layout : constants(R.layout.class).values()) {
            // The FrameLayout parent lets each root resolve its layout params. attachToRoot false
            // keeps the views detached, so each screen is its own tree.
            screens.add(inflater.inflate(layout, new FrameLayout(context), false));
        }
        for (Map.Entry<String, Integer> id : constants(R.id.class).entrySet()) {
            // An id passes if any inflated layout contains it. An id that appears in no layout
            // fails, even if it is used elsewhere.
            assertTrue(id.getKey(), screens.stream().anyMatch(screen -> screen.findViewById(id.getValue()) != null));
        }
        // Inflating with a null root is enough here because only child lookups and view classes
        // are checked.
        View login = inflater.inflate(R.layout.ewan_supersdk_login_activity, null);
        assertTrue(login.findViewById(R.id.ewan_supersdk_activity_login_username_et) instanceof EditText);
        assertTrue(login.findViewById(R.id.ewan_supersdk_activity_login_tip_tv) instanceof TextView);
        assertTrue(login.findViewById(R.id.button_switchaccount) instanceof Button);
        assertTrue(inflater.inflate(R.layout.activity_ewan_game, null) instanceof WebView);
        assertTrue(inflater.inflate(R.layout.ewan_supersdk_activity_pay_center, null)
                .findViewById(R.id.ewan_supersdk_pay_select_type_lv) instanceof ListView);
    }

    /**
     * Builds a theme from the style and reads one attribute. It returns false when the theme does
     * not set the attribute.
     */
    private boolean themeFlag(int style, int attr) {
        return new ContextThemeWrapper(context, style).getTheme()
                .obtainStyledAttributes(new int[] {attr}).getBoolean(0, false);
    }

    @Test
    public void stylesApply() throws IllegalAccessException {
        for (int style : constants(R.style.class).values()) {
            // This loop only requires that applying each style, with force true, does not throw.
            res.newTheme().applyStyle(style, true);
        }
        assertTrue(themeFlag(R.style.ewan_supersdk_Dialog, android.R.attr.windowIsFloating));
        assertTrue(themeFlag(R.style.ewan_supersdk_loading_dialog, android.R.attr.windowIsFloating));
        assertTrue(themeFlag(R.style.supersdk_dialog, android.R.attr.windowIsFloating));
        assertTrue(themeFlag(R.style.MyTranslucent, android.R.attr.windowIsTranslucent));
        // A defStyleAttr of 0 with the style as defStyleRes applies the style directly, so the
        // text colour and bold face come from it alone.
        Button button = new Button(context, null, 0, R.style.ewan_supersdk_button_blod_white_text);
        assertEquals(Color.WHITE, button.getCurrentTextColor());
        assertEquals(Typeface.BOLD, button.getTypeface().getStyle());
        assertTrue(new ProgressBar(context, null, 0, R.style.ewan_supersdk_CustomProgessBarStyle).isIndeterminate());
    }

    @Test
    public void bothAnimationsLoad() {
        Animation fake = AnimationUtils.loadAnimation(context, R.anim.ewan_supersdk_anim_fake_progress);
        Animation real = AnimationUtils.loadAnimation(context, R.anim.ewan_supersdk_anim_real_progress);
        // Only the durations are compared: the fake-progress animation must run longer than the
        // real one.
        assertTrue(fake.getDuration() > real.getDuration());
    }

    @Test
    public void mainMenuInflates() {
        PopupMenu popup = new PopupMenu(context, new View(context));
        popup.getMenuInflater().inflate(R.menu.main, popup.getMenu());
        // The main menu resource defines no items, so inflating it leaves the popup menu at size
        // 0.
        assertEquals(0, popup.getMenu().size());
    }
}
