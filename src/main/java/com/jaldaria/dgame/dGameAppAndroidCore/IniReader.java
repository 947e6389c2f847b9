/*
 * Parses key=value lines into Properties kept in a map by section name; the text comes from a
 * string, an asset or a storage file. parseLine creates the "default" section on first use and
 * puts every pair there, so hasKey and the one-argument getValue read that section. Each load adds
 * to what earlier loads stored, and a repeated key keeps its last value.
 */
package com.jaldaria.dgame.dGameAppAndroidCore;

import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Properties;

public class IniReader {
    protected HashMap<String, Properties> sections = new HashMap<String, Properties>();
    private transient String currentSection;
    private transient Properties current;

    public void fromString(String content) {
        // Only CRLF splits lines; LF-only text arrives as one line, whose value runs from its
        // first '=' to the end of the text.
        String[] lines = content.split("\r\n");
        for (int i = 0; i < lines.length; i ++)
            parseLine(lines[i]);
    }

    public void LoadFromFile(AssetManager assetManager, String filename) {
        try {
            InputStream assetsDataReader = assetManager.open(filename);
            BufferedReader r = new BufferedReader(new InputStreamReader(assetsDataReader));
            read(r);
            r.close();
        } catch (IOException e) {
            // If the asset can't be opened or read, the same file name is tried under a fixed
            // storage directory; failures on either path are only logged.
            try {
                FileInputStream fiStream = new FileInputStream(new File("storage/sdcard1/test1/"+filename));
                BufferedReader r = new BufferedReader(new InputStreamReader(fiStream));
                read(r);
                r.close();
            } catch (IOException ee) {
                ee.printStackTrace();
            }
            e.printStackTrace();
        }
    }

    protected void read(BufferedReader r) throws IOException {
        String line;
        while ((line = r.readLine()) != null) {
            parseLine(line);
        }
    }

    protected void parseLine(String line) {
        if (current == null) {
            current = new Properties();
            sections.put("default", current);
        }
        if (current != null) {
            // The key is the text before the first '=' and the value is the rest, both untrimmed:
            // "a = b=c" gives key "a " and value " b=c". Lines without '=' are skipped.
            int idx = line.indexOf('=');
            if (idx >= 0) {
                current.setProperty(line.substring(0, idx), line.substring(idx + 1));
            }
        }
    }

    public boolean hasKey(String key) {
        Properties section = sections.get("default");
        if (section == null)
            return false;

        return section.containsKey(key);
    }

    public String getValue(String key) {
        return getValue("default", key);
    }

    public String getValue(String section, String key) {
        Properties props = sections.get(section);

        // A missing section yields an empty string, but a missing key in an existing section
        // yields null from getProperty.
        if (props == null)
            return "";

        return props.getProperty(key);
    }
}
