/*
 * Tests how AdConfig parses a server reply wrapped as a code plus data. It checks the defaults
 * used when keys are missing and the refusal of a bad value or a failed envelope. It also checks
 * which placement fields and dialog texts survive the parse, read back through the config and
 * through AdHelper.
 */
package com.fennora.sdk.config;

import android.content.Context;

import com.fennora.sdk.model.AdSettings;
import com.fennora.sdk.model.FrequencyUnit;
import com.fennora.sdk.model.Placement;
import com.fennora.sdk.sen.AdHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The config rules: defaults for absent keys, a bad value or a failed state refuses the whole
 * config, and what placements and dialog texts the parse leaves behind.
 */
@RunWith(RobolectricTestRunner.class)
public class AdConfigTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Wraps only the data object and always uses code "1", so a failure here comes from the data
     * itself.
     */
    private AdConfig parse(String data) {
        return new AdConfig(context, "app", "", "{\"code\":\"1\",\"data\":" + data + "}");
    }

    @Test
    public void absentKeysTakeTheirDefaults() {
        AdConfig config = parse("{}");
        assertTrue(config.isSuccess());
        AdSettings settings = config.getSettings();
        assertEquals("http://ad.sdk-host.example/", settings.getAdUrl());
        assertEquals(20, settings.getImpFreq());
        assertEquals(3600, settings.getShowInterval());
        assertEquals(1, settings.getCloseButtonDelay());
        assertTrue(config.getPlacements().isEmpty());
        // The dialog texts are read back from the context through AdHelper, so the parse must
        // store them where AdHelper finds them; with no pop_up given, the third text keeps its
        // default.
        assertEquals("Download", AdHelper.getNoAdDialogTexts(context)[2]);
    }

    @Test
    public void badValueOrStateRefusesTheConfig() {
        // An imp_unit that is not a known unit fails the whole config, not just that key.
        assertFalse(parse("{\"imp_unit\":\"fast\"}").isSuccess());
        // Code "0", a missing data object and a null reply are each refused.
        assertFalse(new AdConfig(context, "app", "", "{\"code\":\"0\",\"data\":{}}").isSuccess());
        assertFalse(new AdConfig(context, "app", "", "{\"code\":\"1\"}").isSuccess());
        assertFalse(new AdConfig(context, "app", "", null).isSuccess());
    }

    @Test
    public void placementsAndTextsAreKept() {
        AdConfig config = parse("{\"pids\":[{\"placement_id\":\"p1\",\"pid_type\":\"3\",\"pid_unit\":\"h\",\"pid_freq\":2,"
                + "\"playicon\":{\"playicon_h5\":\"http://h/x.html\",\"playicon_md5\":\"m\",\"playicon_version\":\"7\"}},"
                + "{\"placement_id\":\"p2\",\"pid_switch_type\":\"0\",\"appwall_type\":\"5\"}],"
                + "\"pop_up\":{\"marked_words_up\":\"Get %s %s\"}}");
        Placement p1 = config.getPlacements().get(0);
        // pid_unit "h" maps to PER_HOUR, and pid_freq 2 becomes the count.
        assertEquals(FrequencyUnit.PER_HOUR, p1.getFrequency().getUnit());
        assertEquals(2, p1.getFrequency().getCount());
        assertEquals("http://h/x.html", p1.getPlayIconH5());
        assertEquals("7", p1.getPlayIconVersion());
        // pid_switch_type "0" turns the placement off, while its other fields such as appwall_type
        // are still kept.
        assertFalse(config.getPlacements().get(1).isEnabled());
        assertEquals("5", config.getPlacements().get(1).getWallType());
        String[] texts = AdHelper.getReturnDialogTexts(context);
        // marked_words_up keeps its two %s slots, so formatting with 3 and "coins" gives "Get 3
        // coins"; texts[4], not given, keeps its default.
        assertEquals("Get 3 coins", String.format(texts[0], 3, "coins"));
        assertEquals("Quit", texts[4]);
    }
}
