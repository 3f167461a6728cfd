/*
 * Checks that ConfigurationBuilder reads sdk.xml, picks the target component and loads that
 * component's own settings file into the matching Configuration type. TestAssets.context supplies
 * only the named asset files, so each test controls which settings exist. The first test builds
 * the default and "dev" targets and checks their values and the API class the factory returns for
 * each. The second uses broken files and checks that each failure is a ConfigurationException
 * whose message starts with the expected text.
 */
package jp.valradex.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.Context;

import jp.valradex.api.conf.Configuration;
import jp.valradex.api.conf.ConfigurationBuilder;
import jp.valradex.api.conf.ConfigurationException;
import jp.valradex.api.conf.DevelopmentApiConfigurationImpl;
import jp.valradex.api.conf.WLApiConfigurationImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Settings read from an sdk.xml-style asset: the target component and its own settings file.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConfigurationBuilderTest {

    @Test
    public void buildsTheTargetComponentFromSdkXml() throws Exception {
        Context context = TestAssets.context("sdk.xml", "wl.xml", "dev.xml");

        // Without setTarget, the build yields the WL settings.
        Configuration conf = new ConfigurationBuilder().build("sdk.xml", context);

        assertTrue(conf instanceof WLApiConfigurationImpl);
        WLApiConfigurationImpl wl = (WLApiConfigurationImpl) conf;
        assertEquals("wl", wl.getComponentName());
        assertEquals("http://localhost/wm/", wl.getBaseUrl());
        // The timeouts come back as Integer objects, which is why the expected values are boxed.
        assertEquals(Integer.valueOf(5000), wl.getHttpConnectionTimeout());
        assertEquals(Integer.valueOf(7000), wl.getHttpReadTimeout());
        assertEquals("test-consumer", wl.getoAuthConsumerKey());
        assertEquals("test-secret", wl.getoAuthConsumerSecret());
        assertFalse(wl.isAccessTokenUpdate());
        // The factory chooses the API class from the configuration type.
        assertTrue(new WatashiMoveApiFactory(conf).getInstance() instanceof WLApiImpl);

        ConfigurationBuilder builder = new ConfigurationBuilder();
        builder.setTarget("dev");
        Configuration dev = builder.build("sdk.xml", context);

        assertTrue(dev instanceof DevelopmentApiConfigurationImpl);
        // getScinario is keyed by API name; each entry names the data file chosen for that API.
        assertEquals("dev/version_ok.xml",
                ((DevelopmentApiConfigurationImpl) dev).getScinario().get("getVersionCheck").getTargetFileName());
        assertEquals("dev/weight.xml",
                ((DevelopmentApiConfigurationImpl) dev).getScinario().get("getBodyCompositionMeasureData").getTargetFileName());
        // one device key per installation, shared by both kinds of settings
        assertEquals(wl.getUuid(), dev.getUuid());
        assertTrue(new WatashiMoveApiFactory(dev).getInstance() instanceof DevelopmentApiImpl);
    }

    @Test
    public void refusesBadSettings() throws Exception {
        // The context has the broken settings files and no wl.xml, so the "wl" target finds no
        // settings file.
        Context context = TestAssets.context("sdk.xml", "wl_bad.xml", "dev_bad.xml");

        assertRefused(context, "nothere", "targetで指定した名称が不正です");
        assertRefused(context, "wl_bad", "接続タイムアウトに数値以外が設定されています。値=5s");
        assertRefused(context, "dev_bad", "APIデータファイル数を超える値がindexに指定されています。API名=getVersionCheck, APIデータファイル数=2, index属性=2");
        // a missing settings file is a configuration error too
        assertRefused(context, "wl", null);
    }

    private static void assertRefused(Context context, String target, String message) {
        ConfigurationBuilder builder = new ConfigurationBuilder();
        builder.setTarget(target);
        try {
            builder.build("sdk.xml", context);
            fail("accepted target " + target);
        } catch (ConfigurationException e) {
            if (message != null) {
                // Only the start of the message is compared, so text appended after it does not
                // break the test; the full message is shown on failure.
                assertTrue(e.getMessage(), e.getMessage().startsWith(message));
            }
        }
    }
}
