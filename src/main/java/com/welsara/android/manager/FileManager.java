package com.welsara.android.manager;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the analytics file of a package: one tracker event per line, in the app's private files
 * directory, until the tracker has taken it. The directory is the one of the last context given.
 */
public class FileManager {

    private static final String ANALYTIC_FILE_SUFFIX = ".welsara_events";
    private static FileManager instance;
    private File filesDir;

    private FileManager() {
    }

    public static synchronized FileManager getInstance() {
        if (instance == null) {
            instance = new FileManager();
        }
        return instance;
    }

    /**
     * Given the app's context at its start, so that the file is found before any read or write.
     */
    public synchronized void init(Context context) {
        filesDir = context.getFilesDir();
    }

    private File getAnalyticFile(Context context) {
        filesDir = context.getFilesDir();
        return new File(filesDir, context.getPackageName() + ANALYTIC_FILE_SUFFIX);
    }

    public synchronized void appendEvent(Context context, String event) throws IOException {
        File file = getAnalyticFile(context);
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8")) {
            writer.write(event.replace('\n', ' ') + "\n");
        }
    }

    public synchronized List<String> readEvents(Context context) throws IOException {
        List<String> events = new ArrayList<>();
        File file = getAnalyticFile(context);
        if (file.exists()) {
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    events.add(line);
                }
            }
        }
        return events;
    }

    /**
     * Drops the given events, which were read before, and keeps any added since.
     */
    public synchronized void removeEvents(Context context, List<String> sent) throws IOException {
        List<String> left = readEvents(context);
        for (String event : sent) {
            left.remove(event);
        }
        getAnalyticFile(context).delete();
        for (String event : left) {
            appendEvent(context, event);
        }
    }

    public synchronized void deleteAnalyticFileIfExist(String packageName) {
        if (filesDir != null) {
            new File(filesDir, packageName + ANALYTIC_FILE_SUFFIX).delete();
        }
    }
}
