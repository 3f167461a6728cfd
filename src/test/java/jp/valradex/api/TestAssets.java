/*
 * Builds a Context whose AssetManager serves only the named files, so a test decides exactly what
 * the SDK finds through getAssets(). The named test resources are copied into a temporary zip laid
 * out like an apk. That zip is registered on a new AssetManager. A ContextWrapper around the
 * Robolectric application returns that manager and passes every other call through.
 */
package jp.valradex.api;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.robolectric.RuntimeEnvironment;

/**
 * Test helper: a Context whose assets are the given files from src/test/resources/jp/valradex/api/assets
 * (the SDK reads sdk.xml, component settings and scenario files through Context.getAssets()).
 */
final class TestAssets {

    private TestAssets() {
    }

    static Context context(String... names) throws Exception {
        // The file must outlive this method because the returned AssetManager reads from it; it is
        // removed only when the JVM exits.
        File apk = File.createTempFile("test-assets", ".apk");
        apk.deleteOnExit();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            for (String name : names) {
                // Entries go under assets/, the folder an AssetManager serves from a package; the
                // source is looked up relative to this class's package.
                zip.putNextEntry(new ZipEntry("assets/" + name));
                try (InputStream in = TestAssets.class.getResourceAsStream("assets/" + name)) {
                    // A missing resource fails the whole call and names the file, instead of
                    // leaving an empty entry.
                    if (in == null) {
                        throw new IOException("no test asset " + name);
                    }
                    byte[] buf = new byte[4096];
                    // Copies in 4096-byte chunks until read reports end of stream.
                    for (int n; (n = in.read(buf)) > 0; ) {
                        zip.write(buf, 0, n);
                    }
                }
                zip.closeEntry();
            }
        }
        // Both the AssetManager constructor and addAssetPath are reached through reflection.
        final AssetManager assets = AssetManager.class.newInstance();
        AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, apk.getAbsolutePath());
        return new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public AssetManager getAssets() {
                return assets;
            }
        };
    }
}
