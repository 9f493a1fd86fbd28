/*
 * Wraps a TextToSpeech engine that speaks UK English once initialisation succeeds; speak calls
 * made before a successful onInit, or after a failed one, are dropped.
 */
package com.example.thcsys_web.test;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import java.util.Locale;

public class MyTtsTalker implements TextToSpeech.OnInitListener {

    private TextToSpeech tts;
    private boolean ttsOk;

    MyTtsTalker(Context context) {
        tts = new TextToSpeech(context, this);
    }

    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            tts.setLanguage(Locale.UK);
            ttsOk = true;
        } else {
            ttsOk = false;
        }
    }

    public void speak(String text, Boolean override) {
        if (ttsOk) {
            // override true clears anything queued and speaks now; false adds the text after what
            // is already queued.
            if (override) {
                tts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
            }
            else {
                tts.speak(text, TextToSpeech.QUEUE_ADD, null);
            }
        }
    }
}
