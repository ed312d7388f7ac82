/*
 * Process-wide key-value config loaded from a properties stream; AkSDK feeds it the asset file
 * when the base context is attached.
 */
package cc.sylerel.framework.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * The game's platform config: the properties file in the app's assets.
 */
public class PlatformConfig {
    public static final String FILE = "platform_config.properties";
    private static final PlatformConfig INSTANCE = new PlatformConfig();
    private final Properties data = new Properties();

    public static PlatformConfig getInstance() {
        return INSTANCE;
    }

    public void load(InputStream in) throws IOException {
        // Reads through a UTF-8 Reader, since Properties.load on a raw stream assumes ISO-8859-1;
        // a later load adds keys and replaces same-named ones without clearing the rest.
        data.load(new InputStreamReader(in, StandardCharsets.UTF_8));
    }

    public String getData(String key, String defaultValue) {
        return data.getProperty(key, defaultValue);
    }
}
