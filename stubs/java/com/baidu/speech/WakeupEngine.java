/*
 * Part of the stand-in for the speech SDK (com.baidu.speech): the "wp" wake-word listener.
 * wp.start reads the wake words from the "kws-file" param ("assets:///name" for an app asset,
 * otherwise a file path): a UTF-8 text file, one wake word a line. It then listens: an utterance
 * (EventManagerFactory.speak) containing a wake word reports wp.data
 * {"errorCode":0,"errorDesc":"...","word":"<wake word>"}. A kws-file that cannot be read reports
 * wp.error {"errorCode":ERROR_KWS_FILE,"errorDesc":"..."}. wp.stop stops listening and reports wp.exit.
 */
package com.baidu.speech;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

class WakeupEngine extends SpeechEngine {

    static final int ERROR_KWS_FILE = 11;
    private static final String ASSETS = "assets:///";

    private final Context context;
    /** Wake words while listening, null when stopped. */
    private List<String> words;

    WakeupEngine(Context context) {
        this.context = context;
    }

    @Override
    public void send(String name, String params, byte[] data, int offset, int length) {
        switch (name) {
            case "wp.start":
                session++;
                try {
                    words = readWords(new JSONObject(params).getString("kws-file"));
                    EventManagerFactory.listen(this);
                } catch (JSONException | IOException e) {
                    words = null;
                    emit("wp.error", "{\"errorCode\":" + ERROR_KWS_FILE + ",\"errorDesc\":"
                            + JSONObject.quote("kws-file: " + e.getMessage()) + "}");
                }
                break;
            case "wp.stop":
                if (words != null) {
                    words = null;
                    EventManagerFactory.unlisten(this);
                    emit("wp.exit", null);
                }
                break;
        }
    }

    @Override
    void hear(String text) {
        if (words == null || text == null) {
            return;
        }
        String said = text.toLowerCase(Locale.ROOT);
        for (String word : words) {
            if (said.contains(word.toLowerCase(Locale.ROOT))) {
                emit("wp.data", "{\"errorCode\":0,\"errorDesc\":\"wakeup success\",\"word\":" + JSONObject.quote(word) + "}");
                return;
            }
        }
    }

    private List<String> readWords(String kwsFile) throws IOException {
        InputStream in = kwsFile.startsWith(ASSETS)
                ? context.getAssets().open(kwsFile.substring(ASSETS.length()))
                : new FileInputStream(kwsFile);
        List<String> list = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (!line.trim().isEmpty()) {
                    list.add(line.trim());
                }
            }
        }
        if (list.isEmpty()) {
            throw new IOException("no wake word in " + kwsFile);
        }
        return list;
    }
}
