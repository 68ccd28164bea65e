package com.welbelia.sunalarm;

import android.app.AlertDialog;
import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.util.AttributeSet;
import android.util.Log;

import androidx.preference.ListPreference;

import java.util.ArrayList;

/**
 * This preference allows to pick one of the voices returned by the text to speech translation engine.
 * Outwardly it looks exactly like ListPreference. The difference shows up, when the dialg opens and an
 * entry is selected. Text to speech starts immediately a sample of this voice so the user can click
 * OK to use this voice.
 */
@SuppressWarnings("unused")
public class VoicePickerListPreference extends ListPreference {

    private final Context mContext;
    private ArrayList<Voice> selectableVoices;
    private TextToSpeech tts;

    /**
     * Constructors.
     *
     * @param context -
     * @param attrs -
     * @param defStyleAttr -
     * @param defStyleRes -
     */
    public VoicePickerListPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;
    }

    /**
     * Constructors.
     *
     * @param context -
     * @param attrs -
     * @param defStyleAttr -
     */
    public VoicePickerListPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    /**
     * Constructors.
     *
     * @param context -
     * @param attrs -
     */
    public VoicePickerListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    /**
     * Constructors.
     *
     * @param context -
     */
    public VoicePickerListPreference(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * Open a dialog to pick one of the voices returned by text to speech translation.
     * Speak a sample message after one of the entries has been picked.
     */
    @Override
    protected void onClick() {
        AlertDialog.Builder builder = new AlertDialog.Builder( mContext );

        builder.setCancelable( true );
        builder.setTitle(this.getTitle());

        final String value = getValue();
        int clickedDialogEntryIndex = this.findIndexOfValue(value);
        if (clickedDialogEntryIndex == -1)
            return;

        builder.setSingleChoiceItems(this.getEntries(), clickedDialogEntryIndex,
                (dialogInterface, choice) -> {
                    if (choice < selectableVoices.size()) {
                        setValue((String) getEntryValues()[choice]);
                        int tstat = tts.setVoice(selectableVoices.get(choice));
                        if (tstat == TextToSpeech.SUCCESS) {
                            Log.i("VoicePickerListPreference",
                                    "selected voice: " + selectableVoices.get(choice));
                            String[] prompts = mContext.getResources().getStringArray(R.array.sample_tts_text);
                            tts.speak(prompts[0], TextToSpeech.QUEUE_FLUSH, null, "cfg1");
                            tts.playSilentUtterance(600,TextToSpeech.QUEUE_ADD, "cfg1");
                            tts.speak(prompts[1], TextToSpeech.QUEUE_ADD, null, "cfg2");

                            tts.playSilentUtterance(600,TextToSpeech.QUEUE_ADD, "cfg1");
                            tts.speak(prompts[4], TextToSpeech.QUEUE_ADD, null, "cfg2");

                            tts.playSilentUtterance(600,TextToSpeech.QUEUE_ADD, "cfg1");
                            tts.speak(prompts[15], TextToSpeech.QUEUE_ADD, null, "cfg2");
                         }
                    }
                }
        );

        builder.setPositiveButton( R.string.button_ok, (dialog, which) -> tts.stop( ) );
        builder.setNegativeButton( R.string.button_cancel, (dialog, which) -> {
            this.setValue(value);

            tts.stop( );
            }
        );

        builder.setOnCancelListener( dialog -> {
            this.setValue(value);

            tts.stop( );
            }
        );

        builder.show();
    }

    /**
     * Set a list of voices returned by the text to speech engine.
     *
     * @param voices a list of voices returned by the text to speech engine.
     */
    public void setSelectableVoices(ArrayList<Voice> voices) {
        selectableVoices = voices;
    }

    /**
     * Set a text to speech engine to speak a sample of the currently selected voice.
     *
     * @param tts a text to speech engine to speak a sample of the currently selected voice.
     */
    public void setTextToSpeech(TextToSpeech tts) {
        this.tts = tts;
    }
}
