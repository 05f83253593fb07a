/*
 * Stand-in for MaterialShowcaseView (uk.co.deanwild.materialshowcaseview), a UI library that no
 * registry serves. Shows showcases one after another; with a sequence id the tour is shown once
 * per install, going on from where it was left.
 */
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * A tour of several showcases.
 */
public class MaterialShowcaseSequence {

    private static final int FINISHED = -1;

    private final Activity activity;
    private final String sequenceId;
    private final List<MaterialShowcaseView> items = new ArrayList<>();
    private ShowcaseConfig config;
    private int position;

    /**
     * Creates a sequence shown once per install.
     *
     * @param activity   the activity to show it in
     * @param sequenceId the id under which its progress is kept
     */
    public MaterialShowcaseSequence(Activity activity, String sequenceId) {
        this.activity = activity;
        this.sequenceId = sequenceId;
    }

    /**
     * Sets the settings applied to each showcase.
     *
     * @param config the settings
     */
    public void setConfig(ShowcaseConfig config) {
        this.config = config;
    }

    /**
     * Adds a showcase to the end of the tour.
     *
     * @param item the showcase
     * @return this sequence
     */
    public MaterialShowcaseSequence addSequenceItem(MaterialShowcaseView item) {
        items.add(item);
        return this;
    }

    /**
     * Starts the tour where it was left; a finished tour is not shown again.
     */
    public void start() {
        position = prefs().getInt(key(), 0);
        if (position == FINISHED) {
            return;
        }
        showNext();
    }

    private void showNext() {
        if (activity.isFinishing() || position >= items.size()) {
            prefs().edit().putInt(key(), FINISHED).apply();
            return;
        }
        MaterialShowcaseView item = items.get(position);
        if (config != null && config.getDelay() >= 0) {
            item.setDelay(config.getDelay());
        }
        item.setOnDismissed(new Runnable() {
            @Override
            public void run() {
                position++;
                prefs().edit().putInt(key(), position < items.size() ? position : FINISHED).apply();
                showNext();
            }
        });
        item.show(activity);
    }

    private SharedPreferences prefs() {
        return activity.getSharedPreferences(MaterialShowcaseView.PREFS_NAME, Context.MODE_PRIVATE);
    }

    private String key() {
        return "status_" + sequenceId;
    }
}
