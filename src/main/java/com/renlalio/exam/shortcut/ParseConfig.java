/*
 * Builds the shortcut node list from the config file and publishes it with a single assignment to
 * sDataNodes at the end of parseData(), so readers see either the old list or the whole new one.
 * Until parseData() has run once, the list is empty.
 */
package com.renlalio.exam.shortcut;

import com.renlalio.exam.JuziApp;
import com.renlalio.exam.utils.SimpleLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Reads the shortcut config, <sFolderPath>/config: one node a line, its title then its URLs,
 * separated by tabs.
 */
public class ParseConfig {
    /**
     * Resolved once, when the class is loaded, so the application context must already be
     * available the first time this class is touched.
     */
    public static String sFolderPath = JuziApp.getAppContext().getFilesDir() + File.separator + "shortcut";

    public static List<DataNode> sDataNodes = new ArrayList<DataNode>();

    public static void parseData() {
        List<DataNode> nodes = new ArrayList<DataNode>();
        File file = new File(sFolderPath + File.separator + "config");
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Blank or whitespace-only lines produce no node.
                if (line.trim().isEmpty()) {
                    continue;
                }
                String[] parts = line.split("\t");
                DataNode node = new DataNode();
                node.title = parts[0];
                // For "News\ta\tb" the title is "News" and urls is [a, b]. A line holding only a
                // title gives an empty urls array, and split drops trailing empty strings, so
                // trailing tabs add no empty URLs.
                node.urls = Arrays.copyOfRange(parts, 1, parts.length);
                nodes.add(node);
            }
        } catch (IOException e) {
            SimpleLog.e(e);
        }
        // Also reached after an IOException: a missing file leaves an empty list, and a failure
        // mid-file keeps the nodes read before it.
        sDataNodes = nodes;
    }
}
